/*
 * Shows short messages through one shared, styled Toast held by a lazily created singleton. The
 * toast is built once with a custom background, padding in dp and a position 188 dp up from the
 * bottom centre. Every message reuses it by swapping the text and duration. Calls from any thread
 * are handed to the main looper, where the toast is updated and shown again.
 */
package com.velvitra.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import com.velvitra.app.VelviTraApp;
import com.faceswap.sticker.R;

public class ToastUtils {
	private static ToastUtils instance;
	private Handler mainHandler = null;
	private Toast toast = null;
	private Toast systemToast = null;
	private int paddingLeft = DensityUtil.dpToPxRounded(12);
	private int paddingRight = paddingLeft;
	private int paddingTop = DensityUtil.dpToPxRounded(12);
	private int paddingBottom = DensityUtil.dpToPxRounded(15);
	private byte[] lock = new byte[0];

	@SuppressLint("ShowToast")
	private ToastUtils() {
		toast = Toast.makeText(VelviTraApp.getAppContext(), "", Toast.LENGTH_SHORT);
		toast.getView().setBackgroundResource(R.drawable.toast_bg);
		toast.getView().setPadding(paddingLeft, paddingTop, paddingRight,
				paddingBottom);
		toast.setGravity(Gravity.BOTTOM | Gravity.CENTER,
                0, DensityUtil.dpToPxRounded(188));
		systemToast = new Toast(VelviTraApp.getAppContext());
		mainHandler = new Handler(Looper.getMainLooper());
	}

    public static void showToast(final int resId) {
        showToast(resId, Toast.LENGTH_LONG);
    }

	/**
	 * Synchronized so that two threads cannot each build an instance.
	 */
	public synchronized static ToastUtils getInstance() {
		if (instance == null) {
			instance = new ToastUtils();
		}
		return instance;
	}

    public static void showToast(int messageResId, int duration) {
		ToastUtils.getInstance().showText(VelviTraApp.getAppContext(),
				VelviTraApp.getAppContext().getString(messageResId), duration);
	}

    public void showTextOnMainThread(final String text, final int duration) {
        // A short-lived thread only posts to the main handler; the toast itself is touched on the
        // main thread.
        new Thread(new Runnable() {
			public void run() {
				mainHandler.post(new Runnable() {
					public void run() {
						synchronized (lock) {
							cancelToast(systemToast);
							cancelToast(toast);
							toast.setText(text);
							toast.setDuration(duration);
                        }
						toast.show();
					}
				});
			}
		}).start();
	}

	public void showText(Context context, String text, int duration) {
		showTextOnMainThread(text, duration);
	}

	private void cancelToast(Toast toast) {
		if (toast != null) {
			// Cancelling happens only below API 14; on later versions the toast is just given new
			// text and shown again.
			if (!isIcsOrLater())
				toast.cancel();
		}
	}

	/**
	 * 是否为 Android 4.0 (API 14) 及以上版本
	 */
	private boolean isIcsOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}
}
