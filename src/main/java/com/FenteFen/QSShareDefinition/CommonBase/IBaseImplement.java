package com.FenteFen.QSShareDefinition.CommonBase;

/**
 * 可注册监听者的模块接口
 */
public interface IBaseImplement<IListener>
{
	void registerListener(IListener listener);
	
	void unRegisterListener(IListener listener);
}
