/*
 * Queues file downloads with the system DownloadManager into the shared download directory and
 * reports each finished one to the caller's callback. download() first removes any earlier tracked
 * download of the same URI. It then enqueues a hidden request, keeps the callback under the new
 * download id and records that id in preferences. The receiver registered in the constructor looks
 * up the callback for a completed id, queries that download's status and calls onSuccess with the
 * local file path or onFailure. Callbacks are held weakly, so a caller that has been
 * garbage-collected gets no report.
 */
package com.velvitra.network.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.LongSparseArray;

import com.velvitra.app.VelviTraApp;
import com.velvitra.network.NetworkConstants;
import com.velvitra.utils.PrefUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Set;

public class ApkDownloader {

    /**
     * Volatile for the double-checked lazy init in getInstance, so other threads cannot see a
     * partly built downloader.
     */
    private static volatile ApkDownloader instance;
    private Context context;
    private DownloadManager downloadManager;
    /**
     * Keyed by download id; weak references keep this map from holding a callback's owner alive.
     */
    private LongSparseArray<WeakReference<DownloadCallback>> callbacks;

    private ApkDownloader() {
        context = VelviTraApp.getAppContext();
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // Registered before any download can be enqueued, so every completion broadcast reaches
        // downloadReceiver, which then filters by id.
        context.registerReceiver(downloadReceiver,
                new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        callbacks = new LongSparseArray<>();
    }

    public static ApkDownloader getInstance() {
        if (instance == null) {
            synchronized (ApkDownloader.class) {
                if (instance == null) {
                    instance = new ApkDownloader();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the DownloadManager id, or -1 when the URI has no last path segment, because that
     * segment names the destination file: for example, .../files/app.apk is saved as
     * DOWNLOAD_DIR/app.apk. Synchronized so the remove, enqueue and record steps of two callers do
     * not interleave.
     */
    public synchronized long download(Uri uri, DownloadCallback callback) {
        long id = -1;
        if (!TextUtils.isEmpty(uri.getLastPathSegment())) {
            // The same URI gives the same destination file, so an earlier tracked download of it
            // is removed before a second one can write that file.
            removeExistingDownload(uri);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
            request.setVisibleInDownloadsUi(false);
            Uri dest = Uri.fromFile(new File(NetworkConstants.DOWNLOAD_DIR, uri.getLastPathSegment()));
            request.setDestinationUri(dest);
            id = downloadManager.enqueue(request);
            callbacks.put(id, new WeakReference<>(callback));
            // Persisted so a later removeExistingDownload can find this id, including after the
            // process restarts.
            PrefUtils.addToStringSet("pref_downloading_ids", String.valueOf(id));
        }
        return id;
    }

    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The default is -1 when the extra is missing; no callback is stored under -1, so the
            // method returns.
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            WeakReference<DownloadCallback> callbackRF = callbacks.get(id);
            // With no live callback nobody is waiting, so the status is not even queried.
            if (callbackRF == null || callbackRF.get() == null) {
                return;
            }

            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(id);
            Cursor cursor = null;
            try {
                cursor = downloadManager.query(query);
                // The completion broadcast also fires for failed downloads, so the status column
                // decides. An empty cursor or any status other than successful is reported as
                // failure.
                if (cursor != null && cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex(
                        DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                    String localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    localUri = Uri.parse(localUri).getPath();
                    callbackRF.get().onSuccess(id, localUri);
                } else {
                    callbackRF.get().onFailure();
                }
            } catch (Exception e) {
                // Exceptions while querying or reading the columns are reported as failure as
                // well.
                callbackRF.get().onFailure();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    };

    // Removes earlier downloads of the same uri that are still tracked in the preferences.
    private void removeExistingDownload(Uri uri) {
        // Ids are stored as decimal strings and parsed back to longs so one query covers all of
        // them.
        Set<String> downloadingIds = PrefUtils.getStringSet("pref_downloading_ids");
        if (!downloadingIds.isEmpty()) {
            String[] idArray = downloadingIds.toArray(new String[0]);
            long[] ids = new long[idArray.length];
            for (int i = 0; i < idArray.length; i++) {
                ids[i] = Long.valueOf(idArray[i]);
            }
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(ids);
            Cursor cursor = null;
            try {
                cursor = downloadManager.query(query);
                // Rows are matched on the exact request URI string; ids that belong to other URIs
                // stay in the set.
                while (cursor != null && cursor.moveToNext()) {
                    String id = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
                    String downloadUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI));
                    if (uri.toString().equals(downloadUri)) {
                        // DownloadManager.remove cancels the download and deletes its file; the id
                        // then leaves the preference set so it is not checked again.
                        downloadManager.remove(Long.valueOf(id));
                        PrefUtils.removeFromStringSet("pref_downloading_ids", id);
                    }
                }
            } catch (Exception e) {
                // Errors are only logged; download() goes on to enqueue the new request anyway.
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * onSuccess receives the download id and the local file path; onFailure carries no detail.
     */
    public interface DownloadCallback {
        void onSuccess(long id, String path);

        void onFailure();
    }

}
