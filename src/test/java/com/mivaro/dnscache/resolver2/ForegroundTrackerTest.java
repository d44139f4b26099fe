package com.mivaro.dnscache.resolver2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ForegroundTrackerTest {

    @Test
    public void isInTheBackgroundOnlyWhenNoActivityIsStarted() {
        ForegroundTracker tracker = ForegroundTracker.getInstance();
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(tracker);
        assertTrue(tracker.isBackground());

        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).create().start();
        assertFalse(tracker.isBackground());
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).create().start();
        first.stop();
        assertFalse(tracker.isBackground());
        second.stop();
        assertTrue(tracker.isBackground());

        // An unmatched stop must not leave the count below zero.
        tracker.onActivityStopped(second.get());
        first.start();
        assertFalse(tracker.isBackground());
        first.stop();
    }
}
