/*
 * Host callbacks registered through Cinema.registerCinemaGlobalEvent; onUriLaunch does nothing by
 * default, and subclasses must implement the rest.
 */
package com.sn.ott.cinema;

import android.app.Activity;
import android.net.Uri;

public abstract class CinemaGlobalEvent {
    public void onUriLaunch(Uri uri) {
    }

    public abstract void onActivityDestroy(Activity activity);
    public abstract void onFeedback(String tvId);
    public abstract void onActivityCreated(Activity activity);
}
