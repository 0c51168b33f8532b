/*
 * Static helpers that keep a pair of animation resource ids in shared static fields, play a loaded
 * animation that keeps its end state, and slide a view down from one of its own heights above.
 */
package com.sellelor.uc.base.util;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;

public class AnimationUtil extends AnimationUtils {
    
    /**
     * 0 means no animation is set; clear() resets both ids to it.
     */
    public static int ANIM_IN = 0;
    
    public static int ANIM_OUT = 0;
    
    public static void setLayout(int animation_in, int animation_out) {
        ANIM_IN = animation_in;
        ANIM_OUT = animation_out;
    }
    
    public static void clear() {
        ANIM_IN = 0;
        ANIM_OUT = 0;
    }
    
    public static void startCommonSettingAnimation(Context context, View view, int animationid) {
        Animation anim = loadAnimation(context, animationid);
        // setFillAfter keeps the view at the final frame instead of letting it snap back.
        anim.setFillAfter(true);
        view.startAnimation(anim);
    }
    
    // 从自身上方一个高度的位置滑入
    public static void  tipPullDownAnim(View view){
    	// A from-y of -1.0 relative to self starts the view one full height above its place and
    	// ends it at its normal position; x does not change.
    	TranslateAnimation tipPullDownAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
    	        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
    	        Animation.RELATIVE_TO_SELF, 0.0f);
    	view.startAnimation(tipPullDownAnim);
    	tipPullDownAnim.setDuration(1000L);
    }
}
