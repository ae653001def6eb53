/*
 * Handles the alternative button of the shared alert according to Magnifier.alertMode. Mode 2
 * postpones the rating prompt and closes the app, and mode 3 keeps the changed control position.
 * Modes 4 and 5 open the policy page in a browser and leave the terms unaccepted.
 */
package app.magnifier;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

// Listener for alert dialogs requiring a choice
class PolicyDialogClickListener implements View.OnClickListener {

    private final Magnifier magnifier;

    PolicyDialogClickListener(Magnifier parent) {
        magnifier = parent;
    }

    @Override
    public void onClick(View v) {

        magnifier.alertLayout.setVisibility(View.GONE);
        magnifier.alertMessage.setText("");
        magnifier.cookiesShown = false;

        switch (magnifier.alertMode) {
            case 2: // Ask later (rate app)
            {
                // Postpones the rating prompt by 3 to 7 sessions, because Math.random()*5
                // truncates to 0..4. For example, sessionCount 10 and random 0.9 give 10+3+4 = 17.
                magnifier.voteSessionLimit = magnifier.sessionCount + 3 + (int) (Math.random() * 5);
                magnifier.savePreferences();
                magnifier.finish();
                break;
            }
            case 3: // Leave different controls position
                magnifier.setControlsPosition(true);
                magnifier.savePreferences();
                break;
            case 4: // First use - show policy
            case 5: // Exit dialog - show policy
            {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://developer.example/apps/policy"));
                magnifier.startActivity(i);
                break;
            }
        }
    }
}
