/*
 * The button reads both fields, rejects empty ones with a toast, and login posts them as form
 * parameters through the shared Volley queue. A JSON answer with error false gives the hash that
 * LoginSession stores; error true shows the server's message in a toast instead. A network failure
 * opens ErrorDialog, while an answer that is not valid JSON is only logged and leaves the user on
 * this screen.
 */
package com.fentatra.officialdec;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.fentatra.officialdec.activity.FragmentMain;
import com.fentatra.officialdec.helper.LoginSession;
import com.fentatra.officialdec.helper.RequestManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs the user in with mobile and password. The server answers with the session hash, which is
 * saved with the mobile before FragmentMain opens.
 */
public class LoginActivity extends AppCompatActivity {

    private EditText mobileInput;
    private EditText passwordInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mobileInput = findViewById(R.id.login_mobile);
        passwordInput = findViewById(R.id.login_password);

        findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mobile is trimmed but the password is not, so spaces around a password are
                // sent as typed.
                final String mobile = mobileInput.getText().toString().trim();
                final String password = passwordInput.getText().toString();
                if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(password)) {
                    Toast.makeText(LoginActivity.this, R.string.login_empty, Toast.LENGTH_SHORT).show();
                } else {
                    login(mobile, password);
                }
            }
        });
    }

    private void login(final String mobile, final String password) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://server.example/web_pay/v1/login.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // getBoolean throws when error is missing, which lands in the catch
                            // below and leaves the user here with no message.
                            if (!jsonObject.getBoolean("error")) {
                                // The session is saved before FragmentMain starts, so its pages
                                // can read it for their own requests.
                                LoginSession.getInstance(LoginActivity.this).saveSession(mobile, jsonObject.getString("hash"));
                                startActivity(new Intent(LoginActivity.this, FragmentMain.class));
                                // Finishing removes the sign-in screen, so going back from the
                                // home screen does not return to it.
                                finish();
                            } else {
                                Toast.makeText(LoginActivity.this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                new ErrorDialog(LoginActivity.this);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the body, and sends these two values
                // form-encoded.
                Map<String, String> params = new HashMap<>();
                params.put("mobile", mobile);
                params.put("password", password);
                return params;
            }
        };
        RequestManager.getInstance(this).addToRequestQueue(stringRequest);
    }
}
