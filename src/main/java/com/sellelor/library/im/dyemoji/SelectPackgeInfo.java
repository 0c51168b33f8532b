/*
 * Which package DyGridView shows, and which page of it, in index.
 */
package com.sellelor.library.im.dyemoji;

public class SelectPackgeInfo {

    public int index;
    public int pkgIndex;
    public EmojiPackage pkg;
}
