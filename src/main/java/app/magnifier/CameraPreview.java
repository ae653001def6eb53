package app.magnifier;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.IOException;
import java.util.List;

/** A custom view that implements a viewfinder with correct aspect ratio */

class CameraPreview extends ViewGroup implements SurfaceHolder.Callback {

    final Magnifier magnifier;
    SurfaceHolder surfaceHolder;
    List<Camera.Size> supportedSizes;
    Camera camera;
    Camera.Size previewSize;

    CameraPreview(Magnifier parent, Context context) {
        super(context);

        magnifier = parent;

        // Install a callback so that we will know when the surface is ready
        surfaceHolder = magnifier.surfaceView.getHolder();
        // The callback goes on the magnifier's surfaceView, so that view must exist before this
        // constructor runs.
        surfaceHolder.addCallback(this);
    }

    /**
     * Picks the size with the largest width * height; on a tie the first one wins. An empty list
     * makes sizes.get(0) throw.
     */
    private Camera.Size findLargestSize(List<Camera.Size> sizes) {
        if (sizes == null) {
            return null;
        }

        int largestArea = 0;
        int index = 0;
        int winner = 0;
        for (Camera.Size size : sizes) {
            int area = size.width * size.height;
            if (area > largestArea) {
                winner = index;
                largestArea = area;
            }
            index++;
        }
        return sizes.get(winner);
    }

    // Returns the largest supported preview size
    public Camera.Size getLargestPreviewSize() {
        return findLargestSize(supportedSizes);
    }

    // Passes a new camera instance to the preview view
    public void setCamera(Camera camera) {
        this.camera = camera;
        if (this.camera != null) {
            // Sizes are re-read for each camera. A null camera keeps the old sizes and triggers no
            // layout.
            supportedSizes = this.camera.getParameters().getSupportedPreviewSizes();
            requestLayout();
        }
    }

    /**
     * Children are placed with setX/setY and layout params in onMeasure, so onLayout does nothing.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // We purposely disregard child measurements because we act as a
        // wrapper to a SurfaceView that centers the camera preview instead of stretching it
        final int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        final int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);

        if (supportedSizes != null) {
            previewSize = findLargestSize(supportedSizes);
            // Preview width becomes on-screen height and preview height becomes width, so the
            // image is shown rotated; aspectCorrection scales only the width. For example,
            // 1280x720 at zoom 2 and correction 1 is 1440 wide and 2560 tall.
            int scaledHeight = (int) (previewSize.width * magnifier.zoomFactor);
            int scaledWidth = (int) (previewSize.height * magnifier.zoomFactor * magnifier.aspectCorrection);
            // Each shift centres the scaled preview. A positive shift means the preview is smaller
            // than the screen; a negative one means larger, and the surface is moved back by that
            // much, e.g. screen height 1920 and scaledHeight 2560 give -320. A smaller preview
            // stays at the top.
            int yshift = (magnifier.screenSize.y - scaledHeight) / 2;
            int xshift = (magnifier.screenSize.x - scaledWidth) / 2;
            if (yshift > 0) {
                magnifier.imageLayout.setY(0);
                magnifier.surfaceView.setY(0);
            } else {
                magnifier.imageLayout.setY(0);
                magnifier.surfaceView.setY(yshift);
            }
            // When the preview is narrower than the screen, imageLayout is offset instead of the
            // surface.
            if (xshift > 0) {
                magnifier.imageLayout.setX(xshift);
                magnifier.surfaceView.setX(0);
            } else {
                magnifier.imageLayout.setX(0);
                magnifier.surfaceView.setX(xshift);
            }
            // The size takes effect on the next layout pass.
            magnifier.surfaceView.getLayoutParams().height = scaledHeight;
            magnifier.surfaceView.getLayoutParams().width = scaledWidth;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        // Now that the size is known, set up the camera parameters and begin the preview

        Camera.Parameters parameters = camera.getParameters();
        // previewSize is set only in onMeasure, so a measure pass with a camera set must come
        // before this.
        parameters.setPreviewSize(this.previewSize.width, this.previewSize.height);
        requestLayout();
        camera.setParameters(parameters);
        camera.startPreview();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The Surface has been created, tell the camera where to draw
        try {
            if (camera != null) {
                camera.setPreviewDisplay(holder);
            }
        } catch (IOException exception) {
            magnifier.showToast("Error setting camera preview: " + exception.getMessage(), Toast.LENGTH_LONG);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Surface will be destroyed when we return, so stop the preview
        if (camera != null) {
            // Only the preview is stopped; this class never releases the camera.
            camera.stopPreview();
        }
    }
}
