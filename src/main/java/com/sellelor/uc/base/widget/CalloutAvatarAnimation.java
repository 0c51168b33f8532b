/*
 * Plays two avatar effects on a call screen by chaining shared static Animation objects through
 * their end listeners. scaleCallHeadImageView runs a three-stage pulse: it shrinks, overshoots,
 * then settles, and each stage starts the next from onAnimationEnd. rotateCallHeadImageView cycles
 * a small left-right wobble and counts passes in the static mAnimationCount to stop it. Both hold
 * the view only through a WeakReference, so a collected view just ends the chain. The animations
 * and listeners are static, so each call replaces the listeners and the chain follows the view
 * passed most recently.
 */
package com.sellelor.uc.base.widget;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;

import java.lang.ref.WeakReference;

/**
 * 接听电话界面主被叫者头像动画效果
 */
public class CalloutAvatarAnimation
{

    /**
     * First pulse stage shrinks from full size to 80% about the view's centre, with the pivot at
     * 0.5 of its own width and height.
     */
    private static ScaleAnimation CALL_HEAD_SCALE_0 = new ScaleAnimation(1f, 0.8f, 1f, 0.8f,
            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    /**
     * Second stage grows from 80% past full size to 110%, so it must start where stage one left
     * off.
     */
    private static ScaleAnimation CALL_HEAD_SCALE_1 = new ScaleAnimation(0.8f, 1.1f, 0.8f, 1.1f,
            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    /**
     * Last stage settles from 110% back to the natural scale of 1.
     */
    private static ScaleAnimation CALL_HEAD_SCALE_2 = new ScaleAnimation(1.1f, 1f, 1.1f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f);

    private static DecelerateInterpolator mDecelerateInterpolator = new DecelerateInterpolator();
    private static DecelerateInterpolator mAccelerateInterpolator = new DecelerateInterpolator();

    /**
     * Read by all three rotation listeners, reset by rotateCallHeadImageView and raised each time
     * the first rotation stage starts.
     */
    private static int mAnimationCount = 0;

    /**
     * Rotation stages in degrees about the centre go 0 to 5, then 5 to -5, then -5 back to 0, so
     * one cycle ends at rest.
     */
    private static RotateAnimation CALL_HEAD_ROTATE_ANIMATION_0 = new RotateAnimation(0, 5,
            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

    private static RotateAnimation CALL_HEAD_ROTATE_ANIMATION_1 = new RotateAnimation(5, -5,
            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

    private static RotateAnimation CALL_HEAD_ROTATE_ANIMATION_2 = new RotateAnimation(-5, 0,
            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

    /**
     * The whole pulse takes 1000 + 400 + 200 = 1600 ms. Durations and fill flags are set again on
     * every call because the animation objects are shared.
     */
    public static void scaleCallHeadImageView(final View imageView)
    {
        CALL_HEAD_SCALE_0.setDuration(1000);
        // Keeps the 0.8 scale after the slow shrink, so the view doesn't snap back to full size
        // before the next stage starts.
        CALL_HEAD_SCALE_0.setFillAfter(true);
        CALL_HEAD_SCALE_0.setInterpolator(mDecelerateInterpolator);

        CALL_HEAD_SCALE_1.setDuration(400);
        CALL_HEAD_SCALE_1.setFillAfter(false);
        // Fill-before applies the starting scale at once, so stage two begins at 0.8 with no
        // visible jump.
        CALL_HEAD_SCALE_1.setFillBefore(true);
        CALL_HEAD_SCALE_1.setInterpolator(mDecelerateInterpolator);

        CALL_HEAD_SCALE_2.setDuration(200);
        CALL_HEAD_SCALE_2.setFillAfter(false);
        CALL_HEAD_SCALE_2.setFillBefore(true);
        CALL_HEAD_SCALE_2.setInterpolator(mAccelerateInterpolator);

        final WeakReference<View> viewRef = new WeakReference<View>(imageView);
        CALL_HEAD_SCALE_0.setAnimationListener(new Animation.AnimationListener()
        {

            @Override
            public void onAnimationStart(Animation animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // The view may be gone by the time the animation ends, and a null reference
                // quietly ends the chain.
                View view = viewRef.get();
                if (view != null) view.startAnimation(CALL_HEAD_SCALE_1);
            }
        });
        CALL_HEAD_SCALE_1.setAnimationListener(new Animation.AnimationListener()
        {

            @Override
            public void onAnimationStart(Animation animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                View view = viewRef.get();
                if (view != null) view.startAnimation(CALL_HEAD_SCALE_2);
            }
        });

        imageView.startAnimation(CALL_HEAD_SCALE_0);
    }

    public static void rotateCallHeadImageView(final View imageView)
    {
        // Resetting the shared counter and dropping any running animation gives a new wobble its
        // full count.
        mAnimationCount = 0;
        imageView.clearAnimation();

        // One cycle lasts 30 + 70 + 30 = 130 ms, and the middle swing covers twice the angle.
        CALL_HEAD_ROTATE_ANIMATION_0.setDuration(30);
        CALL_HEAD_ROTATE_ANIMATION_0.setFillAfter(true);
        CALL_HEAD_ROTATE_ANIMATION_1.setDuration(70);
        CALL_HEAD_ROTATE_ANIMATION_1.setFillAfter(true);
        CALL_HEAD_ROTATE_ANIMATION_2.setDuration(30);
        CALL_HEAD_ROTATE_ANIMATION_2.setFillAfter(true);

        final WeakReference<View> viewRef = new WeakReference<View>(imageView);
        CALL_HEAD_ROTATE_ANIMATION_0.setAnimationListener(new Animation.AnimationListener()
        {

            @Override
            public void onAnimationStart(Animation animation)
            {
                // Counter trace: the first start makes it 1, then stages 1 and 2 follow, and the
                // next start of stage 0 makes it 2. On the fifth start it reaches 5 and the
                // animation is cleared, so four full cycles play, about 520 ms.
                mAnimationCount++;
                if (mAnimationCount > 4)
                {
                    clearAnimation(viewRef);
                    return;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                if (mAnimationCount > 4)
                {
                    clearAnimation(viewRef);
                    return;
                }
                else startAnimation(viewRef, CALL_HEAD_ROTATE_ANIMATION_1);
            }
        });

        CALL_HEAD_ROTATE_ANIMATION_1.setAnimationListener(new Animation.AnimationListener()
        {

            @Override
            public void onAnimationStart(Animation animation)
            {
                // Stages 1 and 2 only read the counter, so it counts cycles, not stages.
                if (mAnimationCount > 4)
                {
                    clearAnimation(viewRef);
                    return;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                if (mAnimationCount > 4)
                {
                    clearAnimation(viewRef);
                    return;
                }
                else startAnimation(viewRef, CALL_HEAD_ROTATE_ANIMATION_2);
            }
        });

        CALL_HEAD_ROTATE_ANIMATION_2.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
                if (mAnimationCount > 4)
                {
                    clearAnimation(viewRef);
                    return;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                if (mAnimationCount > 4)
                {
                    clearAnimation(viewRef);
                    return;
                }
                else startAnimation(viewRef, CALL_HEAD_ROTATE_ANIMATION_0);
            }
        });
        imageView.startAnimation(CALL_HEAD_ROTATE_ANIMATION_0);
    }

    /**
     * Both helpers resolve the weak reference first and do nothing once the view has been
     * collected.
     */
    private static void clearAnimation(WeakReference<View> viewRef)
    {
        View view = viewRef.get();
        if (view != null) view.clearAnimation();
    }

    private static void startAnimation(WeakReference<View> viewRef, Animation next)
    {
        View view = viewRef.get();
        if (view != null) view.startAnimation(next);
    }
}
