/*
 * Implements the remote-control interface by forwarding to native methods, gated by a single
 * handle field. start chooses a storage folder, registers it with the native registry, creates the
 * native instance and starts it; stop runs the reverse steps and clears the handle. Every command
 * method returns -1 unless start has set a nonzero handle, and listeners are only kept in a list
 * here.
 */
package com.qs.tvboxremote.impl;

import android.content.Context;

import com.garvetor.base.MtpFileOperate;
import com.qs.tvboxremote.ITVBoxRemoteCenter;
import com.qs.tvboxremote.ITVBoxRemoteCenterLitener;

import java.io.File;
import java.util.LinkedList;

public class TVBoxRemoteCenterImpl implements ITVBoxRemoteCenter
{
	// native instance handle, 0 while not started
	long handle = 0;
	
	private Context _context = null;
	
	private final LinkedList<ITVBoxRemoteCenterLitener>		_lstlistener = new LinkedList<ITVBoxRemoteCenterLitener>(); 	
	final NativeTVBoxRemoteContextRegistry registry = new NativeTVBoxRemoteContextRegistry();
	
	@Override
	public boolean addListener(ITVBoxRemoteCenterLitener litener)
	{
		// contains compares with equals, so a listener equal to one already stored is rejected
		// with false.
		if( this._lstlistener.contains(litener) )
			return false;
		return this._lstlistener.add(litener);
	}

	@Override
	public void removeListener(ITVBoxRemoteCenterLitener litener)
	{
		this._lstlistener.remove(litener);
	}

	@Override
	public boolean start(Context context)
	{
		// A second start while a handle exists returns false without registering again.
		if( handle != 0 )
			return false;
		
		_context = context;
		
		//register context info
		String startAt = MtpFileOperate.getExternPath("qsremotecontrol");
		// Falls back to the app's private files directory when no external path is available.
		if( startAt == null || startAt.length() == 0)
		{
			startAt = context.getFilesDir().getAbsolutePath() + File.separator + "qsremotecontrol";
		}
		MtpFileOperate.newFolder(startAt);
		// The temp path ends with a separator, e.g. base + "/temp/"; only the base folder is
		// created here.
		registry.register(context, startAt, startAt + File.separator + "temp" + File.separator);
		
		//create tvbox remote
		handle = jnicreate();
		
		return jnistart();
	}
	
	@Override
	public void stop()
	{
		if( handle == 0 )
			return;
		
		// The instance is stopped before it is disposed, and the context is unregistered only
		// afterwards; clearing the handle last makes command methods return -1 again.
		jnistop();
		jnidispose();
		registry.unRegister();
		handle = 0;
	}

	@Override
	public int findTVBox(String userid)
	{
		// -1 means "not started"; any other value comes from the native call.
		if( handle == 0 )
			return -1;
		return jnifindTVBox(userid);
	}

	@Override
	public int connectTVBox(String userid)
	{
		if( handle == 0 )
			return -1;
		return jniconnectTVBox(userid);
	}

	@Override
	public int disconnectTVBox()
	{
		if( handle == 0 )
			return -1;
		return jnidisconnectTVBox();
	}

	@Override
	public int toTVBoxCommand(String command)
	{
		if( handle == 0 )
			return -1;
		return jnitoTVBoxCommand(command);
	}

	@Override
	public int toPanTiltCommand(String command)
	{
		if( handle == 0 )
			return -1;
		return jnitoPanTiltCommand(command);
	}
	
	
	private native long jnicreate();
	private native boolean jnistart();
	private native void jnidispose();
	private native void jnistop();
	
	private native int jnifindTVBox(String userid);
	private native int jniconnectTVBox(String userid);
	private native int jnidisconnectTVBox();
	
	private native int jnitoTVBoxCommand(String command);
	private native int jnitoPanTiltCommand(String command);
	
	private native int jnisetServerAddress(String ipaddress);
	@Override
	public int setServerAddress(String command)
	{
		if( handle == 0 )
			return -1;
		return jnisetServerAddress(command);
	}
	

	
}
