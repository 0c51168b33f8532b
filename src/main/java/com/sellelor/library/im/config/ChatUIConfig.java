/*
 * Plain mutable holder for chat display options, each behind a getter/setter pair: unread and
 * sender markers, single-session mode, text size, revocation time limit and cloud permission. No
 * setter validates its input, and toString prints all six fields.
 */
package com.sellelor.library.im.config;

public class ChatUIConfig {
    /**
     * The booleans start false and textSizePx starts at 0 until the matching setter runs.
     */
    private boolean isShowUnread;
    private boolean isShowFrom;
    private boolean isSingleSession;
    private int textSizePx;
    /**
     * The default is 2 * 60 * 1000 = 120000, the form of two minutes expressed in milliseconds.
     * setMsgRevocationTimeLimit replaces it unchecked, so zero or negative values are stored as
     * given.
     */
    private int msgRevocationTimeLimit = 2 * 60 * 1000;
    private boolean hasCloudPermission;

    public boolean isShowUnread() {
        return isShowUnread;
    }

    public void setShowUnread(boolean showUnread) {
        isShowUnread = showUnread;
    }

    public boolean isShowFrom() {
        return isShowFrom;
    }

    public void setShowFrom(boolean showFrom) {
        isShowFrom = showFrom;
    }

    public boolean isSingleSession() {
        return isSingleSession;
    }

    public void setSingleSession(boolean singleSession) {
        isSingleSession = singleSession;
    }

    /**
     * The accessor names drop the Px suffix that the field textSizePx carries.
     */
    public int getTextSize() {
        return textSizePx;
    }

    public void setTextSize(int textSizePx) {
        this.textSizePx = textSizePx;
    }

    public int getMsgRevocationTimeLimit() {
        return msgRevocationTimeLimit;
    }

    public void setMsgRevocationTimeLimit(int msgRevocationTimeLimit) {
        this.msgRevocationTimeLimit = msgRevocationTimeLimit;
    }

    public boolean isHasCloudPermission() {
        return hasCloudPermission;
    }

    public void setHasCloudPermission(boolean hasCloudPermission) {
        this.hasCloudPermission = hasCloudPermission;
    }

    /**
     * Uses the field names rather than the accessor names, so the output shows textSizePx, not
     * textSize.
     */
    @Override
    public String toString() {
        return "ChatUIConfig{" +
                "isShowUnread=" + isShowUnread +
                ", isShowFrom=" + isShowFrom +
                ", isSingleSession=" + isSingleSession +
                ", textSizePx=" + textSizePx +
                ", msgRevocationTimeLimit=" + msgRevocationTimeLimit +
                ", hasCloudPermission=" + hasCloudPermission +
                '}';
    }
}
