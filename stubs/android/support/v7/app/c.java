package android.support.v7.app;

import android.app.Activity;
import android.support.v4.a.m;
import android.support.v7.widget.Toolbar;

/**
 * Stand-in for the support library's activity base, handing on to the framework's Activity.
 */
public class c extends Activity {

    /** Sets the toolbar as this screen's action bar. */
    public void a(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    /** The fragment manager for the support fragments. */
    public m f() {
        return new m(getFragmentManager());
    }
}
