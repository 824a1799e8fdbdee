/*
 * Runs three separate server checks, each a GET added to the shared Volley queue through request,
 * whose listener shows a dialog only when the JSON answer asks for it. checkMaintenance and
 * checkForUpdate both read the app-status answer, and checkUserStatus sends the stored session as
 * query parameters. The two closing checks cast the context from getInstance to Activity, so it
 * must be one. Answers arrive later on the main thread, so any dialog appears after the call has
 * returned. A failed request is only logged, and the user stays in the app.
 */
package com.fentatra.officialdec;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.fentatra.officialdec.helper.LoginSession;
import com.fentatra.officialdec.helper.RequestManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Start-up checks against the server: maintenance, the user's status and a newer app version.
 * Each shows a dialog only when the server says so.
 */
public class AppManager {

    /**
     * checkMaintenance and checkForUpdate both use this address, but each sends its own request,
     * so calling both fetches the status twice.
     */
    private static final String APP_STATUS_URL = "https://server.example/web_pay/v1/app-status.php";

    private final Context context;

    private AppManager(Context context) {
        this.context = context;
    }

    /**
     * Builds a new manager on every call and caches nothing, so the dialogs use the context passed
     * here.
     */
    public static AppManager getInstance(Context context) {
        return new AppManager(context);
    }

    /**
     * A dialog that can't be dismissed; its button closes the app.
     */
    public static void showClosingDialog(final Activity activity, String message, String button) {
        // setCancelable(false) stops back presses and outside taps from dismissing the dialog, so
        // the button is the only way out.
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // finishAffinity finishes this activity and those below it in the same
                        // task, closing the app's stack rather than only the current screen.
                        activity.finishAffinity();
                    }
                })
                .show();
    }

    public void checkMaintenance() {
        request(APP_STATUS_URL, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // optBoolean gives false when the key is missing or not a boolean, so an answer
                // without maintenance shows nothing.
                if (response.optBoolean("maintenance")) {
                    showClosingDialog((Activity) context, response.optString("message"), "Close");
                }
            }
        });
    }

    public void checkUserStatus() {
        // The session string begins with its own question mark, so it is appended directly after
        // the script name.
        request("https://server.example/web_pay/v1/user-status.php" + LoginSession.getInstance(context).getSessionParams(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Both conditions must hold, so an answer with error true, or with any status
                // other than exactly blocked, lets the user stay.
                if (!response.optBoolean("error") && "blocked".equals(response.optString("status"))) {
                    showClosingDialog((Activity) context, response.optString("message"), "Close");
                }
            }
        });
    }

    public void checkForUpdate() {
        request(APP_STATUS_URL, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                try {
                    // The installed build's number. For example, a server version of 12 against an
                    // installed 11 offers the update, while 11 or lower shows nothing.
                    int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                    // getInt throws JSONException when version is missing or not numeric; the
                    // catch below logs it and no dialog appears.
                    if (response.getInt("version") > versionCode) {
                        new AlertDialog.Builder(context)
                                .setMessage("A new version of the app is available.")
                                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The url is read only when Update is pressed and is
                                        // opened by whatever app handles ACTION_VIEW for it.
                                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(response.optString("url"))));
                                    }
                                })
                                .setNegativeButton("Later", null)
                                .show();
                    }
                } catch (JSONException | PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void request(String url, Response.Listener<JSONObject> listener) {
        // Every check goes through here as a GET with no body, and its error listener only logs.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, listener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The checks let the user through when the server can't be reached.
                error.printStackTrace();
            }
        });
        RequestManager.getInstance(context).addToRequestQueue(request);
    }
}
