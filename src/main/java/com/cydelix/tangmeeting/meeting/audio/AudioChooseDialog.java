package com.cydelix.tangmeeting.meeting.audio;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.cydelix.tangmeeting.R;

/**
 * Asks how to join the meeting's audio: by VoIP, by phone, or without audio. A tap on the dimmed
 * area or Back cancels.
 */
public class AudioChooseDialog extends Dialog {
    private AudioChooseActionListener actionListener;
    private View contentView;
    private Button voipButton;
    private Button pstnButton;

    public interface AudioChooseActionListener {
        void onMaskViewClicked();

        void onVoipClicked();

        void onPstnClicked();

        void onNoneClicked();

        void onBackPressed();
    }

    public AudioChooseDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.gnet_dialog_audio_choose);
        contentView = findViewById(R.id.gnet_audio_choose_content);
        voipButton = (Button) findViewById(R.id.gnet_audio_choose_voip);
        pstnButton = (Button) findViewById(R.id.gnet_audio_choose_pstn);
        findViewById(R.id.gnet_audio_choose_mask).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onMaskViewClicked();
                }
            }
        });
        voipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onVoipClicked();
                }
            }
        });
        pstnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onPstnClicked();
                }
            }
        });
        findViewById(R.id.gnet_audio_choose_none).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onNoneClicked();
                }
            }
        });
        contentView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getWindow() != null) {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    public void setActionListener(AudioChooseActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void showContentView() {
        contentView.setVisibility(View.VISIBLE);
    }

    public void showVoipBtn() {
        voipButton.setVisibility(View.VISIBLE);
    }

    public void hideVoipBtn() {
        voipButton.setVisibility(View.GONE);
    }

    public void setVoipBtnEnabled() {
        voipButton.setEnabled(true);
    }

    public void setVoipBtnDisabled() {
        voipButton.setEnabled(false);
    }

    public void showPstnBtn() {
        pstnButton.setVisibility(View.VISIBLE);
    }

    public void hidePstnBtn() {
        pstnButton.setVisibility(View.GONE);
    }

    public void setPstnBtnEnabled() {
        pstnButton.setEnabled(true);
    }

    public void setPstnBtnDisabled() {
        pstnButton.setEnabled(false);
    }

    @Override
    public void onBackPressed() {
        if (actionListener != null) {
            actionListener.onBackPressed();
        }
        super.onBackPressed();
    }
}
