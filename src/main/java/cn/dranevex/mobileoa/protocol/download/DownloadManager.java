/*
 * Downloads a file from a URL into one shared directory on external storage and reports the result
 * through a DowloadListener. Each URL maps to a file named from Md5Tool.hashKey(url) plus the
 * extension taken from the URL's path. downLoadFromNet first looks for that file. A non-empty
 * cached file is reported at once and the network is skipped, and a zero-length one is deleted and
 * reported as a failure. On a miss, LoadFileModel.loadPdfFile fetches the body, and saveFile2SD
 * streams it to disk on a new thread.
 */
package cn.dranevex.mobileoa.protocol.download;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 下载管理类
 */
public class DownloadManager {

    /**
     * Volatile, so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile DownloadManager instance;

    /**
     * Lazy singleton: the unlocked null check keeps later calls cheap, and the second check inside
     * the lock stops two threads from each building an instance.
     */
    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    private DownloadManager() {
    }

    /**
     * Callback pair for a download: success gets the absolute path of the local file, failure gets
     * an error message.
     */
    interface DowloadListener {
        void downloadSuccess(String fliPath);

        void downloadFail(String errorMessage);
    }

    private void downLoadFromNet(final String url, final DowloadListener listener) {
        // The cache file is derived from the URL alone, so the same URL always resolves to the
        // same local file, whatever the server returns.
        File cacheFile = getCacheFile(url);
        if (cacheFile.exists()) {
            // A zero-length file counts as bad, for example one left by an interrupted write, so
            // it is deleted and the caller is asked to retry rather than given an empty file.
            if (cacheFile.length() <= 0) {
                cacheFile.delete();
                if (listener != null) {
                    listener.downloadFail("文件不存在，已被删除");
                }
                return;
            } else {
                if (listener != null) {
                    listener.downloadSuccess(cacheFile.getAbsolutePath());
                }
                return;
            }
        }

        LoadFileModel.loadPdfFile(url, new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Writing happens off this callback on a new thread, so the listener may be called
                // from that worker thread instead of the thread that started the download.
                saveFile2SD(url, response, listener);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (listener != null) {
                    listener.downloadFail(t.getLocalizedMessage());
                }
                File cacheFile = getCacheFile(url);
                if (!cacheFile.exists()) {
                    cacheFile.delete();
                }
            }
        });
    }

    private void saveFile2SD(final String url, final Response<ResponseBody> body, final DowloadListener
            listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                InputStream is = null;
                // Copies the body in 2048-byte chunks until read returns -1.
                byte[] buf = new byte[2048];
                FileOutputStream fos = null;
                try {
                    is = body.body().byteStream();

                    File cacheDir = getCacheDir(url);
                    if (!cacheDir.exists()) {
                        // Creates the shared directory and any missing parents before the file is
                        // opened.
                        cacheDir.mkdirs();
                    }

                    File cacheFile = getCacheFile(url);
                    if (!cacheFile.exists()) {
                        cacheFile.createNewFile();
                    }


                    // FileOutputStream truncates any existing content, so a rewrite replaces the
                    // old bytes rather than appending to them.
                    fos = new FileOutputStream(cacheFile);
                    while (true) {
                        int len = is.read(buf);
                        if (len == -1) {
                            break;
                        }
                        fos.write(buf, 0, len);
                    }
                    // Success is reported only after the whole stream has been copied and flushed.
                    fos.flush();
                    if (listener != null) {
                        listener.downloadSuccess(cacheFile.getAbsolutePath());
                    }
                } catch (Exception e) {
                    // Any exception during reading or writing removes the partial file, so a later
                    // cache check does not mistake it for a finished download.
                    getCacheFile(url).delete();
                    if (listener != null) {
                        listener.downloadFail(e.getLocalizedMessage());
                    }
                } finally {

                    // Both streams are closed whether or not the copy succeeded, and errors from
                    // close are ignored.
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                        }
                    }

                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Returns the "007" folder under the external storage root. It must match the prefix built in
     * getCacheFile, or files are written outside the directory created here.
     */
    private File getCacheDir(String url) {
        String cacheDirPath = Environment
                .getExternalStorageDirectory().getAbsolutePath() + "/007/";
        return new File(cacheDirPath);
    }

    private File getCacheFile(String url) {
        String cacheDirPath = Environment
                .getExternalStorageDirectory().getAbsolutePath() + "/007/";
        String fileName = getFileName(url);

        return new File(cacheDirPath + fileName);
    }

    // 根据url 获取到一个文件名称  321466a0e7e95ae7a95508ea9ff21cfd.pdf
    private String getFileName(String url) {
        String hash = Md5Tool.hashKey(url);
        String fileType = getFileType(url);
        return hash + "." + fileType;
    }

    //获取文件类型
    private String getFileType(String url) {
        if (TextUtils.isEmpty(url)) return "";
        String path = url.split("[?#]", 2)[0];
        int startIndex = path.lastIndexOf('.');
        if (startIndex <= -1 || startIndex < path.lastIndexOf('/')) return "";
        return path.substring(startIndex + 1);
    }

}
