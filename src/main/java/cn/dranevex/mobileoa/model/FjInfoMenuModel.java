/*
 * A titled section with an integer icon, holding labelled file groups.
 */
package cn.dranevex.mobileoa.model;

import java.util.ArrayList;
import java.util.List;

public class FjInfoMenuModel {

    public String title;
    public int icon;
    public List<FjInfoItemModel> kv = new ArrayList<>();

}
