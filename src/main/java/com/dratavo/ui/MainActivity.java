/*
 * Host screen that swaps fragments into R.id.main. The tab bar switches between the about page and
 * the user's profiles. The status bar buttons show the profiles, open a PhotoCaptureDialog or show
 * the main list. ProfileStore's profile count chooses between the empty-state fragment and the
 * spinner at a given index. onTitleChanged copies the title into the "my" button and hides the new
 * and list buttons while no profiles exist.
 */
package com.dratavo.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dratavo.R;
import com.dratavo.network.ProfileStore;

public final class MainActivity extends Activity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private View listButton;
    private TextView myButton;
    private View newButton;
    private PhotoCaptureDialog addProfileDialog;

    private void showFragment(Fragment f) {
        // replace removes the fragment shown before. The transaction is not added to the back
        // stack, so Back leaves the activity instead of undoing the swap.
        getFragmentManager().beginTransaction().replace(R.id.main, f).commit();
    }

    void showNewProfileDialog() {
        // The dialog is kept in a field so onActivityResult can pass capture results back to it.
        addProfileDialog = new PhotoCaptureDialog(this);
        addProfileDialog.show();
    }

    void showProfileAt(int pos) {
        Bundle args = new Bundle();
        args.putInt("position", pos);
        Fragment frag = new ProfileSpinnerFragment();
        frag.setArguments(args);
        showFragment(frag);
    }

    void showMyProfiles() {
        // With zero profiles the empty-state fragment is shown. Otherwise the spinner opens at the
        // first profile, index 0.
        if (ProfileStore.getProfileCount(this) == 0) {
            showFragment(new EmptyProfileFragment());
        } else {
            showProfileAt(0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The dialog, when this instance opened one, sees every result first; only request 273
        // with RESULT_OK then shows the profile at the last index.
        if (addProfileDialog != null) {
            addProfileDialog.onCaptureResult(requestCode, resultCode, data);
        }

        if (requestCode == 273 && resultCode == RESULT_OK) {
            showProfileAt(ProfileStore.getProfileCount(this) - 1);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Checked ids other than these two are ignored.
        switch (checkedId) {
            case R.id.main_tabbar_about:
                showFragment(new AboutFragment());
                break;

            case R.id.main_tabbar_my:
                showMyProfiles();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_statusbar_my:
                showMyProfiles();
                break;
            case R.id.main_statusbar_new:
                showNewProfileDialog();
                break;
            case R.id.main_statusbar_list:
                showFragment(new MainListFragment());
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        myButton = (TextView) findViewById(R.id.main_statusbar_my);
        myButton.setOnClickListener(this);
        newButton = findViewById(R.id.main_statusbar_new);
        newButton.setOnClickListener(this);
        listButton = findViewById(R.id.main_statusbar_list);
        listButton.setOnClickListener(this);
        RadioGroup rg = (RadioGroup) findViewById(R.id.main_tabbar);
        // The listener is registered before check so that the check can reach onCheckedChanged and
        // show the profiles when the screen starts.
        rg.setOnCheckedChangeListener(this);
        rg.check(R.id.main_tabbar_my);
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);

        // For example, with 0 profiles both buttons are GONE, and with 1 or more they are VISIBLE.
        int visibility = ProfileStore.getProfileCount(this) > 0 ? View.VISIBLE : View.GONE;
        myButton.setText(title);
        newButton.setVisibility(visibility);
        listButton.setVisibility(visibility);
    }

}
