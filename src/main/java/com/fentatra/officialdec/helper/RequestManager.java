/*
 * Keeps one Volley queue per application context, built on first use and reused by every
 * getInstance call. getInstance is synchronized, so two threads cannot each build a queue.
 * addToRequestQueue only passes the request on, and answers go to the listeners each request
 * carries.
 */
package com.fentatra.officialdec.helper;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the app's one Volley request queue.
 */
public class RequestManager {

    private static RequestManager instance;

    private final Context context;
    private final RequestQueue requestQueue;

    private RequestManager(Context context) {
        this.context = context;
        requestQueue = Volley.newRequestQueue(context);
    }

    public static synchronized RequestManager getInstance(Context context) {
        // Using the application context keeps the queue from holding on to an activity, and lets
        // the check below compare one application with another.
        Context appContext = context.getApplicationContext();
        // A new application, as each test has, gets a queue of its own.
        if (instance == null || instance.context != appContext) {
            instance = new RequestManager(appContext);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }
}
