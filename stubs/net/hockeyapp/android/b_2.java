package net.hockeyapp.android;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for an app-update SDK's update check. There is no update server here, so it finds no
 * update and shows nothing.
 */
public class b_2 {

    public static void a(Activity activity) {
        Log.i("UpdateCheck", "no update server: " + activity.getLocalClassName() + " is up to date");
    }
}
