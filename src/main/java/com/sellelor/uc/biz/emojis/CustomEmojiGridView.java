/*
 * Shows a grid of custom emoji images, whose items come from setData, with a press-and-slide
 * preview. A long press records the window position of each visible cell, takes the touch stream
 * from the parent and opens a GifPopView preview. Each later ACTION_MOVE hit-tests the finger
 * against those cells, highlights the one underneath and reopens the preview for it. ACTION_UP
 * closes the preview and restores every cell. A plain tap either opens ExpressionManagerActivity
 * for the resource item or hands the image to the send listener.
 */
package com.sellelor.uc.biz.emojis;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.chat.ExpressionManagerActivity;
import com.sellelor.uc.activity.chat.OnMessageSendListener;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DeviceUtil;
import com.sellelor.uc.base.util.ImageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class CustomEmojiGridView extends GridView implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener
{
    private Context mContext;

    /**
     * Window position of the grid, filled on long press and zeroed on release. ACTION_MOVE adds it
     * to the touch point to turn grid-local coordinates into window coordinates.
     */
    private int[] gvLocation = new int[] { 0, 0 };

    /**
     * Visible cells from the last long press, in the same order as emojiPositionList, so one index
     * i addresses both.
     */
    private List<View> viewList = new ArrayList<View>();

    private static String TAG = "CustomEmojiGridView";

    /**
     * Window position of each cell under the keys "x" and "y". It stays empty until a long press
     * fills it, so ACTION_MOVE does nothing before that.
     */
    private List<HashMap<String, Integer>> emojiPositionList = new ArrayList<HashMap<String, Integer>>();

    public List<CustomEmojiItem> data;
    
    private static final int DYNAMIC_EMOJI_PAGE_NUM = 8;

    private final static int GRID_ITEM_WIDTH = 55;

    private GifPopView gifPopView;

    private GifImageView gifImageView;

    private OnMessageSendListener msgSenderListener;

    public CustomEmojiGridView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    public CustomEmojiGridView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public CustomEmojiGridView(Context context)
    {
        super(context);
        init(context);
    }

    private void init(Context context)
    {
        mContext = context;

        setOnItemLongClickListener(this);

        setOnItemClickListener(this);
    }

    public void setSenderListener(OnMessageSendListener listener)
    {
        msgSenderListener = listener;
    }

    public GifPopView getPopView()
    {
        return gifPopView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {

        switch (event.getAction())
        {
        case MotionEvent.ACTION_DOWN:
            break;

        case MotionEvent.ACTION_UP:
            LogUtil.d(TAG, "action_up");
            if (gifPopView != null)
            {
                gifPopView.dismiss();
            }
            for (int i = 0; i < 2; i++)
            {
                gvLocation[i] = 0;
            }
            int count = viewList.size();

            for (int i = 0; i < count; i++)
            {
                LinearLayout item = (LinearLayout) viewList.get(i);
                item.getChildAt(0).setBackgroundDrawable(
                        mContext.getResources().getDrawable(R.drawable.emoji_icon_normal_bg));
            }
            // Gives the parent its touch interception back, undoing the call made on long press.
            this.getParent().requestDisallowInterceptTouchEvent(false);
            break;

        case MotionEvent.ACTION_MOVE:
            float x = gvLocation[0] + event.getX();
            float y = gvLocation[1] + event.getY();

            for (int i = 0; i < emojiPositionList.size(); i++)
            {
                HashMap<String, Integer> map = emojiPositionList.get(i);
                int left = map.get("x");
                int top = map.get("y");

                // Each cell is treated as a square GRID_ITEM_WIDTH dp wide. For example, if dip2px
                // turns 55 dp into 110 px, a cell whose left edge is at 100 covers x from 100 to
                // 210.
                if ((x >= left && x <= left + DeviceUtil.dip2px(mContext, GRID_ITEM_WIDTH) && (y >= top && y <= top
                        + DeviceUtil.dip2px(mContext, GRID_ITEM_WIDTH))))
                {
                    // The gif view's id holds the child index of the cell being previewed. Sliding
                    // within that cell returns at once, so the preview is not rebuilt on every
                    // move.
                    if (i == gifImageView.getId())
                    {
                        LogUtil.d(TAG, "current id: " + i);
                        return false;
                    }

                    gifImageView.setId(i);

                    LinearLayout child = (LinearLayout) viewList.get(i);
                    child.getChildAt(0).setBackgroundDrawable(
                            mContext.getResources().getDrawable(R.drawable.emoji_icon_pressed_bg));
                    // Child index i is offset by the first visible position to get the index into
                    // data.
                    showDyWindow(viewList.get(i), getFirstVisiblePosition() + i);
                }
                else
                {
                    LinearLayout child = (LinearLayout) viewList.get(i);
                    child.getChildAt(0).setBackgroundDrawable(
                            mContext.getResources().getDrawable(R.drawable.emoji_icon_normal_bg));
                }

            }
            break;
        }

        return super.onTouchEvent(event);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Fills gvLocation with the grid's window position for the coordinate conversion in
        // ACTION_MOVE.
        parent.getLocationInWindow(gvLocation);

        emojiPositionList.clear();

        viewList.clear();

        // Keeps the parent from intercepting the moves that follow, so sliding updates the preview
        // instead of scrolling the parent.
        this.getParent().requestDisallowInterceptTouchEvent(true);

        showDyWindow(view, position);
        
        // Without a popup there is no gif view to mark, so no cell positions are recorded.
        if(gifPopView == null)
            return true;
        
        gifImageView = gifPopView.getGifView();

        int first = parent.getFirstVisiblePosition();
        int last = parent.getLastVisiblePosition();

        // getChildAt counts from the first visible position, so this visits each of the last -
        // first + 1 visible children.
        for (int i = 0; i <= last - first; i++)
        {
            HashMap<String, Integer> posMap = new HashMap<String, Integer>();

            View tmpView = parent.getChildAt(i);

            int[] location = new int[2];
            if (tmpView != null)
            {
                viewList.add(i, tmpView);

                if (tmpView == view && gifImageView != null)
                {
                    gifImageView.setId(i);
                }

                tmpView.getLocationInWindow(location);

                posMap.put("x", location[0]);
                posMap.put("y", location[1]);

                emojiPositionList.add(posMap);
            }
        }

        return true;
    }

    private void showDyWindow(View parentView, int position)
    {
        // position is an index into data, so setData must have been called before any long press
        // or move.
        CustomEmojiItem item = data.get(position);
        if(gifPopView != null)
            gifPopView.dismiss();

        // Any open preview is closed first; a new one is built only when the item has a thumbnail.
        if (item.thumbnail != null)
        {
            gifPopView = new GifPopView(mContext);
            gifPopView.createPopWindow(item);
            gifPopView.showPopView(parentView);
        }
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
    {
        CustomEmojiItem emojiItem = data.get(position);

        if (emojiItem.isResource)
        {
            // mContext must be an Activity, because the result is requested through
            // startActivityForResult with REQUEST_CODE_MANAGER.
            Intent intent = new Intent(mContext, ExpressionManagerActivity.class);
            ((Activity) mContext).startActivityForResult(intent, REQUEST_CODE_MANAGER);
        }
        else
        {
            if (msgSenderListener != null)
            {
                msgSenderListener.onImageSend(ImageUtil.getMediaInfoOfImage(emojiItem));
            }
        }

    }

    public void setData(List<CustomEmojiItem> data)
    {
        this.data = data;
    }
    
    /**
     * Request code for ExpressionManagerActivity; the hosting Activity receives it back in
     * onActivityResult.
     */
    public static final int REQUEST_CODE_MANAGER = 255;

}
