package android.support.v4.a;

import android.support.v4.view.o;
import android.view.ViewGroup;

/**
 * Stand-in for the support library's fragment pager adapter: the page shown is the fragment that
 * a(int) gives, placed in the pager.
 */
public abstract class r extends o {
    private final m fragmentManager;

    public r(m fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /** The fragment of a page. */
    public abstract h a(int position);

    @Override
    public void show(ViewGroup pager, int position) {
        fragmentManager.manager.beginTransaction().replace(pager.getId(), a(position)).commit();
    }
}
