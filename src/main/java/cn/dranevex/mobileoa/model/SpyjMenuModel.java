/*
 * Groups SpyjMenuItemModel entries under a title and an icon; kv starts empty, not null.
 */
package cn.dranevex.mobileoa.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 审批流程的单个 menu 模型
 */
public class SpyjMenuModel {

    public String title;
    public int icon;
    public List<SpyjMenuItemModel> kv = new ArrayList<>();
}
