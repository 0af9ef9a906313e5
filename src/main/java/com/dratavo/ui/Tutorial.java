/*
 * Shows a two-page tutorial in a ViewPager under a gender-coloured toolbar and a row of dot
 * indicators; TutorialPageFragment makes each page from its position and the gender. The gender
 * extra must be present, and any value other than male gets the female theme, colours and dots.
 * setupDots builds one dot per page and highlights the first. SelectedViewPager then moves the
 * highlight on each page change; both share pageCount and the dots array.
 */
package com.dratavo.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dratavo.R;

public class Tutorial extends AppCompatActivity {

    private ViewPager pager;
    private int pageCount;
    private String gender;
    private PagerAdapter adapter;
    private Toolbar toolbar;

    private ImageView[] dots;
    private LinearLayout dotsContainer;

    private void setupDots() {
        pageCount = adapter.getCount();
        dots = new ImageView[pageCount];

        for (int i = 0; i < pageCount; i++) {

            dots[i] = new ImageView(this);
            dots[i].setImageDrawable(getResources().getDrawable(R.drawable.unselected_dot));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // setMargins takes pixels, so adjacent dots are 8 px apart whatever the screen
            // density.
            params.setMargins(4, 0, 4, 0);

            dotsContainer.addView(dots[i], params);

        }
        // The first dot starts highlighted because the pager opens on page 0.
        if (gender.equalsIgnoreCase(AppKeys.GENDER_MALE)) {
            dots[0].setImageDrawable(getResources().getDrawable(R.drawable.selected_male_dot));
        } else {
            dots[0].setImageDrawable(getResources().getDrawable(R.drawable.selected_female_dot));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is chosen before super.onCreate and setContentView so the views inflated from
        // the layout use it.
        gender = getIntent().getStringExtra(AppKeys.EXTRA_GENDER);
        if (gender.equalsIgnoreCase(AppKeys.GENDER_MALE)) {
            setTheme(R.style.AppTheme_NoTitle_Transparent_male);
        } else {
            setTheme(R.style.AppTheme_NoTitle_Transparent_female);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.Tutorial));

        if (gender.equalsIgnoreCase(AppKeys.GENDER_MALE)) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.male_transparent_bar));
        } else {
            toolbar.setBackgroundColor(getResources().getColor(R.color.female_transparent_bar));
        }
        setSupportActionBar(toolbar);

        dotsContainer = (LinearLayout) findViewById(R.id.viewPagerCountDots);
        pager = (ViewPager) findViewById(R.id.pager);
        adapter = new TutorialPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);

        pager.setOnPageChangeListener(new SelectedViewPager());

        // Runs after the adapter is set, since the dot count comes from it.
        setupDots();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's home item simply closes the tutorial.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    class SelectedViewPager extends ViewPager.SimpleOnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            // Every dot is reset first, so only one stays highlighted; moving to page 1 dims dot 0
            // and lights dot 1.
            for (int i = 0; i < pageCount; i++) {
                dots[i].setImageDrawable(getResources().getDrawable(R.drawable.unselected_dot));
            }
            if (gender.equalsIgnoreCase(AppKeys.GENDER_MALE)) {
                dots[position].setImageDrawable(getResources().getDrawable(R.drawable.selected_male_dot));
            } else {
                dots[position].setImageDrawable(getResources().getDrawable(R.drawable.selected_female_dot));
            }
        }
    }

    /**
     * FragmentStatePagerAdapter may destroy and rebuild page fragments, so getItem creates a fresh
     * one from the position and the current gender each time.
     */
    private class TutorialPagerAdapter extends FragmentStatePagerAdapter {
        public TutorialPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return TutorialPageFragment.newInstance(
                    position,
                    gender);
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
