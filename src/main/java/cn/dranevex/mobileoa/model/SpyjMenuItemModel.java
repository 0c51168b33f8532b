/*
 * Fields are public and set directly. kv starts as an empty ArrayList, so it can be iterated
 * before anything fills it.
 */
package cn.dranevex.mobileoa.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 流程审批菜单中的单个菜单项
 */
public class SpyjMenuItemModel {

    public String code;
    public int maxsize;
    public String label;
    public List<SpyjMenuKVItemModel> kv = new ArrayList<>();
    public String value;
    public String type;
    public String requiredBtnCode;
    public boolean required;
}
