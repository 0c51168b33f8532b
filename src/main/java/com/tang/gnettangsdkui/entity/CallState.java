package com.tang.gnettangsdkui.entity;

/**
 * 通话状态
 */
public enum CallState {
    CallState_Idle,
    CallState_Init,
    CallState_StartCall,
    CallState_Waiting,
    CallState_Calling,
    CallState_ReConnecting,
    CallState_Disconnected,
    CallState_Ending,
    CallState_Ended
}
