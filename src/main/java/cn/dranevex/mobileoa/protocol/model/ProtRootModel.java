/*
 * Base request model that holds the app version name and a device unique id, both read from the
 * Context at construction. Subclasses pass their Context up through super, so each request built
 * from them carries these two values.
 */
package cn.dranevex.mobileoa.protocol.model;

import android.content.Context;

import cn.dranevex.mobileoa.util.AppUtil;
import cn.dranevex.mobileoa.util.DeviceUtil;

public class ProtRootModel {

    private String version;
    private String devUUID;

    public ProtRootModel(Context context) {

        // With a null Context both fields stay null until the setters assign them.
        if (context != null) {

            this.version = String.valueOf(AppUtil.getAppVersionName(context));
            this.devUUID = DeviceUtil.getUniqueId(context);
        }
    }

    public String getVersion() {

        return version;
    }

    public void setVersion(String version) {

        this.version = version;
    }

    public String getDevUUID() {

        return devUUID;
    }

    public void setDevUUID(String devUUID) {

        this.devUUID = devUUID;
    }

    @Override
    public String toString() {

        return "ProtRootModel{" +
                "version='" + version + '\'' +
                ", devUUID='" + devUUID + '\'' +
                '}';
    }
}
