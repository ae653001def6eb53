/*
 * Handles the exit button of the shared alert. It always hides and clears the alert, and in modes
 * 4 and 5, the first-run and exit dialogs, it finishes the activity; other modes only close it.
 */
package app.magnifier;

import android.view.View;

class ExitDialogClickListener implements View.OnClickListener {

    private final Magnifier magnifier;

    ExitDialogClickListener(Magnifier parent) {
        magnifier = parent;
    }

    @Override
    public void onClick(View v) {

        magnifier.alertLayout.setVisibility(View.GONE);
        magnifier.alertMessage.setText("");
        magnifier.cookiesShown = false;

        switch (magnifier.alertMode) {
            case 4: //  First use dialog - exit
            case 5: //  Exit dialog - exit
                magnifier.finish();
                break;
        }
    }
}
