/*
 * Checks what the application's start does with the two remote lists and the download receiver,
 * using a local server that is started once with both lists and stopped after the class. The lists
 * are cached as JSON in preferences under key_sticker_category and key_sticker_store. The tests
 * wait for that JSON to appear and read it back with the app's Gson. LIST and APKS are
 * package-visible so StoreActivityTest can serve the same apps.
 */
package com.velvitra.app;

import android.app.DownloadManager;
import android.content.Intent;

import com.velvitra.network.ApiManager;
import com.velvitra.network.LocalStickerServer;
import com.velvitra.network.download.ApkDownloader;
import com.velvitra.network.entity.ApkEntity;
import com.velvitra.network.entity.StickerCategoryEntity;
import com.velvitra.utils.PrefUtils;
import com.google.gson.reflect.TypeToken;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StoreAppStartTest {
    /**
     * Two categories: a type-1 category with one download entry named cat, and a type-2 category
     * that carries a package name.
     */
    static final String LIST = "[{\"n\":\"Fun\",\"ic\":\"fun.png\",\"t\":1,\"d\":[{\"n\":\"cat\",\"dl\":\"cat.zip\"}]},"
            + "{\"n\":\"Cartoon\",\"ic\":\"c.png\",\"t\":2,\"pkg\":\"com.velvitra.cartoonme\"}]";
    /**
     * Three apps, with package names p.one, p.two and p.three.
     */
    static final String APKS = "[{\"n\":\"One\",\"ic\":\"1.png\",\"pkg\":\"p.one\"},"
            + "{\"n\":\"Two\",\"ic\":\"2.png\",\"pkg\":\"p.two\"},{\"n\":\"Three\",\"ic\":\"3.png\",\"pkg\":\"p.three\"}]";

    private static LocalStickerServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new LocalStickerServer();
        server.write("list", LIST);
        server.write("apk", APKS);
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * The condition is true once the stored string contains text. A key that is missing reads as
     * an empty string, so it stays false until something is cached.
     */
    static Callable<Boolean> prefHas(final String key, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PrefUtils.getString(key, "").contains(text);
            }
        };
    }

    @Test
    public void startCachesListsAndRegistersDownloadReceiver() throws Exception {
        // A fresh downloader, so this start registers its receiver on this test's application.
        Field instance = ApkDownloader.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Runs the application start again by hand; its fetches fill the two preference keys
        // awaited below.
        RuntimeEnvironment.getApplication().onCreate();

        LocalStickerServer.await(prefHas("key_sticker_store", "Three"));
        LocalStickerServer.await(prefHas("key_sticker_category", "Cartoon"));
        List<StickerCategoryEntity> categories = ApiManager.getInstance().fromJson(
                PrefUtils.getString("key_sticker_category", ""),
                new TypeToken<List<StickerCategoryEntity>>() {
                }.getType());
        // Two categories; the first keeps its nested download entry cat, and the second keeps its
        // type 2 and its package.
        assertEquals(2, categories.size());
        assertEquals("cat", categories.get(0).getD().get(0).getN());
        assertEquals(2, categories.get(1).getT());
        assertEquals("com.velvitra.cartoonme", categories.get(1).getPkg());
        List<ApkEntity> apks = ApiManager.getInstance().fromJson(
                PrefUtils.getString("key_sticker_store", ""), new TypeToken<List<ApkEntity>>() {
                }.getType());
        assertEquals(3, apks.size());
        assertEquals("p.two", apks.get(1).getPkg());

        // The start registers a receiver for completed downloads on this test's application.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication())
                .hasReceiverForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)));
    }

    @Test
    public void failedFetchKeepsCachedJson() throws Exception {
        // The start this test's application made has cached both lists.
        LocalStickerServer.await(prefHas("key_sticker_store", "Three"));
        LocalStickerServer.await(prefHas("key_sticker_category", "Cartoon"));
        String cachedCategories = PrefUtils.getString("key_sticker_category", "");
        assertFalse(cachedCategories.isEmpty());

        // Next start: the category list answers 404, the app list answers anew.
        server.delete("list");
        server.write("apk", "[{\"n\":\"Four\",\"ic\":\"4.png\",\"pkg\":\"p.four\"}]");
        try {
            RuntimeEnvironment.getApplication().onCreate();
            LocalStickerServer.await(prefHas("key_sticker_store", "Four"));
            // The pause gives the failing category request time to finish, so the comparison below
            // sees its result. The second await checks that Four is still the cached app list.
            Thread.sleep(300);
            LocalStickerServer.await(prefHas("key_sticker_store", "Four"));
            // The failed request leaves the category cache exactly as it was.
            assertEquals(cachedCategories, PrefUtils.getString("key_sticker_category", ""));
        } finally {
            // The server is shared across the class, so both lists are restored even if the test
            // fails.
            server.write("list", LIST);
            server.write("apk", APKS);
        }
    }

    /** The server's dates keep their hour: noon parses as noon, an afternoon writes as one. */
    @Test
    public void serverDatesKeepNoonAndAfternoonHours() throws Exception {
        // No request is sent: the converters are taken from Retrofit directly, and the base URL is
        // only needed to build it.
        retrofit2.Retrofit retrofit = com.velvitra.utils.RetrofitFactory.createRetrofit("http://127.0.0.1:18089/");
        java.util.Date noon = retrofit.<java.util.Date>responseBodyConverter(java.util.Date.class,
                new java.lang.annotation.Annotation[0]).convert(okhttp3.ResponseBody.create(null, "\"2017-05-01 12:30:00\""));
        // GregorianCalendar months start at 0, so month 4 is May, matching 05 in the text. Both
        // sides are in the default time zone.
        assertEquals(new java.util.GregorianCalendar(2017, 4, 1, 12, 30, 0).getTime(), noon);
        okio.Buffer written = new okio.Buffer();
        retrofit.<java.util.Date>requestBodyConverter(java.util.Date.class, new java.lang.annotation.Annotation[0],
                new java.lang.annotation.Annotation[0]).convert(
                new java.util.GregorianCalendar(2017, 4, 1, 15, 30, 0).getTime()).writeTo(written);
        // An hour of 15 has to come back as 15, not in its 12-hour form.
        assertEquals("\"2017-05-01 15:30:00\"", written.readUtf8());
    }
}
