/*
 * Runs the scan screen that reads a box identifier from the live camera or from an album image and
 * passes it to the scan presenter to connect. Preview frames come in through onPreviewFrame, are
 * cropped to the viewfinder rectangle and decoded on a DecodeThread. A success vibrates, stops the
 * 15-second wait timer and calls connectBox; a failure asks the camera manager for another frame,
 * and the ZBar path reports text through handleDecode. Presenter callbacks then open the PTZ
 * screen, show prompts and dialogs, or rebuild the camera and restart the timer. The fields
 * handler, hasSurface and mIsDisplay are shared by the lifecycle methods and
 * restartPreviewAfterDelay: the camera is closed in onPause and reopened in onResume or
 * surfaceCreated.
 */
package com.sellelor.sdk.control.scan;

import android.Manifest;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Vibrator;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.FenteFen.QSShareDefinition.ShareRemoteController.CConfRoomInfo;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CConfUserInfo;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CUserLoginJSON;
import com.ZalneTia.LogCatAdapter.CLogCatAdapter;
import com.sellelor.sdk.control.LoginInfoData;
import com.sellelor.sdk.control.QSRemoteControllerSDK;
import com.sellelor.sdk.control.R;
import com.sellelor.sdk.control.components.QsAlertDialog;
import com.sellelor.sdk.control.core.base.BaseNotFullScreenActivity;
import com.sellelor.sdk.control.core.base.IPresenter;
import com.sellelor.sdk.control.freeEntry.FreeEntryActivity;
import com.sellelor.sdk.control.ptz.PTZActivity;
import com.sellelor.sdk.control.scan.camera.PreviewFrameShotListener;
import com.sellelor.sdk.control.scan.camera.QRCodeManager;
import com.sellelor.sdk.control.scan.camera.Size;
import com.sellelor.sdk.control.scan.decode.DecodeListener;
import com.sellelor.sdk.control.scan.decode.DecodeThread;
import com.sellelor.sdk.control.scan.decode.LuminanceSource;
import com.sellelor.sdk.control.scan.decode.PlanarYUVLuminanceSource;
import com.sellelor.sdk.control.scan.decode.RGBLuminanceSource;
import com.sellelor.sdk.control.scan.util.CameraPermissionUtils;
import com.sellelor.sdk.control.scan.util.DocumentUtil;
import com.sellelor.sdk.control.scan.view.CaptureView;
import com.sellelor.sdk.control.util.CommonUtil;
import com.sellelor.sdk.control.util.LocaleUtils;
import com.sellelor.sdk.control.util.PromptUtil;
import com.sellelor.sdk.control.util.StringUtils;
import com.sellelor.sdk.control.util.ViewUtil;
import com.sellelor.sdk.control.view.LoadingDialog;
import com.sellelor.sdk.control.view.SimpleDialogFragment;
import com.sellelor.sdk.control.zbar.lib.decode.CaptureActivityHandler;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;

import java.text.MessageFormat;
import java.util.ArrayList;

/**
 * Serves as the surface callback, the presenter's view, the preview-frame receiver and the source
 * of the dialog listener, so most entry points are callbacks rather than direct calls.
 */
public class CaptureActivity extends BaseNotFullScreenActivity implements
		SurfaceHolder.Callback, ScanContract.View, PreviewFrameShotListener, SimpleDialogFragment.SimpleDialogListenerProvider
{
	private static final String TAG = "CaptureActivity";

	/**
	 * Request codes 1 to 6 are given to SimpleDialogFragment and matched again in DialogListener
	 * to choose the follow-up action; each must stay distinct from the others.
	 */
	private static final int NETWORK_CHECK_REQUEST_CODE = 1;

	private static final int NETWORK_INTERRUPT_REQUEST_CODE = 2;

	private static final int CONNECT_FAIL_REQUEST_CODE = 3;

	private static final int SCAN_FAILED_FAIL_REQUEST_CODE = 4;

	private static final int DIFFERENT_ACCOUNT_PASSWORD_REQUEST_CODE = 5;

	private static final int B_DEV_GET_SERVER_LIST_FAILED = 6;

	/**
	 * 轻触震动时间长度
	 */
	private static final long VIBRATE_DURATION = 200L;

	/**
	 * The timer runs for 15 000 ms with 1 000 ms ticks, so onTick logs from about 15 down to 1
	 * before onFinish shows the timeout dialog.
	 */
	private static final long SCAN_MAX_TIMER = 15 * 1000;

	private static final long COUNT_INTERVAL = 1000;

	/**
	 * Created when the surface exists and the camera is initialised; quit and nulled in onPause,
	 * after the permission is granted, and in restartPreviewAfterDelay.
	 */
	private CaptureActivityHandler handler;

	/**
	 * True between surfaceCreated and surfaceDestroyed; decides whether the camera can be
	 * initialised right away or must wait for surfaceCreated.
	 */
	private boolean hasSurface;

	/**
	 * Computed lazily from the first preview frame and then reused for every later frame of this
	 * activity instance.
	 */
	private Rect previewFrameRect = null;

	private ImageButton mSwitchInputBoxID;

	private ScanContract.Presenter mPresenter;

	/**
	 * Read from the "GetControl" extra, defaulting to false; it hides the nickname area and is
	 * passed to the presenter on every connect.
	 */
	private boolean mGetControl;

	private QRCodeManager mQRCodeManager;

	/**
	 * Holds the decode currently in flight; a new preview frame or album image cancels it before
	 * starting another, so at most one runs from this class.
	 */
	private DecodeThread mDecodeThread;

	private SeekBar mZoomBar = null;

	private QsAlertDialog qsAlertDialog = null;

	private EditText mNickName;

	/** 请求码：从 相册中获取二维码 */
	private static final int REQUEST_CODE_ALBUM = 0;

	/** 请求相机权限 */
	public static final int PERMISSIONS_REQUEST_CAMERA_FLAG = 1;

	/**
	 * True from onResume until onPause; restartPreviewAfterDelay and scanTimeOut do nothing
	 * visible while it is false.
	 */
	private boolean mIsDisplay;

	private SurfaceView previewSv;
	private CaptureView captureView;

	// 二维码解码回调
	DecodeListener decodeListener = new DecodeListener()
	{
		@Override
		public void onDecodeSuccess(Result resultZing,
		                            LuminanceSource luminanceSource,
		                            Bitmap scaleBitmap)
		{
			// Stopping the timer first keeps the timeout dialog from appearing while the
			// connection is in progress.
			scanWaitTimer.cancel();
			((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(VIBRATE_DURATION);
			// The scaled bitmap is recycled here, so it must not be used after this call.
			scaleBitmap.recycle();
			CLogCatAdapter.i(TAG, "zxing扫码结果:" + resultZing.getText());
			connectBox(resultZing.getText());
		}

		@Override
		public void onDecodeFailed(LuminanceSource luminanceSource)
		{
			// Album decodes are the ones built from an RGB source; they only add a log line, and
			// both kinds then fall through to request a new preview frame.
			if (luminanceSource instanceof RGBLuminanceSource)
			{
				CLogCatAdapter.i(TAG, "onDecodeFailed");
			}
			// The next frame comes back through onPreviewFrame, which forms the decode loop that
			// runs until a success or a stop.
			mQRCodeManager.getCameraManager().requestPreviewFrameShot();
		}

		@Override
		public void foundPossibleResultPoint(ResultPoint point)
		{
			// Passes candidate points to the viewfinder overlay so it can draw them.
			captureView.addPossibleResultPoint(point);
		}
	};

	/**
	 * Dispatches dialog button presses by request code; it is handed to fragments through
	 * setListener and through getDialogListener.
	 */
	private SimpleDialogFragment.SimpleDialogListener DialogListener = new SimpleDialogFragment.SimpleDialogListener()
	{
		@Override
		public void onPositiveButtonClicked(int requestCode)
		{
			if (requestCode == NETWORK_CHECK_REQUEST_CODE)
			{
				restartPreviewAfterDelay();
			}
			else if (requestCode == NETWORK_INTERRUPT_REQUEST_CODE)
			{
				restartPreviewAfterDelay();
			}
			else if (requestCode == CONNECT_FAIL_REQUEST_CODE)
			{
				restartPreviewAfterDelay();
			}
			else if (requestCode == DIFFERENT_ACCOUNT_PASSWORD_REQUEST_CODE)
			{
				// The loading dialog is shown only when the presenter reports true from
				// getRemoteControl; otherwise the press has no visible effect here.
				if (mPresenter.getRemoteControl())
				{
					showDialog();
				}
			}
			else if (requestCode == SCAN_FAILED_FAIL_REQUEST_CODE)
			{
				// The scan-timeout dialog's positive button leaves the scanner for manual box ID
				// entry.
				inputBoxID();
			}
			else if (requestCode == B_DEV_GET_SERVER_LIST_FAILED)
			{
				gotoMain();
			}

		}

		@Override
		public void onNeutralButtonClicked(int requestCode)
		{
			// Every neutral press first rebuilds the camera; the two codes below also restart the
			// 15-second timer.
			restartPreviewAfterDelay();

			if (requestCode == DIFFERENT_ACCOUNT_PASSWORD_REQUEST_CODE)
			{
				startScanWaitTimer();
				// Declining to take control releases the box binding so a new scan can bind again.
				mPresenter.unBindFromBox();
			}

			if (requestCode == SCAN_FAILED_FAIL_REQUEST_CODE)
			{
				startScanWaitTimer();
				// Resumes the preview that scanTimeOut stopped before it showed its dialog.
				mQRCodeManager.getCameraManager().startPreview();
			}
		}
	};


	/**
	 * One shared timer instance; startScanWaitTimer cancels it before starting so restarts never
	 * overlap.
	 */
	CountDownTimer scanWaitTimer = new CountDownTimer(SCAN_MAX_TIMER, COUNT_INTERVAL)
	{
		public void onTick(long millisUntilFinished)
		{
			CLogCatAdapter.i(TAG, "onTick=" + (int) (millisUntilFinished / 1000));
		}

		public void onFinish()
		{
			scanTimeOut();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Window features must be requested before content is set, so this runs ahead of
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// 保持屏幕常亮
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Taken once at creation; later changes to the intent are not read.
		mGetControl = getIntent().getBooleanExtra("GetControl", false);

		// The surface does not exist yet; surfaceCreated sets this to true.
		hasSurface = false;
		// Selects the ZBar backend of the QR manager for camera handling.
		mQRCodeManager = QRCodeManager.getInstance(QRCodeManager.ZBar, getApplicationContext());


		// The new presenter is not stored here; mPresenter is assigned only in setPresenter, and
		// onResume calls mPresenter.start(), so the presenter must register itself through that
		// method.
		new ScanPresenter(this, this);
	}

	@Override
	public void showBDevGetServerListFailed()
	{
		gotoMain();
	}

	/**
	 * Returns false when an alert is already on screen or when the API 21–22 probe fails; on API
	 * 23 and later it returns true whether the permission is held or a request was just issued,
	 * and a request's result arrives in onRequestPermissionsResult; below API 21 it returns true.
	 */
	private boolean checkCameraPermission()
	{
		if (qsAlertDialog != null && qsAlertDialog.isShowing())
		{
			return false;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			if (ContextCompat.checkSelfPermission(
					getApplicationContext(), Manifest.permission.CAMERA)
					!= PackageManager.PERMISSION_GRANTED)
			{
				ActivityCompat.requestPermissions(this, new String[]
							{Manifest.permission.CAMERA},
						PERMISSIONS_REQUEST_CAMERA_FLAG);
				return true;
			}
			else
			{
				return true;
			}
		}
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			// On API 21–22 there is no runtime permission check, so a helper probes whether the
			// camera can be used.
			boolean result = CameraPermissionUtils.getCameraPermission();
			if (result)
			{
				return true;
			}
			else
			{
				showPermissionDialog();
				return false;
			}
		}
		else
		{
			return true;
		}
	}

	/**
	 * Shows at most one instance at a time; because it cannot be cancelled, the user has to pick
	 * the settings page or manual entry.
	 */
	private void showPermissionDialog()
	{
		if (qsAlertDialog != null && qsAlertDialog.isShowing())
		{
			return;
		}
		QsAlertDialog.Builder builder = new QsAlertDialog.Builder(this);
		builder.setTitle("");
		builder.setMessage(getString(R.string.gsdk_control_camera_error));
		builder.setPositiveButton(R.string.gsdk_control_go_setting, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialogInterface, int i)
			{
				CameraPermissionUtils.gotoPermissionEditPage(getApplicationContext());
			}
		});
		builder.setNegativeButton(R.string.gsdk_control_input_box_id, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// An empty or blank field keeps the stored nickname instead of saving an
						// empty one.
						String nickName = mNickName.getText().toString().trim();
						if (TextUtils.isEmpty(nickName))
						{
							nickName = LoginInfoData.getInstance().getNickName();
						}
						LoginInfoData.getInstance().setNickName(nickName);
						Intent Intent = new Intent(CaptureActivity.this, InputBoxIDConnectActivity.class);
						// The flag value 0x40000 is written as 4 * 0x10000.
						Intent.addFlags(4 * 0x10000);
						// Marks this launch with the "camera_permission_flag" extra so the
						// manual-entry screen can tell it came from the permission dialog.
						Intent.putExtra("camera_permission_flag", "camera_permission_flag");
						startActivity(Intent);
						finish();
					}
				});
		qsAlertDialog = builder.create();
		qsAlertDialog.setCancelable(false);
		qsAlertDialog.show();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
	                                       String permissions[],
	                                       int[] grantResults)
	{
		switch (requestCode)
		{
			case PERMISSIONS_REQUEST_CAMERA_FLAG:
			{

				// An empty grantResults array, as after a cancelled request, counts as denied and
				// shows the dialog again.
				if (grantResults.length > 0 &&
						grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					if (handler != null)
					{
						// The handler and driver are torn down first so that
						// restartPreviewAfterDelay reopens the camera now that it has access.
						handler.quitSynchronously();
						handler = null;
					}
					mQRCodeManager.getCameraManager().closeDriver();
					restartPreviewAfterDelay();
					startScanWaitTimer();
					// The preview is started here after the camera has been rebuilt.
					mQRCodeManager.getCameraManager().startPreview();
				}
				else
				{
					showPermissionDialog();
				}

				break;
			}

		}
	}

	/**
	 * Reports leaving the SDK with code 1001 to LoginInfoData and then closes this screen; every
	 * exit path in the class goes through here.
	 */
	private void gotoMain()
	{
		LoginInfoData.getInstance().leaveSDK(1001L);
		finish();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		mIsDisplay = true;

		CLogCatAdapter.i(TAG, "onresume");

		// The presenter is started before the permission and camera setup.
		mPresenter.start();

		// 检测摄像头权限
		final boolean permission = checkCameraPermission();

		// When the surface survived a pause, surfaceCreated will not run again, so the camera and
		// handler are rebuilt here; otherwise registering the callback defers that work to
		// surfaceCreated.
		if (hasSurface)
		{
			// The activity was paused but not stopped, so the surface still
			// exists. Therefore
			// surfaceCreated() won't be called, so init the camera here.
			mQRCodeManager.initCamera(previewSv.getHolder(), this);
			if (handler == null)
				handler = new CaptureActivityHandler(this);
		}
		else
		{
			previewSv.getHolder().addCallback(this);
			previewSv.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		// The views are looked up again on every resume so visibility follows mGetControl.
		PercentRelativeLayout mNickNameLayout = (PercentRelativeLayout) findViewById(R.id.nick_area);
		mNickName = (EditText) findViewById(R.id.nick_name);
		if (mGetControl)
		{
			mNickNameLayout.setVisibility(View.GONE);
		}
		else
		{
			mNickNameLayout.setVisibility(View.VISIBLE);
		}
		String nickName = LoginInfoData.getInstance().getNickName();
		// Prefills the field only when a nickname is stored; otherwise whatever text is in the
		// field stays.
		if (!TextUtils.isEmpty(nickName))
		{
			mNickName.setText(nickName);
		}
		// Without the permission the timer is stopped and not restarted, so no timeout dialog
		// appears over the permission prompt.
		if (!permission)
		{
			scanWaitTimer.cancel();
			return;

		}
		// The timer starts 500 ms after resume, posted on the viewfinder view.
		captureView.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				startScanWaitTimer();
			}
		}, 500);

	}

	@Override
	protected void onPause()
	{
		// With mIsDisplay false, a timeout that fires in the background only logs, and
		// restartPreviewAfterDelay does nothing.
		mPresenter.stop();
		mIsDisplay = false;
		if (handler != null)
		{
			handler.quitSynchronously();
			handler = null;
		}
		// Releases the camera; onResume or surfaceCreated initialises it again.
		mQRCodeManager.getCameraManager().closeDriver();
		if (qsAlertDialog != null)
		{
			// The alert is dismissed so it does not outlive the paused window;
			// checkCameraPermission can show it again on resume.
			qsAlertDialog.dismiss();
		}
		super.onPause();
	}

	@Override
	protected void getViews()
	{
		setContentView(R.layout.gsdk_control_capture);
		ViewUtil.setStatusBarBg(CaptureActivity.this, R.color.gsdk_control_white_title);
		previewSv = (SurfaceView) findViewById(R.id.preview_view);
		captureView = (CaptureView) findViewById(R.id.viewfinder_view);
		mSwitchInputBoxID = (ImageButton) findViewById(R.id.switch_input_box_id);

		mNickName = (EditText) findViewById(R.id.nick_name);
		// Rejects the whole inserted chunk when any character is a surrogate or OTHER_SYMBOL:
		// returning "" drops it and null accepts it unchanged. Typing "ab" passes, while pasting
		// "a" followed by an emoji drops both characters.
		mNickName.setFilters(new InputFilter[]{new InputFilter()
		{
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
			{
				for (int i = start; i < end; i++)
				{
					int type = Character.getType(source.charAt(i));
					if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL)
					{
						return "";
					}
				}

				return null;
			}
		}, new InputFilter.LengthFilter(20)});
		mZoomBar = (SeekBar) findViewById(R.id.seekbar_zoom);
		// Zoom steps are 0 to 10; the increase and decrease buttons and restartPreviewAfterDelay
		// all work within this range.
		mZoomBar.setMax(10);

		TextView titleTv = (TextView) findViewById(R.id.title_tv);
		titleTv.setVisibility(View.VISIBLE);
		titleTv.setText(R.string.gsdk_control_scan_title);

	}

	@Override
	protected void setListeners()
	{
		TextView back = (TextView) findViewById(R.id.back);
		// Unbinds from the box, stops the timer and leaves the SDK.
		back.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(android.view.View v)
			{
				if (mPresenter != null)
				{
					mPresenter.unBindFromBox();
				}
				scanWaitTimer.cancel();
				gotoMain();
				if (LoginInfoData.getInstance().isFreeLogin())
				{
					Intent i = new Intent(CaptureActivity.this, FreeEntryActivity.class);
					i.addFlags(4 * 0x10000);
				}
			}
		});

		// Does the same as the back label but does not cancel the timer itself; onDestroy cancels
		// it.
		findViewById(R.id.back_area).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(android.view.View view)
			{
				if (mPresenter != null)
				{
					mPresenter.unBindFromBox();
				}
				gotoMain();
				if (LoginInfoData.getInstance().isFreeLogin())
				{
					Intent i = new Intent(CaptureActivity.this, FreeEntryActivity.class);
					i.addFlags(4 * 0x10000);
				}
			}
		});

		ImageButton nickNameDelete = (ImageButton) findViewById(R.id.delete_nick_name);
		nickNameDelete.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(android.view.View view)
			{
				mNickName.setText("");
			}
		});

		ImageButton cameraZoomIncrease = (ImageButton) findViewById(R.id.camera_zoom_increase);
		cameraZoomIncrease.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(android.view.View view)
			{
				CameraZoomIncrease();
			}
		});

		LinearLayout cameraZoomIncreaseAera = (LinearLayout) findViewById(R.id.camera_zoom_increase_area);
		cameraZoomIncreaseAera.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(android.view.View view)
			{
				CameraZoomIncrease();
			}
		});

		ImageButton cameraZoomDecrease = (ImageButton) findViewById(R.id.camera_zoom_decrease);
		cameraZoomDecrease.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(android.view.View view)
			{
				cameraZoomDecrease();
			}
		});

		LinearLayout cameraZoomDecreaseAera = (LinearLayout) findViewById(R.id.camera_zoom_decrease_area);
		cameraZoomDecreaseAera.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(android.view.View view)
			{
				cameraZoomDecrease();
			}
		});
		mZoomBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				// Only drags by the user are applied here; the buttons call setProgress and
				// setZoom themselves.
				if (fromUser)
				{
					mQRCodeManager.getCameraManager().setZoom(progress);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				// Applies the final position again when the drag ends.
				mQRCodeManager.getCameraManager().setZoom(seekBar.getProgress());
			}
		});
		mSwitchInputBoxID.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(android.view.View view)
			{
				inputBoxID();
			}
		});
	}

	/**
	 * At progress 10 (greater than max − 1 = 9) it only shows a prompt; otherwise it moves one
	 * step, for example 9 → 10, and applies the same value to the bar and the camera.
	 */
	private void CameraZoomIncrease()
	{
		if (mZoomBar.getProgress() > (mZoomBar.getMax() - 1))
		{
			PromptUtil.prompt(CaptureActivity.this, QSRemoteControllerSDK.getContext().getString(R.string.gsdk_control_Volume_Maximum), Integer.MAX_VALUE, null);
		}
		else
		{
			int progress = mZoomBar.getProgress() + 1;
			mZoomBar.setProgress(progress);
			mQRCodeManager.getCameraManager().setZoom(progress);
		}
	}

	/**
	 * At 0 it shows the minimum prompt; otherwise it moves one step down, for example 3 → 2, on
	 * both the bar and the camera.
	 */
	private void cameraZoomDecrease()
	{
		if (mZoomBar.getProgress() <= 0)
		{
			PromptUtil.prompt(CaptureActivity.this, QSRemoteControllerSDK.getContext().getString(R.string.gsdk_control_Volume_Minimum), Integer.MAX_VALUE, null);
		}
		else
		{
			int progress = mZoomBar.getProgress() - 1;
			mZoomBar.setProgress(progress);
			mQRCodeManager.getCameraManager().setZoom(progress);

		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		// The guard keeps the camera from being initialised twice for the same surface.
		if (!hasSurface)
		{
			hasSurface = true;
			mQRCodeManager.initCamera(holder, this);
			if (handler == null)
			{
				handler = new CaptureActivityHandler(this);
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		// Only the flag is cleared; the camera itself is released in onPause.
		hasSurface = false;

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Cancelling here keeps onFinish from running scanTimeOut after the activity is gone.
		scanWaitTimer.cancel();
	}


	@Override
	public void onPreviewFrame(byte[] data, Size previewSize)
	{
		// Any earlier decode is cancelled so that only the newest frame is processed.
		if (mDecodeThread != null)
		{
			mDecodeThread.cancel();
		}

		// The viewfinder rectangle is mapped into preview coordinates once and reused for every
		// later frame.
		if (null == previewFrameRect)
		{
			Rect frameRect = captureView.getFrameRect();
			previewFrameRect = mQRCodeManager.getCameraManager().getPreviewFrameRect(frameRect);
		}

		// Only the cropped region of the YUV data is decoded, not the full frame.
		PlanarYUVLuminanceSource luminanceSource = new PlanarYUVLuminanceSource(data, previewSize, previewFrameRect);
		mDecodeThread = new DecodeThread(luminanceSource, decodeListener);

		mDecodeThread.execute();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
        /* 按返回键时返回RESULT_CANCELED */
		switch (keyCode)
		{
			// Back is consumed, so gotoMain's finish is the only close, and RESULT_CANCELED is set
			// first.
			case KeyEvent.KEYCODE_BACK:
				setResult(RESULT_CANCELED);
				gotoMain();
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 启动Activity后的返回值
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Uri selectedImage;
		Bitmap bitmap = null;
		// Only an OK result for the album request code is handled; on API levels below 19 the
		// bitmap stays null and nothing is decoded.
		if (requestCode == REQUEST_CODE_ALBUM && resultCode == Activity.RESULT_OK)
		{
			if (data != null)
			{
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
				{
					selectedImage = data.getData();
					String path = DocumentUtil.getPath(CaptureActivity.this, selectedImage);
					bitmap = DocumentUtil.getBitmap(path);
				}
				if (null != bitmap)
				{
					// 解析图片中的二维码信息
					if (null != mDecodeThread)
					{
						// A decode still running is cancelled so the album result alone reaches
						// the listener.
						mDecodeThread.cancel();
					}

					int width = bitmap.getWidth(), height = bitmap.getHeight();
					// One ARGB int per pixel; a 640 × 480 image needs 307 200 entries, and a
					// larger image needs more memory in proportion.
					int[] pixels = new int[width * height];
					bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

					LuminanceSource luminanceSource = new RGBLuminanceSource(pixels, new Size(width, height));
					mDecodeThread = new DecodeThread(luminanceSource, decodeListener);

					// On failure the listener asks for a camera frame, so scanning carries on from
					// the live preview.
					mDecodeThread.execute();
				}
			}
		}
	}


	/**
	 * Stores the nickname exactly as typed, which can be empty. When the text has a "?" after
	 * position 0, the part before it is stored as the control download URL: "abc?id=5" stores
	 * "abc". A leading "?" or a missing one stores nothing. The full text always goes to the
	 * presenter.
	 */
	private void connectBox(String boxId)
	{
		String nickName = mNickName.getText().toString().trim();
		LoginInfoData.getInstance().setNickName(nickName);
		if (!TextUtils.isEmpty(boxId))
		{
			int mIndex = boxId.indexOf("?");
			if (mIndex > 0)
			{
				String CONTROL_URL = boxId.substring(0, boxId.indexOf("?"));
				if (!TextUtils.isEmpty(CONTROL_URL))
				{
					LoginInfoData.getInstance().setControlDownloadUrl(CONTROL_URL);
				}
			}
		}
		mPresenter.connectBox(boxId, mGetControl);
	}

	/**
	 * 跳转会议控制界面.
	 */
	@Override
	public void showMainActivity()
	{
		// Resets these tip preference keys to "0" before the control screen opens.
		StringUtils.setPreferencesValue(QSRemoteControllerSDK.getContext(), "selfMuteTipsTime", "0");
		StringUtils.setPreferencesValue(QSRemoteControllerSDK.getContext(), "bigModeTipsTime", "0");
		StringUtils.setPreferencesValue(QSRemoteControllerSDK.getContext(), "allMuteTipsTime", "0");
		StringUtils.setPreferencesValue(QSRemoteControllerSDK.getContext(), "entryBigModeTipsTime", "0");
		StringUtils.setPreferencesValue(QSRemoteControllerSDK.getContext(), "bigModeOperationTipsTime", "0");
		StringUtils.setPreferencesValue(QSRemoteControllerSDK.getContext(), "transferSpeaker", "0");
		StringUtils.setPreferencesValue(QSRemoteControllerSDK.getContext(), "firstEntryBigModeTipsTime", "0");

		// Clears the SDK's all-mute state before the control screen opens.
		if (QSRemoteControllerSDK.isDoneAllMute())
		{
			QSRemoteControllerSDK.setDoneAllMute(false);
		}
		Intent intent = new Intent();
		intent.addFlags(4 * 0x10000);
		// The control screen gets "isFirstLogin" set to true; this scanner then finishes.
		intent.putExtra("isFirstLogin", true);

		intent.setClass(CaptureActivity.this, PTZActivity.class);
		startActivity(intent);

		finish();
	}

	@Override
	public void showDialog()
	{
		showLoadingDialog(getResources().getString(R.string.gsdk_control_progress_prompt_findbox), false);
		// loadingDialog comes from the base class and may be null, in which case no cancel
		// handling is attached.
		if (loadingDialog != null)
		{
			loadingDialog.setOnLoadingDialogListener(new LoadingDialog.OnLoadingDialogListener()
			{
				@Override
				public void onAutoCancel()
				{
					// A timeout prompts a failure message formatted with 1005, then does the same
					// cleanup as a manual cancel.
					String reason = String.format(LocaleUtils.getUserLocale(QSRemoteControllerSDK.getContext()),
							QSRemoteControllerSDK.getContext().getString(R.string.gsdk_control_failure_to_join),
							1005L);
					PromptUtil.prompt(CaptureActivity.this, reason, Integer.MAX_VALUE, null);
					dismissLoadingDialog();
					mPresenter.unBindFromBox();
					restartPreviewAfterDelay();
					startScanWaitTimer();
				}

				@Override
				public void onManualCancel()
				{
					dismissLoadingDialog();
					// Both cancel paths unbind, rebuild the camera and restart the 15-second timer
					// so scanning resumes.
					mPresenter.unBindFromBox();
					restartPreviewAfterDelay();
					startScanWaitTimer();
				}
			});
		}
	}

	@Override
	public void cancelDialog()
	{
		dismissLoadingDialog();
	}


	@Override
	public void disconnected(long error)
	{
	}

	/**
	 * 断网 了，需要检测手机网是否可用
	 */
	@Override
	public void invalidNetwork()
	{
		// Request code 0 matches none of the codes handled in DialogListener.
		SimpleDialogFragment fragment = SimpleDialogFragment.makeConfirmCancel(0, R.string.gsdk_control_prompt_connect_new, QSRemoteControllerSDK.getContext(), false, R.string.gsdk_control_go_setting, R.string.gsdk_control_common_cancel_btn_title);

		FragmentTransaction ft = getFragmentManager().beginTransaction();
		fragment.show(ft, "dialog");
	}

	@Override
	public void showQsAlertMessage(String title, String msg)
	{
		// Only msg is shown; the title argument is replaced by an empty string.
		super.showAlertDialog("", msg, R.string.gsdk_control_i_know);
	}


	@Override
	public void showErrorMessage(String error)
	{
		// The camera is rebuilt before the prompt so scanning can carry on behind it.
		restartPreviewAfterDelay();
		PromptUtil.prompt(CaptureActivity.this, error, Integer.MAX_VALUE, null);
	}

	@Override
	public void controlKickout()
	{
	}

	@Override
	public void showEnterConferenceFailed(long errorCode, final String boxId)
	{
		String tips = null;

		// Every branch starts by rebuilding the camera when the screen is shown.
		restartPreviewAfterDelay();

		// Code 7 unbinds and prompts the login error, then restarts the timer at the end.
		if (errorCode == 7)
		{
			tips = getString(R.string.gsdk_control_login_error);
			mPresenter.unBindFromBox();
		}
		else if (errorCode == 1004 || errorCode == 1003)
		{
			// Codes 1003 and 1004 show a choice dialog naming the box. They return early without
			// unbinding; the dialog's buttons decide between taking control and unbinding.
			String password_error = MessageFormat
					.format(getString(R.string.gsdk_control_remote_control_box),
							boxId);

			SimpleDialogFragment fragment = SimpleDialogFragment.makeConfirmCancel(DIFFERENT_ACCOUNT_PASSWORD_REQUEST_CODE, 0, password_error,
					QSRemoteControllerSDK.getContext(), false, R.string.gsdk_control_get_the_remote_control,
					R.string.gsdk_control_temporary_remote_control);

			FragmentTransaction ft = getFragmentManager().beginTransaction();
			fragment.setListener(DialogListener);
			fragment.show(ft, "dialog");
			scanWaitTimer.cancel();
			return;
		}
		else if (errorCode == 1042)
		{
			// Code 1042 leaves the SDK with no prompt.
			scanWaitTimer.cancel();
			gotoMain();
		}
		else
		{
			// Every other code unbinds first and then picks a message from the numeric code.
			mPresenter.unBindFromBox();
			// The switch compares the low 32 bits of the long code.
			switch ((int) errorCode)
			{
				case 1:
				case 3:
				case 4:
				case 5:
				case 6:
				case 8:
				case 9:
				case 10:
				case 1002:
				case 1006:
				case 1007:
				case 1009:
				case 1011:
				case 1012:
				case 1013:
				case 1019:
					// These codes all share one message.
					tips = QSRemoteControllerSDK.getContext().getString(R.string.gsdk_control_errorcode_conference_enter_early);
					break;
				case 1000:
				case 1001:
				case 1005:
					// These codes are formatted into the failure text with the number itself.
					tips = String
							.format(LocaleUtils.getUserLocale(QSRemoteControllerSDK.getContext()),
									QSRemoteControllerSDK.getContext().getString(R.string.gsdk_control_failure_to_join),
									errorCode);
					break;
				case 1008:
					tips = getString(R.string.gsdk_control_account_disable);
					break;
				case 1010:
					tips = getString(R.string.gsdk_control_account_arrearage);
					break;
				case 1014:
					tips = getString(R.string.gsdk_control_master_existed);
					break;
				case 1017:
					tips = getString(R.string.gsdk_control_conference_unexist);
					break;
				case 1018:
					tips = getString(R.string.gsdk_control_conference_ended);
					break;
				case 1020:
					tips = getString(R.string.gsdk_control_master_existed);
					break;
				case 1021:
					tips = getString(R.string.gsdk_control_confuser_existed);
					break;
				case 1022:
					tips = getString(R.string.gsdk_control_conference_locked);
					break;
				case 1023:
					tips = getString(R.string.gsdk_control_confuser_overflow);
					break;
				case 1026:
					tips = getString(R.string.gsdk_control_mater_email_pw_error);
					break;
				case 1027:
					tips = getString(R.string.gsdk_control_authcode_error);
					break;
				case 1034:
					tips = getString(R.string.gsdk_control_conference_record_unexist);
					break;
				case 1039:
					tips = getString(R.string.gsdk_control_box_auth_failed);
					break;
				case 1040:
					tips = getString(R.string.gsdk_control_conf_code_error);
					break;
				case 1041:
					tips = getString(R.string.gsdk_control_acc_box_in_conf);
					break;
				case 1102:
				case 1103:
					tips = String.format(LocaleUtils.getUserLocale(QSRemoteControllerSDK.getContext()),
							QSRemoteControllerSDK.getContext().getString(R.string.gsdk_control_no_network),
							errorCode);
					break;
				default:
					// Unlisted codes show a blocking alert with the code. tips stays null, so the
					// timer is not restarted; for example an unlisted code leaves scanning paused
					// until the user acts.
					showAlertDialog("",
							String.format(LocaleUtils.getUserLocale(QSRemoteControllerSDK.getContext()),
									QSRemoteControllerSDK.getContext().getString(R.string.gsdk_control_system_error),
									errorCode),
							R.string.gsdk_control_i_know);
					break;
			}
		}
		// Reached by every branch except 1003 and 1004; a restart follows only when a tip was
		// shown.
		scanWaitTimer.cancel();
		if (!TextUtils.isEmpty(tips))
		{
			PromptUtil.prompt(CaptureActivity.this, tips, Integer.MAX_VALUE, null);
			startScanWaitTimer();
		}
	}

	/**
	 * 无法连接，需要界面提示
	 */
	@Override
	public void showBindStatus(long bindStatus)
	{
		// Status 1 and any value other than 2 get a close-only dialog, and 2 gets retry or cancel.
		// No listener is set here; the activity offers DialogListener through getDialogListener,
		// and every positive press there rebuilds the camera.
		SimpleDialogFragment fragment = null;
		if (bindStatus == 1L)
		{
			fragment = SimpleDialogFragment.makeClose(NETWORK_CHECK_REQUEST_CODE, 0, R.string.gsdk_control_connect_prompt_str_findfail, QSRemoteControllerSDK.getContext(), false);
		}
		else if (bindStatus == 2L)
		{
			fragment = SimpleDialogFragment.makeConfirmCancel(NETWORK_INTERRUPT_REQUEST_CODE, 0, R.string.gsdk_control_connect_prompt_str_kerrortvboxfail, QSRemoteControllerSDK.getContext(), false,
					R.string.gsdk_control_retry_connect, R.string.gsdk_control_common_cancel_btn_title);
		}
		else
		{
			fragment = SimpleDialogFragment.makeClose(CONNECT_FAIL_REQUEST_CODE, 0, R.string.gsdk_control_connect_prompt_str_connectfail, QSRemoteControllerSDK.getContext(), false);

		}
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		fragment.show(ft, "dialog");
	}

	@Override
	public void setPresenter(ScanContract.Presenter presenter)
	{
		// Fails fast on null, since onResume and many callbacks call mPresenter with no null
		// check.
		mPresenter = CommonUtil.checkNotNull(presenter);
	}

	private void startScanWaitTimer()
	{
		// Cancelling before start resets the countdown to the full 15 seconds instead of
		// continuing the old one.
		scanWaitTimer.cancel();
		scanWaitTimer.start();
	}

	/**
	 * @see com.sellelor.sdk.control.view.SimpleDialogFragment.SimpleDialogListenerProvider#getDialogListener()
	 */
	@Override
	public SimpleDialogFragment.SimpleDialogListener getDialogListener()
	{
		// Returns the same listener instance passed to setListener elsewhere in this class.
		return DialogListener;
	}

	/**
	 * These view callbacks have empty bodies, so such conference events are ignored on this
	 * screen.
	 */
	@Override
	public void enterConference(ArrayList<CConfUserInfo> arrayList)
	{
	}

	@Override
	public void quitConference(String errorStr, long errorCode, boolean shareDestroyed)
	{
	}

	@Override
	public void reConnected()
	{
	}

	@Override
	public void confMonitorTips(CConfRoomInfo confRoomInfo)
	{
	}

	@Override
	public void confSyncTips(CConfRoomInfo confRoomInfo)
	{
	}

	@Override
	public void boxQuitConference(CUserLoginJSON userLoginJSON)
	{
	}

	@Override
	public void boxAccountStatus(boolean isHasQuit)
	{
	}

	@Override
	public void changeSpeaker(CConfUserInfo confUserInfo)
	{
	}

	@Override
	public void cameraDeviceChange(boolean isClose)
	{
	}

	@Override
	public void audioDeviceChange(boolean isClose)
	{
	}

	@Override
	public void entryBigConfMode(boolean isBroadCast, boolean isBroadCastBigConfMode)
	{
	}

	@Override
	public void switchBigConfMode(int switchBigConfModeTips)
	{
	}

	@Override
	public void tipsSelfMute()
	{
	}

	@Override
	public void tipsAllMute()
	{
	}

	@Override
	public void shareTips(long creatShareServerResultCode)
	{
	}

	@Override
	public void monitorByMaster()
	{
	}

	@Override
	public void audioOverrunSixteenMix()
	{
	}

	@Override
	public void finishView(String reason)
	{
	}

	@Override
	protected int getLayoutId()
	{
		// The layout is set in getViews through setContentView, not through this value.
		return 0;
	}

	@Override
	protected void initData()
	{

	}

	@Override
	protected void initListeners()
	{

	}

	@Override
	protected View getTitleView()
	{
		return null;
	}

	@Override
	protected IPresenter createPresenter()
	{
		return null;
	}

	private void inputBoxID()
	{
		// A blank field falls back to the stored nickname before the manual-entry screen opens,
		// and this screen then finishes.
		String nickName = mNickName.getText().toString().trim();
		if (TextUtils.isEmpty(nickName))
		{
			nickName = LoginInfoData.getInstance().getNickName();
		}
		LoginInfoData.getInstance().setNickName(nickName);
		Intent Intent = new Intent(CaptureActivity.this, InputBoxIDConnectActivity.class);
		Intent.addFlags(4 * 0x10000);
		startActivity(Intent);
		finish();

	}

	/**
	 * 延迟恢复
	 */
	public void restartPreviewAfterDelay()
	{
		// Does nothing unless the screen is shown. Otherwise it quits the handler and closes the
		// driver, then reopens them the same way onResume does: at once when the surface exists,
		// or through surfaceCreated when it does not.
		if (!mIsDisplay)
		{
			return;
		}
		if (null != handler)
		{
			handler.quitSynchronously();
			handler = null;
		}
		mQRCodeManager.getCameraManager().closeDriver();

		if (hasSurface)
		{
			// The activity was paused but not stopped, so the surface still
			// exists. Therefore
			// surfaceCreated() won't be called, so init the camera here.
			mQRCodeManager.initCamera(previewSv.getHolder(), this);
			if (handler == null)
				handler = new CaptureActivityHandler(this);
		}
		else
		{
			previewSv.getHolder().addCallback(this);
			previewSv.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		// Zoom goes back to step 0 on both the camera and the bar so the two match.
		mQRCodeManager.getCameraManager().setZoom(0);
		mZoomBar.setProgress(0);
	}

	private void scanTimeOut()
	{
		// The preview stops before the dialog so no decode runs behind it; the positive button
		// opens manual entry and the neutral callback resumes scanning.
		if (mIsDisplay)
		{
			mQRCodeManager.getCameraManager().stopPreview();
			SimpleDialogFragment fragment = SimpleDialogFragment.makeConfirmCancel(SCAN_FAILED_FAIL_REQUEST_CODE, 0, R.string.gsdk_control_scan_filed_please_box_id, QSRemoteControllerSDK.getContext(), false,
					R.string.gsdk_control_input_box_id, R.color.gsdk_control_tip_msg_yellow,
					R.string.gsdk_control_continue_scan, R.color.gsdk_control_dark_gray);

			FragmentTransaction ft = getFragmentManager().beginTransaction();

			fragment.setListener(DialogListener);
			fragment.show(ft, "dialog");
		}
		else
		{
			// In the background only a log line is written and no dialog is shown.
			CLogCatAdapter.i(TAG, "scanTimeOut background run:");
		}
	}

	/**
	 * 处理Zbar解析结果
	 */
	public void handleDecode(String resultStr)
	{
		// The ZBar result follows the same steps as onDecodeSuccess, without a bitmap to recycle.
		scanWaitTimer.cancel();
		((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(VIBRATE_DURATION);
		CLogCatAdapter.i(TAG, "zbar扫码结果:" + resultStr);
		connectBox(resultStr);
	}

	public Handler getHandler()
	{
		// Creates a handler when none exists, so callers never get null, even after onPause
		// cleared it.
		if (handler == null)
		{
			handler = new CaptureActivityHandler(this);
		}
		return handler;
	}


}
