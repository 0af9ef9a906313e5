/*
 * Lists the profiles from ContactDatabase in a ListView whose rows each carry a main toggle and a
 * delete button tagged with that row's Contact. One onClick serves the tab images and the row
 * buttons. The gender extra from the launching intent picks the theme, toolbar colour and profile
 * tab icon, and it is passed on to every screen opened from here. Each database action opens a new
 * ContactDatabase, closes it, then reloads the whole list.
 */
package com.dratavo.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dratavo.R;
import com.dratavo.database.ContactDatabase;
import com.dratavo.model.Contact;

/**
 * Profile tab with saved contacts: opens one, makes one main or deletes one, with links to the
 * home and info tabs.
 */
public class ProfileList extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Read from the launching intent in onCreate and required there: a missing extra leaves it
     * null, and the first equalsIgnoreCase call throws.
     */
    String gender;
    ImageView homeTab, profileTab, infoTab;
    ListView contactList;
    ArrayAdapter<Contact> adapter;
    /**
     * Set when a row's delete button is pressed and read only after Yes in the warning dialog; a
     * second press before answering replaces it.
     */
    private Contact contactToDelete;

    /**
     * Needs gender and the content view set first, so onCreate calls it after setContentView. The
     * profile tab gets only its icon and no listener.
     */
    private void initViews() {
        homeTab = (ImageView) findViewById(R.id.img_home);
        profileTab = (ImageView) findViewById(R.id.img_profile);
        infoTab = (ImageView) findViewById(R.id.img_info);
        if (gender.equalsIgnoreCase(AppKeys.GENDER_MALE)) {
            profileTab.setImageResource(R.drawable.tab_profile_male);
        } else {
            profileTab.setImageResource(R.drawable.tab_profile_female);
        }
        homeTab.setOnClickListener(this);
        infoTab.setOnClickListener(this);

        // The anonymous adapter builds each row with super.getView, which fills profile_name from
        // the item's toString, and then overwrites that text with contact.name.
        adapter = new ArrayAdapter<Contact>(this, R.layout.contact_item, R.id.profile_name) {
            @Override
            public View getView(int position, View row, ViewGroup parent) {
                // Rows are recycled, so tags and listeners are set again on every call; a reused
                // row then points at its current contact and not at the one it showed before.
                row = super.getView(position, row, parent);
                Contact contact = getItem(position);
                ((TextView) row.findViewById(R.id.profile_name)).setText(contact.name);
                // A null main leaves the toggle unchecked, since "true".equalsIgnoreCase(null) is
                // false.
                View mainButton = row.findViewById(R.id.profile_main);
                ((Checkable) mainButton).setChecked("true".equalsIgnoreCase(contact.main));
                View deleteButton = row.findViewById(R.id.profile_delete);
                mainButton.setTag(contact);
                deleteButton.setTag(contact);
                mainButton.setOnClickListener(ProfileList.this);
                deleteButton.setOnClickListener(ProfileList.this);
                return row;
            }
        };
        contactList = (ListView) findViewById(R.id.list);
        contactList.setAdapter(adapter);
        contactList.setOnItemClickListener(this);
        // Runs last, after the adapter is attached, so the first load fills the visible list.
        loadContacts();
    }

    /**
     * clear then addAll replaces the whole list, so rows show the database state even after other
     * screens change it.
     */
    private void loadContacts() {
        ContactDatabase cdb = new ContactDatabase(this);
        adapter.clear();
        adapter.addAll(cdb.getAllContacts());
        cdb.close();
    }

    /**
     * The new screen receives the same gender value that this one was started with.
     */
    private void openTab(Class<?> screen) {
        Intent intent = new Intent(ProfileList.this, screen);
        intent.putExtra(AppKeys.EXTRA_GENDER, gender);
        startActivity(intent);
    }

    /**
     * The whole Contact goes into the intent under "contact"; putExtra takes it as a Serializable,
     * which is why Contact implements Serializable.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(ProfileList.this, ProfileDetails.class);
        intent.putExtra("contact", adapter.getItem(position));
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // The tab images are fields and are compared by reference; the row buttons repeat in every
        // row, so they are matched by id and identified through their tag.
        if (v == homeTab) {
            openTab(StartMeasurment.class);
        } else if (v == infoTab) {
            openTab(Info.class);
        } else if (v.getId() == R.id.profile_main) {
            ContactDatabase cdb = new ContactDatabase(this);
            // The list is reloaded after the update so every row's toggle shows what the database
            // now holds.
            cdb.updateStatus(((Contact) v.getTag()).processingId, "true");
            cdb.close();
            loadContacts();
        } else if (v.getId() == R.id.profile_delete) {
            contactToDelete = (Contact) v.getTag();
            // Only Yes calls deleteContact; Abort has a null listener and just closes the dialog,
            // leaving contactToDelete unused.
            new AlertDialog.Builder(this, R.style.AlertDialog)
                    .setTitle(R.string.Warning)
                    .setMessage(R.string.SliderDeleteWarning)
                    .setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int button) {
                            deleteContact();
                        }
                    })
                    .setNegativeButton(R.string.Abort, null)
                    .show();
        }
    }

    /**
     * Passes both processingId and the main flag to the delete, and reads the count before closing
     * the database.
     */
    private void deleteContact() {
        ContactDatabase cdb = new ContactDatabase(this);
        cdb.deleteContact(contactToDelete.processingId, contactToDelete.main);
        int count = cdb.countContacts();
        cdb.close();
        // With no profiles left it opens NewProfile with the gender and finishes, so Back cannot
        // return to an empty list; otherwise it reloads.
        if (count == 0) {
            openTab(NewProfile.class);
            finish();
        } else {
            loadContacts();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme runs before super.onCreate so the gendered theme applies to the window and
        // views made afterwards.
        gender = getIntent().getStringExtra(AppKeys.EXTRA_GENDER);
        if (gender.equalsIgnoreCase(AppKeys.GENDER_MALE)) {
            setTheme(R.style.AppTheme_NoTitle_Transparent_male);
        } else {
            setTheme(R.style.AppTheme_NoTitle_Transparent_female);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.MyDratavoStatusBar));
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
        // Zero transitions here and in onResume make moving between tab screens instant in both
        // directions.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        overridePendingTransition(0, 0);
    }
}
