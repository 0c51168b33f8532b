/*
 * Holds the version-check, package and download addresses for client upgrades, plus a site id.
 */
package com.sellelor.uc.biz.settings;

/**
 * 客户化资源地址配置.
 */
public class CustomURLInfo {
    /** 版本检测地址 */
    public String upgradeVersionURL;
    /** 升级包地址 */
    public String upgradePackageURL;
    /** 升级下载地址 */
    public String upgradeDownloadURL;

    /** siteId */
    public int siteId;

    public CustomURLInfo() {
    }

    /**
     * constructor.
     */
    public CustomURLInfo(String versionCheckUrl, String appDownloadUrl, String updateDownloadUrl) {
        this.upgradeVersionURL = versionCheckUrl;
        this.upgradePackageURL = appDownloadUrl;
        this.upgradeDownloadURL = updateDownloadUrl;
    }

    @Override
    public String toString() {
        return "CustomURLInfo [upgradeVersionURL=" + upgradeVersionURL + ", upgradePackageURL="
                + upgradePackageURL + ", upgradeDownloadURL=" + upgradeDownloadURL + ", siteId="
                + siteId + "]";
    }
}
