/*
 * Row kinds used to choose how a list entry is shown.
 */
package cn.dranevex.mobileoa.enums;

public enum MineItemType {
    // 开关，箭头，版本
    SWITCH, ARROW, VERSION;
}
