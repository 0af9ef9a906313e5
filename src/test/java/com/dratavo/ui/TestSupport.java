/*
 * Shared helpers for the UI tests: they clear the app's static state, run the measuring server
 * once per JVM, draw a foot photo at a known scale, set up a camera and accelerometer, and drive
 * the main looper. The upload to the server runs on its own thread, so waitForStart and
 * waitForAlertMessage poll, running looper work between sleeps, until its result shows. Every
 * other helper acts at once on the main looper, and posted work runs only when idle() is called.
 * Tests should call resetStatics before reading profiles.
 */
package com.dratavo.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dratavo.network.ProfileStore;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.net.BindException;

import measureserver.MeasureServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

/** What the tests share: fresh static state, the measurement stand-in, a drawn foot photo. */
final class TestSupport {
    /**
     * Guarded by the class lock in startServer, so only one start is attempted per JVM.
     */
    private static boolean serverStarted;

    /** The app keeps profiles and the capture dialog in statics, Glide itself; each test starts without them. */
    static void resetStatics() throws Exception {
        // Clears ProfileStore's private static fields by reflection, so the next read comes from
        // profiles.json and no pending profile is left over.
        for (String name : new String[] {"pendingProfile", "profiles"}) {
            set(ProfileStore.class, name, null);
        }
        PhotoCaptureDialog.instance = null;
        PhotoCaptureDialog.hostActivity = null;
        set(Glide.class, "glide", null);
    }

    /**
     * Only for static fields: the target object given to set is null.
     */
    static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * A BindException means the port is already held, taken as the server already running. The
     * flag is set in that case too, so no later call tries to bind again.
     */
    static synchronized void startServer() throws Exception {
        if (!serverStarted) {
            try {
                MeasureServer.start(443, System.getProperty("javax.net.ssl.trustStore"), "changeit");
            } catch (BindException alreadyRunning) {
                // started by another test class's sandbox
            }
            serverStarted = true;
        }
    }

    /**
     * A landscape camera photo at 2 px/mm: a light A4 sheet (long side across) on a darker ground
     * with a dark red foot of the given size in mm on it; no sheet when sheet is false.
     */
    static byte[] footPhoto(boolean sheet, int lengthMm, int widthMm) {
        // 800 by 600 px at 2 px/mm covers 400 by 300 mm of ground.
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(90, 90, 90));
        Paint paint = new Paint();
        if (sheet) {
            paint.setColor(Color.rgb(235, 235, 235));
            // 594 by 420 px is 297 by 210 mm, an A4 sheet; its corner at 103, 90 puts its centre
            // at 400, 300, the centre of the photo.
            canvas.drawRect(103, 90, 103 + 594, 90 + 420, paint);
        }
        paint.setColor(Color.rgb(80, 20, 10));
        // Each size in mm is used as a half-axis in px, so at 2 px/mm the oval spans the full
        // size: lengthMm 200 gives 400 px, which is 200 mm.
        canvas.drawOval(400 - lengthMm, 300 - widthMm, 400 + lengthMm, 300 + widthMm, paint);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // JPEG, since the capture screen is handed camera JPEG bytes.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
        return jpeg.toByteArray();
    }

    /** A back camera turned 90 degrees, with zoom, and an accelerometer. */
    static void setUpCamera() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // A back camera mounted at 90 degrees, like most phones, so the screen must rotate
        // landscape frames.
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Camera camera = Camera.open(0);
        Camera.Parameters parameters = camera.getParameters();
        // Zoom support is set through the raw parameter strings, which are read back by the
        // Camera.Parameters zoom getters.
        parameters.set("zoom-supported", "true");
        parameters.set("max-zoom", "3");
        parameters.set("zoom-ratios", "100,150,200,300");
        camera.setParameters(parameters);
        camera.release();
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Capture needs an accelerometer to be present.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    /** The camera hands the photo to the screen, as after a tap on take. */
    static void takePhoto(ImageCaptureActivity screen, byte[] jpeg) {
        screen.findViewById(com.dratavo.R.id.imagecapture_take).performClick();
        // Null stands for the camera that took the picture; the tap first, so the screen is in its
        // taking state when the bytes arrive.
        screen.onPictureTaken(jpeg, null);
    }

    static void idle() {
        // Runs every task posted to the main looper so far, including ones posted while it runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity that the given one started last, as the host would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The class comes from the started intent's component, so the caller names the expected
        // screen only through T.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for the upload on its own thread, until the activity starts another. */
    static Intent waitForStart(Activity from) throws Exception {
        // At most 400 rounds of 50 ms, 20 seconds in all; peek leaves the intent queued for the
        // get below.
        for (int i = 0; i < 400 && shadowOf(from).peekNextStartedActivity() == null; i++) {
            Thread.sleep(50);
            idle();
        }
        return shadowOf(from).getNextStartedActivity();
    }

    /** Waits for the upload on its own thread, until an alert shows; gives its message. */
    static String waitForAlertMessage() throws Exception {
        TextView message = null;
        // Runs looper work each round, since the alert is shown by a task posted to the main
        // thread; android.R.id.message is the standard message view of AlertDialog.
        for (int i = 0; i < 400 && message == null; i++) {
            Thread.sleep(50);
            idle();
            Dialog latest = ShadowDialog.getLatestDialog();
            message = latest == null ? null : latest.findViewById(android.R.id.message);
        }
        return message.getText().toString();
    }

    /** A drag along the view's top edge, above a tutorial page's image, which would take the touches. */
    static void swipe(View view, float fromX, float toX) {
        long t = System.currentTimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 10, 0));
        // 10 px a move, as a finger goes: a pager takes the drag over once it passes its slop
        int moves = (int) Math.abs(toX - fromX) / 10;
        // From 700 to 100: 60 moves at 600 px, each point a share i/60 of the way, 10 ms apart.
        // Under 10 px gives no moves and goes straight to the up.
        for (int i = 1; i <= moves; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / moves, 10, 0));
        }
        // The up comes 10 ms after the last move, at toX, so the drag ends where it was aimed.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * moves + 10, MotionEvent.ACTION_UP, toX, 10, 0));
        idle();
    }

    static void touch(View view, int action) {
        // One event at 1,1 with time 0, for checks that look at a single action, not at a gesture.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
    }
}
