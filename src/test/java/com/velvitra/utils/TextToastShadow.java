package com.velvitra.utils;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric's text toast has no view; on a device an app targeting SDK 25 (as the manifest
 * says) gets one holding the message, which ToastUtils styles. This gives the toast that view.
 */
@Implements(Toast.class)
public class TextToastShadow extends ShadowToast {
    /**
     * Robolectric calls this in place of Toast.makeText, so every text toast made in these tests
     * comes back with a message view attached.
     */
    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = ShadowToast.makeText(context, text, duration);
        TextView message = new TextView(context);
        // The id is android.R.id.message, so code that finds the message by that id gets this
        // view.
        message.setId(android.R.id.message);
        message.setText(text);
        toast.setView(message);
        return toast;
    }
}
