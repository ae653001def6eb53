/*
 * Returns the aspect correction to neutral, then runs the same close-and-commit steps as the
 * refresh button.
 */
package app.magnifier;

import android.view.View;

class ResetCorrectionClickListener implements View.OnClickListener {

    private final Magnifier magnifier;

    ResetCorrectionClickListener(Magnifier parent) {
        magnifier = parent;
    }

    @Override
    public void onClick(View v) {
        // Reset aspect ratio correction
        magnifier.aspectProgress = 50;
        // Progress 50 is the neutral point of the exp((p-50)/120) mapping in
        // CorrectionSeekBarListener, so bar and factor stay in step. Calling setProgress from code
        // reports fromUser as false, so the bar's listener does not recompute.
        magnifier.adjustBar.setProgress(magnifier.aspectProgress);
        magnifier.aspectCorrection = 1;
        magnifier.adjustLayout.setVisibility(View.GONE);
        magnifier.zoomScreenText.setText(
                magnifier.getString(R.string.texto_pantalla_x) + String.format(" %.02f",
                        (magnifier.zoomFactor * magnifier.screenScale)));
        magnifier.savePreferences();
        magnifier.cameraPreview.forceLayout();
        magnifier.handler.postDelayed(magnifier, 50);
    }
}
