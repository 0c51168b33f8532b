/*
 * One label and value pair of a first-level menu, holding its second-level entries.
 */
package cn.dranevex.mobileoa.model;

import java.util.ArrayList;
import java.util.List;

public class FirstMenuItemModel {

    public String label;
    public String value;
    public List<TodoNoMenuModel> secondMenu = new ArrayList<>();

}
