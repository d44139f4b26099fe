/*
 * Forwards selected incoming messages to a pluggable EventHandler as receiveSignalMessage events.
 * The handler is created once by reflection from the class that LogHandlerRegistry holds. With no
 * class, or if creation fails, dispatch does nothing. A qualifying message is flattened into a
 * string map and handed to the handler on the main-thread executor, where failures are only
 * logged.
 */
package com.mivaro.snlive.event;

import com.mivaro.snlive.LogHandlerRegistry;
import com.mivaro.snlive.chat.ConnectConfig;
import com.mivaro.snlive.chat.executor.ExecutorFactory;
import com.mivaro.snlive.logging.ObservableLogger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class EventDispatcher {

	private EventHandler handler;
	private ObservableLogger logger;

	public EventDispatcher() {
		Class<? extends EventHandler> handlerClass = LogHandlerRegistry.getInstance().getHandlerClass();
		try {
			// newInstance needs an accessible no-argument constructor. Any failure leaves handler
			// null and is only printed.
			handler = handlerClass != null ? handlerClass.newInstance() : null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setLogger(ObservableLogger logger) {
		this.logger = logger;
	}

	/**
	 * Type "3" with qos 1 is reported, while type "2" or qos 0 is not. config must be non-null
	 * whenever a handler exists.
	 */
	public void dispatch(ConnectConfig config, JSONObject msg) {
		if (handler != null) {
			Map<String, String> params = config.getParams();
			if (params != null && params.containsKey("type")) {
				String type = params.get("type");
				if (String.valueOf(3).equals(type) && msg.optInt("qos") > 0) {// 仅在 type 为 3 且为可靠消息时上报
					if (!msg.has("deviceId")) {// 消息中没有 deviceId 时补充连接参数中的值
						String deviceId = params.get("deviceId");
						try {
							msg.put("deviceId", deviceId);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// The task copies the message into its map here, on the caller's thread, so
					// later changes to msg do not reach the handler.
					ExecutorFactory.mainThread().execute(new EventTask("receiveSignalMessage", msg));
				}
			}
		}
	}

	private class EventTask implements Runnable {
		private String eventType;
		private Map<String, String> eviMap;

		public EventTask(String eventType, JSONObject evi) {
			this.eventType = eventType;
			this.eviMap = new HashMap<>();
			// Every value is stored in its optString form, so nested objects and arrays arrive as
			// JSON text and numbers as strings.
			Iterator<String> keys = evi.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				eviMap.put(key, evi.optString(key));
			}
		}

		@Override
		public void run() {
			if (logger != null) {
				logger.log("日志上报", "eventType=" + eventType + "|eviMap=" + eviMap.toString());
			}
			// Catching Throwable keeps a failing handler from escaping into the main-thread
			// executor; the result is only logged.
			try {
				handler.onEvent(eventType, eviMap);
				if (logger != null) {
					logger.log("日志上报", "上报成功");
				}
			} catch (Throwable e) {
				if (logger != null) {
					logger.log("日志上报", "上报失败:" + e.getMessage());
				}
			}

		}
	}
}
