/*
 * Application entry point that publishes itself through a static field, starts the app initializer
 * and the GIF library loader, and installs a VM policy; its two int getters both return the
 * constant 0.
 */
package com.meizu.flyme.toolbox;

import android.app.Application;
import android.content.Context;
import android.os.StrictMode;

import flyme.app.startup.AppInitializer;

import pl.droidsonroids.gif.LibraryLoader;

public class AppApplication extends Application {
    public static AppApplication appInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        // appInstance stays null until onCreate runs.
        appInstance = this;
        AppInitializer.init(this);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
        LibraryLoader.initialize(this);
        getSystemService(Context.USER_SERVICE);
    }

    public int getContrastType() {
        return 0;
    }

    public int mzNightModeUseOf() {
        return 0;
    }
}
