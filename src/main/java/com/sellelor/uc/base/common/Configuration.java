/*
 * Resolves and creates the app's storage directories. ROOT_PATH starts with a fixed default and is
 * replaced by initDirectoryPath, which picks external storage when an SD card is present and
 * internal storage otherwise. Each directory getter appends a folder name to the root, internal or
 * external base and asks FileUtil to create it on every call. getRootPath runs the initialisation
 * lazily when the root is missing, and a static flag stops the re-entry that would otherwise
 * occur. Log folders are limited to the owner, and cutInternalDataToExternal moves the other
 * internal folders out to external storage.
 */
package com.sellelor.uc.base.common;

import android.content.Context;
import android.text.TextUtils;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DeviceUtil;
import com.sellelor.uc.base.util.FileUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.TimerUtil;
import com.sellelor.uc.base.util.UCPermission;
import com.sellelor.uc.base.util.UniqueKeyUtil;

import java.io.File;

public class Configuration {
    private static final String TAG = Configuration.class.getSimpleName();

    /**
     * Ends with a slash, because every getter appends a bare folder name such as "cache/".
     */
    private static String ROOT_PATH = "/mnt/sdcard/G-Net/uc/";
    /**
     * Set by initUserDirectory to ROOT_PATH plus an MD5 folder; it stays empty until then.
     */
    private static String USER_PATH = "";
    /**
     * initDirectoryPath calls getters that call getRootPath again. While this flag is set, those
     * nested calls return the current ROOT_PATH instead of starting the initialisation again and
     * recursing without end.
     */
    private static boolean sInitializing = false;

    public static String getRootPath() {
        // Initialisation runs only when the root folder is missing. The finally block clears the
        // flag even if initialisation throws, so a later call can retry.
        if (!sInitializing && !FileUtil.fileExists(ROOT_PATH)) {
            sInitializing = true;
            try {
                initDirectoryPath();
            } finally {
                sInitializing = false;
            }
        }
        return ROOT_PATH;
    }

    public static String getCacheDirectoryPath() {
        String cachePath = getRootPath() + "cache/";
        FileUtil.mkdirs(cachePath);
        return cachePath;
    }

    public static String getLogDirectoryPath() {
        // Logs are always under the internal base rather than ROOT_PATH, so they stay internal
        // even when the root is on the SD card. Breakpad and cloudlogs folders nest under this
        // one.
        String logPath = getInternalROOTPath() + "log/";
        FileUtil.mkdirs(logPath);
        return logPath;
    }

    public static String getBreakpadDirectoryPath() {
        String breakpadPath = getLogDirectoryPath() + "breakpad/";
        FileUtil.mkdirs(breakpadPath);
        return breakpadPath;
    }

    public static String getCloudConfDirectoryPath() {
        String cloudConfPath = getLogDirectoryPath() + "cloudlogs/";
        FileUtil.mkdirs(cloudConfPath);
        return cloudConfPath;
    }

    public static String getDownloadDirectoryPath() {
        String downloadPath = getRootPath() + "download/";
        FileUtil.mkdirs(downloadPath);
        return downloadPath;
    }

    public static String getTempDirectoryPath() {
        // Temp files always go to the external base, whichever root was chosen.
        String tempPath = getExternalROOTPath() + "temp/";
        FileUtil.mkdirs(tempPath);
        return tempPath;
    }

    public static String getUserImageDirectoryPath() {
        String imagePath = getRootPath() + "image/";
        FileUtil.mkdirs(imagePath);
        return imagePath;
    }

    public static String getUserVideoDirectoryPath() {
        String videoPath = getRootPath() + "video/";
        FileUtil.mkdirs(videoPath);
        return videoPath;
    }

    public static String getUserVoiceDirectoryPath() {
        String voicePath = getRootPath() + "voice/";
        FileUtil.mkdirs(voicePath);
        return voicePath;
    }

    public static String getPortraitDirectoryPath() {
        String userPortraitPath = getRootPath() + "avatar/";
        FileUtil.mkdirs(userPortraitPath);
        return userPortraitPath;
    }

    public static String getDocumentDirectoryPath(){
        String documentPath ;
        // Documents go to the external base only when storage access is granted. Otherwise they go
        // under ROOT_PATH, which itself may be external.
        if(UCPermission.checkStorage()){
            documentPath = getExternalROOTPath() + "docs/";
        }
        else {
            documentPath = getRootPath() + "docs/";
        }
        FileUtil.mkdirs(documentPath);
        return documentPath;
    }
    /**
     * 获取sdcard上的rootpath
     */
    public static String getExternalROOTPath() {
        return DeviceUtil.getExternalStorage() + "G-Net/uc/";
    }

    /**
     * 获取内存上的rootpath, 不适合存放大数据
     */
    public static String getInternalROOTPath() {
        return DeviceUtil.getInternalFilesDir();
    }

    /**
     * ROOT_PATH保存的是当前使用的数据目录
     */
    public static void initDirectoryPath() {
        if (DeviceUtil.hasSDCard()) {
            LogUtil.d(TAG, "initDirectory->has sdcard, will use external path");
            ROOT_PATH = getExternalROOTPath();
        } else {
            LogUtil.d(TAG, "initDirectory->not has sdcard, will use internal path");
            ROOT_PATH = getInternalROOTPath();
        }

        // 根目录创建失败且空间不足时提示用户并停止初始化
        File rootFile = new File(ROOT_PATH);
        // If the root can't be created, the method stops only when the path has no free space,
        // after queuing a toast through TimerUtil and creating no subfolders. If space remains, it
        // carries on regardless.
        if (!rootFile.exists() && !rootFile.mkdirs()) {
            LogUtil.w(TAG, "initDirectory->create root path failure, rootpath = " + ROOT_PATH);
            if (!DeviceUtil.isPathHasSpace(ROOT_PATH)) {
                TimerUtil.execute(new Runnable() {

                    @Override
                    public void run() {
                        Context ct = MyApplication.getInstance();
                        PromptUtil.showToastMessage(ct.getString(R.string.common_disk_notenough_msg), ct, true);
                    }
                });
                return;
            }
        }
        // Adds the .nomedia marker to the root first, so the media folders created below it are
        // covered too.
        hideDir(rootFile);

        // ROOT_PATH is already assigned at this point, so each getter builds on the new root. The
        // local mkdir is a second attempt after the getter's own FileUtil.mkdirs.
        File tempFile = new File(getTempDirectoryPath());
        if (!tempFile.exists()) {
            tempFile.mkdir();
        }

        File cacheFile = new File(getCacheDirectoryPath());
        if (!cacheFile.exists()) {
            cacheFile.mkdir();
        }

        File logDirectory = new File(getLogDirectoryPath());
        if (!logDirectory.exists()) {
            logDirectory.mkdirs();
        }
        // Only the log and breakpad folders get owner-only permissions.
        restrictToOwner(logDirectory);

        File breakpadFile = new File(getBreakpadDirectoryPath());
        if (!breakpadFile.exists()) {
            breakpadFile.mkdir();
        }
        restrictToOwner(breakpadFile);

        File cloudConfDirectory = new File(getCloudConfDirectoryPath());
        if (!cloudConfDirectory.exists()) {
            cloudConfDirectory.mkdir();
        }

        File downloadFile = new File(getDownloadDirectoryPath());
        if (!downloadFile.exists()) {
            downloadFile.mkdir();
        }

        File imageFile = new File(getUserImageDirectoryPath());
        if (!imageFile.exists()) {
            imageFile.mkdir();
        }

        File videoFile = new File(getUserVideoDirectoryPath());
        if (!videoFile.exists()) {
            videoFile.mkdir();
        }

        File voiceFile = new File(getUserVoiceDirectoryPath());
        if (!voiceFile.exists()) {
            voiceFile.mkdir();
        }

        File userPortraitFolder = new File(getPortraitDirectoryPath());
        if (!userPortraitFolder.exists()) {
            userPortraitFolder.mkdir();
        }

        File userDocFolder = new File(getDocumentDirectoryPath());
        if (!userDocFolder.exists()) {
            userDocFolder.mkdir();
        }
    }

    /**
     * 目录的读写执行权限仅限本应用
     */
    private static void restrictToOwner(final File dir) {
        // Each pair first clears the permission for everyone (ownerOnly false), then grants it
        // back to the owner only. Reversing the order would leave the owner without access as
        // well. The boolean results are ignored, so a refused change passes silently.
        dir.setReadable(false, false);
        dir.setReadable(true, true);
        dir.setWritable(false, false);
        dir.setWritable(true, true);
        dir.setExecutable(false, false);
        dir.setExecutable(true, true);
    }

    /**
     * 在目录下创建.nomedia文件，避免被媒体库扫描
     * 
     * @param rootFile
     */
    private static void hideDir(final File rootFile) {
        try {
            // The .nomedia file is created only once. Any failure is logged and swallowed, so
            // initialisation continues without the marker.
            File nomediaFile = new File(rootFile.getAbsolutePath() + "/.nomedia");
            if (!nomediaFile.exists()) {
                nomediaFile.createNewFile();
                LogUtil.i(TAG, " hideDir -> nomedia file create success: %s", nomediaFile.getAbsolutePath());
            }
        } catch (Exception e) {
            LogUtil.w(TAG, " hideDir -> nomedia file create failed", e);
        }
    }

    public static void initUserDirectory(String userId) {
        // A null or empty id returns early and leaves USER_PATH unchanged.
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        // The folder is named by the MD5 of the id and uses ROOT_PATH as it stands at call time,
        // which is the default if the root has not been initialised yet. mkdir creates a single
        // level, so the root must already exist.
        USER_PATH = ROOT_PATH + UniqueKeyUtil.generateMD5(userId) + File.separatorChar;
        File userPathFolder = new File(USER_PATH);
        if (!userPathFolder.exists()) {
            userPathFolder.mkdir();
        }
    }

    public static void cutInternalDataToExternal() {
        String fromDirPath = Configuration.getInternalROOTPath();
        String toDirPath = Configuration.getExternalROOTPath();
        File[] childFiles = FileUtil.listFiles(fromDirPath);
        if (childFiles == null) {
            LogUtil.w(TAG, "cutInternalDataToExternal->no subdir exist in internal");
            return;
        }

        for (File childFile : childFiles) {
            // 日志目录不迁移
            if (childFile.getAbsolutePath().contains("/log")) {
                continue;
            }
            // Takes the last path segment as the destination name; for example, ".../files/cache"
            // gives "cache", which is copied to toDirPath + "cache".
            String dirName = childFile.getAbsolutePath().substring(
                    childFile.getAbsolutePath().lastIndexOf(File.separatorChar) + 1);
            // A child is deleted only when each of its files was copied, so a copy that fails
            // (storage full or not writable) leaves the source in place.
            if (FileUtil.copyDir(childFile.getAbsolutePath(), toDirPath + dirName, false)) {
                FileUtil.deleteDir(childFile.getAbsolutePath());
            }
        }
    }
}
