/*
 * Plays a single audio file in a bottom dialog, with play and pause, a seek bar, elapsed and total
 * time, and volume-key handling. initViews builds a MediaPlayer on the constructor's path and
 * registers prepared, completion and error listeners. The prepared listener sets isReady and
 * duration, starts playback and starts mHandler's once-a-second loop, which moves the seek bar and
 * the elapsed time. The play button and seek bar check isReady and isFinish before acting. The
 * cancel view stops the loop and releases the player before dismissing.
 */
package cn.dranevex.mobileoa.ui.dialog;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.dranevex.mobileoa.R;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class MediaViewDialog extends cn.dranevex.mobileoa.ui.dialog.base.BaseDialog {

    private ImageView mediaStateView;
    private TextView mediaNameText;
    private ImageView mediaOperView;
    private TextView mediaCurTimeView;
    private SeekBar mediaProgressView;
    private TextView mediaCountTimeView;
    private TextView cancelView;
    private MediaPlayer mediaPlayer;
    private AudioManager audioManager;
    private String filePath;
    private String fileName;

    /**
     * Track length in milliseconds, set in onPrepared; the seek bar shows the position as a
     * percentage of it.
     */
    private int duration;
    /**
     * Set when playback reaches the end, which also stops the update loop; the next play tap or
     * user seek clears it and restarts the loop.
     */
    private boolean isFinish;
    /**
     * False until onPrepared runs; until then the play button and seek bar ignore input.
     */
    private boolean isReady;

    public MediaViewDialog(Context context) {
        super(context, Gravity.BOTTOM, 1.0f, 0.7f);
    }

    public MediaViewDialog(Context context, String filePath, String fileName) {
        this(context);
        this.filePath = filePath;
        this.fileName = fileName;
    }

    @Override
    protected void initViews() {
        mediaStateView = (ImageView) layoutView.findViewById(R.id.media_state_icon);
        mediaNameText = (TextView) layoutView.findViewById(R.id.media_name_text);
        mediaOperView = (ImageView) layoutView.findViewById(R.id.media_oper_btn);
        mediaCurTimeView = (TextView) layoutView.findViewById(R.id.media_currtent_text);
        mediaProgressView = (SeekBar) layoutView.findViewById(R.id.media_progress_view);
        mediaCountTimeView = (TextView) layoutView.findViewById(R.id.media_count_text);
        cancelView = (TextView) layoutView.findViewById(R.id.media_cancel);

        mediaNameText.setText(fileName);
        mediaPlayer = new MediaPlayer();
        try {
            // If any step here throws, the catch only prints the stack trace and isReady stays
            // false.
            mediaPlayer.reset();
            // The path is the filePath given to the constructor. If any step throws, the catch
            // only logs it, isReady stays false, and the play button and seek bar do nothing.
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Player volume follows the system music stream as a fraction from 0 to 1; see
            // musicGain.
            mediaPlayer.setVolume(musicGain(), musicGain());
            mediaPlayer.prepare();
            // Both controls stay disabled until onPrepared enables them.
            mediaOperView.setEnabled(false);
            mediaProgressView.setEnabled(false);

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    isReady = true;
                    // Length in milliseconds; getDuration needs a prepared player.
                    duration = mp.getDuration();
                    mediaOperView.setImageDrawable(context.getResources().getDrawable(R.drawable.media_halt_icon));
                    mediaStateView.setImageDrawable(context.getResources().getDrawable(R.drawable.audio_waves_play));
                    mediaCountTimeView.setText(millis2Date(duration));
                    // Starts the progress loop at once; each handled message posts the next one a
                    // second later.
                    mHandler.sendEmptyMessage(0);
                    mp.start();
                    mediaOperView.setEnabled(true);
                    mediaProgressView.setEnabled(true);
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    isFinish = true;
                    // Passing null removes every pending message, which stops the progress loop.
                    mHandler.removeCallbacksAndMessages(null);

                    mediaOperView.setImageDrawable(context.getResources().getDrawable(R.drawable.media_paly_icon));
                    mediaStateView.setImageDrawable(context.getResources().getDrawable(R.drawable.audio_waves_halt));
                    // Shows the full length as elapsed time, since the last tick may have come up
                    // to a second earlier.
                    mediaCurTimeView.setText(millis2Date(duration));
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Returning false marks the error as unhandled, and MediaPlayer then calls the
                    // completion listener.
                    return false;
                }
            });

        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initListeners() {
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loop must stop before release, because handleMessage reads mediaPlayer,
                // which is null afterwards.
                mHandler.removeCallbacksAndMessages(null);
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                    mediaPlayer.release();
                    // Set to null so that the play and seek handlers, which check for null, ignore
                    // later input.
                    mediaPlayer = null;
                }
                dismiss();
            }
        });

        mediaOperView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer == null || !isReady) {
                    return;
                }
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    mediaOperView.setImageDrawable(context.getResources().getDrawable(R.drawable.media_paly_icon));
                    mediaStateView.setImageDrawable(context.getResources().getDrawable(R.drawable.audio_waves_halt));
                } else {
                    mediaPlayer.start();
                    mediaOperView.setImageDrawable(context.getResources().getDrawable(R.drawable.media_halt_icon));
                    mediaStateView.setImageDrawable(context.getResources().getDrawable(R.drawable.audio_waves_play));
                    // Completion stopped the loop, so it is restarted here after one second; pause
                    // does not stop the loop, so resuming after a pause needs no restart.
                    if (isFinish) {
                        isFinish = false;
                        mHandler.sendEmptyMessageDelayed(0, 1000);
                    }
                }
            }
        });

        mediaProgressView.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser filters out the changes made by mHandler's own setProgress calls, which
                // would otherwise seek the player every second.
                if (mediaPlayer == null || !fromUser || !isReady) {
                    return;
                }
                if (isFinish) {
                    isFinish = false;
                    mediaPlayer.start();
                    mHandler.sendEmptyMessageDelayed(0, 1000);
                }
                // Maps the 0 to 100 progress to milliseconds; progress 25 on a 200,000 ms track
                // seeks to 50,000 ms and shows 00:50. This local is the target position, not the
                // duration field.
                int duration = (int) (progress / 100.0 * mediaPlayer.getDuration());
                mediaPlayer.seekTo(duration);
                mediaCurTimeView.setText(millis2Date(duration));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @Override
    protected boolean isCancelableOnTouchOutside() {
        return false;
    }

    @Override
    protected boolean isCancelableOnBack() {
        return false;
    }

    @Override
    protected void onTouchOutside() {

    }

    @Override
    protected void onBackKeyPressed() {

    }

    /**
     * Message 0 drives the refresh; each one handled posts the next, so the loop runs until
     * removeCallbacksAndMessages clears it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // Position 30,000 ms of a 120,000 ms track gives progress 25.
                mediaProgressView.setProgress((int) (mediaPlayer.getCurrentPosition() / (double) duration * 100));
                mediaCurTimeView.setText(millis2Date(mediaPlayer.getCurrentPosition()));
                mHandler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    };

    /**
     * Formats milliseconds as minutes and seconds in UTC, so the local zone offset does not shift
     * the result; 95,000 ms gives 01:35.
     */
    private String millis2Date(int millis) {
        DateFormat format = new SimpleDateFormat("mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = new Date(millis);
        return format.format(date);
    }

    /**
     * The music stream's current level over its maximum; level 9 of 15 gives 0.6. Needs
     * audioManager, which initViews sets.
     */
    private float musicGain() {
        return (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    @Override
    protected void onVolumeKey(int status) {
        super.onVolumeKey(status);
        // Status 0 lowers the music stream by one step, and any other value raises it; the flags
        // show the system volume UI and play a feedback sound.
        if (status == 0) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_LOWER,
                    AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
        } else {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_RAISE,
                    AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
        }
        // Resets the player volume to the new fraction so that it tracks the system level.
        mediaPlayer.setVolume(musicGain(), musicGain());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_mediaview_layout;
    }
}
