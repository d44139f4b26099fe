/*
 * Binds to a remote search service, named by package and class, when constructed, and keeps its
 * interface for the ServiceClient base. On connect, the binder becomes a SearchRemoteService and
 * the base is told it is bound. On disconnect, the base is told first and the reference is then
 * cleared, so isReady turns false.
 */
package com.fenmevik.tv;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.fenmevik.tv.internal.ServiceClient;
import com.fenmevik.tv.service.SearchRemoteService;

public final class CloudSearchManager extends ServiceClient {
    private static final String TAG = CloudSearchManager.class.getSimpleName();

    private SearchRemoteService remoteService;

    private static boolean DEBUG = false;

    public CloudSearchManager(Context context) {
        super(context);

        // mRemoteConnection is already set here, since field initializers run after super(context)
        // and before this body. A failed bind is only logged.
        if (!bindServiceByName(mRemoteConnection, "com.fenmevik.tv.livetv",
                    "com.fenmevik.service.data.epg.sourceplugin.hicloud.SearchService")) {
            Log.e(TAG, "Service binding FAILED.");
        }
    }

    @Override
    protected boolean isReady() {
        return remoteService != null;
    }

    private ServiceConnection mRemoteConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            remoteService = SearchRemoteService.SearchRemoteStub.asInterface(service);
            if (DEBUG) Log.d(TAG, "onServiceConnected... remote service: " + String.valueOf(remoteService));
            notifyServiceBound();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            notifyServiceUnbound();
            remoteService = null;
            if (DEBUG) Log.d(TAG, "onServiceDisconnected... remote service: " + String.valueOf(remoteService));
        }
    };
}
