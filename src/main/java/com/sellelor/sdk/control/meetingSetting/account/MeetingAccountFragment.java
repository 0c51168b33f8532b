/*
 * Shows the account settings page: the certificate validity and renew reminder, both derived from
 * box config values exposed by BaseSettingFragment, and a pay button that opens the phone dialer
 * on a fixed number. A MeetingSettingContract presenter is injected through setPresenter and
 * started on every resume. Conference, disconnect, device and kick-out callbacks are forwarded to
 * base-class helpers, and both back paths post CloseMenuEvent(0) on EventBus. A single
 * QsAlertDialog field stops permission dialogs from stacking and is dismissed in onPause.
 */
package com.sellelor.sdk.control.meetingSetting.account;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.FenteFen.QSShareDefinition.ShareRemoteController.CBoxConfigInfo;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CConfUserInfo;
import com.sellelor.sdk.control.QSRemoteControllerSDK;
import com.sellelor.sdk.control.R;
import com.sellelor.sdk.control.components.QsAlertDialog;
import com.sellelor.sdk.control.core.base.BaseFragment;
import com.sellelor.sdk.control.core.base.BaseSettingFragment;
import com.sellelor.sdk.control.core.base.IPresenter;
import com.sellelor.sdk.control.meetingSetting.MeetingSettingContract;
import com.sellelor.sdk.control.scan.util.CameraPermissionUtils;
import com.sellelor.sdk.control.util.CommonUtil;
import com.sellelor.sdk.control.util.SDKCoreEvents;
import com.sellelor.sdk.control.util.StringUtils;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.ArrayList;

/**
 * 功能: 我的账户界面
 */
public class MeetingAccountFragment extends BaseSettingFragment implements View.OnClickListener, MeetingSettingContract.View {

	/**
	 * Request code passed to requestPermissions and matched again in onRequestPermissionsResult;
	 * both sites must use the same value.
	 */
	public static final int PERMISSIONS_REQUEST_CALL_FLAG = 2;
	private TextView mValidityPeriod; // 会议证书有效期
	private TextView mRenewTip; //续费提醒
	private Button mPay; //支付

	/**
	 * Stays null until setPresenter is called, which is why onResume and getPresenter can see
	 * null.
	 */
	private MeetingSettingContract.Presenter mMettingSettingPresenter = null;
	/**
	 * One dialog instance at a time; its isShowing state is used as a guard against opening a
	 * second dialog.
	 */
	private QsAlertDialog qsAlertDialog = null;

	// 必须保留的无参构造函数,否则 app 被系统回收后恢复会报错
	public MeetingAccountFragment() {}

	@Override
	public void onResume() {
		super.onResume();
		// The presenter is started again on every resume, not only the first; it is skipped if no
		// presenter has been injected yet.
		if (mMettingSettingPresenter != null) {
			mMettingSettingPresenter.start();
		}
	}

	public static MeetingAccountFragment newInstance() {
		Bundle args = new Bundle();
		MeetingAccountFragment fragment = new MeetingAccountFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container) {
		// attachToRoot is true, so the layout is added to the inherited contentFrame and inflate
		// returns contentFrame itself rather than the layout's own root.
		return inflater.inflate(R.layout.gsdk_control_fragment_setting_account, contentFrame, true);
	}

	@Override
	protected void setContentView(View view) {
		// On a null view the three fields stay null, and initData and setupListeners dereference
		// them.
		if (view == null) {
			return;
		}

		mRenewTip = (TextView) view.findViewById(R.id.renewTip);
		mValidityPeriod = (TextView) view.findViewById(R.id.validity_period);
		mPay = (Button) view.findViewById(R.id.pay);
	}

	@Override
	protected void setupViews() {

	}

	@Override
	protected String getTitle() {
		return QSRemoteControllerSDK.getContext().getString(R.string.gsdk_control_setting_account);
	}

	@Override
	protected int getMode() {
		return 0;
	}

	@Override
	protected BaseFragment.TOOL_BAR_TYPE getToolBarType() {
		return BaseFragment.TOOL_BAR_TYPE.COMMON_TOOL_BAR;
	}

	@Override
	protected void initData() {
		mValidityPeriod.setText(QSRemoteControllerSDK.getContext().getString(R.string.gsdk_control_setting_account));
		// The expire day string is read as a long with 0 as the fallback. For example "30" gives
		// 30 > 0 and shows the ending time from getExpireDay2(), while "0" shows never expires.
		if (StringUtils.getLong(getBoxConfigInfo2().getExpireDay(), 0L) > 0L) {
			mValidityPeriod.setText(MessageFormat.format(QSRemoteControllerSDK.getContext().getString(R.string.gsdk_control_ending_time), getExpireDay2()));
		} else {
			mValidityPeriod.setText(QSRemoteControllerSDK.getContext().getString(R.string.gsdk_control_never_expires));
		}

		if (isExpiringSoon()) {
			mRenewTip.setText(MessageFormat.format(QSRemoteControllerSDK.getContext().getString(R.string.gsdk_control_please_renew), getExpireDay2()));
		} else {
			// The tip is cleared explicitly so that text from an earlier initData call does not
			// linger once the account is no longer near expiry.
			mRenewTip.setText("");
		}
	}

	@Override
	protected void setupListeners() {
		// Only the pay button is wired; the two text views are display only.
		mPay.setOnClickListener(this);
	}

	@Override
	protected void onBackKeyClick() {
		EventBus.getDefault().post(new SDKCoreEvents.CloseMenuEvent(0));
	}

	@Override
	protected void goBack2() {
		EventBus.getDefault().post(new SDKCoreEvents.CloseMenuEvent(0));
	}

	@Override
	protected IPresenter getPresenter() {
		return mMettingSettingPresenter;
	}
	
	@Override
	public void setPresenter(@NonNull MeetingSettingContract.Presenter presenter) {
		// checkNotNull guards the injection, so a presenter set here is never null.
		mMettingSettingPresenter = CommonUtil.checkNotNull(presenter);
	}

	@Override
	public void enterConference(ArrayList<CConfUserInfo> participant) {
		super.enterConferenceMessage(participant);
	}

	@Override
	public void quitConference(String name, long userID, boolean isPassiviy) {
		// userID is accepted but not passed on; only the name and the passive flag reach the base
		// message.
		super.quitConferenceMessage(name, isPassiviy);
	}

	@Override
	protected void exitConference() {

	}

	@Override
	public void updateBoxConfigInfo(CBoxConfigInfo boxInfo) {

	}

	@Override
	public void disconnected(long reason) {
		super.notifyDisconnected(reason);
	}

	@Override
	public void reConnected() {

	}

	@Override
	public void finishPlayRecord() {

	}
	
	@Override
	public void cameraDeviceChange(boolean cameraEnable) {
		showCameraTips(cameraEnable);
	}
	
	@Override
	public void audioDeviceChange(boolean audioEnable) {
		showAudioDevTips(audioEnable);
	}

	@Override
	public void controlKickout() {
		super.showOutByAnotherDialog();
	}

	@Override
	public void onClick(View v) {
		if (v == mPay) {
			// 打开拨号界面失败时提示去设置页开启权限
			try {
				// A DIAL intent opens the dialer with the number filled in but places no call, so
				// it needs no CALL_PHONE permission. If no activity handles it, startActivity
				// throws and the catch block shows the settings dialog.
				Intent intent=new Intent ();
				intent.setAction("android.intent.action.DIAL" );
				intent.setData(Uri.parse("tel:4000000000"));
				startActivity(intent);
			} catch (Exception e) {
				showPermissionDialog();
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns false while a dialog is showing. From API 23 (M) up, a missing CALL_PHONE grant
	 * triggers an asynchronous request whose answer arrives in onRequestPermissionsResult, and the
	 * method also returns false. On API 21–22 it asks checkCallPermisssion with op 13 instead, and
	 * below API 21 it returns true.
	 */
	private boolean checkCameraPermission() {
		if(null != qsAlertDialog && qsAlertDialog.isShowing()){
			return false;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(getContext(),
				Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE},
					PERMISSIONS_REQUEST_CALL_FLAG);
			return false;
		} else if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			//6.0以下系统检查权限
			if(!checkCallPermisssion(getActivity().getApplicationContext(),13)){
				showPermissionDialog();
				return false;
			}
		}

		return true;
	}

	private void showPermissionDialog() {
		// Returning early while the dialog is visible keeps repeated failures from stacking
		// dialogs.
		if(null != qsAlertDialog && qsAlertDialog.isShowing()){
			return;
		}
		QsAlertDialog.Builder builder = new QsAlertDialog.Builder(getActivity());
		builder.setTitle("");
		builder.setMessage(getString(R.string.gsdk_control_call_phone_permission));
		builder.setPositiveButton(R.string.gsdk_control_go_setting, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The positive button opens the system permission page through
				// CameraPermissionUtils.
				CameraPermissionUtils.gotoPermissionEditPage(getActivity().getApplicationContext());
			}
		});
		builder.setNegativeButton(R.string.gsdk_control_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				qsAlertDialog.dismiss();
			}
		});
		qsAlertDialog = builder.create();
		// Not cancelable, so back or an outside tap cannot close it; only the two buttons can.
		qsAlertDialog.setCancelable(false);
		qsAlertDialog.show();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only the call request code is handled; any other code falls through the switch and
		// nothing happens.
		switch (requestCode) {
			case PERMISSIONS_REQUEST_CALL_FLAG: {
				// An empty grantResults array, such as from an interrupted request, is treated as
				// a denial and shows the settings dialog.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Intent intent=new Intent ();
					// CALL places the call directly, unlike the DIAL intent in onClick, which is
					// why it is only sent after the grant.
					intent.setAction("android.intent.action.CALL" );
					intent.setData(Uri.parse("tel:4000000000"));//此处需要权限:<uses-permission android:name="android.permission.CALL_PHONE"/>
					startActivity(intent);
				} else {
					showPermissionDialog();
				}
				return;
			}
		}
	}

	/**
	 * 检测是否有权限打电话
	 * */
	public boolean checkCallPermisssion(Context context, int op) {
		// Runs only on API 20–22 (above KITKAT, below M). There it calls AppOpsManager.checkOp(op,
		// uid, package) through reflection and treats only MODE_IGNORED as denied. Any reflection
		// or lookup failure returns false, and every other API level returns true.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			AppOpsManager appops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
			Method checkOp;
			try {
				checkOp = AppOpsManager.class.getMethod("checkOp", int.class, int.class, String.class);
				int mode = (Integer) checkOp.invoke(appops, op, getActivity().getPackageManager().getPackageInfo(context.getApplicationContext()
						.getPackageName(), 0).applicationInfo.uid, context.getApplicationContext().getPackageName());
				return mode != AppOpsManager.MODE_IGNORED;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		} else {
			return true;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Dismissing on pause keeps the dialog from outliving the visible screen. The field keeps
		// the instance, but isShowing is then false, so the guards allow a new dialog.
		if(null != qsAlertDialog){
			qsAlertDialog.dismiss();
		}
	}
}
