/*
 * Shows stored profiles one at a time in an AdapterView from the "my" layout, starting at the
 * "position" argument, which must be supplied. The rows' delete and main views report to this
 * fragment. Delete asks for confirmation before removing the selected profile, and main toggles
 * its flag in ProfileStore. Previous and next views are hidden at the ends of the list.
 */
package com.dratavo.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.dratavo.R;
import com.dratavo.network.ProfileStore;

public final class ProfileSpinnerFragment extends Fragment implements DialogInterface.OnClickListener, View.OnClickListener,
    AdapterView.OnItemSelectedListener {

  private AdapterView profileList;
  private View previousButton;
  private BaseAdapter adapter;
  private View nextButton;

  /**
   * Only the confirmation's Yes button has this listener, so the button value is not checked.
   * After removal, an empty store triggers MainActivity.showMyProfiles; otherwise the adapter
   * redraws.
   */
  public void onClick(DialogInterface dialog, int button) {
    Activity activity = getActivity();

    ProfileStore.removeProfile(activity, profileList.getSelectedItemPosition());

    if (ProfileStore.getProfileCount(activity) == 0) {
      ((MainActivity) activity).showMyProfiles();
    } else {
      adapter.notifyDataSetChanged();
    }
  }

  public void onClick(View button) {
    Activity activity = getActivity();

    switch (button.getId()) {
      case R.id.profile_delete:
        new AlertDialog.Builder(activity, R.style.AlertDialog)
          .setTitle(R.string.Warning)
          .setMessage(R.string.SliderDeleteWarning)
            .setPositiveButton(R.string.Yes, this)
            .setNegativeButton(R.string.Abort, null)
          .show();
        break;

      case R.id.profile_main:
        ProfileStore.toggleMain(activity, profileList.getSelectedItemPosition());
        break;
    }
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle state) {
    View layout = inflater.inflate(R.layout.my, parent, false);
    previousButton = layout.findViewById(R.id.my_left);
    nextButton = layout.findViewById(R.id.my_right);
    adapter = new ProfileListAdapter(inflater, this);
    profileList = (AdapterView) layout.findViewById(R.id.my);
    profileList.setAdapter(adapter);
    profileList.setOnItemSelectedListener(this);
    profileList.setSelection(this.getArguments().getInt("position"));
    return layout;
  }

  public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    previousButton.setVisibility((position > 0) ? View.VISIBLE : View.GONE);
    // With 3 profiles, position 0 hides previous and position 2 hides next.
    nextButton.setVisibility((position < adapter.getCount() - 1) ? View.VISIBLE : View.GONE);
  }

  public void onNothingSelected(AdapterView<?> parent) {
  }

  public void onResume() {
    super.onResume();
    getActivity().setTitle(R.string.MyDratavoStatusBar);
  }
}
