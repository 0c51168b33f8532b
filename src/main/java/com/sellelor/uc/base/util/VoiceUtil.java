/*
 * Voice-message helpers: recording AMR files with MediaRecorder, playing them with MediaPlayer,
 * playing short prompt tones with SoundPool, reading durations, and managing cached voice
 * downloads. getVoiceLocalPath defines a cached file's name as the MD5 of its URL plus ".amr".
 * downloadVoiceFile skips the download when that file already exists, and delVoiceFile removes it.
 * startRecord and stopRecord work as a pair: the recorder returned by the first is handed to the
 * second, which stops and releases it. getMediaInfoOfVoice fills a MediaContent with a duration in
 * whole seconds and a size, preferring MediaStore data over reading the file.
 */
package com.sellelor.uc.base.util;

import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.common.Configuration;
import com.sellelor.uc.base.file.FileTransportFS;
import com.sellelor.uc.base.file.FileTransportManager;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.thrift.ChatMediaType;
import com.sellelor.uc.thrift.MediaContent;

import java.io.File;

public class VoiceUtil {
    private static final String TAG = "VoiceUtil";

    private VoiceUtil() {}

    public static void saveVoiceFile(String filePath, String originalFilePath) {

    }

    /**
     * 删除本地指定语音文件
     * 
     * @param fileName --文件的完整路径或者url
     */
    public static void delVoiceFile(String fileName) {
        // A null argument deletes nothing.
        if (fileName == null) {
            return;
        }

        String filepath = fileName;
        // A leading "/" marks an absolute local path. Any other string is a download URL and maps
        // to <voice dir> + MD5(url) + ".amr", the name getVoiceLocalPath builds.
        if (fileName.startsWith("/")) {
            FileUtil.deleteFile(filepath);
        } else {
            filepath = Configuration.getUserVoiceDirectoryPath() + UniqueKeyUtil.generateMD5(fileName) + ".amr";
        }
        FileUtil.deleteFile(filepath);
    }

    /**
     * 下载语音文件
     * 
     * @param mediaDownloadUrl
     * @param fsCallBack
     */
    public static void downloadVoiceFile(String mediaDownloadUrl, FileTransportFS.FSDownloadCallBack fsCallBack) {
        String localPath = getVoiceLocalPath(mediaDownloadUrl);
        // When no cache path can be derived, the method returns without starting a transfer and
        // without invoking fsCallBack.
        if (localPath == null) {
            LogUtil.w(TAG, "downloadVoiceFile->invalid param downUrl: %s", mediaDownloadUrl);
            return;
        }

        // voice file has already been downloaded, return directly
        if (FileUtil.fileExists(localPath)) {
            LogUtil.i(TAG, "downloadVoiceFile->file already exist of url: %s", mediaDownloadUrl);
            return;
        }
        // Math.random() is in [0, 1), so the task id falls between 0 and 9999.
        long taskId = (long) (Math.random() * 10000);
        FileTransportManager.instance().fsDownload(mediaDownloadUrl, null, localPath, taskId, fsCallBack);
    }

    /**
     * 判断文件是否语音
     * 
     * @param filePath --文件的完整路径或者url
     * @return true/false
     */
    public static boolean isVoice(String filePath) {
        return MediaType.isAudioFileType(filePath);
    }

    public static MediaContent getMediaInfoOfVoice(String media_down_url) {
        MediaContent mediaContent = new MediaContent();
        // Without storage permission, an empty MediaContent is returned with no fields filled.
        // This differs from the null returned when the file cannot be read further down.
        if (!UCPermission.checkStorage())
            return mediaContent;

        mediaContent.media_type = ChatMediaType.MediaTypeAudio;
        mediaContent.media_down_url = media_down_url;
        // The file name is everything after the last separator; "/sdcard/voice/a.amr" gives
        // "a.amr".
        mediaContent.media_filename = media_down_url.substring(media_down_url.lastIndexOf(File.separatorChar) + 1);

        mediaContent.setMedia_durationIsSet(true);
        // Looks up the exact DATA path in MediaStore's video table, asking for DURATION in
        // milliseconds and SIZE in bytes. Only the first matching row is used.
        String where = MediaStore.Video.Media.DATA + "=?";
        String[] selectionArgs = { media_down_url };
        String[] projection = { MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE };
        Cursor cursor = MyApplication.getInstance().getContentResolver()
                .query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, where, selectionArgs, null);

        if (cursor != null && cursor.moveToFirst()) {
            LogUtil.d(TAG, "queryMediaInfo from database");
            mediaContent.media_duration = cursor.getInt(0);
            mediaContent.media_filesize = (int) cursor.getLong(1);

            // The cursor is closed on both branches before the fallback runs.
            cursor.close();
        } else {
            if (cursor != null) {
                cursor.close();
            }
            LogUtil.d(TAG, "cursor is null, will retrieve media...");
            // With no MediaStore row, the duration is read from the file's own metadata and the
            // size from the file system.
            MediaMetadataRetriever mediaRetriever = new MediaMetadataRetriever();
            try {
                mediaRetriever.setDataSource(media_down_url);
                mediaContent.media_duration = StringUtil
                        .parseStringToInt(mediaRetriever
                                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                mediaContent.media_filesize = (int) FileUtil.getFileSize(media_down_url);
            } catch (Exception e) {
                LogUtil.d(TAG, "error retrieve media... %s", e.getMessage());
                // Any failure to read the file returns null instead of a partly filled object.
                return null;
            } finally {
                try {
                    mediaRetriever.release();
                } catch (Exception ignored) {
                }
            }
        }

        LogUtil.d(TAG, "mediaRetriever->duration = %d, filesize = %d",
                mediaContent.media_duration, mediaContent.media_filesize);

        // Converts milliseconds to whole seconds with a floor of 1: 800 and 1000 both become 1,
        // 2500 becomes 2, and an unknown duration of 0 also becomes 1.
        if (mediaContent.media_duration <= 1000) {
            mediaContent.media_duration = 1;
        } else {
            mediaContent.media_duration = mediaContent.media_duration / 1000;
        }

        return mediaContent;
    }

    public static MediaRecorder startRecord(String audioOutputFile, MediaRecorder.OnInfoListener listener) {
        // MediaRecorder needs this order: source, output format, encoder, output file, prepare,
        // start. Calling these out of order throws. On failure the recorder is released and null
        // is returned. On success the caller owns the running recorder and must pass it to
        // stopRecord.
        MediaRecorder mediaRecorder = new MediaRecorder();
        try {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mediaRecorder.setOnInfoListener(listener);
            mediaRecorder.setOutputFile(audioOutputFile);

            LogUtil.i(TAG, "start voice recording");

            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Exception e) {
            LogUtil.e(TAG, "startRecording->exception: %s", e);
            mediaRecorder.release();
            return null;
        }

        return mediaRecorder;
    }


    public static void stopRecord(MediaRecorder mediaRecorder, String audioOutputFile) {
        LogUtil.i(TAG, "stop voice recording");

        // A null recorder does nothing. After release the recorder cannot be reused, whether or
        // not stop succeeded.
        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                // stop() may fail when nothing was recorded; discard the output file
                LogUtil.d(TAG, "stopRecording->exception: %s", e.getMessage());
                FileUtil.deleteFile(audioOutputFile);
            }
            mediaRecorder.release();
        }
    }

    /**
     * Returns milliseconds, unlike the seconds stored by getMediaInfoOfVoice. Returns 0 for a null
     * or empty path and for any read failure.
     */
    public static int getVoiceDuration(String filePath) {
        if (filePath == null || filePath.isEmpty()) {
            return 0;
        }
        MediaMetadataRetriever mediaRetriever = new MediaMetadataRetriever();
        try {
            mediaRetriever.setDataSource(filePath);
            return StringUtil
                    .parseStringToInt(mediaRetriever
                            .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            LogUtil.e(TAG, "getVoiceDuration exception: " + e);
            return 0;
        } finally {
            try {
                mediaRetriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    public static MediaPlayer playVoice(Context context, String filePath,
            MediaPlayer.OnCompletionListener completionListener, MediaPlayer.OnErrorListener errorListener) {
        Uri audioUri;
        // A leading "/" becomes a file URI; anything else is parsed as a URI string, such as a
        // remote URL.
        if (filePath.startsWith("/")) {
            // local file
            audioUri = Uri.fromFile(new File(filePath));
        } else {
            audioUri = Uri.parse(filePath);
        }
        // create prepares the player synchronously and returns null when the source cannot be
        // opened.
        MediaPlayer mPlayer = MediaPlayer.create(context, audioUri);
        if (mPlayer == null) {
            LogUtil.e(TAG, "playVoice->create failed: %s", filePath);
            return null;
        }
        // The returned player is already playing, and the caller is responsible for stopping and
        // releasing it.
        mPlayer.start();
        mPlayer.setOnCompletionListener(completionListener);
        mPlayer.setOnErrorListener(errorListener);

        return mPlayer;
    }

    // play short prompt voice
    public static void playShortPrompt(final Context context, int resid, boolean loop) {
        // Plays a raw resource once it has finished loading, because SoundPool cannot play a
        // sample before loading completes. Each call creates a new pool that allows 2 streams.
        int priority = 1;
        int loopStatus = 2;
        if (loop) {
            loopStatus = 0;
        }

        SoundPool soundPool = new SoundPool(2, loopStatus, 0);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                LogUtil.i(TAG, "onLoadComplete->sampleId = %d, status = %d", sampleId, status);
                AudioManager mgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_RING);
                float streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_RING);
                // The prompt follows the ring volume: a ring level of 5 out of 7 plays at about
                // 0.71 on both channels, and a ring level of 0 plays silently.
                float volumeRatio = streamVolumeCurrent / streamVolumeMax;

                // The arguments are stream priority 1, loop 0 (play once) and rate 1f (normal
                // speed).
                soundPool.play(sampleId, volumeRatio, volumeRatio, 1, 0, 1f);
            }
        });

        try {
            // load returns an id immediately while decoding continues in the background; playback
            // happens only in the listener above.
            int soundID = soundPool.load(context, resid, priority);
            LogUtil.d(TAG, "playShortPrompt->soundID = %d", soundID);

        } catch (Exception e) {
            LogUtil.w(TAG, "playShortPrompt->exception:", e.getMessage());
        }
    }

    /**
     * 获取语音本地缓存路径
     * 
     * @param downUrl
     * @return
     */
    public static String getVoiceLocalPath(String downUrl) {
        String voiceFileName = UniqueKeyUtil.generateMD5(downUrl);
        // An empty hash yields null instead of a path, and callers such as downloadVoiceFile treat
        // that as invalid input.
        if (!TextUtils.isEmpty(voiceFileName)) {
            return Configuration.getUserVoiceDirectoryPath() + voiceFileName + ".amr";
        } else {
            LogUtil.w(TAG, "getVoiceLocalPath->invalid param of downUrl is null");
            return null;
        }
    }

}
