package com.privivan.groupslinksforwhatsapp;

import android.app.Application;
import android.support.multidex.MultiDex;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Runs once per process, before any activity is created.
        MultiDex.install(this);
    }
}
