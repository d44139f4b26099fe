/*
 * Watches every activity of the app through Android lifecycle callbacks registered on the
 * Application. Created activities become PageTrackManager's current page, and resumed ones are
 * pushed onto its page stack. A count of started activities turns into foreground and background
 * calls on the listener, which is cast to StatisticsService. All callbacks land on the shared
 * static instance.
 */
package app.device.monitor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import ct0000.ct0001.tasks.StatisticsService;
import app.crash.TraceLog;

public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    public static ActivityLifecycleTracker instance = new ActivityLifecycleTracker();
    public Listener listener;
    /**
     * Counts activities started but not yet stopped. Going from 0 to 1 means the app came to the
     * foreground, and going from 1 to 0 means it went to the background.
     */
    public int startedCount = 0;

    public interface Listener {
    }

    @SuppressLint({"ObsoleteSdkInt"})
    public void register(Context context, Listener listener) {
        // Only an Application can register lifecycle callbacks, so any other Context, or null,
        // throws here before the listener is stored.
        if (!(context instanceof Application)) {
            throw new RuntimeException("SNActivityLifecycle context is null or not applicationContext");
        }
        this.listener = listener;
        // Callbacks are registered on the static instance, not on this object, so they see this
        // listener only when register is called on instance.
        if (Build.VERSION.SDK_INT >= 14) {
            ((Application) context).registerActivityLifecycleCallbacks(instance);
        } else {
            TraceLog.logErrorTagged("SNActivityLifecycle", "SDK_INT lower than Android 4.0", new Object[0]);
        }
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityCreated(Activity activity, Bundle bundle) {
        PageTrackManager.instance.setCurrentActivity(activity);
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityDestroyed(Activity activity) {
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityPaused(Activity activity) {
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityResumed(Activity activity) {
        PageTrackManager.instance.addPage(activity);
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityStarted(Activity activity) {
        // Example: A starts (1, onForeground), B starts (2), A stops (1), B stops (0,
        // onBackground). Switching between activities does not reach 0, because Android starts the
        // incoming activity before it stops the outgoing one.
        this.startedCount++;
        // The listener has to be a StatisticsService, or this cast throws ClassCastException.
        if (this.startedCount == 1 && this.listener != null) {
            ((StatisticsService) this.listener).onForeground();
        }
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityStopped(Activity activity) {
        this.startedCount--;
        if (this.startedCount == 0 && this.listener != null) {
            ((StatisticsService) this.listener).onBackground();
        }
    }
}
