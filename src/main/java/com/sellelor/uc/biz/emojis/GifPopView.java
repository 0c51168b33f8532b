/*
 * Shows a small square popup that previews an emoji next to a chosen view. One of the
 * createPopWindow overloads must run first. It inflates the preview layout and builds a new
 * PopupWindow, either decoding a GIF from the assets or setting a thumbnail from a
 * CustomEmojiItem. A showPopView overload then displays that window. The window, the image view
 * and the decoded GIF are kept in fields, so each create call replaces them after dismissing the
 * earlier window. Tapping the image dismisses the popup and notifies the registered
 * EmojiEventListener.
 */
package com.sellelor.uc.biz.emojis;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.sellelor.uc.R;
import com.sellelor.uc.base.util.DimenUtil;
import com.sellelor.uc.base.util.ImageUtil;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class GifPopView implements View.OnClickListener
{
    private static String TAG = "GifPopView";
    /**
     * Side length in dp of the square popup; it is converted with DimenUtil.dp2px for both sizing
     * and positioning.
     */
    private final static int GIF_IMAGE_SIDE_LENGTH = 150;
    private Context mContext;
    private View rootView;
    private GifImageView gifView;
    private PopupWindow mPopupWindow;
    /**
     * Set only by the path overload; its duration drives the auto-dismiss delay in the
     * four-argument showPopView.
     */
    private GifDrawable gifAssets;
    private EmojiEventListener emojiEventListener;

    public interface EmojiEventListener
    {
        void emojiPopClick();
    }

    public GifPopView(Context context)
    {
        this.mContext = context;
    }

    public void createPopWindow(String gifPath)
    {
        rootView = LayoutInflater.from(mContext).inflate(R.layout.gif_item_preview_layout, null);
        gifView = (GifImageView) rootView.findViewById(R.id.gifview_item);
        try
        {
            // gifPath is an asset path, like the ones DynamicEmojiParser builds. If decoding fails
            // the stack trace is printed and the popup is still built, with no image set.
            gifAssets = new GifDrawable(mContext.getResources().getAssets(), gifPath);
            gifView.setImageDrawable(gifAssets);
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        // Dismisses any window from an earlier create call before the field is overwritten, so
        // that window is not left showing with no reference to it.
        dismiss();
        mPopupWindow = new PopupWindow(rootView);
        mPopupWindow.setWidth(DimenUtil.dp2px(GIF_IMAGE_SIDE_LENGTH));
        mPopupWindow.setHeight(DimenUtil.dp2px(GIF_IMAGE_SIDE_LENGTH));
        mPopupWindow.setOutsideTouchable(true);
        // The popup does not take focus, so key input stays with the window that shows it.
        mPopupWindow.setFocusable(false);
        mPopupWindow.setTouchable(true);
        gifView.setOnClickListener(this);
    }

    public void createPopWindow(CustomEmojiItem item)
    {
        rootView = LayoutInflater.from(mContext).inflate(R.layout.gif_item_preview_layout, null);
        gifView = (GifImageView) rootView.findViewById(R.id.gifview_item);
        // The thumbnail is Base64 data that ImageUtil decodes; no GIF is loaded, so gifAssets is
        // not changed.
        ImageUtil.setThumbByBase64Data(gifView, item.thumbnail);

        dismiss();
        mPopupWindow = new PopupWindow(rootView);
        mPopupWindow.setWidth(DimenUtil.dp2px(GIF_IMAGE_SIDE_LENGTH));
        mPopupWindow.setHeight(DimenUtil.dp2px(GIF_IMAGE_SIDE_LENGTH));
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(false);
        mPopupWindow.setTouchable(true);
        gifView.setOnClickListener(this);
    }

    /**
     * Needs an earlier createPopWindow call, because it uses rootView and mPopupWindow.
     */
    public void showPopView(View selectedView)
    {
        rootView.measure(0, 0);
        int measuredWidth = rootView.getMeasuredWidth();
        int[] location = new int[2];
        selectedView.getLocationOnScreen(location);
        // Shows nothing when both screen coordinates are 0, for example when the anchor is not
        // laid out yet.
        if (location[0] == 0 && location[1] == 0)
        {
            return;
        }
        // Centres the popup over the anchor. With an anchor at x=100, width 60, and 150dp equal to
        // 300px: xOff = 100 + 30 - 150 = -20. The y offset puts the popup's bottom edge 5dp above
        // the anchor's top.
        int xOff = location[0] + selectedView.getWidth() / 2 - DimenUtil.dp2px(GIF_IMAGE_SIDE_LENGTH) / 2;
        // Gravity.NO_GRAVITY measures the offsets from the top-left of the window.
        mPopupWindow.showAtLocation(selectedView, Gravity.NO_GRAVITY, xOff, location[1] - DimenUtil.dp2px(GIF_IMAGE_SIDE_LENGTH) - DimenUtil.dp2px(5));
    }


    /**
     * The gravity overload of showAsDropDown needs API 19. A GIF that was not loaded counts as
     * duration 0.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void showPopView(View selectedView, int offsetX, int offsetY, int gravity)
    {
        mPopupWindow.showAsDropDown(selectedView, offsetX, offsetY, gravity);
        int leng = gifAssets != null ? gifAssets.getDuration() : 0;
        // The Handler binds to the calling thread's Looper. The delay is twice the GIF duration in
        // ms: an 800 ms GIF closes after 1600 ms. With duration 0 the popup stays open until it is
        // dismissed.
        Handler handler = new Handler();
        if (leng != 0)
        {
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    dismiss();
                }
            }, leng * 2);
        }
    }

    /**
     * Returns null until a createPopWindow call has run.
     */
    public GifImageView getGifView()
    {
        if (gifView != null)
        {
            return gifView;
        } else
        {
            return null;
        }
    }

    /**
     * Clearing the field makes repeated calls do nothing, and it lets showPopView's delayed
     * dismiss run harmlessly after a manual one.
     */
    public void dismiss()
    {
        if (mPopupWindow != null)
        {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
    }

    public void setDyEmojiListener(EmojiEventListener emojiEventListener)
    {
        this.emojiEventListener = emojiEventListener;
    }

    @Override
    public void onClick(View v)
    {

        switch (v.getId())
        {
            // Only the preview image is handled here; both create overloads register this listener
            // on it.
            case R.id.gifview_item:
                dismiss();
                if (emojiEventListener != null)
                {
                    emojiEventListener.emojiPopClick();
                }
                break;
            default:
                break;

        }
    }

}
