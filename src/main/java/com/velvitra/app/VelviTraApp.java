/*
 * Application subclass that exposes itself as a static context. When the process name equals the
 * package name or cannot be found, it also starts crash reporting, a Samsung clipboard workaround,
 * two asynchronous fetches and the ad SDK. Each fetch stores its list as JSON in preferences under
 * its own key. Failures and empty bodies leave the stored value as it was.
 */
package com.velvitra.app;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.baidu.crabsdk.CrabSDK;
import com.velvitra.ad.AdInitializer;
import com.velvitra.network.ApiManager;
import com.velvitra.network.download.ApkDownloader;
import com.velvitra.network.entity.ApkEntity;
import com.velvitra.network.entity.StickerCategoryEntity;
import com.velvitra.utils.AppUtils;
import com.velvitra.utils.PrefUtils;

import java.lang.reflect.Method;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VelviTraApp extends Application {

    /**
     * Set first thing in onCreate; until then getAppContext returns null.
     */
    private static Application sInstance;
    public static int sFilterIndex = 0;

    public static Context getAppContext() {
        return sInstance;
    }

    /**
     * Both requests are enqueued asynchronously, so this method returns before either answer
     * arrives and the callbacks run later.
     */
    private void fetchRemoteData() {
        initCrashReporting();
        fixSamsungClipboard();
        // 获取贴纸分类数据
        ApiManager.getInstance().fetchStickerCategories()
                .enqueue(new Callback<List<StickerCategoryEntity>>() {
                    @Override
                    public void onResponse(Call<List<StickerCategoryEntity>> call, Response<List<StickerCategoryEntity>> response) {
                        // An error answer has no body; it leaves the earlier cached JSON.
                        List<StickerCategoryEntity> categories = response.body();

                        // 保存到本地
                        if (categories != null) {
                            PrefUtils.putString("key_sticker_category", ApiManager
                                    .getInstance().toJson(categories));
                        }
                    }

                    // Network failures are dropped, leaving the cached JSON as it was.
                    @Override
                    public void onFailure(Call<List<StickerCategoryEntity>> call, Throwable t) {

                    }
                });


        // 获取apk列表信息
        ApiManager.getInstance().fetchApkList()
                .enqueue(new Callback<List<ApkEntity>>() {
                    @Override
                    public void onResponse(Call<List<ApkEntity>> call, Response<List<ApkEntity>> response) {
                        List<ApkEntity> apks = response.body();

                        // 保存到本地
                        if (apks != null) {
                            // The APK list is stored under key_sticker_store, with the same body
                            // check as the sticker categories.
                            PrefUtils.putString("key_sticker_store", ApiManager.getInstance().toJson(apks));
                        }
                    }

                    @Override
                    public void onFailure(Call<List<ApkEntity>> call, Throwable t) {
                    }
                });

        // The returned instance is unused; only the call itself matters here.
        ApkDownloader.getInstance();
    }

    @Override
    public void onCreate() {
        // Assigned before super.onCreate, so any code it triggers can already use getAppContext.
        sInstance = this;
        super.onCreate();
        String processName = getProcessName(getApplicationContext());
        // Android names the main process after the package by default, so other processes of the
        // app skip the setup.
        if (processName == null || processName.equals(getPackageName())) {
            // Don't initialize for remote process
            fetchRemoteData();
            AdInitializer.init(getApplicationContext());
        }
    }

    /**
     * Scans the running processes for this pid and returns that process's name, or null if the
     * list is null or lacks the pid.
     */
    private String getProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager actMgr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> infos = actMgr.getRunningAppProcesses();
        if (infos != null) {
            for (ActivityManager.RunningAppProcessInfo info : infos) {
                if (info.pid == pid) return info.processName;
            }
        }
        return null;
    }

    private void initCrashReporting() {
        CrabSDK.init(this, "YOUR_CRAB_APP_KEY");
        CrabSDK.setUsersCustomKV("revision", AppUtils.getRevision(getApplicationContext()));
    }

    private void fixSamsungClipboard() {
        // Runs only when the manufacturer is samsung, ignoring case; any reflection failure is
        // printed and startup continues.
        if ("samsung".equalsIgnoreCase(Build.MANUFACTURER)) {
            try {
                Class managerClass = Class
                        .forName("android.sec.clipboard.ClipboardUIManager");
                Method m = managerClass.getDeclaredMethod("getInstance",
                        Context.class);
                m.setAccessible(true);
                // getInstance is static, so the receiver is null and this Application is passed as
                // its Context argument.
                m.invoke(null, this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
