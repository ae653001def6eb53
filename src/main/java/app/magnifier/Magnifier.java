/*
 * Runs a portrait magnifier. onCreate finds the views and puts a CameraPreview first in
 * imageLayout. It attaches the controls' listeners, most of them built with this activity, and
 * restores the stored correction, control position and session counters. onResume opens the
 * camera, reads which torch, focus and zoom modes it offers, and sets the screen scale from its
 * largest preview. onPause releases the camera again, so camera is null between pause and resume.
 * The fields are package-visible state that the listeners and tests read and change directly,
 * run() re-lays out the preview after them, and savePreferences writes the kept values to one
 * private preferences file.
 */
package app.magnifier;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/** The magnifier: the camera preview enlarged on a portrait screen, with its controls */
public class Magnifier extends Activity implements Runnable {

    // The screen bar's 0..100 give exp(progress / logScale), from x1.00 to about x4.01.
    final double logScale = 72;

    SurfaceView surfaceView;
    FrameLayout imageLayout;
    View controlsLayout;
    Button focusButton;
    Button flashButton;
    SeekBar screenBar;
    SeekBar zoomBar;
    SeekBar adjustBar;
    View adjustLayout;
    TextView adjustText;
    TextView zoomText;
    TextView zoomScreenText;
    View alertLayout;
    TextView alertMessage;
    AdView adView;

    /**
     * Held only between onResume and onPause and null otherwise, so code that can run while paused
     * must check it.
     */
    Camera camera;
    CameraPreview cameraPreview;
    final Handler handler = new Handler(Looper.getMainLooper());
    PictureSaveCallback pictureCallback;
    MediaPlayer shutterPlayer;
    final Point screenSize = new Point();
    /**
     * Width of the largest preview divided by the screen height, both in pixels; a 640-wide
     * preview on an 800-pixel-high screen gives 0.8.
     */
    double screenScale = 1;
    /**
     * Scale applied to the largest preview; zoomFactor times screenScale is exp(progress /
     * logScale), so at progress 0 with screenScale 0.8 it is 1.25, and the turned 640-pixel
     * preview becomes 800 pixels high, the screen's height.
     */
    double zoomFactor = 1;
    double aspectCorrection = 1;
    /**
     * Correction bar position in 0..100, stored under "aspectProgress" and 50 by default.
     */
    int aspectProgress;
    List<Integer> zoomRatios;
    boolean busyFlag;
    boolean torchSupported;
    boolean macroSupported;
    boolean autoFocusSupported;
    boolean flashOn;
    boolean soundOn = true;
    boolean pendingFlag;
    boolean capturing;
    boolean controlsMoved;
    /**
     * Mode of the alert last shown; the dialog buttons' listeners are built once for all modes, so
     * they learn from this field which alert they answer.
     */
    int alertMode;
    boolean cookiesShown;
    boolean voted;
    /**
     * Starts so far including this one, incremented and saved in every onCreate.
     */
    int sessionCount;
    /**
     * Session count from which the back key asks for a rating instead of offering to exit; 5
     * unless another value is stored.
     */
    int voteSessionLimit;
    AdRequest adRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.magnifier);
        getWindowManager().getDefaultDisplay().getSize(screenSize);

        surfaceView = findViewById(R.id.surfaceView);
        imageLayout = findViewById(R.id.imageLayout);
        controlsLayout = findViewById(R.id.controlsLayout);
        focusButton = findViewById(R.id.focusButton);
        flashButton = findViewById(R.id.flashButton);
        screenBar = findViewById(R.id.screenBar);
        zoomBar = findViewById(R.id.zoomBar);
        adjustBar = findViewById(R.id.adjustBar);
        adjustLayout = findViewById(R.id.adjustLayout);
        adjustText = findViewById(R.id.adjustText);
        zoomText = findViewById(R.id.zoomText);
        zoomScreenText = findViewById(R.id.zoomScreenText);
        alertLayout = findViewById(R.id.alertLayout);
        alertMessage = findViewById(R.id.alertMessage);
        adView = findViewById(R.id.adView);

        // The preview goes first in imageLayout, so that the surface size it sets in onMeasure is
        // used by the surface's measure in the same pass.
        cameraPreview = new CameraPreview(this, this);
        imageLayout.addView(cameraPreview, 0);
        pictureCallback = new PictureSaveCallback(this);
        shutterPlayer = MediaPlayer.create(this, R.raw.shutter);

        screenBar.setOnSeekBarChangeListener(new ExposureSeekBarListener(this));
        zoomBar.setOnSeekBarChangeListener(new ZoomSeekBarListener(this));
        adjustBar.setOnSeekBarChangeListener(new CorrectionSeekBarListener(this));
        focusButton.setOnClickListener(new AutoFocusClickListener(this));
        flashButton.setOnClickListener(new FlashClickListener(this));
        findViewById(R.id.captureButton).setOnClickListener(new CaptureClickListener(this));
        findViewById(R.id.adjustButton).setOnClickListener(v -> adjustLayout.setVisibility(View.VISIBLE));
        findViewById(R.id.moveButton).setOnClickListener(v -> {
            setControlsPosition(true);
            showAlert(3);
        });
        findViewById(R.id.resetButton).setOnClickListener(new ResetCorrectionClickListener(this));
        findViewById(R.id.refreshButton).setOnClickListener(new RefreshDisplayClickListener(this));
        findViewById(R.id.dialogButton).setOnClickListener(new DialogButtonListener(this));
        findViewById(R.id.exitButton).setOnClickListener(new ExitDialogClickListener(this));
        findViewById(R.id.policyButton).setOnClickListener(new PolicyDialogClickListener(this));

        // Each start counts a session; the first one asks for the terms before the ad loads.
        SharedPreferences preferences = getSharedPreferences("localPreferences", MODE_PRIVATE);
        aspectProgress = preferences.getInt("aspectProgress", 50);
        voted = preferences.getBoolean("voted", false);
        // The count is saved at once below, so a start counts even if nothing else is saved before
        // the activity closes.
        sessionCount = preferences.getInt("sessionCount", 0) + 1;
        voteSessionLimit = preferences.getInt("voteSessionLimit", 5);
        // Reapplying the stored position also sets controlsMoved, so the save on the next line
        // writes it back unchanged.
        setControlsPosition(preferences.getBoolean("controlsMoved", false));
        savePreferences();

        // The default 50 gives exactly 1; 100 gives exp(50/120), about 1.52, and 0 gives about
        // 0.66, so a full slide widens or narrows the preview by about half.
        aspectCorrection = Math.exp(((double) (aspectProgress - 50)) / 120);
        adjustBar.setProgress(aspectProgress);
        adjustText.setText(getString(R.string.texto_correccion) + String.format(" = %.02f", aspectCorrection));

        adRequest = new AdRequest.Builder().build();
        // isFirstRun is only read in this class and savePreferences does not write it, so the
        // terms alert comes back on every start until false is stored elsewhere.
        if (preferences.getBoolean("isFirstRun", true)) {
            showAlert(4);
        } else {
            // Because the ad is requested only in this branch, a start that shows the terms alert
            // loads no ad.
            adView.loadAd(adRequest);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Opens the first back-facing camera, which this activity keeps until onPause.
        camera = Camera.open();
        // Portrait screen: the camera image is turned by 90 degrees.
        camera.setDisplayOrientation(90);
        Camera.Parameters parameters = camera.getParameters();
        List<String> flashModes = parameters.getSupportedFlashModes();
        // getSupportedFlashModes returns null on a camera with no flash, which is why null is
        // tested before contains.
        torchSupported = flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH);
        List<String> focusModes = parameters.getSupportedFocusModes();
        macroSupported = focusModes.contains(Camera.Parameters.FOCUS_MODE_MACRO);
        autoFocusSupported = focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO);
        // A new camera starts with its torch off and no zoom. Without zoom the bar keeps its
        // range, so that the first slide disables it in ZoomSeekBarListener.
        flashOn = false;
        if (parameters.isZoomSupported()) {
            // The bar's range becomes the camera's zoom steps 0..getMaxZoom(), so each progress
            // value is one zoom index.
            zoomBar.setMax(parameters.getMaxZoom());
        }
        zoomBar.setProgress(0);
        zoomText.setText(getString(R.string.texto_zoom_x) + String.format(" %.02f", 1D));

        cameraPreview.setCamera(camera);
        // x 1.00 on screen is the largest preview just filling the screen's height.
        screenScale = (double) cameraPreview.getLargestPreviewSize().width / screenSize.y;
        // screenBar keeps its progress across a pause, so the magnification comes back; at
        // progress 72 with screenScale 0.8 this gives exp(1) / 0.8, about 3.40.
        zoomFactor = Math.exp(screenBar.getProgress() / logScale) / screenScale;
        // zoomFactor * screenScale cancels back to exp(progress / logScale), the magnification of
        // a preview that just fills the screen, for example x 2.72 at progress 72.
        zoomScreenText.setText(getString(R.string.texto_pantalla_x) + String.format(" %.02f", (zoomFactor * screenScale)));
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            // A picture still pending is lost with the camera, so its capture ends here.
            if (capturing) {
                focusButton.setClickable(pendingFlag);
                capturing = false;
            }
            // The preview is detached before the camera is released, so it never holds a released
            // camera.
            cameraPreview.setCamera(null);
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onBackPressed() {
        // With the defaults the rating alert appears from the fifth start on, until voted is set;
        // in every case back shows an alert instead of closing the activity.
        if (!voted && sessionCount >= voteSessionLimit) {
            showAlert(2);
        } else {
            showAlert(5);
        }
    }

    // Applies the layout that the bars and the correction panel left on the preview.
    @Override
    public void run() {
        cameraPreview.requestLayout();
    }

    /**
     * apply() updates the in-memory preferences at once and writes the file in the background.
     */
    void savePreferences() {
        getSharedPreferences("localPreferences", MODE_PRIVATE).edit()
                .putInt("aspectProgress", aspectProgress)
                .putBoolean("controlsMoved", controlsMoved)
                .putBoolean("voted", voted)
                .putInt("sessionCount", sessionCount)
                .putInt("voteSessionLimit", voteSessionLimit)
                .apply();
    }

    // Moved controls stand at the top of the screen, the others at the bottom.
    void setControlsPosition(boolean moved) {
        // Kept in memory here; it reaches the disk only through savePreferences.
        controlsMoved = moved;
        ((FrameLayout.LayoutParams) controlsLayout.getLayoutParams()).gravity = moved ? Gravity.TOP : Gravity.BOTTOM;
        // The gravity is changed in place on the existing layout params, which takes effect only
        // after requestLayout.
        controlsLayout.requestLayout();
    }

    // Modes: 2 rate the app, 3 controls position, 4 terms on the first run, 5 exit.
    void showAlert(int mode) {
        // Any mode other than 2, 3 and 4 gets the exit texts.
        int texts = mode == 2 ? R.array.alertRate : mode == 3 ? R.array.alertControls
                : mode == 4 ? R.array.alertTerms : R.array.alertExit;
        // Each array must hold at least four strings, in this order: the message, then the labels
        // of the dialog, exit and policy buttons.
        String[] words = getResources().getStringArray(texts);
        alertMode = mode;
        alertMessage.setText(words[0]);
        ((Button) findViewById(R.id.dialogButton)).setText(words[1]);
        ((Button) findViewById(R.id.exitButton)).setText(words[2]);
        ((Button) findViewById(R.id.policyButton)).setText(words[3]);
        alertLayout.setVisibility(View.VISIBLE);
        cookiesShown = true;
    }

    void showFirstRunTips() {
        showToastResource(R.string.firstRunTips, Toast.LENGTH_LONG);
    }

    void showToast(String text, int duration) {
        Toast.makeText(this, text, duration).show();
    }

    void showToastResource(int resource, int duration) {
        showToast(getString(resource), duration);
    }

    // Only an image gives a file: a JPEG named by the time it is taken, in the public pictures folder.
    File createMediaFile(int type) {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Magnifier");
        // Also null when a plain file already has the folder's name, because isDirectory is then
        // false and mkdirs fails; callers must handle null.
        if (type != MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE || (!folder.isDirectory() && !folder.mkdirs())) {
            return null;
        }
        // The millisecond field keeps the names of pictures taken at least a millisecond apart
        // distinct; the time is in the default time zone.
        return new File(folder, "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date()) + ".jpg");
    }

    void scanMediaFile(File file) {
        // Asks the media scanner to index the new file; the null MIME type lets the scanner go by
        // the .jpg extension, and no callback is told when it finishes.
        MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, null, null);
    }
}
