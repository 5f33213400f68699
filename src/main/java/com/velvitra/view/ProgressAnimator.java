/*
 * Animates a ProgressBar's progress linearly from its current value to maxPercent*100 over a set
 * duration, which is 10 s unless changed. It can also stop that animation or return the bar to
 * zero. Each start builds a new animator, so cancel affects only the latest one.
 */
package com.velvitra.view;

import android.animation.ObjectAnimator;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;

public class ProgressAnimator {
    private ObjectAnimator animator;
    private long duration=10*1000;
    private int maxPercent=100;
    private ProgressBar progressBar;

    public ProgressAnimator(ProgressBar progressBar, int maxPercent) {
        this.progressBar = progressBar;
        this.maxPercent = maxPercent;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void start(){
        // The end value is maxPercent*100, so maxPercent 100 targets 10000; the bar fills only if
        // its max uses that scale.
        animator=ObjectAnimator.ofInt(progressBar,"progress",progressBar.getProgress(),maxPercent*100);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
    }
    public void cancel(){
        if(animator!=null){
            animator.cancel();
        }
    }
    public void reset(){
        if(progressBar!=null){
            progressBar.setProgress(0);
        }
    }

}
