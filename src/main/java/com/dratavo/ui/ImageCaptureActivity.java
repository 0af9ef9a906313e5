/*
 * Runs a full-screen camera screen that takes one photo, turns it grey, scales its longer side to
 * 1000 px, and saves it as a JPEG. The target file is the path of the launching intent's
 * MediaStore.EXTRA_OUTPUT uri. onResume opens and configures the back camera. onPause, onStop and
 * surfaceDestroyed release it, and the surface callbacks size and start the preview. Accelerometer
 * and magnetometer readings flow through onSensorChanged, and the tilt at the moment the shutter
 * is pressed is kept as captureAngle. updateCaptureState switches between the capture and review
 * layouts by whether the output file exists. Back and retry delete the file to return to capture.
 * On OK, the angle is handed to PhotoCaptureDialog, or UploadTask sends the file and passes a
 * successful reply on to CreateProfile.
 */
package com.dratavo.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dratavo.R;
import com.dratavo.network.MeasureRequest;
import com.dratavo.network.ProfileStore;
import com.dratavo.utils.InternetChecker;
import com.dratavo.utils.TouchHighlighter;
import com.dratavo.utils.dotprogressbar.DotProgressBar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import org.json.JSONObject;

import static android.hardware.Camera.getNumberOfCameras;
import static android.hardware.Camera.open;
import static java.lang.Math.atan;
import static java.lang.Math.hypot;
import static java.lang.Math.pow;
import static java.lang.Math.sqrt;

/**
 * The activity is its own listener for the JPEG callback, both sensors, the preview surface,
 * clicks and the zoom seek bar. Its run method is the zoom indicator's fade step, which is posted
 * on zoomSeekBar.
 */
public final class ImageCaptureActivity extends AppCompatActivity implements
        Camera.PictureCallback, SensorEventListener, SurfaceHolder.Callback,
        OnClickListener, OnSeekBarChangeListener, Runnable {



    /**
     * Collects screen and camera size lists from onCreate, onResume and surfaceChanged, and is
     * passed to logDebugInfo from onResume and onDestroy.
     */
    StringBuilder debugLog = new StringBuilder();
    private File outputFile;
    private ImageView takeButton;
    Button cancelButton;
    private View retryButton;
    private View okButton;
    ImageView overlayImage;
    /**
     * Not reassigned anywhere in this class; it is sent as "age" in the profile JSON built after a
     * successful upload.
     */
    private String ageGroup = "adult";
    /**
     * True from takePicture until onPictureTaken or a failed call, so a second tap during a
     * capture is ignored.
     */
    private boolean isCapturing = false;
    private Camera camera = null;
    private Parameters cameraParameters;
    private SurfaceView previewSurface;
    private ImageView focusImage;
    private ImageView focusImageAlt;
    private View zoomOverlay;
    private SeekBar zoomSeekBar;
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private Sensor magnetometer;
    private float pitch;
    /**
     * Radians, fixed when the shutter is pressed; both the upload request and the result sent to
     * PhotoCaptureDialog carry this value.
     */
    private float captureAngle;
    /**
     * Latest copies of the two sensors' readings. The has flags turn true on each sensor's first
     * event and are never reset, so pitch is only computed once both have reported.
     */
    private float[] gravityValues = new float[3];
    private float[] magneticValues = new float[3];
    private boolean hasGravity = false;
    private boolean hasMagnetic = false;
    private float[] rotationMatrix = new float[9];
    private float[] orientation = new float[3];
    /**
     * Multiplies raw accelerometer values in getTiltAngle; set in onCreate and again in
     * onAccuracyChanged from the sensor's range and resolution.
     */
    private double accelScale = 1;
    private Dialog progressDialog;
    Activity hostActivity;
    /**
     * Written by UploadTask.doInBackground and read in onPostExecute, which AsyncTask runs only
     * after doInBackground has returned.
     */
    private String response;
    InternetChecker networkChecker;
    private Size selectedSize = null;
    private double gravityX;
    private double gravityY;
    private double gravityZ;
    /**
     * Filled once from the first camera's parameters and then reused by later onResume and
     * surfaceChanged calls.
     */
    private List<Size> supportedPreviewSizes;
    private List<Size> supportedPictureSizes;
    private Size previewSize;
    private Size pictureSize;
    private Toolbar toolbar;
    /**
     * Captured once in onCreate; surfaceChanged sizes against these values, while onResume reads
     * fresh metrics each time.
     */
    DisplayMetrics displayMetrics;

    // Picks the size closest in height to the target, widening the aspect tolerance until one matches
    private Size findBestSize(List<Size> sizes, int width, int height) {
        double ASPECT_TOLERANCE = 0.1;
        // The target is height/width, but each candidate is compared as width/height, since camera
        // sizes are listed landscape. On a 1080x1920 portrait screen the target is 1.778, and a
        // 1920x1080 size also gives 1.778.
        double targetRatio = (double) height / width;
        // Sizes are matched on their height against the screen width. With a 1080-wide screen,
        // 1920x1080 has a difference of 0 and wins.
        int targetHeight = width;
        if (sizes == null)
            return null;
        Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;
        while (optimalSize == null) {
            for (Size size : sizes) {
                double ratio = (double) size.width / size.height;
                if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
                    continue;
                // Sizes shorter than the target are never chosen; on a 1080-wide screen, 1280x720
                // is skipped whatever its ratio.
                if (size.height - targetHeight < 0)
                    continue;
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
            // Each pass that finds nothing widens the ratio tolerance by 0.1 and scans the whole
            // list again.
            ASPECT_TOLERANCE += 0.1;
            // The limit check runs before the match check. Once tolerance passes 2.0, the first
            // listed size is returned even if this pass found one, and an empty list gives null.
            if (ASPECT_TOLERANCE > 2.0) {
                if (sizes.size() > 0)
                    return sizes.get(0);
                return null;
            }
            if (minDiff != Double.MAX_VALUE)
                return optimalSize;
        }
        return optimalSize;
    }

    /**
     * Shows ProfileSpinnerFragment with the given profile index passed as the "position" argument.
     */
    void showPositionFragment(int position) {
        ProfileSpinnerFragment fragment = new ProfileSpinnerFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        fragment.setArguments(bundle);
        showFragment(fragment);
    }
    private void showFragment(Fragment fr) {
        FragmentManager fm = getFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.main1);
        // A fragment already in R.id.main1 is kept, and the new one is dropped without being
        // shown.
        if (fragment == null) {
            fm.beginTransaction().add(R.id.main1, fr).commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 273 is the CreateProfile screen started from UploadTask.onPostExecute. The newest
        // profile is taken to be the last one, at count minus one.
        if (requestCode == 273 && resultCode == Activity.RESULT_OK) {
            int newProfileIndex = ProfileStore.getProfileCount(this) - 1;
            showPositionFragment(newProfileIndex);
        }
        // Request 1 resets for a fresh shot. It deletes any saved photo and replays the overlay
        // hint, and the next onResume sees the missing file and shows the capture layout.
        if(requestCode == 1){
            System.gc();
            Uri outputUri = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            outputFile = new File(outputUri.getPath());
            if (outputFile.exists()) {
                outputFile.delete();
            }
            overlayImage = (ImageView) findViewById(R.id.img_overlay_compressed);
            overlayImage.setVisibility(View.VISIBLE);
            Glide.with(this).load(R.drawable.overlay_compressed).into(overlayImage);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    fadeOutView(overlayImage);
            }
            }, 2500);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Matches the window format to the RGBA_8888 preview surface; onPictureTaken sets it again
        // after each capture.
        getWindow().setFormat(PixelFormat.RGBA_8888);
    }

    @Override
    public void onBackPressed() {
        // Deleting succeeds only when a photo was saved. The screen then returns to capture mode
        // instead of closing, and otherwise the sensors are unregistered and the activity is left.
        // Retry calls this too, so it also discards the photo.
        if (outputFile.delete()) {
            updateCaptureState();
        } else {
            sensorManager.unregisterListener(this);
            super.onBackPressed();
        }
    }

    /**
     * One-second accelerating fade. The view is set to GONE at the end so it does not reappear
     * once the animation's alpha is dropped.
     */
    private void fadeOutView(final ImageView view) {
        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setDuration(1000);
        animation.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(animation);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imagecapture_retry:
                onBackPressed();
                break;
            case R.id.btn_cancle:
                finish();
                break;
            case R.id.imagecapture_take:
                if (!isCapturing) {
                    try {
                        System.gc();
                        // Uses the orientation pitch when the magnetometer has reported; pitch
                        // stays 0 until the accelerometer has also reported. Without magnetometer
                        // data, the angle comes from gravity alone.
                        if (hasMagnetic) {
                            captureAngle = pitch;
                        } else {
                            captureAngle = getTiltAngle();
                        }
                        isCapturing = true;
                        // The activity is passed as the fourth callback, which receives the JPEG;
                        // the shutter, raw and postview callbacks are not used.
                        camera.takePicture(null, null, null, this);
                    } catch (RuntimeException e) {
                        isCapturing = false;
                    }
                }
                break;
            case R.id.imagecapture_ok:
                System.gc();
                // When offline, only a toast is shown and the saved file stays, so OK can be
                // pressed again.
                if (networkChecker.isOnline()) {
                    // Opened from PhotoCaptureDialog, the one caller that waits for a result: the
                    // dialog uploads while this screen is up.
                    if (getCallingActivity() != null && PhotoCaptureDialog.instance != null) {
                        // The dialog receives request code 674 and the angle under
                        // "approximateTiltAngle" as though an activity result had arrived.
                        PhotoCaptureDialog.instance.onCaptureResult(674, RESULT_OK,
                                new Intent().putExtra("approximateTiltAngle", captureAngle));
                    } else {
                        new UploadTask().execute();
                    }
                } else {
                    Toast.makeText(this, getString(R.string.nointernet), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    float getTiltAngle() {
        // accelScale multiplies all three components equally, so it cancels in the ratio. The
        // result is the negated angle, in radians, between the y axis and the x-z plane. Flat on a
        // table (y=0, z=9.81) gives 0, and held upright (y=9.81, x=z=0) gives atan(+infinity),
        // about -1.571.
        double yDot = gravityY * accelScale;
        double xDot = gravityX * accelScale;
        double zDot = gravityZ * accelScale;
        return (float) (atan(yDot / (sqrt(xDot * xDot + zDot * zDot))) * -1);

    }

    public void logDebugInfo(String message) {

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        if (sensor == accelerometer) {
            // The range is divided by 2 raised to resolution minus 1. A resolution of 1 gives 2^0
            // = 1, so the scale equals the maximum range.
            accelScale = accelerometer.getMaximumRange() / pow(2, accelerometer.getResolution() - 1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Gender is read first because setTheme must run before super.onCreate and setContentView
        // for the theme to apply to the inflated views.
        gender = getIntent().getStringExtra(AppKeys.EXTRA_GENDER);
        if (gender.equalsIgnoreCase(AppKeys.GENDER_MALE)) {
            setTheme(R.style.AppTheme_NoTitle_Transparent_male);
        } else {
            setTheme(R.style.AppTheme_NoTitle_Transparent_female);
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.imagecapture);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.shot));
        if (gender.equalsIgnoreCase(AppKeys.GENDER_MALE)) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.male_transparent_bar));
        } else {
            toolbar.setBackgroundColor(getResources().getColor(R.color.female_transparent_bar));
        }
        setSupportActionBar(toolbar);
        // Replaces this thread's StrictMode policy with one that permits every operation, so disk
        // or network calls on the UI thread are not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        hostActivity = this;
        // Gives PhotoCaptureDialog's static hostActivity a reference to this screen.
        PhotoCaptureDialog.hostActivity = this;
        networkChecker = new InternetChecker(this);
        System.gc();
        // Any leftover file at the target path is deleted, so the first updateCaptureState call
        // shows the capture layout.
        Uri outputUri = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        outputFile = new File(outputUri.getPath());
        if (outputFile.exists()) {
            outputFile.delete();
        }
        overlayImage = (ImageView) findViewById(R.id.img_overlay_compressed);
        overlayImage.setVisibility(View.VISIBLE);
        Glide.with(this).load(R.drawable.overlay_compressed).into(overlayImage);
        previewSurface = (SurfaceView) findViewById(R.id.imagecapture_preview);
        System.gc();
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int w = metrics.widthPixels;
        int h = metrics.heightPixels;
        // w and h are used only for this log line.
        debugLog.append("\n--------On Create------" + " width " + w + " height " + h);

        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The surface first fills the screen; surfaceChanged later replaces these params through
        // layoutPreview once a preview size is known.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                displayMetrics.widthPixels, displayMetrics.heightPixels);
        previewSurface.setLayoutParams(layoutParams);
        previewSurface.getHolder().setFormat(PixelFormat.RGBA_8888);
        previewSurface.getHolder().addCallback(this);
        // Older platform releases need push-buffer surfaces for camera preview; newer releases set
        // this type automatically.
        previewSurface.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        label = (TextView) findViewById(R.id.lable);
        focusImage = (ImageView) findViewById(R.id.imagecapture_focus);
        focusImageAlt = (ImageView) findViewById(R.id.imagecapture_focus_1);
        zoomOverlay = findViewById(R.id.imagecapture_zoom_alpha);
        cancelButton = (Button) findViewById(R.id.btn_cancle);
        cancelButton.setOnClickListener(this);
        zoomSeekBar = (SeekBar) findViewById(R.id.imagecapture_zoom);
        zoomSeekBar.setOnSeekBarChangeListener(this);
        takeButton = (ImageView) findViewById(R.id.imagecapture_take);
        takeButton.setOnTouchListener(new TouchHighlighter(takeButton));
        takeButton.setOnClickListener(this);
        retryButton = findViewById(R.id.imagecapture_retry);
        retryButton.setOnClickListener(this);
        captureLayout = (RelativeLayout) findViewById(R.id.ll_capture);
        retryLayout = (RelativeLayout) findViewById(R.id.ll_capture_retry);
        okButton = findViewById(R.id.imagecapture_ok);
        okButton.setOnClickListener(this);

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        // Same formula as onAccuracyChanged, so getTiltAngle has a scale before any accuracy event
        // arrives.
        accelScale = accelerometer.getMaximumRange()
                / pow(2, accelerometer.getResolution() - 1);
        Handler handler = new Handler();
        // The overlay hint stays for 2.5 s and then fades out.
        handler.postDelayed(new Runnable() {
            public void run() {
                fadeOutView(overlayImage);
            }
        }, 2500);


    }

    @Override
    protected void onDestroy() {
        logDebugInfo(debugLog.toString());
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // onResume registers the sensors and opens the camera again.
        sensorManager.unregisterListener(this);
        // Releasing frees the camera while paused. onStop and surfaceDestroyed check for null, so
        // they do not release it a second time.
        if (camera != null) {
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    @Override
    public void onPictureTaken(byte[] data, Camera cam) {

        isCapturing = false;
        getWindow().setFormat(PixelFormat.RGBA_8888);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds-only decode fills outWidth and outHeight without allocating pixels, and it
        // returns null, which the next decode replaces.
        options.inJustDecodeBounds = true;
        // The same options object is reused, so the full decode below also uses RGB_565 at 2 bytes
        // per pixel instead of 4.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inJustDecodeBounds = false;

        Log.e("Zoom ", " degrees getZoom " + options.outWidth + " Height " + options.outHeight);

        Matrix matrix = new Matrix();
        // This is the angle onResume also gave setDisplayOrientation, so the stored image is
        // turned the same way the preview was shown.
        matrix.postRotate(rotation);
        bmp = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        // The whole decoded image is copied through the rotation matrix. A 90 or 270 degree turn
        // swaps its width and height, which the scaling step relies on.
        Bitmap rotated = Bitmap.createBitmap(bmp, 0, 0, options.outWidth, options.outHeight, matrix, false);
        // The longer side becomes 1000 px. A 4000x3000 capture gives ratio 0.25; turned by 90
        // degrees it is 3000x4000, so the result is 750x1000.
        double ratio = 1000.0 / Math.max(options.outWidth, options.outHeight);
        int width = (int) (ratio * rotated.getWidth() + 0.5);
        int height = (int) (ratio * rotated.getHeight() + 0.5);
        // Scaling with filtering off picks the nearest pixel instead of blending.
        bmp = Bitmap.createScaledBitmap(rotated, width, height, false);
        rotated.recycle();
        // A separate bitmap is made to draw into, so the filtered pixels land in dest while bmp
        // stays the source.
        Bitmap dest = Bitmap.createBitmap(bmp);

        Canvas canvas = new Canvas(dest);
        Paint paint = new Paint();
        ColorMatrix colorMatrix = new ColorMatrix();
        // Zero saturation maps every colour to grey. Drawing bmp through this paint at 0,0
        // replaces dest's content with a grey copy.
        colorMatrix.setSaturation(0);
        ColorMatrixColorFilter greyFilter = new ColorMatrixColorFilter(colorMatrix);
        paint.setColorFilter(greyFilter);
        canvas.drawBitmap(bmp, 0, 0, paint);

        Log.e("Zoom ", " getZoom " + dest.getWidth() + " Height " + dest.getHeight());


        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // JPEG at quality 80; these bytes replace the camera's original data before writing.
        dest.compress(Bitmap.CompressFormat.JPEG, 80, bos);
        data = bos.toByteArray();
        try {
            // updateCaptureState picks the review or capture layout by whether this file exists.
            OutputStream outStream = new FileOutputStream(outputFile);

            try {
                outStream.write(data);
            } finally {
                outStream.flush();
                outStream.close();
            }
        } catch (IOException e) {
            // A write failure ends the callback with an unchecked exception, and the layout is not
            // switched to review.
            throw new RuntimeException(e);
        }
        bmp.recycle();
        dest.recycle();

        // The file now exists, so this switches to the review layout and stops the preview.
        updateCaptureState();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic changes always apply. A user drag applies only while the zoom indicator is
        // visible, so touching the hidden bar does not zoom.
        if (cameraParameters != null && (!fromUser || zoomOverlay.getAlpha() > 0)) {
            cameraParameters.setZoom(progress);
            camera.setParameters(cameraParameters);
            zoomOverlay.setAlpha(1);
            // Only one fade is pending at a time. Five seconds after the last zoom change, run
            // starts lowering the indicator's alpha.
            zoomSeekBar.removeCallbacks(this);
            zoomSeekBar.postDelayed(this, 5000);
            Log.e("getZoom ", "getZoom" + cameraParameters.getZoom());

        }
    }

    /**
     * Degrees in 0..359, computed in onResume from the chosen camera and the display rotation;
     * used for the preview and the saved image.
     */
    private int rotation;

    @Override
    protected void onResume() {
        super.onResume();

        try {

            // Registered on every resume, matching the unregister in onPause.
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
            sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_NORMAL);

            CameraInfo info = new CameraInfo();
            // Ids are scanned from the highest down. The first back-facing camera found is used;
            // camera 0 is the fallback when no back camera is reached first. break stops after one
            // camera is opened.
            for (int i = getNumberOfCameras() - 1; i >= 0; --i) {
                Camera.getCameraInfo(i, info);
                boolean backCamera = (info.facing == CameraInfo.CAMERA_FACING_BACK);
                if (backCamera || i == 0) {
                    // Display rotation constants 0 to 3 become 0 to 270 degrees. A back camera at
                    // 90 on an upright display gives (360+90-0)%360 = 90, and a front camera at
                    // 270 gives (720-270-0)%360 = 90.
                    rotation = (backCamera ? 360 + info.orientation : 720 - info.orientation)
                            - (90 * getWindowManager().getDefaultDisplay().getRotation());
                    rotation %= 360;
                    camera = open(i);
                    cameraParameters = camera.getParameters();

                    // Flash on, auto scene mode and continuous-picture focus are each set only
                    // when the camera lists them as supported.
                    List<String> flashModes = cameraParameters.getSupportedFlashModes();
                    if (flashModes != null) {
                        if (flashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
                            cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                        }
                    }

                    List<String> sceneModes = cameraParameters.getSupportedSceneModes();
                    if (sceneModes != null) {
                        if (sceneModes.contains(Camera.Parameters.SCENE_MODE_AUTO)) {
                            cameraParameters.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);
                        }
                    }

                    List<String> focusModes = cameraParameters.getSupportedFocusModes();
                    if (focusModes != null) {
                        if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                            cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                        }
                    }


                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    Display display = getWindowManager().getDefaultDisplay();
                    display.getMetrics(displayMetrics);
                    int widthPixels = displayMetrics.widthPixels;
                    int heightPixels = displayMetrics.heightPixels;
                    Log.e("Collections ", "width " + widthPixels + " height " + heightPixels);

                    if (supportedPreviewSizes == null) {
                        supportedPreviewSizes = camera.getParameters().getSupportedPreviewSizes();
                    }
                    if (supportedPictureSizes == null) {
                        supportedPictureSizes = camera.getParameters().getSupportedPictureSizes();
                    }
                    if (supportedPreviewSizes != null) {
                        for (int j = 0; j < supportedPreviewSizes.size(); j++) {
                            debugLog.append("\n onResume mSupportedPreviewSizes " + supportedPreviewSizes.get(j).height + " " + supportedPreviewSizes.get(j).width);
                        }
                        // For a 1080x1920 display this looks for a landscape size with a ratio
                        // near 1.778 and a height of at least 1080.
                        previewSize = findBestSize(supportedPreviewSizes, widthPixels, heightPixels);
                    }
                    if (supportedPictureSizes != null) {
                        for (int j = 0; j < supportedPictureSizes.size(); j++) {
                            debugLog.append("\n onResume mSupportedPictureSizes " + supportedPictureSizes.get(j).height + " " + supportedPictureSizes.get(j).width);
                        }
                        pictureSize = findBestSize(supportedPictureSizes, widthPixels, heightPixels);
                    }
                    debugLog.append("\n -------------- mSupportedPictureSizes width " + pictureSize.width + " height " + pictureSize.height);
                    debugLog.append("\n-------------- mSupportedPreviewSizes width " + previewSize.width + " height " + previewSize.height);
                    logDebugInfo(debugLog.toString());
                    cameraParameters.setPreviewSize(previewSize.width, previewSize.height);
                    cameraParameters.setPictureSize(pictureSize.width, pictureSize.height);
                    camera.setParameters(cameraParameters);
                    camera.setDisplayOrientation(rotation);

                    // The seek bar range equals the camera's zoom indices, so progress is used
                    // directly as a zoom index.
                    zoomSeekBar.setMax(cameraParameters.getMaxZoom());

                    List<Integer> ratios = cameraParameters.getZoomRatios();
                    double hAngle = cameraParameters.getHorizontalViewAngle();
                    double halfAngleTan = Math.tan(Math.toRadians(hAngle) / 2);
                    double targetHalfAngleTan = 0.2895;
                    // Zoom ratios are in hundredths, where 100 means 1x. A 60 degree view angle
                    // gives tan 30 = 0.577, and 0.577/0.2895 rounds to 199, so the index whose
                    // ratio is nearest 199 is picked.
                    int zoomlevel = (int) Math.round((halfAngleTan / targetHalfAngleTan) * 100);
                    int selectedIndex = 0;
                    double lowestDiff = 1000;
                    for (int z = 0; z < ratios.size(); z++) {
                        int currentRatio = ratios.get(z);
                        if (Math.abs(currentRatio - zoomlevel) < lowestDiff) {
                            lowestDiff = Math.abs(currentRatio - zoomlevel);
                            selectedIndex = z;

                        }
                    }
                    // When the value changes, this fires onProgressChanged with fromUser false,
                    // which applies that zoom and shows the indicator.
                    zoomSeekBar.setProgress(selectedIndex);
                    // Called directly so the newly opened camera gets the holder even when the
                    // surface already existed before it was opened.
                    surfaceCreated(previewSurface.getHolder());
                    break;
                }
            }


            // Starts the preview for a new capture, or keeps the review layout when a saved photo
            // exists.
            updateCaptureState();


        } catch (Exception e) {
            debugLog.append("\n -------------- Exception  ---------------");
            logDebugInfo(debugLog.toString());
        }

    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        if (sensorEvent.sensor == accelerometer) {
            // The arrays are copied because the event's values may be reused by later events.
            System.arraycopy(sensorEvent.values, 0, gravityValues, 0, sensorEvent.values.length);
            hasGravity = true;
            gravityX = sensorEvent.values[0];
            gravityY = sensorEvent.values[1];
            gravityZ = sensorEvent.values[2];

        } else if (sensorEvent.sensor == magnetometer) {
            System.arraycopy(sensorEvent.values, 0, magneticValues, 0, sensorEvent.values.length);
            hasMagnetic = true;
        }
        if (hasGravity && hasMagnetic) {
            SensorManager.getRotationMatrix(rotationMatrix, null, gravityValues, magneticValues);
            SensorManager.getOrientation(rotationMatrix, orientation);
            // getOrientation returns azimuth, pitch and roll in radians; pitch is the rotation
            // about the device x axis.
            pitch = orientation[1];
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekbar) {
    }

    @Override
    protected void onStop() {
        super.onStop();
        // onStop also stops the preview before releasing; if onPause already released the camera,
        // this is skipped.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Pinch with two fingers changes the zoom one step at a time
        if (event.getPointerCount() >= 2) {
            int action = event.getActionMasked();
            float x1 = event.getX(0);
            float y1 = event.getY(0);
            float x2 = event.getX(1);
            float y2 = event.getY(1);
            double dist = hypot(x2 - x1, y2 - y1);

            // Only moves change the zoom; other multi-touch events such as a second finger going
            // down just record the starting distance.
            if (action == MotionEvent.ACTION_MOVE) {
                int currentZoom = cameraParameters.getZoom();
                // Each move event changes the zoom by at most one step, however far the fingers
                // moved, and stops at 0 and at the maximum.
                if (dist > lastPinchDistance && currentZoom < cameraParameters.getMaxZoom()) {
                    currentZoom++;
                } else if (dist < lastPinchDistance && currentZoom > 0) {
                    currentZoom--;
                }
                zoomSeekBar.setProgress(currentZoom);
                // The direct call applies the zoom and restarts the fade timer even when the step
                // was clamped, so the indicator stays visible during a pinch.
                onProgressChanged(zoomSeekBar, currentZoom, false);
            }
            // Updated after every multi-touch event, so the next move is compared with the latest
            // spacing; it starts at 0.
            lastPinchDistance = dist;
        }
        return true;
    }

    @Override
    public void run() {
        // Fades the zoom indicator out step by step
        float alpha = zoomOverlay.getAlpha() - 0.02f;
        // Each 20 ms step removes 0.02, so a fully visible indicator fades in about 50 steps,
        // roughly one second.
        if (alpha <= 0) {
            alpha = 0;
        } else {
            zoomSeekBar.postDelayed(this, 20);
        }
        zoomOverlay.setAlpha(alpha);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Sizes are picked with the same findBestSize calls as onResume, but against the display
        // metrics captured in onCreate.
        if (supportedPreviewSizes == null) {
            supportedPreviewSizes = camera.getParameters().getSupportedPreviewSizes();
        }

        if (supportedPictureSizes == null) {
            supportedPictureSizes = camera.getParameters().getSupportedPictureSizes();
        }
        if (supportedPreviewSizes != null) {
            for (int j = 0; j < supportedPreviewSizes.size(); j++) {
                debugLog.append("\n surfaceChanged mSupportedPreviewSizes " + supportedPreviewSizes.get(j).height + " " + supportedPreviewSizes.get(j).width);
            }
            previewSize = findBestSize(supportedPreviewSizes, displayMetrics.widthPixels,
                    displayMetrics.heightPixels);
        }
        if (supportedPictureSizes != null) {
            for (int j = 0; j < supportedPictureSizes.size(); j++) {
                debugLog.append("\n surfaceChanged  mSupportedPictureSizes " + supportedPictureSizes.get(j).height + " " + supportedPictureSizes.get(j).width);
            }
            pictureSize = findBestSize(supportedPictureSizes, displayMetrics.widthPixels, displayMetrics.heightPixels);
        }

        // After a release in onPause or surfaceDestroyed there is no camera, so no preview is set
        // up.
        if (camera == null) {
            return;
        }


        if (previewSurface.getHolder().getSurface() == null) {
            return;
        }
        try {
            if (camera != null) {
                // The camera API needs the preview stopped before the preview size changes.
                camera.stopPreview();
            }
            Parameters parameters = camera.getParameters();
            parameters.setPreviewSize(previewSize.width, previewSize.height);

            Point displaySize = new Point();
            getWindowManager().getDefaultDisplay().getSize(displaySize);
            // Camera sizes are landscape, so on a portrait screen the frame is laid out with its
            // sides swapped; 1920x1080 becomes layoutPreview(1080, 1920).
            if (displaySize.x < displaySize.y) {
                layoutPreview(previewSize.height, previewSize.width);
            } else {
                layoutPreview(previewSize.width, previewSize.height);
            }
            camera.setParameters(parameters);
            parameters = camera.getParameters();
            cameraParameters.setPreviewSize(previewSize.width, previewSize.height);
            cameraParameters.setPictureSize(pictureSize.width, pictureSize.height);
            camera.setParameters(parameters);
            // The surface is attached before starting the preview, which needs a display target.
            camera.setPreviewDisplay(holder);
            camera.startPreview();


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            if (camera != null) {
                // Without a camera there is nothing to attach; onResume calls this again after
                // opening one.
                camera.setPreviewDisplay(holder);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }


    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            // The preview callback is cleared before stopping and releasing, so no frame is
            // delivered to a released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();

            camera.release();
            camera = null;
        }
    }

    /**
     * Scales the surface to cover the whole screen at the frame's aspect, cropping the overflow.
     * Frame 1080x1920 (0.5625) on a 1080x2280 screen (0.4737) first gets 1080x1920, then is scaled
     * by 2280/1920 = 1.1875 to 1282x2280.
     */
    public void layoutPreview(int frameWidth, int frameHeight) {
        float frameAspect = (float) frameWidth / frameHeight;
        Point displaySize = new Point();
        getWindowManager().getDefaultDisplay().getSize(displaySize);

        int screenWidth = displaySize.x;
        int screenHeight = displaySize.y;
        float screenAspect = (float) screenWidth / screenHeight;

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        if (frameAspect > screenAspect) {
            params.width = screenWidth;
            params.height = (int) (screenWidth * (1 / frameAspect));
            float scaleFactor = (float) screenHeight / (float) params.height;
            params.width *= scaleFactor;
            params.height *= scaleFactor;
        } else {
            // A frame narrower than the screen is fitted to the screen height and then scaled up
            // to the screen width, so it overflows at the top and bottom instead.
            params.width = (int) (screenHeight * frameAspect);
            params.height = screenHeight;
            float scaleFactor = (float) screenWidth / (float) params.width;
            params.width *= scaleFactor;
            params.height *= scaleFactor;
        }
        // Centering makes the oversize surface lose equal margins on both sides.
        params.gravity = Gravity.CENTER;

        previewSurface.setLayoutParams(params);
    }

    /**
     * Both branches call the camera, so an opened camera is needed whenever this runs.
     */
    private void updateCaptureState() {
        zoomOverlay.setAlpha(0);
        // With no saved photo, the capture controls and overlay guide are shown and the preview
        // runs.
        if (!outputFile.exists()) {
            retryLayout.setVisibility(View.GONE);
            captureLayout.setVisibility(View.VISIBLE);
            label.setVisibility(View.VISIBLE);
            // focusImage is cleared while focusImageAlt shows the overlay guide; in review, the
            // guide is removed.
            focusImage.setImageResource(0);
            focusImageAlt.setImageResource(R.drawable.overlay);
            camera.startPreview();
            takeButton.setVisibility(View.VISIBLE);

        } else {
            takeButton.setVisibility(View.GONE);
            captureLayout.setVisibility(View.GONE);
            label.setVisibility(View.GONE);
            camera.stopPreview();
            focusImageAlt.setImageBitmap(null);
            retryLayout.setVisibility(View.VISIBLE);

        }

    }

    /**
     * The dialog can only be closed with its OK button, because back and outside taps are
     * disabled.
     */
    public void showErrorDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                this, R.style.AlertDialog);
        AlertDialog alert = null;
        builder.setTitle(getResources().getString(R.string.Error));
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.OK),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                });

        alert = builder.create();
        alert.show();
    }

    /**
     * Shows a progress dialog, sends the saved photo and captureAngle off the UI thread, then
     * shows either an error or opens CreateProfile with the reply.
     */
    private class UploadTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new Dialog(hostActivity);
            // Older releases get a fullscreen flag. Newer ones drop the title, which must be
            // requested before setContentView below.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                progressDialog.getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                progressDialog.getWindow().requestFeature(
                        Window.FEATURE_NO_TITLE);
            }

            progressDialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            progressDialog.setContentView(R.layout.photo_progress);
            DotProgressBar dpb = (DotProgressBar) progressDialog.findViewById(R.id.dot_progress_bar);
            // The dot colours follow the same gender choice as the theme and toolbar.
            if (gender.equalsIgnoreCase(AppKeys.GENDER_MALE)) {
                dpb.setStartColor(getResources().getColor(R.color.male_transparent_bar));
                dpb.setEndColor(getResources().getColor(R.color.male_transparent_bar_dark));
            } else {
                dpb.setStartColor(getResources().getColor(R.color.female_transparent_bar));
                dpb.setEndColor(getResources().getColor(R.color.female_transparent_bar_dark));
            }
            progressDialog.show();
        }

        @Override
        protected String doInBackground(Void... jsonObjects) {
            try {
                Log.e("TAG ", " path " + "" + outputFile);
                // Runs on AsyncTask's background thread; the reply text is stored in the shared
                // response field.
                response = MeasureRequest.requestMeasurement(outputFile,
                        captureAngle);
            } catch (Exception e) {
                // The exception message becomes the response. When it is not JSON, onPostExecute
                // shows it as it is.
                response = e.getMessage();
            }

            Log.e("TAG ", " response " + response);

            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Any exception from dismissing is printed and ignored, and the field is cleared in
            // every case.
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                progressDialog = null;
            }
            try {
                JSONObject rootObject = new JSONObject(response);
                try {
                    // getString throws when "status" or "externalMessage" is missing. The inner
                    // catch only prints it, and no dialog or screen follows.
                    if (rootObject.getString("status")
                            .equalsIgnoreCase("error")) {

                        String externalMessage = rootObject
                                .getString("externalMessage");
                        Log.e("TAG ", " externalMessage " + externalMessage);
                        showErrorDialog(externalMessage);

                    } else {
                        // The reply is extended with age, main and gender before going to
                        // CreateProfile as the "profiledetails" string.
                        rootObject.put("age", ageGroup);
                        rootObject.put("main", true);
                        rootObject.put("gender", gender);

                        // Logs the profile currently stored last, before CreateProfile adds a new
                        // one.
                        Log.e("TAG ", " object -- " + ProfileStore.getProfile(ImageCaptureActivity.this, ProfileStore.getProfileCount(ImageCaptureActivity.this)-1));
                        Intent intent = new Intent(ImageCaptureActivity.this, CreateProfile.class);
                        intent.putExtra(AppKeys.EXTRA_GENDER, gender);
                        intent.putExtra("profiledetails", rootObject.toString());
                        // Request code 273 brings CreateProfile's result back to onActivityResult,
                        // which shows the newest profile.
                        startActivityForResult(intent, 273);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
                showErrorDialog(response);
            }
        }
    }

    /**
     * Pixel distance between the first two pointers at the last multi-touch event.
     */
    private double lastPinchDistance;
    /**
     * Capture and review controls, switched by updateCaptureState.
     */
    RelativeLayout captureLayout;
    RelativeLayout retryLayout;
    /**
     * Read from the launching intent. It selects the theme, toolbar and progress colours, and it
     * is forwarded in the profile JSON and to CreateProfile.
     */
    private String gender;
    TextView label;
}
