/*
 * Android service that owns one LzMsgService and destroys it along with the service; binding
 * returns a LocalBinder that has no members.
 */
package com.mivaro.snlive.msg;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class WsConnectService extends Service{
    public WsConnectService() {
    }
    private LzMsgService wsMsgService = new LzMsgService();
    public LzMsgService getWsMsgService() {
        return wsMsgService;
    }
    private IBinder binder = new LocalBinder();
    public class LocalBinder extends Binder {

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tears down the message service's connection, parser and config loader after the platform
        // teardown.
        wsMsgService.onDestroy();
    }
    @Override
    public IBinder onBind(Intent intent) {

        return binder;
    }

}
