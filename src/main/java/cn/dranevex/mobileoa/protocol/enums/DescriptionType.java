/*
 * Five constants: no opinion, reject-only, agree-only, all, and all-but-agree.
 */
package cn.dranevex.mobileoa.protocol.enums;

/**
 * <用于判断审批意见输入的类型>
 */
public enum DescriptionType {
    NO_DESC, NEED_REJECT_DESC, NEED_AGREE_DESC, ALL, ALL_NON_AGREE
}
