/*
 * Plain event types that carry values between parts of the SDK. Each class with data receives its
 * values in the constructor and exposes them only through getters, with no setters. The empty
 * classes carry no data, so only their type tells the receiver what happened.
 */
package com.sellelor.sdk.control.util;

public class SDKCoreEvents
{
    /**
     * Carries the language string exactly as passed; the empty default is always replaced by the
     * constructor argument, even when that argument is null.
     */
    public static class SwitchLanguageEvent
    {
        private String mLanguage = "";

        public SwitchLanguageEvent(String paramLanguage)
        {
            this.mLanguage = paramLanguage;
        }

        public String getLanguage()
        {
            return this.mLanguage;
        }

    }

    /**
     * Reports only whether fetching the server list succeeded; no list or error detail travels
     * with it.
     */
    public static class GetServerListEvent
    {

        private boolean mIsSuccess;

        public GetServerListEvent(boolean paramIsSuccess)
        {
            this.mIsSuccess = paramIsSuccess;
        }

        public boolean isSuccess()
        {
            return this.mIsSuccess;
        }

    }

    /**
     * Carries the id of the menu to open; CloseMenuEvent carries the same kind of id, but its
     * getter is named getmMenuID.
     */
    public static class OpenMenuEvent
    {
        private int mMenuID = 0;

        public OpenMenuEvent(int paramMenuID)
        {
            this.mMenuID = paramMenuID;
        }

        public int getMenuID()
        {
            return this.mMenuID;
        }
    }

    public static class CloseMenuEvent
    {
        private int mMenuID = 0;

        public CloseMenuEvent(int paramMenuID)
        {
            this.mMenuID = paramMenuID;
        }

        public int getmMenuID()
        {
            return this.mMenuID;
        }
    }

    public static class ShowAudioWait
    {

    }

    /**
     * Carries both the previous and the new audio type, so a receiver can react to the transition
     * without keeping its own copy of the old value.
     */
    public static class SwitchAudioEvent
    {

        private int mOldAudioType = 0;

        private int mNewAudioType = 0;

        public SwitchAudioEvent(int paramOldAudioType, int paramNewAudioType)
        {
            this.mOldAudioType = paramOldAudioType;
            this.mNewAudioType = paramNewAudioType;
        }

        public int getOldAudioType()
        {
            return this.mOldAudioType;
        }

        public int getNewAudioType()
        {
            return this.mNewAudioType;
        }
    }

    /**
     * Carries the reason for the failure as a string.
     */
    public static class JoinConferenceWithBoxIdFailedBackEvent
    {

        private String failedReason;

        public JoinConferenceWithBoxIdFailedBackEvent(String paramFailedReason)
        {
            this.failedReason = paramFailedReason;
        }

        public String getFailedReason()
        {
            return failedReason;
        }
    }

    /**
     * Carries a numeric state for the log upload; this class gives no meaning to its values.
     */
    public static class UploadLocalLogCallBackEvent
    {
        private long mState;

        public UploadLocalLogCallBackEvent(long state)
        {
            this.mState = state;
        }

        public long getState()
        {
            return mState;
        }
    }

    /**
     * Carries a numeric reason for leaving; this class gives no meaning to its values.
     */
    public static class LeaveCallBackEvent
    {
        private long mLeaveReason;

        public LeaveCallBackEvent(long leaveReason)
        {
            this.mLeaveReason = leaveReason;
        }

        public long getLeaveReason()
        {
            return mLeaveReason;
        }
    }



    /**
     * CloseDrawer, GotoAttendeeManage, GotoMeetingManage, LocalUploadEvent and ShowAudioWait have
     * no fields, so a receiver can act on them only by their type.
     */
    public static class CloseDrawer
    {

    }

    public static class GotoAttendeeManage
    {
    }

    public static class GotoMeetingManage
    {

    }

    public static class LocalUploadEvent
    {
    }
}
