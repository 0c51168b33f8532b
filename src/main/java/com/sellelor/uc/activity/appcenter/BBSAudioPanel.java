/*
 * Records microphone audio as AMR-NB in segments, lets the user pause and continue, plays back
 * what has been recorded so far, and hands one file to a listener on save. Each start or continue
 * opens a new MediaRecorder writing a fresh UUID-named file in the fragments directory, and each
 * pause stops that recorder and adds its path to nameList. Playing and saving after a pause merge
 * the segments by byte concatenation. Three java.util.Timer threads drive the display: recTimer
 * counts elapsed recording time, and playTimer and proTimer post to handler to refresh play times
 * and the seek bar. The flags isInPause, isPausePressed, isInStop and isRec hold the state that
 * chooses branches in doStopRec, doSave and doTempSaveForPlay.
 */
package com.sellelor.uc.activity.appcenter;

import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.base.common.Configuration;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.UniqueKeyUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * BBS语音录制控件，支持语音的简单录制和播放(仅支持AMR文件格式)
 * 基本功能：语音录制,语音播放,分段录制语音合成
 */
public class BBSAudioPanel extends RelativeLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener
{
	private static final String TAG = BBSAudioPanel.class.getSimpleName();

	/**
	 * Message codes for handler: PLAY_UPDATE_WHAT carries total and current play seconds in arg1
	 * and arg2, and PROGRESS_UPDATE_WHAT makes handler read the player position and move the seek
	 * bar.
	 */
	private static final int PLAY_UPDATE_WHAT = 1;
	private static final int PROGRESS_UPDATE_WHAT = 2;

	// 播放器
	private MediaPlayer player;

	// 录制器
	private MediaRecorder recorder;

	// 开始录制到现在的毫秒数
	private long msecs;

	// 开始录制时间
	private long startRecTime;

	// 定时器
	private Timer proTimer;
	/**
	 * playTimer refreshes the time labels every 500 ms during playback, and recTimer runs
	 * RecTimeTasker every 50 ms while a segment records.
	 */
	private Timer playTimer;
	private Timer recTimer;

	// 语音文件保存目录
	private File audioDir;
	// 当前录制文件
	private File curRecFile;
	// 播放文件
	private File playFile;
	private ArrayList<String> recordFiles;
	// 存放了每个录制段的语音文件路径,录制文件合并需要
	private ArrayList<String> nameList;

	// 是否停止录制
	private boolean isInStop;

	// 是否录制音频中
	private boolean isInRecord;

	// 是否播放音频中
	private boolean isInPlay;

	// 播放或者暂停时是否需要重新生成播放文件
	private boolean needResavePlayFile;
	// 播放或者暂停时,跳转时间
	private int seekTime;

	private TextView tvDur;
	private TextView tvCurPlayTime;
	private TextView tvTotalPlayTime;

	private SeekBar seekBar;
	// 左侧容器
	private RelativeLayout leftPanel;
	private ImageView icPlay;

	private ImageView icPause;
	private ImageView icStartRec;
	private ImageView icStopRec;

	// 右侧容器
	private RelativeLayout rightPanel;

	private RelativeLayout rlTimeTip;
	private ImageView icSave;
	private TextView tvTip;
	private RelativeLayout icReset;

	/**
	 * Duration in ms of the file last prepared by playVoice; the seek math and the total-time
	 * label derive from it.
	 */
	private int totalDur;

	/**
	 * isInPause is true between pausing a recording and continuing it, and picks doStopRec's
	 * branch; isPausePressed marks that a pause happened since the last save or reset, which makes
	 * doSave and doTempSaveForPlay merge segments.
	 */
	private boolean isInPause;
	private boolean isPausePressed;

	private boolean showResetBtn;

	/**
	 * Recording limit in milliseconds; 0 turns the check in RecTimeTasker off.
	 */
	private int maxRecTime;

	/**
	 * Only user drags act on playback: while playing the player restarts so onPrepared seeks from
	 * the bar, while stopped the target is only stored in seekTime and shown. Changes made by code
	 * clear seekTime.
	 */
	@Override
	public void onProgressChanged(SeekBar bar, int progress, boolean user)
	{
		if (user && playFile != null && player != null)
		{
			// Setting seekTime to -1 before restarting makes onPrepared fall back to the bar's
			// progress for the start position.
			if (isInPlay)
			{
				// 如果正在播放中,那么需要停止播放,重新开始播放生成后的播放文件,这里需要有一个时间换算
				seekTime = -1;
				stopPlay();
				playVoice(playFile.getAbsolutePath());
			}
			else
			{
				int totalTime = totalDur / 1000;
				// Progress is treated as a percent: totalDur 30000 ms at progress 40 gives
				// seekTime 12000 ms, shown as 12 seconds.
				seekTime = totalDur * progress / 100;
				tvTotalPlayTime.setText(DateUtil.getDurationTime(totalTime, false));
				tvCurPlayTime.setText(DateUtil.getDurationTime(seekTime / 1000, false));
			}
		}
		else
		{
			seekTime = -1;
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar sbar)
	{
	}

	@Override
	public void onStopTrackingTouch(SeekBar sbar)
	{
	}

	/**
	 * Receives the file from doSave: the merged file when a pause occurred, else the single
	 * recorded segment.
	 */
	public interface OnAudioPanelListener
	{
		void onAudioSave(File audioFile);
	}

	private OnAudioPanelListener onAudioPanelListener;

	public BBSAudioPanel(Context context)
	{
		this(context, null);
	}

	public BBSAudioPanel(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	/**
	 * The layout must be inflated first, because initView looks up its children and initListener
	 * attaches to them; initData then creates the fragments directory.
	 */
	public BBSAudioPanel(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.bbs_audio_panel, this, true);
		initView();
		initListener();
		initData();
	}

	/**
	 * Clears counters and state flags and starts an empty nameList; reset calls it again.
	 */
	private void initData()
	{
		msecs = 0;
		startRecTime = 0;

		isInRecord = false;
		isInStop = false;
		isInPlay = false;
		isPausePressed = false;
		isInPause = false;
		isPauseByTel = false;
		isRec = false;

		nameList = new ArrayList<String>();

		// 创建语音文件sd卡目录
		String path = Configuration.getUserVoiceDirectoryPath() + "fragments/";
		audioDir = new File(path);
		if (!audioDir.exists())
		{
			audioDir.mkdirs();
		}
	}

	private void initView()
	{
		tvDur = (TextView) findViewById(R.id.tv_dur);
		seekBar = (SeekBar) findViewById(R.id.seek_bar);
		leftPanel = (RelativeLayout) findViewById(R.id.left_panel);
		icPlay = (ImageView) findViewById(R.id.ic_play);
		icPause = (ImageView) findViewById(R.id.ic_pause);
		icStartRec = (ImageView) findViewById(R.id.ic_start_rec);
		icStopRec = (ImageView) findViewById(R.id.ic_stop_rec);

		rightPanel = (RelativeLayout) findViewById(R.id.right_panel);
		icSave = (ImageView) findViewById(R.id.ic_save);
		tvTip = (TextView) findViewById(R.id.tv_tip);
		icReset = (RelativeLayout) findViewById(R.id.rl_reset);
		rlTimeTip = (RelativeLayout) findViewById(R.id.rl_time_tip);
		tvCurPlayTime = (TextView) findViewById(R.id.tv_cur_time);
		tvTotalPlayTime = (TextView) findViewById(R.id.tv_total_time);

		// Puts the panel in its idle look, with only the start button shown and the duration at
		// its initial text.
		resetView();
	}

	private void initListener()
	{
		icPlay.setOnClickListener(this);
		icPause.setOnClickListener(this);
		icStartRec.setOnClickListener(this);
		icStopRec.setOnClickListener(this);
		icSave.setOnClickListener(this);
		icReset.setOnClickListener(this);

		seekBar.setOnSeekBarChangeListener(this);
		// A long press starts recording the same way as a tap.
		icStartRec.setOnLongClickListener(new OnLongClickListener()
		{

			@Override
			public boolean onLongClick(View v)
			{
				doStartRec();
				return true;
			}
		});
	}

	@Override
	public void onClick(View v)
	{
		// Every click returns to the large duration label and clears isRec; startRec sets isRec
		// again when a new segment starts, so recPause only acts while a segment records.
		tvDur.setVisibility(View.VISIBLE);
		rlTimeTip.setVisibility(View.INVISIBLE);
		isRec = false;
		int id = v.getId();
		if (id == R.id.ic_play)
		{
			// 播放
			doPlay();

		}
		else if (id == R.id.ic_pause)
		{
			// 暂停播放
			doPause();
		}
		else if (id == R.id.ic_start_rec)
		{
			// 开始录制
			doStartRec();
		}
		else if (id == R.id.ic_save)
		{
			// 停止录制并生成录制文件
			doSave();
		}
		else if (id == R.id.ic_stop_rec)
		{
			// 暂停录制。
			doStopRec();
		}
		else if (id == R.id.rl_reset)
		{
			// 重置，清除数据
			reset();
		}
	}

	/**
	 * Keeps the player position in seekTime so the next doPlay, which makes a new player, resumes
	 * there in onPrepared; if the player is in a bad state seekTime becomes -1 and the bar
	 * position is used.
	 */
	private void doPause()
	{
		isInPlay = false;
		stopPlayTimer();
		stopProTimer();

		if (player != null)
		{
			try
			{
				seekTime = player.getCurrentPosition();
				LogUtil.i(TAG, "doPause -> seekTime = " + seekTime);
				player.pause();
			}
			catch (IllegalStateException e)
			{
				e.printStackTrace();
				seekTime = -1;
			}
		}

		icPause.setVisibility(View.GONE);
		icPlay.setVisibility(View.VISIBLE);
		tvDur.setVisibility(View.GONE);
		rlTimeTip.setVisibility(View.VISIBLE);
		updatePlayUI(true);
	}

	/**
	 * Builds the playable file first when segments changed since the last play, then starts a new
	 * MediaPlayer; sound begins later in onPrepared.
	 */
	private void doPlay()
	{
		if (needResavePlayFile)
			doTempSaveForPlay();

		needResavePlayFile = false;// 在没有继续录制并暂停之前，不需要重新生成播放文件

		if (playFile == null)
			return;

		LogUtil.i(TAG, "->doPlay");

		playVoice(playFile.getAbsolutePath());

		isInPlay = true;
		icPlay.setVisibility(View.GONE);
		icPause.setVisibility(View.VISIBLE);
		tvDur.setVisibility(View.GONE);
		rlTimeTip.setVisibility(View.VISIBLE);
		updatePlayUI(true);

	}

	/**
	 * Starts a new recording: elapsed time and the segment list are cleared, so earlier unsaved
	 * segments are not part of the next merge.
	 */
	private void doStartRec()
	{
		msecs = 0;
		startRecTime = 0;

		nameList.clear();
		// A null result means MediaRecorder could not be prepared or started, which is reported as
		// a missing recording permission.
		MediaRecorder recorder = startRec();
		if (recorder == null)
		{
			PromptUtil.showToastMessage(getContext().getString(R.string.uc_camera_shoot_no_record_permission), getContext(), true);
			return;
		}

		tvDur.setTextColor(getResources().getColor(R.color.warm_grey_two));

		leftPanel.setVisibility(View.VISIBLE);
		rightPanel.setVisibility(View.VISIBLE);
		icStartRec.setVisibility(View.GONE);
		icStopRec.setVisibility(View.VISIBLE);

		icPlay.setVisibility(View.VISIBLE);
		icPause.setVisibility(View.GONE);
		icPlay.setEnabled(false);// 录制状态下 播放按钮不可用

		tvTip.setText(R.string.media_audio_pause_record_label);

		if (showResetBtn)
		{
			icReset.setVisibility(View.VISIBLE);
		}

		updatePlayUI(false);

	}

	/**
	 * Toggles between pausing and continuing the recording, chosen by isInPause.
	 */
	private void doStopRec()
	{
		isPausePressed = true;// 标识暂停按钮有被按下
		isInPlay = false;

		seekBar.setProgress(0);// 播放暂停的时候就需要把SeekBar重置

		if (isInPause)
		{
			LogUtil.i(TAG, "-> doStopRec: continue rec...");
			// 继续录制,需要把继续播放按钮隐藏了，需要把播放按钮显示，点击播放的时候，需要生成播放文件
			icPlay.setVisibility(View.VISIBLE);
			icPause.setVisibility(View.GONE);
			icPlay.setEnabled(false);// 继续录制，播放按钮就不可用了，暂停录制了之后，播放按钮才可用
			stopPlay();
			stopPlayTimer();
			tvDur.setText(DateUtil.getDurationTime((int) (msecs / 1000), true));// 重新开始录制的时间需要设置为暂停录制的时间

			// Continuing opens a new segment file, and initRecTimer takes the paused msecs as base
			// so the counter goes on: paused at 7000 ms, 2000 ms later it shows 9000 ms.
			if (startRec() == null)
			{
				PromptUtil.showToastMessage(getContext().getString(R.string.uc_camera_shoot_no_record_permission), getContext(), true);
				icPlay.setEnabled(true);
				return;
			}

			// Cleared only after the restart succeeds, so a failed restart leaves the panel paused
			// with play enabled.
			isInPause = false;
			icStopRec.setImageResource(R.drawable.ibroad_voice_record_stop_record);
			tvTip.setText(R.string.media_audio_pause_record_label);
		}
		else
		{
			LogUtil.i(TAG, "-> doStopRec: pause rec...");
			// 先暂停录制，需要增强
			if (!nameList.contains(curRecFile.getPath()))
				nameList.add(curRecFile.getPath());
			isInPause = true;
			// stopRecTimer also stops and releases the recorder here, because isInStop is false
			// while recording, so the segment file is complete before it is merged or played.
			stopRecTimer();
			icStopRec.setImageResource(R.drawable.ibroad_voice_record_start_record);
			tvTip.setText(R.string.media_audio_continue_record_label);
			// 录制暂停了，可以播放了。
			icPlay.setEnabled(true);
			needResavePlayFile = true;// 播放前需要重新生成播放文件
		}

		updatePlayUI(false);
	}

	/**
	 * Ends the session and hands one file to the listener: after a pause the segments in nameList
	 * are merged and deleted, otherwise the current recording is only stopped.
	 */
	private void doSave()
	{
		LogUtil.i(TAG, "-> doSave");
		// 按下停止按钮之后
		recTimer.cancel();

		stopPlay();

		// isInStop is set before stopRecTimer below so that call only cancels the timer; in the
		// paused branch the recorder was already released when pausing.
		isInStop = true;
		isInRecord = false;

		if (isPausePressed)
		{

			if (isInPause)
			{
				// 如果所选分段停止录音
				stopRecTimer();//这里需要视情况来判断是否stoprecorder
				curRecFile = genCombinedAudio(true, nameList, false);
			}
			else
			{
				// Saving while still recording stops the live segment and adds it to the list so
				// the merge includes it; delCur true also deletes curRecFile after the merge,
				// since it still names that segment during the call.
				if (recorder != null)
				{
					stopRecorder();
				}
				// 音频合并中
				if (!nameList.contains(curRecFile.getPath()))
					nameList.add(curRecFile.getPath());
				curRecFile = genCombinedAudio(true, nameList, true);
			}

			isPausePressed = false;
			isInPause = false;

		}
		else
		{
			if (curRecFile != null && recorder != null)
				stopRecorder();
		}

		LogUtil.i(TAG, "->doSave: curRecFile =" + curRecFile.getAbsolutePath());

		icPlay.setEnabled(true);
		updatePlayUI(false);

		// Deletes the file used for playback and clears playFile before the listener is notified.
		if (playFile != null && playFile.exists())
		{
			playFile.delete();
		}
		playFile = null;

		if (onAudioPanelListener != null)
			onAudioPanelListener.onAudioSave(curRecFile);
	}

	// 里面是为了更新播放文件,只要进入这个方法就应该保证播放文件是可用的。
	private void doTempSaveForPlay()
	{
		// Paused after a pause press: a new merged file is built from the segments without
		// deleting them, so recording can continue and be merged again. No pause yet: the live
		// recorder is stopped and its own file becomes playFile.
		LogUtil.i(TAG, "-> doTempSaveForPlay");
		// 按下停止按钮之后,跳转播放,以及播放会用到
		if (isPausePressed)
		{
			// 如果所选分段停止录音
			if (isInPause)
			{
				if (playFile != null && playFile.exists())
					playFile.delete();
				playFile = genCombinedAudio(false, nameList, false);
			}

		}
		else
		{
			if (curRecFile != null && recorder != null)
			{
				stopRecorder();
				playFile = curRecFile;
			}
		}
	}

	/**
	 * true gives the playback layout with smaller duration text and a visible seek bar; false
	 * gives the recording layout and stops the progress timer.
	 */
	private void updatePlayUI(boolean isPlay)
	{
		if (isPlay)
		{
			tvDur.setTextSize(25);
			seekBar.setVisibility(View.VISIBLE);

		}
		else
		{
			tvDur.setTextSize(40);
			seekBar.setVisibility(View.INVISIBLE);
			stopProTimer();// 播放暂停的时候就需要停止消息处理了。
		}
		tvDur.setTextColor(getResources().getColor(R.color.warm_grey_two));
	}

	/**
	 * Each call starts a new segment in a fresh UUID-named .amr file and keeps the recorder in the
	 * field; on any failure the recorder is released and null is returned with the flags left
	 * unchanged.
	 */
	private MediaRecorder startRec()
	{
		try
		{

			curRecFile = new File(audioDir, UniqueKeyUtil.generateRandomUUID() + ".amr");

			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(curRecFile.getAbsolutePath());
			recorder.prepare();
			recorder.start();

			// 初始化开始录制时间,并初始化定时器
			startRecTime = System.currentTimeMillis();
			// startRecTime must be set before the timer starts, because RecTimeTasker measures
			// from it.
			initRecTimer();

			isInRecord = true;
			isInStop = false;

			isRec = true;

		}
		catch (Exception e)
		{
			e.printStackTrace();
			LogUtil.e(TAG, "startRec -> error, exception = %s", e);
			if (recorder != null)
			{
				recorder.release();
				recorder = null;
			}
			return null;
		}
		return recorder;
	}

	/**
	 * Concatenates the paths in files into a new UUID-named .amr file. Each AMR file opens with a
	 * 6-byte header, so it is kept from the first file only. With del, every path in nameList is
	 * deleted afterwards, and delCur also deletes curRecFile.
	 */
	private File genCombinedAudio(boolean del, List files, boolean delCur)
	{
		File file = new File(audioDir, UniqueKeyUtil.generateRandomUUID() + ".amr");
		if (!file.exists())
		{
			try
			{
				file.createNewFile();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		// 定义输出流

		FileOutputStream out = null;
		try
		{
			out = new FileOutputStream(file);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		// Failures are caught per file, so one unreadable segment is skipped and the others are
		// still written.
		for (int i = 0; i < files.size(); i++)
		{
			File f = new File((String) files.get(i));
			FileInputStream fileInputStream;
			try
			{
				fileInputStream = new FileInputStream(f);

				// 定义缓冲区,用于存放字节流
				byte bytes[] = new byte[fileInputStream.available()];
				// The buffer is sized from available(), so one read takes the segment and the loop
				// ends when the next read returns -1.
				int line = bytes.length;
				if (i == 0)
				{
					while (fileInputStream.read(bytes) != -1)
					{
						out.write(bytes, 0, line);

					}
				}
				else
				{
					// 后续片段跳过6字节的AMR文件头
					while (fileInputStream.read(bytes) != -1)
					{
						// A 1606-byte segment after the first contributes bytes 6 to 1605, 1600
						// bytes.
						out.write(bytes, 6, line - 6);
					}
				}
				out.flush();// 将缓冲区中的数据全部写出

				fileInputStream.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

		}

		try
		{
			out.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		/*
		 * 删除片段文件
		 */
		if (del)
			delVoiceFragments(delCur);// 合并文件之后，看需不需要删除刚才录制的文件

		return file;
	}

	/**
	 * Deletes every segment file listed in nameList; the list itself is kept.
	 */
	private void delVoiceFragments(boolean delCur)
	{
		for (int i = 0; i < nameList.size(); i++)
		{
			File file = new File(nameList.get(i));
			if (file.exists())
				file.delete();
		}

		if (delCur)
			curRecFile.delete();
	}

	/**
	 * Releases any previous player and prepares a new one without blocking; the start position and
	 * timers are set in onPrepared.
	 */
	private void playVoice(final String path)
	{
		stopPlay();
		player = new MediaPlayer();
		try
		{
			player.setDataSource(path);
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.prepareAsync();
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
			{
				@Override
				public void onPrepared(MediaPlayer mp)
				{
					totalDur = mp.getDuration();
					LogUtil.i(TAG, "playVoice -> path = " + path + "duration = " + totalDur + "tick msecs = " + msecs);
					// msecs takes the file duration, so continuing a recording after playing
					// counts on from the played length.
					msecs = totalDur;
					stopProTimer();
					stopPlayTimer();

					// A stored seekTime inside the file wins; otherwise the start is the bar
					// progress as a percent, so progress 0 starts at 0 ms.
					if (seekTime > 0 && seekTime <= totalDur)
					{
						mp.seekTo(seekTime);
					}
					else
					{
						seekTime = totalDur * seekBar.getProgress() / 100;
						mp.seekTo(seekTime);
					}
					mp.start();
					initPlayTimer();// 开始播放之后,就要不停的设置更新播放时间,这里不需要在MediaPlayer准备好就让TextView置0.
					initProTimer();
				}
			});

			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
			{
				@Override
				public void onCompletion(MediaPlayer mp)
				{
					// At the end the timers stop and the bar and current time return to zero,
					// ready for the next play.
					mp.release();
					stopPlayTimer();
					stopProTimer();
					isInPlay = false;
					// 播放完毕之后 就需要显示播放按钮了
					icPlay.setVisibility(View.VISIBLE);
					icPause.setVisibility(View.GONE);
					if (playFile != null && playFile.exists())
					{
						tvCurPlayTime.setText(DateUtil.getDurationTime(0, false));
					}
					seekBar.setProgress(0);
				}
			});

		}
		catch (Exception e)
		{
			e.printStackTrace();
			isInPlay = false;
			LogUtil.e(TAG, "path = " + path + "exception = ", e);
		}

	}

	/**
	 * Every 500 ms on the Timer thread posts whole seconds, arg1 total and arg2 current position;
	 * if the player throws, arg2 falls back to seekTime. The message is sent even when player is
	 * null.
	 */
	private void initPlayTimer()
	{
		playTimer = new Timer();
		playTimer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				final Message m = Message.obtain();
				m.what = PLAY_UPDATE_WHAT;
				if (player != null)
				{
					try
					{
						m.arg1 = totalDur / 1000;
						m.arg2 = player.getCurrentPosition() / 1000;
					}
					catch (Exception e)
					{
						LogUtil.e(TAG, "update time exception: ", e);
						m.arg2 = seekTime / 1000;
					}
				}

				handler.sendMessage(m);// 这里发送消息，可以采用弱引用方式
			}
		}, 0, 500);
	}

	/**
	 * Every 100 ms, only while playing with the bar visible, asks handler to move the bar;
	 * stopping first keeps a single progress timer.
	 */
	private void initProTimer()
	{
		stopProTimer();
		proTimer = new Timer();
		proTimer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				try
				{
					if (player != null && player.isPlaying())
					{
						if (seekBar.getVisibility() == View.VISIBLE)
						{
							handler.sendEmptyMessage(PROGRESS_UPDATE_WHAT);// 这里发送消息，可以采用弱引用方式
						}
					}
				}
				catch (Exception e)
				{
					LogUtil.e(TAG, "progress update exception: ", e);
				}
			}
		}, 0, 100);
	}

	/**
	 * baseMsecs is the time recorded before this segment: 0 for a new recording, the paused total
	 * when continuing.
	 */
	private void initRecTimer()
	{
		long baseMsecs = msecs;
		recTimer = new Timer();
		recTimer.schedule(new RecTimeTasker(baseMsecs), 0, 50);
	}

	private class RecTimeTasker extends TimerTask
	{
		private long baseMsecs = 0;

		public RecTimeTasker(long baseMsecs)
		{
			this.baseMsecs = baseMsecs;
		}

		/**
		 * Runs on the Timer thread, so the label change is posted to tvDur to run on the UI
		 * thread.
		 */
		public void run()
		{
			if (baseMsecs == 0)
			{
				msecs = System.currentTimeMillis() - startRecTime;
			}
			else
			{
				msecs = baseMsecs + System.currentTimeMillis() - startRecTime;
			}

			tvDur.post(new Runnable()
			{
				@Override
				public void run()
				{
					tvDur.setText(DateUtil.getDurationTime((int) (msecs / 1000), true));
				}
			});

			// Over the limit the UI thread pauses recording as a phone call would, and the
			// dialog's OK button saves through the save button's click.
			if (maxRecTime != 0 && msecs > maxRecTime)
			{
				icSave.post(new Runnable()
				{
					@Override
					public void run()
					{
						recPause();
						PromptUtil.showCustomAlertMessage(null, getContext().getString(R.string.bbs_task_audio_reached_limit_tip),
								getContext().getString(R.string.uc_common_ok), null, getContext(), new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										icSave.performClick();
									}
								}, null, false);
					}
				});

			}
		}
	}

	/**
	 * Built with the constructing thread's Looper; messages arrive from the Timer threads and are
	 * handled on that thread.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case PLAY_UPDATE_WHAT:
				tvTotalPlayTime.setText(DateUtil.getDurationTime(msg.arg1, false));
				tvCurPlayTime.setText(DateUtil.getDurationTime(msg.arg2, false));
				break;
			case PROGRESS_UPDATE_WHAT:
				if (player != null)
				{
					try
					{
						int currentPosition = player.getCurrentPosition();
						int total = player.getDuration();
						int seekbarMax = seekBar.getMax();
						if (total > 0 && currentPosition >= 0)
						{
							// Scales the position to the bar range: 12000 ms of 30000 ms with max
							// 100 gives 40. This change is not from the user, so onProgressChanged
							// sets seekTime to -1.
							seekBar.setProgress(currentPosition * seekbarMax / total);// 设置播放的最大值是可以设置的。。。。
						}
					}
					catch (IllegalStateException e)
					{
						LogUtil.e(TAG, "progress update exception: ", e);
					}
				}
				else
				{
					seekBar.setProgress(0);
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);

		}
	};

	private void stopPlayTimer()
	{
		if (playTimer != null)
		{
			playTimer.cancel();
			playTimer = null;
		}
	}

	private void stopProTimer()
	{
		if (proTimer != null)
		{
			proTimer.cancel();
			proTimer = null;
		}
	}

	private void stopRecTimer()
	{
		if (recTimer != null)
			recTimer.cancel();
		// 只要isInStop一为真,就说明录制器是需要停止的,暂停的话,不能停止录制器
		if (recorder != null && !isInStop)
			stopRecorder();
	}

	/**
	 * If stop throws, as MediaRecorder does when stopped with no valid data, the recorder is still
	 * released and the field cleared.
	 */
	private void stopRecorder()
	{
		try
		{
			recorder.stop();
			recorder.release();
			recorder = null;
		}
		catch (RuntimeException e)
		{
			recorder.release();
			recorder = null;
		}
	}

	/**
	 * Stops playback, timers and, unless isInStop, the recorder, then clears state and returns to
	 * the idle view; segment files on disk are not deleted.
	 */
	public void reset()
	{
		LogUtil.i(TAG, "reset");
		stopPlay();
		stopPlayTimer();
		stopProTimer();
		stopRecTimer();

		initData();

		resetView();
	}

	public boolean isInRecord()
	{
		return isInRecord;
	}

	public ImageView getIcStartRec()
	{
		return icStartRec;
	}

	private void resetView()
	{
		leftPanel.setVisibility(View.GONE);
		rightPanel.setVisibility(View.GONE);
		icReset.setVisibility(View.GONE);
		icStartRec.setVisibility(View.VISIBLE);
		icStopRec.setVisibility(View.GONE);
		icStopRec.setImageResource(R.drawable.ibroad_voice_record_stop_record);
		tvTip.setText(R.string.media_audio_pause_record_label);
		updatePlayUI(false);
		tvDur.setText(R.string.uc_bbs_media_init_time);
		tvDur.setTextColor(getResources().getColor(R.color.white_three));
		tvTip.setText(R.string.uc_bbs_click_to_record);
	}

	/**
	 * isRec is true while a segment records; isPauseByTel marks a pause made by recPause, which
	 * recContinue requires.
	 */
	private boolean isRec;
	private boolean isPauseByTel;

	/**
	 * 录音期间,有电话接入,暂停录音
	 */
	public void recPause()
	{
		// The click runs doStopRec's pause branch; isRec is set after it because onClick clears
		// the flag.
		if (isRec)
		{
			// 检测到来电,则暂停录音.性质相当于用户主动点击暂停
			this.icStopRec.performClick();
			isRec = false;
			isPauseByTel = true;
			LogUtil.i(TAG, "recPause -> was recording, now is paused.");
		}
		else
		{
			LogUtil.d(TAG, "recPause -> wasn't recording, return");
		}
	}

	/**
	 * 录音期间,来电已经结束,则为用户主动点击录音,开始录音
	 */
	public void recContinue()
	{
		// The same button now takes doStopRec's continue branch and opens a new segment.
		if (!isRec && isPauseByTel)
		{
			// 来电结束,则自动开始录音
			LogUtil.i(TAG, "recContinue -> was paused, now is recording...");
			this.icStopRec.performClick();
			isRec = true;
			isPauseByTel = false;
		}
		else
		{
			LogUtil.d(TAG, "recContinue -> wasn't paused or not paused by phone call, return");
		}
	}

	public void destroy()
	{
		LogUtil.i(TAG, "onDestroy");
		reset();

		// Covers a recorder still held after reset, since reset's stopRecTimer skips it when
		// isInStop was true.
		if (recorder != null)
			stopRecorder();
	}

	/**
	 * Stops and releases the player; release runs even if stop throws in a wrong state, and player
	 * is null afterwards.
	 */
	private void stopPlay()
	{
		if (player != null)
		{
			try
			{
				player.stop();
				player.release();
				player = null;
			}
			catch (IllegalStateException e)
			{
				player.release();
				player = null;
			}
		}
	}

	/**
	 * Read only by doStartRec, so it has to be set before recording starts.
	 */
	public void setShowResetBtn(boolean showResetBtn)
	{
		this.showResetBtn = showResetBtn;
	}

	/**
	 * @param maxTime
	 *            毫秒
	 */
	public void setMaxRecTime(int maxTime)
	{
		maxRecTime = maxTime;
	}

	public void setOnAudioPanelListener(OnAudioPanelListener onAudioPanelListener)
	{
		this.onAudioPanelListener = onAudioPanelListener;
	}

}
