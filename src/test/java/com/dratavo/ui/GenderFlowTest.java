/*
 * Robolectric tests with native graphics that drive screens through clicks and check the intents
 * they start. shadowOf(activity).getNextStartedActivity pops those intents in order, so each check
 * consumes one, while peekNextStartedActivity only looks. Every test starts from
 * TestSupport.resetStatics, and tearDown restores the default Locale that the info test changes.
 * The helpers compare resource ids of shown drawables, or the middle pixel of a resource with the
 * middle pixel a view actually renders, which lets images that load asynchronously be checked.
 */
package com.dratavo.ui;

import static com.dratavo.ui.TestSupport.idle;
import static com.dratavo.ui.TestSupport.next;
import static com.dratavo.ui.TestSupport.swipe;
import static com.dratavo.ui.TestSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratavo.R;
import com.dratavo.database.ContactDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

/** From the gender choice to the tutorial, the tab screens, the file provider. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GenderFlowTest {
    /**
     * JUnit builds a new instance for each test, so this captures the locale in force before every
     * test.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    /**
     * The intent carries the gender extra that these screens read when they are created.
     */
    private static Intent gendered(Class<?> screen, String gender) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(AppKeys.EXTRA_GENDER, gender);
    }

    /**
     * Returns the resource id the ImageView's drawable was created from, so icons are compared by
     * id rather than by pixels.
     */
    private static int drawable(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    /** The colour in the middle of a drawable, such as the one solid shape of a placeholder image. */
    private static int colour(int drawableId) {
        // For a 100 by 80 resource the pixel read is (50, 40).
        Bitmap image = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), drawableId);
        return image.getPixel(image.getWidth() / 2, image.getHeight() / 2);
    }

    /** Waits until Glide shows an image in the view, then gives the colour in the view's middle. */
    private static int shownColour(View view) throws Exception {
        // Polls up to 200 times at 20 ms, about four seconds, idling the main looper each round so
        // Glide's posted callbacks run; if nothing appears it carries on and the colour assertion
        // fails.
        for (int i = 0; i < 200 && ((ImageView) view).getDrawable() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the cross-fade
        // Renders the view into a bitmap of its own size, so the view must already be laid out
        // with a nonzero size, or createBitmap throws.
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        return shown.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    /**
     * Checks only the class of the started component, and pops that intent, so successive calls
     * must follow the order of the clicks.
     */
    private static void assertOpens(Activity from, int viewId, Class<?> screen) {
        from.findViewById(viewId).performClick();
        assertEquals(screen.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void choosingGenderStoresItAndOpensHome() {
        Context app = RuntimeEnvironment.getApplication();
        // A stale "female" stored before launch, so the next check shows GenderSelection clearing
        // it to an empty string on start.
        app.getSharedPreferences(AppKeys.PREFS_NAME, 0).edit().putString(AppKeys.EXTRA_GENDER, "female").commit();
        GenderSelection screen = Robolectric.buildActivity(GenderSelection.class).setup().get();
        assertEquals("", app.getSharedPreferences(AppKeys.PREFS_NAME, 0).getString(AppKeys.EXTRA_GENDER, null));

        screen.findViewById(R.id.txt_male).performClick();

        assertEquals("male", app.getSharedPreferences(AppKeys.PREFS_NAME, 0).getString(AppKeys.EXTRA_GENDER, null));
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(StartMeasurment.class.getName(), started.getComponent().getClassName());
        assertEquals("male", started.getStringExtra(AppKeys.EXTRA_GENDER));
    }

    /**
     * With the database empty the profile tab opens NewProfile; after one insert the same tab
     * opens ProfileList, so the choice is made from the database at click time.
     */
    @Test
    public void homeShowsGenderAndOpensEveryTab() throws Exception {
        StartMeasurment home = Robolectric.buildActivity(StartMeasurment.class, gendered(StartMeasurment.class, "female")).setup().get();
        assertEquals(colour(R.drawable.adult_female), shownColour(home.findViewById(R.id.img_gender)));
        assertEquals(View.VISIBLE, home.findViewById(R.id.img_log_female).getVisibility());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.img_log_male).getVisibility());
        // Example: a 300 px wide button bitmap gives a label width of (int) (300 * 0.76f) = 228.
        int buttonWidth = ((BitmapDrawable) home.getResources().getDrawable(R.drawable.camera_button_group)).getBitmap().getWidth();
        assertEquals((int) (buttonWidth * 0.76f), home.findViewById(R.id.txt_start_measurment).getLayoutParams().width);

        assertOpens(home, R.id.img_start_measurment, Tutorial.class);
        assertOpens(home, R.id.img_info, Info.class);
        assertOpens(home, R.id.img_profile, NewProfile.class);

        // Both feet share one object holding length and width, which is enough to store one main
        // profile.
        JSONObject foot = new JSONObject("{\"footLength\":\"250\",\"footWidth\":\"95\"}");
        new ContactDatabase(home).insertContact(new JSONObject().put("dratavoId", "A1").put("age", "adult").put("gender", "female")
                .put("left", foot).put("right", foot).put("main", "true").put("mode", "2d").put("processingId", "p1"));
        home.findViewById(R.id.img_profile).performClick();
        Intent list = shadowOf(home).getNextStartedActivity();
        assertEquals(ProfileList.class.getName(), list.getComponent().getClassName());
        assertEquals("female", list.getStringExtra(AppKeys.EXTRA_GENDER));

        // the toolbar's up button is the home item
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        // The up button is found as the toolbar's ImageButton child and clicked; it must restart
        // GenderSelection with CLEAR_TASK and finish home.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        Intent back = shadowOf(home).getNextStartedActivity();
        assertEquals(GenderSelection.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(home.isFinishing());
    }

    /** The page that the tutorial's pager shows; the pager adds its pages in their order. */
    private static TutorialPageFragment shownPage(Tutorial tutorial) {
        // Relies on the fragment manager listing pages in pager order, so the current item index
        // selects the page shown.
        ViewPager pager = tutorial.findViewById(R.id.pager);
        return (TutorialPageFragment) tutorial.getSupportFragmentManager().getFragments().get(pager.getCurrentItem());
    }

    @Test
    public void tutorialPagesDotsAndCameraPermission() throws Exception {
        Tutorial tutorial = Robolectric.buildActivity(Tutorial.class, gendered(Tutorial.class, "male")).setup().get();
        // Lets the pager create its pages before the dots and page views are read.
        idle();
        LinearLayout dots = tutorial.findViewById(R.id.viewPagerCountDots);
        assertEquals(2, dots.getChildCount());
        assertEquals(R.drawable.selected_male_dot, drawable(dots.getChildAt(0)));
        assertEquals(R.drawable.unselected_dot, drawable(dots.getChildAt(1)));
        View page = shownPage(tutorial).getView();
        assertEquals("1/2", ((TextView) page.findViewById(R.id.txt_page)).getText().toString());
        // The camera button is hidden on page 1 and is used only from page 2 below.
        assertEquals(View.GONE, page.findViewById(R.id.img_camera).getVisibility());

        View pager = tutorial.findViewById(R.id.pager);
        // A swipe of this length moves to page 2 and swaps the selected dot; peek confirms that no
        // screen was started without consuming anything.
        swipe(pager, 300, 20);
        page = shownPage(tutorial).getView();
        assertEquals("2/2", ((TextView) page.findViewById(R.id.txt_page)).getText().toString());
        assertEquals(R.drawable.unselected_dot, drawable(dots.getChildAt(0)));
        assertEquals(R.drawable.selected_male_dot, drawable(dots.getChildAt(1)));
        assertNull(shadowOf(tutorial).peekNextStartedActivity());

        // without the permission the camera button asks for it, and goes on once it is granted
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // With the permission denied, the camera click starts the system permission request, and
        // the denied result below starts nothing.
        app.denyPermissions(Manifest.permission.CAMERA);
        page.findViewById(R.id.img_camera).performClick();
        Intent request = shadowOf(tutorial).getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", request.getAction());
        // Calls the page fragment's callback directly with request code 1, as the permission flow
        // would deliver it.
        shownPage(tutorial).onRequestPermissionsResult(1, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_DENIED});
        idle();
        assertNull(shadowOf(tutorial).peekNextStartedActivity());
        app.grantPermissions(Manifest.permission.CAMERA);
        shownPage(tutorial).onRequestPermissionsResult(1, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
        idle();
        Intent capture = shadowOf(tutorial).getNextStartedActivity();
        assertEquals(ImageCaptureActivity.class.getName(), capture.getComponent().getClassName());
        assertEquals("male", capture.getStringExtra(AppKeys.EXTRA_GENDER));
        // The output URI's path must equal the file's path under the app files directory, which is
        // the file the capture screen later writes.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(new File(tutorial.getFilesDir(), "new.jpg").getPath(), output.getPath());

        // a left swipe on page 2 opens the camera too, once for the whole drag
        while (shadowOf(tutorial).getNextStartedActivity() != null) { }
        // The second pop returning null shows that one drag on page 2 starts the camera exactly
        // once, not once per move event.
        swipe(page, 300, 20);
        assertEquals(ImageCaptureActivity.class.getName(), shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(tutorial).getNextStartedActivity());
    }

    /**
     * An ImageView gets a colour filter on press. For a TextView, true makes the pressed colour
     * 0xFF4A4A4A and the released 0xFFFFFFFF, and false swaps the two.
     */
    @Test
    public void touchHighlighterTintsWhilePressed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageView image = new ImageView(activity);
        image.setOnTouchListener(new com.dratavo.utils.TouchHighlighter(image));
        touch(image, MotionEvent.ACTION_DOWN);
        assertNotNull(image.getColorFilter());
        TextView text = new TextView(activity);
        text.setOnTouchListener(new com.dratavo.utils.TouchHighlighter(text, true));
        touch(text, MotionEvent.ACTION_DOWN);
        assertEquals(0xFF4A4A4A, text.getCurrentTextColor());
        touch(text, MotionEvent.ACTION_UP);
        assertEquals(0xFFFFFFFF, text.getCurrentTextColor());
        TextView plain = new TextView(activity);
        plain.setOnTouchListener(new com.dratavo.utils.TouchHighlighter(plain, false));
        touch(plain, MotionEvent.ACTION_DOWN);
        assertEquals(0xFFFFFFFF, plain.getCurrentTextColor());
        touch(plain, MotionEvent.ACTION_UP);
        assertEquals(0xFF4A4A4A, plain.getCurrentTextColor());
    }

    @Test
    public void newProfileOffersTutorialAndTabs() {
        // The male extra selects the male profile tab icon, and each link opens its own screen.
        NewProfile screen = Robolectric.buildActivity(NewProfile.class, gendered(NewProfile.class, "male")).setup().get();
        assertEquals(R.drawable.tab_profile_male, drawable(screen.findViewById(R.id.img_profile)));
        assertOpens(screen, R.id.txt_addprofile, Tutorial.class);
        assertOpens(screen, R.id.img_home, StartMeasurment.class);
        assertOpens(screen, R.id.img_info, Info.class);
    }

    @Test
    public void infoOpensMapMailAndLinksWithBannerByLanguage() throws Exception {
        Info info = Robolectric.buildActivity(Info.class, gendered(Info.class, "female")).setup().get();
        ImageView banner = info.findViewById(R.id.img_foot);
        assertEquals(colour(R.drawable.ios_app_info_en), shownColour(banner));
        // The banner height is the screen width times 937 / 1499 with integer division, so 1080 px
        // gives 675.
        int width = info.getResources().getDisplayMetrics().widthPixels;
        assertEquals(width * 937 / 1499, banner.getLayoutParams().height);

        // The map link must hold a maps?q= query with the address's line breaks removed.
        info.findViewById(R.id.txt_address).performClick();
        Intent map = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertFalse(map.getDataString().contains("\n"));
        assertTrue(map.getDataString().contains("maps?q="));
        info.findViewById(R.id.txt_email).performClick();
        Intent chooser = shadowOf(info).getNextStartedActivity();
        // The mail intent sits inside the chooser under EXTRA_INTENT, so the test unwraps it
        // before checking the action and recipient.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("info@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        TextView partners = info.findViewById(R.id.txtPartners);
        // The partners text must be clickable, with exactly one URL span.
        assertTrue(partners.getMovementMethod() instanceof LinkMovementMethod);
        assertEquals(1, ((Spanned) partners.getText()).getSpans(0, partners.length(), URLSpan.class).length);

        assertOpens(info, R.id.img_profile, NewProfile.class);

        // Changing the default locale before building a new Info selects the German and then the
        // Russian banner; tearDown restores the locale afterwards.
        Locale.setDefault(Locale.GERMAN);
        Info german = Robolectric.buildActivity(Info.class, gendered(Info.class, "female")).setup().get();
        assertEquals(colour(R.drawable.ios_app_info_de), shownColour(german.findViewById(R.id.img_foot)));
        Locale.setDefault(new Locale("ru"));
        Info russian = Robolectric.buildActivity(Info.class, gendered(Info.class, "male")).setup().get();
        assertEquals(colour(R.drawable.ios_app_info_ru), shownColour(russian.findViewById(R.id.img_foot)));
    }

    @Test
    public void fileProviderServesAppFiles() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Writes three bytes into the files directory, then reads them back through the
        // com.dratavo.fileprovider authority, whose files/ path maps to that directory. The type
        // comes out as image/jpeg from the .jpg name.
        try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), "new.jpg"))) {
            out.write(new byte[] {1, 2, 3});
        }
        try (InputStream in = app.getContentResolver().openInputStream(Uri.parse("content://com.dratavo.fileprovider/files/new.jpg"))) {
            assertEquals(3, in.readAllBytes().length);
        }
        assertEquals("image/jpeg", app.getContentResolver().getType(Uri.parse("content://com.dratavo.fileprovider/files/new.jpg")));
    }
}
