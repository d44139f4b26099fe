/*
 * Counts started activities and tells the statistics implementation that StatisticsTools set up
 * when the app starts and stops. onActivityStarted records the activity's hash code and calls
 * impl.onAppStart. onActivityStopped removes a recorded hash and calls impl.onAppStop when the
 * count falls to zero. The remaining callbacks only log or do nothing.
 */
package com.mivaro.ottstatistics;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.mivaro.ottstatistics.tools.StatisticLog;

import java.util.ArrayList;
import java.util.List;

final class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * Hash codes kept as strings; a stop without a recorded start is ignored and leaves the count
     * alone.
     */
    List activeActivities;
    StatisticsTools.StatisticsConfig config;
    int activityCount = 0;
    ActivityLifecycleTracker(StatisticsTools.StatisticsConfig config) {
        this.config = config;
        this.activityCount = 0;
        this.activeActivities = new ArrayList();
    }
    public final void onActivityCreated(Activity activity,
                                        Bundle savedInstanceState) {
        StatisticLog.logDebug("onActivityCreated");
    }

    public final void onActivityDestroyed(Activity activity) {
        StatisticLog.logDebug("onActivityDestroyed");
    }

    public final void onActivityPaused(Activity activity) {
        StatisticLog.logDebug("onActivityPaused");

    }

    public final void onActivityResumed(Activity activity) {
        StatisticLog.logDebug("onActivityResumed");

    }

    public final void onActivitySaveInstanceState(Activity activity,
                                                  Bundle outState) {

    }

    public final void onActivityStarted(Activity activity) {
        StatisticLog.logDebug("onActivityStarted");
        activeActivities.add(String.valueOf(activity.hashCode()));
        int count = activityCount ;
        activityCount = count + 1;
        // Called on every start, not only the first, so moving from one activity to another calls
        // onAppStart again.
        StatisticsTools.impl.onAppStart();
    }

    public final void onActivityStopped(Activity activity) {
        StatisticLog.logDebug("onActivityStopped");
        String string = String.valueOf(activity.hashCode());
        if (activeActivities.contains(string)) {
            activeActivities.remove(string);
            int count = activityCount - 1;
            activityCount = count;
            // Reaching zero means no started activity remains: one activity started and then
            // stopped goes from 1 to 0 and triggers onAppStop.
            if (count == 0) {
                StatisticLog.logError("--app 处于后台了---");
                StatisticsTools.impl.onAppStop();
            }
        }
    }

}
