/*
 * Runs a timed visit-then-claim task. On creation it fetches a list of links and the user's visit
 * count from the backend. Each press of the visit button then starts a 30-second timer that opens
 * the next link once, and when the timer ends it requests a new token and advances the count. Once
 * the count reaches the limit, the claim button replaces the visit button; its 40-second timer
 * opens the held-back last link and then posts the claim with the latest token. Both timers share
 * linkOpened, visitCount and links.
 */
package com.fentatra.officialdec.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.fentatra.officialdec.ErrorDialog;
import com.fentatra.officialdec.R;
import com.fentatra.officialdec.helper.LoginSession;
import com.fentatra.officialdec.helper.RequestManager;
import com.fentatra.officialdec.startup.CountryChecker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskView extends AppCompatActivity {
    /**
     * Filled only by the asset response in onCreate. Both timers index it with visitCount, so it
     * must hold more than visitCount entries when a timer ticks.
     */
    private List<String> links;
    private Button visitButton;
    private Button claimButton;
    /**
     * The default of 30 holds only until the asset response replaces it with the link count minus
     * one.
     */
    protected int visitLimit = 30;
    /**
     * Keeps a second visit timer from starting. It is set on every visit tick and after every
     * visit-button press, and cleared only by the visit timer's onFinish.
     */
    boolean requestPending = false;
    /**
     * Index of the next link to open. It comes from the intent extra first, then the server's
     * task_view value overwrites it once the links load.
     */
    protected int visitCount = 0;
    private TextView visitLabel;
    private CountDownTimer visitTimer;
    private CountDownTimer claimTimer;
    private ProgressBar progressBar;
    private TextView statusText;
    /**
     * Chains from request to request: it starts from the TOKEN extra, is sent with each fetchToken
     * call, is replaced by the token that call returns, and its latest value goes out as tk in the
     * claim.
     */
    protected int token;
    /**
     * Set on a timer's first tick and cleared only in the visit timer's onFinish, so each timer
     * opens its link once. onResume also reads it to tell that the user is coming back from an
     * opened link.
     */
    boolean linkOpened = false;


    /**
     * Picks the prompt showStatus writes: BACK when the user returns after a link opened, VISIT
     * while a visit link opens, CLICK while the claim link opens.
     */
    private enum StatusKind {
        BACK,
        VISIT,
        CLICK
    }

    /**
     * Makes the status line visible and fills it from the string resource for the kind. Only the
     * visit timer's onFinish hides it again.
     */
    private void showStatus(StatusKind statusKind) {
        statusText.setVisibility(View.VISIBLE);

        if (statusKind == StatusKind.BACK){
            statusText.setText(getString(R.string.back_text));
        }else if (statusKind == StatusKind.CLICK){
            statusText.setText(getString(R.string.click_text));
        }else if (statusKind == StatusKind.VISIT){
            statusText.setText(getString(R.string.loading_text));
        }
    }

    /**
     * Only moves one way, from visiting to claiming. The claim button is hidden again only by the
     * claim timer's onFinish, and shown again here when that claim fails.
     */
    private void updateButtonState() {
        // Called after the asset load, after each counted visit, from the visit button at the
        // limit, and after every failed claim, whether it fails by error flag, bad JSON or network
        // error.
        if (visitCount >= visitLimit) {
            claimButton.setVisibility(View.VISIBLE);
            claimButton.setEnabled(true);
            visitButton.setVisibility(View.GONE);
            visitButton.setEnabled(false);
        }
    }

    /**
     * Posts the claim. The URL carries the session parameters, and the body carries mobile, hash
     * and the current token. It is called only from the claim timer's onFinish.
     */
    private void claimTask() {
        final String url = "https://backend.example/web_pay/v1/task-claim.php"+LoginSession.getInstance(TaskView.this).getSessionParams();

        StringRequest stringRequest = new StringRequest( Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (!jsonObject.getBoolean("error")) {
                                Toast.makeText(TaskView.this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                                // finishAffinity finishes this activity and those below it with
                                // the same affinity before the main screen starts, so back cannot
                                // return to the claimed task.
                                finishAffinity();
                                Intent intent = new Intent(TaskView.this, FragmentMain.class);
                                startActivity(intent);

                            } else {
                                Toast.makeText(TaskView.this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                                // A failed claim leaves visitCount at the limit, so
                                // updateButtonState shows and enables the claim button again for a
                                // retry.
                                updateButtonState();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(TaskView.this, "Exception" + e.getMessage(), Toast.LENGTH_LONG).show();
                            Log.d("VollyError", e.getMessage());
                            updateButtonState();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(TaskView.this, "Invalid- Error" + error, Toast.LENGTH_LONG).show();
                new ErrorDialog(TaskView.this);
                updateButtonState();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("mobile", LoginSession.getInstance(TaskView.this).getMobile());
                params.put("hash", LoginSession.getInstance(TaskView.this).getHash());
                params.put("tk", String.valueOf(token));
                return params;
            }
        };
        RequestManager.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Counts one finished visit and refreshes the label, for example from 3/9 to 4/9. It switches
     * to the claim button when the count reaches the limit.
     */
    private void advanceVisitCount() {
        visitCount++;
        visitLabel.setText("Visit: " + visitCount + "/" + visitLimit);
        updateButtonState();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_view);

        // Never shown or used for a visit before the asset response overwrites it, because the
        // visit button stays disabled until then.
        visitCount = getIntent().getIntExtra("TVC", 0);
        token = getIntent().getIntExtra("TOKEN",0);

        visitButton = findViewById(R.id.btnVisit);
        claimButton = findViewById(R.id.btnClaim);
        visitLabel = findViewById(R.id.visit);
        progressBar = findViewById(R.id.progreebar);
        statusText = findViewById(R.id.statustext);
        final LinearLayout linksLayout = findViewById(R.id.linksLayout);
        claimButton.setVisibility(View.GONE);
        claimButton.setEnabled(false);
        // Both buttons start disabled, so no timer can index links before the asset response fills
        // it.
        visitButton.setEnabled(false);

        links = new ArrayList<>();


        // The user's mobile number in the query selects whose links and visit count come back.
        String url = "https://backend.example/web_pay/v1/asset.php?mp="+ LoginSession.getInstance(TaskView.this).getMobile();

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject responseObject = new JSONObject(response);
                            if (!responseObject.getBoolean("error")) {

                                int linkCount = responseObject.getInt("link_count");
                                JSONArray jsonArray = responseObject.getJSONArray("asset");

                                // Each element must be an object with a link field. A missing
                                // field throws JSONException, which skips the rest of this handler
                                // and leaves the visit button disabled.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    String link = jsonObject.getString("link");
                                    links.add(link);
                                }

                                // One link is held back for the claim step. With 10 links,
                                // visitLimit is 9: visits use indices 0 to 8, and the claim timer
                                // opens index 9 once visitCount reaches 9. On a mismatch the
                                // links received set the limit.
                                if (linkCount == links.size()){
                                    visitLimit = linkCount - 1;
                                }else{
                                    visitLimit = links.size() - 1;
                                    Toast.makeText(TaskView.this,"Link Count Problem!", Toast.LENGTH_SHORT).show();
                                }


                                // The server's count replaces the intent extra, so progress
                                // resumes where the backend last recorded it.
                                visitCount = responseObject.getInt("task_view");

                                Log.d("TaskLinks", "Links" + links);

                                visitLabel.setText("Visit: " + visitCount + "/" + visitLimit);
                                progressBar.setVisibility(View.GONE);
                                // Visits become possible only here. After an error flag or a parse
                                // failure, the button stays disabled and the progress bar keeps
                                // showing.
                                visitButton.setEnabled(true);
                                linksLayout.setVisibility(View.VISIBLE);

                                // Covers a user who already reached the limit earlier: the claim
                                // button appears at once.
                                updateButtonState();


                            } else {
                                Toast.makeText(TaskView.this, responseObject.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(TaskView.this, "Exception" + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(TaskView.this, error.getMessage(), Toast.LENGTH_LONG).show();
                        new ErrorDialog(TaskView.this);
                    }
                });
        RequestManager.getInstance(this).addToRequestQueue(stringRequest);


        // Runs for 30 seconds and ticks each second. The link opens on the first tick, and the
        // count advances only after the full time has run out.
        visitTimer = new CountDownTimer(30000, 1000) {

            @SuppressLint("SetTextI18n")
            @Override
            public void onTick(long millisUntilFinished) {
                // Repeated on every tick, so the visit button stays hidden and requestPending
                // stays set for the whole visit.
                visitButton.setEnabled(false);
                visitButton.setVisibility(View.GONE);
                requestPending = true;

                // linkOpened limits this block to the first tick. The link opened is
                // links.get(visitCount); for example, with visitCount 4 the fifth link, index 4,
                // opens.
                if (!linkOpened){
                    showStatus(StatusKind.VISIT);

                    progressBar.setVisibility(View.VISIBLE);
                    Toast.makeText(TaskView.this, "\u09af\u09c7 \u0995\u09cb\u09a8\u09cb \u098f\u0995\u099f\u09bf \u09aa\u09cb\u09b8\u09cd\u099f \u0993\u09aa\u09c7\u09a8 \u0995\u09b0\u09c1\u09a8 \u098f\u09ac\u0982 \u09e9\u09e6 \u09b8\u09c7\u0995\u09c7\u09a8\u09cd\u09a1 \u09b8\u09ae\u09df \u0985\u09aa\u09c7\u0995\u09cd\u09b7\u09be \u0995\u09b0\u09c1\u09a8", Toast.LENGTH_LONG).show();
                    Toast.makeText(TaskView.this, "\u09af\u09c7 \u0995\u09cb\u09a8\u09cb \u098f\u0995\u099f\u09bf \u09aa\u09cb\u09b8\u09cd\u099f \u0993\u09aa\u09c7\u09a8 \u0995\u09b0\u09c1\u09a8 \u098f\u09ac\u0982 \u09e9\u09e6 \u09b8\u09c7\u0995\u09c7\u09a8\u09cd\u09a1 \u09b8\u09ae\u09df \u0985\u09aa\u09c7\u0995\u09cd\u09b7\u09be \u0995\u09b0\u09c1\u09a8", Toast.LENGTH_LONG).show();
                    // Prefer Chrome, fall back to any app that handles the link
                    Intent launchBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(links.get(visitCount)));
                    launchBrowser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    launchBrowser.setPackage("com.android.chrome");
                    try {
                        startActivity(launchBrowser);
                    } catch (ActivityNotFoundException exception) {
                        // Clearing the package lets the system choose any app that handles the
                        // link.
                        launchBrowser.setPackage(null);
                        startActivity(launchBrowser);
                    }

                }
                linkOpened = true;
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onFinish() {
                // Clearing linkOpened lets the next visit open its link and stops onResume from
                // showing the back prompt.
                linkOpened = false;
                requestPending = false;
                visitButton.setEnabled(true);
                visitButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                statusText.setVisibility(View.GONE);

                // The token request is asynchronous: token changes only when its response arrives,
                // while the count advances right away.
                fetchToken();

                advanceVisitCount();
            }
        };

        visitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // requestPending stays true while the visit timer runs, so presses during a visit
                // only show the duplicate notice.
                if (requestPending) {
                    Toast.makeText(TaskView.this, "Duplicate Request!", Toast.LENGTH_SHORT).show();
                } else {
                    if (visitCount >= visitLimit) {
                        Toast.makeText(TaskView.this, "No More Visit- Claim Now!", Toast.LENGTH_SHORT).show();
                        updateButtonState();
                    } else {
                        visitTimer.start();
                    }
                }
                // Set after every branch, the one at the limit included, so later presses show the
                // duplicate notice until a visit timer finishes.
                requestPending = true;
            }
        });


        claimButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled at once so another press cannot start a second claim timer while this
                // one runs.
                claimButton.setEnabled(false);

                // A new timer is made on each press and kept in claimTimer so onDestroy can cancel
                // it.
                claimTimer = new CountDownTimer(40000,1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Here visitCount equals visitLimit, so this opens the link held back from
                        // the visits, for example index 9 of 10.
                        if (!linkOpened){
                            showStatus(StatusKind.CLICK);
                            Toast.makeText(TaskView.this, "\u09af\u09c7 \u0995\u09cb\u09a8\u09cb \u098f\u0995\u099f\u09bf \u09aa\u09cb\u09b8\u09cd\u099f \u0993\u09aa\u09c7\u09a8 \u0995\u09b0\u09c1\u09a8 \u098f\u09ac\u0982 \u098f\u0995\u099f\u09bf \u09ac\u09bf\u099c\u09cd\u099e\u09be\u09aa\u09a8\u09c7 \u0995\u09cd\u09b2\u09bf\u0995 \u0995\u09b0\u09c7 1 \u09ae\u09bf\u09a8\u09bf\u099f \u0985\u09aa\u09c7\u0995\u09cd\u09b7\u09be \u0995\u09b0\u09c1\u09a8", Toast.LENGTH_SHORT).show();
                            // Prefer Chrome, fall back to any app that handles the link
                            Intent launchBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(links.get(visitCount)));
                            launchBrowser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            launchBrowser.setPackage("com.android.chrome");
                            try {
                                startActivity(launchBrowser);
                            } catch (ActivityNotFoundException exception) {
                                launchBrowser.setPackage(null);
                                startActivity(launchBrowser);
                            }

                        }
                        linkOpened = true;

                    }

                    @Override
                    public void onFinish() {
                        // The claim is sent only after the full 40 seconds. The button is hidden
                        // right away and is shown again by updateButtonState only if the claim
                        // fails.
                        claimTask();

                        claimButton.setEnabled(false);
                        claimButton.setVisibility(View.GONE);

                    }
                }.start();

            }
        });

        new CountryChecker(this);

        // A banner ad view is created in code, added to the adContainer layout and sent one ad
        // request.
        MobileAds.initialize(this);
        RelativeLayout relativeLayout = findViewById(R.id.adContainer);

        AdView mAdView = new AdView(this);
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        relativeLayout.addView(mAdView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

    }

    /**
     * Asks the backend for the next token after a visit, sending the session parameters and the
     * current token. On success the returned token replaces the field; otherwise the field keeps
     * its value and only a message shows.
     */
    void fetchToken() {
        String url = "https://backend.example/web_pay/v1/task-instant.php"+LoginSession.getInstance(getApplicationContext()).getSessionParams()+"&tk="+ token;

        StringRequest stringRequest = new StringRequest( Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (!jsonObject.getBoolean("error")){
                                token = jsonObject.getInt("token");
                                Toast.makeText(getApplicationContext(),jsonObject.getString("message"), Toast.LENGTH_LONG).show();

                            }else {
                                Toast.makeText(getApplicationContext(),jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(),"Exception"+e.getMessage(), Toast.LENGTH_LONG).show();
                            Log.d("VollyError",e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(),"Invalid- Error"+error, Toast.LENGTH_LONG).show();
                new ErrorDialog(TaskView.this);
            }
        });
        RequestManager.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    @Override
    protected void onResume() {
        super.onResume();
        new CountryChecker(this);
        // linkOpened true means a timer has opened its link, so coming back here shows the back
        // prompt and hides the spinner in place of the loading prompt.
        if (linkOpened){
            showStatus(StatusKind.BACK);
            progressBar.setVisibility(View.GONE);

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // visitTimer always exists after onCreate, while claimTimer exists only after the claim
        // button has been pressed, hence the null check.
        visitTimer.cancel();
        if (claimTimer != null) {
            claimTimer.cancel();
        }
    }
}
