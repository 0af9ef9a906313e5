/*
 * Information screen with a gender-themed toolbar. It shows a banner image chosen by language,
 * sized to the screen width, with a tappable address, a tappable e-mail line and partner links.
 * The address opens a maps URL and the e-mail line opens a send chooser. In the tab bar, home goes
 * to StartMeasurment. The profile tab opens ProfileList when ContactDatabase holds contacts and
 * NewProfile when it holds none. The info tab gets no click listener here.
 */
package com.dratavo.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dratavo.R;
import com.dratavo.database.ContactDatabase;

import java.util.Locale;

public class Info extends AppCompatActivity implements View.OnClickListener {
    String gender;
    ImageView homeTab, profileTab, infoTab, footImage;
    TextView addressText, emailText;
    private Toolbar toolbar;

    private void initViews() {
        addressText = (TextView) findViewById(R.id.txt_address);
        emailText = (TextView) findViewById(R.id.txt_email);
        footImage = (ImageView) findViewById(R.id.img_foot);
        addressText.setOnClickListener(this);
        emailText.setOnClickListener(this);

        // footImage must be found above before this runs, since resizeBanner sets its layout
        // params.
        resizeBanner();

        setupTabs();

        TextView txtPartners = (TextView) findViewById(R.id.txtPartners);
        // LinkMovementMethod makes links inside the partner text respond to taps.
        txtPartners.setMovementMethod(LinkMovementMethod.getInstance());

    }

    private void setupTabs() {
        homeTab = (ImageView) findViewById(R.id.img_home);
        profileTab = (ImageView) findViewById(R.id.img_profile);
        infoTab = (ImageView) findViewById(R.id.img_info);
        if (gender.equalsIgnoreCase(AppKeys.GENDER_MALE)) {
            infoTab.setImageResource(R.drawable.tab_info_male);
        } else {
            infoTab.setImageResource(R.drawable.tab_info_female);
        }

        homeTab.setOnClickListener(this);
        profileTab.setOnClickListener(this);
    }

    // scales the banner to the screen width, keeping its 1499x937 aspect ratio
    private void resizeBanner() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        Log.e("resizeBanner ", " width " + width + " height " + height);
        int imgwidth = 1499;
        int imgheight = 937;
        // Integer math truncates. For a 1080-pixel-wide screen, 1080 * 937 / 1499 = 675.09, so the
        // height becomes 675.
        int bannerHeight = (width * imgheight) / imgwidth;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, bannerHeight);
        footImage.setLayoutParams(params);
    }

    @Override
    public void onClick(View v) {
        if (v == homeTab) {
            Intent intent = new Intent(Info.this, StartMeasurment.class);
            intent.putExtra(AppKeys.EXTRA_GENDER, gender);
            startActivity(intent);
        } else if (v == profileTab) {
            ContactDatabase cdb = new ContactDatabase(this);
            // The count is read and the database closed before any navigation happens.
            int count = cdb.countContacts();
            cdb.close();
            // With zero contacts the profile tab opens the empty-state screen instead of the list.
            if (count > 0) {
                Intent intent = new Intent(Info.this, ProfileList.class);
                intent.putExtra(AppKeys.EXTRA_GENDER, gender);
                startActivity(intent);
            } else {
                Intent intent = new Intent(Info.this, NewProfile.class);
                intent.putExtra(AppKeys.EXTRA_GENDER, gender);
                startActivity(intent);
            }
        } else if (v == addressText) {
            try {
                // Newlines in the address text are removed before it is appended as the maps
                // query.
                String geoInfo = "http://maps.google.co.in/maps?q=" + addressText.getText().toString().replace("\n", "");
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(geoInfo)));
            } catch (Exception e) {
                // If starting the maps view fails, the code tries the Play Store market link for
                // the maps app. If nothing handles that either, it falls back to the web store
                // page.
                e.printStackTrace();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.apps.maps")));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.google.android.apps.maps")));
                }
            }
        } else if (v == emailText) {
            String mailId = emailText.getText().toString().replace("\n", "");
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            // The message/rfc822 type limits the chooser to apps that handle e-mail. The cleaned
            // address is the only recipient, and the subject and body start empty.
            sendIntent.setType("message/rfc822");
            sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{mailId});
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "");
            sendIntent.putExtra(Intent.EXTRA_TEXT, "");
            startActivity(Intent.createChooser(sendIntent, "Send Email"));
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate so the window is built with the gender's
        // style.
        gender = getIntent().getStringExtra(AppKeys.EXTRA_GENDER);
        if (gender.equalsIgnoreCase(AppKeys.GENDER_MALE)) {
            setTheme(R.style.AppTheme_NoTitle_Transparent_male);
        } else {
            setTheme(R.style.AppTheme_NoTitle_Transparent_female);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.InfoNavigationTitle));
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
        // Zero transition animations on pause and resume make tab switches between these screens
        // instant.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        overridePendingTransition(0, 0);
        String locale = Locale.getDefault().getLanguage();
        // Only the language code decides the banner: de, ru, and English for any other language.
        if (locale.equalsIgnoreCase("de")) {
            Glide.with(this)
                    .load(R.drawable.ios_app_info_de)
                    // load the image
                    .into(footImage);        // into the ImageView
            // Asks for a new layout pass so the image fits the size set in resizeBanner.
            footImage.requestLayout();
        } else if (locale.equalsIgnoreCase("ru")) {
            Glide.with(this)
                    .load(R.drawable.ios_app_info_ru)
                    // load the image
                    .into(footImage);        // into the ImageView
            footImage.requestLayout();
        } else {
            Glide.with(this)
                    .load(R.drawable.ios_app_info_en)
                    // load the image
                    .into(footImage);        // into the ImageView
            footImage.requestLayout();
        }

    }

}
