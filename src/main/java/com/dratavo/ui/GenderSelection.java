/*
 * Start screen where the user picks a gender. Each time it is created it resets the saved gender
 * to an empty string. A tap on male or female commits that value to SharedPreferences and also
 * passes it as an extra to StartMeasurment. onResume registers the update check with HockeyApp's
 * UpdateManager, and onDestroy releases the background image.
 */
package com.dratavo.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dratavo.R;
import com.dratavo.utils.TouchHighlighter;

import net.hockeyapp.android.UpdateManager;

public class GenderSelection extends AppCompatActivity implements View.OnClickListener {
    ImageView backgroundImage;
    TextView femaleText;
    TextView maleText;
    SharedPreferences prefs;

    private void initViews() {
        backgroundImage = (ImageView) findViewById(R.id.img_bg);
        Glide.with(this)
                .load(R.drawable.thumbnail)
                .into(backgroundImage);

        maleText = (TextView) findViewById(R.id.txt_male);
        femaleText = (TextView) findViewById(R.id.txt_female);
        maleText.setOnTouchListener(new TouchHighlighter(maleText, false));
        femaleText.setOnTouchListener(new TouchHighlighter(femaleText, false));
        maleText.setOnClickListener(this);
        femaleText.setOnClickListener(this);
    }



    private void checkForUpdates() {
        UpdateManager.register(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(GenderSelection.this, StartMeasurment.class);
        if (v == femaleText) {
            // commit writes to disk synchronously, so the choice is already saved before the next
            // screen starts and can read it from the preferences.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(AppKeys.EXTRA_GENDER, AppKeys.GENDER_FEMALE);
            editor.commit();

            intent.putExtra(AppKeys.EXTRA_GENDER, AppKeys.GENDER_FEMALE);
            startActivity(intent);
        } else if (v == maleText) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(AppKeys.EXTRA_GENDER, AppKeys.GENDER_MALE);
            editor.commit();

            intent.putExtra(AppKeys.EXTRA_GENDER, AppKeys.GENDER_MALE);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gender_selection);
        // The empty gender is committed on every creation, so a choice made earlier is not kept
        // once this screen is recreated.
        prefs = getSharedPreferences(AppKeys.PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(AppKeys.EXTRA_GENDER, "");
        editor.commit();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clearing the drawable and the field drops this activity's hold on the background bitmap.
        // System.gc only asks the runtime to collect.
        backgroundImage.setImageDrawable(null);
        backgroundImage = null;


        System.gc();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration happens on every resume, not only on the first start.
        checkForUpdates();
    }

}
