/*
 * Forwards custom statistics events, with the fixed key "eventName" as the first argument, to a
 * four-argument overload that does nothing.
 */
package com.mivaro.dpl.biz.utils;

import java.util.Map;

public class StatisTools {

	private static final String EVENT_NAME = "eventName";
	
	public static void customEvent(String eventId, String extra, Map map){
		customEvent(EVENT_NAME, eventId,  extra, map);
    }
	
	/**空实现，不做任何统计**/
	public static void customEvent(String eventId , String key, String extra, Map map){
    }
    
}
