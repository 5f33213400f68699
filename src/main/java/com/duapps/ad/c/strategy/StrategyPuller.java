/*
 * Runs two repeating jobs on a Handler. One fetches the server strategy about every six hours. The
 * other starts a pre-parse check at the stored pull interval. schedulePull starts both, delaying
 * the first fetch by whatever remains of six hours since the last recorded pull. The fetch task
 * requests the strategy for all configured slot ids and stores its global settings and per-slot
 * priority JSON in AdPrefs, where SrcPriorityConfig.load reads them back. It then triggers a
 * pre-parse. The only state shared across runs lives in AdPrefs.
 */
package com.duapps.ad.c.strategy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Base64;

import com.duapps.ad.base.AdLog;
import com.duapps.ad.base.AdPrefs;
import com.duapps.ad.base.CryptoUtils;
import com.duapps.ad.base.HttpClient;
import com.duapps.ad.base.HttpClient.HttpCallback;
import com.duapps.ad.base.HttpClient.HttpResponse;
import com.duapps.ad.base.RequestParams;
import com.duapps.ad.base.SlotConfig;
import com.duapps.ad.base.TaskExecutor;
import com.duapps.ad.core.utils.PullUtils;
import com.duapps.ad.stats.PullStats;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.List;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StrategyPuller extends Handler {

    /**
     * The message codes double as the keys for removeMessages, so each job has at most one pending
     * message.
     */
    private static final int MSG_PULL_SRC_PRIORITY = 5;
    private static final int MSG_START_CHECK = 7;

    private static String priorityUrl;

    static {
        priorityUrl = "https://api.adsdk.example/adunion/slot/getSrcPrio?";
    }

    private static final String TAG = StrategyPuller.class.getSimpleName();

    private Context context;

    public StrategyPuller(Context context) {
        this.context = context;
        recordStartTime();
    }

    @Override
    public void handleMessage(Message msg) {
        int what = msg.what;

        // Any queued duplicate is removed before rescheduling, so a repeat call does not stack
        // extra six-hourly fetches.
        if (MSG_PULL_SRC_PRIORITY == what) {
            removeMessages(MSG_PULL_SRC_PRIORITY);
            StrategyFetchTask fetchTask = new StrategyFetchTask(context);
            // On the main looper, the network fetch is handed to the background executor.
            // Otherwise it is posted to run on this handler's own thread.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                // 后台线程拉取策略。
                TaskExecutor.getInstance().execute(fetchTask);
            } else {
                post(fetchTask);
            }
            // 6 小时
            sendEmptyMessageDelayed(MSG_PULL_SRC_PRIORITY, 21600000L);
        } else if (MSG_START_CHECK == what) {
            removeMessages(MSG_START_CHECK);
            long pullInterval = AdPrefs.getPullInterval(context);
            // An interval of 0 or less stops the check loop, since nothing re-queues it.
            if (pullInterval > 0) {
                PreParsePuller.getInstance(context).triggerPreParse(null);
                sendEmptyMessageDelayed(MSG_START_CHECK, pullInterval);
            }
        }

        super.handleMessage(msg);
    }

    /**
     * The start time is written only while the stored value is 0, so later constructions keep the
     * first one. It is uptime since boot, not wall-clock time.
     */
    private void recordStartTime() {
        long startTime = AdPrefs.getStartTime(context);
        if (startTime == 0L) {
            long systemUptime = SystemClock.elapsedRealtime();
            AdPrefs.setStartTime(context, systemUptime);
        }
    }

    /**
     * Example: last pull 2 hours ago gives a fetch in 14400000 ms, while 7 hours ago fetches at
     * once. The pre-parse check starts immediately either way.
     */
    public void schedulePull() {
        if (PullUtils.isPullAllowed(context)) {
            long lastPullTime = AdPrefs.getLastPullTime(context);
            long delta = System.currentTimeMillis() - lastPullTime;
            // A last pull time in the future clears the record and schedules nothing on this call.
            if (delta < 0) {
                AdPrefs.clearPullRecord(context);
            } else {
                sendEmptyMessageDelayed(MSG_PULL_SRC_PRIORITY, delta > 21600000L ? 0 : 21600000L - delta);
                sendEmptyMessage(MSG_START_CHECK);
            }
        }
    }

    private static class StrategyFetchTask implements Runnable {
        private Context context;

        public StrategyFetchTask(Context context) {
            this.context = context;
        }

        /**
         * Applies the global strategy first, then saves each "list" entry under its "sid". Because
         * of that order, a missing "list" throws only after the global settings are already
         * stored. The pull record is cleared only after everything succeeds.
         */
        private void applyResponse(JSONObject responseJson) throws JSONException {
            JSONObject contentJson;
            // "datas" is first treated as an encoded string. If decoding or parsing fails for any
            // reason, it is read as a plain JSON object.
            try {
                String content = PullUtils.decodeData(responseJson.getString("datas"));
                contentJson = new JSONObject(content);
                AdLog.debug("decode", "strategy decode succ:--> " + content);
            } catch (Exception ex) {
                contentJson = responseJson.getJSONObject("datas");
                AdLog.debug("decode", "strategy decode fail" + responseJson.toString());
            }
            applyStrategy(context, contentJson);
            JSONArray array = contentJson.getJSONArray("list");
            // 保存每个slot的配置。
            for (int i = 0; i < array.length(); i++) {
                JSONObject slotPriorityConfig = array.optJSONObject(i);
                if (slotPriorityConfig != null) {
                    int slotId = slotPriorityConfig.optInt("sid");
                    AdPrefs.saveSrcPriority(context, slotId, slotPriorityConfig.toString());
                }
            }
            // A missing key stores 0.
            int tcppTctp = contentJson.optInt("tcppTctp");
            AdPrefs.setTcppTctp(context, tcppTctp);
            AdLog.debug("TEST", "tcppTctp = " + tcppTctp);
            // 清除记录。
            AdPrefs.clearPullRecord(context);
        }

        @Override
        public void run() {
            final long timeBeforeRequests = SystemClock.elapsedRealtime();
            try {
                // The request carries the device parameters plus all configured slot ids and a
                // fixed list of image sizes.
                List<BasicNameValuePair> params = RequestParams.buildParams(context, SlotConfig.getDeviceInfo(context), true);
                HashSet<Integer> slotIds = SlotConfig.getInstance(context).getSlotIds();
                StringBuilder builder = new StringBuilder();
                for (int slotId : slotIds) {
                    builder.append(slotId).append(",");
                }
                String slotIdList = builder.toString();
                // Drops the trailing comma, e.g. "3,7," becomes "3,7". An empty slot set leaves ""
                // unchanged.
                if (slotIdList.length() > 1) {
                    slotIdList = slotIdList.substring(0, slotIdList.length() - 1);
                }
                params.add(new BasicNameValuePair("sid", slotIdList));
                params.add(new BasicNameValuePair("res", "1080*460,244*244,170*170,108*108"));
                String querystr = URLEncodedUtils.format(params, "UTF-8");
                URL url = new URL(priorityUrl + querystr);
                AdLog.debug("test", "get src priority url: " + url);
                HttpClient.get(url, new HttpCallback() {
                    @Override
                    public void onResponse(int code, HttpResponse response) {
                        // The max age is stored before the body is checked, so it is updated even
                        // when the body is null.
                        AdPrefs.setResponseMaxAge(context, response.maxAge);
                        JSONObject responseJson = response.json;
                        if (responseJson == null) {
                            AdLog.debug(TAG, "getSrc code :" + code + " ,\n responseJson is null!");
                        } else {
                            AdLog.debug(TAG, "getSrc code :" + code + " ,\n response: " + responseJson.toString());
                            try {
                                // A 200 applies the response. A 304 returns before any statistics
                                // are reported. Any other code is only reported. A parse failure
                                // is reported as -101.
                                if (HttpURLConnection.HTTP_OK == code && responseJson != null) {
                                    applyResponse(responseJson);
                                } else if (HttpURLConnection.HTTP_NOT_MODIFIED == code) {
                                    return;
                                }

                                PullStats.report(context, code, SystemClock.elapsedRealtime() - timeBeforeRequests);
                            } catch (JSONException ex) {
                                //解析错误
                                PullStats.report(context, -101,
                                        SystemClock.elapsedRealtime() - timeBeforeRequests);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int code, String errMsg) {
                        // A failed request clears the pull record and reports the failure code.
                        AdPrefs.clearPullRecord(context);
                        PullStats.report(context, code, SystemClock.elapsedRealtime() - timeBeforeRequests);
                    }
                }, AdPrefs.getExtraParams(context));
            } catch (MalformedURLException ex) {
                //发送格式错误
                PullStats.report(context, -102,
                        SystemClock.elapsedRealtime() - timeBeforeRequests);
            }

            // 拉取策略之后，触发预解析
            PreParsePuller.getInstance(context).triggerPreParse(null);
        }
    }


    /**
     * 对一次请求中的数据进行处理
     */
    public static void applyStrategy(Context context, JSONObject strategyJson) throws JSONException {
        // logPriority is read with getInt, so a response without it throws here and stores none of
        // the later settings.
        final boolean isPkgT = strategyJson.optInt("isPkgT") > 0;
        AdPrefs.setPkgT(context, isPkgT);
        int logPriority = strategyJson.getInt("logPriority");
        AdPrefs.setLogPriority(context, logPriority);
        // dInstall and isPT default to true only when the key is absent. A present non-numeric
        // value reads as 0, which gives false.
        boolean dInstall = !strategyJson.has("dInstall") || strategyJson.optInt("dInstall") > 0;
        AdPrefs.setDInstall(context, dInstall);
        boolean isPT = !strategyJson.has("isPT") || strategyJson.optInt("isPT") > 0;
        AdPrefs.setPT(context, isPT);
        AdLog.debug("TEST", "getSrc logPriority :" + strategyJson.getInt("logPriority"));
        final String imId = strategyJson.optString("imId");
        String inmobiId = imId;
        // The value is base64-decoded and then decrypted. If either step throws, the raw server
        // value is stored instead.
        try {
            AdLog.debug("TEST", "from server Inmobi ID = " + inmobiId);
            byte[] decode = Base64.decode(imId.getBytes(), Base64.DEFAULT);
            inmobiId = new String(CryptoUtils.decrypt("YOUR_AES_KEY_16B", "YOUR_AES_KEY_16B", decode));
            AdLog.debug("TEST", "AES Inmobi ID = " + inmobiId);
        } catch (Exception ex) {
        }

        AdPrefs.setInmobiId(context, inmobiId);
        AdLog.debug("TEST", "getSrc Inmobi ID = " + inmobiId);

        // Converts minutes to milliseconds, e.g. 30 becomes 1800000. Zero or negative values are
        // stored as they are.
        long tcppCacheTime = strategyJson.optLong("tcppCacheTime", 0);
        if (tcppCacheTime > 0) // 分钟转毫秒
            tcppCacheTime = tcppCacheTime * 60 * 1000;
        AdPrefs.setTcppCacheTime(context, tcppCacheTime);

        if (strategyJson.has("tcppPullTime")) {
            final int tcppPullTime = strategyJson.getInt("tcppPullTime");
            AdLog.debug(TAG, "tcppPullTime  = " + tcppPullTime);
            // Only 0 or values of at least 30 are stored. For example, 15 is ignored and the
            // earlier value stays.
            if (tcppPullTime == 0 || tcppPullTime >= 30) {
                AdPrefs.setTcppPullTime(context, tcppPullTime);

            }
        }

        int fbCacheTime = strategyJson.optInt("fbct", 0);
        AdLog.debug("StrategyPuller", "fbct  = " + fbCacheTime);
        // Stored only when positive, so 0 or a missing key keeps the previous value.
        if (fbCacheTime > 0) {
            AdPrefs.setFbct(context, fbCacheTime);
        }

        AdLog.debug("TEST", "getSrcPrio --> tcppCacheTime : " + tcppCacheTime);

        // A missing key counts as allowed, and any value of 0 or less disallows.
        final boolean isAllowC = strategyJson.optInt("isAllowC", 1) > 0;
        final boolean isAllowT = strategyJson.optInt("isAllowT", 1) > 0;
        final boolean isAllowS = strategyJson.optInt("isAllowS", 1) > 0;

        long nuIntervalInMinute = strategyJson.optLong("nuInterval", 0);
        // A missing or non-positive value falls back to 240 minutes, which is 14400000 ms.
        if (nuIntervalInMinute <= 0) {
            // 默认 4 小时
            nuIntervalInMinute = 240;
        }
        long nuInterval = nuIntervalInMinute * 60 * 1000;

        AdPrefs.setAllowC(context, isAllowC);
        AdPrefs.setAllowT(context, isAllowT);
        AdPrefs.setAllowS(context, isAllowS);

        AdPrefs.setNuInterval(context, nuInterval);
        boolean itwd = strategyJson.optInt("itwd", 1) > 0;
        AdPrefs.setItwd(context, itwd);
        // 内置优先浏览器配置列表
        JSONArray browserArray = strategyJson.optJSONArray("priorityBrowsers");
        // An empty or missing array leaves the previously stored browser list in place.
        if (browserArray != null && browserArray.length() > 0) {
            AdLog.debug("StrategyPuller", "browserArray : " + browserArray.toString());
            AdPrefs.setBrowsers(context, browserArray.toString());
        }

        // 保存pk
        final String pk = strategyJson.optString("pk");
        // pk is always written. A missing key stores the empty string optString returns and
        // overwrites any earlier value.
        AdPrefs.setPk(context, pk);

        String exg = strategyJson.optString("exg");
        AdLog.debug("StrategyPuller", "exg:" + exg);
        AdPrefs.setExg(context, exg);

    }
}
