/*
 * Holds a single RequestQueue that init creates once; later init calls keep the first queue.
 */
package com.syrivan.skitudelibrary.Helpers;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley request queue, set up at start by ProfileHelper.setupVolley.
 */
public class VolleyHelper {

    private static VolleyHelper instance;
    private final RequestQueue requestQueue;

    private VolleyHelper(Context context) {
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    static synchronized void init(Context context) {
        if (instance == null)
            instance = new VolleyHelper(context);
    }

    public static synchronized VolleyHelper getInstance() {
        // Returns null until init has run, so getRequestQueue callers depend on setup having
        // happened first.
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }
}
