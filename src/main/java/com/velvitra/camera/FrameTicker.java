/*
 * Calls a listener about 30 times a second on its own HandlerThread, started in the constructor.
 * start posts the first tick. Each tick runs onTick on that thread and then queues the next tick
 * for the rest of the interval. stop clears the flag and drops queued ticks, and release also
 * quits the thread.
 */
package com.velvitra.camera;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

public class FrameTicker {
    private static final int MSG_TICK = 1000;

    /**
     * Integer division gives 33 ms.
     */
    private int intervalMs = 1000 / 30; //30帧

    /**
     * It is volatile because it is set on the caller's thread and read on the worker thread.
     */
    private volatile boolean running;

    private Handler workHandler;
    private Handler mainHandler;

    public interface TickListener {
        void onTick(final FrameTicker ticker);
    }
    private TickListener listener;
    private HandlerThread thread;

    public FrameTicker(final TickListener listener){
        this.listener = listener;
        thread = new HandlerThread("FaceCore-Tick");
        thread.start();
        workHandler = new TickHandler(thread.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public void start(){
        running = true;

        // Dropping a pending tick first stops a repeated start from running two tick chains.
        workHandler.removeMessages(MSG_TICK);
        workHandler.sendEmptyMessage(MSG_TICK);
    }

    public void stop(){
        running = false;

        workHandler.removeMessages(MSG_TICK);
    }

    public void release(){
        stop();

        thread.quit();
    }

    private class TickHandler extends Handler{
        public TickHandler(Looper looper){
            super(looper);
        }

        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what){
                case MSG_TICK:
                    if(running){
                        long startMs = SystemClock.elapsedRealtime();
                        if(listener != null){
                            listener.onTick(FrameTicker.this);
                        }
                        //看看使用了多少毫秒
                        long stopMs = SystemClock.elapsedRealtime();
                        long duration = stopMs - startMs;

                        // An onTick taking 10 ms schedules the next tick 23 ms later. One taking
                        // 33 ms or more reposts at once.
                        if(duration >= intervalMs){
                            if(running){
                                sendEmptyMessage(MSG_TICK);
                            }
                        }else{
                            if(running){
                                sendEmptyMessageDelayed(MSG_TICK, intervalMs - duration);
                            }
                        }
                    }
                    break;
            }
        }
    }

}
