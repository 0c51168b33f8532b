/*
 * Click listener that records a row position when it is created and passes it to
 * OnMemberDeleteListener.deleteMember on each click. Nothing happens when no delete listener is
 * given. The position does not update if rows later shift.
 */
package com.sellelor.uc.adapter;

import android.view.View;

/**
 * <p>
 * 成员删除点击事件回调
 * </p>
 */
public class OnLeftDeleteListener implements View.OnClickListener {
	private int position;

	private OnMemberDeleteListener onMemberDeleteListener;

	public OnLeftDeleteListener(int position, OnMemberDeleteListener memberDeleteListener) {
		this.onMemberDeleteListener = memberDeleteListener;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		if (onMemberDeleteListener != null) {
			onMemberDeleteListener.deleteMember(position);
		}
	}
}
