/*
 * Base activity that reports each activity's creation and destruction to the optional global event
 * hook from Cinema, so subclasses get this by extending it.
 */
package com.sn.ott.cinema.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.sn.ott.cinema.Cinema;

public class BaseCinemaActivity extends FragmentActivity {
    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        if (Cinema.getCinemaGlobalEvent() != null) {
            // Called before super.onCreate, so the hook sees the activity before its content view
            // is set.
            Cinema.getCinemaGlobalEvent().onActivityCreated(this);
        }
        super.onCreate(savedInstanceState);
    }

    @Override protected void onDestroy() {
        if (Cinema.getCinemaGlobalEvent() != null) {
            Cinema.getCinemaGlobalEvent().onActivityDestroy(this);
        }
        super.onDestroy();
    }
}
