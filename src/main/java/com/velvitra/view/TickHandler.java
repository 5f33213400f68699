/*
 * Calls a listener repeatedly on a given looper. startTicking posts message 0 after a delay. Each
 * handled message invokes onTick, then posts the next one intervalMillis later while repeating
 * stays set. cancel clears pending ticks and that flag, which also ends the chain when called from
 * within onTick.
 */
package com.velvitra.view;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class TickHandler extends Handler {
    private TickListener listener;
    private boolean idle;//空闲
    private boolean repeating;//重复标志
    private long intervalMillis;

    public TickHandler(Looper looper,TickListener listener) {
        super(looper);
        this.listener=listener;
        idle=true;
        repeating=false;
    }

    /**
     * 取消
     */
    public void cancel(){
        // Removal repeats until no message 0 remains queued.
        while(hasMessages(0)){
            removeMessages(0);
        }
        repeating=false;
        idle=true;
    }

    /**
     * 延迟delayMillis后开始，每隔intervalMillis回调一次
     */
    public void startTicking(long delayMillis, long intervalMillis){
        // Cancelling first makes a restart replace a running chain rather than add a second one.
        cancel();
        idle=false;
        this.intervalMillis=intervalMillis;
        repeating=true;
        sendEmptyMessageDelayed(0,delayMillis);

    }

    @Override
    public void handleMessage(Message msg) {
        if(listener!=null){
            listener.onTick();
        }
        // A startTicking from inside onTick has already posted the next tick of its own chain.
        if(repeating&&!hasMessages(0)){
            sendEmptyMessageDelayed(0,intervalMillis);
        }
    }

    /**
     * 监听接口
     */
    public interface TickListener{
        public void onTick();
    }
}
