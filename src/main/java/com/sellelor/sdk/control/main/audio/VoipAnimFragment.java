/*
 * Plays a calling animation: three wave views pulse outward and three dots sweep sideways. Each
 * AnimatorSet is restarted every 2000 ms by its AnimationRunnable on mHandler. onCreateView builds
 * the animators and, 500 ms later, posts a ShowAudioWait event on the default EventBus. onResume
 * staggers the first starts, while onPause, onDestroyView and the cancel button all stop the
 * animators through clearAnimation. The cancel button casts the host to PTZActivity, so the
 * fragment must be shown inside that activity.
 */
package com.sellelor.sdk.control.main.audio;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;

import com.sellelor.sdk.control.R;
import com.sellelor.sdk.control.ptz.PTZActivity;
import com.sellelor.sdk.control.util.SDKCoreEvents;

import de.greenrobot.event.EventBus;

/**
 * <li>文件名：VoipAnimFragment.java</li>
 */
public class VoipAnimFragment extends Fragment {
    private View rootView;

    private Handler mHandler;

    private View wave2;
    private View wave3;
    private View dot1;
    private View dot2;

    private float dotAnimOffset;

    private AnimatorSet animatorSet1;
    private AnimatorSet animatorSet2;
    private AnimatorSet animatorSet3;

    private AnimatorSet dotAnim1;
    private AnimatorSet dotAnim2;
    private AnimatorSet dotAnim3;

    private AnimationRunnable dotRunnable1;
    private AnimationRunnable dotRunnable2;
    private AnimationRunnable dotRunnable3;

    private AnimationRunnable waveRunnable1;
    private AnimationRunnable waveRunnable2;
    private AnimationRunnable waveRunnable3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate so that onResume and clearAnimation can use it. It is bound to the
        // thread running onCreate.
        mHandler = new Handler();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.gsdk_control_fragment_voip, container, false);
        View wave1 = rootView.findViewById(R.id.pstn_wave_1);
        wave2 = rootView.findViewById(R.id.pstn_wave_2);
        wave3 = rootView.findViewById(R.id.pstn_wave_3);

        dot1 = rootView.findViewById(R.id.voip_anim_dot_1);
        dot2 = rootView.findViewById(R.id.voip_anim_dot_2);
        View dot3 = rootView.findViewById(R.id.voip_anim_dot_3);

        Button mCancelCall = (Button) rootView.findViewById(R.id.btn_anim_cancel);
        mCancelCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pending restarts are removed before the activity is asked to close, so no
                // runnable fires on a closing screen.
                clearAnimation();
                ((PTZActivity) getActivity()).closeAudioAnim(true);
            }
        });

        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // The dot travel range is 10% of the screen width. On a 1080 px wide screen, each dot
        // moves from -108 px to +108 px.
        dotAnimOffset = dm.widthPixels * 0.1f;

        animatorSet1 = initWaveAnimation(wave1);
        animatorSet2 = initWaveAnimation(wave2);
        animatorSet3 = initWaveAnimation(wave3);

        dotAnim1 = initDotAnimation(dot1);
        dotAnim2 = initDotAnimation(dot2);
        dotAnim3 = initDotAnimation(dot3);

        waveRunnable1 = new AnimationRunnable(animatorSet1);
        waveRunnable2 = new AnimationRunnable(animatorSet2);
        waveRunnable3 = new AnimationRunnable(animatorSet3);

        dotRunnable1 = new AnimationRunnable(dotAnim1);
        dotRunnable2 = new AnimationRunnable(dotAnim2);
        dotRunnable3 = new AnimationRunnable(dotAnim3);
        // Posted on rootView rather than mHandler, so clearAnimation does not remove it;
        // onDestroyView removes it separately.
        rootView.postDelayed(mRunnable, 500);
        return rootView;
    }

    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            EventBus.getDefault().post(new SDKCoreEvents.ShowAudioWait());
        }
    };

    private class AnimationRunnable implements Runnable {
        private AnimatorSet animatorSet;

        public AnimationRunnable(AnimatorSet animatorSet) {
            this.animatorSet = animatorSet;
        }

        @Override
        public void run() {
            animatorSet.start();
            // Reposts itself every 2000 ms. Each set runs for 1500 ms, which leaves a 500 ms pause
            // before the next start.
            mHandler.postDelayed(this, 2000);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        clearAnimation();
    }

    @Override
    public void onResume() {
        super.onResume();
        // 启动动画
        mHandler.postDelayed(dotRunnable3, 0);
        mHandler.postDelayed(dotRunnable2, 100);
        mHandler.postDelayed(dotRunnable1, 150);
        mHandler.postDelayed(waveRunnable1, 200);
        mHandler.postDelayed(waveRunnable2, 600);
        mHandler.postDelayed(waveRunnable3, 900);
    }

    /**
     * <li>pstn拨打动画</li>
     */
    private AnimatorSet initWaveAnimation(View wave) {
        AnimatorSet waveAnim = new AnimatorSet();

        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(wave, "scaleX", 0.3f, 1.f);
        scaleXAnim.setDuration(1500);
        scaleXAnim.setInterpolator(new DecelerateInterpolator(1f));
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(wave, "scaleY", 0.3f, 1.f);
        scaleYAnim.setDuration(1500);
        scaleYAnim.setInterpolator(new DecelerateInterpolator(1f));
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(wave, "alpha", 1f, 0.f);
        alphaAnim.setDuration(1500);
        alphaAnim.setInterpolator(new DecelerateInterpolator(1f));

        // Over the same 1500 ms, the wave grows from 30% to full size while fading from opaque to
        // invisible.
        waveAnim.play(scaleXAnim).with(scaleYAnim).with(alphaAnim);

        return waveAnim;
    }

    /**
     * <li>pstn圆点平移动画</li>
     */
    private AnimatorSet initDotAnimation(View dot) {
        AnimatorSet dotAnim = new AnimatorSet();
        ObjectAnimator transAnim = ObjectAnimator.ofFloat(dot, "translationX", -dotAnimOffset, dotAnimOffset);
        transAnim.setDuration(1500);
        transAnim.setInterpolator(new DecelerateAccelerateInterpolator());
        // Alpha peaks halfway through. At that moment the custom interpolator returns 0.5, which
        // puts the dot at translation 0, so it is fully visible at its centre.
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(dot, "alpha", 0f, 1f, 0.f);
        alphaAnim.setDuration(1500);
        dotAnim.play(transAnim).with(alphaAnim);

        return dotAnim;
    }

    private void clearAnimation() {
        // Passing null removes every pending runnable on mHandler, which stops the reposting
        // loops. The cancel calls below halt sets that are already running.
        mHandler.removeCallbacksAndMessages(null);

        animatorSet1.cancel();
        animatorSet2.cancel();
        animatorSet3.cancel();

        dotAnim1.cancel();
        dotAnim2.cancel();
        dotAnim3.cancel();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearAnimation();
        if (rootView != null) {
            rootView.removeCallbacks(mRunnable);
        }
    }

    /**
     * Moves quickly at first, slows at the midpoint, then speeds up again. At v = 0.25 it gives
     * sin(π/4)/2 ≈ 0.354. Both branches give 0.5 at v = 0.5, and the curve reaches 1 at v = 1.
     */
    private class DecelerateAccelerateInterpolator implements TimeInterpolator {

        @Override
        public float getInterpolation(float v) {
            if (v <= 0.5) {
                return (float) Math.sin(v * Math.PI) / 2;
            } else {
                return (float) (2 - Math.sin(v * Math.PI)) / 2;
            }
        }
    }
}
