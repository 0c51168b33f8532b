package com.sellelor.sdk.control.main.audio;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.sellelor.sdk.control.R;
import com.sellelor.sdk.control.ptz.PTZActivity;
import com.sellelor.sdk.control.util.SDKCoreEvents;

import de.greenrobot.event.EventBus;

/**
 * 电话语音接入等待画面：显示所拨号码（参数"mobile"），可取消
 */
public class PstnAnimFragment extends Fragment {
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.gsdk_control_fragment_pstn, container, false);
        TextView mobile = (TextView) rootView.findViewById(R.id.pstn_mobile);
        if (getArguments() != null) {
            mobile.setText(getArguments().getString("mobile"));
        }
        Button cancel = (Button) rootView.findViewById(R.id.btn_anim_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PTZActivity) getActivity()).closeAudioAnim(true);
            }
        });
        // Like the VoIP animation, the waiting state is announced 500 ms after the view appears.
        rootView.postDelayed(mRunnable, 500);
        return rootView;
    }

    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            EventBus.getDefault().post(new SDKCoreEvents.ShowAudioWait());
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (rootView != null) {
            rootView.removeCallbacks(mRunnable);
        }
    }
}
