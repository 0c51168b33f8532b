/*
 * Finds where a chat message's media file is stored on the device and acts on it, by copying its
 * path to the clipboard, looking up the path for a message, or copying the file into the camera
 * folder. A content URL is either a local path, which is used as it is, or a network address. For
 * a network address, UrlPathHelper.getUrlPath combines it with the message's file name to get a
 * local download path, and the file counts as present only if that path exists. getChatFileName
 * supplies the file name for the message's subtype, and getFilePath passes it to the path mapping.
 * saveToDCIM reports each outcome as a ReturnData code.
 */
package com.sellelor.library.im.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.sellelor.base.data.UrlPathHelper;
import com.sellelor.base.local.DeviceUtil;
import com.sellelor.base.local.FileUtil;
import com.sellelor.base.local.CommonErrCode;
import com.sellelor.base.local.ReturnData;
import com.sellelor.base.util.DialogUtil;
import com.sellelor.library.im.R;
import com.sellelor.library.im.data.BaseData;
import com.sellelor.library.im.data.CloudFileData;
import com.sellelor.library.im.data.FileData;
import com.sellelor.library.im.data.ImageData;
import com.sellelor.library.im.data.VideoData;
import com.sellelor.library.im.data.VoiceData;
import com.sellelor.library.im.ui.IChatFileNotExistListener;

import java.io.File;

public class ChatFileUtil
{
    /**
     * 
     * 复制媒体文件的本地路径到剪贴板，网络文件本地不存在时通知监听器下载
     * @param context
     * @param url
     * @param fileName
     * @param mFileNotExistListener
     * @param params
     * 
     * @return boolean 是否已复制
     */
    public static boolean copyMediaFile(Context context, String url, String fileName, IChatFileNotExistListener mFileNotExistListener, Object... params)
    {
        // 本地文件路径，无需下载，直接复制路径
        if (FileUtil.isLocalPath(url))
        {
            // A local path is never downloaded: a missing local file only shows an alert and
            // returns false, without calling the listener.
            if (FileUtil.fileExists(url))
            {
                DeviceUtil.copyTextToClipboard(context, url);
                return true;
            }
            else
            {
                DialogUtil.showAlertMessage(context.getString(R.string.common_prompt_dialog_title), context.getString(R.string.chat_file_notexist_msg), context);
                return false;
            }
            
        }
        
        // 网络地址，先取得sdcard上的文件路径，然后复制
        String copyFile = UrlPathHelper.getUrlPath(fileName, url);
        // If the file was already downloaded, the local download path is copied, not the network
        // URL.
        if (FileUtil.fileExists(copyFile))
        {
            DeviceUtil.copyTextToClipboard(context, copyFile);
            return true;
        }
        
        if (mFileNotExistListener != null)
        {
            // The listener gets the remote url, the target local path copyFile and params
            // unchanged, so it can download to where the next call will look; this call still
            // returns false.
            mFileNotExistListener.onChatFileDownload(context, url, copyFile, params);
        }
        
        return false;
    }
    
    /**
     * Returns mediaFileName for image, video and voice messages, and fileName for file and cloud
     * file messages; any other type, or null data, gives null.
     */
    public static String getChatFileName(BaseData data)
    {
        if (data instanceof ImageData)
        {
            return ((ImageData)data).mediaFileName;
        }
        else if (data instanceof FileData)
        {
            return ((FileData)data).fileName;
        }
        else if (data instanceof VideoData)
        {
            return ((VideoData)data).mediaFileName;
        }
        else if (data instanceof CloudFileData)
        {
            return ((CloudFileData)data).fileName;
        }
        else if (data instanceof VoiceData)
        {
            return ((VoiceData)data).mediaFileName;
        }
        return null;
    }
    
    /**
     * 
     * 通过下载地址获取存储的sdcard的路径，找不到则返回null
     * @param data
     * 
     * @return String 文件路径
     */
    public static String getFilePath(BaseData data)
    {
        String filePath;
        
        String contentUrl = data.getDataContentUrl();
        
        // 本地地址
        if (FileUtil.isLocalPath(contentUrl))
        {
            // A local content URL is returned without checking that the file exists, while the
            // network branch returns a path only if the file exists.
            filePath = contentUrl;
        }
        else
        {
            String fileName = getChatFileName(data);
            filePath = UrlPathHelper.getUrlPath(fileName, contentUrl);
            if (FileUtil.fileExists(filePath))
            {
                return filePath;
            }
            else
            {
                return null;
            }
        }
        
        return filePath;
        
    }
    
    /**
     * 
     * 保存媒体文件到DCIM目录
     * @param context
     * @param path
     * 
     * @return ReturnData 结果码，成功时message为目标路径
     */
    public static ReturnData saveToDCIM(Context context, String path)
    {
        ReturnData data = new ReturnData();
        // 文件不存在
        if (TextUtils.isEmpty(path) || !FileUtil.fileExists(path))
        {
            // The checks run in order (missing source, missing SD card, then free space), so the
            // first check that fails decides the code.
            return data.setCode(CommonErrCode.CODE_FILE_NOTFOUND_ERROR);
        }
        
        // 无SD卡
        if (!DeviceUtil.hasSDCard(context))
        {
            return data.setCode(CommonErrCode.CODE_SDCARD_NOTFOUND_ERROR);
        }
        
        String dcimDir = Environment.getExternalStorageDirectory().toString() + "/DCIM/Camera";
        
        // 目录是否有足够空间
        if (!DeviceUtil.isPathHasSpace(dcimDir, FileUtil.getFileSize(path)))
        {
            // Free space is checked against the full source size, even when an equal-size copy
            // already exists at the destination.
            return data.setCode(CommonErrCode.CODE_DISK_NO_SPACE_ERROR);
        }
        
        // Keeps the part after the last separator, so /sdcard/im/a.jpg gives a.jpg; a path with no
        // separator is kept whole, because lastIndexOf returns -1.
        String fileName = path.substring(path.lastIndexOf(File.separatorChar) + 1);
        String destFilePath = dcimDir + "/" + fileName;
        // The folder is created before the existence check and the copy, which both rely on it.
        FileUtil.mkdirs(dcimDir);
        
        // 判断文件是否已经存在
        if (FileUtil.fileExists(destFilePath) && FileUtil.getFileSize(destFilePath) == FileUtil.getFileSize(path))
        {
            // A file with the same name and equal size counts as already saved, so there is no
            // copy and no gallery notice, but the result is success with its path.
            data.setCode(CommonErrCode.CODE_SUCCESS).setMessage(destFilePath);
        }
        else if (FileUtil.copyFile(path, destFilePath, false))
        {
            // 通知相册更新文件
            DeviceUtil.galleryAddMedia(context, destFilePath);
            
            // The gallery is notified only after a fresh copy succeeds.
            data.setCode(CommonErrCode.CODE_SUCCESS).setMessage(destFilePath);
            return data;
        }
        else
        {
            data.setCode(CommonErrCode.CODE_FAILURE);
        }
        
        return data;
    }
    
}
