/*
 * Helpers for task attachments. saveToDCIM copies a local file into the camera folder under
 * external storage and registers it with the gallery. The other helpers copy attachment fields
 * into file content, show a missing-file alert, build a download URL, and pick image attachments
 * stored on the file server. The methods share no state and can be called in any order.
 */
package com.sellelor.tasksdk.util;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.text.TextUtils;

import com.sellelor.base.local.DeviceUtil;
import com.sellelor.base.local.FileUtil;
import com.sellelor.base.local.MediaType;
import com.sellelor.base.util.DialogUtil;
import com.sellelor.base.util.TxtUtil;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.constants.Constants;
import com.sellelor.tasksdk.common.error.ErrCode;
import com.sellelor.tasksdk.core.CacheManager;
import com.sellelor.tasksdk.core.entity.Attach;
import com.sellelor.tasksdk.core.entity.User;
import com.sellelor.tasksdk.core.entity.content.FileContent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** 媒体文件处理类 */
public class MediaUtil {

  /** 
   * 将文件拷贝到dcim目录（系统图库目录）
   * @param context 上下文
   * @param srcFilePath 源文件路径
   */
  public static ReturnData saveToDCIM(Context context, String srcFilePath) {
    // On success the message field carries the destination path rather than text, so callers read
    // the saved location from getMessage.
    ReturnData<String> result = new ReturnData<String>();
    // The checks run in a fixed order: source exists, SD card present, enough free space. Each
    // failure returns at once with its own error code, so nothing is created on disk before all
    // three pass.
    if (TextUtils.isEmpty(srcFilePath) || !FileUtil.fileExists(srcFilePath)) {
      // 源文件不存在
      return result.setCode(ErrCode.CODE_FILE_NOTFOUND_ERROR);
    }

    if (!DeviceUtil.hasSDCard(context)) {
      // 没有SD卡
      return result.setCode(ErrCode.CODE_SDCARD_NOTFOUND_ERROR);
    }

    String destDir = Environment.getExternalStorageDirectory().toString() + "/DCIM/Camera";
    long fileSize = FileUtil.getFileSize(srcFilePath);
    // Free space is checked against the full source size before mkdirs runs, so a short disk
    // leaves no empty folder behind.
    if (!DeviceUtil.isPathHasSpace(destDir, fileSize)) {
      // 空间不足
      return result.setCode(ErrCode.CODE_DISK_NO_SPACE_ERROR);
    }

    // The name is everything after the last separator, e.g. "/a/b/c.jpg" becomes destDir +
    // "/c.jpg". A path with no separator gives index -1 + 1 = 0, so the whole string is used.
    String destFilePath =
        destDir + "/" + srcFilePath.substring(srcFilePath.lastIndexOf(File.separatorChar) + 1);
    FileUtil.mkdirs(destDir);

    // An existing file with the same name and byte size counts as already saved: no copy and no
    // second gallery scan, but the result is still success with that path.
    if (FileUtil.fileExists(destFilePath) && FileUtil.getFileSize(destFilePath) == FileUtil.getFileSize(srcFilePath)) {
      // 如果已经存在相同名称与大小的文件，则直接返回
      result.setCode(ErrCode.CODE_SUCCESS).setMessage(destFilePath);
    } else {
      boolean success = FileUtil.copyFile(srcFilePath, destFilePath, false);
      if (success) {
        // The gallery is told about the file only after the copy succeeded.
        DeviceUtil.galleryAddMedia(context, destFilePath);
        result.setCode(ErrCode.CODE_SUCCESS).setMessage(destFilePath);
      } else {
        result.setCode(ErrCode.CODE_FAILURE);
      }
    }

    return result;
  }

  /**
   * Copies the fields one by one. fileUrl goes into fileInfo, and the long size is narrowed to int
   * by the cast. A null attach throws NullPointerException at the first field read.
   */
  public static FileContent parseContentFromAttach(Attach attach) {
    FileContent content = new FileContent();
    content.fileName = attach.fileName;
    content.fileInfo = attach.fileUrl;
    content.fileType = attach.fileType;
    content.fileThumb = attach.fileThumb;
    content.fileThumbType = attach.fileThumbType;
    content.fileSize = (int) attach.fileSize;
    content.fileSuffix = attach.fileSuffix;
    content.fileDuration = attach.fileDuration;
    return content;
  }

  /** 提示附件不存在的对话框 */
  public static void showFileNotExistDialog(Context context, DialogInterface.OnClickListener listener) {
    DialogUtil.showAlertMessage(context.getString(R.string.common_prompt_dialog_title), context
        .getString(R.string.ts_file_not_exist_error), context, listener, null, false);
  }
  
  /**
   * For FS_FID sources the url is a file id. With fserverUrl S, id "abc" and userId 7 the result
   * is "S/hddown?fid=abc&u=7". With no cached user, and for every other source, the url is
   * returned unchanged.
   */
  public static String getDownUrl(byte fileSource, String url) {
    if (fileSource == Constants.FILE_TYPE_FS_FID) {
      // 文件服务器上的文件需拼接下载地址
      User user = CacheManager.instance().getUser();
      if (user != null) {
        return String.format("%s/hddown?fid=%s&u=%d", user.fserverUrl, url, user.userId);
      }
    } else if (fileSource == Constants.FILE_TYPE_YUNPAN) {
      return url;
    } else if (fileSource == Constants.FILE_TYPE_FS_URL) {
      return url;
    }
    return url;
  }
  
  /**
   * Returns null, not an empty list, when TxtUtil.isEmpty reports the input empty. Otherwise it
   * keeps input order and takes only items that are both file-server files and image types by file
   * name.
   */
  public static List<Attach> getFsImgList(List<Attach> data) {
    if (TxtUtil.isEmpty(data)) {
      return null;
    }
    List<Attach> imgList = new ArrayList<Attach>();
    for (Attach attach : data) {
      if (attach.isFSFile() && MediaType.isImageFileType(attach.fileName)) {
        imgList.add(attach);
      }
    }
    return imgList;
  }

}
