/*
 * Static access to the application is set up in onCreate, which runs before any activity. The rest
 * of the code reads instance and appContext, and dataLoader lives as long as the process.
 */
package com.dalvodex.themes;

import android.app.Application;
import android.content.Context;

import data.DataLoader;

/**
 * The application: holds the static instance and context the other classes use, and the feed loader
 * that outlives each MainActivity.
 */
public class App extends Application {
    public static App instance;
    public static Context appContext;

    public DataLoader dataLoader;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = getApplicationContext();
    }
}
