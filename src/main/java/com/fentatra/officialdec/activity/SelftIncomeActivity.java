/*
 * Shows the user's own earnings: a total passed in the "SELF_EARN" extra, plus two swipeable
 * pages, one listing income records and one listing redeem records, each fetched from the server
 * separately. onCreate connects the ViewPager to a SlidingTabLayout, which shows the adapter's
 * page titles, wires the back and top-up buttons, and adds a banner ad. TabPagerAdapter holds the
 * pages in the order they are added. Each fragment builds its list in onCreateView: it queues a
 * GET request on the shared Volley queue with LoginSession's parameters, turns every element of
 * "items" into a record, and sets the adapter once all are parsed. If the request fails, the
 * fragment shows a toast and the list stays empty.
 */
package com.fentatra.officialdec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.flyco.tablayout.SlidingTabLayout;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.fentatra.officialdec.R;
import com.fentatra.officialdec.adapter.RedeemRecordAdapter;
import com.fentatra.officialdec.adapter.RedeemRecord;
import com.fentatra.officialdec.adapter.IncomeRecord;
import com.fentatra.officialdec.adapter.StatRowAdapter;
import com.fentatra.officialdec.helper.LoginSession;
import com.fentatra.officialdec.helper.RequestManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelftIncomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.self_income_activity);

        TextView selfEarn = findViewById(R.id.self_earn_income_);
        TextView topUpButton = findViewById(R.id.self_income_top_up);

        // A missing extra gives null, which the TextView shows as empty text.
        String earn = getIntent().getStringExtra("SELF_EARN");
        selfEarn.setText(earn);

        ViewPager vp = findViewById(R.id.viewPager);
        // setupViewPager runs first so the pager already has its adapter and page titles when the
        // tab strip is attached to it.
        setupViewPager(vp);

        SlidingTabLayout tabs = findViewById(R.id.tabsIt);
        tabs.setViewPager(vp);

        //profile_back button
        final ImageView imageView = findViewById(R.id.profile_back);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        topUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // TopUp opens on top of this activity, which stays in the back stack, so back
                // returns here.
                startActivity(new Intent(SelftIncomeActivity.this, TopUp.class));
            }
        });

        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this);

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

    private void setupViewPager(ViewPager vp) {
        // Pages are added in tab order: "Transaction" at position 0 and "Redeem" at position 1.
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new IncomeFragment(), "Transaction");
        adapter.addFragment(new RedeemFragment(), "Redeem");
        vp.setAdapter(adapter);
    }

    /**
     * Keeps pages and titles in two parallel lists. getCount returns the page count, getPageTitle
     * the title and getItem the fragment at a position. A position outside 0 to count minus 1 throws
     * IndexOutOfBoundsException.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {

        /**
         * Parallel to titles: index n in each list describes the same page.
         */
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter asks for an item only when its fragment manager holds no
            // fragment for that position yet, so the instance added in setupViewPager is the one
            // shown the first time.
            return fragments.get(position);
        }

        /**
         * Both lists grow in the same call, which keeps their indexes and sizes equal.
         */
        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }


    }

    /**
     * A public static nested class, so the framework can recreate the fragment through its
     * no-argument constructor without an enclosing activity instance.
     */
    public static class IncomeFragment extends Fragment {

        private RequestQueue requestQueue;
        private ArrayList<IncomeRecord> records;
        private RecyclerView recyclerView;
        private StatRowAdapter adapter;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // attachToRoot is false because the ViewPager adds the returned view to its container
            // itself.
            View view = inflater.inflate(R.layout.fragment_children, container, false);

            recyclerView = view.findViewById(R.id.fragment_recycler_view);
            recyclerView.setHasFixedSize(true);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);


            // A fresh list each time the view is created, so a recreated page starts empty instead
            // of appending to rows from an earlier load.
            records = new ArrayList<>();
            // The request goes on the app-wide queue held by RequestManager, not on a queue owned
            // by this fragment.
            requestQueue = RequestManager.getInstance(getContext()).getRequestQueue();

            // The request is sent each time onCreateView runs, so the page reloads from the server
            // whenever its view is rebuilt.
            JsonObjectRequest incomeRequest = new JsonObjectRequest(Request.Method.GET, "https://server.example/web_pay/v1/income-record.php" + LoginSession.getInstance(getContext()).getSessionParams(), null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        JSONArray array = response.getJSONArray("items");
                        // Each element needs "name", "cpc" and "date". If any is missing,
                        // JSONException ends the loop and no adapter is set, so the page shows
                        // nothing.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = array.getJSONObject(i);

                            String name = jsonObject.getString("name");
                            String cpc = jsonObject.getString("cpc");
                            String date = jsonObject.getString("date");

                            records.add(new IncomeRecord(name, cpc, date));
                        }
                        // The adapter is built only after the loop, with every parsed record.
                        adapter = new StatRowAdapter(getActivity(), records);
                        recyclerView.setAdapter(adapter);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The page stays empty and a toast tells the user why.
                    error.printStackTrace();
                    // The toast takes its context from the RecyclerView created in this method.
                    Toast.makeText(recyclerView.getContext(), R.string.connection_error, Toast.LENGTH_LONG).show();
                }
            });
            requestQueue.add(incomeRequest);

            return view;
        }
    }

    /**
     * Works like IncomeFragment but loads redeem records, and each record has a fourth field,
     * "status".
     */
    public static class RedeemFragment extends Fragment {

        private RequestQueue requestQueue;
        private ArrayList<RedeemRecord> records;
        private RecyclerView recyclerView;
        private RedeemRecordAdapter adapter;


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_children, container, false);

            recyclerView = view.findViewById(R.id.fragment_recycler_view);
            recyclerView.setHasFixedSize(true);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);


            // As with income, the list is recreated with the view so rows never pile up across
            // reloads.
            records = new ArrayList<>();
            requestQueue = RequestManager.getInstance(getContext()).getRequestQueue();

            // The response is handled on the main thread, like every Volley callback here, so it
            // can set the RecyclerView's adapter directly.
            JsonObjectRequest redeemRequest = new JsonObjectRequest(Request.Method.GET, "https://server.example/web_pay/v1/redeem-record.php" + LoginSession.getInstance(getContext()).getSessionParams(), null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        JSONArray array = response.getJSONArray("items");
                        // Each element needs "mobile", "cpc", "date" and "status". If any is
                        // missing, parsing stops, the adapter is never set, and the page stays
                        // empty.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = array.getJSONObject(i);

                            String mobile = jsonObject.getString("mobile");
                            String cpc = jsonObject.getString("cpc");
                            String date = jsonObject.getString("date");
                            String status = jsonObject.getString("status");

                            records.add(new RedeemRecord(mobile, cpc, date, status));
                        }

                        // The adapter is set once, with the full list, after all elements have
                        // parsed.
                        adapter = new RedeemRecordAdapter(getActivity(), records);
                        recyclerView.setAdapter(adapter);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The page stays empty and a toast tells the user why.
                    error.printStackTrace();
                    // On a network or server error the page keeps no rows, and only this toast
                    // tells the user.
                    Toast.makeText(recyclerView.getContext(), R.string.connection_error, Toast.LENGTH_LONG).show();
                }
            });
            requestQueue.add(redeemRequest);

            return view;
        }
    }
}
