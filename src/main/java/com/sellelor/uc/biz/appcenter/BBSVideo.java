/*
 * Serializable holder for a BBS video: its source, thumbnail, duration, description, creation
 * time, and the address and latitude/longitude where it was taken. toString prints every field
 * except thumb.
 */
package com.sellelor.uc.biz.appcenter;

import java.io.Serializable;

public class BBSVideo implements Serializable
{
    public String uid;

    public String src;
    public int duration;//长度
    public String thumb;

    public String description;
    public long createTime;
    public String address;
    public double latitude;
    public double longitude;

    @Override
    public String toString()
    {
        return "BBSVideo{"
                + "uid='" + uid + '\''
                + ", src='" + src + '\''
                + ", duration=" + duration
                + ", description='" + description + '\''
                + ", createTime=" + createTime
                + ", address='" + address + '\''
                + ", latitude=" + latitude
                + ", longitude=" + longitude
                + '}';
    }
}
