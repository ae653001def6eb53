/*
 * Receives the JPEG bytes of a capture started by CaptureClickListener, writes them to a new media
 * file and has Magnifier scan it. It then restarts the preview and undoes the capture lock. Errors
 * are only reported by toast.
 */
package app.magnifier;

import android.hardware.Camera;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

class PictureSaveCallback implements Camera.PictureCallback {

    private final Magnifier magnifier;

    PictureSaveCallback(Magnifier parent) {
        magnifier = parent;
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        File pictureFile = magnifier.createMediaFile(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        // A null file from createMediaFile skips writing, but the restore steps below still run.
        if (pictureFile == null) {
            magnifier.showToast("Error creating media file", Toast.LENGTH_LONG);
        } else {
            try (FileOutputStream fos = new FileOutputStream(pictureFile)) {
                fos.write(data);
                fos.close();
                magnifier.scanMediaFile(pictureFile);
            } catch (FileNotFoundException e) {
                magnifier.showToast("File not found: " + e.getMessage(), Toast.LENGTH_LONG);
            } catch (IOException e) {
                magnifier.showToast("Error accessing file: " + e.getMessage(), Toast.LENGTH_LONG);
            }
        }
        // The camera stops its preview after taking a picture, so it is restarted here. These
        // steps run on every path, including errors; they restore the focus button's clickable
        // state saved before capture and clear capturing so a new tap is accepted.
        magnifier.camera.startPreview();
        magnifier.focusButton.setClickable(magnifier.pendingFlag);
        magnifier.capturing = false;
    }
}
