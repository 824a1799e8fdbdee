/*
 * Inflates the task page with its start button disabled, then queues a GET for task-info with the
 * stored session appended. A JSON answer with error false stores the visit count and token in
 * fields, shows the count and enables the button; a click then passes both fields to TaskView. The
 * order matters: fetch, store, then enable, so the button only works once the fields hold the
 * server's values.
 */
package com.fentatra.officialdec.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.fentatra.officialdec.R;
import com.fentatra.officialdec.activity.TaskView;
import com.fentatra.officialdec.helper.LoginSession;
import com.fentatra.officialdec.helper.RequestManager;

import org.json.JSONObject;

/**
 * The Task page: today's visits and a button that opens TaskView with the visits (TVC) and the
 * current token (TOKEN) from the server.
 */
public class TaskFragment extends Fragment {

    /**
     * Set only by the response listener and read by the click handler; both stay 0 until a good
     * answer arrives.
     */
    private int visits;
    private int token;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_task, container, false);
        final TextView visitsText = view.findViewById(R.id.task_visits);
        final Button startButton = view.findViewById(R.id.task_start);
        // Disabled until the server answers, so TaskView never starts with the fields' default
        // values.
        startButton.setEnabled(false);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), TaskView.class);
                intent.putExtra("TVC", visits);
                intent.putExtra("TOKEN", token);
                startActivity(intent);
            }
        });

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, "https://server.example/web_pay/v1/task-info.php" + LoginSession.getInstance(getContext()).getSessionParams(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (!response.optBoolean("error")) {
                    // optInt gives 0 for a missing or non-numeric key, so such an answer still
                    // enables the button.
                    visits = response.optInt("task_view");
                    token = response.optInt("token");
                    // The task_visits string formats the count; with 0 visits the text reads
                    // Visits today: 0, as HomeTest expects.
                    visitsText.setText(visitsText.getResources().getString(R.string.task_visits, visits));
                    startButton.setEnabled(true);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // After a failure the button stays disabled for the life of this view.
                error.printStackTrace();
            }
        });
        RequestManager.getInstance(getContext()).addToRequestQueue(request);
        return view;
    }
}
