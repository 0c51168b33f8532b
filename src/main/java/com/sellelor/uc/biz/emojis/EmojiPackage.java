/*
 * Plain data holder for one emoji package: its id, logo path and items.
 */
package com.sellelor.uc.biz.emojis;

import java.util.List;

public class EmojiPackage
{
    public String packageId;
    public String logo;
    public List<EmojiItem> items;
    public boolean isAsserts;
}
