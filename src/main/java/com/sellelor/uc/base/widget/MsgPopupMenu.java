/*
 * Builds a bottom-anchored popup menu of up to five option buttons, an optional title and a cancel
 * button, all inflated from one layout and hidden until set. Callers fill the buttons with
 * setMenu1 to setMenu5 and setTitle, then call show, which posts the display onto the activity's
 * decor view. The second constructor wraps a caller's own view and skips inflation, so the button
 * and title setters need the first constructor. The cancel button, touches on the panel and any
 * dismissal all end in dismiss().
 */
package com.sellelor.uc.base.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sellelor.uc.R;

public class MsgPopupMenu {
	private static final String TAG = "MsgPopupMenu";
	private View menuPanel;
	private Button menu1,menu2,menu3,menu4,menu5,menuCancel;
	private TextView titleTV;
	/**
	 * This must be an Activity rather than any Context, since show() needs its window's decor
	 * view.
	 */
	private Activity context;
	private PopupWindow pWin;
	
	public MsgPopupMenu(Activity context)
	{
		this.context = context;
		initView();
	}
	
	private void initView()
	{
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		/**获取到menupopupwindow对象*/
		menuPanel =	inflater.inflate(R.layout.msg_optionsmenu_panel, (ViewGroup) null);  
		/**获取到相应中的按钮*/
		titleTV = (TextView)menuPanel.findViewById(R.id.common_menu_title_tv);
		// Each lookup expects its id in the inflated layout; a missing id leaves the field null
		// and the calls below throw.
		menuCancel = (Button)menuPanel.findViewById(R.id.common_cancel_btn);
		menu1 = (Button)menuPanel.findViewById(R.id.common_menu_btn1);
		menu2 = (Button)menuPanel.findViewById(R.id.common_menu_btn2);
		menu3 = (Button)menuPanel.findViewById(R.id.common_menu_btn3);
		menu4 = (Button)menuPanel.findViewById(R.id.common_menu_btn4);
		menu5 = (Button)menuPanel.findViewById(R.id.common_menu_btn5);
		
		/**将所有的按钮都隐藏*/
		menu1.setVisibility(View.GONE);
		// Every option starts hidden, and only a setMenuN call makes its button visible.
		menu2.setVisibility(View.GONE);
		menu3.setVisibility(View.GONE);
		menu4.setVisibility(View.GONE);
		menu5.setVisibility(View.GONE);
		titleTV.setVisibility(View.GONE);//By default Hide title
		menuCancel.setVisibility(View.VISIBLE);//返回按钮，为显示状态
		menuCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		/**将PopupWindow添加到布局上显示出来*/
		pWin = new PopupWindow(menuPanel, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
		
		// A touch whose y, in panel coordinates, exceeds the panel's top offset dismisses the
		// popup. Returning true consumes every touch, whether or not it dismisses.
		menuPanel.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				int height = menuPanel.getTop();
				int y = (int) event.getY();
				
				if (y > height) {
					pWin.dismiss();
				}
				return true;
			}
		});
		// An empty background together with outside-touchable lets taps outside the window dismiss
		// it.
		pWin.setBackgroundDrawable(new BitmapDrawable());
		pWin.setOutsideTouchable(true);
		// Dismissals from any source, such as an outside tap, also go through this class's
		// dismiss().
		pWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				dismiss();
			}
		});
	}
	
	/**
	 * This construction method is not normal,it gives you the total flexibility to customer your own ContentView.
	 */
	public MsgPopupMenu(Activity context,View contentView)
	{
		this.context = context;
		// There is no inflation here: the buttons and titleTV stay null, so only show, isShowing
		// and dismiss can be used with this constructor.
		pWin = new PopupWindow(contentView, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
	}
	
	/**第一个按钮*/
	public void setMenu1(String text, OnClickListener listener){
		menu1.setVisibility(View.VISIBLE);
		menu1.setText(text);
		menu1.setOnClickListener(listener);
	}

	/**
	 * isCancel only swaps in the cancel background; the text color is set either way.
	 */
	public void setMenu1(String text, OnClickListener listener, boolean isCancel) {
		menu1.setVisibility(View.VISIBLE);
		menu1.setText(text);
		menu1.setTextColor(Color.parseColor("#51647a"));
		menu1.setOnClickListener(listener);
		if (isCancel) {
			menu1.setBackgroundResource(R.drawable.msg_cancel_bg);
		}
	}
	
	/**第二个按钮*/
	public void setMenu2(String text, OnClickListener listener){
		menu2.setVisibility(View.VISIBLE);
		menu2.setText(text);
		menu2.setOnClickListener(listener);
	}

	public void setMenu2(String text, OnClickListener listener, boolean isCancel) {
		menu2.setVisibility(View.VISIBLE);
		menu2.setText(text);
		menu2.setTextColor(Color.parseColor("#51647a"));
		menu2.setOnClickListener(listener);
		if (isCancel) {
			menu2.setBackgroundResource(R.drawable.msg_cancel_bg);
		}
	}
	
	/**第三个按钮*/
	public void setMenu3(String text, OnClickListener listener){
		menu3.setVisibility(View.VISIBLE);
		menu3.setText(text);
		menu3.setOnClickListener(listener);
	}

	public void setMenu3(String text, OnClickListener listener, boolean isCancel) {
		menu3.setVisibility(View.VISIBLE);
		menu3.setText(text);
		menu3.setTextColor(Color.parseColor("#51647a"));
		menu3.setOnClickListener(listener);
		if (isCancel) {
			menu3.setBackgroundResource(R.drawable.msg_cancel_bg);
		}
	}
	
	/**第四个按钮*/
	public void setMenu4(String text, OnClickListener listener){
		menu4.setVisibility(View.VISIBLE);
		menu4.setText(text);
		menu4.setOnClickListener(listener);
	}

	/**第五个按钮*/
	public void setMenu5(String text, OnClickListener listener){
		menu5.setVisibility(View.VISIBLE);
		menu5.setText(text);
		menu5.setOnClickListener(listener);
	}
	
	/**
	 * True shows the cancel button. False removes it from the layout with GONE, not just hides it.
	 */
	public void setCancelMenuVisibility(boolean visListener){
		if(visListener){
			 menuCancel.setVisibility(View.VISIBLE);
		}else{
			 menuCancel.setVisibility(View.GONE);
		}
	}
	
	public void setTitle(String title)
	{
		// A null or empty title is ignored, which leaves the title hidden or still showing its
		// earlier text.
		if (!TextUtils.isEmpty(title)) {
			titleTV.setVisibility(View.VISIBLE);
			titleTV.setText(title);
		}
	}

	public void show() {
		final View decorView = context.getWindow().getDecorView();
		// The show is posted onto the decor view's queue rather than run directly, so it happens
		// after the current call returns.
		decorView.post(new Runnable() {
			@Override
			public void run() {
				pWin.showAtLocation(decorView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
						0, 0);
			}
		});
		// This runs at once, before the posted show has run.
		pWin.update();
	}
	
	public boolean isShowing() {
		// Returns false rather than failing when the window was never created.
		return pWin != null && pWin.isShowing();
	}
	
	public void dismiss()
	{
		if(pWin != null){
			pWin.dismiss();
		}
	}
}
