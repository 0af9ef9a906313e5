/*
 * Keeps user profiles as a JSON array in the app-private file profiles.json, cached in a static
 * field that is loaded on first use and written back whole after each change. One pending profile
 * is held only in memory until addPendingProfile inserts it in case-insensitive name order.
 * Profiles are addressed by their index in the cached array, and JSON or I/O errors surface as
 * RuntimeException.
 */
package com.dratavo.network;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ProfileStore {
    /**
     * Held in memory only, never written to the file.
     */
    private static JSONObject pendingProfile;
    /**
     * Null until the first loadProfiles; after that the file is not read again.
     */
    private static JSONArray profiles;

    public static int getProfileCount(Context context) {
        loadProfiles(context);
        return profiles.length();
    }

    public static JSONObject getPendingProfile() {
        return pendingProfile;
    }

    /**
     * optJSONObject gives null for an out-of-range index or a non-object entry.
     */
    public static JSONObject getProfile(Context context, int i) {
        loadProfiles(context);
        return profiles.optJSONObject(i);
    }

    public static void setPendingProfile(JSONObject profile) {
        pendingProfile = profile;
    }

    /**
     * Needs a pending profile with a name. Walking from the end, each profile whose name sorts
     * after the pending name moves up one slot, then the pending profile fills the gap. With Ann,
     * Cy and pending Bob, Cy moves to index 2, Ann stops the loop and Bob takes index 1; an equal
     * name also stops it, so the newcomer lands after it.
     */
    public static void addPendingProfile(Context context) {
        try {
            final String pendingName = pendingProfile.getString("name");

            loadProfiles(context);
            int i = profiles.length();

            for (; i > 0; --i) {
                final JSONObject profile = profiles.getJSONObject(i - 1);
                final String name = profile.getString("name");
                if (pendingName.compareToIgnoreCase(name) >= 0) break;
                profiles.put(i, profile);
            }

            profiles.put(i, pendingProfile);
            // Cleared only after a successful insert, before saving.
            pendingProfile = null;

            saveProfiles(context);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public static void toggleMain(Context context, int i) {
        try {
            loadProfiles(context);
            final JSONObject profile = profiles.getJSONObject(i);
            // Flips main; a missing key or one that cannot be read as a boolean throws and is
            // rethrown as RuntimeException.
            profile.put("main", !profile.getBoolean("main"));
            saveProfiles(context);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    private static void loadProfiles(Context context) {
        try {
            if (profiles == null) {
                final InputStream stream = context.openFileInput("profiles.json");
                try {
                    profiles = new JSONArray(new String(IoUtils.readAllBytes(stream)));
                } finally {
                    stream.close();
                }
            }
        } catch (FileNotFoundException e) {
            // No file yet means an empty list, not an error.
            profiles = new JSONArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public static void removeProfile(Context context, int i) {
        loadProfiles(context);
        profiles.remove(i);
        saveProfiles(context);
    }

    private static void saveProfiles(Context context) {
        try {
            // MODE_PRIVATE replaces the whole file with the current array.
            final OutputStream stream = context.openFileOutput("profiles.json", Context.MODE_PRIVATE);
            try {
                stream.write(profiles.toString().getBytes());
            } finally {
                stream.close();
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
