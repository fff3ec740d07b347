/*
 * Stores the application context in two static fields holding the same object; both are null until
 * onCreate runs.
 */
package com.nazhino.camicviewer.application;

import android.app.Application;
import android.content.Context;

/**
 * Holds the application context for code that has no context of its own.
 */
public class G extends Application {
    public static Context context;
    public static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        appContext = context;
    }
}
