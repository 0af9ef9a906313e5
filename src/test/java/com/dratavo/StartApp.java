/*
 * Asks the package manager for every com.dratavo activity handling MAIN with the LAUNCHER
 * category, builds each one through Robolectric's full setup lifecycle, and prints its visible
 * view tree. print walks the tree recursively, two spaces deeper per level, and lists only views
 * that have an app resource id or text.
 */
package com.dratavo;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host, Robolectric: launches each of the manifest's launcher activities, as
 * the launcher would, and prints what its screen shows. Run by the README's start command, not by
 * the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent entries = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.dratavo");
        for (ResolveInfo entry : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(entries, 0)) {
            // Copies the query intent, drops the package in favour of an explicit component, and
            // adds NEW_TASK as a launcher start does.
            Intent launch = new Intent(entries).setPackage(null).setClassName("com.dratavo", entry.activityInfo.name)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Class.forName needs the activity on the test classpath, and asSubclass throws
            // ClassCastException if the class is not an Activity.
            Activity screen = Robolectric.buildActivity(
                    Class.forName(entry.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
            System.out.println("Screen: " + screen.getClass().getSimpleName());
            print(screen.getWindow().getDecorView(), "");
        }
    }

    private static void print(View view, String indent) {
        // INVISIBLE counts as hidden too, and returning here skips the whole subtree beneath the
        // view.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // Keeps only ids whose top byte is 0x7f, the app's own resource package, so framework and
        // generated ids are never looked up by name.
        String id = view.getId() > 0 && view.getId() >>> 24 == 0x7f ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        // A view with neither id nor text is not printed, but its children are still visited.
        if (!id.isEmpty() || !text.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + id + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
