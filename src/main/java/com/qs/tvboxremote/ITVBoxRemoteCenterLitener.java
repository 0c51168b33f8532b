package com.qs.tvboxremote;

/**
 * Callbacks of the native remote center. The native side walks the center's listener list and
 * calls these methods; a result of 0 means success.
 */
public interface ITVBoxRemoteCenterLitener
{
	public void onFindTVBox(int result, String message);
	public void onConnectedTVBox(int result);
	public void onDisconnectTVBox(int result, boolean reconnect);
	
	public void onFromTVBoxCommand(String command);
	public void onFromPanTiltCommand(String command);
}
