/*
 * QR login confirmation request: the same code and domain fields as ProQrLoginModel plus an int
 * opType, which stays 0 when only the one-argument constructor is used.
 */
package cn.dranevex.mobileoa.protocol.model;

import android.content.Context;

public class ProQrOKLoginModel extends ProtTokenModel {
    public String qrcode;
    public String systemDomian;
    public int opType;

    public ProQrOKLoginModel(Context context) {
        super(context);
    }

    public ProQrOKLoginModel(Context context, String qrcode, String systemDomain, int opType) {
        this(context);
        this.qrcode = qrcode;
        this.systemDomian = systemDomain;
        this.opType = opType;
    }
}
