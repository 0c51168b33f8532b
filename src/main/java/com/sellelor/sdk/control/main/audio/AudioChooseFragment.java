package com.sellelor.sdk.control.main.audio;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellelor.sdk.control.R;

/**
 * 音频选择面板：遮罩上的“网络语音”和“电话语音”两个选项
 */
public class AudioChooseFragment extends Fragment implements View.OnClickListener {
    private AudioChooseActionListener actionListener;
    private AudioChoosePresenter presenter;

    public static AudioChooseFragment newInstance() {
        return new AudioChooseFragment();
    }

    public void setActionListener(AudioChooseActionListener listener) {
        actionListener = listener;
    }

    public void setPresenter(AudioChoosePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gsdk_control_fragment_audio_choose, container, false);
        view.findViewById(R.id.audio_choose_mask).setOnClickListener(this);
        view.findViewById(R.id.audio_choose_voip).setOnClickListener(this);
        view.findViewById(R.id.audio_choose_pstn).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.audio_choose_voip) {
            if (presenter != null) {
                presenter.chooseVoip();
            }
        } else if (id == R.id.audio_choose_pstn) {
            if (presenter != null) {
                presenter.choosePstn();
            }
        } else if (id == R.id.audio_choose_mask && actionListener != null) {
            actionListener.onMaskViewClicked();
        }
    }
}
