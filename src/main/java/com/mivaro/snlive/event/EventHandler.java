/*
 * Receives a named event with string parameters. EventDispatcher creates it reflectively and calls
 * it on the main thread.
 */
package com.mivaro.snlive.event;

import java.util.Map;

public interface EventHandler {
	public void onEvent(String eventId, Map<String, String> map);
}
