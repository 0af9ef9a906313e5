/*
 * Gives press feedback on a view: ACTION_DOWN applies a pressed look and ACTION_UP restores the
 * normal one, while other actions change nothing. An image view gets a grey tint that is cleared
 * on release. A text view gets its text color swapped, with the pair of colors chosen by the
 * constructor's invert, colored and gender settings. onTouch returns false, so the view's own
 * click handling still runs afterwards.
 */
package com.dratavo.utils;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratavo.ui.AppKeys;

public class TouchHighlighter implements OnTouchListener {
	
	/**
	 * An alpha of 155 out of 255 lets the grey cover about 61 percent; the clear color has alpha
	 * 0, so setting it removes the visible tint.
	 */
	private static final int highlightColor = Color.argb(155, 185, 185, 185);
	private static final int clearColor = Color.argb(0, 185, 185, 185);
	ImageView imageView;
	boolean invertText = false, colored = false;
	String gender;
	ImageButton imageButton;
	TextView textView;

	/**
	 * Image mode: only imageView is set, and onTouch checks it before the text view.
	 */
	public TouchHighlighter(ImageView view) {
		this.gender = "";
		this.imageView = view;
		this.invertText = false;
	}

	/**
	 * With invert true, the text darkens on press and turns white on release; with false, it takes
	 * the empty-gender branch.
	 */
	public TouchHighlighter(TextView view, boolean invert) {
		this.textView = view;
		this.invertText = invert;
		this.gender = "";
	}

	/**
	 * A non-empty gender makes the release color depend on colored and, when colored is true, on
	 * whether gender equals AppKeys.GENDER_MALE, ignoring case.
	 */
	public TouchHighlighter(TextView view, boolean colored, String gender) {
		this.textView = view;
		this.invertText = false;
		this.colored = colored;
		this.gender = gender;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (imageView != null) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				imageView.setColorFilter(highlightColor);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				imageView.setColorFilter(clearColor);
			}
		} else if(textView!=null) {
			// These branches color v rather than the stored textView, so the listener must be
			// attached to a TextView.
			if (invertText) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					((TextView) v).setTextColor(Color.parseColor("#4a4a4a"));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					((TextView) v).setTextColor(Color.WHITE);
				}
			} else {
				// Empty gender: the text is white while pressed and dark grey after release, the
				// reverse of the inverted mode.
				if (gender.isEmpty()) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						((TextView) v).setTextColor(Color.WHITE);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						((TextView) v).setTextColor(Color.parseColor("#4a4a4a"));
					}
				} else {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						((TextView) v).setTextColor(Color.parseColor("#2e2e2e"));
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						// With colored false, release restores a fixed grey whatever the gender.
						if (colored) {
							if (this.gender.equalsIgnoreCase(AppKeys.GENDER_MALE))
								((TextView) v).setTextColor(Color.parseColor("#FA109AEA"));
							else
								((TextView) v).setTextColor(Color.parseColor("#FFCA9A76"));
						} else {
							((TextView) v).setTextColor(Color.parseColor("#9b9b9b"));
						}
					}
				}
			}
		}else if(imageButton!=null){
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				imageButton.setColorFilter(highlightColor);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				imageButton.setColorFilter(clearColor);
			}
		}else{
			Drawable[] drawables = textView.getCompoundDrawables();
			for (Drawable drawable : drawables) {
				if (drawable != null) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						drawable.setColorFilter(highlightColor, PorterDuff.Mode.SRC_ATOP);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						drawable.setColorFilter(clearColor, PorterDuff.Mode.SRC_ATOP);
					}
				}
			}
		}
		
	
		return false;
	}
}
