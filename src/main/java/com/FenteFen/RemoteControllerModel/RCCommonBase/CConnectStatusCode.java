package com.FenteFen.RemoteControllerModel.RCCommonBase;

/**
 * 与盒子的连接状态码（见CSteadyRCCom的状态映射）：
 * 0 已连上遥控服务器，1 网络不可用，2 查找/连接盒子失败，3 连接断开（重连中），
 * 4 已绑定盒子，5 连接盒子失败，6 被其他遥控器踢出，7 盒子已被占用
 */
public class CConnectStatusCode
{
	public final static long RC_SERVER_CONNECTED = 0L;
	public final static long NETWORK_UNAVAILABLE = 1L;
	public final static long FIND_BOX_FAILED = 2L;
	public final static long DISCONNECTED = 3L;
	public final static long BINDED = 4L;
	public final static long CONNECT_FAILED = 5L;
	public final static long KICKED_OUT = 6L;
	public final static long BOX_OCCUPIED = 7L;
	
	public final static boolean isBinded(long statusCode)
	{
		return BINDED == statusCode;
	}
	
	/**
	 * 除“已连上遥控服务器”和“已绑定”外的状态都表示连接异常
	 */
	public final static boolean isAbnormalStatus(long statusCode)
	{
		return RC_SERVER_CONNECTED != statusCode && BINDED != statusCode;
	}
}
