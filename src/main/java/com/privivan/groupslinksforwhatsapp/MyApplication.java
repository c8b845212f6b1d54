package com.privivan.groupslinksforwhatsapp;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

public class MyApplication extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs once per process, before any content provider or activity is created.
        MultiDex.install(this);
    }
}
