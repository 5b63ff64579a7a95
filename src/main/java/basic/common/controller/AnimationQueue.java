/*
 * Tracks at most one AnimatorSet per View: starting a new set interrupts the previous running one,
 * and each set removes its own map entry when it ends.
 */
package basic.common.controller;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.view.View;

import java.util.HashMap;

/**
 * 每个 View 同时只跑一组动画：新动画开始时，打断这个 View 上还在跑的上一组
 * smooth 为 true 时上一组停在当前位置(cancel)，新动画从那里接着走；否则上一组先跳到结束状态(end)
 */
public class AnimationQueue {

    private final HashMap<View, AnimatorSet> running = new HashMap<>();
    private boolean smoothWhenInterruptByAnotherAnim = false;

    public void setSmoothWhenInterruptByAnotherAnim(boolean smooth) {
        this.smoothWhenInterruptByAnotherAnim = smooth;
    }

    public void startAnimationReq(AnimatorSet animatorSet, View view) {
        startAnimationReq(animatorSet, view, 0);
    }

    /**
     * @param key 这组动画的标识（同一组进出动画用同一个值），只用于区分是否同一次请求
     */
    public void startAnimationReq(final AnimatorSet animatorSet, final View view, long key) {
        AnimatorSet last = running.get(view);
        // Skips the interrupt when the same set is requested again, so a set never stops itself; a
        // mapped set that already finished is simply replaced.
        if (last != null && last != animatorSet && last.isRunning()) {
            if (smoothWhenInterruptByAnotherAnim) {
                last.cancel();
            } else {
                last.end();
            }
        }
        running.put(view, animatorSet);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Checks identity so a set that ends after being replaced cannot remove the newer
                // set's entry.
                if (running.get(view) == animatorSet) {
                    running.remove(view);
                }
            }
        });
        // Leaves an already started set alone, so re-requesting a running set only registers it
        // again.
        if (!animatorSet.isStarted()) {
            animatorSet.start();
        }
    }
}
