/*
 * Plain data holder for one emoji: its descriptions, file index and asset paths.
 */
package com.sellelor.uc.biz.emojis;

public class EmojiItem
{
    public String des_ch;
    public String des_en;
    public String emIndex;
    public String previewPath;
    public String path;
    public String packageID;
    public boolean isAsserts;
}
