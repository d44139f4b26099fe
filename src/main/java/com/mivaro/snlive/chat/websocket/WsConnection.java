/*
 * Keeps one WebSocket connection alive. connect() runs a retry loop on a single background thread.
 * The socket listener starts the heartbeat on connect, acknowledges and deduplicates reliable
 * messages, and on an error or disconnect schedules a reconnect through an Android Handler. The
 * atomic flags connected, closed and paused are shared by the loop thread, the listener callbacks
 * and the Handler, and they decide whether connecting goes on. After two failed retries in a
 * cycle, the loop tears the connection down and restarts the IdcConfigLoader, whose success
 * callback swaps in a new address and calls reset() then connect().
 */
package com.mivaro.snlive.chat.websocket;

import android.os.Handler;
import android.text.TextUtils;

import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFactory;
import com.neovisionaries.ws.client.WebSocketFrame;
import com.mivaro.snlive.chat.ConnectConfig;
import com.mivaro.snlive.chat.WsStatus;
import com.mivaro.snlive.chat.WsStatusListener;
import com.mivaro.snlive.chat.parse.ParseManager;
import com.mivaro.snlive.event.EventDispatcher;
import com.mivaro.snlive.logging.ObservableLogger;
import com.mivaro.snlive.msg.IdcConfigLoader;
import com.mivaro.snlive.msg.MsgConfig;
import com.mivaro.snlive.msg.WsUrlValidator;
import com.mivaro.snlive.msg.net.HttpRequest2;
import com.mivaro.snlive.msg.net.WsdataBean;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

public class WsConnection {

	public static final String TAG = WsConnection.class.getSimpleName();
	private final ParseManager parseManager;
	private ObservableLogger logger;
	private WebSocket webSocket;
	private ConnectConfig connectConfig;
	/**
	 * Set true after a connect attempt returns without throwing, and again in onConnected. Cleared
	 * by reset() and by the listener's error and disconnect paths, and set false by disconnect().
	 * While it is true, new loops exit at once.
	 */
	private AtomicBoolean connected = new AtomicBoolean();
	/**
	 * Set only by disconnect() and cleared by reset(). While it is true, connect() does nothing
	 * and scheduled reconnects are skipped.
	 */
	private AtomicBoolean closed = new AtomicBoolean();
	private AtomicBoolean paused = new AtomicBoolean();
	/**
	 * The base address before query parameters. It starts as the config URL and is replaced by the
	 * wsUrl from a successful config fetch.
	 */
	private AtomicReference<String> currentUrl = new AtomicReference<>();
	/**
	 * new Handler() binds to the Looper of the constructing thread, so this object must be built
	 * on a thread with a Looper, and delayed reconnects run on that thread.
	 */
	private Handler handler = new Handler();
	private HeartbeatTimer heartbeat;
	private WsStatusListener statusListener;
	private EventDispatcher eventDispatcher;
	private WsStatus status;
	private ExecutorService executor;

	private IdcConfigLoader msgManager;
	private String closeMessage;
	private String heartbeatMessage;

	public WsConnection(ParseManager parseManager) {
		this.parseManager = parseManager;
		eventDispatcher = new EventDispatcher();
		msgManager = new IdcConfigLoader();
		// On success, the returned failedAttemps value becomes the heartbeat interval and the
		// returned wsUrl becomes the base address. reset() clears the closed flag that the loop's
		// disconnect() set, so connect() can start again.
		msgManager.setListener(new IdcConfigLoader.IdcConfigListener() {
			@Override
			public void onSuccess(String url, WsdataBean wsdataBean) {
				if (wsdataBean != null && wsdataBean.getData() != null) {
					log("idc 重连 ws");
					connectConfig.setTimeout(wsdataBean.getData().getFailedAttemps());
					currentUrl.set(wsdataBean.getData().getWsUrl());
					reset();
					connect();
				}
			}

			@Override
			public void onFailure() {

			}
		});
	}

	private void log(String msg) {
		if (logger != null) {
			logger.log(getClass().getSimpleName(), msg);
		}
	}

	/**
	 * Passes the same logger to the config loader and to the event dispatcher, so all three log to
	 * one sink.
	 */
	public void setLogger(ObservableLogger logger) {
		this.logger = logger;
		if (msgManager != null) {
			msgManager.setMsgLogger(this.logger);
		}
		if (eventDispatcher != null) {
			eventDispatcher.setLogger(this.logger);
		}
	}

	public void setConnectConfig(ConnectConfig config) {
		if (config != null) {
			this.connectConfig = config;
			// Overwrites any address that an earlier config fetch installed.
			this.currentUrl.set(this.connectConfig.getUrl());
		}
	}

	/**
	 * Returns at once, because the work runs on a single-thread executor. The executor is
	 * recreated if shutdownThreads() has nulled it. Extra calls queue further loops on the same
	 * thread, and each one exits immediately once connected or closed is true.
	 */
	public void connect() {
		if (connectConfig != null) {
			if (!connected.get() && !closed.get()) {
				if (executor == null || executor.isShutdown()) {
					executor = Executors.newSingleThreadExecutor();
				}
				executor.execute(new ConnectLoop());
			}
		}
	}

	/**
	 * 重新获取ws接入配置
	 */
	private void initHeartbeat() {
		// Calls start() on the loader and then gives it a request aimed at the config's sessionId
		// value, with repeated retries at MsgConfig.DEF_RETRY_TIME delays and a WsUrlValidator.
		if (msgManager != null) {
			msgManager.start();
			HttpRequest2 req = new HttpRequest2.HttpRequestBuilder()
					.setUrl(connectConfig.getSessionId())
					.setRepeatRetry(true)
					.setRetryDelays(MsgConfig.DEF_RETRY_TIME)
					.setValidator(new WsUrlValidator())
					.build();
			msgManager.setRequest(req);
		}
	}

	/**
	 * The close message goes to the socket before teardown. closed is set before
	 * shutdownThreads(), so the loop's shouldContinue() ends. Pending Handler reconnects are
	 * removed last. Exceptions are printed and swallowed.
	 */
	public void disconnect() {
		try {
			if (webSocket != null) {
				if (!TextUtils.isEmpty(closeMessage)) {
					webSocket.a(closeMessage);
				}
			}
			closeWebSocket(webSocket);
			updateStatus(WsStatus.DISCONNECTED);
			webSocket = null;
			connected.set(false);
			closed.set(true);
			shutdownThreads();
			if (parseManager != null) {
				parseManager.reset();
			}
			handler.removeCallbacksAndMessages(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears only the flags and the parser, so the next connect() may start a loop. The socket and
	 * the executor are left as they are.
	 */
	public void reset() {
		if (parseManager != null) {
			parseManager.reset();
		}
		closed.set(false);
		connected.set(false);
	}

	/**
	 * Makes the next failure use the first interval of the retry list again.
	 */
	public void resetRetryCount() {
		retryCount = 0;
	}

	public void setHeartbeatMessage(String msg) {
		this.heartbeatMessage = msg;
	}

	public void setCloseMessage(String msg) {
		this.closeMessage = msg;
	}

	public void setStatusListener(WsStatusListener statusListener) {
		this.statusListener = statusListener;
	}

	/**
	 * Calls p, t, c, f, d and then e on the socket, then stops and drops the heartbeat. A null
	 * socket skips everything, including the heartbeat.
	 */
	private void closeWebSocket(WebSocket websocket) {
		if (websocket != null) {
			websocket.p();
			websocket.t();
			websocket.c();
			websocket.f();
			websocket.d();
			websocket.e();
			releaseHeartbeat();
		}
	}

	/**
	 * Nulling the field makes startHeartbeat build a new timer bound to the current socket instead
	 * of reusing one tied to an older socket.
	 */
	private void releaseHeartbeat() {
		if (heartbeat != null) {
			heartbeat.stop();
			heartbeat = null;
		}
	}

	/**
	 * Gives the loop 100 ms to finish after shutdown() and then calls shutdownNow(). An interrupt
	 * during the wait also leads to shutdownNow(). Nulling the executor makes connect() create a
	 * new one.
	 */
	private void shutdownThreads() {
		if (executor != null) {
			try {
				executor.shutdown();
				if (!executor.awaitTermination(100, TimeUnit.MILLISECONDS)) {
					executor.shutdownNow();
				}
			} catch (InterruptedException e) {
				executor.shutdownNow();
			}
			executor = null;
		}
		if (msgManager != null) {
			msgManager.start();
		}
		releaseHeartbeat();
	}

	/**
	 * Only detaches the listener and calls start() then release() on the loader. It leaves the
	 * socket open, so call disconnect() as well to drop the connection.
	 */
	public void destroy() {
		statusListener = null;
		if (msgManager != null) {
			msgManager.start();
			msgManager.release();
		}
	}

	/**
	 * An existing timer is kept, and its start() does nothing while it runs, so the interval is
	 * fixed when the timer is created. Without a config the interval defaults to 10.
	 */
	private void startHeartbeat(WebSocket websocket) {
		connected.set(true);
		paused.set(false);
		if (heartbeat == null) {
			int intervalSeconds = connectConfig != null ? connectConfig.getTimeout() : 10;
			heartbeat = new HeartbeatTimer(websocket, intervalSeconds, heartbeatMessage);
		}
		heartbeat.start();
	}

	/**
	 * When the built address differs from the socket's r(), the old socket is torn down and a new
	 * one is made through the factory's a calls with 10000, the address and the shared listener,
	 * plus the pair "Cookie" and the config's cookie. When the address is unchanged, the old
	 * socket's a() result replaces it and the old socket is closed. A WebSocketException from s()
	 * sends the loop into its retry wait.
	 */
	private void doConnect() throws WebSocketException {
		String wsUrl = buildWsUrl();
		if (webSocket != null) {
			if (!wsUrl.equals(webSocket.r().toString())) {
				closeWebSocket(webSocket);
				webSocket = null;
			}
		}
		if (webSocket == null) {
			webSocket = new WebSocketFactory().a(10000).a(wsUrl).a(wsListener);
			if (connectConfig != null) {
				webSocket.a("Cookie", connectConfig.getCookie());
			}
		} else {
			WebSocket tmpSocket = webSocket;
			webSocket = webSocket.a();
			closeWebSocket(tmpSocket);
			tmpSocket.t();
		}
		webSocket.s();
		// Setting connected here makes the loop stop after this attempt, even before onConnected
		// fires.
		connected.set(true);
		paused.set(false);
	}

	/**
	 * Appends each non-empty parameter in the map's iteration order without URL-encoding. For
	 * example, base B with type=3 and an empty id gives B?type=3, and each further non-empty entry
	 * adds &key=value.
	 */
	private String buildWsUrl() {
		if (connectConfig == null) {
			return "";
		} else {
			String url = currentUrl.get();
			StringBuilder builder = new StringBuilder().append(url);
			Map<String, String> params = connectConfig.getParams();
			if (params != null && params.size() > 0) {
				boolean isFirst = true;
				Set<String> keySet = params.keySet();
				for (String key : keySet) {
					String value = params.get(key);
					if (!TextUtils.isEmpty(value)) {
						if (isFirst) {
							builder.append("?");
							isFirst = false;
						} else {
							builder.append("&");
						}
						builder.append(String.format("%s=%s", key, value));
					}
				}
			}
			url = builder.toString();
			log("ws_url:" + url);
			return url;
		}
	}

	/**
	 * Replaces any pending callback with one that fires after 10 seconds on the Handler's thread,
	 * so several errors within that window produce a single reconnect. The reconnect runs only if
	 * closed and paused are both still false.
	 */
	private void scheduleReconnect() {
		handler.removeCallbacksAndMessages(null);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!closed.get() && !paused.get()) {
					shutdownThreads();
					reset();
					connect();
					updateStatus(WsStatus.RECONNECTING);
					log("reconnect");
				}
			}
		}, 10000);
	}

	/**
	 * Index into the retry intervals. Each failure advances it, and it returns to 0 on success or
	 * when the list runs out.
	 */
	private int retryCount = 0;

	private class ConnectLoop implements Runnable {

		private void sleepQuietly(long millis) {
			try {
				// An interrupt, for example from shutdownNow(), only ends the sleep early. The
				// loop then checks the flags again.
				Thread.sleep(millis);
			} catch (InterruptedException e) {
				log("线程休眠异常");
			}
		}

		private boolean shouldContinue() {
			boolean b = true;
			if (connected.get() || closed.get()) {
				b = false;
			}
			if (!b) {
				log("ws连接线程结束");
			}
			return b;
		}

		@Override
		public void run() {
			while (shouldContinue()) {
				try {
					doConnect();
					retryCount = 0;
				} catch (Exception e) {
					updateStatus(WsStatus.EXCEPTION);
					log("连接异常 开始重试：[" + e.getMessage() + "]");
					try {
						long sleepTime;
						List<Integer> intervals = connectConfig.getRetryIntervals();
						// With the default list 0, 1, 4, 10, failures wait 0, 1, 4 and then 10
						// seconds as retryCount goes from 1 to 4. The fifth failure waits 60
						// seconds and resets the count to 0, and the cycle repeats.
						if (retryCount < intervals.size()) {
							sleepTime = intervals.get(retryCount) * 1000;
							retryCount++;
							log("ws重试次数:" + retryCount + "|重试间隔" + sleepTime);
						} else {
							sleepTime = 60 * 1000;
							retryCount = 0;
							log("ws重试结束 等待60s");
						}
						sleepQuietly(sleepTime);
						// The count reaches 2 right after the second wait of each cycle, which is
						// after the 0 s and 1 s waits with the default list. A single-entry list
						// never reaches 2. disconnect() sets closed, which ends this loop, and
						// initHeartbeat() then restarts the config loader.
						if (retryCount == 2) {// 重试2次后断开并重新获取idc配置
							log("重试结束,断开连接,重新获取idc配置:");
							disconnect();
							initHeartbeat();
						}
					} catch (Exception ex) {
						log(ex.toString());
					}
				}
			}
		}
	}

	/**
	 * A single listener is shared by every socket this object creates. Its id history is cleared
	 * on each connect, connect error and disconnect.
	 */
	private WebSocketAdapter wsListener = new WebSocketAdapter() {
		/**
		 * 已接收的可靠消息id,用于去重
		 */
		private LinkedList<String> receivedMessageIds = new LinkedList<>();

		@Override
		public void onConnected(WebSocket websocket, Map<String, List<String>> headers) {
			super.onConnected(websocket, headers);
			if (receivedMessageIds != null) {
				receivedMessageIds.clear();
			}
			log("onConnected");
			startHeartbeat(websocket);
			updateStatus(WsStatus.CONNECTED);
		}

		@Override
		public void onConnectError(WebSocket websocket, WebSocketException exception) {
			super.onConnectError(websocket, exception);
			log("onConnectError");
			updateStatus(WsStatus.EXCEPTION);
			// Besides clearing state, this also schedules the 10-second reconnect.
			clearReceivedState();
		}

		@Override
		public void onTextMessage(WebSocket websocket, String text) {
			super.onTextMessage(websocket, text);
			try {
				log("onTextMessage:" + text);
				JSONObject json = new JSONObject(text);
				int qos = json.optInt("qos");// 可靠消息
				if (qos > 0) {
					String msgId = json.optString("msgId");
					if (!TextUtils.isEmpty(msgId)) {// 发送回执
						log("发送回执:" + msgId);
						webSocket.a(WsMessageUtils.buildAckMessage(msgId));
					}
					if (qos == 1) {
						if (receivedMessageIds.contains(msgId)) {// 丢弃重复消息
							return;
						}
						// The history is trimmed in batches. At 500 ids the oldest 200 are
						// dropped, leaving 300 plus the new id, so contains() scans at most 500
						// entries.
						if (receivedMessageIds.size() >= 500) {
							for (int i = 0; i < 200; i++) {
								receivedMessageIds.remove(0);
							}
						}
						receivedMessageIds.add(msgId);
					}
				}
				// The dispatcher reports the message only when the connection's type parameter is
				// "3" and qos is above 0.
				eventDispatcher.dispatch(connectConfig, json);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// This check sits outside the try, so text that fails JSON parsing still reaches the
			// parser if it passes.
			if (WsMessageUtils.isValidMessage(text)) {
				if (parseManager != null) {
					parseManager.put(text);
				}
			}
		}

		// Reports DISCONNECTED and schedules a reconnect even when disconnect() started the close.
		// The scheduled callback then stops on the closed flag.
		@Override
		public void onDisconnected(WebSocket websocket, WebSocketFrame serverCloseFrame, WebSocketFrame clientCloseFrame, boolean closedByServer) {
			super.onDisconnected(websocket, serverCloseFrame, clientCloseFrame, closedByServer);
			log("onDisconnected closedByServer:" + closedByServer);
			if (clientCloseFrame != null) {
				// Local close code
				int closeCode = clientCloseFrame.q();
				// Close reason
				String closeReason = clientCloseFrame.r();

				log("CloseCode:" + closeCode + ",Reason=" + closeReason);
				if (1002 == closeCode) {
				}
			}
			updateStatus(WsStatus.DISCONNECTED);
			clearReceivedState();
		}

		// Used by both the error path and the disconnect path. It marks the link as not connected
		// so a later connect() can run, forgets the ids, and queues the delayed reconnect.
		private void clearReceivedState() {
			connected.set(false);
			if (receivedMessageIds != null) {
				receivedMessageIds.clear();
			}
			scheduleReconnect();
		}
	};

	/**
	 * A null status is ignored, and a status equal to the last one delivered is not repeated.
	 * While no listener is set, nothing is recorded.
	 */
	private void updateStatus(WsStatus status) {
		if (status == null) {
			return;
		}
		if (statusListener != null) {
			if (status != this.status) {
				statusListener.onWsStatusChange(status);
			}
			this.status = status;
		}
	}
}
