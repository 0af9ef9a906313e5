/*
 * Inflates the about layout without attaching it, since the fragment manager attaches it, and sets
 * the host activity's title on every resume so the title returns when this tab is shown again.
 */
package com.dratavo.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dratavo.R;

/**
 * The about tab of MainActivity.
 */
public final class AboutFragment extends Fragment {

    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle state) {
        return inflater.inflate(R.layout.about, parent, false);
    }

    public void onResume() {
        super.onResume();
        getActivity().setTitle(R.string.InfoNavigationTitle);
    }
}
