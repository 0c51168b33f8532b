package com.sellelor.uc.mq.msgprocessor;

import com.sellelor.uc.biz.appcenter.TudouManager;
import com.sellelor.uc.biz.msgmgr.Message;

public class ThirdPartyMsgProcessor extends AbsMessageProcessor
{
    private static final String TAG = ThirdPartyMsgProcessor.class.getSimpleName();
    
    private static class InstanceHolder {
        public static ThirdPartyMsgProcessor instance = new ThirdPartyMsgProcessor();
    }
    
    public static ThirdPartyMsgProcessor getInstance()
    {
        return InstanceHolder.instance;
    }

    @Override
    protected Message handleMessage(Message msg)
    {
        if(msg.serviceId == com.sellelor.uc.biz.appcenter.TudouManager.getInstance().getTodoServiceId())
        {
            return processTodoMsg(msg);
        }
        
        return null;
    }
    
    /**
     * 处理待办消息
     * 
     * @param msg
     */
    private Message processTodoMsg(Message msg)
    {
        // isControl is true when controlPri has the bit with value 4 set, as in 5 or 12 but not 3.
        // TudouManager always receives the message with this flag, and the message is returned
        // only when the flag is true.
        boolean isControl = ((msg.controlPri & 4) != 0);
        TudouManager.getInstance().onReceiveTudouMessage(msg, isControl);
        return isControl ? msg : null;
    }
}
