package com.sellelor.uc.biz.settings;

import java.io.Serializable;

/**
 * 客户端版本信息：升级服务器返回的新版本，或本机记录的历史版本
 */
public class VersionInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String versionName;
    public String description;
    /** 安装包下载路径 */
    public String url;
    public String checkSum;
    public long size;
    /** 发布时间，毫秒 */
    public long timestamp;
    public boolean isForceUpgrade;
    /** 是否允许自动弹出升级提示 */
    public boolean canAutoPrompt = true;

    @Override
    public String toString() {
        return "VersionInfo[versionName=" + versionName + ", url=" + url + ", size=" + size + ", force="
                + isForceUpgrade + "]";
    }
}
