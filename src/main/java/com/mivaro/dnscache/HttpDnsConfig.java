/*
 * Holds the HTTP DNS settings the config server returns and applies them to the rest of the SDK.
 * pullConfig throttles and schedules a ConfigFetchTask, which calls requestConfig for each server
 * it tries. The HttpDns field of a 200 response goes to parseConfig. parseConfig saves the text,
 * updates the support list and enabled flag, reads tuning values from commonConfig and picks main
 * and backup providers by weight. It then configures the policy and stats, refreshes hosts and
 * starts the timer. loadCachedConfig feeds saved text back through parseConfig when every server
 * fails.
 */
package com.mivaro.dnscache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.mivaro.dnscache.model.SdkInfo;
import com.mivaro.dnscache.net.HttpRequester;
import com.mivaro.dnscache.net.HttpResult;
import com.mivaro.dnscache.net.RequestConfig;
import com.mivaro.dnscache.resolver.DnsProvider;
import com.mivaro.dnscache.resolver2.DnsResolver;
import com.mivaro.dnscache.resolver2.HttpDnsUtils;
import com.mivaro.dnscache.resolver2.JsonUtils2;
import com.mivaro.dnscache.resolver2.PrefsUtil;
import com.mivaro.dnscache.resolver2.ReportBridge;
import com.mivaro.dnscache.stats.DnsErrorStats;
import com.mivaro.dnscache.stats.DnsLinkStats;
import com.mivaro.dnscache.stats.DnsPerfStats;
import com.mivaro.dnscache.task.TaskExecutor;

import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * DNS 配置信息
 */
public final class HttpDnsConfig {
    public static boolean enabled = false;
    public boolean netCheck;
    public boolean useEncryptApi;
    public boolean zdnsHostCheck;
    public boolean zdnsHostJudge;
    public boolean backupOpen;
    public String pubDnsServer;
    /**
     * Timeout threshold from dnsserver_time; only positive values replace the current one.
     */
    public int dnsServerThresholdMs;
    public int hijackWaitTimeout;
    /**
     * Number of RefreshTask ticks between stats uploads; only positive server values are taken.
     */
    public int uploadTimeSec;
    public int hsrcStat;
    public int ipPrefer;
    public int dnsServerOpen;
    /**
     * Hosts the SDK resolves. It is null until a response lists HttpDnsDomain, and it is kept as
     * is when a later response lists none.
     */
    public List domainSupportList;
    private DnsProvider mainDnsType;
    public DnsProvider backupDnsType;
    public String snScheme;
    public String snServerIp;
    public String snAccountId;
    public String snServerDomainList;
    public String snServerIpList;
    public int snServerConnTimeout;

    public String jxScheme;
    public String jxServerIp;
    public String jxAccountId;
    public String jxServerDomainList;
    public String jxServerIpList;
    public int jxServerConnTimeout;

    /**
     * 拉取MAAConfig 参数
     */
    private String configKey;
    /**
     * True until the first config is applied; on a sync apply it gates the one-time refresh of all
     * hosts.
     */
    private boolean firstLoad;
    private Context context;
    /**
     * Config server (host or host:port) that answered last, tried first by the next pull; the app
     * may set it before the first pull.
     */
    public volatile String lastSuccessHost;

    /**
     * The config server domains; the app's setting.
     */
    public static String[] defaultHosts = new String[]{"cfg-primary.example", "cfg-secondary.example"};

    private static Object lock = new Object();

    /**
     * 上次拉取config 的时间
     */
    volatile long lastPullTime;
    /**
     * 配置拉取任务是否已执行完成
     */
    public volatile boolean pulling;

    /**
     * 随机数
     */
    private static Random random = new Random();

    HttpDnsConfig(Context context, String configKey) {
        this.context = context;
        this.configKey = configKey;
        this.firstLoad = true;
    }

    /**
     * 按 2:1 的概率决定两个配置域名的先后顺序
     */
    static String[] orderHosts(String first, String second) {
        Random rand = new Random();
        String[] hosts = new String[2];
        // nextInt(3) gives 0, 1 or 2, and both 0 and 1 keep the given order, so the first host
        // leads two times in three.
        if (rand.nextInt(3) < 2) {
            hosts[0] = first;
            hosts[1] = second;
        } else {
            hosts[0] = second;
            hosts[1] = first;
        }
        return hosts;
    }

    final boolean requestConfig(String sdkInfo, boolean sync, String serverDomain) {
        String url = "";
        boolean success = false;
        // The static lock serialises every config request and parse, so concurrent fetch tasks
        // apply configs one at a time.
        synchronized (lock) {
            try {
                HttpRequester client = new HttpRequester();
                String jsonString = JsonUtils2.toJsonString(Arrays.asList(new SdkInfo(sdkInfo)));

                // An empty serverDomain falls back to the first default host.
                if (!TextUtils.isEmpty(serverDomain)) {
                    url = "http://HOST/maa/getConfigByAreaAll.do".replace("HOST", serverDomain);
                } else {
                    url = "http://" + defaultHosts[0] + "/maa/getConfigByAreaAll.do";
                }
                HttpDnsUtils.debugWithTag("getconfig", "url :" + url + ", request :" + jsonString);
                RequestConfig request = new RequestConfig(url);


                // When the target is an IP address, the Host header names the first default
                // domain, so the request carries the same virtual host as a domain request.
                if (!TextUtils.isEmpty(serverDomain) && HttpDnsUtils.isIpAddress(serverDomain)) {

                    request.setHeaders(Collections.singletonMap("Host", defaultHosts[0]));
                }

                request.setMethod("POST");
                request.setConnectTimeout(5000);
                request.setReadTimeout(5000);
                request.setBody(jsonString);

                HttpResult result = client.request(request);
                int errorCode = result.getStatusCode();
                // Only a 200 response whose JSON root has an HttpDns string reaches parseConfig. A
                // missing field throws JSONException, which is handled below like any other
                // failure.
                if (errorCode == HttpURLConnection.HTTP_OK) {
                    String configResponse = result.getBody();
                    HttpDnsUtils.debugWithTag("getconfig", "response =" + configResponse);
                    JSONObject jRoot = new JSONObject(configResponse);
                    String httpDns = jRoot.getString("HttpDns");
                    success = this.parseConfig(httpDns, sync);
                } else {
                    HttpDnsUtils.debugWithTag("getconfig", "getMAAConfig errorCode =" + errorCode);

                    // Non-200 codes are reported with the status and URL, and success stays false.
                    ReportBridge.sendDefaultCustomData("info", "snmaahttpdns_request",
                            HttpDnsUtils.mapOf("statusCode", errorCode, "url", url));
                }

            } catch (Exception e) {
                ReportBridge.sendDefaultCustomData("info", "snmaahttpdns_config",
                        HttpDnsUtils.mapOf("exname", e.getClass().getCanonicalName(), "exinfo", e.getMessage(), "exurl", url));
                HttpDnsUtils.errorWithTag("getconfig", e.toString());
            }
            return success;
        }
    }

    /**
     * 更新DNS 配置
     *
     * @return 是否成功
     * @throws JSONException
     */
    private boolean parseConfig(String str, boolean sync) throws JSONException {
        boolean firstUpdate = false;
        List tmpConfig = JsonUtils2.parseJsonList(str);

        // An empty list leaves every setting unchanged and returns false.
        if (tmpConfig.size() > 0) {
            //非空时缓存本次配置
            if (!TextUtils.isEmpty(str)) {
                // The raw text is saved as soon as the list is non-empty, before its first entry
                // is checked.
                PrefsUtil.putPref(this.context, "config", str);
                PrefsUtil.putPref(this.context, "lasttime", System.currentTimeMillis());
            }

            Map config = (Map) tmpConfig.get(0);

            if (config != null) {
                // Unboxing throws when HttpDnsStart is absent, and the exception goes to the
                // caller.
                boolean httpDnsStart = (Boolean) config.get("HttpDnsStart");

                String domains[] = (String[]) config.get("HttpDnsDomain");
                if (domains != null && domains.length > 0) {
                    this.domainSupportList = Arrays.asList(domains);

                    HttpDnsUtils.debug("domainSupportList: " + this.domainSupportList);

                    DnsErrorStats.getInstance().init(Arrays.asList(domains), httpDnsStart);
                }

                // enabled is updated even when the response carries no domains.
                DnsCacheManager.getInstance().enabled = httpDnsStart;

                String commonConfig = (String) config.get("commonConfig");
                if (commonConfig != null && commonConfig.length() > 0) {
                    JSONObject jRoot = new JSONObject(commonConfig);
                    //上传频率
                    int tmpIntValue = jRoot.optInt("upload_time", 5);
                    // Zero or negative upload and timeout values keep the previous settings.
                    if (tmpIntValue > 0) {
                        this.uploadTimeSec = tmpIntValue;
                    }
                    //超时阈值
                    tmpIntValue = jRoot.optInt("dnsserver_time", 1000);
                    if (tmpIntValue > 0) {
                        this.dnsServerThresholdMs = tmpIntValue;
                        HttpDnsUtils.debugWithTag("getconfig", "getMAAConfig dnsserver_threshold_time =" + this.dnsServerThresholdMs);
                    }

                    // Absent boolean flags take their defaults, so omitting one resets it rather
                    // than keeping the old value.
                    this.netCheck = jRoot.optBoolean("netcheck", false);
                    this.useEncryptApi = jRoot.optBoolean("useEncryptApi", false);
                    this.zdnsHostCheck = jRoot.optBoolean("zdnsHostCheck", false);
                    this.zdnsHostJudge = jRoot.optBoolean("zdnsHostjudge", false);
                    DnsCacheManager.getInstance().preferHttpDns = jRoot.optBoolean("httpdnsPerfer", true);

                    // backupOpen must be read before pickDnsType handles the backup list, because
                    // that call clears the backup provider when backupOpen is off.
                    this.backupOpen = (jRoot.optInt("backupOpen", 0) != 0);

                    this.pickDnsType(jRoot.optJSONArray("mainDnsList"), true);
                    this.pickDnsType(jRoot.optJSONArray("backupDnsList"), false);

                    this.ipPrefer = jRoot.optInt("ipPrefer", 0);
                    this.hsrcStat = jRoot.optInt("hsrcStat", 0);

                    this.dnsServerOpen = jRoot.optInt("dnsServerOpen", 0);

                    this.pubDnsServer = jRoot.optString("pubDnsServer", "");

                    this.hijackWaitTimeout = jRoot.optInt("hijackWaitTimeout", 10 * 1000);
                    this.snScheme = jRoot.optString("snScheme", "https");
                    this.snServerIp = jRoot.optString("snServerIp", "");
                    this.snAccountId = jRoot.optString("snAccountId", "ACCOUNT_ID_PLACEHOLDER");
                    this.snServerDomainList = jRoot.optString("snServerDomainList", "");
                    this.snServerIpList = jRoot.optString("snServerIpList", "");
                    this.snServerConnTimeout = jRoot.optInt("snServerConnTimeout", 5 * 1000);

                    this.jxScheme = jRoot.optString("jxScheme", "http");
                    this.jxServerIp = jRoot.optString("jxServerIp", "");
                    this.jxAccountId = jRoot.optString("jxAccountId", "");
                    this.jxServerDomainList = jRoot.optString("jxServerDomainList", "");
                    this.jxServerIpList = jRoot.optString("jxServerIpList", "");
                    this.jxServerConnTimeout = jRoot.optInt("jxServerConnTimeout", 5 * 1000);
                }

                // The policy is re-initialised on every applied config, with the chosen providers
                // and whether dnsServerOpen is non-zero.
                DnsCacheManager.getInstance().ipPolicy.init(this.mainDnsType, this.backupDnsType, this.dnsServerOpen != 0);

                // hsrcStat 1 starts per-provider performance stats and 2 starts link stats; any
                // other value starts neither.
                if (this.hsrcStat == 1) {
                    DnsPerfStats.getInstance().init(Arrays.asList(this.mainDnsType, this.backupDnsType));
                } else if (this.hsrcStat == 2) {
                    DnsLinkStats.getInstance().init(this.mainDnsType, this.backupDnsType);
                }

                // If ZDNS is the main or backup provider and zdnsHostCheck is on, a host check
                // runs; otherwise autoRefresh is set true.
                if ((this.mainDnsType == DnsProvider.ZDNS
                        || this.backupDnsType == DnsProvider.ZDNS)
                        && this.zdnsHostCheck) {
                    DnsResolver.getInstance().checkZdns("httpdns.zdns.cn");
                } else {
                    DnsCacheManager.getInstance().autoRefresh = true;
                }

                // A sync apply refreshes all listed domains once, on the first load with the
                // service on, and then defers the timer's first run because the hosts were just
                // fetched. A non-sync apply clears and reloads the whole cache instead.
                if (sync) {
                    if (this.firstLoad && httpDnsStart) {
                        DnsCacheManager.getInstance().refreshHosts(domains);
                        this.firstLoad = false;
                        firstUpdate = true;
                    }
                } else {
                    DnsCacheManager.getInstance().reloadCache();
                    this.firstLoad = false;
                }

                // startTimer ignores the call when the timer is already running.
                if (httpDnsStart) {
                    DnsCacheManager.getInstance().startTimer(firstUpdate);
                }

                // Any config with a non-null first entry counts as success, whatever it enabled.
                return true;
            }
        }

        return false;
    }

    /**
     * 根据权重，选取DNS Type
     *
     * @throws JSONException
     */
    private void pickDnsType(JSONArray jArray, boolean isMainDns) throws JSONException {

        // An absent or empty list leaves the previous provider for that slot unchanged.
        if (jArray == null || jArray.length() == 0) {

            return;
        }

        // Weighted pick: a draw r from 0 to 99 selects the entry whose range runs strictly between
        // the running sum and sum plus percent, and a percent of 100 wins outright. Example: with
        // entries of 30 and 70 percent and r = 50, the first is skipped (50 is not below 30) and
        // the second is selected (30 < 50 < 100). If no range holds r, selected stays 0.
        int priority = 0;
        int selected = 0;
        int randNum = random.nextInt(100);
        int sum = 0;

        for (int i = 0; i < jArray.length(); ++i) {
            JSONObject item = jArray.getJSONObject(i);
            priority = item.getInt("type");
            int percent = item.optInt("percent", 0);
            if (percent == 100) {
                selected = priority;
                break;
            } else {
                if (percent <= 0 || randNum <= sum
                        || randNum >= Math.min(sum + percent, 100)) {
                    sum += percent;
                } else {
                    selected = priority;
                    break;
                }
            }
        }

        if (isMainDns) {
            this.mainDnsType = DnsProvider.fromCode(selected);
        } else {
            // With backupOpen false the backup provider is null even though one was drawn.
            this.backupDnsType = this.backupOpen ? DnsProvider.fromCode(selected) : null;
        }
    }

    /**
     * 拉取 getConfig配置，距上次拉取不足 3 秒时跳过
     */
    public final void pullConfig(boolean isOnStartOrNetChanged) {
        // Nothing is fetched before init has started the manager.
        if (!DnsCacheManager.getInstance().started) {
            return;
        }
        // 60 * 50 is 3000 ms, so pulls within three seconds of the last one are dropped; abs also
        // drops them when the clock has moved back by less than that.
        if (Math.abs(System.currentTimeMillis() - this.lastPullTime) < 60 * 50) {
            return;
        }
        // Stamping the time before scheduling means a burst of calls yields a single task; the
        // task stamps the time again when it ends.
        this.lastPullTime = System.currentTimeMillis();
        TaskExecutor.getInstance().execute(new ConfigFetchTask(this, "pullConfig", this.configKey, isOnStartOrNetChanged));
    }

    /**
     * 加载disk cache 配置，兜底
     */
    final boolean loadCachedConfig() {
        try {
            Context context = this.context;
            Object cached = "";
            if (!TextUtils.isEmpty("config")) {
                // Reads the text stored under "config" in the "maahttpdns" preferences, opened in
                // private mode.
                SharedPreferences sharedPreferences = context.getApplicationContext()
                        .getSharedPreferences("maahttpdns", 0);
                // 按默认值的类型读取
                String simpleName = "".getClass().getSimpleName();
                cached = "Integer".equals(simpleName)
                        ? Integer.valueOf(sharedPreferences.getInt("config", ((Integer) (Object) "").intValue()))
                        : "Boolean".equals(simpleName)
                        ? Boolean.valueOf(sharedPreferences.getBoolean("config", ((Boolean) (Object) "").booleanValue()))
                        : "Float".equals(simpleName)
                        ? Float.valueOf(sharedPreferences.getFloat("config", ((Float) (Object) "").floatValue()))
                        : "Long".equals(simpleName)
                        ? Long.valueOf(sharedPreferences.getLong("config", ((Long) (Object) "").longValue()))
                        : "String".equals(simpleName) ? sharedPreferences.getString("config", "") : null;
            }
            String value = (String) cached;
            // An empty or missing entry returns false; otherwise the text is applied as a sync
            // load. Any exception also returns false.
            if (!TextUtils.isEmpty(value)) {
                return this.parseConfig(value, true);
            }

        } catch (Exception e) {
        }
        return false;
    }
}
