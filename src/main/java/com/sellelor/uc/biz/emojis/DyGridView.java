/*
 * Shows one page of a built-in animated emoji package, with tap-to-send and a press-and-slide
 * preview. setPackageInfo supplies the package and the page index. A grid position becomes an item
 * index by adding the page index times DYNAMIC_EMOJI_PAGE_NUM. A long press records the window
 * position of each visible cell and opens a GifPopView preview; ACTION_MOVE then moves the
 * highlight and preview to the cell under the finger, and ACTION_UP closes the preview. A tap
 * builds an EmojiContent from the package id and the item's emIndex and passes it to the send
 * listener.
 */
package com.sellelor.uc.biz.emojis;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.chat.OnMessageSendListener;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DeviceUtil;
import com.sellelor.uc.thrift.EmojiContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class DyGridView extends GridView implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener
{
    private Context mContext;

    /**
     * Window position of the grid from the last long press, zeroed on release. ACTION_MOVE adds it
     * to the touch point so the result can be compared with the window positions in
     * emojiPositionList.
     */
    private int[] gvLocation = new int[] { 0, 0 };

    private List<View> viewList = new ArrayList<View>();

    private final int LONGPRESS_TIMEOUT = ViewConfiguration.getLongPressTimeout();

    private static String TAG = "DyGridView";

    /**
     * Cell positions under the keys "x" and "y", one per visible child, kept at the same index as
     * viewList. The list stays empty until a long press passes the package check.
     */
    private List<HashMap<String, Integer>> emojiPositionList = new ArrayList<HashMap<String, Integer>>();

    /**
     * Package plus page index. Until it is set, long presses show nothing and taps send nothing.
     */
    private SelectPackgeInfo packgeInfo;
    
    /**
     * Items per page: an item index is the page index times this, plus the grid position.
     */
    private static final int DYNAMIC_EMOJI_PAGE_NUM = 8;

    private final static int GRID_ITEM_WIDTH = 55;

    private GifPopView gifPopView;

    private GifImageView gifImageView;

    private OnMessageSendListener msgSenderListener;

    public DyGridView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    public DyGridView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public DyGridView(Context context)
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

    public void setPackageInfo(SelectPackgeInfo packgeInfo)
    {
        this.packgeInfo = packgeInfo;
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
            // Returns touch interception to the parent now that the gesture is over.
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

                // Hit-tests against a square of GRID_ITEM_WIDTH dp measured from each recorded
                // corner, in window coordinates.
                if ((x >= left && x <= left + DeviceUtil.dip2px(mContext, GRID_ITEM_WIDTH) && (y >= top && y <= top
                        + DeviceUtil.dip2px(mContext, GRID_ITEM_WIDTH))))
                {
                    // The gif view's id holds the index of the cell already previewed. Staying on
                    // that cell returns early, so the popup is not recreated on every move.
                    if (i == gifImageView.getId())
                    {
                        return false;
                    }

                    gifImageView.setId(i);

                    LinearLayout child = (LinearLayout) viewList.get(i);
                    child.getChildAt(0).setBackgroundDrawable(
                            mContext.getResources().getDrawable(R.drawable.emoji_icon_pressed_bg));
                    // Passes the child index i as the grid position, which showDyWindow then
                    // offsets by the page.
                    showDyWindow(viewList.get(i), i);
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
        LogUtil.d(TAG, "onItemLongClick id: " + id);
        parent.getLocationInWindow(gvLocation);

        emojiPositionList.clear();

        viewList.clear();

        // Stops the parent from intercepting the following moves, so the finger can slide across
        // cells without the parent scrolling.
        this.getParent().requestDisallowInterceptTouchEvent(true);

        // Returning true still consumes the long press, so no tap follows even when there is
        // nothing to preview.
        if (packgeInfo == null || packgeInfo.pkg == null)
        {
            return true;
        }

        showDyWindow(view, position);
        if (gifPopView == null)
        {
            return true;
        }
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

                // Marks the pressed cell as the one being previewed, so ACTION_MOVE does not
                // reopen it.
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

        // Expects packgeInfo and its pkg to be non-null. Both callers reach this point only after
        // onItemLongClick has checked them.
        int total = packgeInfo.pkg.items.size();

        // For example, page index 2 and grid position 3 give item 2 * 8 + 3 = 19; with only 18
        // items, nothing is shown.
        int itemPos = packgeInfo.index * DYNAMIC_EMOJI_PAGE_NUM + position;
        if (itemPos < total)
        {
            EmojiItem item = packgeInfo.pkg.items.get(itemPos);
            // Copies the package's isAsserts flag onto the item before the preview uses its path.
            item.isAsserts = packgeInfo.pkg.isAsserts;
            if(gifPopView != null)
                gifPopView.dismiss();

            gifPopView = new GifPopView(mContext);
            gifPopView.createPopWindow(item.path);
            gifPopView.showPopView(parentView);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        if (packgeInfo == null || packgeInfo.pkg == null)
        {
            return;
        }

        int total = packgeInfo.pkg.items.size();

        int itemPos = packgeInfo.index * DYNAMIC_EMOJI_PAGE_NUM + position;
        if (itemPos < total)
        {
            EmojiItem item = packgeInfo.pkg.items.get(itemPos);
            if (msgSenderListener != null)
            {
                EmojiContent content = new EmojiContent();
                // Type 0, with the package id and the item's emIndex, identifies the emoji. Each
                // IsSet flag marks its field as present in the serialized message.
                content.setType((byte) 0); // type
                content.setPackageId(packgeInfo.pkg.packageId); // packageId
                content.setPackageIdIsSet(true);
                content.setEmIndex(item.emIndex);
                content.setEmIndexIsSet(true);

                msgSenderListener.onEmojiSend(content);
            }
        }
    }

}
