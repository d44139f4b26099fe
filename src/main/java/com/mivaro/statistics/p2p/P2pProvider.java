/*
 * Takes a JSON string, parses it as an array or a single object, and forwards each non-empty map
 * to CloudytraceStatisticsProcessor.setCustomData under "info" and "PEERRecord". Nothing is
 * recorded when the configured customRatio is 0. Input that is neither an array nor an object is
 * ignored. Any exception is logged, not thrown.
 */
package com.mivaro.statistics.p2p;

import com.mivaro.statistics.CloudytraceStatisticsProcessor;

import ct0000.ct0001.tasks.StatisticsService;
import ct0000.ct0001.ct0000.json.JsonType;
import ct0000.ct0001.ct0000.database.LogFileHelper;
import app.crash.TraceLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class P2pProvider {
	
	public static void deliverListenResult(String flag) {

		TraceLog.logDebug("P2pProvider, Call From C Java Static Method flag="
				+ flag);

		try {
			int customRatio = StatisticsService.getInstance().getSettings().customRatio;
			if(customRatio == 0){
				TraceLog.logWarn("P2pProvider, 自定义采集采样率为0，无需采集");
				return;
			}
			JsonType jsonType = LogFileHelper.getJsonType(flag);
			if (JsonType.JSON_TYPE_ARRAY == jsonType) {
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				JSONArray jsonArray = new JSONArray(flag);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject childJsonObject = jsonArray.getJSONObject(i);
					Map<String, Object> map = LogFileHelper
							.parseJsonToMap(childJsonObject.toString());
					list.add(map);
				}
				TraceLog.logDebug("P2pProvider, deliverListenResult, list = "
						+ list);
				for (int i = 0; i < list.size(); i++) {
					Map<String, Object> map = list.get(i);
					if(null != map && map.size() != 0){
						// Only the last array entry gets both flags true: three entries give
						// (false,false), (false,false), (true,true); if the last map is empty it
						// is skipped and no call gets true.
						if (i == list.size() - 1) {
							CloudytraceStatisticsProcessor.setCustomData("info",
									"PEERRecord", map, true, true);
						} else {
							CloudytraceStatisticsProcessor.setCustomData("info",
									"PEERRecord", map, false, false);
						}
					}
				}
			} else if (JsonType.JSON_TYPE_OBJECT == jsonType) {
				Map<String, Object> map = LogFileHelper.parseJsonToMap(flag);
				TraceLog.logDebug("P2pProvider, deliverListenResult, map = "
						+ map);
				// A lone object is sent with the flags false, true, unlike the array's last entry.
				CloudytraceStatisticsProcessor.setCustomData("info",
						"PEERRecord", map, false, true);
			}
		} catch (Exception e) {
			TraceLog.logException("deliverListenResult Exception", e);
		}
	}

}
