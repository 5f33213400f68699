/*
 * Turns touches into either a photo or a recording capped at 10 s, and shows recording progress in
 * the bar itself. In photo mode a release reports a photo. In record mode a press arms the bar and
 * the first move posts a start 500 ms later. That start runs a 10 s ProgressAnimator and notifies
 * the listener. A release cancels a pending start, stops and zeroes the bar, and reports the
 * length. The touch handler, the delayed start and onRelease share the flags armed, moveHandled,
 * recording and progressStarted.
 */
package com.velvitra.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;

import com.faceswap.sticker.R;

/**
 * 录制进度条
 */

public class RecordProgressBar extends ProgressBar implements View.OnTouchListener {

    /**
     * Replaced by each start; onRelease cancels the latest one.
     */
    private ProgressAnimator progressAnimator;
    private boolean recordMode;//录制模式
    private boolean armed;//是否已按下
    private boolean recording;//录制
    /**
     * Created with no looper argument, so it posts to the thread that constructed the bar.
     */
    private Handler handler;
    private Runnable autoStopRunnable;
    private boolean moveHandled;//是否已拖动
    private boolean progressStarted;
    private RecordListener listener;
    private long recordStartTime;//录制开始时间

    public void setListener(RecordListener listener) {
        this.listener = listener;
    }

    /**
     * 设置模式
     * @param mode true为录制模式，false为拍照模式
     */
    public void setMode(boolean mode){
        this.recordMode=mode;
        if(recordMode){
            setBackgroundResource(R.drawable.btn_video);

        }else {
            setBackgroundResource(R.drawable.btn_take_photo);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        super.onMeasure(widthMeasureSpec,heightMeasureSpec);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        boolean result=true;
        switch (motionEvent.getAction()){
            case MotionEvent.ACTION_DOWN://按下
                // Photo mode ignores presses; only the release matters.
                if(recordMode){
                    if(!armed){
                        armed=true;
                    }
                    moveHandled=false;
                    // A fresh press clears the flags left by the previous gesture.
                    progressStarted=false;
                }
                break;
            case MotionEvent.ACTION_UP://抬起
                result=onRelease();
                break;
            case MotionEvent.ACTION_MOVE://移动
                if(recordMode){
                    // Only the first move after a press counts: flipping armed and moveHandled
                    // makes later moves of the same gesture do nothing. A tap with no move never
                    // records.
                    if(armed&&!moveHandled){
                        armed=false;
                        moveHandled=true;
                        if(!recording){

                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The duration is measured from here, 500 ms after the first
                                    // move, not from the press.
                                    recordStartTime=System.currentTimeMillis();
                                    // Release removes this runnable and clears moveHandled, so a
                                    // release within the 500 ms keeps it from starting.
                                    if(moveHandled){
                                        // The target is 100*100 = 10000, reached in 10 s.
                                        progressAnimator=new ProgressAnimator(RecordProgressBar.this,100);
                                        progressAnimator.setDuration(10*1000);
                                        progressAnimator.start();
                                        progressStarted=true;
                                        if(listener!=null){
                                            listener.onRecordStart();
                                            // autoStopRunnable fires 10 s later unless release
                                            // removes it. It is scheduled only when a listener is
                                            // set.
                                            handler.postDelayed(autoStopRunnable,10*1000);
                                        }
                                        // recording is set even with no listener, so a release
                                        // still stops and zeroes the bar.
                                        recording=true;
                                    }
                                }
                            },500);
                        }
                    }
                }
                break;
            default:
                break;
        }
        return result;
    }

    private boolean onRelease() {
        if(!recordMode){
            if(listener!=null){
                listener.onPhotoTaken();
            }
        }else {
            armed=false;
            moveHandled=false;
            // A start still waiting its 500 ms must not fire into the next press.
            handler.removeCallbacksAndMessages(null);
            if(recording){

                // cancel leaves the bar at its current value; reset then sets it back to 0.
                if(progressAnimator!=null){
                    progressAnimator.cancel();
                    progressAnimator.reset();
                }
                recording=false;
                // Only a start that actually ran reports a duration; a release 3 s after it gives
                // about 3000.
                if(progressStarted){
                    handler.removeCallbacks(autoStopRunnable);
                    if(listener!=null){
                        listener.onRecordFinished(getRecordDuration());
                    }
                }
            }
        }
        return true;
    }

    /**
     * Milliseconds since the delayed start ran, cast to int.
     */
    private int getRecordDuration(){
        return (int) (System.currentTimeMillis()-recordStartTime);
    }

    public RecordProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler=new Handler();
        // After ten seconds recording stops as a release would.
        autoStopRunnable=new Runnable() {
            @Override
            public void run() {
                onRelease();
            }
        };
    }


    public interface RecordListener{
        public void onRecordFinished(int duration);
        public void onRecordStart();
        public void onPhotoTaken();
    }
}
