/*
 * Request model that records an app by its name, app code and system code on top of the token
 * fields from ProtTokenModel. The constructor sets all three values, and the setters may replace
 * them later.
 */
package cn.dranevex.mobileoa.protocol.model;

import android.content.Context;

public class SaveRecordModel extends ProtTokenModel {

    private String appName;
    private String appCode;
    private String sysCode;

    /**
     * The arguments are stored without any check, so null values pass straight through to the
     * request.
     */
    public SaveRecordModel(Context context, String appName, String appCode, String sysCode) {

        super(context);
        this.appName = appName;
        this.appCode = appCode;
        this.sysCode = sysCode;
    }

    public String getAppCode() {

        return appCode;
    }

    public void setAppCode(String appCode) {

        this.appCode = appCode;
    }

    public String getSysCode() {

        return sysCode;
    }

    public void setSysCode(String sysCode) {

        this.sysCode = sysCode;
    }

    public String getAppName() {

        return appName;
    }

    public void setAppName(String appName) {

        this.appName = appName;
    }
}
