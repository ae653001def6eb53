/*
 * Closes the adjustment panel and commits the current zoom and correction. It refreshes the
 * screen-zoom readout, saves preferences, marks the preview for re-measurement and posts Magnifier
 * on its handler after 50 ms, as the seek bars do when a drag ends.
 */
package app.magnifier;

import android.view.View;

class RefreshDisplayClickListener implements View.OnClickListener {

    private final Magnifier magnifier;

    RefreshDisplayClickListener(Magnifier parent) {
        magnifier = parent;
    }

    @Override
    public void onClick(View v) {
        // Refresh the display
        magnifier.adjustLayout.setVisibility(View.GONE);
        magnifier.zoomScreenText.setText(
                magnifier.getString(R.string.texto_pantalla_x) + String.format(" %.02f",
                        (magnifier.zoomFactor * magnifier.screenScale)));
        magnifier.savePreferences();
        magnifier.cameraPreview.forceLayout();
        magnifier.handler.postDelayed(magnifier, 50);
    }
}
