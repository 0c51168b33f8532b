/*
 * Plain holder for a manifest's latest pushed notification: the shared flag, title, content,
 * unread total, time, manifest id and the raw JSON payload.
 */
package com.sellelor.tasksdk.api;

/**
 * 清单最后推送消息
 */
public class LastNotifyMsg {
    public boolean isShared;
    public String notifyTitle;
    public String notifyContent;
    public int totalUnreadNum;
    public long notifyTime;
    public long mfId;
    public String notifyJson;  //表现形式为json

    @Override
    public String toString() {
        // notifyJson is left out of this string, so log lines stay short.
        return "LastNotifyMsg{" +
                "isShared=" + isShared +
                ", notifyTitle='" + notifyTitle + '\'' +
                ", notifyContent='" + notifyContent + '\'' +
                ", totalUnreadNum=" + totalUnreadNum +
                ", notifyTime=" + notifyTime +
                ", mfId=" + mfId +
                '}';
    }
}
