/*
 * Empty-profile screen, themed by the gender extra, with a button to add a profile and a tab bar.
 * The add button opens Tutorial. The home tab replaces the task with StartMeasurment. The info tab
 * opens Info. Every navigation passes the gender on as an extra. Transition animations are turned
 * off on pause and resume.
 */
package com.dratavo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratavo.R;
import com.dratavo.utils.TouchHighlighter;

public class NewProfile extends AppCompatActivity implements View.OnClickListener {

    TextView addProfileButton;
    ImageView noProfileImage, homeTab, profileTab, infoTab;
    String gender;
    LinearLayout addProfileLayout;
    private Toolbar toolbar;

    private void initViews() {
        addProfileButton = (TextView) findViewById(R.id.txt_addprofile);
        addProfileButton.setOnTouchListener(new TouchHighlighter(addProfileButton, true));
        addProfileButton.setOnClickListener(this);
        noProfileImage = (ImageView) findViewById(R.id.img_no_profile);
        homeTab = (ImageView) findViewById(R.id.img_home);
        profileTab = (ImageView) findViewById(R.id.img_profile);
        infoTab = (ImageView) findViewById(R.id.img_info);
        addProfileLayout = (LinearLayout) findViewById(R.id.ll_addProfile);

        homeTab.setOnClickListener(this);
        profileTab.setOnClickListener(this);
        infoTab.setOnClickListener(this);

        // Any value other than male gets the female button, picture and profile-tab icon.
        if (gender.equalsIgnoreCase(AppKeys.GENDER_MALE)) {
            addProfileButton.setBackgroundResource(R.drawable.savebutton_male);
            noProfileImage.setImageResource(R.drawable.no_profile_male);
            profileTab.setImageResource(R.drawable.tab_profile_male);
        } else {
            addProfileButton.setBackgroundResource(R.drawable.savebutton_female);
            noProfileImage.setImageResource(R.drawable.no_profile_female);
            profileTab.setImageResource(R.drawable.tab_profile_female);
        }

        homeTab.setOnClickListener(this);
        profileTab.setOnClickListener(this);
        infoTab.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == addProfileButton) {
            Intent intent = new Intent(NewProfile.this, Tutorial.class);
            intent.putExtra(AppKeys.EXTRA_GENDER, gender);
            startActivity(intent);
        } else if (v == homeTab) {
            Intent intent = new Intent(NewProfile.this, StartMeasurment.class);
            // Clearing the task removes this screen and those under it, so Back from the home
            // screen does not come back here.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra(AppKeys.EXTRA_GENDER, gender);
            startActivity(intent);
        } else if (v == profileTab) {

        } else if (v == infoTab) {
            Intent intent = new Intent(NewProfile.this, Info.class);
            intent.putExtra(AppKeys.EXTRA_GENDER, gender);
            startActivity(intent);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The gender is read first because the theme must be chosen before super.onCreate builds
        // the window.
        gender = getIntent().getStringExtra(AppKeys.EXTRA_GENDER);
        if (gender.equalsIgnoreCase(AppKeys.GENDER_MALE)) {
            setTheme(R.style.AppTheme_NoTitle_Transparent_male);
        } else {
            setTheme(R.style.AppTheme_NoTitle_Transparent_female);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_profile);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.AddProfile));
        if (gender.equalsIgnoreCase(AppKeys.GENDER_MALE)) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.male_transparent_bar));
        } else {
            toolbar.setBackgroundColor(getResources().getColor(R.color.female_transparent_bar));
        }
        setSupportActionBar(toolbar);
        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Zero animations here and in onResume make switching to and from this screen instant.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        overridePendingTransition(0, 0);
    }

}
