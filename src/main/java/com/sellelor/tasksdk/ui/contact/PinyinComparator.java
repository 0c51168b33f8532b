/*
 * Orders members by sortLetter only: equal letters tie, # goes after every other letter, and the
 * rest compare as strings, so A comes before Z.
 */
package com.sellelor.tasksdk.ui.contact;

import com.sellelor.tasksdk.core.entity.Member;

import java.util.Comparator;

public class PinyinComparator implements Comparator<Member> {
    /**
     * 姓名排序比较
     */
    @Override
    public int compare(Member o1, Member o2) {
        if (o1.sortLetter.equals(o2.sortLetter)) {
            return 0;
        } else if (o2.sortLetter.equals("#")) {
            return -1;
        } else if (o1.sortLetter.equals("#")) {
            return 1;
        } else {
            return o1.sortLetter.compareTo(o2.sortLetter);
        }
    }

}
