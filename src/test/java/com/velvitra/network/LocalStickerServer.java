package com.velvitra.network;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URI;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import server.StickerServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: the sticker server on a temporary folder, at the port ApiManager's base URL names.
 */
public class LocalStickerServer {

    static {
        // A run that does not set the base URL points the app at this machine, and drops a
        // manager an earlier test built on the default URL.
        if (System.getProperty(ApiManager.BASE_URL_PROPERTY) == null) {
            // start() takes its port, 18089, from this same URL.
            System.setProperty(ApiManager.BASE_URL_PROPERTY, "http://127.0.0.1:18089/");
            try {
                Field instance = ApiManager.class.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
    }

    private final File dir;
    private HttpServer server;

    public LocalStickerServer() throws IOException {
        // Each helper serves its own fresh temporary folder.
        dir = Files.createTempDirectory("stickers").toFile();
    }

    /**
     * The path is appended as given; the default base URL already ends in '/'.
     */
    public String url(String path) {
        return System.getProperty(ApiManager.BASE_URL_PROPERTY) + path;
    }

    public void write(String name, String content) throws IOException {
        FileOutputStream out = new FileOutputStream(new File(dir, name));
        out.write(content.getBytes("UTF-8"));
        out.close();
    }

    public void delete(String name) {
        new File(dir, name).delete();
    }

    public void start() throws IOException {
        // The port is read from the same property as url(), so the server and the requests agree.
        server = StickerServer.start(dir,
                URI.create(System.getProperty(ApiManager.BASE_URL_PROPERTY)).getPort());
    }

    public void stop() {
        if (server != null) {
            // A delay of 0 stops the server at once, without waiting for exchanges in progress.
            server.stop(0);
            server = null;
        }
    }

    /** Runs the main looper until the condition holds (network answers arrive there), 30 s at most. */
    public static void await(Callable<Boolean> condition) throws Exception {
        // The deadline is checked only after a try, so the condition always gets at least one
        // call.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // Runs the callbacks already posted to the main looper before the condition is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }
}
