/*
 * Guides the user through choosing adult or child and two instruction layouts, then launches
 * ImageCaptureActivity to take a photo into a private file. Once the result reaches
 * onCaptureResult, the photo and tilt angle go to MeasureRequest on a worker thread behind a
 * blocking progress dialog. run() then finishes on the UI thread: a successful reply becomes a
 * pending profile that opens PersonActivity, and anything else shows an alert. hostActivity must
 * be set before the result arrives.
 */
package com.dratavo.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.dratavo.R;
import com.dratavo.network.MeasureRequest;
import com.dratavo.network.ProfileStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

final class PhotoCaptureDialog extends Dialog implements View.OnClickListener, Runnable {

  /**
   * Set to this dialog when the camera is launched, and cleared after a successful measurement
   * dismisses it.
   */
  static PhotoCaptureDialog instance;
  static Activity hostActivity;

  private final Activity ownerActivity;
  private View selectedOption;
  private File photoFile;
  private float tiltAngle;
  private String ageGroup;
  /**
   * Written by the worker thread and read on the UI thread; holds the raw reply, an exception
   * message, or the reply's error text.
   */
  private String resultMessage;
  private Dialog progressDialog;

  public PhotoCaptureDialog(Activity ownerActivity) {
    super(ownerActivity);

    this.ownerActivity = ownerActivity;

    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    this.setOwnerActivity(ownerActivity);

    initViews();
  }

  private void initViews() {
    this.setContentView(R.layout.photo);

    findViewById(R.id.photo_adult).setOnClickListener(this);
    findViewById(R.id.photo_child).setOnClickListener(this);
  }

  void onCaptureResult(int requestCode, int resultCode, Intent data) {
    // Only the capture started with request code 674 that ends in RESULT_OK goes on; a cancel
    // leaves the dialog as it was.
    if ((requestCode != 674) || (resultCode != Activity.RESULT_OK)) {
      return;
    }

    tiltAngle = data.getExtras().getFloat("approximateTiltAngle");

    progressDialog = new Dialog(hostActivity);
    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    progressDialog.setCancelable(false);
    progressDialog.setContentView(R.layout.photo_progress);
    progressDialog.show();

    new Thread(this).start();
  }

  public void onBackPressed() {
    // Back steps down one level. From the choice screen it closes the dialog, from the first step
    // it reloads the choice screen, and from the second step it shows the first step again.
    if (selectedOption == null) {
      super.onBackPressed();
    } else {
      if (ageGroup == null) {
        initViews();
        selectedOption = null;
      } else {
        onClick(selectedOption);
        ageGroup = null;
      }
    }
  }

  public void onClick(View option) {
    switch (option.getId()) {
      case R.id.photo_adult:
        selectedOption = option;
        // Each setContentView builds new views, so the next button's listener must be attached
        // after it.
        setContentView(R.layout.photo_adult_1);
        findViewById(R.id.photo_adult_more).setOnClickListener(this);
        break;

      case R.id.photo_adult_more:
        ageGroup = "adult";
        setContentView(R.layout.photo_adult_2);
        findViewById(R.id.photo_adult_grab).setOnClickListener(this);
        break;

      case R.id.photo_child:
        selectedOption = option;
        setContentView(R.layout.photo_child_1);
        findViewById(R.id.photo_child_more).setOnClickListener(this);
        break;

      case R.id.photo_child_more:
        ageGroup = "child";
        setContentView(R.layout.photo_child_2);
        findViewById(R.id.photo_child_grab).setOnClickListener(this);
        break;

      case R.id.photo_adult_grab:
      case R.id.photo_child_grab:
        instance = this;
        photoFile = new File(ownerActivity.getFilesDir(), "new.jpg");

        try {
          // Opening for overwrite truncates the file to zero bytes, so no earlier photo remains if
          // the capture writes nothing.
          new FileOutputStream(photoFile, false).close(); //wipe previous
        } catch (IOException ex) {
        }

        Intent intent = new Intent(ownerActivity, ImageCaptureActivity.class);
        intent.putExtra(AppKeys.EXTRA_GENDER, gender());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        ownerActivity.startActivityForResult(intent, 674);
        break;
    }
  }

  /**
   * The gender chosen in the app, as GenderSelection stores it.
   */
  private String gender() {
    return ownerActivity.getSharedPreferences(AppKeys.PREFS_NAME, Activity.MODE_PRIVATE)
        .getString(AppKeys.EXTRA_GENDER, "");
  }

  public void run() {
    // The same Runnable serves both threads: off the main looper it makes the network call, on it
    // it updates the UI.
    if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
      try {
        resultMessage = MeasureRequest.requestMeasurement(photoFile, tiltAngle);
      } catch (Exception ex) {
        resultMessage = ex.getMessage();
      }
      hostActivity.runOnUiThread(this);
      return;
    }

    if (!isShowing() || progressDialog == null) {
      return;
    }

    progressDialog.dismiss();
    progressDialog = null;

    try {
      Log.e("TAG ", " response " + resultMessage);
      JSONObject result = new JSONObject(resultMessage);
      try {
        // A reply with an "error" key keeps that text for the alert below. getString throws when
        // the key is absent, and that case is taken as success.
        resultMessage = result.getString("error");
      } catch (Exception successButDontCare) {
        successButDontCare.printStackTrace();
        photoFile.delete();
        hostActivity.finish();
        instance.dismiss();
        instance = null;
        result.put("age", ageGroup);
        result.put("main", false);
        ProfileStore.setPendingProfile(result);
        ownerActivity.startActivityForResult(new Intent(ownerActivity, PersonActivity.class)
            .putExtra(AppKeys.EXTRA_GENDER, gender()), 273);
        return;
      }
    } catch (Exception uselessDontCare) {
    }

    // Reached for an error reply, or with the raw text when the reply is not valid JSON.
    new AlertDialog.Builder(hostActivity, R.style.AlertDialog)
        .setTitle(R.string.Error)
        .setMessage(resultMessage)
        .show();
  }
}
