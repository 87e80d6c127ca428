package com.dravidex.logoplus;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * The application. It keeps whether a screen of the app is in the foreground: dialogs and ads
 * show only then, and long drawing loops stop while it is not.
 */
public class DraviDexApplication extends Application implements Application.ActivityLifecycleCallbacks {
    private static boolean visible;
    private static boolean adRequested;

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(this);
    }

    public static boolean isActivityVisible() {
        return visible;
    }

    public static boolean isSplashEnabled() {
        return visible;
    }

    public static boolean isSplashActive() {
        return !visible;
    }

    public static boolean isAdEnabled() {
        return visible && !adRequested;
    }

    public static void enableAd() {
        visible = true;
    }

    public static void disableAd() {
        visible = false;
    }

    public static void setAdRequested(boolean requested) {
        adRequested = requested;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        enableAd();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        disableAd();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
