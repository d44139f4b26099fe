/*
 * Tracks whether the app has any started activity by counting lifecycle callbacks, updated
 * atomically. An optional listener is told when the count rises from zero to one (foreground) or
 * falls to zero (background). Callbacks arrive only while the singleton is registered as the
 * application's ActivityLifecycleCallbacks.
 */
package com.mivaro.dnscache.resolver2;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 应用前后台追踪
 * 
 *
 */
public final class ForegroundTracker implements Application.ActivityLifecycleCallbacks{

	private static ForegroundTracker instance = new ForegroundTracker();
	
	/**
	 * Number of activities started and not yet stopped; isBackground reports true only when it is
	 * exactly zero.
	 */
	private AtomicInteger startedActivityCount = new AtomicInteger(0);
	
	private Listener listener;
	
	/**
	 * 实现该接口的类，在应用前后台变化的时候，会收到相关的通知
	 * 
	 *
	 */
	public static interface Listener{
		void onForeground();//应用切换前台
		void onBackground();//应用切换到后台
	}
	
	private ForegroundTracker(){
		
	}
	
	/**
	 * 获取应用前后台追踪对象单例
	 * return
	 */
	public static ForegroundTracker getInstance(){
		
		return instance;
		
	}

	@Override
	public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public final void onActivityDestroyed(Activity activity) {
	}

	@Override
	public final void onActivityPaused(Activity activity) {
	}

	@Override
	public final void onActivityResumed(Activity activity) {
	}

	@Override
	public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}


	@Override
	public final void onActivityStarted(Activity activity) {
		
		// Only the transition to 1 fires. For example, A started (1) fires onForeground, B started
		// (2) does not, A stopped (1) does nothing, and B stopped (0) fires onBackground.
		if (startedActivityCount.incrementAndGet() == 1) {
            // 应用回到前台
			if(listener != null) {
				listener.onForeground();
			}
        }
		
	}

	@Override
	public final void onActivityStopped(Activity activity) {
		
		int back = startedActivityCount.decrementAndGet();
        if (back <= 0) {
            // Resets a count that went negative, e.g. a stop with no matching start, so the next
            // start reaches 1 and fires onForeground again.
            if (startedActivityCount.get() < 0) {
                startedActivityCount.set(0);
            }
            //应用切换到后台   
            if(listener != null) {
            	listener.onBackground();
            }
        }
		
	}
	
	/**
	 * 判断应用是否在后台
	 * @return
	 */
	public final boolean isBackground() {
		if(startedActivityCount.get() == 0){
			return true;
		} else {
			return false;
		}
	}

}
