package com.cydelix.tangmeeting.invitation.Personal;

import com.cydelix.db.bean.BeanContactLocal;

import java.util.Comparator;

/**
 * Orders contacts by their index letter, "#" last, then by their pinyin.
 */
public class PersonalPinyinComparator implements Comparator<BeanContactLocal> {
    @Override
    public int compare(BeanContactLocal a, BeanContactLocal b) {
        String sa = a.getSzm() == null ? "#" : a.getSzm();
        String sb = b.getSzm() == null ? "#" : b.getSzm();
        if (!sa.equals(sb)) {
            if ("#".equals(sa)) {
                return 1;
            }
            if ("#".equals(sb)) {
                return -1;
            }
            return sa.compareTo(sb);
        }
        String la = a.getLetters() == null ? "" : a.getLetters();
        String lb = b.getLetters() == null ? "" : b.getLetters();
        return la.compareTo(lb);
    }
}
