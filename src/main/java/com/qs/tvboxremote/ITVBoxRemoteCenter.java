/*
 * Declares a remote-control service that manages listeners, starts with an Android Context and
 * stops, finds, connects and disconnects a TV box by user ID, and sends TV box, pan-tilt and
 * server-address commands.
 */
package com.qs.tvboxremote;

import android.content.Context;

public interface ITVBoxRemoteCenter
{
	public boolean	addListener(ITVBoxRemoteCenterLitener litener);
	public void		removeListener(ITVBoxRemoteCenterLitener litener);
	
	public boolean	start(Context context);
	public void 	stop();
	
	public int		findTVBox(String userid);
	public int		connectTVBox(String userid);
	public int		disconnectTVBox();
	
	public int		toTVBoxCommand(String command);
	public int		toPanTiltCommand(String command);
	
	public int		setServerAddress(String command);
	
}
