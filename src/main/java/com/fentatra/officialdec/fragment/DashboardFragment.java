/*
 * Inflates the profile layout, makes the earnings and network views clickable, then queues one GET
 * for the profile with the stored session appended. The JSON answer fills the four views only when
 * error is false, and missing keys become empty text. The click handlers read the views' text at
 * click time, so before the answer arrives they pass whatever the layout shows. The request is
 * sent again on every onCreateView.
 */
package com.fentatra.officialdec.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.fentatra.officialdec.R;
import com.fentatra.officialdec.activity.MyNetworkUsers;
import com.fentatra.officialdec.activity.SelftIncomeActivity;
import com.fentatra.officialdec.helper.LoginSession;
import com.fentatra.officialdec.helper.RequestManager;

import org.json.JSONObject;

/**
 * The Profile page: the user's name, mobile, own earnings and network total from the server. The
 * earnings open SelftIncomeActivity and the network total opens MyNetworkUsers.
 */
public class DashboardFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dashboard, container, false);
        // These are final so the response listener can fill them after onCreateView has returned.
        final TextView name = view.findViewById(R.id.dash_name);
        final TextView mobile = view.findViewById(R.id.dash_mobile);
        final TextView earn = view.findViewById(R.id.dash_earn);
        final TextView network = view.findViewById(R.id.dash_network);

        earn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extra carries the displayed earnings string, not a number, so the next
                // screen gets exactly what the user sees.
                startActivity(new Intent(getActivity(), SelftIncomeActivity.class).putExtra("SELF_EARN", earn.getText().toString()));
            }
        });
        network.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), MyNetworkUsers.class).putExtra("NETWORK_AMOUNT", network.getText().toString()));
            }
        });

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, "https://server.example/web_pay/v1/profile.php" + LoginSession.getInstance(getContext()).getSessionParams(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // An error answer leaves the views as inflated and gives the user no message.
                if (!response.optBoolean("error")) {
                    name.setText(response.optString("name"));
                    mobile.setText(response.optString("mobile"));
                    earn.setText(response.optString("earn"));
                    network.setText(response.optString("network"));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request is only logged, so the page keeps its layout's text.
                error.printStackTrace();
            }
        });
        RequestManager.getInstance(getContext()).addToRequestQueue(request);
        return view;
    }
}
