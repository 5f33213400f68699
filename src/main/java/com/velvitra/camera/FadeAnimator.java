/*
 * Animates a focus indicator view at a tapped spot. One AnimatorSet, built once, plays in sequence
 * a 200 ms fade in, a 200 ms shrink from scale 1 to 0.8, a 1 s wait and a 200 ms fade out. When
 * the set ends, the view is reset to scale 1 and hidden, ready for the next show.
 */
package com.velvitra.camera;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;

/**
 * 聚焦点动画
 */
public class FadeAnimator implements Animator.AnimatorListener {

    private View view;
    private AnimatorSet animatorSet;

    public FadeAnimator(View focusView) {
        view = focusView;
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f).setDuration(200);
        // A ValueAnimator with a listener applies the one animated value to both X and Y scale.
        ValueAnimator shrink = ValueAnimator.ofFloat(1f, 0.8f).setDuration(200);
        shrink.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float scale = (Float) valueAnimator.getAnimatedValue();
                view.setScaleX(scale);
                view.setScaleY(scale);
            }
        });
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f).setDuration(200);
        // Because the set plays sequentially, this delay counts from the end of the shrink.
        fadeOut.setStartDelay(1000);
        animatorSet = new AnimatorSet();
        animatorSet.playSequentially(fadeIn, shrink, fadeOut);
        animatorSet.addListener(this);
    }

    /**
     * 在指定位置执行动画
     *
     * @param left 左上角位置
     * @param top  左上角位置
     */
    public void show(float left, float top) {
        // A run in progress is ended first. That jumps to its end values and fires onAnimationEnd,
        // which hides the view before it is moved and shown again.
        if (animatorSet.isStarted()) {
            animatorSet.end();
        }
        // Translation is an offset from the view's layout position, so left and top are relative
        // to where the layout places the view.
        view.setTranslationX(left);
        view.setTranslationY(top);
        view.setVisibility(View.VISIBLE);
        animatorSet.start();
    }

    @Override
    public void onAnimationStart(Animator animator) {

    }

    @Override
    public void onAnimationEnd(Animator animator) {
        view.setScaleX(1f);
        view.setScaleY(1f);
        view.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationCancel(Animator animator) {

    }

    @Override
    public void onAnimationRepeat(Animator animator) {

    }
}
