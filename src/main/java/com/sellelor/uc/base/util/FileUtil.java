package com.sellelor.uc.base.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.base.common.Configuration;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.thrift.FSDetailType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件工具；通用部分交给基础库的 FileUtil
 */
public class FileUtil {
    private static final String TAG = "FileUtil";

    public static boolean fileExists(String path) {
        return com.sellelor.base.local.FileUtil.fileExists(path);
    }

    /**
     * 相册中的媒体文件是否存在（可为file://路径）
     */
    public static boolean fileExistsDICM(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        if (path.startsWith("file://")) {
            path = Uri.parse(path).getPath();
        }
        return fileExists(path);
    }

    public static boolean isLocalPath(String path) {
        return com.sellelor.base.local.FileUtil.isLocalPath(path);
    }

    public static boolean isAbsolutePath(String path) {
        return com.sellelor.base.local.FileUtil.isAbsolutePath(path);
    }

    public static long getFileSize(String path) {
        return com.sellelor.base.local.FileUtil.getFileSize(path);
    }

    public static void deleteFile(String path) {
        com.sellelor.base.local.FileUtil.deleteFile(path);
    }

    /**
     * 删除文件或整个目录
     */
    public static void deleteDir(String path) {
        com.sellelor.base.local.FileUtil.deleteFile(path);
    }

    /**
     * 清空目录下的内容，保留目录本身
     */
    public static void clearDir(String dirPath) {
        File[] children = listFiles(dirPath);
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                clearDir(child.getAbsolutePath());
            }
            deleteFile(child.getAbsolutePath());
        }
    }

    public static File[] listFiles(String dirPath) {
        return com.sellelor.base.local.FileUtil.listFiles(dirPath);
    }

    public static boolean mkdirs(String dirPath) {
        return com.sellelor.base.local.FileUtil.mkdirs(dirPath);
    }

    public static String getFileName(String path) {
        return com.sellelor.base.local.FileUtil.getFileName(path);
    }

    public static String getFullFileName(String path) {
        return com.sellelor.base.local.FileUtil.getFullFileName(path);
    }

    public static String getFileFormat(String path) {
        return com.sellelor.base.local.FileUtil.getFileFormat(path);
    }

    public static String getMimeType(String suffix) {
        return com.sellelor.base.local.FileUtil.getMimeType(suffix);
    }

    public static boolean isCode(Context context, String suffix) {
        return com.sellelor.base.local.FileUtil.isCode(context, suffix);
    }

    /**
     * 文档类型：代码文件为 FSDetailType.Code，其他为 FSDetailType.Document
     */
    public static int getDocType(String suffix) {
        return isCode(MyApplication.getInstance(), suffix) ? FSDetailType.Code.getValue() : FSDetailType.Document.getValue();
    }

    public static void showFileViewIntent(Context context, String filePath, String mimeType) {
        com.sellelor.base.local.FileUtil.showFileViewIntent(context, filePath, mimeType);
    }

    public static boolean moveFile(String from, String to) {
        return com.sellelor.base.local.FileUtil.moveFile(from, to);
    }

    public static boolean copyFile(String from, String to, boolean append) {
        return com.sellelor.base.local.FileUtil.copyFile(from, to, append);
    }

    public static boolean copyFile(File from, File to, boolean append) {
        return com.sellelor.base.local.FileUtil.copyFile(from, to, append);
    }

    /**
     * 复制目录（含子目录）到目标目录；每个文件都复制成功时返回 true，不是目录时返回 false
     */
    public static boolean copyDir(String fromDir, String toDir, boolean append) {
        File[] children = listFiles(fromDir);
        mkdirs(toDir);
        if (children == null) {
            return false;
        }
        boolean copied = true;
        for (File child : children) {
            String target = toDir + File.separator + child.getName();
            if (child.isDirectory()) {
                copied &= copyDir(child.getAbsolutePath(), target, append);
            } else {
                copied &= copyFile(child.getAbsolutePath(), target, append);
            }
        }
        return copied;
    }

    /**
     * 把资源图片保存为 dir/fileName（已存在则不覆盖）
     */
    public static void copyDrawableToSDCard(int resId, String dir, String fileName) {
        File file = new File(dir, fileName);
        if (file.exists()) {
            return;
        }
        mkdirs(dir);
        Bitmap bitmap = BitmapFactory.decodeResource(MyApplication.getInstance().getResources(), resId);
        if (bitmap == null) {
            return;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            LogUtil.e(TAG, "copyDrawableToSDCard->exception: %s", e.getMessage());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    public static byte[] fileToBytes(String path) {
        if (!fileExists(path)) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            LogUtil.e(TAG, "fileToBytes->exception: %s", e.getMessage());
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    public static boolean saveFile(byte[] bytes, String path) {
        return com.sellelor.base.local.FileUtil.saveFile(bytes, path);
    }

    public static long saveFile(InputStream in, String path) {
        return com.sellelor.base.local.FileUtil.saveFile(in, path);
    }

    /**
     * 保存流并通过callBack报告进度（0~1）
     */
    public static long saveFile(InputStream in, String path, long total, OnTaskFinishListener<Float> callBack) {
        if (in == null) {
            return 0;
        }
        File file = new File(path);
        mkdirs(file.getParent());
        FileOutputStream out = null;
        long written = 0;
        try {
            out = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                written += n;
                if (callBack != null && total > 0) {
                    callBack.onFinish(Math.min(1f, (float) written / total));
                }
            }
            return written;
        } catch (IOException e) {
            LogUtil.e(TAG, "saveFile->exception: %s", e.getMessage());
            return 0;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    /**
     * 网页里打开本地文件的地址
     */
    public static String getLocalFileURL(String localPath) {
        return Uri.fromFile(new File(localPath)).toString();
    }

    /**
     * 下载地址对应的本地保存路径：下载目录下，以地址的散列为名，保留扩展名
     */
    public static String getDownURLLocalPath(String downURL) {
        String name = Integer.toHexString(downURL == null ? 0 : downURL.hashCode());
        String suffix = getFileFormat(Uri.parse(downURL == null ? "" : downURL).getLastPathSegment());
        if (!TextUtils.isEmpty(suffix)) {
            name = name + (suffix.startsWith(".") ? suffix : "." + suffix);
        }
        return Configuration.getDownloadDirectoryPath() + name;
    }
}
