/*
 * Plain holder for one dynamic emoji package: id, logo path, asset flag and items.
 */
package com.sellelor.library.im.dyemoji;

import java.util.List;

public class EmojiPackage {

    public boolean isAsserts;  // 表情包是否在asserts下
    public String packageId; // 表情包id,命名为asserts包的目录名称
    public String logo; //表情包logo，设置为asserts下的main.png
    public List<EmojiItem> items;
}
