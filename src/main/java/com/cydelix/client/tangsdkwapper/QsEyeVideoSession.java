/*
 * Video session for an external device. Preview calls go to the external preview, and share and
 * render calls always use device id 1000, whatever id is passed. startHardware launches one
 * ShareYUVTask that pulls frames from the device stream. stopShare and stopExternShare both stop
 * and cancel that task and drop the reference, so a later start creates a new one.
 */
package com.cydelix.client.tangsdkwapper;

import com.cydelix.sdk.TangInterface;
import com.tang.gnettangsdk.IGNetTangVideoSession;

import java.util.concurrent.Executors;

//================extern device
public class QsEyeVideoSession  extends VideoSession{

	private int qsEyeDeviceId = 1000;
	
	public QsEyeVideoSession(
			IGNetTangVideoSession session) {
		super(session);
	}
	
	@Override
	public int startPreview(int deviceId, Object windows, int fps) {
		return startExternalPreview(windows, fps);
	}
	
	@Override
	public void stopPreview(int deviceId) {
		stopExternalPreview();
	}
	
	@Override
	public int startShare(long userIdSrc, int deviceId, long uuidHigh, long uuidLow) {
		return super.startShare(userIdSrc, qsEyeDeviceId, uuidHigh, uuidLow);
	}
	
	@Override
	public void stopShare(long userIdSrc, int deviceId) {
		super.stopShare(userIdSrc, qsEyeDeviceId);
		
		if (shareYUVTask != null) {
			shareYUVTask.stopView();
			shareYUVTask.cancel(true);
			shareYUVTask = null;
		}
	}
	
	@Override
	public int resetRenderWindowLocal(int deviceId , Object window, int rtype) {
		return super.resetRenderWindowLocal(qsEyeDeviceId, window, rtype);
	}
	
	//-------使用硬件数据----------------
	ShareYUVTask shareYUVTask;
	public void startHardware(int width, int height) {
		// The stream address comes from the current conference's join extras.
		String LowStreamsrc = TangInterface.getCurrentControl().getConferenceReq().getJoinConfExtra().getIp();
		// While a task exists, another call does nothing, even with different dimensions.
		if (shareYUVTask == null) {
			shareYUVTask = new ShareYUVTask(width, height, LowStreamsrc);
			shareYUVTask.setIp(LowStreamsrc);
			shareYUVTask.executeOnExecutor(Executors.newCachedThreadPool());
		}
	}
	
	public void stopExternShare() {
		if (shareYUVTask != null) {
			shareYUVTask.stopView();
			shareYUVTask.cancel(true);
			shareYUVTask = null;
		}
	}

	public boolean isRunning() {
		if(shareYUVTask!=null){
			return shareYUVTask.isRunning() ;
		}
		return false;
	}
	
}
