package com.sellelor.library.im.dyemoji;

/**
 * packageID is filled only by searchByDes. isAsserts is copied from the package at lookup time.
 */
public class EmojiItem {

    public boolean isAsserts;  // 是否asserts目录下的动态表情
    public String packageID; // 隐藏字段，表情所属的表情包id
    public String emIndex; // 动态表情在表情包里的索引
    public String des_ch;  // 描述
    public String des_en;  // 描述英文

    public  String path; // 动态表情文件
    public String previewPath; // 动态表情预览图路径
}
