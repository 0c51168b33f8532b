package com.sellelor.sdk.control.main;

/**
 * 会控主界面：音频选择、邀请和会议列表面板的显示与切换
 */
public interface IMain {
    void showAudioChoose();

    void hideAudioChoose();

    void setAudioType(int audioType);

    void showInviteView();

    void hideInviteView();

    void showConferList();

    void hideConferList();

    void onAddressBook();

    void onMultCall();
}
