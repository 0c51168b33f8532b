/*
 * Carries one guide page: an id, an icon resource, a title, a description and a count.
 * createGuides builds a new list of three fixed pages with ids 0 to 2, each with a count of 2, in
 * insertion order.
 */
package cn.dranevex.mobileoa.model;

import cn.dranevex.mobileoa.R;

import java.util.ArrayList;
import java.util.List;

public class GuideModel {

    private int id;
    private int icon;
    private String title;
    private String info;
    private int count;

    public GuideModel(int id, int icon, String title, String info, int count) {
        this.id = id;
        this.icon = icon;
        this.title = title;
        this.info = info;
        this.count = count;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public String toString() {
        return "GuideModel{" +
                "id=" + id +
                ", icon=" + icon +
                ", title='" + title + '\'' +
                ", info='" + info + '\'' +
                ", count=" + count +
                '}';
    }

    public static List<GuideModel> createGuides() {
        List<GuideModel> list = new ArrayList<>();

        // The info text contains a newline, so a view that honours line breaks shows it on two
        // lines.
        list.add(new GuideModel(0, R.mipmap.guide_icon_one, "一站式办公", "整合即时通讯、智能日历、工作台、待办，\n打造一站式办公平台", 2));
        list.add(new GuideModel(1, R.mipmap.guide_icon_two, "高效协作", "沟通便捷畅通，工作更简单，协作更高效", 2));
        list.add(new GuideModel(2, R.mipmap.guide_icon_three, "业务数字化", "智能办公数字化办公，助力业务大发展", 2));

        return list;
    }
}
