package com.facebook.ads.internal.view;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Audience Network rewarded-video view: what its event handlers (KClosure2-5)
 * read: the listener, the player, the impression flag, the ad token, the context and touch data.
 */
public class k {

    /** Gets the view's events by name, with or without the event. */
    public interface Listener {
        void a(String event);

        void a(String event, Object data);
    }

    /** The video player: a() takes the play event, a(map) adds its state to impression data. */
    public interface Player {
        void a();

        void a(Map<String, String> data);
    }

    /** Whether the impression was logged: b() asks, a() marks it. */
    static class Impression {
        private boolean logged;

        boolean b() {
            return logged;
        }

        void a() {
            logged = true;
        }
    }

    private final Context context;
    private final String token;
    private final Impression impression = new Impression();
    private final Map<String, String> touchData = new HashMap<String, String>();
    private Listener listener;
    private Player player;

    public k(Context context, String token, Listener listener, Player player) {
        this.context = context;
        this.token = token;
        this.listener = listener;
        this.player = player;
    }

    public Map<String, String> a() {
        return touchData;
    }

    /** Ends the video: later events reach neither listener nor player. */
    public void e() {
        listener = null;
        player = null;
    }

    static Impression b(k view) {
        return view.impression;
    }

    static Listener c(k view) {
        return view.listener;
    }

    static Player d(k view) {
        return view.player;
    }

    static String e(k view) {
        return view.token;
    }

    static Context f(k view) {
        return view.context;
    }
}
