/*
 * Shows one page of a two-page tutorial and starts the photo capture screen from the second page.
 * newInstance stores a page index and a gender in the arguments, onCreate reads them, and
 * onCreateView inflates the layout and passes it to setupViews. setupViews picks the headline,
 * body, bulb icon and page image by page and gender. Index 0 gives the first page and any other
 * index gives the second, where a tap on the camera button or a left swipe calls launchCamera.
 * launchCamera may first ask for the camera permission, and onRequestPermissionsResult calls it
 * again once that permission is granted.
 */
package com.dratavo.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dratavo.R;
import com.dratavo.utils.SwipeListener;
import com.dratavo.utils.TouchHighlighter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * One page of the two-step measurement tutorial. The second page offers
 * the camera, either by tapping its button or by swiping left.
 */
public class TutorialPageFragment extends Fragment
		implements OnClickListener {
	/**
	 * Glide loads the page image into this view; onDestroyView drops the reference.
	 */
	private ImageView pageImage;
	LinearLayout measurementLayout;
	ImageView cameraButton;
	TextView pageText, grownUpText, stepText;
	/**
	 * Any value that does not equal AppKeys.GENDER_MALE, ignoring case, selects the female assets.
	 */
	String gender;
	/**
	 * Holds the argument from onCreate until setupViews rewrites every nonzero value to 2, the
	 * value the swipe handler tests; for example, an index of 1 becomes 2.
	 */
	private int mPageNumber;

	/**
	 * Factory method for this fragment class. Constructs a new fragment for
	 * the given page number.
	 */
	public static TutorialPageFragment newInstance(int pageNumber, String gender) {
		// The page number and gender travel in this bundle under "page" and AppKeys.EXTRA_GENDER.
		// onCreate reads them back with the same keys, so both sides must change together.
		TutorialPageFragment fragment = new TutorialPageFragment();
		Bundle args = new Bundle();
		args.putInt("page", pageNumber);

		args.putString(AppKeys.EXTRA_GENDER, gender);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Empties or creates new.jpg in the app's private files directory, then starts
	 * ImageCaptureActivity with the gender and that file's URI as the output target.
	 */
	private void launchCamera() {
		// The permission check runs only on API level 22 and up; when a request has just been
		// started, onRequestPermissionsResult calls this method again if the user grants it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 &&
		    !ensureCameraPermission(1)) {
			return;
		}
		// Initialize photo file
		File photoFile = new File(getActivity().getFilesDir(), "new.jpg");
		try {
			// Opening with append set to false truncates an existing file or creates an empty one;
			// an IOException is ignored and the intent is still sent.
			new FileOutputStream(photoFile, false).close();
		} catch (IOException e) {
		}
		// Initialize camera intent
		Intent takePictureIntent = new Intent(getActivity(), ImageCaptureActivity.class);
		takePictureIntent.putExtra(AppKeys.EXTRA_GENDER, gender);
		takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
		startActivity(takePictureIntent);
	}

	private void setupViews(View rootView) {
		this.measurementLayout = (LinearLayout) rootView.findViewById(R.id.activity_start_measurment);
		// Pager mode makes SwipeListener fire onFlingLeft once per drag, as soon as the finger has
		// moved more than 5 pixels left.
		this.measurementLayout.setOnTouchListener(new SwipeListener(getActivity(), true) {
			@Override
			public void onFlingLeft() {
				super.onFlingLeft();
				Log.e(" Swipe ", " iscalled onSwipeLeft" + mPageNumber);
				// Both tests must pass, so a left swipe on the first page does nothing; setupViews
				// sets mPageNumber to 2 and the label to 2/2 only on the second page.
				if (mPageNumber == 2
				    && pageText.getText().toString().equalsIgnoreCase("2/2")) {
					launchCamera();

				}

			}

			@Override
			public void onFlingRight() {
				super.onFlingRight();
				Log.e(" Swipe ", "onSwipeRight");
			}
		});
		this.pageImage = (ImageView) rootView.findViewById(R.id.rel_image);
		this.pageImage.setOnClickListener(this);
		this.cameraButton = (ImageView) rootView.findViewById(R.id.img_camera);
		// TouchHighlighter returns false, so the tap still reaches onClick.
		this.cameraButton.setOnTouchListener(new TouchHighlighter(cameraButton));
		this.cameraButton.setOnClickListener(this);
		this.pageText = (TextView) rootView.findViewById(R.id.txt_page);
		this.stepText = (TextView) rootView.findViewById(R.id.txt_step);
		this.grownUpText = (TextView) rootView.findViewById(R.id.GrownUpStep);
		// Only index 0 builds the first page, which hides the camera button; every other index
		// falls to the second-page branch.
		if (mPageNumber == 0) {
			cameraButton.setVisibility(View.GONE);
			this.pageText.setText("1/2");
			stepText.setText(rootView.getContext().getString(R.string.TutorialStep1Headline));
			this.grownUpText.setText(rootView.getContext().getString(R.string.GrownUpStep1Body));
			if (gender.equalsIgnoreCase(AppKeys.GENDER_MALE)) {

				Drawable drawable = (rootView.getContext()
				                             .getResources()
				                             .getDrawable(R.drawable.bulb_male));
				stepText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

				Glide.with(this)
				.load(R.drawable.page1_male)
				.into(pageImage);

			} else {
				Drawable drawable = (rootView.getContext()
				                             .getResources()
				                             .getDrawable(R.drawable.bulb_female));
				stepText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
				Glide.with(this)
				.load(R.drawable.page1_female)
				.into(pageImage);
			}
		} else {
			// Normalizes the index so that the swipe handler's check for 2 holds for whatever
			// nonzero page was passed in.
			mPageNumber = 2;
			cameraButton.setVisibility(View.VISIBLE);
			this.pageText.setText("2/2");
			this.stepText.setText(rootView.getContext().getString(R.string.TutorialStep2Headline));
			this.grownUpText.setText(rootView.getContext().getString(R.string.GrownUpStep2Body));
			if (gender.equalsIgnoreCase(AppKeys.GENDER_MALE)) {
				Drawable drawable = (rootView.getContext()
				                             .getResources()
				                             .getDrawable(R.drawable.bulb_male));
				stepText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
				Glide.with(this)
				.load(R.drawable.page2_male)
				.into(pageImage);

			} else {
				Drawable drawable = (rootView.getContext()
				                             .getResources()
				                             .getDrawable(R.drawable.bulb_female));
				this.stepText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
				Glide.with(this)
				.load(R.drawable.page2_female)
				.into(pageImage);
			}
		}
	}

	/**
	 * Returns false while a runtime permission request has just been started,
	 * true when the caller may go on.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	private boolean ensureCameraPermission(int requestCode) {
		// Request permission
		switch (requestCode) {
		case 1:
			// Request code 1 is the only one that checks anything; any other code returns true at
			// once.
			if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA)
			    != PackageManager.PERMISSION_GRANTED) {
				// The code 1 passed here is the case that onRequestPermissionsResult handles.
				requestPermissions(new String[] {
				                Manifest.permission.CAMERA},
				                1);
				return false;
			}
			return true;
		default:
			return true;
		}
	}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// Inflate the layout resource that'll be returned
			ViewGroup rootView = (ViewGroup) inflater.inflate(
					R.layout.fragment_screen_slide_page, container, false);
			// setupViews reads mPageNumber and gender, so onCreate must already have run, which
			// the fragment lifecycle ensures.
			setupViews(rootView);

			return rootView;
		}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case 1:
				// An empty result array or a denial leaves the camera unlaunched, with no further
				// action.
				if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
					// Posting to the main looper runs launchCamera after this callback has
					// returned.
					new Handler(getActivity().getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							launchCamera();
						}
					});
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mPageNumber = getArguments().getInt("page");
		this.gender = getArguments().getString(AppKeys.EXTRA_GENDER);
		Log.e(" Swipe ", " -- mPageNumber" + mPageNumber);

	}

	@Override
	public void onClick(View v) {
		// The page image is also registered with this listener, but only the camera button reacts.
		if (v == cameraButton) {
			launchCamera();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Only the image view reference is cleared; the other view fields keep pointing at the old
		// views until the next onCreateView.
		this.pageImage = null;
	}
}
