/*
 * Receives a stream over TCP into a direct buffer and passes each frame to the active VideoSession
 * as external data. onPreExecute opens the stream. The listener callback then hands over the
 * buffer and later sets readBuffer, and doInBackground copies frames while that flag holds.
 */
package com.cydelix.client.tangsdkwapper;

import android.os.AsyncTask;
import android.util.Log;

import com.ambarella.streamview.AmbaStreamListener;
import com.ambarella.streamview.AmbaStreamSource;
import com.cydelix.client.callbackBean.CbVideoPropertyChanged;
import com.cydelix.net.utils.LogUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ShareYUVTask extends AsyncTask implements AmbaStreamListener {
	private static final String TAG = "YUVTask";
	
	private int videoWidth = 1280;
	private int videoHeight = 720;
	
	private ByteBuffer mDirectBuffer;
	/**
	 * 1.5 bytes per pixel, so 1280×720 gives 1,382,400 bytes; the constructor recomputes this for
	 * the given size.
	 */
	private int BUFFER_SIZE = (int) (1.5 * (videoHeight * videoWidth));
	
	private String ip = "192.168.2.25";
	
	private boolean readBuffer = false;
	private boolean startView = true;
	//构造的时候,将视频的Width和Height跟Ip传过来
	public ShareYUVTask(int width, int height, String Ip) {
		videoWidth = width;
		videoHeight = height;
		BUFFER_SIZE = (int) (1.5 * (videoHeight * videoWidth));
		mDirectBuffer = ByteBuffer.allocateDirect(BUFFER_SIZE);
		// Registered on the class, so the task constructed last receives stream events.
		AmbaStreamSource.setListener(this);
		ip = Ip;
	}
	
	public void setIp(String Ip){
		ip = Ip;
	}
	
	public void stopView() {
		LogUtil.i(TAG, "stopView()");
		
		// Before frames are being read the flags stay as they are, so isRunning stays true and
		// only cancel ends the task.
		if (readBuffer) {
			startView = false;
			readBuffer = false;
		}
	}
	
	public boolean isRunning(){
		return startView;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		AmbaStreamSource.startWifi("tcp://" + ip + ":8001");
	}

	@Override
	protected Object doInBackground(Object[] params) {
		VideoSession videoSession = MainBusiness.getInstance().getVideoSession();
		
		
		if (videoSession == null)
			return null;
		
		try {
			// Polls every 200 ms until stopView or cancel. cancel(true) interrupts the wait, and
			// the catch then ends the loop.
			while (startView && !isCancelled()) {
				while (readBuffer && !isCancelled()) {
					byte[] lpBuffer = new byte[BUFFER_SIZE];
					// Reads BUFFER_SIZE bytes from the buffer's position. The clear() below resets
					// that position to 0, so each pass copies a frame from the start; the 33 ms
					// wait paces it at about 30 per second.
					mDirectBuffer.get(lpBuffer);
					videoSession.setExternalData(BUFFER_SIZE, lpBuffer, videoWidth, videoHeight, 0);
					
					((Buffer)mDirectBuffer).clear();
					
					synchronized (this) {
						wait(33);
					}
				}
				
				
				
				synchronized (this) {
					wait(200);
				}
			}
		} catch (InterruptedException e) {
		} finally {
			LogUtil.i(TAG, "--> stop wifi");
			// Runs however the loop ends and closes the stream opened in onPreExecute.
			AmbaStreamSource.stopWifi();
		}
		
		return null;
	}
	
	
	@Override
	public void testReceive(byte[] buffer) {

	}

	@Override
	public void onStreamViewEvent(int i) {
		Log.i("ffmpegtest","--> onStreamViewEvent, i=" + i);
		switch (i) {
		case 1:
			if (startView) {
				AmbaStreamSource.setBuffer(mDirectBuffer);
				// After 200 ms on a separate thread, frame copying starts and listeners get a
				// showdataready property change.
				new Thread(new Runnable() {					
					@Override
					public void run() {
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						
						readBuffer = true;
						//向渲染层发送数据ready消息
						MainBusiness.getInstance().broadcastMedia("onCbVideoInstancePropertyChanged", new CbVideoPropertyChanged("showdataready", MainBusiness.getInstance().getconfMyUserId(), 0, 1));
					}
				}).start();
			}
			break;
		}
	}
	
}
