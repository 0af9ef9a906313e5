/*
 * Covers the path that saves a measured result as a named contact, the screens that list, open,
 * make main and delete saved contacts, and the helpers they use. Results are JSON in an intent
 * extra, and contacts live in ContactDatabase, which each test fills directly and checks again
 * through new instances, so the checks read what was stored. Every contact is inserted as main,
 * and the tests check that the database keeps exactly one main contact through inserts, toggles
 * and deletes. The last test covers IoUtils.readAllBytes and the two InternetChecker checks
 * against Robolectric's connectivity shadow.
 */
package com.dratavo.ui;

import static com.dratavo.ui.TestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dratavo.R;
import com.dratavo.database.ContactDatabase;
import com.dratavo.model.Contact;
import com.dratavo.network.IoUtils;
import com.dratavo.utils.InternetChecker;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Saving a result, the saved contacts, the parts they rest on. */
@RunWith(RobolectricTestRunner.class)
public class SavedProfilesTest {
    private Context app;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Left foot 252.46 by 96.1 mm and right foot 250 by 95 mm, with main true; the dratavoId is
     * "ID-" plus the processing id, and updates are keyed by one or the other.
     */
    private static JSONObject measured(String processingId) throws Exception {
        return new JSONObject("{\"status\":\"success\",\"dratavoId\":\"ID-" + processingId + "\",\"processingId\":\"" + processingId
                + "\",\"mode\":\"2d\",\"left\":{\"footLength\":252.46,\"footWidth\":96.1},\"right\":{\"footLength\":250,\"footWidth\":95},"
                + "\"age\":\"adult\",\"main\":true,\"gender\":\"male\"}");
    }

    /**
     * Each insert is flagged main, so the most recent insert ends up as the only main contact.
     */
    private void insert(String name, String processingId) throws Exception {
        ContactDatabase db = new ContactDatabase(app);
        db.insertContact(measured(processingId).put("name", name));
        db.close();
    }

    /**
     * A new database object on every call, so each check reads the stored rows and not a list held
     * by the screen.
     */
    private ArrayList<Contact> contacts() {
        return new ContactDatabase(app).getAllContacts();
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void resultIsShownAndSavedUnderAName() throws Exception {
        Intent intent = new Intent(app, CreateProfile.class).putExtra(AppKeys.EXTRA_GENDER, "male")
                .putExtra("profiledetails", measured("p1").toString());
        CreateProfile screen = Robolectric.buildActivity(CreateProfile.class, intent).setup().get();
        assertEquals("", text(screen, R.id.txt_status));
        assertEquals("Foot ID: ID-p1", text(screen, R.id.txt_footid));
        // The shown values come from the left foot: 252.46 mm is shown as 25.2 cm and 96.1 mm as
        // 9.6 cm, where the right foot's values would give 25.0 and 9.5.
        assertEquals("Length 25.2cm | Width 9.6cm", text(screen, R.id.txt_length));

        ((EditText) screen.findViewById(R.id.edt_name)).setText("  ");
        // A name of only spaces counts as empty: a toast comes up and nothing is saved.
        screen.findViewById(R.id.txt_save).performClick();
        assertEquals("Please enter name", ShadowToast.getTextOfLatestToast());
        assertEquals(0, contacts().size());

        ((EditText) screen.findViewById(R.id.edt_name)).setText("Anna");
        screen.findViewById(R.id.txt_save).performClick();
        Intent list = shadowOf(screen).getNextStartedActivity();
        assertEquals(ProfileList.class.getName(), list.getComponent().getClassName());
        assertEquals("Anna", contacts().get(0).name);
        // main is kept as the text "true" or "false", not as a boolean.
        assertEquals("true", contacts().get(0).main);
    }

    /**
     * Any status but "success" is shown as FAILED!; here it is "partial".
     */
    @Test
    public void failedStatusAndCloseReturnsHome() throws Exception {
        Intent intent = new Intent(app, CreateProfile.class).putExtra(AppKeys.EXTRA_GENDER, "female")
                .putExtra("profiledetails", measured("p1").put("status", "partial").toString());
        CreateProfile screen = Robolectric.buildActivity(CreateProfile.class, intent).setup().get();
        // Close goes back to StartMeasurment and finishes this screen.
        assertEquals("FAILED!", text(screen, R.id.txt_status));
        screen.findViewById(R.id.img_close).performClick();
        assertEquals(StartMeasurment.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void savedContactsAreListedOpenedMadeMainAndDeleted() throws Exception {
        insert("Anna", "p1");
        insert("Ben", "p2");
        ProfileList list = Robolectric.buildActivity(ProfileList.class,
                new Intent(app, ProfileList.class).putExtra(AppKeys.EXTRA_GENDER, "male")).setup().get();
        ListView rows = list.findViewById(R.id.list);
        // Robolectric does not lay out list rows by itself; this builds them so getChildAt can
        // reach them, and it is done again after each change.
        shadowOf(rows).populateItems();
        assertEquals(2, rows.getChildCount());
        assertEquals("Anna", ((TextView) rows.getChildAt(0).findViewById(R.id.profile_name)).getText().toString());

        shadowOf(rows).performItemClick(1);
        ProfileDetails details = next(list);
        assertEquals("Ben", text(details, R.id.txt_name));
        assertEquals("Foot ID: ID-p2", text(details, R.id.txt_footid));
        assertEquals("Length 25.2cm | Width 9.6cm", text(details, R.id.txt_length));
        details.findViewById(R.id.img_close).performClick();
        assertTrue(details.isFinishing());

        // Anna becomes main and Ben, main since the later insert, is cleared.
        rows.getChildAt(0).findViewById(R.id.profile_main).performClick();
        assertEquals("true", contacts().get(0).main);
        assertEquals("false", contacts().get(1).main);

        // Rebuilds the rows, so row 0's buttons belong to the list after the toggle.
        shadowOf(rows).populateItems();
        rows.getChildAt(0).findViewById(R.id.profile_delete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.SliderDeleteWarning), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals(1, contacts().size());
        assertEquals("Ben", contacts().get(0).name);
        // Deleting Anna, the main contact, makes Ben, the one left, main; the list stays open,
        // with nothing started.
        assertEquals("true", contacts().get(0).main);
        assertNull(shadowOf(list).getNextStartedActivity());

        shadowOf(rows).populateItems();
        rows.getChildAt(0).findViewById(R.id.profile_delete).performClick();
        // Deleting the last contact sends the user to NewProfile.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals(NewProfile.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void contactDatabaseKeepsOneMainContact() throws Exception {
        insert("Anna", "p1");
        insert("Ben", "p2");
        ContactDatabase db = new ContactDatabase(app);
        assertEquals(2, db.countContacts());
        // Two main inserts leave one main row, the later p2; try-with-resources closes the cursor.
        try (Cursor main = db.queryMainContacts()) {
            assertEquals(1, main.getCount());
            main.moveToFirst();
            assertEquals("p2", main.getString(main.getColumnIndex("processingId")));
        }
        // The profile url is looked up by dratavoId, and getAllContacts lists p1 first.
        db.updateProfileUrl("ID-p1", "https://profile.example/p1");
        assertEquals("https://profile.example/p1", db.getAllContacts().get(0).profileurl);
        // updateStatus is keyed by processingId; making p1 main clears p2.
        db.updateStatus("p1", "true");
        assertEquals("true", db.getAllContacts().get(0).main);
        assertEquals("false", db.getAllContacts().get(1).main);
        // Deleting the contact that is not main leaves p1 as main, read back through a fresh
        // database object.
        db.deleteContact("p2", "false");
        assertEquals("true", new ContactDatabase(app).getAllContacts().get(0).main);
    }

    @Test
    public void readAllBytesReadsPastOneBufferAndOfflineIsNotOnline() throws Exception {
        byte[] data = new byte[10000];
        // A fixed seed gives the same 10000 bytes each run, so a failure can be repeated.
        new Random(1).nextBytes(data);
        assertTrue(java.util.Arrays.equals(data, IoUtils.readAllBytes(new ByteArrayInputStream(data))));

        assertTrue(InternetChecker.isNetworkConnected(app));
        android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[] {android.net.ConnectivityManager.TYPE_MOBILE, android.net.ConnectivityManager.TYPE_WIFI}) {
            // Robolectric starts out connected; removing the mobile and wifi network info makes
            // both checks report offline.
            shadowOf(connectivity).setNetworkInfo(type, null);
        }
        assertEquals(false, InternetChecker.isNetworkConnected(app));
        assertEquals(false, new InternetChecker(app).isOnline());
    }
}
