/*
 * Turns user drags of the aspect-correction seek bar into a horizontal stretch factor on
 * Magnifier, refreshes both readouts and marks the preview for re-measurement. When a drag ends,
 * it posts Magnifier as a Runnable on its handler after 50 ms.
 */
package app.magnifier;

import android.widget.SeekBar;

class CorrectionSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    private final Magnifier magnifier;

    CorrectionSeekBarListener(Magnifier parent) {
        magnifier = parent;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && !magnifier.busyFlag) {
            magnifier.busyFlag = true;
            if (magnifier.camera != null) {
                magnifier.aspectProgress = progress;
                // Exponential map centred on progress 50, where exp(0) gives 1. For example,
                // progress 74 gives exp(24/120) ≈ 1.22, and CameraPreview.onMeasure multiplies the
                // scaled width by this factor.
                magnifier.aspectCorrection = Math.exp(((double) (progress - 50)) / 120);
                magnifier.adjustText.setText(magnifier.getString(R.string.texto_correccion)
                        + String.format(" = %.02f", magnifier.aspectCorrection));
                magnifier.zoomScreenText.setText(
                        magnifier.getString(R.string.texto_pantalla_x) + String.format(" %.02f",
                                (magnifier.zoomFactor * magnifier.screenScale)));
                // forceLayout only marks the view as needing layout without requesting one, so the
                // new size takes effect on a later layout pass.
                magnifier.cameraPreview.forceLayout();
            }
            magnifier.busyFlag = false;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        magnifier.handler.postDelayed(magnifier, 50);
    }
}
