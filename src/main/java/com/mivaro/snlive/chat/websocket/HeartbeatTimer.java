/*
 * Runs a java.util.Timer that hands a fixed message to the socket's a method, once immediately and
 * then every interval. start() does nothing while the timer is running. stop() cancels the timer,
 * so a later start() builds a fresh one.
 */
package com.mivaro.snlive.chat.websocket;

import android.text.TextUtils;

import com.neovisionaries.ws.client.WebSocket;

import java.util.Timer;
import java.util.TimerTask;

public class HeartbeatTimer {
    private Timer timer;
    private WebSocket webSocket;
    private int intervalSeconds;
    private boolean running;
    private String message;

    public HeartbeatTimer(WebSocket webSocket, int intervalSeconds, String message) {
        this.webSocket = webSocket;
        this.intervalSeconds = intervalSeconds;
        this.message = message;
    }

    public void start() {
        if (!running) {
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // With a null or empty message each tick does nothing, but the timer keeps
                    // running.
                    if (!TextUtils.isEmpty(message)) {
                        webSocket.a(message);
                    }
                }
            };
            timer = new Timer();
            // A non-positive interval falls back to 10 seconds. For example, an interval of 5
            // gives a period of 5000 ms.
            timer.scheduleAtFixedRate(task, 0, intervalSeconds > 0 ? intervalSeconds * 1000 : 10 * 1000);// 立即发送首次心跳
            running = true;
        }
    }

    public void stop() {
        if (timer != null) {
            // A cancelled Timer cannot be scheduled again, which is why start() always creates a
            // new one.
            timer.cancel();
        }
        running = false;
    }
}
