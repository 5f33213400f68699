/*
 * Drives the sticker store activity against a local server that each test can start, stop, fill or
 * empty, and checks its rows, badges, icons and taps. The server is created once per class and
 * stopped after the last test, while every test gets a new single-threaded Glide. The helpers find
 * the first view of a type in a subtree and run a pull-to-refresh until its spinner stops. One
 * further test reads a text asset from a zip that is built on the fly.
 */
package com.velvitra.app;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.executor.GlideExecutor;
import com.faceswap.sticker.R;
import com.velvitra.app.activity.SticherStoreActivity;
import com.velvitra.network.LocalStickerServer;
import com.velvitra.utils.PrefUtils;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StoreActivityTest {
    private static LocalStickerServer server;

    @BeforeClass
    public static void makeServer() throws Exception {
        // The server is only created here; the first test starts and stops it itself.
        server = new LocalStickerServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Glide 4.3.1 can hand two threads that first decode the same data type at once a null decode
     * path (Registry.getLoadPath checks its cache twice without a lock), and that icon then fails.
     * Each test here loads through a fresh Glide on its own application, decoding on one thread.
     */
    @Before
    public void singleThreadGlide() {
        // The same one-thread executor serves both Glide's resize and disk-cache work, so no two
        // decodes run at once.
        GlideExecutor executor = GlideExecutor.newSourceExecutor(1, "glide",
                GlideExecutor.UncaughtThrowableStrategy.DEFAULT);
        Glide.init(new GlideBuilder().setResizeExecutor(executor).setDiskCacheExecutor(executor)
                .build(RuntimeEnvironment.getApplication()));
    }

    /**
     * Searches depth first in pre-order and returns the view itself if it matches. Otherwise it
     * returns the first match in child order, or null when the subtree has none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void refresh(PullLoadMoreRecyclerView view) throws Exception {
        // The swipe layout is looked up before the refresh begins, so the wait below watches the
        // spinner that this refresh starts.
        final SwipeRefreshLayout swipe = find(view, SwipeRefreshLayout.class);
        view.refresh();
        // Blocks until the refresh has ended, whether it ended in success, failure or an empty
        // answer.
        LocalStickerServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !swipe.isRefreshing();
            }
        });
    }

    @Test
    public void refreshReplacesRowsAndKeepsThemOnEmptyOrFailure() throws Exception {
        // Server down: the first refresh fails and the cached list stays.
        PrefUtils.putString("key_sticker_store", "[{\"n\":\"Cached\",\"ic\":\"c.png\",\"pkg\":\"p.cached\"}]");
        // The cached list is written before the activity is built, so the first screen shows its
        // single row.
        SticherStoreActivity activity = Robolectric.buildActivity(SticherStoreActivity.class).setup().get();
        PullLoadMoreRecyclerView view = (PullLoadMoreRecyclerView) activity.findViewById(R.id.pullLoadMoreRecyclerView);
        RecyclerView list = find(view, RecyclerView.class);
        assertEquals(1, list.getAdapter().getItemCount());
        // The server has not been started yet, so this request fails.
        refresh(view);
        assertEquals(1, list.getAdapter().getItemCount());

        // The three-app list shared with StoreAppStartTest replaces the single cached row.
        server.write("apk", StoreAppStartTest.APKS);
        server.start();
        refresh(view);
        assertEquals(3, list.getAdapter().getItemCount());

        // An empty answer and a bodiless 404 keep the rows and end the refresh.
        server.write("apk", "[]");
        refresh(view);
        assertEquals(3, list.getAdapter().getItemCount());
        server.delete("apk");
        refresh(view);
        assertEquals(3, list.getAdapter().getItemCount());

        // With the server stopped, the request fails again and the three rows remain.
        server.stop();
        refresh(view);
        assertEquals(3, list.getAdapter().getItemCount());

        activity.findViewById(R.id.btn_back).performClick();
        // ButterKnife turns its clicks back on in a posted task; unrun, later tests' clicks drop.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void bundledRowsShowIconAndBadgeAndOpenOnTap() throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.velvitra.facepaint";
        // Installing the facepaint package and resolving its launcher intent makes the first
        // bundled row count as installed and lets a tap open it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = info.packageName;
        launcher.activityInfo.name = info.packageName + ".Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                        .setPackage(info.packageName), launcher);
        // No cache: the bundled apk.json (facepaint, hairstyler, cartoonme) shows.
        PrefUtils.putString("key_sticker_store", "");
        SticherStoreActivity activity = Robolectric.buildActivity(SticherStoreActivity.class).setup().get();
        RecyclerView list = find(activity.findViewById(R.id.pullLoadMoreRecyclerView), RecyclerView.class);
        // Rows 0 and 1 below are facepaint, which is installed, and hairstyler, which is not.
        assertEquals(3, list.getAdapter().getItemCount());

        RecyclerView.ViewHolder installed = list.findViewHolderForAdapterPosition(0);
        RecyclerView.ViewHolder missing = list.findViewHolderForAdapterPosition(1);
        // An installed row's badge is a state-list drawable, while a missing app's badge is not.
        assertTrue(((ImageView) installed.itemView.findViewById(R.id.img_install)).getDrawable()
                instanceof StateListDrawable);
        assertFalse(((ImageView) missing.itemView.findViewById(R.id.img_install)).getDrawable()
                instanceof StateListDrawable);

        // Glide shows the row's icon (assets/store/app_paint.png, purple) in place of the placeholder.
        final ImageView icon = (ImageView) installed.itemView.findViewById(R.id.img_sticker_desc);
        LocalStickerServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                if (!(icon.getDrawable() instanceof BitmapDrawable)) {
                    return false;
                }
                Bitmap bitmap = ((BitmapDrawable) icon.getDrawable()).getBitmap();
                // Passes only when the icon is a bitmap and its center pixel has the icon's color;
                // the placeholder fails this check.
                return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) == 0xFF8E24AA;
            }
        });

        installed.itemView.performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Accepts a launch intent that names the package either in its component or as its
        // package.
        assertEquals("com.velvitra.facepaint", open.getComponent() != null
                ? open.getComponent().getPackageName() : open.getPackage());
        missing.itemView.performClick();
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // A tap on a missing app opens a VIEW intent whose data names its package.
        assertTrue(install.getDataString().contains("com.velvitra.hairstyler"));
    }

    /** A UTF-8 text asset whose two-byte character straddles the first 1 KB read comes back whole. */
    @Test
    public void textAssetKeepsACharacterSplitBetweenReads() throws Exception {
        StringBuilder text = new StringBuilder();
        // 1023 ASCII bytes put the two UTF-8 bytes of é at offsets 1023 and 1024, so a 1024-byte
        // read ends between them.
        for (int i = 0; i < 1023; i++) {
            text.append('a');
        }
        text.append("\u00e9 store");
        java.io.File apk = java.io.File.createTempFile("assets", ".zip");
        // Builds a minimal zip with the text at assets/apk.json, so an asset manager pointed at it
        // can serve the file as apk.json.
        java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(apk));
        out.putNextEntry(new java.util.zip.ZipEntry("assets/apk.json"));
        out.write(text.toString().getBytes("UTF-8"));
        out.close();
        final android.content.res.AssetManager assets = new android.content.res.AssetManager();
        assets.addAssetPath(apk.getPath());
        // Wraps the application so that readAsset reads from this zip instead of the app's own
        // assets.
        android.content.Context context = new android.content.ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public android.content.res.AssetManager getAssets() {
                return assets;
            }
        };
        assertEquals(text.toString(), com.velvitra.utils.AssetFileUtils.readAsset(context, "apk.json"));
    }
}
