/*
 * Holds the app's custom push-message permission name as a string constant.
 */
package cn.dranevex.mobileoa;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String JPUSH_MESSAGE = "cn.dranevex.mobileoa.permission.JPUSH_MESSAGE";
    }
}
