package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Stand-in for the support library's view pager: shows one page at a time and changes page on a
 * horizontal swipe, leaving the touches to the page as well.
 */
public class ViewPager extends FrameLayout {
    private static final float SWIPE_DISTANCE = 100;
    private o adapter;
    private j listener;
    private int current;
    private float downX;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(o adapter) {
        this.adapter = adapter;
        current = 0;
        adapter.show(this, 0);
    }

    public void setOnPageChangeListener(j listener) {
        this.listener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP && adapter != null) {
            float distance = event.getX() - downX;
            int page = current + (distance < -SWIPE_DISTANCE ? 1 : distance > SWIPE_DISTANCE ? -1 : 0);
            if (page != current && page >= 0 && page < adapter.b()) {
                current = page;
                adapter.show(this, page);
                if (listener != null) {
                    listener.a(page);
                }
            }
        }
        super.dispatchTouchEvent(event);
        return true;
    }

    /** Told of page changes. */
    public static class j {
        /** The selected page. */
        public void a(int position) {
        }
    }
}
