package com.sellelor.uc.mq.msgprocessor;

import com.sellelor.uc.biz.appcenter.TudouManager;
import com.sellelor.uc.biz.msgmgr.Message;

public class TodoMsgProcessor extends AbsMessageProcessor
{

    private static final String TAG = TodoMsgProcessor.class.getSimpleName();

    private static class InstanceHolder {
        public static TodoMsgProcessor instance = new TodoMsgProcessor();
    }
    
    public static TodoMsgProcessor getInstance()
    {
        return InstanceHolder.instance;
    }
    
    @Override
    protected Message handleMessage(Message msg)
    {
        // Any positive controlPri counts as control, such as 1 or 4; zero and negative values do
        // not.
        boolean isControl = msg.controlPri > 0;  
        TudouManager.getInstance().onReceiveTudouMessage(msg, isControl);
        return isControl ? msg : null;
    }

}
