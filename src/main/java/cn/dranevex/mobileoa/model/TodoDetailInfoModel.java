/*
 * Holds a title, an untyped paramMsg, and four menu lists. Each list starts empty, so it can be
 * iterated before it is filled.
 */
package cn.dranevex.mobileoa.model;

import java.util.ArrayList;
import java.util.List;

public class TodoDetailInfoModel {
    public Object paramMsg;

    public String title;
    public List<TodoNoMenuModel> noMenu = new ArrayList<>();
    public List<FirstMenuModel> firstMenu = new ArrayList<>();
    public List<SpyjMenuModel> spyjMenu = new ArrayList<>();
    public List<FjInfoMenuModel> fjInfoMenu = new ArrayList<>();
}
