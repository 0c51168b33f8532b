package com.sellelor.sdk.control.main.audio;

import java.util.Comparator;

/**
 * 按拼音首字母排序，"#"排在最后
 */
public class PinyinComparator implements Comparator<SortModel> {
    @Override
    public int compare(SortModel o1, SortModel o2) {
        if ("#".equals(o1.getSortLetters()) && !"#".equals(o2.getSortLetters())) {
            return 1;
        }
        if (!"#".equals(o1.getSortLetters()) && "#".equals(o2.getSortLetters())) {
            return -1;
        }
        return o1.getSortLetters().compareTo(o2.getSortLetters());
    }
}
