/*
 * Holds an EmojiPackage together with two int positions, pkgIndex and index.
 */
package com.sellelor.uc.biz.emojis;

public class SelectPackgeInfo
{
    public int pkgIndex;
    public int index;
    public EmojiPackage pkg;//the pkgInfo
}
