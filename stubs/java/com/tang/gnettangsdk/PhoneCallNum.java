/* Stand-in for the closed conferencing engine (com.tang.gnettangsdk, a SWIG binding of a native
 * library that cannot be had): a plain in-process engine with the members the project calls. */
package com.tang.gnettangsdk;

/** One phone leg to dial: the number and the conference user it belongs to (0: a new phone user). */
public class PhoneCallNum {
    private String sPhoneNum = "";
    private long nUserID;

    public void setSPhoneNum(String value) {
        sPhoneNum = value;
    }

    public String getSPhoneNum() {
        return sPhoneNum;
    }

    public void setNUserID(long value) {
        nUserID = value;
    }

    public long getNUserID() {
        return nUserID;
    }
}
