package com.sellelor.tasksdk.ui.contact;

import java.util.Comparator;

/**
 * 联系人索引字母排序：置顶"↑"在最前，"#"在最后，其余按字母顺序
 */
public class LetterComparator implements Comparator<String> {
    private static final String TOP = "\u2191";

    @Override
    public int compare(String o1, String o2) {
        if (o1.equals(o2)) {
            return 0;
        } else if (TOP.equals(o1) || "#".equals(o2)) {
            return -1;
        } else if (TOP.equals(o2) || "#".equals(o1)) {
            return 1;
        } else {
            return o1.compareTo(o2);
        }
    }
}
