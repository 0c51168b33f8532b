/*
 * A clock-style busy indicator built from two hand images in a FrameLayout. Construction inflates
 * the clock layout into the view itself, finds the hour and minute hands and loads one animation
 * for each. startAnim starts both hand animations and stopAnim clears them. Both animations use
 * linear timing.
 */
package com.sellelor.uc.activity.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;

public class ChatClockProgressBar extends FrameLayout
{
    private Context context;
    private ImageView hourIV;
    private ImageView minuteIV;
    private Animation hourAnim;
    private Animation minuteAnim;

    public ChatClockProgressBar(Context context)
    {
        super(context);
        this.context = context;
        init();
    }

    public ChatClockProgressBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        init();
    }

    public ChatClockProgressBar(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    private void init()
    {
        LayoutInflater mInflater = LayoutInflater.from(context);
        // Attaching to this view puts the layout's children inside it, so findViewById below finds
        // the hands.
        mInflater.inflate(R.layout.clock_progress_bar, this, true);

        // init iv
        hourIV = (ImageView)findViewById(R.id.hour_hand_iv);
        minuteIV = (ImageView)findViewById(R.id.minute_hand_iv);

        // init anim
        initAnim();
    }

    public void startAnim()
    {
        // Does nothing unless both animations have loaded.
        if(hourAnim == null || minuteAnim == null)
        {
            return ;
        }
        hourIV.startAnimation(hourAnim);
        minuteIV.startAnimation(minuteAnim);
    }

    private void initAnim()
    {
        // Loaded with the application context rather than the view's context.
        hourAnim = AnimationUtils.loadAnimation(MyApplication.getInstance(), R.anim.hour_anim);
        minuteAnim = AnimationUtils.loadAnimation(MyApplication.getInstance(), R.anim.minute_anim);

        // A single linear interpolator is shared by both animations, so each hand turns at a
        // steady speed with no easing.
        LinearInterpolator lin = new LinearInterpolator();
        hourAnim.setInterpolator(lin);
        minuteAnim.setInterpolator(lin);
    }

    public void stopAnim()
    {
        // Clearing each view's animation stops it and returns the hand to its original drawing.
        hourIV.clearAnimation();
        minuteIV.clearAnimation();
    }
}
