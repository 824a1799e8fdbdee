/*
 * Sends one GET from its constructor with the stored session appended, and reacts only to a JSON
 * answer whose error is true: the session is wiped, LoginActivity starts and the calling activity
 * finishes. Any other answer, including status blocked, changes nothing here;
 * AppManager.checkUserStatus handles that case.
 */
package com.fentatra.officialdec.startup;

import android.app.Activity;
import android.content.Intent;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.fentatra.officialdec.LoginActivity;
import com.fentatra.officialdec.helper.LoginSession;
import com.fentatra.officialdec.helper.RequestManager;

import org.json.JSONObject;

/**
 * Asks the server whether the stored session still holds. When the server refuses it, the session
 * is cleared and the user signs in again.
 */
public class AccountVerifier {

    public AccountVerifier(final Activity activity) {
        final LoginSession session = LoginSession.getInstance(activity);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, "https://server.example/web_pay/v1/user-status.php" + session.getSessionParams(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // optBoolean gives false for a missing key, so only an explicit error true signs
                // the user out.
                if (response.optBoolean("error")) {
                    session.clearSession();
                    activity.startActivity(new Intent(activity, LoginActivity.class));
                    activity.finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure keeps the session, so the user stays signed in when the server
                // can't be reached.
                error.printStackTrace();
            }
        });
        RequestManager.getInstance(activity).addToRequestQueue(request);
    }
}
