/*
 * Maps the exposure seek bar to Magnifier.zoomFactor, the on-screen scale that
 * CameraPreview.onMeasure applies to the preview. It updates the screen-zoom readout and marks the
 * preview for re-measurement. As with the correction bar, the end of a drag posts Magnifier on the
 * handler after 50 ms.
 */
package app.magnifier;

import android.widget.SeekBar;

class ExposureSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    private final Magnifier magnifier;

    ExposureSeekBarListener(Magnifier parent) {
        magnifier = parent;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The busy flag skips updates triggered while one runs.
        if (fromUser && !magnifier.busyFlag) {
            magnifier.busyFlag = true;
            if (magnifier.camera != null) {
                // Dividing by screenScale makes the shown value zoomFactor*screenScale equal
                // exp(progress/logScale). For example, progress 0 always shows 1.00, whatever
                // screenScale is.
                magnifier.zoomFactor = Math.exp(progress / magnifier.logScale) / magnifier.screenScale;
                magnifier.zoomScreenText.setText(
                        magnifier.getString(R.string.texto_pantalla_x) + String.format(" %.02f",
                                (magnifier.zoomFactor * magnifier.screenScale)));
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
