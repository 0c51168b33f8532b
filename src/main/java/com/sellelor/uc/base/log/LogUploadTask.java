/*
 * Collects recent log files into a zip, uploads it in the background, and reports the result to a
 * JobHandler as Messages. It also writes the outcome to PreferenceMgr so a later task can skip
 * work. run() first tries to reuse a download URL saved by a recent upload. If there is none,
 * zipAndUpload() calls zipLogFiles(). That method either returns a recent failed zip again or
 * builds a new one through copyTraceLog(), zipLog() and canUploadLog(). startUpload() then hands
 * the zip to FileTransportManager. The transfer layer reports back through callBack(), which sends
 * the URL or an error code and records the result in preferences. cancelTask() and zipAndUpload()
 * lock on the instance around isCanceled and taskId.
 */
package com.sellelor.uc.base.log;

import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.common.Configuration;
import com.sellelor.uc.base.common.PreferenceMgr;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.file.FileTransportFS;
import com.sellelor.uc.base.file.FileTransportManager;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.base.util.DeviceUtil;
import com.sellelor.uc.base.util.FileUtil;
import com.sellelor.uc.base.util.ZipUtil;
import com.sellelor.uc.biz.settings.FeedAttach;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 
 * <p>
 * <strong>LogUploader</strong>
 * </p>
 * <p>
 * <br/>
 * (zip file and upload , get it's download URL)
 * </p>
 * 
 */
public class LogUploadTask implements FileTransportFS.FSUploadCallBack, Runnable
{

    private static final String TAG = "LogUploader";

    /**
     * Receives every outcome message of the task; the constructor rejects null, so later uses need
     * no null check.
     */
    private JobHandler handler;

    /**
     * Id returned by fsUpload in startUpload; it stays 0 until an upload starts, and cancelTask
     * only cancels the transfer when it is positive.
     */
    private long taskId;

    /**
     * Read and written only inside synchronized(this) blocks, so a cancel either stops the upload
     * before it starts or finds the taskId it needs.
     */
    private boolean isCanceled; // 任务是否已经取消

    // 当前需要上传的日志天数 ， 仅仅上传 N 天的
    private static final int UPLOAD_LOG_DAYS = 3;
    // 每种日志的最大尺寸 ， 上传的时候用到 , 15M
    private static final int LOG_MAXSIZE_PERTYPE = 15 * 1024 * 1024;

    /**
     * Running byte totals per log category, filled by canUploadLog while zipLog walks the log
     * directory newest first. They are only ever increased, so they add up across zipLog calls on
     * the same instance.
     */
    private int appLogSize = 0; // unit : Byte
    private int ucasLogSize = 0;
    private int ftLogSize = 0;
    private int otherLogSize = 0;

    @Override
    public void run()
    {
        // A reusable URL has already been sent to the handler as message 2, so no zip or upload is
        // done.
        if (attempReuseLastLogUrl())
        {
            return;
        }
        zipAndUpload(handler);
    }

    /**
     * 重用上次打包的遗留下来的LogUrl 看是否有可用的LogUrl
     * 
     * @return true找到可用的LogUrl， false未找到可用的LogUrl
     */
    private boolean attempReuseLastLogUrl()
    {
        boolean feedbackResult = PreferenceMgr.getInstance().getBooleanConfigValue(
                "last_feedback_result");
        boolean lastLogUpdResult = PreferenceMgr.getInstance().getBooleanConfigValue(
                "last_logupd_result");
        String lastLogUpdUrl = PreferenceMgr.getInstance().getStringConfigValue(
                "last_logupd_url");
        long lastLogUpdTime = PreferenceMgr.getInstance().getLongConfigValue(
                "last_logupd_time");
        // Reuse requires four things: the last upload succeeded, the last feedback did not, the
        // URL is non-empty, and last_logupd_time is less than 300000 ms old. That time is stamped
        // by zipLog when the zip is built. Example: zipped at 10:00:00 and asked again at
        // 10:04:00, so the saved URL is sent.
        if (lastLogUpdResult && !feedbackResult && !TextUtils.isEmpty(lastLogUpdUrl)
                && System.currentTimeMillis() - lastLogUpdTime < 5 * 60 * 1000)
        {
            LogUtil.i(TAG, "attempReuseLastLogUrl->lastUpdUrl = %s", lastLogUpdUrl);
            Message msg = new Message();
            msg.obj = lastLogUpdUrl;
            // Same what value and obj type as the success path in callBack, so the handler cannot
            // tell a reused URL from a fresh one.
            msg.what = 2;
            handler.sendMessage(msg);
            return true;
        }
        return false;
    }

    public LogUploadTask(JobHandler handler) {
        if (handler == null) {
            throw new IllegalArgumentException("Invalid param of jobHandler is null");
        }
        this.handler = handler;
    }

    public void zipAndUpload(JobHandler handler)
    {
        File zipFile = zipLogFiles();
        // Covers both a null result (no free space, no files, zip error) and a missing file; the
        // handler gets message 4 with obj 1.
        if (zipFile == null || !zipFile.exists())
        {
            Message msg = Message.obtain(handler);
            msg.what = 4;
            msg.obj = 1;
            handler.sendMessage(msg);
            return;
        }
        LogUtil.d(TAG, "zipFile->" + zipFile.getName() + ", path==" + zipFile.getAbsolutePath());
        // Zipping can take time and is done outside the lock, so cancellation is checked only
        // here. startUpload stores taskId while the lock is still held, which lets a later
        // cancelTask see it.
        synchronized (this)
        {
            if (isCanceled)
            {
                return;
            }
            startUpload(zipFile.getAbsolutePath(), handler);
        }
    }

    public void cancelTask()
    {
        synchronized (this)
        {
            isCanceled = true;
            // A cancel before startUpload has stored an id only sets the flag, and zipAndUpload
            // then returns before uploading.
            if (taskId > 0)
            {
                LogUtil.w(TAG, "zipAndUpload -> task is start but canceled by user, so cancel FS Task");
                FileTransportManager.instance().cancelFSUploadByTaskId(taskId);
            }
        }
    }

    /**
     * 打包所有日志
     */
    public File zipLogFiles()
    {
        boolean lastLogUploadResult = PreferenceMgr.getInstance().getBooleanConfigValue(
                "last_logupd_result");
        String lastZipLogPath = PreferenceMgr.getInstance().getStringConfigValue(
                "last_ziplog_path");

        File lastZipFile = new File(lastZipLogPath);
        // A zip is reused only if the last upload failed, it was modified less than 5 minutes ago,
        // and it still exists. After a successful upload clearZipLog empties the temp directory,
        // so that zip is gone anyway.
        if (!lastLogUploadResult
                && System.currentTimeMillis() - lastZipFile.lastModified() < 5 * 60 * 1000
                && lastZipFile.exists())
        {
            LogUtil.i(TAG, "zipLogFiles->reuse last logzipfile: %s size: %d",
                    lastZipLogPath,
                    lastZipFile.length());
            return lastZipFile;
        }
        String logPath = Configuration.getLogDirectoryPath();
        String zipFileName = createZipFileName();
        // Needs 10 MiB free under the log directory; otherwise the handler gets message 4 with obj
        // 5 and zipAndUpload then sends its own failure message as well.
        if (!DeviceUtil.isPathHasSpace(logPath, 10 * 1024 * 1024))
        {
            Message msg = Message.obtain(handler);
            msg.what = 4;
            msg.obj = 5;
            handler.sendMessage(msg);
            return null;
        }
        // Must run before zipLog so that the copied UC_ANR_traces.txt is picked up from the log
        // directory; canUploadLog exempts it from the size caps.
        copyTraceLog(); // 拷贝系统的日志到当前日志目录
        return zipLog(logPath, zipFileName);
    }

    /**
     * 根据路径上传日志包
     * 
     * @param filePath 日志包路径
     * @param handler 消息处理Handler
     */
    public void startUpload(String filePath, JobHandler handler)
    {
        // The second argument is a random long from 0 to 1000 made by rounding Math.random() *
        // 1000; this task is passed as the callback that receives progress and the result.
        ReturnMessage message = FileTransportManager.instance().fsUpload(filePath, Math.round(Math.random() * 1000),
                82, this);
        if (message.isSuccessFul())
        {
            // On success the message body holds the transfer task id as a Long, which cancelTask
            // needs.
            taskId = (Long) message.body;
        }
        else
        {
            // The upload could not be queued, so no callBack will follow; the failure is reported
            // and recorded here.
            handler.sendEmptyMessage(1);
            PreferenceMgr.getInstance().setBooleanConfigValue("last_logupd_result", false);
        }
    }

    /**
     * 将日志目录的日志打包
     * 
     * @param logPath 日志目录绝对路径
     * @param zipFileName 生成的zip压缩包文件名称
     * @return 打包成功返回打包后的文件，失败返回null
     */
    public File zipLog(String logPath, String zipFileName)
    {
        File tmpDir = new File(Configuration.getTempDirectoryPath());
        if (!tmpDir.exists())
        {
            tmpDir.mkdir();
        }
        List<File> zipList = new ArrayList<File>();
        File logDir = new File(logPath);
        if (logDir.isFile())
        {
            LogUtil.w(TAG, "zipLog->Log path should not be a file: %s", logPath);
            return null;
        }
        else
        {
            // 清除旧的缓冲区
            String imageDirname = "images/".substring(0,
                    "images/".length() - 1);
            // imageDirname is "images" with the trailing slash removed; deleting it first means no
            // images left from an earlier run end up in this zip.
            FileUtil.deleteDir(logPath + imageDirname);
            // 把压缩包中上传的图片目录放入zipList
            List<FeedAttach> fileList = (List<FeedAttach>) MyApplication.getInstance().pullFromCache(
                    "extra_feedback_imagelist");
            // The list of attached images comes from the application cache and may be absent;
            // entries with an empty path or a missing file are skipped.
            if (fileList != null)
            {
                FileUtil.mkdirs(logPath + imageDirname);
                for (FeedAttach f : fileList)
                {
                    String imgPath = f.filePath;
                    if (TextUtils.isEmpty(imgPath))
                        continue;
                    File img = new File(imgPath);
                    if (!img.exists())
                        continue;
                    File imgCache = new File(logPath + File.separator + "images/" + img.getName());
                    FileUtil.copyFile(img, imgCache, false);
                }
            }
            File[] logs = logDir.listFiles();
            if (logs != null && logs.length > 0)
            {
                // Sorted newest first, so the per-type size caps in canUploadLog keep the most
                // recent files and drop older ones.
                Arrays.sort(logs, logComparator);
                for (File f : logs)
                {
                    // The images directory is added as a whole, without the age or size checks.
                    if (f.isDirectory() && f.getName().equals(imageDirname))
                    {
                        zipList.add(f);
                        continue;
                    }
                    // Directories also reach canUploadLog. A recent directory not named "images"
                    // is added as a whole and its length() is counted in otherLogSize. Only
                    // entries that fail the check are searched for the breakpad, tanglogs and
                    // cloudlogs subdirectories.
                    if (canUploadLog(f))
                    {
                        zipList.add(f);
                        LogUtil.d(TAG, "zipLog->logFileName = %s, path = %s", f.getName(), f.getAbsolutePath());
                    }
                    else
                    {
                        //包括breakpad日志，但是不限制breakpad日志大小
                        String[] subDir = {"breakpad/", "tanglogs/", "cloudlogs/"};
                        // Files from matching subdirectories are added with no age or size limit;
                        // for any other entry the returned list is empty.
                        List<File> files = uploadDirectoryLogs(f, subDir);
                        zipList.addAll(files);
                    }
                }
                File zipFile = new File(tmpDir + File.separator + zipFileName);
                LogUtil.i(TAG, "zipLog->zipFileName: %s, size = %d", zipFile.getName(), zipList.size());
                try
                {
                    // Only a successful zip stores its path and time; attempReuseLastLogUrl and
                    // zipLogFiles use them for their 5-minute reuse windows.
                    ZipUtil.zipFiles(zipList, zipFile);
                    PreferenceMgr.getInstance().setStringConfigValue("last_ziplog_path",
                            zipFile.getAbsolutePath());
                    PreferenceMgr.getInstance().setLongConfigValue("last_logupd_time",
                            System.currentTimeMillis());
                    return zipFile;
                }
                catch (IOException ex)
                {
                    LogUtil.e(TAG, "zipLog->exception", ex);
                }
                // Returns null after an IOException, which zipAndUpload reports as message 4 with
                // obj 1.
                return null;
            }
            else
            {
                LogUtil.w(TAG, "zipLog->no log can upload in dir: %s", logPath);
                return null;
            }
        }
    }

    /**
     * 收集与给定子目录名匹配的目录中的所有文件
     * 
     * @param logDir 待检查的目录
     * @param dirName 子目录名列表（以 "/" 结尾）
     */
    private List<File> uploadDirectoryLogs(File logDir, String[] dirName)
    {
        List<File> logs = new ArrayList<File>();
        for (String name : dirName)
        {
            // Each configured name loses its last character before it is compared, e.g.
            // "breakpad/" matches a directory named "breakpad".
            if (logDir.isDirectory() && logDir.getName().equals(name.substring(0, name.length() - 1)))
            {
                File[] files = logDir.listFiles();
                for (File f : files)
                {
                    logs.add(f);
                }
            }
        }
        return logs;
    }

    /**
     * Orders files by last-modified time, newest first, and puts null entries last.
     */
    private Comparator<File> logComparator = new Comparator<File>()
    {

        @Override
        public int compare(File lhs, File rhs)
        {
            if (lhs == null)
            {
                return 1;
            }
            else if (rhs == null)
            {
                return -1;
            }
            // Example: lhs modified at 1000 and rhs at 2000 gives 1000 > 0, so lhs sorts after the
            // newer rhs. Comparing the sign avoids casting a long difference to int.
            long result = rhs.lastModified() - lhs.lastModified();
            if (result > 0)
            {
                return 1;
            }
            else if (result < 0)
            {
                return -1;
            }
            else
            {
                return 0;
            }
        }
    };

    /**
     * 创建ZIP包的名称
     * 
     * @return 文件名称，不包括文件路径
     */
    private String createZipFileName()
    {
        Date d = new Date();
        // Produces e.g. "UC_Android_<date in DateUtil format 2>_<epoch millis>_log.zip"; the
        // millis make names unique for each call.
        return new StringBuilder().append("UC_Android_").append(DateUtil.formatDate(d, 2)).append("_")
                .append(d.getTime()).append("_log.zip").toString();
    }

    /**
     * 判断日志是否应该被打包上传
     * 
     * @param log 待判断的日志文件
     * @return 可以上传返回true， 否则返回false
     */
    private boolean canUploadLog(File log)
    {
        long lastModified = log.lastModified();
        Calendar cal = Calendar.getInstance();
        // The cutoff is exactly UPLOAD_LOG_DAYS (3) days before now, so a file modified 3 days and
        // 1 minute ago is rejected.
        cal.add(Calendar.DATE, -UPLOAD_LOG_DAYS);
        long limitTime = cal.getTimeInMillis();
        if (lastModified < limitTime)
        {
            return false;
        }
        String logname = log.getName();
        // The cap is checked before the file's size is added, so one file can push a category past
        // 15 MiB (15728640 bytes). Example: appLogSize 14 MiB plus a 5 MiB file is accepted,
        // giving 19 MiB, and every later UC_Android_ file is rejected.
        if (logname.contains("UC_Android_"))
        { // android log
            if (appLogSize >= LOG_MAXSIZE_PERTYPE)
                return false;
            appLogSize += log.length();
        }
        else if (logname.contains("UC_AccessClient_"))
        { // access client log
            if (ucasLogSize >= LOG_MAXSIZE_PERTYPE)
                return false;
            ucasLogSize += log.length();
        }
        else if (logname.contains("UC_FileTransport_"))
        { // ft log
            if (ftLogSize >= LOG_MAXSIZE_PERTYPE)
                return false;
            ftLogSize += log.length();
        }
        else if (!logname.contains("UC_ANR_"))
        { // 系统日志不限制
            // Files whose names contain "UC_ANR_" fall through to true without being counted, so
            // ANR traces are never capped.
            if (otherLogSize >= LOG_MAXSIZE_PERTYPE)
                return false;
            otherLogSize += log.length();
        }
        return true;
    }
    
    private boolean canUploadBreakpadLog(File log)
    {
        String logname = log.getName();
        long lastModified = log.lastModified();
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -UPLOAD_LOG_DAYS);
        long limitTime = cal.getTimeInMillis();
        return lastModified >= limitTime;
    }

    private void copyTraceLog()
    {
        // Tries the generic system ANR trace path first and, if that copy fails, the
        // package-specific one; both copy to the same destination name in the log directory.
        String traceSrc = "/data/anr/traces.txt";
        String traceDst = Configuration.getLogDirectoryPath() + "UC_ANR_traces.txt";
        if (!FileUtil.copyFile(traceSrc, traceDst, false))
        {
            traceSrc = "/data/anr/traces_com.sellelor.uc.txt";
            FileUtil.copyFile(traceSrc, traceDst, false);
        }
    }

    private void clearZipLog()
    {
        // Deletes every file in the temp directory, not just this task's zip; subdirectories that
        // still hold files are not removed by File.delete().
        File file = new File(Configuration.getTempDirectoryPath());
        File[] files = file.listFiles();
        LogUtil.log(TAG, Log.INFO, "clearZipLog->上传完日志后清除缓存压缩文件");
        if (files != null && files.length > 0)
        {
            for (File f : files)
            {
                try
                {
                    f.delete();
                }
                catch (Exception e)
                {
                    LogUtil.log(TAG, Log.ERROR, "clearZipLog->" + e.getMessage());
                    e.printStackTrace();
                }
            }
        }

    }

    @Override
    public void callBack(long tid,
            String filePath,
            String fileName,
            int type,
            int value,
            String downloadURL,
            String objectID)
    {
        // Type 0 is treated as progress, and only a value of at least 100 counts as done. Smaller
        // progress values fall into this branch and send nothing.
        if (type == 0)
        {
            // Clears the temp zips, sends the URL as message 2, and saves the URL and success flag
            // for attempReuseLastLogUrl.
            if (value >= 100)
            {
                LogUtil.d(TAG, "callBack->downURL = %s", downloadURL);
                clearZipLog();
                Message msg = new Message();
                msg.obj = downloadURL;
                msg.what = 2;
                handler.sendMessage(msg);
                PreferenceMgr.getInstance().setStringConfigValue("last_logupd_url", downloadURL);
                PreferenceMgr.getInstance().setBooleanConfigValue("last_logupd_result", true);
            }
        } else if (type == 1 && value == 33)
        {
            // Type 1 with value 33 is passed on as message 4 with obj 33; any other type and value
            // combination becomes a bare message 4. Both record a failed upload.
            Message msg = new Message();
            msg.what = 4;
            msg.obj = 33;
            handler.sendMessage(msg);
            PreferenceMgr.getInstance().setBooleanConfigValue("last_logupd_result", false);
        } else
        {
            handler.sendEmptyMessage(4);
            PreferenceMgr.getInstance().setBooleanConfigValue("last_logupd_result", false);
        }
    }
}
