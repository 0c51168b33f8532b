package com.sellelor.uc.activity.appcenter;

/**
 * 点击图片的监听器
 */
public interface ImageClickListener {

	/**
	 * 点击图片
	 */
	void onImageClick(String path);
}
