package com.sellelor.uc.biz.conf;

import java.io.Serializable;

/**
 * Where a conference takes place: a place in the company (a name only) or an outside place (a
 * name, its address and its coordinates). Also a row of the conf_address_used table, with the
 * time it was last used and how often.
 */
public class ConfAddress implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final int TYPE_IN_COMPANY = 0;
    public static final int TYPE_OUTSIDE = 1;

    public long id;
    public int type = TYPE_IN_COMPANY;
    public String name;
    public String address;
    public double latitude;
    public double longitude;
    public long updTime;
    public int usedCount;

    public boolean isOutsideType() {
        return type == TYPE_OUTSIDE;
    }

    @Override
    public String toString() {
        return "ConfAddress{id=" + id + ", type=" + type + ", name=" + name + ", address=" + address + ", latitude="
                + latitude + ", longitude=" + longitude + ", usedCount=" + usedCount + "}";
    }
}
