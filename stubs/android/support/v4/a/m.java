package android.support.v4.a;

import android.app.FragmentManager;

/**
 * Stand-in for the support library's fragment manager, handing on to the framework's.
 */
public class m {
    final FragmentManager manager;

    public m(FragmentManager manager) {
        this.manager = manager;
    }
}
