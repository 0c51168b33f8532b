/*
 * Three states, NO, ONLY_YES and YES, with no fields or methods.
 */
package cn.dranevex.mobileoa.protocol.enums;

/**
 * <用于表示待办列表是否是在待办界面显示一键审批按钮>
 */
public enum QuickHandlableType {
    NO, ONLY_YES, YES
}
