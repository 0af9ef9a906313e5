/*
 * Tests the capture screen end to end against the local server that TestSupport starts, with a
 * camera that TestSupport prepares. capture launches ImageCaptureActivity with a gender and a file
 * output URI, and takePhoto feeds it a foot photo built by footPhoto. The tests then check the
 * saved file, the panels, the dialogs and the started intent. Each reply path is covered: success
 * opens CreateProfile, an error reply shows an alert, no network shows a toast, and a refused
 * connection shows its error.
 */
package com.dratavo.ui;

import static com.dratavo.ui.TestSupport.footPhoto;
import static com.dratavo.ui.TestSupport.takePhoto;
import static com.dratavo.ui.TestSupport.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;

import com.dratavo.R;
import com.dratavo.utils.dotprogressbar.DotProgressBar;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Capture, measurement by the stand-in server, the result screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeasureFlowTest {
    private Context app;
    private File photo;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
        TestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        photo = new File(app.getFilesDir(), "new.jpg");
        TestSupport.setUpCamera();
    }

    /**
     * Uri.fromFile gives a file URI whose path is the output file, and setup runs the full start
     * lifecycle before the screen is returned.
     */
    static ImageCaptureActivity capture(String gender, File output) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageCaptureActivity.class)
                .putExtra(AppKeys.EXTRA_GENDER, gender).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));
        return Robolectric.buildActivity(ImageCaptureActivity.class, intent).setup().get();
    }

    @Test
    public void capturedPhotoIsMeasuredAndShown() throws Exception {
        // a capture that My profiles' dialog opened, and that was given up, leaves this one alone
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Picking adult, more and grab starts a capture from the dialog; that intent is popped and
        // the dialog dismissed without a photo ever arriving.
        main.findViewById(R.id.empty_add).performClick();
        Dialog steps = ShadowDialog.getLatestDialog();
        steps.findViewById(R.id.photo_adult).performClick();
        steps.findViewById(R.id.photo_adult_more).performClick();
        steps.findViewById(R.id.photo_adult_grab).performClick();
        shadowOf(main).getNextStartedActivity();
        steps.dismiss();

        ImageCaptureActivity screen = capture("male", photo);
        // The 250 and 95 passed here come back below as the left foot's length and width, within
        // 4.
        takePhoto(screen, footPhoto(true, 250, 95));

        Bitmap saved = BitmapFactory.decodeFile(photo.getPath());
        // With no camera info registered the shot is saved 750 wide and 1000 high; with a
        // back-facing camera registered, the test further down sees 1000 by 750.
        assertEquals(750, saved.getWidth());
        assertEquals(1000, saved.getHeight());
        // The centre pixel must be dark, below 80 in red, with red and blue within 3 of each
        // other.
        int pixel = saved.getPixel(375, 500);
        assertEquals(Color.red(pixel), Color.blue(pixel), 3);
        assertTrue(Color.red(pixel) < 80);
        assertTrue(screen.findViewById(R.id.ll_capture_retry).isShown());

        screen.findViewById(R.id.imagecapture_ok).performClick();
        // OK first shows a progress dialog holding a DotProgressBar; it must be gone once
        // CreateProfile starts.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertTrue(progress.findViewById(R.id.dot_progress_bar) instanceof DotProgressBar);

        Intent result = waitForStart(screen);
        assertEquals(CreateProfile.class.getName(), result.getComponent().getClassName());
        // The server's reply arrives as JSON text in the profiledetails extra, with age and gender
        // filled in alongside the measurements.
        JSONObject measured = new JSONObject(result.getStringExtra("profiledetails"));
        assertEquals("success", measured.getString("status"));
        assertEquals(250, measured.getJSONObject("left").getDouble("footLength"), 4);
        assertEquals(95, measured.getJSONObject("left").getDouble("footWidth"), 4);
        assertEquals("adult", measured.getString("age"));
        assertEquals("male", measured.getString("gender"));
        assertFalse(progress.isShowing());
    }

    @Test
    public void errorReplyShowsItsMessage() throws Exception {
        ImageCaptureActivity screen = capture("female", photo);
        // Passing false to footPhoto makes the server answer with an error, whose message must
        // appear in an alert while nothing is started.
        takePhoto(screen, footPhoto(false, 250, 95));
        screen.findViewById(R.id.imagecapture_ok).performClick();
        assertEquals("No reference sheet was found", TestSupport.waitForAlertMessage());
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void offlineOkShowsToastAndNothingIsSent() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null network info for mobile, Wi-Fi and WiMAX makes the device look offline. OK then
        // only shows the nointernet toast, and no progress dialog appears at all.
        for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_WIMAX}) {
            shadowOf(connectivity).setNetworkInfo(type, null);
        }
        ImageCaptureActivity screen = capture("male", photo);
        takePhoto(screen, footPhoto(true, 250, 95));
        screen.findViewById(R.id.imagecapture_ok).performClick();
        assertEquals(app.getString(R.string.nointernet), ShadowToast.getTextOfLatestToast());
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void retryBackAndCancel() {
        ImageCaptureActivity screen = capture("male", photo);
        takePhoto(screen, footPhoto(true, 250, 95));
        // Retry deletes the photo and brings the capture panel back.
        screen.findViewById(R.id.imagecapture_retry).performClick();
        assertFalse(photo.exists());
        assertTrue(screen.findViewById(R.id.ll_capture).isShown());
        assertFalse(screen.findViewById(R.id.ll_capture_retry).isShown());

        takePhoto(screen, footPhoto(true, 250, 95));
        // The first Back after a shot deletes the photo and keeps the screen open; the second Back
        // finishes it.
        screen.onBackPressed();
        assertFalse(photo.exists());
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());

        // A second screen built from the same intent checks cancel, and shows the activity
        // unregistering as a sensor listener on pause and registering again on resume.
        ActivityController<ImageCaptureActivity> other = Robolectric.buildActivity(ImageCaptureActivity.class, screen.getIntent()).setup();
        other.get().findViewById(R.id.btn_cancle).performClick();
        assertTrue(other.get().isFinishing());
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        other.pause();
        assertFalse(shadowOf(sensors).hasListener(other.get()));
        other.resume();
        assertTrue(shadowOf(sensors).hasListener(other.get()));
    }

    @Test
    public void shotNeedingNoTurnIsKeptInItsShape() {
        // Registering a back-facing camera as camera 0 makes the same shot be saved unturned, 1000
        // by 750.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ImageCaptureActivity screen = capture("male", photo);
        takePhoto(screen, footPhoto(true, 250, 95));
        Bitmap saved = BitmapFactory.decodeFile(photo.getPath());
        assertEquals(1000, saved.getWidth());
        assertEquals(750, saved.getHeight());
        assertTrue(screen.findViewById(R.id.ll_capture_retry).isShown());
    }

    @Test
    public void refusedConnectionShowsTheError() throws Exception {
        ImageCaptureActivity screen = capture("male", photo);
        takePhoto(screen, footPhoto(true, 250, 95));
        // The port comes from a socket that closes when the try ends, so nothing listens there.
        // Routing every URI through an HTTP proxy on that port makes the upload fail with a
        // refused connection.
        final int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        ProxySelector normal = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("localhost", closedPort)));
            }

            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            screen.findViewById(R.id.imagecapture_ok).performClick();
            assertTrue(TestSupport.waitForAlertMessage().contains("refused"));
        } finally {
            // Restoring the default selector in finally keeps later tests in the same JVM off the
            // closed port.
            ProxySelector.setDefault(normal);
        }
    }

    @Test
    public void zoomFromSeekBarAndPinchFadesIndicator() {
        ImageCaptureActivity screen = capture("male", photo);
        android.widget.SeekBar seek = screen.findViewById(R.id.imagecapture_zoom);
        android.view.View indicator = screen.findViewById(R.id.imagecapture_zoom_alpha);
        // The zoom bar has four steps, 0 to 3, and moving it shows the indicator at full alpha.
        assertEquals(3, seek.getMax());
        seek.setProgress(1);
        assertEquals(1f, indicator.getAlpha(), 0);
        android.view.MotionEvent.PointerCoords[] spread = new android.view.MotionEvent.PointerCoords[2];
        android.view.MotionEvent.PointerProperties[] fingers = new android.view.MotionEvent.PointerProperties[2];
        for (int i = 0; i < 2; i++) {
            spread[i] = new android.view.MotionEvent.PointerCoords();
            fingers[i] = new android.view.MotionEvent.PointerProperties();
            fingers[i].id = i;
        }
        spread[1].x = 100;
        // The second finger goes down with pointer index 1 in the action's upper bits, 100 px from
        // the first; moving it to 200 px doubles the spread and lifts the zoom to 2. After seven
        // idle seconds the indicator has faded to 0.
        screen.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_POINTER_DOWN | (1 << 8), 2, fingers, spread, 0, 0, 1, 1, 0, 0, 0, 0));
        spread[1].x = 200;
        screen.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_MOVE, 2, fingers, spread, 0, 0, 1, 1, 0, 0, 0, 0));
        assertEquals(2, seek.getProgress());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(7));
        assertEquals(0f, indicator.getAlpha(), 0);
    }

    @Test
    public void findBestSizeWidensToleranceThenFallsBackToFirst() throws Exception {
        ImageCaptureActivity screen = capture("male", photo);
        // Reflection reaches the private findBestSize(List, int, int) and calls it with 1080 and
        // 1920.
        java.lang.reflect.Method find = ImageCaptureActivity.class.getDeclaredMethod("findBestSize", java.util.List.class, int.class, int.class);
        find.setAccessible(true);
        Camera camera = Camera.open(0);
        Camera.Size exact = camera.new Size(1920, 1080);
        java.util.List<Camera.Size> sizes = java.util.Arrays.asList(camera.new Size(640, 480), camera.new Size(1280, 720), exact, camera.new Size(2560, 1440));
        // An exact 1920 by 1080 size wins among four; from 640x480 and 1440x1080 the larger is
        // chosen; when neither candidate fits, the first in the list is returned.
        assertEquals(exact, find.invoke(screen, sizes, 1080, 1920));
        Camera.Size wide = camera.new Size(1440, 1080);
        assertEquals(wide, find.invoke(screen, java.util.Arrays.asList(camera.new Size(640, 480), wide), 1080, 1920));
        Camera.Size first = camera.new Size(800, 600);
        assertEquals(first, find.invoke(screen, java.util.Arrays.asList(first, camera.new Size(640, 480)), 1080, 1920));
        // The camera opened for building sizes is released so the next test can open it again.
        camera.release();
    }
}
