/*
 * Shares one image or video file through an ACTION_SEND intent, either to one app chosen by
 * package or through the system chooser. The constructor fixes the context, the file and its media
 * kind, and each share call builds a fresh intent from them. For a named app, the code first
 * checks that the package is installed. It then looks for an activity from that package among
 * those that accept the intent and targets it directly. If the app is absent or has no match, a
 * centred long toast is shown instead.
 */
package com.velvitra.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.Gravity;
import android.widget.Toast;

import com.faceswap.sticker.R;

import java.io.File;
import java.util.List;

public class ShareHelper {
    private Context context;
    private String filePath;
    /**
     * 0 means image; any other value is sent as video.
     */
    private int mediaType;
    private String extra;

    public ShareHelper(Context context, String filePath, int mediaType) {
        this(context, filePath, mediaType, null);
    }

    public ShareHelper(Context context, String filePath, int mediaType,
                       String extra) {
        this.context = context;
        this.filePath = filePath;
        this.mediaType = mediaType;
        this.extra = extra;
    }

    private void showToast(String text) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public void shareWhatsApp() {
        shareToApp("com.whatsapp", "WhatsApp");
    }

    public void shareFacebook() {
        shareToApp("com.facebook.katana", "facebook");
    }

    private void shareToApp(String pkg, String appName) {
        if (AppUtils.isPackageInstalled(pkg)) {
            Intent intent = buildShareIntent();

            PackageManager pm = context.getPackageManager();
            // Only activities that resolve this exact intent are checked, so an installed app that
            // cannot take this media type ends at the share-failure toast.
            List<ResolveInfo> activities = pm.queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER);
            for (ResolveInfo info : activities) {
                if (info.activityInfo.packageName.equals(pkg)) {
                    intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                    context.startActivity(intent);
                    return;
                }
            }
            showToast(context.getString(R.string.share_fail));
        } else {
            showToast(context.getString(R.string.not_install_app));
        }
    }

    private Intent buildShareIntent() {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
        if (mediaType == 0) {
            intent.setType("image/*");
        } else {
            intent.setType("video/*");
        }
        // The new-task flag lets startActivity work from a context that is not an Activity, such
        // as the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return intent;
    }

    public void shareChooser() {

        Intent intent = Intent.createChooser(buildShareIntent(), context.getString(R.string.share_title));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void shareMessenger() {
        shareToApp("com.facebook.orca", "Messenger");
    }
}
