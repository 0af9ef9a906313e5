/*
 * Form that completes the profile waiting in ProfileStore. onCreate takes the pending JSON object
 * and binds its foot data into the person_foot view. On OK the name, the single checked gender and
 * the birth year are validated and written into that same object. ProfileStore.addPendingProfile
 * is then called, the result is set to OK and the screen finishes. The gender extra only chooses
 * the theme and toolbar colour. The stored gender comes from the checkboxes.
 */
package com.dratavo.ui;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Checkable;
import android.widget.TextView;

import com.dratavo.R;
import com.dratavo.network.ProfileStore;

import org.json.JSONException;
import org.json.JSONObject;

public final class PersonActivity extends AppCompatActivity implements View.OnClickListener {

    private String gender;
    private JSONObject profileData;
    private Toolbar toolbar;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.person_cancel:
                // Cancel falls through to finish without calling setResult, so the caller gets
                // RESULT_CANCELED.
                break;

            case R.id.person_ok:
                String name = ((TextView) findViewById(R.id.person_name)).getText().toString();
                boolean female = ((Checkable) findViewById(R.id.person_female)).isChecked();
                boolean male = ((Checkable) findViewById(R.id.person_male)).isChecked();
                // The year is trimmed, so " 1990 " passes the digit check below and is stored as
                // 1990.
                String year = ((TextView) findViewById(R.id.person_birthyear)).getText().toString().trim();

                // female == male rejects both boxes checked as well as neither, so exactly one
                // must be set. The year must be digits that parseInt can read.
                if (name.trim().isEmpty() || female == male || !year.matches("\\d{1,9}")) {
                    new AlertDialog.Builder(this).setTitle(R.string.Error).setMessage(R.string.CreateWarning).setPositiveButton(R.string.OK, null).show();
                    return;
                }

                try {
                    // These values are put into the pending object itself before addPendingProfile
                    // is called, so that call can see them.
                    profileData.put("name",      name);
                    profileData.put("gender",    female ? "female" : "male");
                    profileData.put("birthyear", Integer.parseInt(year));
                    ProfileStore.addPendingProfile(this);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }

                setResult(RESULT_OK);
                break;

            default:
                // Clicks from any other view return without finishing.
                return;
        }

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        gender = getIntent().getStringExtra(AppKeys.EXTRA_GENDER);
        if (gender.equalsIgnoreCase(AppKeys.GENDER_MALE)) {
            setTheme(R.style.AppTheme_NoTitle_Transparent_male);
        } else {
            setTheme(R.style.AppTheme_NoTitle_Transparent_female);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.person);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.CreateStatusBar));
        if (gender.equalsIgnoreCase(AppKeys.GENDER_MALE)) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.male_transparent_bar));
        } else {
            toolbar.setBackgroundColor(getResources().getColor(R.color.female_transparent_bar));
        }
        setSupportActionBar(toolbar);


        // profileData is the pending object, not a copy made here, so the fields written in
        // onClick change it.
        profileData = ProfileStore.getPendingProfile();
        ProfileListAdapter.bindProfile(findViewById(R.id.person_foot), profileData);

        findViewById(R.id.person_cancel).setOnClickListener(this);
        findViewById(R.id.person_ok).setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                // There is no break or return after finish, so the home item also reaches
                // super.onOptionsItemSelected.
                finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
