/*
 * Describes one column on a list page. Equality and hashing use both catType and catId, so the
 * same id under two types counts as two columns. Sorting follows orderNum in ascending order, and
 * getCatTimeMillis reads the title itself as a number.
 */
package com.sellelor.tasksdk.core.entity;

import com.sellelor.base.util.StrUtil;

/**
 * lists 页面显示栏目对象
 */

public class Category implements Comparable<Category>{

    public String catId;
    public String catTitle;
    /**
     * Values match the CATEGORY_TYPE_ constants declared below.
     */
    public byte catType;                    //栏目类型：1=清单、2=日期、3=已完成清单，0=其它
    public boolean isClickable;
    public boolean isRightBtnVisible;      // 是否显示栏目右边“添加”按钮
    public long orderNum;                   //栏目序号

    public static final byte CATEGORY_TYPE_DEFAULT = 0;
    public static final byte CATEGORY_TYPE_MANIFEST = 1;
    public static final byte CATEGORY_TYPE_DATE = 2;
    public static final byte CATEGORY_TYPE_COMPLETE_LIST = 3;

    public Category() {
    }

    public Category(String catId, String catTitle, byte catType, boolean isClickable) {
        this.catId = catId;
        this.catTitle = catTitle;
        this.catType = catType;
        this.isClickable = isClickable;
    }

    public Category(String catId, String catTitle, byte catType, long orderNum, boolean isRightBtnVisible) {
        this.catId = catId;
        this.catTitle = catTitle;
        this.catType = catType;
        this.orderNum = orderNum;
        this.isRightBtnVisible = isRightBtnVisible;
    }

    /**
     * 获取当前栏目的时间戳
     */
    public long getCatTimeMillis() {
        // Parses the title as a long, with 0L passed as the default to StrUtil.stringToLong; a
        // title of 1500 yields 1500.
        return StrUtil.stringToLong(catTitle, 0L);
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) return true;
        if(!(o instanceof Category)) return false;
        Category other = (Category) o;
        if(this.catType != other.catType) return false;
        return catId.equals(other.catId);
    }

    @Override
    public int hashCode() {
        // Mixes both fields that equals compares: a catId hashing to 97 with catType 2 gives 97 *
        // 31 + 2 = 3009.
        return catId.hashCode() * 31 + catType;
    }

    @Override
    public int compareTo(Category other) {
        // Ascending by orderNum, so a column numbered 1 sorts before one numbered 5.
        return Long.compare(orderNum, other.orderNum);
    }

    @Override
    public String toString() {
        return "Category{" +
                "catId='" + catId + '\'' +
                ", catTitle='" + catTitle + '\'' +
                ", catType=" + catType +
                ", isClickable=" + isClickable +
                ", isRightBtnVisible=" + isRightBtnVisible +
                ", orderNum=" + orderNum +
                '}';
    }

    /**
     * 当前栏目是否已完成清单栏目
     */
    public boolean isCompleteCategory() {
        return catType == Category.CATEGORY_TYPE_COMPLETE_LIST;
    }
}
