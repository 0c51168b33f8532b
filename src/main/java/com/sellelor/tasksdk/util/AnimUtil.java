/*
 * Animates a view's layout height between two pixel values over a given duration, writing each
 * interpolated step into the view's LayoutParams.
 */
package com.sellelor.tasksdk.util;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

public class AnimUtil {
    public static void transHeight(final View view, int startValue, int endValue, long duration) {
        ValueAnimator animator = ValueAnimator.ofInt(startValue, endValue);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.height = value;
                // Setting the params back, instead of only changing their height, is what makes
                // the view request a new layout on each frame.
                view.setLayoutParams(params);
            }
        });
        animator.start();
    }
}
