/*
 * Handles the positive button of the shared in-app alert. It hides and clears the alert, then acts
 * on Magnifier.alertMode, which tells which dialog was showing. Mode 2 records the rating vote and
 * opens the store listing, and mode 3 calls setControlsPosition(false). Modes 4 and 5 mark the
 * terms accepted and load the ad, and any other mode only closes the alert.
 */
package app.magnifier;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

// Listener for alert dialogs requiring a simple ok or go-back button
class DialogButtonListener implements View.OnClickListener {

    private final Magnifier magnifier;

    DialogButtonListener(Magnifier parent) {
        magnifier = parent;
    }

    @Override
    public void onClick(View v) {

        // The alert is closed first for every mode, so it is gone even when the store cannot be
        // opened.
        magnifier.alertLayout.setVisibility(View.GONE);
        magnifier.alertMessage.setText("");
        magnifier.cookiesShown = false;

        switch (magnifier.alertMode) {
            case 2: // Rate app
            {
                magnifier.voted = true;
                // The vote is saved before startActivity, so it is kept even if this activity does
                // not return.
                magnifier.savePreferences();
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=cps.mmxi2.magnifier"));
                // A device with no handler for the market scheme throws ActivityNotFoundException,
                // which is caught and shown as a toast.
                try {
                    magnifier.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    magnifier.showToast("No app can open the store", Toast.LENGTH_LONG);
                }
                break;
            }
            case 3: // Revert controls position
                magnifier.setControlsPosition(false);
                magnifier.savePreferences();
                break;
            case 4: // Agree to terms on first run; display ad
                // commit writes synchronously, so the first-run flag is stored before the ad
                // loads. Mode 5 differs only in skipping the first-run tips.
                magnifier.getSharedPreferences("localPreferences", Context.MODE_PRIVATE).edit().putBoolean("isFirstRun", false).commit();
                magnifier.adView.loadAd(magnifier.adRequest);
                magnifier.showFirstRunTips();
                break;
            case 5: // Agree to terms after reading; display ad
                magnifier.getSharedPreferences("localPreferences", Context.MODE_PRIVATE).edit().putBoolean("isFirstRun", false).commit();
                magnifier.adView.loadAd(magnifier.adRequest);
                break;
        }
    }
}
