package app.magnifier;

import android.view.View;

class CaptureClickListener implements View.OnClickListener {

    private final Magnifier magnifier;

    CaptureClickListener(Magnifier parent) {
        magnifier = parent;
    }

    @Override
    public void onClick(View v) {
        // Focus clicks are blocked during capture; the earlier state is kept for
        // PictureSaveCallback to restore. A tap while a picture is pending does nothing.
        if (magnifier.capturing) return;
        magnifier.capturing = true;
        magnifier.pendingFlag = magnifier.focusButton.isClickable();
        magnifier.focusButton.setClickable(false);
        magnifier.camera.takePicture(null, null, null, magnifier.pictureCallback);
        if (magnifier.soundOn) magnifier.shutterPlayer.start();
    }
}
