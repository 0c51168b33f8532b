package com.sellelor.sdk.control.main.audio;

/**
 * 音频选择面板的Presenter：把面板上的选择交给监听者
 */
public class AudioChoosePresenter {
    private AudioChooseActionListener listener;

    public AudioChoosePresenter(AudioChooseFragment view) {
        view.setPresenter(this);
    }

    public void setListener(AudioChooseActionListener listener) {
        this.listener = listener;
    }

    public void chooseVoip() {
        if (listener != null) {
            listener.onVoipClicked();
        }
    }

    public void choosePstn() {
        if (listener != null) {
            listener.onPstnClicked();
        }
    }
}
