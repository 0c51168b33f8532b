/*
 * Plain data holder for one advertisement record, with public fields read and written directly.
 */
package cn.dranevex.mobileoa.model;

public class AdModel {

    public int id;
    public String advertName;
    public String advertUrl;
    public long createTime;
    public String advertAddress;
    public int countdown;
    public String validflag;

}
