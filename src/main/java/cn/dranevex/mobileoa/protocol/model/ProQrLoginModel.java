/*
 * QR-code login request with the scanned code and the system domain as public fields; the
 * three-argument constructor chains to the one-argument one.
 */
package cn.dranevex.mobileoa.protocol.model;

import android.content.Context;

public class ProQrLoginModel extends ProtTokenModel {
    public String qrcode;
    public String systemDomian;

    public ProQrLoginModel(Context context) {
        super(context);
    }

    public ProQrLoginModel(Context context, String qrcode, String systemDomain) {
        this(context);
        this.qrcode = qrcode;
        this.systemDomian = systemDomain;
    }
}
