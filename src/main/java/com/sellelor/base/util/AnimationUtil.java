/*
 * Keeps a pair of animation resource ids in shared static fields that callers set with setLayout
 * and reset with clear, and starts view animations: one loads an XML animation and holds its final
 * frame, the other slides a view down into place.
 */
package com.sellelor.base.util;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;

/** 
 * Animation utili class
 *
 */
public class AnimationUtil extends AnimationUtils {

    /**
     * ANIM_IN and ANIM_OUT are mutable and shared by all callers; 0 is the unset value that
     * clear() restores.
     */
    public static int ANIM_IN = 0;
    public static int ANIM_OUT = 0;

    /**
     * Set animation layout
     * @param animIn enter into animResId
     * @param animOut exit animResId
     */
    public static void setLayout(int animIn, int animOut) {
        ANIM_IN = animIn;
        ANIM_OUT = animOut;
    }

    /**
     * Clear animation layout, set to 0
     */
    public static void clear() {
        ANIM_IN = 0;
        ANIM_OUT = 0;
    }


    public static void startCommonSettingAnimation(Context context, View targetView,
                                                   int animResId) {
        // loadAnimation is the static method inherited from AnimationUtils.
        Animation anim = loadAnimation(context, animResId);
        anim.setFillAfter(true);// 设置Animation是否保存动画的最后一帧
        targetView.startAnimation(anim);
    }

    /**
     * 顶部提示条下拉效果
     */
    public static void tipPullDownAnim(View view) {
        // Y moves from -1 to 0 times the view's own height, so a 40px view starts 40px above its
        // place and slides down.
        Animation anim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1,
                Animation.RELATIVE_TO_SELF, 0);
        view.startAnimation(anim);
        anim.setDuration(1000);
    }
}
