/*
 * Application subclass whose only work is to create RequestManager's static queue when the process
 * starts.
 */
package com.sq.yzmy;

import android.app.Application;

import com.sq.yzmy.request.RequestManager;

/**
 * Sets up the request queue before any activity starts.
 */
public class MessageApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        RequestManager.init(this);
    }
}
