package com.sellelor.uc.biz.settings;

import java.io.Serializable;

/**
 * 企业定制的启动页图片：地址与尺寸
 */
public class WelcomPageImage implements Serializable {
    private static final long serialVersionUID = 1L;

    public String url;
    public int width;
    public int height;
}
