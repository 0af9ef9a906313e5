/*
 * Shows the stored profiles in an expandable list built by ProfileListAdapter, with every group
 * expanded at creation and kept open because group clicks are consumed. A child tap hands the
 * child's id to MainActivity.showProfileAt, so this fragment must be hosted by MainActivity. The
 * adapter makes that id the profile's position in the store.
 */
package com.dratavo.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.dratavo.R;

public final class MainListFragment extends Fragment implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener {

    public boolean onChildClick(ExpandableListView parent, View view, int group, int child, long id) {
        ((MainActivity) getActivity()).showProfileAt((int) id);
        return true;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle state) {
        View layout = inflater.inflate(R.layout.list, parent, false);
        // No row click listener is passed, so the rows' main and delete views get none in this
        // list.
        ExpandableListAdapter adapter = new ProfileListAdapter(inflater, null);
        ExpandableListView listView = (ExpandableListView) layout.findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnGroupClickListener(this);
        listView.setOnChildClickListener(this);
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            listView.expandGroup(i);
        }

        return layout;
    }

    public boolean onGroupClick(ExpandableListView parent, View view, int group, long id) {
        return true;
    }

    public void onResume() {
        super.onResume();
        getActivity().setTitle(R.string.MyDratavoStatusBar);
    }
}
