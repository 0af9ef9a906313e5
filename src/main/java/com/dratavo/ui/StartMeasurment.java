/*
 * Home screen for the chosen gender, which arrives as an intent extra and must be present. It
 * loads gender-specific artwork and logos and sizes the start label to the camera button graphic.
 * Taps are routed by button: start opens Tutorial, and info opens Info. Profile opens ProfileList
 * when the contact database holds entries and NewProfile when it is empty. Each destination gets
 * the gender. The toolbar's home item restarts at GenderSelection in a fresh task, and transition
 * animations are turned off on pause and resume.
 */
package com.dratavo.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dratavo.R;
import com.dratavo.database.ContactDatabase;
import com.dratavo.utils.TouchHighlighter;

import net.hockeyapp.android.UpdateManager;

public class StartMeasurment extends AppCompatActivity implements View.OnClickListener {
    Toolbar toolbar;
    ImageView startButton, homeButton, profileButton, infoButton, genderImage, femaleLogo, maleLogo;
    TextView startText;

    String gender;

    SharedPreferences prefs;

    private void sizeStartText(){
        // The cast requires the camera button graphic to be a bitmap drawable, whose bitmap width
        // drives the label width.
        BitmapDrawable buttonImage = (BitmapDrawable)getResources().getDrawable(R.drawable.camera_button_group);

        int width = buttonImage.getBitmap().getWidth();
        // Text spans 76% of the button graphic's width
        int textWidth = (int) (width * 76 / 100.0F);

        Log.e("TAG ", width + " width " + textWidth);
        // A 500 px wide bitmap gives a 380 px text width; the height wraps the text.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(textWidth,ViewGroup.LayoutParams.WRAP_CONTENT);
        // The label is centred vertically in its parent and its text centred within the computed
        // width; the parent must be a RelativeLayout for these params to apply.
        params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        startText.setGravity(Gravity.CENTER);
        startText.setLayoutParams(params);
    }

    private void bindViews() {
        startButton = (ImageView) findViewById(R.id.img_start_measurment);
        startButton.setOnTouchListener(new TouchHighlighter(startButton));
        startText = (TextView) findViewById(R.id.txt_start_measurment);
        genderImage = (ImageView) findViewById(R.id.img_gender);
        femaleLogo = (ImageView) findViewById(R.id.img_log_female);
        maleLogo = (ImageView) findViewById(R.id.img_log_male);

        homeButton = (ImageView) findViewById(R.id.img_home);
        profileButton = (ImageView) findViewById(R.id.img_profile);
        infoButton = (ImageView) findViewById(R.id.img_info);

        homeButton.setOnClickListener(this);
        profileButton.setOnClickListener(this);
        infoButton.setOnClickListener(this);

        // A null extra throws on the comparison below; any value other than male, in any letter
        // case, gets the female artwork.
        gender = getIntent().getStringExtra(AppKeys.EXTRA_GENDER);
        if (gender.equalsIgnoreCase(AppKeys.GENDER_MALE)) {
            Glide.with(this).load(R.drawable.adult_male).into(genderImage);
            homeButton.setImageResource(R.drawable.tab_home_male);
            femaleLogo.setVisibility(View.INVISIBLE);
            maleLogo.setVisibility(View.VISIBLE);
        } else {
            Glide.with(this).load(R.drawable.adult_female).into(genderImage);
            homeButton.setImageResource(R.drawable.tab_home_female);
            femaleLogo.setVisibility(View.VISIBLE);
            maleLogo.setVisibility(View.INVISIBLE);
        }
        startButton.setOnClickListener(this);
        homeButton.setOnClickListener(this);
        profileButton.setOnClickListener(this);
        infoButton.setOnClickListener(this);
    }

    private void checkForUpdates() {
        UpdateManager.register(this);
    }

    @Override
    public void onClick(View v) {
        if (v == startButton) {
            // Tutorial reads this gender extra and needs it to be present.
            Intent intent = new Intent(this, Tutorial.class);
            intent.putExtra(AppKeys.EXTRA_GENDER, gender);
            startActivity(intent);
        } else if (v == homeButton) {

        } else if (v == profileButton) {
            ContactDatabase contactDatabase = new ContactDatabase(this);
            // The database is opened only to count contacts and is closed before navigating; 0
            // contacts leads to NewProfile.
            int listCount = contactDatabase.countContacts();
            contactDatabase.close();
            if(listCount > 0){
                Intent intent = new Intent(StartMeasurment.this, ProfileList.class);
                intent.putExtra(AppKeys.EXTRA_GENDER, gender);
                startActivity(intent);
            }else{
                Intent intent = new Intent(StartMeasurment.this, NewProfile.class);
                intent.putExtra(AppKeys.EXTRA_GENDER, gender);
                startActivity(intent);
            }
        } else if (v == infoButton) {
            Intent intent = new Intent(this, Info.class);
            intent.putExtra(AppKeys.EXTRA_GENDER, gender);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_measurment);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        prefs = getSharedPreferences(AppKeys.PREFS_NAME, MODE_PRIVATE);

        // From KitKat on, the toolbar is pushed down by the status_height dimension; earlier
        // versions get no top margin.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int h = (int) getResources().getDimension(R.dimen.status_height);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0,h,0,0);
            toolbar.setLayoutParams(params);
        } else {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, 0);
            toolbar.setLayoutParams(params);
        }

        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        bindViews();
        // sizeStartText uses startText, which bindViews assigns, so this order is required.
        sizeStartText();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the drawable Glide loaded and drops the view reference when the activity is
        // destroyed.
        genderImage.setImageDrawable(null);
        genderImage = null;
        System.gc();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Intent intent = new Intent(StartMeasurment.this, GenderSelection.class);
            // NEW_TASK with CLEAR_TASK clears the existing task so GenderSelection becomes its
            // root; finish() also closes this activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passing 0,0 switches off the enter and exit animations for the transition.
        overridePendingTransition(0,0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        overridePendingTransition(0,0);
        // Registers with the HockeyApp UpdateManager on every resume.
        checkForUpdates();
    }

}
