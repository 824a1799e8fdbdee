/*
 * Wraps one private preferences file that holds the mobile and the hash. saveSession writes both
 * in one edit, clearSession wipes the file, and each getter returns null when its value is absent.
 * getSessionParams builds the query string that other classes append to their request URLs.
 */
package com.fentatra.officialdec.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in user's mobile and hash, kept in shared preferences across app starts.
 */
public class LoginSession {

    private static final String KEY_MOBILE = "mobile";
    private static final String KEY_HASH = "hash";

    private final SharedPreferences preferences;

    private LoginSession(Context context) {
        preferences = context.getSharedPreferences("login_session", Context.MODE_PRIVATE);
    }

    public static LoginSession getInstance(Context context) {
        return new LoginSession(context);
    }

    public void saveSession(String mobile, String hash) {
        preferences.edit().putString(KEY_MOBILE, mobile).putString(KEY_HASH, hash).apply();
    }

    public void clearSession() {
        preferences.edit().clear().apply();
    }

    public boolean isLoggedIn() {
        // Signed in means both values are present; a file with only one of them counts as signed
        // out.
        return getMobile() != null && getHash() != null;
    }

    public String getMobile() {
        return preferences.getString(KEY_MOBILE, null);
    }

    public String getHash() {
        return preferences.getString(KEY_HASH, null);
    }

    /**
     * The session as a query string, to be appended right after ".php".
     */
    public String getSessionParams() {
        // With no session saved this yields ?mobile=null&hash=null, because string concatenation
        // prints null.
        return "?mobile=" + getMobile() + "&hash=" + getHash();
    }
}
