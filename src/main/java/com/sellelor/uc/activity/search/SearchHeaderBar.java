/*
 * Compound header view for search results that inflates its own layout into itself and offers
 * setters for a title, a content line, an icon and a trailing arrow. Construction inflates the
 * layout, looks up the child views and hides the whole bar, so callers must call setVisible(true)
 * to show it. The two shorter constructors chain to the three-argument one, so every path runs the
 * same setup.
 */
package com.sellelor.uc.activity.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.uc.R;

public class SearchHeaderBar extends RelativeLayout {
	private static final String TAG = "SearchHeaderBar";
	private TextView titleTV, contentTV;
	private ImageView avatarIV, arrowIcon;

	public SearchHeaderBar(Context context) {
		this(context, null);
	}
	
	public SearchHeaderBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public SearchHeaderBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		LayoutInflater inflater = LayoutInflater.from(context);
		// Passing attachToRoot true makes the layout's views children of this RelativeLayout, so
		// the findViewById lookups in init find them; init must run after this call.
		inflater.inflate(R.layout.search_header_bar, this, true);
		
		init();
	}
	
	private void init() {
		avatarIV = (ImageView) findViewById(R.id.common_portrait_iv);
		contentTV = (TextView) findViewById(R.id.search_header_content_tv);
		// A default icon that setIcon can replace later.
		avatarIV.setImageResource(R.drawable.btn_call_selector);
		
		titleTV = (TextView) findViewById(R.id.search_header_title_tv);
		arrowIcon = (ImageView) findViewById(R.id.search_header_more_iv);
		
		// The bar starts hidden until a caller shows it.
		setVisible(false);
	}
	
	public void setTitle(CharSequence title) {
		titleTV.setText(title);
	}
	
	public void setText(CharSequence content) {
		contentTV.setText(content);
	}
	
	public String getText(){
		return contentTV.getText().toString();
	}
	
	public void setIcon(int res) {
		avatarIV.setImageResource(res);
	}
	
	public void setTextVisible(boolean isShow) {
		// GONE rather than INVISIBLE, so a hidden view gives up its space in the layout.
		contentTV.setVisibility(isShow ? VISIBLE : GONE);
	}
	
	public void setVisible(boolean isVisible){
		this.setVisibility(isVisible ? VISIBLE : GONE);
	}
	
	public void setArrowVisible(boolean isVisble){
		arrowIcon.setVisibility(isVisble ? VISIBLE : GONE);
	}
}
