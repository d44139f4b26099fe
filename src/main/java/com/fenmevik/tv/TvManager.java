/*
 * Holds a Context only through a weak reference inside a nested holder, so the holder does not
 * keep that Context reachable.
 */
package com.fenmevik.tv;

import android.content.Context;

import java.lang.ref.WeakReference;

public final class TvManager {
    // Guard against the Context leak.
    static class ManagerHolder {
        @SuppressWarnings({ "unused" })
        private final WeakReference<Context> contextRef;

        public ManagerHolder(Context context) {
            contextRef = new WeakReference<Context>(context);
        }
    }
}
