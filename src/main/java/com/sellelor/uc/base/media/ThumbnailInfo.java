package com.sellelor.uc.base.media;

/**
 * 一个本地媒体文件：媒体库id与文件路径，用于显示缩略图
 */
public class ThumbnailInfo {
    public long id;
    /** 文件路径 */
    public String data;
}
