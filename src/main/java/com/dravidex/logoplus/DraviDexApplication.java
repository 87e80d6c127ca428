/*
 * Tracks in static flags whether a screen of the app is in the foreground. In onCreate it
 * registers itself for activity lifecycle callbacks, then raises the visible flag on every
 * activity resume and lowers it on every pause. Other code asks through the static getters, and
 * canShowDialogs also needs the destroyed flag to be clear.
 */
package com.dravidex.logoplus;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * The application. It keeps whether a screen of the app is in the foreground: dialogs and ads
 * show only then, and long drawing loops stop while it is not.
 */
public class DraviDexApplication extends Application implements Application.ActivityLifecycleCallbacks {
    /**
     * Static, so any code can ask without a reference to the application. During a switch between
     * screens it is briefly false, from the old screen's pause to the new one's resume.
     */
    private static boolean visible;
    /**
     * Changed only through setActivityDestroyed; the lifecycle callbacks here leave it alone.
     */
    private static boolean activityDestroyed;

    @Override
    public void onCreate() {
        super.onCreate();
        // Without this registration the resume and pause callbacks below never run, and visible
        // stays false.
        registerActivityLifecycleCallbacks(this);
    }

    public static boolean isActivityVisible() {
        return visible;
    }

    public static boolean isActivityHidden() {
        return !visible;
    }

    public static boolean canShowDialogs() {
        return visible && !activityDestroyed;
    }

    public static void markActivityVisible() {
        visible = true;
    }

    public static void markActivityHidden() {
        visible = false;
    }

    public static void setActivityDestroyed(boolean destroyed) {
        activityDestroyed = destroyed;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        markActivityVisible();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        markActivityHidden();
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
