package com.sellelor.uc.adapter;

/**
 * 成员列表中删除某位成员的回调。
 */
public interface OnMemberDeleteListener {
    void deleteMember(int position);
}
