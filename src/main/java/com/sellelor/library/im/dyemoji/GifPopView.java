/*
 * Shows a dynamic emoji GIF from app assets in a square popup 150 dp on each side. createPopWindow
 * must run before either showPopView: it inflates the layout, decodes the GIF and builds the
 * PopupWindow. One overload centres the popup above its anchor; the other drops it below the
 * anchor and closes it after two plays. Tapping the GIF closes the popup and notifies the
 * EmojiEventListener.
 */
package com.sellelor.library.im.dyemoji;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.DimenUtil;
import com.sellelor.library.im.R;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class GifPopView implements View.OnClickListener {

    private PopupWindow mPopupWindow;
    private Context mContext;
    private View rootView;
    private GifImageView gifView;

    private EmojiEventListener  emojiEventListener;
    private GifDrawable gifAssets;

    private static String TAG = "GifPopView";

    private static final int GIF_IMAGE_SIDE_LENGTH = 150;

    public GifPopView(Context context){
        mContext = context;

    }

    public void createPopWindow(String url){
        rootView = LayoutInflater.from(mContext).inflate(R.layout.im_gif_item_preview, null);
        gifView =(GifImageView) rootView.findViewById(R.id.im_gif_item_content_iv);
        LogUtil.d(TAG, "gif emoji path: " + url);
        try {
            // If the asset cannot be opened, the stack trace is printed and the view keeps no
            // image, but the popup is still built.
            gifAssets  = new GifDrawable(mContext.getResources().getAssets(),url); // gif 位于 assets 目录下
            gifView.setImageDrawable(gifAssets);
        }catch(IOException e){
            e.printStackTrace();
        }

        // Closes any popup still showing before mPopupWindow is replaced.
        dismiss();
        mPopupWindow = new PopupWindow(rootView);
        mPopupWindow.setWidth(DimenUtil.dip2px(mContext, GIF_IMAGE_SIDE_LENGTH));
        mPopupWindow.setHeight(DimenUtil.dip2px(mContext, GIF_IMAGE_SIDE_LENGTH));
        mPopupWindow.setOutsideTouchable(true);
        // Not focusable, so the popup does not take input focus from the window below it.
        mPopupWindow.setFocusable(false);

        mPopupWindow.setTouchable(true);
        gifView.setOnClickListener(this);
    }
    public void showPopView(View parentView ) {
        rootView.measure(0,0);
        rootView.getMeasuredWidth();
        int[] location = new int[2];
        parentView.getLocationOnScreen(location);
        // An anchor at screen x and y of 0 is taken as not placed, and nothing is shown.
        if(location[0] ==0 && location[1] == 0){
            return;
        }
        // x centres the popup on the anchor and y puts it 5 dp above it. Example: anchor at x 100,
        // width 60, popup 300 px gives x = 100 + 30 - 150 = -20.
        mPopupWindow.showAtLocation(parentView,Gravity.NO_GRAVITY,
                location[0]+parentView.getWidth()/2-DimenUtil.dip2px(mContext, GIF_IMAGE_SIDE_LENGTH)/2,
                location[1]-DimenUtil.dip2px(mContext, GIF_IMAGE_SIDE_LENGTH)  - DimenUtil.dip2px(mContext, 5));
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void showPopView(View parentView,int xoff,int yoff,int gravity){

        mPopupWindow.showAsDropDown(parentView, xoff, yoff,gravity);
        // With no decoded GIF the duration is 0 and the popup stays until dismissed.
        int time = gifAssets != null ? gifAssets.getDuration() : 0;
        // 播放两遍后隐藏
        Handler handler = new Handler();
        if (time != 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, time*2);
        }
    }
    public GifImageView getGifView(){
        if(gifView != null)
            return gifView;
        else
            return null;
    }

    /**
     * Only a showing popup is closed and released; showing again after this needs a new
     * createPopWindow.
     */
    public void dismiss(){
        if((mPopupWindow != null)&& mPopupWindow.isShowing()){
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
    }

    public void  setDyEmojiListener(EmojiEventListener listener){
        emojiEventListener = listener;
    }

        // 接口监听
    public static interface EmojiEventListener {
        public void emojiPopClick();
    }

    @Override
    public void onClick(View v){

        // setDyEmojiListener must be called before the GIF is tapped, because the listener is
        // called with no null check.
        if(R.id.im_gif_item_content_iv == v.getId()){

            dismiss();
            emojiEventListener.emojiPopClick();
        }
    }
}
