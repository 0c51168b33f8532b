/*
 * Plain field container for an OA message row: a detail label, a WebView for the content, a date
 * separator and a time label.
 */
package com.sellelor.library.im.holder;

import android.webkit.WebView;
import android.widget.TextView;

import com.sellelor.library.im.widget.ChatDateLineText;

public class OATextViewHolder {
	/** OA文件项相关字段 **/
	public TextView detailTV;//显示详情
	public WebView contentWV;// 内容

	public ChatDateLineText msgDateTV; // OA消息日期分隔线
	public TextView msgTimeTV;
}
