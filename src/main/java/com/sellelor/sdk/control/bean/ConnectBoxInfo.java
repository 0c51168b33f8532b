/*
 * Holds a box id and a display name. getBoxID strips a model marker from the raw id, and toString
 * builds a display label from both. Equality and hashing use only the raw id.
 */
package com.sellelor.sdk.control.bean;

import android.text.TextUtils;

/**
 * 盒子连接的配置项封装
 */
public class ConnectBoxInfo
{
    private String mBoxID;

    private String mBoxName;



    public ConnectBoxInfo(String boxID, String boxName)
    {
        this.mBoxID = boxID;
        this.mBoxName = boxName;
    }

    public String getBoxName()
    {
        return mBoxName;
    }

    public String getBoxID()
    {
        // Replaces every occurrence of the first marker found, e.g. "GN3288BOX12" becomes "12".
        // The raw id must be non-null here.
        if(mBoxID.contains("GN3288BOX"))
        {
            return mBoxID.replace("GN3288BOX","");
        }
        else if(mBoxID.contains("GN3288V"))
        {
            return mBoxID.replace("GN3288V","");
        }
        return mBoxID;
    }

    @Override
    public String toString()
    {
        // With both a name and an id, it returns the name, the stripped id in full-width
        // parentheses and a trailing space, e.g. "Room（12） ". With no id it returns "".
        if (!TextUtils.isEmpty(mBoxID))
        {
            if (!TextUtils.isEmpty(mBoxName))
            {
                //有盒子名称时，带上盒子名称和ID
                return mBoxName + "（" + getBoxID() + "） ";
            }
            return getBoxID();
        }
        return "";
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        ConnectBoxInfo that = (ConnectBoxInfo) o;

        // Compares raw ids, so "GN3288V12" and "12" are not equal even though getBoxID returns
        // "12" for both.
        return mBoxID != null ? mBoxID.equals(that.mBoxID) : that.mBoxID == null;

    }

    @Override
    public int hashCode()
    {
        //equals 只比较盒子ID，所以哈希值也只取盒子ID
        return mBoxID != null ? mBoxID.hashCode() : 0;
    }
}
