/*
 * Shows the sound recordings for the CallRecord passed in the "extra_data" extra, and plays them
 * through a bound MediaService. onCreate builds the views, binds the service and then attaches the
 * adapter. The service reference only arrives later, in onServiceConnected, so every playback path
 * checks mService first. Playback state is shared through isPlaying, through displayHolder (the
 * row whose play button, seek bar and time label are driven) and through the static earphone flag
 * in Constants. User actions (the play button, dragging the seek bar) and service callbacks
 * (progress, completion, error) all end in startPlay, pausePlay or stopPlay, which keep the button
 * icon and isPlaying in step with the service.
 */
package com.sellelor.uc.activity.call;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sellelor.external.pulltorefresh.library.PullToRefreshListView;
import com.sellelor.external.swipe.listview.SwipeMenu;
import com.sellelor.external.swipe.listview.SwipeMenuListView;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.media.MediaService;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.base.util.ListViewSwipeMenuCreate;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.biz.call.CallRecord;

public class CallSoundRecordsActivity extends BaseActivity implements ServiceConnection, View.OnClickListener, AdapterView.OnItemClickListener,
		SwipeMenuListView.OnMenuItemClickListener1, SoundRecordAdapter.SoundRecordItemListener, MediaService.OnPlayStateChangeListener {
	private static final String TAG = "CallSoundRecordsActivity";

	private Context instance;
	private ImageView backBtn;
	private TextView titleTV;
	private PullToRefreshListView pullView;
	private SwipeMenuListView soundRecordsLV;
	private SoundRecordAdapter adapter;

	private CallRecord extraRecord;
	private ImageView speakerBtn;
	private MediaService mService;
	private int displayPosition = -1;
	/**
	 * Decides whether the play button pauses or starts. It is set true only in startPlay, after
	 * the service resumes, and set false by every pause, stop and reset path.
	 */
	private boolean isPlaying = false;
	/**
	 * Row views that playback writes into; while it is null, progress updates and time labels are
	 * logged and skipped.
	 */
	private SoundRecordAdapter.SoundRecordHolder displayHolder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtil.i(TAG, "onCreate->");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_sound_records);
		instance = this;

		// initView must run before initData because initData attaches the adapter to
		// soundRecordsLV, which initView looks up; the service connection can complete at any
		// point after binding, so nothing here depends on mService.
		initView();
		doBindService();
		initData();
	}

	private void initView() {
		backBtn = (ImageView) findViewById(R.id.common_back_btn);
		titleTV = (TextView) findViewById(R.id.common_title_tv);
		speakerBtn = (ImageView) findViewById(R.id.common_option_btn);
		// The icon follows the static flag, so the screen opens in whichever output mode was last
		// chosen.
		speakerBtn.setImageResource(Constants.CHATVOICE_EARPHONE_SWITCH ? R.drawable.call_sound_earphone_icon : R.drawable.call_sound_speaker_icon);
		speakerBtn.setVisibility(View.VISIBLE);
		backBtn.setVisibility(View.VISIBLE);
		titleTV.setText(R.string.phone_call_sound_records_title);

		pullView = (PullToRefreshListView) findViewById(R.id.call_sound_record_listview);
		// The pull-to-refresh wrapper holds the swipe list as its refreshable view, so the menu
		// creator and item listeners go on that inner list.
		soundRecordsLV = (SwipeMenuListView) pullView.getRefreshableView();
		soundRecordsLV.setMenuCreator(new ListViewSwipeMenuCreate(instance));
		soundRecordsLV.setOnMenuItemClickListener(this);
		soundRecordsLV.setOnItemClickListener(this);

		backBtn.setOnClickListener(this);
		speakerBtn.setOnClickListener(this);
	}

	private void initData() {
		extraRecord = (CallRecord) this.getIntent().getSerializableExtra("extra_data");
		if (extraRecord == null) {
			LogUtil.e(TAG, "initData->invalid param of extraRecord null");
			finish();
		}

		adapter = new SoundRecordAdapter(instance, this);
		soundRecordsLV.setAdapter(adapter);
	}

	// onStart -> onResume
	@Override
	protected void onStart() {
		LogUtil.i(TAG, "onStart->");
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	// onPause -> onStop
	@Override
	protected void onPause() {
		// Pausing when the screen leaves the foreground stops the audio; both checks are needed
		// because pausePlay dereferences the holder and the service without checking them.
		if (displayHolder != null && mService != null) {
			pausePlay();
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		LogUtil.i(TAG, "onStop->");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		LogUtil.i(TAG, "onDestroy->");

		if (adapter != null) {
			adapter.recycle();
			adapter = null;
		}

		doUnbindService();

		displayHolder = null;
		mService = null;
		extraRecord = null;
		pullView = null;
		soundRecordsLV = null;
		instance = null;

		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();

		if (id == R.id.common_back_btn) {
			onBackPressed();

		} else if (id == R.id.common_option_btn) {
			// Each tap flips the current static flag, switching between earphone and speaker.
			updateEarphoneMode(!Constants.CHATVOICE_EARPHONE_SWITCH);

		} else if (id == R.id.call_sound_item_saveynnku_btn) {
			// 保存至云库
		} else if (id == R.id.call_sound_item_forward_btn) {
			// 转发
		} else if (id == R.id.call_sound_item_del_btn) {
			// 记录删除
		} else if (id == R.id.call_sound_item_play_btn) {
			// The play button can be tapped before the service has connected; the tap is then
			// ignored.
			if (mService == null) {
				LogUtil.w(TAG, "onClick-> invalid mService null");
				return;
			}
			if (isPlaying) {
				pausePlay();
			} else {
				startPlay();
			}
		}
	}

	/**
	 * 获取媒体服务并初始化播放设置
	 */
	@Override
	public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
		mService = ((MediaService.LocalBinder) iBinder).getService();
		// Registering this activity as the listener routes onPlayStart, onPlayComplete,
		// onPlayError and onPlayProgressUpdate back here, and the current earphone flag sets the
		// initial output.
		mService.initSettings(this, true, Constants.CHATVOICE_EARPHONE_SWITCH);
		LogUtil.i(TAG, "onServiceConnected->name = %s", componentName);
	}

	@Override
	public void onServiceDisconnected(ComponentName componentName) {
		LogUtil.i(TAG, "onServiceDisconnected, name = %s", componentName);
		mService = null;
	}

	private void doBindService() {
		Intent intent = new Intent(instance, MediaService.class);
		// When binding fails, the service is started explicitly and binding is tried once more.
		if (!bindService(intent, this, Context.BIND_AUTO_CREATE)) {
			LogUtil.w(TAG, "doBindService-> bind media service failure");
			try {
				startService(intent);
			} catch (Exception e) {
				LogUtil.w(TAG, "startService -> failed, exception :", e);
			}
			bindService(intent, this, Context.BIND_AUTO_CREATE);
		}
	}

	private void doUnbindService() {
		unbindService(this);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	/**
	 * SeekBar滑动时更新进度时间
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		LogUtil.d(TAG, "onPorgressChanged-> progress = %d, fromUser = %b",progress,fromUser);
		// onPlayProgressUpdate calls setProgress, which also lands here with fromUser false;
		// returning early keeps those updates from seeking the service back to where it already
		// is.
		if (!fromUser) {
			return;
		}

		if(mService == null) {
			LogUtil.w(TAG, "onProgressChanged-> invalid mService null");
			return;
		}
		// A drag seeks, refreshes the time label and then resumes, so releasing the bar while
		// paused also starts playback.
		mService.seekTo(progress);
		updatePlayTime(progress);
		startPlay();
	}

	@Override
	public void onPlayStart() {
		LogUtil.d(TAG, "onPlayStart");
	}

	/**
	 * 播放完成后暂停播放
	 */
	@Override
	public void onPlayComplete() {
		if(mService == null) {
			LogUtil.w(TAG, "onPlayComplete-> invalid mService null");
			return;
		}

		// Completion pauses rather than stops, which leaves the seek bar at its max; the next
		// startPlay then sees progress >= max and rewinds to 0.
		if (displayHolder != null) {
			pausePlay();
		} else {
			LogUtil.w(TAG, "onPlayComplete-> invalid displayHolder null");
		}
	}

	@Override
	public void onPlayError() {
		if(mService == null) {
			LogUtil.w(TAG, "onPlayComplete-> invalid mService null");
			return;
		}
		
		// An error stops the service with stopPlay, whereas completion only pauses.
		if(displayHolder != null) {
			stopPlay();
		} else {
			LogUtil.w(TAG, "onPlayComplete-> invalid displayHolder null");
		}
	}

	@Override
	public void onPlayProgressUpdate(int position) {
		if(displayHolder != null) {
			// Out-of-range positions are clamped to the seek bar range: with a max of 120, a
			// position of 130 becomes 120 and -5 becomes 0.
			if(position < 0) {
				LogUtil.w(TAG, "onPlayProgressUpdate->invalid position: %d", position);
				position = 0;
			} else if(position > displayHolder.seekBar.getMax()) {
				LogUtil.w(TAG, "onPlayProgressUpdate->invalid max = %d", displayHolder.seekBar.getMax());
				position = displayHolder.seekBar.getMax();
			}
			LogUtil.d(TAG, "onPlayProgressUpdate-> position = %d", position);
			displayHolder.seekBar.setProgress(position);
			updatePlayTime(position);
		} else {
			LogUtil.w(TAG, "onPlayProgressUpdate->invalid displayHolder null, pos = %d", displayPosition);
		}
	}

	/**
	 * Stops the service and clears isPlaying without touching the row's button or seek bar.
	 */
	private void resetService() {
		if(mService == null) {
			LogUtil.w(TAG, "onProgressChanged-> invalid mService null");
			return;
		}
		
		mService.stop(true);
		isPlaying = false;
	}

	private void startPlay() {
		// The button is disabled while the state changes. If the service reports its data as not
		// initialised, nothing resumes: the icon is left as it was and isPlaying stays false.
		displayHolder.playBtn.setEnabled(false);
		if (mService.isDataInited()) {
			// 播放进度大于录音的时间时，重头开始播放
			if (displayHolder.seekBar.getProgress() >= displayHolder.seekBar.getMax()) {
				mService.seekTo(0);
				displayHolder.seekBar.setProgress(0);
			}
			displayHolder.playBtn.setImageResource(R.drawable.common_pause_icon);
			mService.resume();
			isPlaying = true;
		}
		displayHolder.playBtn.setEnabled(true);
	}

	private void pausePlay() {
		displayHolder.playBtn.setEnabled(false);
		displayHolder.playBtn.setImageResource(R.drawable.common_play_icon);
		mService.pause();
		isPlaying = false;
		displayHolder.playBtn.setEnabled(true);
	}

	private void stopPlay() {
		displayHolder.playBtn.setEnabled(false);
		displayHolder.playBtn.setImageResource(R.drawable.common_play_icon);
		mService.stop(true);
		isPlaying = false;
		displayHolder.playBtn.setEnabled(true);

	}

	private void updatePlayTime(int progress) {
		if (displayHolder != null) {
			displayHolder.playTimeTV.setText(DateUtil.formatSecondDuration(progress));
		} else {
			LogUtil.w(TAG, "updatePlayTime->progress = %d", progress);
		}
	}

	private void updateEarphoneMode(boolean isEarphoneMode) {
		// The flag is static, so the choice outlives this screen and is what onServiceConnected
		// passes to the service next time. The service is updated only when it is connected.
		Constants.CHATVOICE_EARPHONE_SWITCH = isEarphoneMode;
		if (mService != null) {
			mService.setStreamType(isEarphoneMode);
		}

		// The icon and the toast both report the newly chosen mode.
		if (isEarphoneMode) {
			speakerBtn.setImageResource(R.drawable.call_sound_earphone_icon);
			PromptUtil.showToastMessage(instance.getString(R.string.chat_voice_switch_earphone_msg), false);
		} else {
			speakerBtn.setImageResource(R.drawable.call_sound_speaker_icon);
			PromptUtil.showToastMessage(instance.getString(R.string.chat_voice_switch_speaker_msg), false);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	/**
	 * ListView item删除侧滑
	 */
	@Override
	public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
		return false;
	}

	@Override
	public boolean isEnableSildingFinishLayout() {
		return false;
	}

	@Override
	public boolean isLeftOnlySildingFinishLayout() {
		return true;
	}

	/**
	 * Base background task that registers itself through addTask before running and unregisters
	 * through removeTask on both finish and cancel, ending the pull-to-refresh spinner each time;
	 * runTask supplies the result passed to finishTask.
	 */
	class SoundRecordAsyncTask extends AsyncTask {
		private int taskType;

		@Override
		protected Object doInBackground(Object[] params) {
			return runTask(params);
		}

		@Override
		protected void onPostExecute(Object result) {
			finishTask((ReturnMessage) result);
		}

		public SoundRecordAsyncTask(int taskType) {
			this.taskType = taskType;
		}

		@Override
		protected void onPreExecute() {
			addTask(this);

			super.onPreExecute();
		}

		/**
		 * Called from onPostExecute with the value runTask returned, cast to ReturnMessage.
		 */
		protected void finishTask(ReturnMessage ret) {
			removeTask(this);
			restorePullUI();

			super.onPostExecute(ret);
		}

		@Override
		protected void onCancelled() {
			removeTask(this);
			restorePullUI();

			super.onCancelled();
		}

		private void restorePullUI() {
			// onRefreshComplete is only called while a refresh is showing.
			if (pullView.isRefreshing()) {
				pullView.onRefreshComplete();
			}
		}

		protected ReturnMessage runTask(Object... args) {
			return null;
		}

	}
}
