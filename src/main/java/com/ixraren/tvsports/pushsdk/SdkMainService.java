/*
 * Claims a named local server socket when created and stops itself if the name cannot be bound, so
 * it does not keep running alongside another holder of that name. onStartCommand returns
 * START_NOT_STICKY, so the system does not recreate the service by itself after its process is
 * killed. onDestroy unregisters any receiver, clears the static handler and closes the socket
 * before leaving the foreground state.
 */
package com.ixraren.tvsports.pushsdk;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.LocalServerSocket;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ixraren.tvsports.common.utils.LogUtils2;

import java.io.IOException;

public class SdkMainService extends Service {

    private static final String TAG = SdkMainService.class.getSimpleName();
    /**
     * Non-null only while this instance holds the socket, and onDestroy checks it to decide
     * whether to close it.
     */
    private LocalServerSocket localSocket = null;
    private boolean restartPending = false;
    /**
     * Static, so it is shared by every instance; onDestroy drops its pending callbacks and
     * messages and sets it to null.
     */
    public static Handler handler;

    private int flags = 0;

    private Binder binder = new LocalBinder();
    private BroadcastReceiver receiver;

    /**
     * Static and shared across instances, like handler.
     */
    public static WorkerThread2 worker = null;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils2.d(TAG, "onCreate--->" + getApplicationContext().getPackageName());
        boolean isSuccess = true;
        if (localSocket == null) {
            try {
                // Binding throws when the name is already in use, which sends the service down the
                // stopSelf path below.
                localSocket = new LocalServerSocket("com.zalnera.tvsports");
            } catch (Exception e) {
                isSuccess = false;
                LogUtils2.d(TAG, "local socket has been used and stop the service now!");
            }
        }
        if (isSuccess) {
            restartWork();
        } else {
            // Left null so that the onDestroy following stopSelf skips the close branch.
            localSocket = null;
            stopSelf();
        }
    }

    private void restartWork() {
    }


    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtils2.d(TAG, "onUnbind--->" + intent.toString() + "  ; " + intent.getPackage());
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils2.d(TAG, "onStartCommand--->" + getApplication().getPackageName());
        if (restartPending) {
            restartWork();
        }
        if (localSocket == null) {

        }
        // START_NOT_STICKY: after a kill, the service comes back only when another start request
        // arrives.
        return START_NOT_STICKY;
    }


    @Override
    public void onStart(Intent intent, int startId) {

    }




    @Override
    public void onLowMemory() {
        super.onLowMemory();

        LogUtils2.d(TAG, "onLowMemory--->");

    }

    @Override
    public void onDestroy() {
        LogUtils2.d(TAG, "onDestroy--->");
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        if (handler != null) {
            // A null token removes every pending callback and message on this handler.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (localSocket == null) {
            super.onDestroy();
        } else {
            try {
                localSocket.close();
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
            }
            // Passing true also removes any notification posted through startForeground.
            stopForeground(true);
            super.onDestroy();
        }
    }

    public class LocalBinder extends Binder {
    }

    private class WorkerThread2 extends Thread {

        @Override
        public void run() {
        }
    }

}
