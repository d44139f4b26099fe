/*
 * Tests the facade's data calls by reading the results back from the collector's payloads and from
 * the SDK's storage. fetchSettings swaps the settings the collector serves and makes the SDK fetch
 * them at once, and an @After resets the served settings to FULL_COLLECTION. Records reach the
 * collector either when a queue fills or through sendAllData, and awaitPayload waits for a payload
 * of a given queue whose field contains a marker. awaitList then unpacks the Base64 JSON lists
 * that some queues send.
 */
package com.mivaro.statistics;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mivaro.statistics.agent.outenum.AppLaunchType;
import com.mivaro.statistics.agent.outenum.ModuleDataType;
import com.mivaro.statistics.beans.MiniProgramErr;

import android.app.Activity;
import android.util.Base64;

import app.crash.KeyValueStore;
import ct0000.ct0001.tasks.StatisticsService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The facade's data calls, read back from the stand-in collector and the SDK's storage.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CloudytraceStatisticsProcessorDataTest extends StatisticsTestBase {

    @After
    public void serveFullSettings() {
        // Without this reset, settings served for one test would be fetched by the next test's
        // SDK.
        server.collector.setSettings(FULL_COLLECTION);
    }

    /** Has the SDK fetch these settings from the collector. */
    private static void fetchSettings(String json) {
        server.collector.setSettings(json);
        // uploadSampling makes the SDK fetch the settings now instead of on its own schedule.
        StatisticsService.getInstance().getUploader().uploadSampling();
    }

    private static String fullWith(String keys) {
        // substring(1) drops FULL_COLLECTION's opening brace, so the given keys come first. For
        // example, "\"businessErrorSamp\":0" becomes "{\"businessErrorSamp\":0," followed by the
        // rest of FULL_COLLECTION.
        return "{" + keys + "," + FULL_COLLECTION.substring(1);
    }

    /** The Base64 JSON list under the key in the field of a payload sent for the queue. */
    private static JSONArray awaitList(String queueName, String field, String key) throws Exception {
        String json = awaitPayload(queueName, field, key).get(field);
        // The field holds a JSON object whose key maps to NO_WRAP Base64 of UTF-8 JSON array text,
        // and it is decoded in that order.
        return new JSONArray(new String(Base64.decode(new JSONObject(json).getString(key), Base64.NO_WRAP), UTF_8));
    }

    private static MiniProgramErr miniErr(String type, String code) {
        return new MiniProgramErr("mp", "tvsports", "1.0", "2.0", "/live", type, "detail", code, "getList", "5", "", "");
    }

    @Test
    public void settingsSwitchCollectionAndHandTheLogRuleToTheListener() throws Exception {
        List<String> rules = new ArrayList<>();
        // Each listener call is recorded as its four values joined with commas. The test expects
        // exactly one entry, so the first fetch (collectSwitch 0) must not call the listener.
        CloudytraceConfig.setCloudytraceListener((code, conf, normal, urgent) -> rules.add(code + "," + conf + "," + normal + "," + urgent));
        try {
            fetchSettings("{\"collectSwitch\":0}");
            // With collectSwitch 0 the service is not ready, and the "whileOff" record made then
            // must never reach a payload.
            assertFalse(StatisticsService.getInstance().isReadyToCollect());
            CloudytraceStatisticsProcessor.setCustomData("info", "whileOff", "x", false, true);
            fetchSettings(FULL_COLLECTION.replace("\"customConf\":\"conf\",\"logSamp\":1", "\"customConf\":\"rule\",\"logSamp\":0"));
            assertEquals(Collections.singletonList("0,rule,false,true"), rules);
            assertEquals("rule", CloudytraceStatisticsProcessor.getCustomSampling());
            assertFalse(CloudytraceStatisticsProcessor.isLogFileSampling(false));
            // After the fetch with logSamp 0, isLogFileSampling returns false for false and true
            // for true.
            assertTrue(CloudytraceStatisticsProcessor.isLogFileSampling(true));
            CloudytraceStatisticsProcessor.setCustomData("info", "whileOn", "y", false, true);
            idleWork();
            String data = awaitPayload("sendQueueCustom", "custom_data", "|whileOn|").get("custom_data");
            assertFalse(data, data.contains("whileOff"));
        } finally {
            CloudytraceConfig.setCloudytraceListener(null);
        }
    }

    @Test
    public void customDataReachesTheCollector() throws Exception {
        Map<String, Object> values = new LinkedHashMap<>();
        values.put("name", "tv");
        values.put("live", true);
        values.put("count", 3);
        CloudytraceStatisticsProcessor.setCustomData("info", "plain", "v1");
        CloudytraceStatisticsProcessor.setCustomData("ERROR", "fail", "boom");
        CloudytraceStatisticsProcessor.setCustomData("ERROR", "module", "detail", values, false, true);
        idleWork();
        String data = awaitPayload("sendQueueCustom", "custom_data", "|detail|").get("custom_data");
        // Records in one payload are joined by "#@#", and each record ends "|level||key|value".
        String[] records = data.split("#@#");
        assertEquals(3, records.length);
        assertTrue(records[0], records[0].endsWith("|info||plain|v1"));
        // ERROR data goes Base64-encoded: "boom", then the map's string value "tv".
        assertTrue(records[1], records[1].endsWith("|ERROR||fail|Ym9vbQ=="));
        // Map entries are written as "key:value:type" and joined by "#$#", in LinkedHashMap
        // insertion order. The string value is Base64 with type S, the boolean is B and the
        // integer is D.
        assertTrue(data, data.endsWith("|ERROR||detail|name:dHY=:S#$#live:true:B#$#count:3:D"));
    }

    @Test
    public void customDataIsSampledByTheRatioAndSentWhenTheQueueFills() throws Exception {
        // With customratio 0, none of the 500 records passed with true appear, while the 21 passed
        // without that flag are all kept.
        fetchSettings(FULL_COLLECTION.replace("\"customratio\":100", "\"customratio\":0"));
        for (int i = 0; i < 500; i++) {
            CloudytraceStatisticsProcessor.setCustomData("info", "sampled", i, true);
        }
        String longText = new String(new char[4001]).replace('\0', 'x');
        // Twenty-one records are enough to make the queue send by itself; no sendAllData call is
        // made here.
        for (int i = 0; i < 21; i++) {
            CloudytraceStatisticsProcessor.setCustomData("info", "kept" + i, i == 0 ? longText : i);
        }
        idleWork();
        String data = awaitPayload("sendQueueCustom", "custom_data", "|kept0|").get("custom_data");
        assertFalse(data, data.contains("sampled"));
        String[] records = data.split("#@#");
        assertEquals(21, records.length);
        // A 4001-character value is cut to 4000 characters and "..." is appended.
        // longText.substring(1) is exactly 4000 x's.
        assertTrue(records[0].endsWith("|kept0|" + longText.substring(1) + "..."));
    }

    @Test
    public void busiExceptionDataFollowsTheGatesAndIsSentWhenTheQueueFills() throws Exception {
        fetchSettings(fullWith("\"businessErrorSamp\":0"));
        CloudytraceStatisticsProcessor.setBusiExceptionData("mod", "page", "func", "500", "E", "msg", "3", "trace", "err");
        for (int i = 0; i < 11; i++) {
            CloudytraceStatisticsProcessor.setBusiExceptionData("mod", "page", "func", "200", "N" + i, "12", i == 0 ? "2" : "1", "trace", "ok");
        }
        idleWork();
        JSONArray list = awaitList("sendQueueBusiJson", "businessError_json_data", "businessDataList");
        assertEquals(11, list.length());
        JSONObject first = list.getJSONObject(0);
        assertEquals("page", first.getString("activityName"));
        assertEquals("N0", first.getString("errorDetail"));
        // The first entry is the one with status "2", and its page, detail and etype come through
        // as activityName, errorDetail and etype.
        assertEquals("2", first.getString("status"));
        assertEquals("ok", first.getString("etype"));
        assertFalse(list.toString().contains("\"status\":\"3\""));
    }

    @Test
    public void busiErrorsAreFilteredAndSentAsTextWithoutTheJsonSwitch() throws Exception {
        // With businessErrorJsonSwitch 0, the records go to sendQueueBusi as text instead of the
        // JSON queue.
        fetchSettings(fullWith("\"businessErrorJsonSwitch\":0"));
        // A repeated error counts once; a record without its type is dropped.
        for (int i = 0; i < 3; i++) {
            CloudytraceStatisticsProcessor.setBusiExceptionData("mod", "page", "func", "500", "E0", "msg", "3", "", "err");
        }
        CloudytraceStatisticsProcessor.setBusiExceptionData("mod", "page", "func", "500", "E1", "msg", "3", "", "");
        for (int i = 1; i <= 10; i++) {
            // The count works out as E0 once (repeated three times), E1 with an empty type
            // dropped, then E1 to E10 from this loop: 1 + 10 = 11 records.
            CloudytraceStatisticsProcessor.setBusiExceptionData("mod", "page", "func", "500", "E" + i, "msg", "3", "", "err");
        }
        idleWork();
        String data = awaitPayload("sendQueueBusi", "businessError_data", "|mod|").get("businessError_data");
        String[] records = data.split("#@#");
        assertEquals(11, records.length);
        // Fields are pipe-separated, and the detail argument appears in Base64.
        assertTrue(records[0], records[0].contains("|mod|page|func|500|RTA=|msg|3||err|"));
    }

    @Test
    public void perfDataIsSentWithTheSysInfo() throws Exception {
        CloudytraceStatisticsProcessor.setPerfData("12.5", "40960", "shown", "1920x1080", "58");
        idleWork();
        // sendAllData flushes queues that are not full, which is why these tests call it after
        // idleWork.
        StatisticsService.getInstance().sendAllData();
        String perf = awaitPayload("sendQueueSysInfo", "perf_data", "|12.5|").get("perf_data");
        assertTrue(perf, perf.endsWith("|12.5|40960|shown|1920x1080|58"));
    }

    @Test
    public void moduleTimingIsRecordedUnderTheReturnedId() throws Exception {
        String id = CloudytraceStatisticsProcessor.moduleStart("home", "http://tv/list");
        assertNotNull(id);
        long t = System.currentTimeMillis();
        // The six times pair up as spans of 10 (t to t+10), 15 (t+20 to t+35) and 20 (t+40 to
        // t+60), which the field differences below check.
        CloudytraceStatisticsProcessor.setModuleTime(id, t, t + 10, t + 20, t + 35, t + 40, t + 60);
        CloudytraceStatisticsProcessor.setModuleInitTimeData(ModuleDataType.viewStart, id);
        CloudytraceStatisticsProcessor.setModuleInitTimeData(ModuleDataType.viewEnd, id);
        CloudytraceStatisticsProcessor.setModuleInitTimeData(ModuleDataType.moduleEnd, id);
        idleWork();
        StatisticsService.getInstance().sendAllData();
        // split takes a regex, so the pipe is escaped.
        String[] f = awaitPayload("sendQueueFst", "fst_data", "|home|").get("fst_data").split("\\|");
        assertEquals("aHR0cDovL3R2L2xpc3Q=", f[2]);
        // http, json and jsonToBean spans as set; the view span and the module end are stamped.
        assertEquals(10, Long.parseLong(f[5]) - Long.parseLong(f[4]));
        assertEquals(15, Long.parseLong(f[7]) - Long.parseLong(f[6]));
        // The view start, view end and module end are stamped when called, in that order, so the
        // values never decrease.
        assertTrue(Long.parseLong(f[8]) <= Long.parseLong(f[9]) && Long.parseLong(f[9]) <= Long.parseLong(f[10]));
        assertTrue(Long.parseLong(f[3]) <= Long.parseLong(f[10]));
        assertEquals(20, Long.parseLong(f[12]) - Long.parseLong(f[11]));
        assertNull(CloudytraceStatisticsProcessor.moduleStart("", "http://tv/list"));
        // An empty module name or a null URL makes moduleStart return null.
        assertNull(CloudytraceStatisticsProcessor.moduleStart("home", null));
    }

    @Test
    public void appLaunchTimeIsSent() throws Exception {
        CloudytraceStatisticsProcessor.setAppLaunchTimeData(AppLaunchType.icon, "MainActivity", 1234);
        CloudytraceStatisticsProcessor.setAppLaunchTimeData(AppLaunchType.thirdParty, "Negative", -1);
        CloudytraceStatisticsProcessor.setAppLaunchTimeData(null, "NoType", 5);
        idleWork();
        StatisticsService.getInstance().sendAllData();
        String acs = awaitPayload("sendQueueAcs", "acs_data", "|MainActivity|").get("acs_data");
        assertTrue(acs, acs.endsWith("|1234|MainActivity|icon"));
        // The record with duration -1 and the one with a null type are both dropped, leaving one
        // record.
        assertEquals(1, acs.split("#@#").length);
    }

    @Test
    public void moduleAndLaunchDataNeedTheSampledStrategy() throws Exception {
        // With sampling 2 the SDK is ready to collect, yet it starts no module and queues no
        // launch record.
        fetchSettings(FULL_COLLECTION.replace("\"sampling\":1", "\"sampling\":2"));
        assertTrue(StatisticsService.getInstance().isReadyToCollect());
        assertNull(CloudytraceStatisticsProcessor.moduleStart("home", "http://tv/list"));
        CloudytraceStatisticsProcessor.setAppLaunchTimeData(AppLaunchType.icon, "MainActivity", 1234);
        idleWork();
        assertTrue(StatisticsService.getInstance().acsQueue.isEmpty());
    }

    @Test
    public void miniProgramErrorsAreSentAndBadInputIsRejected() throws Exception {
        // A null error, an empty one and one with type "2" must each throw
        // IllegalArgumentException.
        for (MiniProgramErr bad : new MiniProgramErr[]{null, new MiniProgramErr(), miniErr("2", "E")}) {
            try {
                CloudytraceStatisticsProcessor.miniProgramError(bad);
                fail("accepted " + bad);
            } catch (IllegalArgumentException expected) {
            }
        }
        // Eleven errors, the first of them reported twice.
        CloudytraceStatisticsProcessor.miniProgramError(miniErr("0", "E0"));
        for (int i = 0; i < 11; i++) {
            // Twelve calls send E0 twice. The list has 11 entries, the first with errorType "0"
            // and the last with errorCode E10.
            CloudytraceStatisticsProcessor.miniProgramError(miniErr(i == 0 ? "0" : "1", "E" + i));
        }
        idleWork();
        JSONArray list = awaitList("sendQueueMiniProgramError", "miniProgramError_data", "miniProgramErrorDataList");
        assertEquals(11, list.length());
        assertEquals("0", list.getJSONObject(0).getString("errorType"));
        assertEquals("E10", list.getJSONObject(10).getString("errorCode"));
        fetchSettings(fullWith("\"miniProgramErrorSamp\":0"));
        // Once miniProgramErrorSamp is 0, a null error no longer throws; the test passes as long
        // as this call returns.
        CloudytraceStatisticsProcessor.miniProgramError(null);
    }

    @Test
    public void userLocationAndExclusiveInfoAreKept() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CloudytraceStatisticsProcessor.setUserId("u1", "vip", "1");
        CloudytraceStatisticsProcessor.setCustomLocation("118.8", "Jiangsu", "Nanjing", "32.1", "320100", "Zhongshan Rd");
        // Null slots come out as empty strings in slots xclsv0 to xclsv9.
        CloudytraceStatisticsProcessor.refreshAppExclusiveInfo("tv", null, null, null, null, null, null, null, null, "x9");
        CloudytraceStatisticsProcessor.setPageTraceName(activity, "LiveHall");
        idleWork();
        KeyValueStore stored = new KeyValueStore(RuntimeEnvironment.getApplication());
        String[] keys = {"userId", "userLevel", "isSuper", "longitude", "latitude", "locationProvince", "locationCity", "locationStreet", "locationCode"};
        // locationCode reads "0" here, not the code passed to setCustomLocation.
        String[] expected = {"u1", "vip", "1", "118.8", "32.1", "Jiangsu", "Nanjing", "Zhongshan Rd", "0"};
        for (int i = 0; i < keys.length; i++) {
            assertEquals(keys[i], expected[i], stored.getValue(keys[i]));
        }
        assertEquals("", stored.getValue("locationCountry"));
        CloudytraceStatisticsProcessor.postErrorData("stack");
        // The page trace name appears in crash_data as "@LiveHall;".
        Map<String, String> report = awaitPayload("sendQueueCrash", "crash_data", "@LiveHall;");
        String sys = report.get("sys_data");
        assertTrue(sys, sys.contains("|Jiangsu|Nanjing|") && sys.contains("|u1|") && sys.endsWith("|118.8|32.1||Zhongshan Rd|vip|1|0"));
        String crash = report.get("crash_data");
        // Field 17 of crash_data, counting from zero, is the Base64 of the JSON object that holds
        // the exclusive slots.
        String exclusive = new String(Base64.decode(crash.split("\\|")[17], Base64.NO_WRAP), UTF_8);
        JSONObject slots = new JSONObject(exclusive);
        assertEquals("tv", slots.getString("xclsv0"));
        assertEquals("", slots.getString("xclsv1"));
        assertEquals("x9", slots.getString("xclsv9"));
    }
}
