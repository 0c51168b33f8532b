package com.FenteFen.QSShareDefinition.ShareRemoteController;

/**
 * 遥控器、盒子与服务器共用的错误码：
 * 0 成功，1~1999 失败，2000 等待上传，2001 正在上传，6001~6723 服务器返回码（6000+返回码），10 网络错误
 */
public class CCommonErrorCode
{
	public final static long SUCCESS = 0L;
	public final static long NETWORK_ERROR = 10L;
	public final static long LOG_WAIT_UPLOAD = 2000L;
	public final static long LOG_UPLOADING = 2001L;
	public final static long SERVER_ERROR_BASE = 6000L;
	public final static long SERVER_ERROR_MAX = 723L;
	
	/**
	 * 日志上传模块的状态：0 成功，3 正在上传，8 未上传，其它为失败码
	 */
	public static long convertLogUploaderErrorCode(int uploaderStatus)
	{
		switch( uploaderStatus )
		{
		case 0:
			return SUCCESS;
		case 3:
			return LOG_UPLOADING;
		case 8:
			return LOG_WAIT_UPLOAD;
		default:
			return uploaderStatus;
		}
	}
	
	/**
	 * 服务器返回码：0 成功，1~723 为服务器错误，其它视为网络错误
	 */
	public static long convertTangNetWorkErrorCode(int returnCode)
	{
		if( 0 == returnCode )
		{
			return SUCCESS;
		}
		if( returnCode > 0 && returnCode <= SERVER_ERROR_MAX )
		{
			return SERVER_ERROR_BASE + returnCode;
		}
		return NETWORK_ERROR;
	}
}
