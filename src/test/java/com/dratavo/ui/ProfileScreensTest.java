/*
 * Drives MainActivity under Robolectric with native graphics, seeding profiles by writing
 * profiles.json and then checking both the screens and what ProfileStore reads back from that
 * file. setUp calls resetStatics, so cached profiles, the capture dialog and Glide never carry
 * over from one test to the next. Mid-test, a test calls it again after rewriting the file, so the
 * next read sees the new contents. The new-profile test runs the whole path: the step dialog,
 * ImageCaptureActivity with a drawn photo measured by the server, PersonActivity's form, and the
 * result back in MainActivity. Posted main-looper work runs only where idle() is called, so every
 * check on a posted change comes after one.
 */
package com.dratavo.ui;

import static com.dratavo.ui.TestSupport.footPhoto;
import static com.dratavo.ui.TestSupport.idle;
import static com.dratavo.ui.TestSupport.takePhoto;
import static com.dratavo.ui.TestSupport.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dratavo.R;
import com.dratavo.network.ProfileStore;

import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** MainActivity's profile screens and the profiles in profiles.json. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileScreensTest {
    private Context app;

    @Before
    public void setUp() throws Exception {
        // Must run before anything reads ProfileStore, or the profile list cached by an earlier
        // test would hide the profiles.json written here.
        TestSupport.resetStatics();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Every profile succeeded, is an adult woman born 1990 and has a left foot of 250 by 95 mm, so
     * tests differ only by name and main flag; the dratavoId is "ID-" plus the name.
     */
    private static JSONObject profile(String name, boolean main) throws Exception {
        return new JSONObject().put("name", name).put("main", main).put("status", "success").put("age", "adult")
                .put("gender", "female").put("birthyear", 1990).put("dratavoId", "ID-" + name)
                .put("left", new JSONObject().put("footLength", 250).put("footWidth", 95));
    }

    /**
     * MODE_PRIVATE replaces the whole file, so each call sets the complete profile list, in the
     * given order.
     */
    private void store(JSONObject... profiles) throws Exception {
        try (FileOutputStream out = app.openFileOutput("profiles.json", Context.MODE_PRIVATE)) {
            out.write(new JSONArray(java.util.Arrays.asList(profiles)).toString().getBytes());
        }
    }

    /**
     * Reads through ProfileStore, not through the screen; optString gives "" rather than throwing
     * when a profile has no name.
     */
    private static String name(int i) {
        return ProfileStore.getProfile(RuntimeEnvironment.getApplication(), i).optString("name");
    }

    /**
     * Only the page now selected in the R.id.my pager can be read, so a test must select a page
     * before it reads a field from it.
     */
    private static View shown(Activity main, int id) {
        return ((AdapterView<?>) main.findViewById(R.id.my)).getSelectedView().findViewById(id);
    }

    @Test
    public void myProfilesShowsOneAtATimeTogglesAndDeletes() throws Exception {
        // Anna is main and comes first, so she is the page shown at start; Ben is the one to the
        // right.
        store(profile("Anna", true), profile("Ben", false));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertEquals("Anna", ((TextView) shown(main, R.id.profile_name)).getText().toString());
        assertEquals("Female, born 1990", ((TextView) shown(main, R.id.profile_genderandbirth)).getText().toString());
        // On the first page there is nothing to the left, so only the right arrow shows; after
        // moving to the last page the arrows swap.
        assertEquals(View.GONE, main.findViewById(R.id.my_left).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.my_right).getVisibility());
        ((AdapterView<?>) main.findViewById(R.id.my)).setSelection(1);
        idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.my_left).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.my_right).getVisibility());

        // Ben is now the shown page, so the main toggle acts on store index 1.
        shown(main, R.id.profile_main).performClick();
        assertTrue(ProfileStore.getProfile(app, 1).getBoolean("main"));

        // The first delete removes the shown Ben and leaves Anna at index 0; null marks the last
        // round, which empties the store, so no name is checked.
        for (String left : new String[] {"Anna", null}) {
            shown(main, R.id.profile_delete).performClick();
            AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            if (left != null) {
                assertEquals(1, ProfileStore.getProfileCount(app));
                assertEquals(left, name(0));
            }
        }
        // With no profiles left, the main area becomes EmptyProfileFragment and both status bar
        // buttons are hidden.
        assertEquals(0, ProfileStore.getProfileCount(app));
        assertTrue(main.getFragmentManager().findFragmentById(R.id.main) instanceof EmptyProfileFragment);
        assertEquals(View.GONE, main.findViewById(R.id.main_statusbar_new).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.main_statusbar_list).getVisibility());
    }

    @Test
    public void groupedListShowsMainAndMinorAndATapShowsTheProfile() throws Exception {
        // Ben is the only main profile, so the main group holds one child and the minor group
        // holds Anna and Cleo.
        store(profile("Anna", false), profile("Ben", true), profile("Cleo", false));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_statusbar_list).performClick();
        idle();
        ExpandableListView list = main.findViewById(R.id.list);
        ProfileListAdapter adapter = (ProfileListAdapter) list.getExpandableListAdapter();
        assertEquals(2, adapter.getGroupCount());
        assertEquals(app.getString(R.string.ListMainProfiles), adapter.getGroupTitle(0));
        assertEquals(app.getString(R.string.ListMinorProfiles), adapter.getGroupTitle(1));
        assertEquals(1, adapter.getChildrenCount(0));
        assertEquals(2, adapter.getChildrenCount(1));
        // The child id is the profile's index in the store: Cleo, the second minor child, is
        // stored at index 2.
        assertEquals(2, adapter.getChildId(1, 1));
        assertTrue(list.isGroupExpanded(0) && list.isGroupExpanded(1));

        // with minor profiles only, the one group is the minor group
        store(profile("Dora", false));
        // Rewriting the file alone is not enough while ProfileStore still caches the earlier list;
        // clearing the cache makes the adapter's next count come from the new file.
        TestSupport.resetStatics();
        assertEquals(1, adapter.getGroupCount());
        assertEquals(app.getString(R.string.ListMinorProfiles), adapter.getGroupTitle(0));
        store(profile("Anna", false), profile("Ben", true), profile("Cleo", false));
        TestSupport.resetStatics();

        // The packed position for group 1, child 1 is turned into a flat list position, so the tap
        // lands on Cleo whatever rows come before her.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 1)), 0);
        idle();
        assertEquals("Cleo", ((TextView) shown(main, R.id.profile_name)).getText().toString());
    }

    @Test
    public void newProfileIsCapturedMeasuredNamedAndShown() throws Exception {
        // Capture sends the photo to the server for measuring, and the camera and accelerometer
        // must exist before ImageCaptureActivity starts.
        TestSupport.startServer();
        TestSupport.setUpCamera();
        app.getSharedPreferences(AppKeys.PREFS_NAME, 0).edit().putString(AppKeys.EXTRA_GENDER, "female").commit();
        store(profile("Zoe", false));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_statusbar_new).performClick();
        Dialog steps = ShadowDialog.getLatestDialog();
        // Back from the adult step returns to the first choice, as the photo_child check shows;
        // back from child_more returns one step, so child_more is tapped again before grab.
        steps.findViewById(R.id.photo_adult).performClick();
        steps.onBackPressed();
        assertNotNull(steps.findViewById(R.id.photo_child));
        steps.findViewById(R.id.photo_child).performClick();
        steps.findViewById(R.id.photo_child_more).performClick();
        steps.onBackPressed();
        steps.findViewById(R.id.photo_child_more).performClick();
        steps.findViewById(R.id.photo_child_grab).performClick();
        ShadowActivity.IntentForResult grab = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(674, grab.requestCode);
        // Takes the plain started-activity record off the queue, so that waitForStart below
        // returns only at the next start, the person form.
        shadowOf(main).getNextStartedActivity();
        assertEquals("female", grab.intent.getStringExtra(AppKeys.EXTRA_GENDER));

        ImageCaptureActivity capture = Robolectric.buildActivity(ImageCaptureActivity.class, grab.intent).setup().get();
        shadowOf(capture).setCallingActivity(main.getComponentName());
        // The first photo has no sheet: the measurement fails with an alert, and the capture
        // screen stays open so the user can take the photo again.
        takePhoto(capture, footPhoto(false, 200, 80));
        capture.findViewById(R.id.imagecapture_ok).performClick();
        assertEquals("No reference sheet was found", TestSupport.waitForAlertMessage());
        assertFalse(capture.isFinishing());

        capture.onBackPressed();
        takePhoto(capture, footPhoto(true, 200, 80));
        capture.findViewById(R.id.imagecapture_ok).performClick();
        // The upload runs on its own thread, so the test polls until MainActivity starts the form;
        // by then capture has finished and the step dialog is closed.
        Intent person = waitForStart(main);
        assertTrue(capture.isFinishing());
        assertFalse(steps.isShowing());
        JSONObject pending = ProfileStore.getPendingProfile();
        assertEquals("child", pending.getString("age"));
        // The drawn foot is 200 mm long, and the measured length may differ from it by up to 4 mm.
        assertEquals(200, pending.getJSONObject("left").getDouble("footLength"), 4);

        PersonActivity form = Robolectric.buildActivity(PersonActivity.class, person).setup().get();
        String length = ((TextView) form.findViewById(R.id.profile_length)).getText().toString();
        // The form shows centimetres, with a decimal comma in some locales, so "20,0 cm" becomes
        // 20.0 before the compare; 0.4 cm matches the 4 mm allowed above.
        assertEquals(20.0, Double.parseDouble(length.replace(" cm", "").replace(',', '.')), 0.4);
        // Each row is refused: no name, both genders, no gender, a blank year, a non-numeric year.
        // The second field lists the boxes to check, f for female and m for male.
        String[][] refused = {{"", "f", "2015"}, {"Mia", "fm", "2015"}, {"Mia", "", "2015"}, {"Mia", "m", " "}, {"Mia", "f", "20x5"}};
        for (String[] entry : refused) {
            fill(form, entry);
            form.findViewById(R.id.person_ok).performClick();
            assertEquals(app.getString(R.string.CreateWarning), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            // Clears the recorded dialogs, so the next row's check sees a new warning and not the
            // previous one.
            ShadowAlertDialog.reset();
        }
        // The year's spaces are accepted, so the form trims before it parses: " 2015 " is stored
        // as 2015.
        fill(form, new String[] {"Mia", "f", " 2015 "});
        form.findViewById(R.id.person_ok).performClick();
        assertTrue(form.isFinishing());
        // Mia is added next to Zoe and lands at index 0, in line with the store keeping names in
        // sorted order.
        assertEquals(2, ProfileStore.getProfileCount(app));
        assertEquals("Mia", name(0));
        assertEquals("female", ProfileStore.getProfile(app, 0).getString("gender"));
        assertEquals(2015, ProfileStore.getProfile(app, 0).getInt("birthyear"));

        // Returning from the form refreshes My profiles; Zoe is the page shown.
        shadowOf(main).receiveResult(person, Activity.RESULT_OK, null);
        idle();
        assertEquals("Zoe", ((TextView) shown(main, R.id.profile_name)).getText().toString());
        // made anew while the capture was open, My profiles has no dialog; the result still shows
        MainActivity remade = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A MainActivity made after the form opened has no step dialog, yet handling the result
        // still leaves My profiles showing Zoe.
        remade.onActivityResult(273, Activity.RESULT_OK, null);
        idle();
        assertEquals("Zoe", ((TextView) shown(remade, R.id.profile_name)).getText().toString());

        // Cancelling the form must drop the pending Ole, so the count stays at 2.
        ProfileStore.setPendingProfile(profile("Ole", false));
        PersonActivity cancelled = Robolectric.buildActivity(PersonActivity.class, person).setup().get();
        cancelled.findViewById(R.id.person_cancel).performClick();
        assertTrue(cancelled.isFinishing());
        assertEquals(2, ProfileStore.getProfileCount(app));
    }

    /**
     * entry[1] holds f and/or m for the two checkboxes, so "fm" checks both and "" checks neither;
     * name and year are set as typed.
     */
    private static void fill(Activity form, String[] entry) {
        ((TextView) form.findViewById(R.id.person_name)).setText(entry[0]);
        ((CheckBox) form.findViewById(R.id.person_female)).setChecked(entry[1].contains("f"));
        ((CheckBox) form.findViewById(R.id.person_male)).setChecked(entry[1].contains("m"));
        ((TextView) form.findViewById(R.id.person_birthyear)).setText(entry[2]);
    }

    /**
     * Checking the About tab swaps the main area's fragment and sets the status bar title.
     */
    @Test
    public void aboutTabShowsAbout() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((android.widget.RadioButton) main.findViewById(R.id.main_tabbar_about)).setChecked(true);
        idle();
        assertTrue(main.getFragmentManager().findFragmentById(R.id.main) instanceof AboutFragment);
        assertEquals(app.getString(R.string.InfoNavigationTitle), ((TextView) main.findViewById(R.id.main_statusbar_my)).getText().toString());
    }

    @Test
    public void profileStoreSortsTogglesRemovesAndKeepsProfiles() throws Exception {
        // Added in the order Cleo, anna, Ben, they are stored as anna, Ben, Cleo, so the sort
        // ignores case.
        for (String name : new String[] {"Cleo", "anna", "Ben"}) {
            ProfileStore.setPendingProfile(profile(name, false));
            ProfileStore.addPendingProfile(app);
        }
        // In that order, index 1 is Ben, who becomes main, and index 0 is anna, who is removed.
        ProfileStore.toggleMain(app, 1);
        ProfileStore.removeProfile(app, 0);
        // Clears the cache so the checks below read profiles.json, proving the toggle and the
        // removal were written to the file.
        TestSupport.resetStatics();
        assertEquals(2, ProfileStore.getProfileCount(app));
        assertEquals("Ben", name(0));
        assertTrue(ProfileStore.getProfile(app, 0).getBoolean("main"));
        assertEquals("Cleo", name(1));
    }

    @Test
    public void errorStatusShowsItsMessageInsteadOfTheProfile() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View row = activity.getLayoutInflater().inflate(R.layout.my_item, null);
        // A profile with status "error" is not shown: its message comes up in an alert and the
        // name field stays empty.
        ProfileListAdapter.bindProfile(row, new JSONObject().put("status", "error").put("message", "Too dark"));
        assertEquals("Too dark", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("", ((TextView) row.findViewById(R.id.profile_name)).getText().toString());
    }
}
