package com.zalviren.goods;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

/** Idles the main looper until a condition holds (replies arrive on OkHttp's threads); taps views. */
public final class TestUtil {
    private TestUtil() {
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The condition gets 10 s of real time before the wait fails.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Idling each round runs the main-thread callbacks posted by background replies; the
            // sleep gives those threads time.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A last idle runs work posted together with the change that made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps a view and lets the main looper run: ButterKnife's click listeners take one click a frame and are enabled
     * again by a post (reset first, as a test that ended between the two leaves them off).
     */
    public static void tap(View view) {
        // Turns the static flag back on first, so this click is not swallowed.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
