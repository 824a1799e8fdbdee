/*
 * Shows the users in the signed-in user's network as rows of name, mobile and amount, under a
 * total that the caller passes in the "NETWORK_AMOUNT" extra. onCreate builds a progress spinner
 * and the RecyclerView, then queues a GET request whose URL carries LoginSession's session
 * parameters. The spinner is shown just before queuing and is dismissed in both the success and
 * the error callback. On success each element of the "items" array becomes an InfoItem, and the
 * adapter is created only once the whole array is parsed. A banner ad is then added to the toolbar
 * layout.
 */
package com.fentatra.officialdec.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.fentatra.officialdec.R;
import com.fentatra.officialdec.adapter.InfoItem;
import com.fentatra.officialdec.adapter.InfoRowAdapter;
import com.fentatra.officialdec.helper.LoginSession;
import com.fentatra.officialdec.helper.RequestManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyNetworkUsers extends AppCompatActivity {

    private InfoRowAdapter adapter;
    private ArrayList<InfoItem> users;
    private RecyclerView recyclerView;
    private ACProgressFlower progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_network);

        TextView networkAmount = findViewById(R.id.network_amount);
        // If the caller left the extra out, getStringExtra returns null and the TextView shows
        // empty text.
        networkAmount.setText(getIntent().getStringExtra("NETWORK_AMOUNT"));

        //profile_back back button
        final ImageView imageView = findViewById(R.id.profile_back);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ACProgressFlower.Builder builder = new ACProgressFlower.Builder(this);
        builder.direction(100);
        builder.themeColor(Color.WHITE);
        builder.fadeColor(Color.DKGRAY);

        // Built once and kept in a field so the response callbacks and onDestroy can all dismiss
        // the same dialog.
        progressDialog = builder.build();

        recyclerView = findViewById(R.id.network_row_recycle);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        users = new ArrayList<>();

        // Volley delivers both callbacks on the main thread, so they can touch the RecyclerView
        // and the dialog directly.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, "https://server.example/web_pay/v1/network-user.php" + LoginSession.getInstance(this).getSessionParams(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // An empty "items" array leaves users empty and still sets an adapter, which
                    // shows no rows.
                    JSONArray array = response.getJSONArray("items");
                    // A missing "name", "mobile" or "amount" in any element throws JSONException
                    // and ends the loop, so no adapter is set and no rows appear, even for
                    // elements parsed before it.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);

                        String name = jsonObject.getString("name");
                        String mobile = jsonObject.getString("mobile");
                        String amount = jsonObject.getString("amount");

                        users.add(new InfoItem(name, mobile, amount));
                    }
                    // The adapter is created once, after the loop, with the complete list.
                    adapter = new InfoRowAdapter(MyNetworkUsers.this, users);
                    recyclerView.setAdapter(adapter);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This sits outside the try, so the spinner closes whether parsing succeeded or
                // not.
                progressDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The list stays empty and a toast tells the user why.
                error.printStackTrace();
                progressDialog.dismiss();
                Toast.makeText(MyNetworkUsers.this, R.string.connection_error, Toast.LENGTH_LONG).show();
            }
        });

        // The spinner is shown before the request is queued, and one of the two callbacks later
        // dismisses it.
        progressDialog.show();
        RequestManager.getInstance(this).addToRequestQueue(request);

        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this);

        // The banner is added as the last child of the toolbar layout.
        RelativeLayout topLayout = findViewById(R.id.tool_bar_layout);

        AdView mAdView = new AdView(this);
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        topLayout.addView(mAdView);

        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Start loading the ad in the background.
        mAdView.loadAd(adRequest);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog still showing when the activity is destroyed, for example before the response
        // arrives, is closed along with it.
        progressDialog.dismiss();
    }
}
