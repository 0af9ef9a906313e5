/*
 * Presents the profiles held by ProfileStore either as a flat list for an AdapterView or as an
 * expandable list. The expandable list splits profiles into main and other groups by each
 * profile's "main" flag. Nothing is cached: every count and lookup reads the store again. Child
 * ids are store positions, so callers can map a tapped child straight back to a profile.
 * bindProfile fills rows from profile JSON, and its helpers skip views that a layout does not
 * have.
 */
package com.dratavo.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.ExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratavo.R;
import com.dratavo.network.ProfileStore;

import org.json.JSONException;
import org.json.JSONObject;

final class ProfileListAdapter extends BaseAdapter implements ExpandableListAdapter {

  private final LayoutInflater inflater;
  private final View.OnClickListener clickListener;
  private final Context context;

  public ProfileListAdapter(LayoutInflater inflater, View.OnClickListener clickListener) {
    this.context = inflater.getContext();
    this.inflater = inflater;
    this.clickListener = clickListener;
  }

  /**
   * A recycled row already has its listeners, so they are set only on a newly inflated row; the
   * listener may be null.
   */
  private View bindRow(ViewGroup parent, View row, int layoutId, JSONObject profile) {
    if (row == null) {
      row = inflater.inflate(layoutId, parent, false);
      setClick(row, R.id.profile_main, clickListener);
      setClick(row, R.id.profile_delete, clickListener);
    }
    bindProfile(row, profile);
    return row;
  }

  private static void setCentimeters(View row, int id, double millimeters) {
    // Converts millimeters to centimeters with one decimal, e.g. 253 becomes "25.3 cm".
    setText(row, id, String.format("%.1f cm", millimeters / 10));
  }

  private static void setImageRes(View row, int id, int res) {
    View view = row.findViewById(id);
    if (view instanceof ImageView) {
      ((ImageView) view).setImageResource(res);
    }
  }

  private static void setClick(View row, int id, View.OnClickListener listener) {
    if (row.findViewById(id) != null) {
      row.findViewById(id).setOnClickListener(listener);
    }
  }

  private static void setText(View row, int id, String text) {
    View view = row.findViewById(id);
    if (view instanceof TextView) {
      ((TextView) view).setText(text);
    }
  }

  private static void setChecked(View row, int id, boolean checked) {
    View view = row.findViewById(id);
    if (view instanceof Checkable) {
      ((Checkable) view).setChecked(checked);
    }
  }

  static void bindProfile(View row, JSONObject profile) {
    Log.e("TAG ", " j---------- " + profile);
    try {
       String status = profile.getString("status");

      // A profile whose status is "error" is not bound; its message is shown in an alert instead.
      // A missing status or message throws and leaves the row unchanged.
      if (status.equalsIgnoreCase("error")) {
        String msg = profile.getString("message");
        new AlertDialog.Builder(row.getContext())
                .setTitle(R.string.Error)
                .setMessage(msg)
                .setPositiveButton(R.string.OK, null)
                .show();
            } else {
          JSONObject leftFoot = profile.optJSONObject("left");

          setImageRes(row, R.id.profile_age, "adult".equals(profile.optString("age")) ? R.drawable.erwachsene_liste : R.drawable.kinder_liste);
          setText(row, R.id.profile_name, profile.optString("name"));
          // The gender string has "%@" replaced by the birth year, e.g. "1990"; optInt yields 0
          // when the year is absent.
          setText(row, R.id.profile_genderandbirth, row.getContext().getString("female".equals(profile.optString("gender")) ? R.string.SliderFemale : R.string.SliderMale).replace("%@", String.valueOf(profile.optInt("birthyear"))));
          setCentimeters(row, R.id.profile_length, leftFoot.optDouble("footLength"));
          setCentimeters(row, R.id.profile_width, leftFoot.optDouble("footWidth"));
          setText(row, R.id.profile_id, profile.optString("dratavoId"));
          setChecked(row, R.id.profile_main, profile.optBoolean("main"));
        }


    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * With two groups the first holds main profiles. With one group all profiles share a flag, so
   * profile 0 tells which kind it is.
   */
  private boolean isMainGroup(int group) {
    return (group == 0) && ((getGroupCount() == 2) || getProfile(0).optBoolean("main"));
  }

  public String getGroupTitle(int group) {
    return context.getString(isMainGroup(group) ? R.string.ListMainProfiles : R.string.ListMinorProfiles);
  }

  public JSONObject getChildProfile(int group, int child) {
    return getProfile((int) getChildId(group, child));
  }

  public JSONObject getProfile(int position) {
    return ProfileStore.getProfile(context, position);
  }

  public Object getChild(int group, int child) {
    return getChildProfile(group, child);
  }

  /**
   * Counts child down over profiles whose flag matches the group and returns the store position of
   * the match that takes it below zero. For example, flags false,true,false,true with child 1 give
   * 3. Without such a match it returns the original child minus the number of matches.
   */
  public long getChildId(int group, int child) {
    boolean isMainGroup = isMainGroup(group);

    for (int i = 0; i < getCount(); i++) {
      if (getProfile(i).optBoolean("main") == isMainGroup) {
        if (--child < 0) {
          return i;
        }
      }
    }

    return child;
  }

  public View getChildView(int group, int child, boolean isLastChild, View row, ViewGroup parent) {
    return bindRow(parent, row, R.layout.list_child, getChildProfile(group, child));
  }

  public int getChildrenCount(int group) {
    // getChildId with child equal to the count never finds a match, so it returns count minus
    // matches, and this expression yields the match count. For example, 5 profiles with 2 main
    // give 5 - 3 = 2 for the main group.
    return getCount() - (int) getChildId(group, getCount());
  }

  public long getCombinedChildId(long group, long child) {
    return getCombinedGroupId(group) | child;
  }

  public long getCombinedGroupId(long group) {
    // Places the group in the upper 32 bits, e.g. group 1 gives 4294967296.
    return group << 32;
  }

  public int getCount() {
    return ProfileStore.getProfileCount(context);
  }

  public Object getGroup(int group) {
    return getGroupTitle(group);
  }

  public int getGroupCount() {
    int count = 0;

    for (int i = 0; i < getCount(); i++) {
      // Bit 1 records a main profile and bit 2 a non-main one. (1 + count) >> 1 maps 0 to 0
      // groups, 1 or 2 to 1 group, and 3 to 2 groups.
      count |= getProfile(i).optBoolean("main") ? 1 : 2;
    }

    return (1 + count) >> 1;
  }

  public long getGroupId(int group) {
    return group;
  }

  public View getGroupView(int group, boolean isExpanded, View row, ViewGroup parent) {
    if (row == null) {
      row = inflater.inflate(R.layout.list_group, parent, false);
    }
    setText(row, R.id.list_group, getGroupTitle(group));
    return row;
  }

  public Object getItem(int position) {
    return getProfile(position);
  }

  public long getItemId(int position) {
    return position;
  }

  public View getView(int position, View row, ViewGroup parent) {
    return bindRow(parent, row, R.layout.my_item, getProfile(position));
  }

  public boolean hasStableIds() {
    return true;
  }

  public boolean isChildSelectable(int group, int child) {
    return true;
  }

  public void onGroupCollapsed(int group) {
  }

  public void onGroupExpanded(int group) {
  }
}
