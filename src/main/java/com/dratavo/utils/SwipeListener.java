/*
 * Turns touch events on a view into swipe, tap and double-tap callbacks that subclasses override.
 * In normal mode every event goes to a GestureDetector, whose fling handler picks the dominant
 * axis and calls onFlingLeft, onFlingRight, onFlingUp or onFlingDown. In pager mode, onTouch
 * tracks the x distance from the down point itself and calls handleSwipe on moves until one
 * callback has fired, while the detector still receives events for taps. handleSwipe casts the
 * context to Activity, so pager mode needs an Activity context.
 */
package com.dratavo.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

public class SwipeListener implements OnTouchListener {

	protected final GestureDetector gestureDetector;
	Context context;
	/**
	 * Pager-mode positions in whole pixels; deltaX is downX minus moveX, so it is positive when
	 * the finger moves left.
	 */
	private int downX = 0;
	private int deltaX = 0;
	private int moveX = 0;
	private boolean pagerMode;
	/**
	 * Set when a pager-mode callback fires and cleared on the next ACTION_DOWN, which gives at
	 * most one callback per drag.
	 */
	private boolean swiped;

	public SwipeListener(final Context context,boolean pagerMode) {
		this.gestureDetector = new GestureDetector(context, new FlingGestureListener());
		this.context=context;
		this.pagerMode=pagerMode;
	}

	private final class FlingGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			onDoubleTap2();
			return super.onDoubleTap(e);
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			return super.onDoubleTapEvent(e);
		}
		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true for the down event makes the detector go on to report the later fling
			// and tap events of the gesture.
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

			// In pager mode swipes are detected from the raw move events instead
			if(!pagerMode)
			{
				try {
					float diffY = e2.getY() - e1.getY();
					float diffX = e2.getX() - e1.getX();
					System.out.println("in on Fling and diffX : "+diffX+"\nin on Fling and velocityX : "+velocityX);
					// Example: diffX -200, diffY 40 and velocityX -900 pick the horizontal axis
					// and pass both 150 limits, so onFlingLeft runs; a 100-pixel drag fires
					// nothing.
					if (Math.abs(diffX) > Math.abs(diffY)) {
						if (Math.abs(diffX) > 150.0F && Math.abs(velocityX) > 150.0F) {
							if (diffX > 0) {
								onFlingRight();             
							} else {
								onFlingLeft();
							}
						}
					} else {
						if (Math.abs(diffY) > 150.0F && Math.abs(velocityY) > 150.0F) {
							if (diffY > 0) {
								onFlingDown();              
							} else {
								onFlingUp();
							}
						}
					}
				} catch (Exception exception) {
					exception.printStackTrace();
				}
			}
			return false;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {

			onSingleTap();
			return super.onSingleTapConfirmed(e);
		}

	}

	public void onSingleTap(){

	}
	public void onDoubleTap2(){

	}

	public void onFlingLeft()
	{
		System.out.println("adaptor  in Fling left");
	}
	public void onFlingRight()
	{
		System.out.println("adaptor  in Fling right");
	}

	public void onFlingUp()
	{
		System.out.println("adaptor  in Fling top");
	}

	public void onFlingDown()
	{
		System.out.println("adaptor  in Fling bottom");
	}


	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean gestureDetectorStatus=false;
		if(pagerMode){
			int action = event.getAction();
			Log.e(" Swipe ", "action "+action);
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				downX = (int) event.getX();
				swiped = false;
				break;
			case MotionEvent.ACTION_MOVE:
				moveX = (int) event.getX();
				// Example: a down at 300 and a move to 270 give deltaX 30, a left swipe.
				deltaX = downX - moveX;
				System.out.println("difference action move = " + deltaX);
				// A drag fires one swipe callback, on the first move past a threshold.
				if (!swiped) {
					// runOnUiThread runs the action at once when called on the UI thread, so
					// swiped is already set when the next move arrives.
					handleSwipe();
				}
				break;
			case MotionEvent.ACTION_UP:
				System.out.println("difference action up = " + deltaX);
				// swiped is not cleared here; only the next down event re-arms the callback.
				downX = 0;
				moveX = 0;
				deltaX = 0;
				break;
			default:
				break;
			}
			gestureDetectorStatus=this.gestureDetector.onTouchEvent(event);
		}else{
			gestureDetectorStatus=this.gestureDetector.onTouchEvent(event);
			// Outside pager mode, move events report false whatever the detector returned.
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				return false;
			}
		}
		return  gestureDetectorStatus;

	}

	private void handleSwipe() {
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// In pager mode, a delta below -30 is a right swipe and a delta above 5 is a left
				// swipe. Either fires its callback once.
				if (deltaX > 20) {
					swiped = true;
					onFlingLeft();
				} else if (pagerMode) {
					// Example in pager mode: a deltaX of -40 fires onFlingRight, while -20 fires
					// nothing and a later move in the same drag can still fire.
					if (deltaX < -30) {
						swiped = true;
						onFlingRight();
					} else if (deltaX > 5) {
						swiped = true;
						onFlingLeft();
					}
				} else {
					if (deltaX < -150) {
						onFlingRight();
					} else if (deltaX > 5) {
						onFlingLeft();
					}
				}
			}
		});

	}
}
