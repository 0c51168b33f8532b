/*
 * A titled first-level menu with an integer icon and its label/value items.
 */
package cn.dranevex.mobileoa.model;

import java.util.ArrayList;
import java.util.List;

public class FirstMenuModel {

    public String title;
    public int icon;
    public List<FirstMenuItemModel> kv = new ArrayList<>();

}
