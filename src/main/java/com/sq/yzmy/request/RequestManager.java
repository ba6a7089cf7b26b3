/*
 * Holds the app's one static Volley queue. init must run before addRequest, because until then the
 * field is null and addRequest throws.
 */
package com.sq.yzmy.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley queue, created by MessageApplication at start.
 */
public class RequestManager {

    private static RequestQueue mRequestQueue;

    public static void init(Context context) {
        mRequestQueue = Volley.newRequestQueue(context);
    }

    public static void addRequest(Request<?> request, Object tag) {
        // The tag lets queue-level calls such as cancelAll(tag) reach this request later.
        request.setTag(tag);
        mRequestQueue.add(request);
    }
}
