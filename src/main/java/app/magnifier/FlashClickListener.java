/*
 * Toggles the torch on the shared camera and tracks its state in Magnifier.flashOn. When the torch
 * is unsupported, it shows a message and disables the flash button, so later taps fire no click.
 */
package app.magnifier;

import android.hardware.Camera;
import android.view.View;
import android.widget.Toast;

class FlashClickListener implements View.OnClickListener {

    private final Magnifier magnifier;

    FlashClickListener(Magnifier parent) {
        magnifier = parent;
    }

    @Override
    public void onClick(View v) {
        if (magnifier.torchSupported) {
            if (magnifier.camera != null) {
                // Parameters are read fresh, changed and written back, so only the flash mode
                // differs. A null camera leaves flashOn untouched.
                Camera.Parameters cameraParameters = magnifier.camera.getParameters();
                if (magnifier.flashOn) {
                    cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    magnifier.flashOn = false;
                } else {
                    cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    magnifier.flashOn = true;
                }
                magnifier.camera.setParameters(cameraParameters);
            }
        } else {
            magnifier.showToastResource(R.string.noSoportadoFlash, Toast.LENGTH_LONG);
            magnifier.flashButton.setEnabled(false);
        }
    }
}
