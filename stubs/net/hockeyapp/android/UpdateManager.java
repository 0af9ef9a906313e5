package net.hockeyapp.android;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for HockeyApp's update check. There is no update server here, so it finds no
 * update and shows nothing.
 */
public class UpdateManager {

    public static void register(Activity activity) {
        // HockeyApp's register starts a server update check; this stub only logs.
        Log.i("UpdateCheck", "no update server: " + activity.getLocalClassName() + " is up to date");
    }
}
