/*
 * Helpers that turn picked media into chat MediaContent records and that measure how much storage
 * the media needs. compressMediaInfo writes each item to a new file named by a random UUID under
 * the user's video or image directory, then fills in the path, a base64 thumbnail and the
 * metadata. getLocalPath maps a remote URL to the local cache path for its media kind. The
 * single-file compress methods delegate to ImageUtil and VideoUtil. The getSpaceNeed overloads add
 * up file sizes so callers can check free space first.
 */
package com.sellelor.uc.activity.chat;

import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.sellelor.uc.base.common.Configuration;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.FileUtil;
import com.sellelor.uc.base.util.ImageUtil;
import com.sellelor.uc.base.util.UniqueKeyUtil;
import com.sellelor.uc.base.util.VideoUtil;
import com.sellelor.uc.base.util.VoiceUtil;
import com.sellelor.uc.thrift.ChatMediaType;
import com.sellelor.uc.thrift.MediaContent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MediaHelper {

    private static final String TAG = "MediaHelper";

    public static String getLocalPath(ChatMediaType chatMediaType, String url) {
        // Media types other than audio, image and video only log a warning, and the method returns
        // null. Callers must handle a null path.
        String localPath = null;
        if (chatMediaType == ChatMediaType.MediaTypeAudio) {
            localPath = VoiceUtil.getVoiceLocalPath(url);
        } else if (chatMediaType == ChatMediaType.MediaTypeImage) {
            localPath = ImageUtil.getImageLocalPath(url);
        } else if (chatMediaType == ChatMediaType.MediaTypeVideo) {
            localPath = VideoUtil.getVideoLocalPath(url);
        } else {
            LogUtil.w(TAG, "getLocalPath->unknown mediatype: %s", chatMediaType);
        }
        return localPath;
    }

    /**
     * 根据MediaInfo列表压缩多媒体信息，构建对应的MediaContent列表
     *
     * @param mediaList
     *            多媒体信息列表
     * @return MediaContent列表
     */
    public static List<MediaContent> compressMediaInfo(CopyOnWriteArrayList<MediaInfo> mediaList) {
        List<MediaContent> contentList = new ArrayList<MediaContent>(mediaList.size());
        // The output list keeps the same order as mediaList, with one MediaContent per entry.
        for (MediaInfo info : mediaList) {
            MediaContent content = new MediaContent();
            content.media_filename = info.fileName;
            content.media_filesize = (int) info.size;

            // Each entry gets its own UUID, so items saved in the same call never share a file
            // name.
            String uuid = UniqueKeyUtil.generateRandomUUID();

            // Only the video media-store type is treated as video. Every other type, including
            // unknown ones, goes down the image branch.
            if (info.mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                content.media_type = ChatMediaType.MediaTypeVideo;
                content.media_duration = info.duration;
                // Optional Thrift fields are included only when their isSet flag is on. Without
                // this call, the duration would not be sent.
                content.setMedia_durationIsSet(true);

                // 把编码的视频文件写入指定路径，并作为MediaContent的下载地址
                String videoPath = Configuration.getUserVideoDirectoryPath() + uuid + ".mp4";
                VideoUtil.saveVideoFile(info.data, videoPath);
                // The down URL is set to the local file that was just written, not to a remote
                // address.
                content.media_down_url = videoPath;

                // 生成视频缩略图并转换为base64文本，作为MediaContent的Thumb
                Bitmap thumb = VideoUtil.generateVideoThumb(videoPath);
                String thumbStr = ImageUtil.convertThumbToBase64Data(thumb, 10);
                content.media_thumb = thumbStr;
                content.setMedia_thumbIsSet(true);
            } else {
                // Image entries get no duration, so media_duration stays unset.
                content.media_type = ChatMediaType.MediaTypeImage;

                // 把编码的图片文件写入指定路径，并作为MediaContent的下载地址
                String imgPath = Configuration.getUserImageDirectoryPath() + uuid + ".jpg";
                ImageUtil.saveImgFile(info.data, imgPath);
                content.media_down_url = imgPath;

                // 生成图片缩略图并转换为base64文本，作为MediaContent的Thumb
                Bitmap thumb = ImageUtil.generateImgThumb(imgPath);
                String thumbStr = ImageUtil.convertThumbToBase64Data(thumb);
                content.media_thumb = thumbStr;
                content.setMedia_thumbIsSet(true);
            }

            contentList.add(content);
        }
        return contentList;
    }

    /**
     * 根据传入图片路径读取文件，压缩图片生成MediaContent对象
     *
     * @param data
     *            需要压缩的图片文件路径
     * @return 对应图片文件的MediaContent对象
     */
    public static MediaContent compressImage(String data) {
        return ImageUtil.getMediaInfoOfImage(data);
    }

    /**
     * 根据传入视频路径读取文件，压缩视频生成MediaContent对象
     *
     * @param data
     *            需要压缩的视频文件路径
     * @return 对应视频文件的MediaContent对象
     */
    public static MediaContent compressVideo(String data) {
        return VideoUtil.getMediaInfoOfVideo(data);
    }

    /**
     * 计算MediaInfo列表中各文件占用的字节数之和
     *
     * @param mediaList
     *            多媒体信息列表
     * @return 字节数
     */
    public static long getSpaceNeed(List<MediaInfo> mediaList) {
        long sum = 0;

        // A null list counts as needing 0 bytes, and so does an empty list.
        if (mediaList == null) {
            return sum;
        }

        for (MediaInfo info : mediaList) {
            // info.data is read here as a file path, and the sizes are summed into a long. For
            // example, files of 1200 and 800 bytes give 2000.
            sum += FileUtil.getFileSize(info.data);
        }
        return sum;
    }

    /**
     * 计算多媒体文件占用的字节数
     *
     * @param filePath
     *            多媒体文件路径
     * @return 字节数
     */
    public static long getSpaceNeed(String filePath) {
        return FileUtil.getFileSize(filePath);
    }
}
