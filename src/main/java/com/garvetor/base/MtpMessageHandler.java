/*
 * Android Handler that, for each message it handles, calls native code with the stored native
 * handle; mtpSendMessage and mtpRemoveMessage post and drop message 100.
 */
package com.garvetor.base;

import android.os.Handler;
import android.os.Message;

public class MtpMessageHandler extends Handler {
    private long   mMessagePumpDelegateNative = 0;

    private MtpMessageHandler(){
    }

    public void    mtpSendMessage(){
        this.sendEmptyMessage(100);
    }

    public void    mtpRemoveMessage(){
        this.removeMessages(100);
    }

    @Override
    public void handleMessage(Message msg) {
        this.jniHandleMessage(mMessagePumpDelegateNative);
    };

    private native void jniHandleMessage(long messagePumpDelegateNative);
}
