/*
 * Fragment for an empty profile list: it inflates the empty layout, wires its add button to the
 * host activity's new-profile dialog, and resets the title on every resume.
 */
package com.dratavo.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dratavo.R;

/**
 * My profiles with none stored: the status bar's new button is hidden then, so this offers the
 * way to add the first profile.
 */
public final class EmptyProfileFragment extends Fragment implements View.OnClickListener {

    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle state) {
        View layout = inflater.inflate(R.layout.empty, parent, false);
        layout.findViewById(R.id.empty_add).setOnClickListener(this);
        return layout;
    }

    /**
     * The cast requires MainActivity as the host; under any other activity a press on the add
     * button throws ClassCastException.
     */
    public void onClick(View v) {
        ((MainActivity) getActivity()).showNewProfileDialog();
    }

    public void onResume() {
        super.onResume();
        getActivity().setTitle(R.string.MyDratavoStatusBar);
    }
}
