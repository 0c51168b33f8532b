/*
 * Public-field option entry: a label, an int code, and a checked flag that defaults to false.
 */
package cn.dranevex.mobileoa.model;

/**
 * 流程审批菜单项中的 kv 中的数据模型类
 */
public class SpyjMenuKVItemModel {

    public String label;
    public int code;
    public boolean checked;

}
