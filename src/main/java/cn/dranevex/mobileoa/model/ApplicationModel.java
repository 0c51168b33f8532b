/*
 * Describes one application entry: its name, pictures, target URL and a type code. The type code
 * is kept as a string and parsed on each call into an integer that matches the constants declared
 * at the top. The entry whose name is exactly "更多" counts as the "more" tile. Equality and hashing
 * compare the name, picture, URL, raw type string and that flag. The class is Serializable, so it
 * can be written out whole.
 */
package cn.dranevex.mobileoa.model;

import java.io.Serializable;
import java.util.Objects;

public class ApplicationModel implements Serializable {

    // 应用的类型, 1:WebView 2: Activity 3: GaiyaWebview
    public static final String APPLICATION_TYPE_URL_BIAOXIAOSHENPI = "biaoxiaoshenpi";
    public static final int APPLICATION_TYPE_WEBVIEW = 1;
    public static final int APPLICATION_TYPE_ACTIVITY = 2;
    public static final int APPLICATION_TYPE_GAIYA_WEBVIEW = 3;

    private String applicationName;
    private String applicationCode;
    private String applicationPicAddr;
    private String applicationPicAddrF;
    private String applicationUrl;
    private String applicationType;
    private String todoCount;
    private boolean more;

    /**
     * This constructor leaves the URL and type null, so getApplicationType throws on such a model
     * until setApplicationType is called.
     */
    public ApplicationModel(String applicationName, String applicationPicAddr) {
        this.applicationName = applicationName;
        this.applicationPicAddr = applicationPicAddr;
    }

    public ApplicationModel(String applicationName, String applicationPicAddr, String applicationUrl, String applicationType) {
        this.applicationName = applicationName;
        this.applicationPicAddr = applicationPicAddr;
        this.applicationUrl = applicationUrl;
        this.applicationType = applicationType;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    public String getApplicationCode() {
        return applicationCode;
    }

    public void setApplicationCode(String applicationCode) {
        this.applicationCode = applicationCode;
    }

    public String getApplicationPicAddr() {
        return applicationPicAddr;
    }

    public void setApplicationPicAddr(String applicationPicAddr) {
        this.applicationPicAddr = applicationPicAddr;
    }

    public String getApplicationUrl() {
        return applicationUrl;
    }

    public void setApplicationUrl(String applicationUrl) {
        this.applicationUrl = applicationUrl;
    }

    public int getApplicationType() {
        // Parses the stored string on every call, so "2" gives 2, while a null type or text that
        // is not a decimal integer throws NumberFormatException.
        return Integer.valueOf(applicationType);
    }

    public void setApplicationType(String applicationType) {
        this.applicationType = applicationType;
    }

    public boolean isMore() {
        // Needs a non-null name, or it throws NullPointerException; it is true only for an exact
        // match of the literal, and equals and hashCode both depend on it.
        return applicationName.equals("更多");
    }

    @Override
    public String toString() {
        // Leaves out the code, the second picture address and the to-do count.
        return "ApplicationModel{" +
                "applicationName='" + applicationName + '\'' +
                ", applicationPicAddr='" + applicationPicAddr + '\'' +
                ", applicationUrl='" + applicationUrl + '\'' +
                ", applicationType='" + applicationType + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ApplicationModel)) return false;
        ApplicationModel that = (ApplicationModel) o;
        // isMore runs first on both sides, so a model with a null name throws before any field is
        // compared. The raw type string is compared rather than its parsed value, so "2" and "02"
        // are unequal.
        return this.isMore() == that.isMore() &&
                Objects.equals(this.getApplicationName(), that.getApplicationName()) &&
                Objects.equals(this.getApplicationPicAddr(), that.getApplicationPicAddr()) &&
                Objects.equals(this.getApplicationUrl(), that.getApplicationUrl()) &&
                Objects.equals(this.applicationType, that.applicationType);
    }

    /**
     * Uses the same fields as equals, so equal models hash alike. It has the same precondition on
     * name.
     */
    @Override
    public int hashCode() {
        return Objects.hash(getApplicationName(), getApplicationPicAddr(), getApplicationUrl(), applicationType, isMore());
    }

    public String getApplicationPicAddrF() {
        return applicationPicAddrF;
    }

    public void setApplicationPicAddrF(String applicationPicAddrF) {
        this.applicationPicAddrF = applicationPicAddrF;
    }

    public String getTodoCount() {
        return todoCount;
    }

    public void setTodoCount(String todoCount) {
        this.todoCount = todoCount;
    }
}
