/*
 * Clock-style loading spinner that inflates a layout with hour-hand and minute-hand images and
 * rotates each one with its own animation resource. Both animations are loaded once during
 * construction; startAnim runs them and stopAnim clears them from the views.
 */
package com.sellelor.library.im.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sellelor.library.im.R;

/**
 * 转圈圈加载动画
 * 
 */
public class ChatClockProgressBar extends FrameLayout {

	private Context context;
	private ImageView hourIV;
	private ImageView minuteIV;
	
	private Animation hourAnim;
	private Animation minuteAnim;
	
	public ChatClockProgressBar(Context context) {
		super(context);
		this.context = context;
		init();
	}
	
	public ChatClockProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}
	
	public ChatClockProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}
	
	private void init() {
		LayoutInflater.from(context).inflate(R.layout.im_common_clock_progress_bar, this, true);
		hourIV = (ImageView) findViewById(R.id.hour_hand_iv);
		minuteIV = (ImageView) findViewById(R.id.minute_hand_iv);
		
		initAnim();
	}
	
	/**
	 * Does nothing if either animation is missing, so the two hands always start together.
	 */
	public void startAnim() {
		if ((hourAnim == null) || (minuteAnim == null)) {
			return;
		}
		
		hourIV.startAnimation(hourAnim );
		minuteIV.startAnimation(minuteAnim );
	}

    /**
     * One LinearInterpolator is shared by both hands, so each turns at a constant speed instead of
     * easing in and out.
     */
    private void initAnim() {
        hourAnim = AnimationUtils.loadAnimation(getContext(), R.anim.common_hour_hand_anim);
        minuteAnim = AnimationUtils.loadAnimation(getContext(), R.anim.common_minute_hand_anim);

        LinearInterpolator lir = new LinearInterpolator();
        hourAnim.setInterpolator(lir);
        minuteAnim.setInterpolator(lir);
    }
	
	/**
	 * clearAnimation stops the rotation and drops the animation from each hand image.
	 */
	public void stopAnim() {
		hourIV.clearAnimation();
		minuteIV.clearAnimation();
	}
}
