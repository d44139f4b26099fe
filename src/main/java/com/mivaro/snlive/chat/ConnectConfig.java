/*
 * Holds WebSocket connection settings: the address, a cookie, retry waits, the heartbeat interval,
 * query parameters, and the sessionId value that WsConnection uses as the address of its config
 * request. The nested builder collects the values and fills defaults in build(). WsConnection
 * reads these fields and writes timeout back at run time when a config fetch succeeds.
 */
package com.mivaro.snlive.chat;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ConnectConfig {

	private String url;
	private String cookie;
	/**
	 * Entry i is the wait before the next attempt after failure i+1 in WsConnection's connect
	 * loop. Once the list runs out, the loop waits 60 seconds and starts over from the first
	 * entry.
	 */
	private List<Integer> retryIntervals;// 重连间隔,秒
	private int timeout;// 心跳间隔,秒
	/**
	 * WsConnection skips entries with empty values when it builds the address. EventDispatcher
	 * reads the keys "type" and "deviceId".
	 */
	private Map<String, String> params;// 追加在websocket请求地址后的参数
	private String sessionId;// 获取idc配置的请求参数

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getCookie() {
		return cookie;
	}

	public void setCookie(String cookie) {
		this.cookie = cookie;
	}

	public List<Integer> getRetryIntervals() {
		return retryIntervals;
	}

	public void setRetryIntervals(List<Integer> retryIntervals) {
		this.retryIntervals = retryIntervals;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public Map<String, String> getParams() {
		return params;
	}

	public void setParams(Map<String, String> params) {
		this.params = params;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	/**
	 * The setters return the builder for chaining, and nothing is checked before build(). The
	 * built config gets the same list and map references, not copies.
	 */
	public static class ConnectConfigBuilder {
		private String url;
		private String cookie;
		private Map<String, String> params;
		private List<Integer> retryIntervals;
		private int timeout;
		private String sessionId;

		public ConnectConfigBuilder setCookie(String cookie) {
			this.cookie = cookie;
			return this;
		}

		public String getUrl() {
			return url;
		}

		public ConnectConfigBuilder setUrl(String url) {
			this.url = url;
			return this;
		}

		public ConnectConfigBuilder setTimeout(int timeout) {
			this.timeout = timeout;
			return this;
		}

		public ConnectConfigBuilder setRetryIntervals(List<Integer> retryIntervals) {
			this.retryIntervals = retryIntervals;
			return this;
		}

		public ConnectConfigBuilder setParams(Map<String, String> params) {
			this.params = params;
			return this;
		}

		public ConnectConfigBuilder setSessionId(String sessionId) {
			this.sessionId = sessionId;
			return this;
		}

		public ConnectConfig build() {
			ConnectConfig config = new ConnectConfig();
			config.setUrl(url);
			config.setCookie(cookie);
			// Without a list, every built config shares the default list, which Arrays.asList
			// makes fixed-size, so no entries can be added to it or removed from it.
			if (retryIntervals == null) {
				config.setRetryIntervals(defaultRetryIntervals);
			} else {
				config.setRetryIntervals(retryIntervals);
			}
			// Zero counts as unset, so a builder that was never given a timeout yields 10. A
			// negative value passes through unchanged, and HeartbeatTimer then falls back to 10
			// seconds.
			config.setTimeout(timeout == 0 ? 10 : timeout);
			config.setParams(params);
			config.setSessionId(sessionId);
			return config;
		}
	}

	/**
	 * The default waits are 0, 1, 4 and then 10 seconds before successive retries.
	 */
	private final static List<Integer> defaultRetryIntervals = Arrays.asList(0, 1, 4, 10);// 默认重试间隔,秒
}
