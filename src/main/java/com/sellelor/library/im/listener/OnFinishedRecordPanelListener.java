/*
 * Receives how a record panel session ended: finished, cancelled, silent, or stopped by an
 * unknown, duration or file-size recorder info event.
 */
package com.sellelor.library.im.listener;

/**
 * 录音面板状态回调
 */

public interface OnFinishedRecordPanelListener {
    void onFinishedRecord(String recordFile);

    void onMediaRecorderInfoUnknown();

    void onMediaRecorderInfoMaxDurationReached(String recordFile);

    void onMediaRecorderInfoMaxFilesizeReached(String recordFile);

    void noVolumeRecord();

    void onCanceledRecord();

}
