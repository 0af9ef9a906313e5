package android.support.v4.view;

import android.view.ViewGroup;

/**
 * Stand-in for the support library's pager adapter.
 */
public abstract class o {

    /** The page count. */
    public abstract int b();

    /** Shows the page in the pager. */
    public abstract void show(ViewGroup pager, int position);
}
