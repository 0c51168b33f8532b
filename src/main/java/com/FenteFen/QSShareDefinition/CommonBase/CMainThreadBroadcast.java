package com.FenteFen.QSShareDefinition.CommonBase;

import android.os.Handler;
import android.os.Looper;

/**
 * 模型事件的广播者：子类按事件名把事件交给监听者，handler绑定主线程
 */
public abstract class CMainThreadBroadcast
{
	protected Handler handler = new Handler(Looper.getMainLooper());
	
	protected abstract void broadcast(String eventName);
	
	protected abstract void broadcast(String eventName, Object param);
	
	protected abstract <ParamType> void broadcast(String eventName, ParamType param, Class<ParamType> paramClass);
	
	protected abstract <Param1Type, Param2Type> void broadcast(String eventName, Param1Type param1, Class<Param1Type> paramClass1, Param2Type param2, Class<Param2Type> paramClass2);
}
