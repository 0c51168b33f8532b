package com.sellelor.sdk.control.bean;

/**
 * 设置页的列表项
 */
public class Setting {

    /**
     * 设置主列表的一行：所在分组、图标、标题、右侧说明（出错时高亮）、是否显示箭头
     */
    public static class SettingBaseBean {
        public int id;
        public int groudId;
        public int iconResourceId;
        public String title;
        public String detailTitle;
        public boolean isDetailTitleHaveError;
        public boolean isRighArrow = true;
    }

    /**
     * 单选设置列表的一项（摄像头、麦克风、扬声器、分辨率）
     */
    public static class SettingCommonBean extends SettingBaseBean {
    }
}
