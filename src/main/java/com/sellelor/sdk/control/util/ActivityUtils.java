/*
 * Static helpers that run one FragmentManager transaction per call to add, hide, show or remove a
 * fragment. Each validates its arguments through CommonUtil.checkNotNull, which throws
 * NullPointerException with the given message. Each then commits with commitAllowingStateLoss, so
 * the call does not throw after the activity's state is saved, at the cost of the change being
 * lost if that state is restored. Only the add methods record a back stack entry.
 */
package com.sellelor.sdk.control.util;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.annotation.NonNull;

/**
 * 使用FragmentManager来管理一些Fragment
 */
public class ActivityUtils {

	/**
	 * 给Activity添加一个Fragment
	 * @param fragmentManager 用于管理Activity内某个Fragment的Manager
	 * @param fragment 要添加的Fragment
	 * @param frameId 放置此Fragment的父容器ID
	 */
	public static void addFragmentToActivity(@NonNull FragmentManager fragmentManager, @NonNull Fragment fragment, int frameId) {
		CommonUtil.checkNotNull(fragmentManager, "fragmentManager cannot be null!");
		CommonUtil.checkNotNull(fragment, "fragment cannot be null!");

		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.add(frameId, fragment);
		// A null back stack name still records the entry, so pressing back pops this transaction
		// and removes the added fragment.
		transaction.addToBackStack(null);
		transaction.commitAllowingStateLoss();
	}

	/**
	 * 添加一个带有动画的Fragment
	 */
	public static void addFragmentToActivity(@NonNull FragmentManager fragmentManager, @NonNull Fragment fragment, int frameId,
											 int enter, int exit) {
		CommonUtil.checkNotNull(fragmentManager, "fragmentManager cannot be null!");
		CommonUtil.checkNotNull(fragment, "fragment cannot be null!");

		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// Animations apply only to operations added after this call, so it must come before add.
		transaction.setCustomAnimations(enter, exit);
		transaction.add(frameId, fragment);
		transaction.addToBackStack(null);
		transaction.commitAllowingStateLoss();
	}


	/**
	 * 隐藏一个已经显示的Fragment
	 */
	public static void hideFragment(@NonNull FragmentManager fragmentManager, @NonNull Fragment fragment) {
		CommonUtil.checkNotNull(fragmentManager, "fragmentManager cannot be null!");
		CommonUtil.checkNotNull(fragment, "fragment cannot be null!");
		// Hide only changes the visibility of a fragment that is already added; no back stack
		// entry is made, so back does not reshow it.
		fragmentManager.beginTransaction()
				.hide(fragment)
				.commitAllowingStateLoss();
	}

	/**
	 * 显示一个已经隐藏的Fragment
	 */
	public static void showFragment(@NonNull FragmentManager fragmentManager, @NonNull Fragment fragment) {
		CommonUtil.checkNotNull(fragmentManager, "fragmentManager cannot be null!");
		CommonUtil.checkNotNull(fragment, "fragment cannot be null!");
		fragmentManager.beginTransaction()
				.show(fragment)
				.commitAllowingStateLoss();
	}

	/**
	 * 从父容器中移除指定Fragment
	 */
	public static void removeFragmentFromActivity(@NonNull FragmentManager fragmentManager, @NonNull Fragment fragment) {
		CommonUtil.checkNotNull(fragmentManager, "fragmentManager cannot be null!");
		CommonUtil.checkNotNull(fragment, "fragment cannot be null!");
		// Removal is not put on the back stack, so pressing back cannot undo it.
		fragmentManager.beginTransaction()
				.remove(fragment)
				.commitAllowingStateLoss();
	}

}
