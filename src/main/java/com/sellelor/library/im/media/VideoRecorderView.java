/*
 * Shows a camera preview in an inflated SurfaceView and records it into a temporary MP4 file. The
 * camera is opened when the surface is created and released when it is destroyed; mCamera and
 * isOpenCamera are shared by that callback and by record, changeCamera and changeLightMode. record
 * creates the output file, unlocks the open camera, configures and starts a MediaRecorder, then
 * counts seconds on a Timer and notifies the listener when the count reaches mRecordMaxTime.
 * stopRecord cancels the timer and stops and releases the recorder, freeCameraResource re-locks
 * and releases the camera, and getRecordFile hands the file to the caller.
 */
package com.sellelor.library.im.media;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.sellelor.base.local.DeviceUtil;
import com.sellelor.base.local.LocalFileHelper;
import com.sellelor.base.log.LogUtil;
import com.sellelor.library.im.R;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class VideoRecorderView extends LinearLayout implements MediaRecorder.OnErrorListener {
	
	private static String TAG = "VideoRecordView";
	/**
	 * 640 by 480 becomes mWidth and mHeight, the size given to setVideoSize; the preview size is
	 * chosen separately in setCameraParams.
	 */
	private static final int VIDEO_WIDTH = 640; // 视频采集宽度
	private static final int VIDEO_HEIGHT = 480; // 视频采集高度

	private SurfaceView mSurfaceView;
	private MediaRecorder mMediaRecorder;
	private Camera mCamera;
	private SurfaceHolder mSurfaceHolder;
	/**
	 * True while mCamera holds a camera opened and set up by this view; freeCameraResource clears
	 * it every time.
	 */
	private boolean isOpenCamera = false;
	private File mRecordFile = null;
	/**
	 * Facing constant of the camera in use; it starts at 0, which is CAMERA_FACING_BACK, and is
	 * flipped by changeCamera.
	 */
	private int currentCamType = 0;
	/**
	 * Set true at the start of record and set back to false only when recorder setup throws.
	 */
	public boolean isRecording = false;
	private int mWidth;
	private int mHeight;
	/**
	 * Number of one-second timer ticks after which the finish listener fires; set to 62 in the
	 * constructor.
	 */
	private int mRecordMaxTime;
	private int mTimeCount;
	private Timer mTimer;
	private OnRecordFinishListener mOnRecordFinishListener;
	private Context mContext;

	public VideoRecorderView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VideoRecorderView(Context context) {
		this(context, null);
	}

	@SuppressLint("NewApi")
	public VideoRecorderView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;

		mWidth = VIDEO_WIDTH;
		mHeight = VIDEO_HEIGHT;
		mRecordMaxTime = 62;
		
		LayoutInflater.from(context).inflate(R.layout.im_movie_recorder_view, this);

		mSurfaceView = (SurfaceView) findViewById(R.id.surfaceview);
		mSurfaceHolder = mSurfaceView.getHolder();
		mSurfaceHolder.addCallback(new CustomCallBack());
		// PUSH_BUFFERS is required for camera preview surfaces on old Android versions and is
		// ignored on newer ones.
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}
	
	public interface OnRecordFinishListener {
        void onRecordFinish();
    }

	private class CustomCallBack implements SurfaceHolder.Callback {

		public CustomCallBack() {
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// Skips reopening if the camera is already open, for example after changeCamera or
			// changeLightMode set the flag.
			if (isOpenCamera) {
				return;
			}
			try {
				LogUtil.i(TAG, "-----------surfaceCreated-----------");
				initCamera();
				// initCamera returns without throwing when opening fails, so the flag comes from
				// whether mCamera was actually set.
				isOpenCamera = mCamera != null;
			} catch (IOException e) {
				e.printStackTrace();
				freeCameraResource();
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			if (!isOpenCamera) {
				return;
			}
			freeCameraResource();
		}
	}

	public void initCamera() throws IOException {
		// A held camera is released first, because opening fails while this process still holds
		// it.
		if (mCamera != null) {
			freeCameraResource();
		}
		try {
			// Camera.open() with no argument opens the first back-facing camera; a throw or a null
			// result both leave mCamera null and lead to the early return.
			mCamera = Camera.open();
		} catch (Exception e) {
			e.printStackTrace();
			freeCameraResource();
		}
		
		if (mCamera == null) {
			return;
		}

		setCamera();
	}

	private void setCamera() throws IOException {
		setCameraParams();
		// 旋转视频
		mCamera.setDisplayOrientation(90);
		// The display must be attached before startPreview so the preview frames have a surface to
		// draw on.
		mCamera.setPreviewDisplay(mSurfaceHolder);
		mCamera.startPreview();
	};

	@SuppressWarnings("deprecation")
	private void setCameraParams() {
		if (mCamera != null) {
			Camera.Parameters params = mCamera.getParameters();  
			// Focus is set only for the back camera; continuous video focus is preferred, with
			// auto focus as the fallback.
			if (currentCamType == Camera.CameraInfo.CAMERA_FACING_BACK) {
				if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
					LogUtil.d(TAG, "continuous-video mode");
					params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
				} else {
					LogUtil.d(TAG, "focus auto");
					params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
				}
			}
			params.setRecordingHint(true);
			params.set("orientation", "portrait");
			List<Camera.Size> list = params.getSupportedPreviewSizes();
			int maxSizeWidth = 0;
			int maxSizeHeight = 0;
			for (int i = 0; i < list.size(); i++) {
				Camera.Size element = list.get(i);
				LogUtil.i(TAG, "phone supported width: "+element.width+", height: "+element.height);
				// Keeps the size with the largest width plus height: between 1280x720 (sum 2000)
				// and 1920x1080 (sum 3000), it picks 1920x1080; on a tie the earlier entry stays
				// because the test is strict.
				if (element.width + element.height > maxSizeWidth + maxSizeHeight) {
					maxSizeWidth = element.width;
					maxSizeHeight = element.height;
				}
			}
			LogUtil.i(TAG, "maxSizeWidth: "+maxSizeWidth+", maxSizeHeight: "+maxSizeHeight);
			params.setPreviewSize(maxSizeWidth, maxSizeHeight);
		    mCamera.setParameters(params);  
		}
	}

	/**
	 * Returns the supported size whose ratio is within 0.05 of w/h and whose height is closest to
	 * the display's shorter side. For w=640, h=480 the target ratio is 1.333; on a 1080x1920
	 * display the target height is 1080, so 1920x1080 (ratio 1.778) is skipped and 1440x1080
	 * (difference 0) wins. If no ratio matches, the closest height wins regardless of ratio.
	 * context must be an Activity because of the cast, and null or empty sizes give null.
	 */
	public static Camera.Size getOptimalPreviewSize(Context context, List<Camera.Size> sizes, int w, int h) {
		final double ASPECT_TOLERANCE = 0.05;
		double targetRatio =  w / (double)h;
		LogUtil.d(TAG, "w: "+w+", h: "+h+", targetRatio: "+targetRatio);
		
		if (sizes == null) {
			return null;
		}
		Camera.Size optimalSize = null;
		double minDiff = Double.MAX_VALUE;
		
		Display currentDisplay = ((Activity)context).getWindowManager().getDefaultDisplay();
		// Taking the shorter side makes the target the same in portrait and landscape.
		int targetHeight = Math.min(currentDisplay.getHeight(), currentDisplay.getWidth());
		LogUtil.d(TAG, "display targetHeight: "+targetHeight);
		if (targetHeight <= 0) {
			targetHeight = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
			LogUtil.d(TAG, "targetHeight2: " + targetHeight);
		}
		
		for (Camera.Size size : sizes) {
			double ratio = size.width / (double)size.height;
			if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) {
				continue;
			}
			if (Math.abs(size.height - targetHeight) < minDiff) {
				optimalSize = size;
				minDiff = Math.abs(size.height - targetHeight);

				LogUtil.d(TAG,"minDiff: "+minDiff);
			}
		}
		
		// 如果没找到合适的，则找最接近当前屏幕高度分辨率的
		if (optimalSize == null) {
			LogUtil.v(TAG,"No preview size match the aspect ratio");
			minDiff = Double.MAX_VALUE;
			for (Camera.Size size : sizes) {
				if (Math.abs(size.height - targetHeight) < minDiff) {
					optimalSize = size;
					minDiff = Math.abs(size.height - targetHeight);
				}
			}
		}
		return optimalSize;
	}

	public void changeCamera() { // 切换前后摄像头
		try {
			if (mCamera != null) {
				freeCameraResource();
			}
			// Flips between back and front. If open returns null, the new type is still stored; if
			// open throws, currentCamType stays unchanged and the camera is freed.
			int mCameraType = 0;
			if (currentCamType == Camera.CameraInfo.CAMERA_FACING_BACK) {
				mCameraType = Camera.CameraInfo.CAMERA_FACING_FRONT;
			} else {
				mCameraType = Camera.CameraInfo.CAMERA_FACING_BACK;
			}
			mCamera = Camera.open(mCameraType);
			currentCamType = mCameraType;
			if (mCamera == null) {
				return;
			}
			setCamera();
			// Set only after the preview restarts; a throw from setCamera leaves the flag false
			// through freeCameraResource.
			isOpenCamera = true;
		} catch (Exception e) {
			LogUtil.e(TAG, "changeCamera failed: "+e);
			freeCameraResource();
		}
	}

	/**
	 * The camera is reopened by facing type. The return value is the mode chosen here: off when the
	 * camera had the torch on before, else torch. It is null when the camera cannot be opened or
	 * does not offer both torch and off.
	 */
	public String changeLightMode() { // 切换闪光灯模式
		String lastMode = null;
		if (mCamera != null) {
			// a reopened camera starts with its flash off, so the mode is read before the release
			lastMode = mCamera.getParameters().getFlashMode();
			freeCameraResource();
		}
		try {
			mCamera = Camera.open(currentCamType);
		} catch (Exception e) {
			e.printStackTrace();
			freeCameraResource();
		}
		if (mCamera == null) {
			return null;
		}
		Camera.Parameters parameters = mCamera.getParameters();  
		if (parameters == null) {
			return null;
		}
		
		List<String> flashModes = parameters.getSupportedFlashModes();
		if (flashModes == null) {
			return null;
		}
		// Both torch and off must be supported, because the toggle only moves between these two
		// modes.
		if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH) && flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)){
			LogUtil.d(TAG, "current flash mode: "+parameters.getFlashMode());
			String curMode = null;
			// The mode read before reopening decides the toggle: torch becomes off, and anything
			// else, including null when no camera was open, becomes torch.
			if (Camera.Parameters.FLASH_MODE_TORCH.equals(lastMode)){
			    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			    curMode = Camera.Parameters.FLASH_MODE_OFF;
			}else {
			    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			    curMode = Camera.Parameters.FLASH_MODE_TORCH;
			}
			
			try {
				mCamera.setParameters(parameters);
				// setCamera reads the parameters back from the camera, so the flash mode just set
				// is kept while focus and preview size are applied again; an IOException is only
				// printed, and curMode is still returned.
				setCamera();
				isOpenCamera = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
			return curMode;
		}else {
			LogUtil.e(TAG, "not support flash mode");
		}
		return null;
	}

	public void freeCameraResource() {
		LogUtil.i(TAG, "====freeCameraResouce process====");
		try {
			if (mCamera != null) {
				mCamera.setPreviewCallback(null);
				mCamera.stopPreview();
				// lock takes the camera back after record unlocked it for MediaRecorder, so that
				// release runs on a camera this process owns.
				mCamera.lock();
				mCamera.release();
				mCamera = null;
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "freeCameraResource exception: "+e);
		}
		// Cleared even when release threw, so the next surfaceCreated or record call tries to open
		// the camera again.
		isOpenCamera = false;
	}

	private void createRecordDir() { // 在临时目录中创建录像文件
		File sampleDir = new File(LocalFileHelper.getTempDir());
		try {
			// createTempFile adds a unique part between the prefix and suffix, so each recording
			// gets a new file; on failure mRecordFile keeps its previous value.
			mRecordFile = File.createTempFile("recording", ".mp4", sampleDir);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("NewApi") 
	private void initRecord() throws IOException {
		mMediaRecorder = new MediaRecorder();  
		mMediaRecorder.reset();	
		try {	
			if (mCamera != null){
				// The camera handed over here must already be unlocked, which record does before
				// calling this method.
				mMediaRecorder.setCamera(mCamera);
			}
			// MediaRecorder needs this order: sources, then output format, then encoders, size and
			// rate, then output file, then prepare, then start.
			mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

			// 44100 is passed as the audio bit rate in bits per second.
			mMediaRecorder.setAudioEncodingBitRate(44100);  
			mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

			CamcorderProfile mProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
			mMediaRecorder.setVideoSize(mWidth, mHeight);  

			// Caps the bit rate: a 480P profile above 2,000,000 bit/s, for example 2,500,000,
			// records at 1,000,000, while 1,500,000 is kept as it is.
			if (mProfile.videoBitRate > 2 * 1000000) {
				mMediaRecorder.setVideoEncodingBitRate(1 * 1000000);
			} else {
				LogUtil.i(TAG, "set profile bitRate");
				mMediaRecorder.setVideoEncodingBitRate(mProfile.videoBitRate);  
			}
			mMediaRecorder.setVideoFrameRate(30); 
			mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			mMediaRecorder.setOutputFile(mRecordFile.getAbsolutePath());
			mMediaRecorder.setPreviewDisplay(mSurfaceHolder.getSurface());
			
			// Players rotate the file by this hint; front-facing recordings get 270 degrees and
			// back-facing ones 90.
			if (currentCamType == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				// 设置视频绽放的角度
				mMediaRecorder.setOrientationHint(270);
			} else {
				mMediaRecorder.setOrientationHint(90);
			}
			
			mMediaRecorder.setOnErrorListener(this);
			mMediaRecorder.prepare();
			mMediaRecorder.start();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			// Every failure is rethrown as an IOException, so record catches a single type and
			// resets isRecording.
			throw new IOException(e);
		} catch (RuntimeException e) {
			e.printStackTrace();
			throw new IOException(e);
		} catch (Exception e) {
			e.printStackTrace();
			throw new IOException(e);
		}
	}

	/**
	 * Starts a recording that reports through the listener after mRecordMaxTime seconds. It opens
	 * the camera if the surface has not already done so, unlocks it for MediaRecorder, then starts
	 * the recorder; if setup fails, isRecording is reset and the timer is never started.
	 */
	public void record(OnRecordFinishListener onRecordFinishListener) {
		this.mOnRecordFinishListener = onRecordFinishListener;
		createRecordDir();
		isRecording = true;
		try {
			if (!isOpenCamera) {
				LogUtil.i(TAG, "start record initCamera-----------");
				initCamera();
				isOpenCamera = mCamera != null;
			}
			
			if (mCamera != null) {
				// For devices that DeviceUtil marks as "htc", the preview is stopped before the
				// camera is unlocked.
				if (DeviceUtil.isSpecialDevice("htc")) {
					mCamera.stopPreview();
				}
				// unlock hands the camera to MediaRecorder; freeCameraResource locks it again
				// before release.
				mCamera.unlock();
			}
			
			initRecord();
			mTimeCount = 0;// 时间计数器重新赋值  
			mTimer = new Timer();  
			// With a delay of 0 and a period of 1000 ms, the first tick runs at once, so
			// mTimeCount is 1 at the start and reaches 62 after about 61 seconds. The listener
			// fires once, at equality, on the Timer thread rather than the UI thread, and the
			// timer keeps ticking until stopRecord cancels it.
			mTimer.schedule(new TimerTask() {
				@Override  
				public void run() { 
					mTimeCount++;
					LogUtil.d(TAG, "mTimecount = "+mTimeCount);
					if (mTimeCount == mRecordMaxTime) {// 达到指定时间，停止拍摄
						if(mOnRecordFinishListener != null) { 
		                    mOnRecordFinishListener.onRecordFinish(); 
		                }
					}
				}
			}, 0, 1000);
		} catch (IOException e) {
			e.printStackTrace();
			isRecording = false;
		}
	}
	
	public void stop() {
		LogUtil.i(TAG, "VideoRecord set stop------------");
		stopRecord();
	}

	public void stopRecord() { // 停止拍摄
		LogUtil.i(TAG, "=====stopRecord====");
		if (mTimer != null){
			mTimer.cancel();
		}
		if (mMediaRecorder != null) {
			// Listeners and the preview surface are detached before stop so that no callback
			// reaches a recorder being torn down.
			mMediaRecorder.setOnErrorListener(null);
			mMediaRecorder.setOnInfoListener(null);
			mMediaRecorder.setPreviewDisplay(null);
			try {
			    // The inner finally releases the recorder even when stop throws, which happens
			    // when a recording holds no valid data; the outer catches only print.
			    try {
			        mMediaRecorder.stop();
			    } finally {
			        mMediaRecorder.release();
			    }
			} catch (IllegalStateException e) {
            	e.printStackTrace();
            } catch (RuntimeException e) {
            	e.printStackTrace();
            } catch (Exception e) {
            	e.printStackTrace();
            }
			// Nulling lets a repeated call skip this block; the camera stays unlocked until
			// freeCameraResource runs.
			mMediaRecorder = null;
		}
	}
	
	public int getTimeCount() {
		// Seconds counted so far by the recording timer; written on the Timer thread.
		return mTimeCount;
	}

	public File getRecordFile() {
		// Temporary file from the latest record call, or null before the first one.
		return mRecordFile;
	}

	@Override
	public void onError(MediaRecorder mr, int what, int extra) {
		if (mr != null){
			try {
				// reset returns the failing recorder to its idle state; stopRecord may still run
				// afterwards, and its exceptions are caught there.
				mr.reset();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
