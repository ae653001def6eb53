/*
 * Drives Magnifier under Robolectric. Each test builds the activity on a shadow camera, clicks
 * views or calls listeners directly, and runs the main looper so that posted and delayed work
 * happens. It then checks the views, the camera's shadow state, toasts, started intents and the
 * preferences file the activity uses. start() and startAgreed() differ only in whether the terms
 * alert shows, and slide() imitates a user's drag on a bar. Robolectric gives each test a fresh
 * application, so preferences written in one test do not reach the next.
 */
package app.magnifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MagnifierTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * This is the private file Magnifier reads and writes, so tests can seed it before a start and
     * read what the activity saved.
     */
    private final SharedPreferences preferences = context.getSharedPreferences("localPreferences", Context.MODE_PRIVATE);

    private Magnifier start() {
        // setup() runs create, start and resume and makes the activity visible, so the views are
        // measured and the camera is open.
        ActivityController<Magnifier> controller = Robolectric.buildActivity(Magnifier.class).setup();
        // Runs whatever the activity queued on the main looper during startup before the test
        // looks at it.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private Magnifier startAgreed() {
        // commit() writes synchronously, so onCreate already reads false.
        preferences.edit().putBoolean("isFirstRun", false).commit();
        return start();
    }

    private static void slide(SeekBar bar, int progress) {
        // Calls the bar's listener as a drag would, with fromUser true; the bar's own progress is
        // not moved.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        // 50 ms of fake time lets delayed work posted by the listeners run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static String text(Magnifier magnifier, int id) {
        return ((TextView) magnifier.findViewById(id)).getText().toString();
    }

    @Test
    public void startFillsThePortraitScreenAndReleasesTheCameraOnPause() {
        ActivityController<Magnifier> controller = Robolectric.buildActivity(Magnifier.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Magnifier magnifier = controller.get();
        Camera camera = magnifier.camera;
        assertEquals(90, shadowOf(camera).getDisplayOrientation());
        // The largest preview, 640x480, turned and just filling the screen's height.
        assertEquals(magnifier.screenSize.y, magnifier.surfaceView.getHeight());
        // The width follows the 480/640 aspect of the turned preview, within 1 pixel for rounding.
        assertEquals(magnifier.screenSize.y * 480 / 640, magnifier.surfaceView.getWidth(), 1);
        assertEquals("screen x 1.00", magnifier.zoomScreenText.getText().toString());
        assertEquals(View.VISIBLE, magnifier.findViewById(R.id.controlsLayout).getVisibility());

        // The surface callbacks are called by hand with the portrait size 480x640 rather than
        // waiting for the surface.
        magnifier.cameraPreview.surfaceCreated(magnifier.surfaceView.getHolder());
        magnifier.cameraPreview.surfaceChanged(magnifier.surfaceView.getHolder(), 0, 480, 640);
        assertTrue(shadowOf(camera).isPreviewing());
        // The camera's preview width is set to the largest size, 640.
        assertEquals(640, Shadow.<ShadowCamera.ShadowParameters>extract(camera.getParameters()).getPreviewWidth());

        // Pausing must release and drop the camera, and resuming must open a new one.
        controller.pause();
        assertTrue(shadowOf(camera).isReleased());
        assertNull(magnifier.camera);
        controller.resume();
        assertFalse(shadowOf(magnifier.camera).isReleased());
    }

    @Test
    public void screenBarMagnifiesThePreview() {
        Magnifier magnifier = startAgreed();
        slide((SeekBar) magnifier.findViewById(R.id.screenBar), 72);
        // Progress 72 gives exp(72/72) = e, shown as 2.72, and the surface then spans e screen
        // heights, within 2 pixels.
        assertEquals("screen x 2.72", magnifier.zoomScreenText.getText().toString());
        assertEquals(magnifier.screenSize.y * Math.E, magnifier.surfaceView.getHeight(), 2);
    }

    @Test
    public void zoomBarSetsTheCameraZoomOrIsDisabledWithoutZoom() {
        Magnifier magnifier = startAgreed();
        // The shadow camera reports no zoom, so the first slide disables the bar and leaves the
        // text at 1.00.
        slide(magnifier.zoomBar, 1);
        assertFalse(magnifier.zoomBar.isEnabled());
        assertEquals("zoom x 1.00", magnifier.zoomText.getText().toString());

        Camera.Parameters parameters = magnifier.camera.getParameters();
        // The test edits the parameters the shadow camera hands out, which the next slide reads:
        // zoom indices 0..2 with ratios 100, 150 and 200 hundredths.
        parameters.set("zoom-supported", "true");
        parameters.set("max-zoom", "2");
        parameters.set("zoom-ratios", "100,150,200");
        slide(magnifier.zoomBar, 1);
        // Index 1 is ratio 150, shown as x 1.50, and it becomes the camera's zoom index.
        assertEquals("zoom x 1.50", magnifier.zoomText.getText().toString());
        assertEquals(1, magnifier.camera.getParameters().getZoom());
    }

    @Test
    public void correctionPanelWidensThePreviewThenResetAndRefreshCloseAndSave() {
        Magnifier magnifier = startAgreed();
        int width = magnifier.surfaceView.getWidth();
        magnifier.findViewById(R.id.adjustButton).performClick();
        assertEquals(View.VISIBLE, magnifier.adjustLayout.getVisibility());
        slide(magnifier.adjustBar, 100);
        // Progress 100 gives exp((100 - 50) / 120), about 1.517, printed as 1.52, and widens the
        // surface by the same factor.
        assertEquals("correction = 1.52", magnifier.adjustText.getText().toString());
        assertEquals(width * Math.exp(50.0 / 120), magnifier.surfaceView.getWidth(), 2);

        // Refresh closes the panel and stores the new progress; idling runs pending main-looper
        // work before the stored value is checked.
        magnifier.findViewById(R.id.refreshButton).performClick();
        assertEquals(View.GONE, magnifier.adjustLayout.getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(100, preferences.getInt("aspectProgress", 0));

        magnifier.findViewById(R.id.adjustButton).performClick();
        // Reset closes the panel and returns the bar to 50, so the correction is 1 again and the
        // width returns to its first value.
        magnifier.findViewById(R.id.resetButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(View.GONE, magnifier.adjustLayout.getVisibility());
        assertEquals(50, preferences.getInt("aspectProgress", 0));
        assertEquals(width, magnifier.surfaceView.getWidth());
    }

    @Test
    public void torchTogglesOrIsDisabledWithAToast() {
        Magnifier magnifier = startAgreed();
        magnifier.flashButton.performClick();
        // The shadow camera reports no torch, so the first click only shows the toast and disables
        // the button.
        assertEquals(context.getString(R.string.noSoportadoFlash), ShadowToast.getTextOfLatestToast());
        assertFalse(magnifier.flashButton.isEnabled());

        // The host's camera has no torch: give it one as the flags read at opening would.
        shadowOf(magnifier.camera.getParameters()).setSupportedFlashModes("off", "torch");
        // Both are set by hand because onResume read the earlier flash modes and the first click
        // disabled the button.
        magnifier.torchSupported = true;
        magnifier.flashButton.setEnabled(true);
        magnifier.flashButton.performClick();
        // Each click switches the flash mode between torch and off.
        assertEquals("torch", magnifier.camera.getParameters().getFlashMode());
        magnifier.flashButton.performClick();
        assertEquals("off", magnifier.camera.getParameters().getFlashMode());
    }

    @Test
    public void focusButtonAsksTheCameraToFocus() {
        Magnifier magnifier = startAgreed();
        magnifier.focusButton.performClick();
        // The shadow only records that autofocus was requested; no focus result is delivered.
        assertTrue(shadowOf(magnifier.camera).hasRequestedAutoFocus());
    }

    @Test
    public void captureSoundsSavesAndScansThePicture() throws Exception {
        // Registers the shutter sound as 80 ms long with no preparation delay, so the shadow
        // player can play it from the raw resource.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://app.magnifier/" + R.raw.shutter),
                new ShadowMediaPlayer.MediaInfo(80, 0));
        preferences.edit().putBoolean("isFirstRun", false).commit();
        ActivityController<Magnifier> controller = Robolectric.buildActivity(Magnifier.class).setup();
        Magnifier magnifier = controller.get();
        View capture = magnifier.findViewById(R.id.captureButton);
        // The second click comes while the first capture is still pending; throughout the capture
        // the focus button is unclickable and the shutter sound is playing.
        capture.performClick();
        capture.performClick();
        assertFalse(magnifier.focusButton.isClickable());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(magnifier.shutterPlayer).getState());

        // A four-byte picture is enough to check that exactly these bytes reach the file.
        byte[] jpeg = {(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9};
        // The test delivers the picture by hand, then checks the scanned path, the file's length,
        // the restarted preview and the clickable focus button.
        magnifier.pictureCallback.onPictureTaken(jpeg, magnifier.camera);
        String path = ShadowMediaScannerConnection.getSavedPaths().iterator().next();
        assertTrue(path.endsWith(".jpg"));
        assertEquals(4, Files.readAllBytes(new File(path).toPath()).length);
        assertTrue(shadowOf(magnifier.camera).isPreviewing());
        assertTrue(magnifier.focusButton.isClickable());

        // A picture still pending when the camera is released never comes.
        capture.performClick();
        // Pausing with a capture pending ends that capture, so after resume the focus button is
        // clickable and a new capture can start.
        controller.pause().resume();
        assertTrue(magnifier.focusButton.isClickable());
        capture.performClick();
        assertFalse(magnifier.focusButton.isClickable());
    }

    @Test
    public void captureWithNoFolderShowsAToastAndRestartsThePreview() throws Exception {
        // A plain file named Magnifier in the pictures folder makes createMediaFile return null,
        // since the folder is neither a directory nor creatable.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        new File(pictures, "Magnifier").createNewFile();
        Magnifier magnifier = startAgreed();
        magnifier.soundOn = false;
        magnifier.findViewById(R.id.captureButton).performClick();
        // The bytes do not matter here, because no file is created for them.
        magnifier.pictureCallback.onPictureTaken(new byte[1], magnifier.camera);
        assertEquals("Error creating media file", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());
        assertTrue(shadowOf(magnifier.camera).isPreviewing());
    }

    @Test
    public void firstStartShowsTheTermsAndAgreeingStoresItAndLoadsTheAd() {
        Magnifier magnifier = start();
        // A first start shows the terms alert in mode 4 and loads no ad, so loadedRequest stays
        // null.
        assertEquals(View.VISIBLE, magnifier.alertLayout.getVisibility());
        assertEquals(4, magnifier.alertMode);
        assertEquals("Agree", text(magnifier, R.id.dialogButton));
        assertNull(magnifier.adView.loadedRequest);

        // Agreeing hides the alert, stores isFirstRun false, loads the AdRequest built in onCreate
        // and shows the first-run tips.
        magnifier.findViewById(R.id.dialogButton).performClick();
        assertEquals(View.GONE, magnifier.alertLayout.getVisibility());
        assertFalse(preferences.getBoolean("isFirstRun", true));
        assertSame(magnifier.adRequest, magnifier.adView.loadedRequest);
        assertEquals(context.getString(R.string.firstRunTips), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void termsExitFinishesAndPolicyOpensThePolicyPage() {
        Magnifier magnifier = start();
        // The policy button opens the policy page and leaves isFirstRun true, so the next start
        // shows the terms again.
        magnifier.findViewById(R.id.policyButton).performClick();
        assertEquals("http://developer.example/apps/policy",
                shadowOf(magnifier).getNextStartedActivity().getDataString());
        assertTrue(preferences.getBoolean("isFirstRun", true));

        // A second start shows the terms again, and exiting from them finishes the activity.
        magnifier = start();
        magnifier.findViewById(R.id.exitButton).performClick();
        assertTrue(magnifier.isFinishing());
    }

    @Test
    public void laterStartShowsNoTermsAndBackAsksToExit() {
        Magnifier magnifier = startAgreed();
        assertEquals(View.GONE, magnifier.alertLayout.getVisibility());
        assertSame(magnifier.adRequest, magnifier.adView.loadedRequest);

        // Back shows the exit alert instead of closing, and only its exit button finishes the
        // activity.
        magnifier.onBackPressed();
        assertEquals(5, magnifier.alertMode);
        assertEquals(View.VISIBLE, magnifier.alertLayout.getVisibility());
        magnifier.findViewById(R.id.exitButton).performClick();
        assertTrue(magnifier.isFinishing());
    }

    @Test
    public void backAsksToRateOnceTheSessionLimitIsReached() {
        // The 4 stored sessions become 5 on this start, which reaches the limit of 5.
        preferences.edit().putInt("sessionCount", 4).putInt("voteSessionLimit", 5).commit();
        Magnifier magnifier = startAgreed();
        magnifier.onBackPressed();
        assertEquals(2, magnifier.alertMode);
        assertEquals("Rate", text(magnifier, R.id.dialogButton));
        // Rating opens the store page and stores voted as true.
        magnifier.findViewById(R.id.dialogButton).performClick();
        assertEquals("market://details?id=cps.mmxi2.magnifier",
                shadowOf(magnifier).getNextStartedActivity().getDataString());
        assertTrue(preferences.getBoolean("voted", false));
        // checkActivities(true) makes startActivity fail when no activity matches the intent, so
        // the second rating click must end in the toast.
        shadowOf(magnifier.getApplication()).checkActivities(true);
        magnifier.showAlert(2);
        magnifier.findViewById(R.id.dialogButton).performClick();
        assertEquals("No app can open the store", ShadowToast.getTextOfLatestToast());

        // With voted cleared, the sixth start asks for a rating again; the third button moves the
        // limit to the session count plus 3 to 7 and finishes the activity.
        preferences.edit().putBoolean("voted", false).commit();
        magnifier = start();
        magnifier.onBackPressed();
        magnifier.findViewById(R.id.policyButton).performClick();
        int limit = preferences.getInt("voteSessionLimit", 0);
        assertTrue(limit >= 6 + 3 && limit <= 6 + 7);
        assertTrue(magnifier.isFinishing());
    }

    @Test
    public void movedControlsAreKeptOrRevertedAcrossAStart() {
        Magnifier magnifier = startAgreed();
        // Move puts the controls at the top at once and shows the controls alert in mode 3.
        magnifier.findViewById(R.id.moveButton).performClick();
        assertEquals(3, magnifier.alertMode);
        assertEquals(Gravity.TOP, gravity(magnifier));
        // The policy button keeps the moved position, and it survives a new start.
        magnifier.findViewById(R.id.policyButton).performClick();
        magnifier = start();
        assertEquals(Gravity.TOP, gravity(magnifier));

        magnifier.findViewById(R.id.moveButton).performClick();
        // The dialog button puts the controls back at the bottom, which also survives a new start.
        magnifier.findViewById(R.id.dialogButton).performClick();
        assertEquals(Gravity.BOTTOM, gravity(magnifier));
        assertEquals(Gravity.BOTTOM, gravity(start()));
    }

    private static int gravity(Magnifier magnifier) {
        return ((FrameLayout.LayoutParams) magnifier.findViewById(R.id.controlsLayout).getLayoutParams()).gravity;
    }
}
