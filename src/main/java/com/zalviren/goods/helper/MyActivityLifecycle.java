/*
 * Tracks whether the app is in the foreground by counting started activities minus stopped ones.
 * It must be registered on the Application before any activity starts; otherwise stops of earlier
 * activities can push the count below 0.
 */
package com.zalviren.goods.helper;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts the started activities of the app: 0 means the app is in the background.
 */
public class MyActivityLifecycle implements Application.ActivityLifecycleCallbacks {
    private int startCount = 0;

    public int getStartCount() {
        return startCount;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // When moving from one activity to another, the next one starts before the previous one
        // stops, so the count stays above 0 and the app is not seen as backgrounded.
        startCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startCount--;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
