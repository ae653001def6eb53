/*
 * Applies the zoom seek bar to the camera's hardware zoom. Each user move rereads the zoom ratios,
 * shows the chosen ratio, and sets the zoom and a close-range focus mode. It then hands the camera
 * back to CameraPreview, which rereads its preview sizes. Without zoom support, the bar is
 * disabled and reset to 1.00.
 */
package app.magnifier;

import android.hardware.Camera;
import android.widget.SeekBar;

class ZoomSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    private final Magnifier magnifier;

    ZoomSeekBarListener(Magnifier parent) {
        magnifier = parent;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && (magnifier.camera != null)) {
            Camera.Parameters cameraParameters = magnifier.camera.getParameters();
            if (cameraParameters.isZoomSupported()) {
                magnifier.zoomRatios = cameraParameters.getZoomRatios();
                // getZoomRatios lists each zoom index's ratio times 100, so a ratio of 150 shows
                // 1.50. Progress is used directly as an index into this list.
                magnifier.zoomText.setText(magnifier.getString(R.string.texto_zoom_x) + String.format(" %.02f", magnifier.zoomRatios.get(progress) / 100f));
                cameraParameters.setZoom(progress);
                // Macro focus is preferred over auto focus. With neither flag set, the focus mode
                // is left as it was.
                if (magnifier.macroSupported) {
                    cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
                } else if (magnifier.autoFocusSupported) {
                    cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                }
                magnifier.camera.setParameters(cameraParameters);
                // setCamera refreshes supportedSizes and calls requestLayout, which re-runs the
                // centring in CameraPreview.onMeasure.
                magnifier.cameraPreview.setCamera(magnifier.camera);
            } else {
                magnifier.zoomBar.setEnabled(false);
                // Calling setProgress from code reports fromUser as false, so this reset does not
                // re-enter the handler.
                magnifier.zoomBar.setProgress(0);
                magnifier.zoomText.setText(magnifier.getString(R.string.texto_zoom_x) + String.format(" %.02f", 1D));
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
