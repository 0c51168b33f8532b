/*
 * Grid page of dynamic emoji. A tap sends a DyEmojiData for the item through the message listener.
 * A long press opens a GifPopView preview and records the window position of each visible cell.
 * Later finger moves highlight and preview the cell under the finger, and lifting the finger
 * closes the preview and resets every background. setPackageInfo must be called first: the item
 * for a cell is found from the page index times 8 plus the cell position.
 */
package com.sellelor.library.im.dyemoji;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.DimenUtil;
import com.sellelor.library.im.R;
import com.sellelor.library.im.data.DyEmojiData;
import com.sellelor.library.im.listener.OnMessageSendListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class DyGridView extends GridView implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private static String TAG = "DyGridView";

    // 每页动态表情的个数
    private static final int DYNAMIC_EMOJI_PAGE_NUM = 8;

    /** 表情的宽度 */
    private static final int GRID_ITEM_WIDTH = 55;

    private Context mContext;


    /**
     * Window position of the grid, filled on long press; it is added to the event's local x and y
     * so they can be compared with the cells' window positions.
     */
    private int[] gvLocation = new int[2];

    private GifImageView gifImageView;
    private OnMessageSendListener msgSenderListener;
    private GifPopView gifPopView;
    /**
     * viewList and emojiPositionList run in parallel, one entry per visible cell, and are rebuilt
     * on each long press.
     */
    private List<View> viewList = new ArrayList<View>();
    private List<HashMap<String,Integer>> emojiPositionList = new ArrayList<HashMap<String,Integer>>();
    private SelectPackgeInfo packgeInfo;

    private final int LONGPRESS_TIMEOUT = ViewConfiguration.getLongPressTimeout();

    public DyGridView(Context context) {
        super(context);
        this.init(context);
    }
    public DyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }
    public DyGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init(context);
    }

    /** 初始化 */
    private void init(Context context) {
        this.mContext = context;
        this.setOnItemLongClickListener(this);
        this.setOnItemClickListener(this);

    }
    public void setPackageInfo(SelectPackgeInfo info)
    {
        this.packgeInfo = info;
    }

    public void setSenderListener(OnMessageSendListener listener) {
        msgSenderListener = listener;
    }
    public GifPopView getPopView(){
        return gifPopView;
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                // 手指滑过的表情高亮并预览，其余恢复正常背景
                float x = gvLocation[0] + event.getX();
                float y = gvLocation[1] + event.getY();
                for(int i = 0; i < emojiPositionList.size(); i++ ){
                    HashMap<String,Integer> temp = emojiPositionList.get(i);
                    int viewX = temp.get("x");
                    int viewY = temp.get("y");
                    if(x >= viewX && x <= viewX + DimenUtil.dip2px(mContext,GRID_ITEM_WIDTH)
                            && y >= viewY && y<= viewY + DimenUtil.dip2px(mContext,GRID_ITEM_WIDTH)){

                       // The id of gifImageView marks which cell is previewed now; if the finger
                       // is still on that cell, returning false keeps the preview instead of
                       // rebuilding it.
                       if( i == gifImageView.getId() ) {
                           return false;
                       }
                        else
                       {
                           // gifImageView still points at the view from the long-press popup, so
                           // its id only serves as this marker.
                           gifImageView.setId(i);
                           LinearLayout tempLayout = (LinearLayout)viewList.get(i);
                           tempLayout.getChildAt(0).setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.emoji_icon_pressed_bg));
                           showDyWindow(viewList.get(i),i);

                       }
                    }
                    else{
                        LinearLayout tempLayout = (LinearLayout)viewList.get(i);
                        tempLayout.getChildAt(0).setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.emoji_icon_normal_bg));
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                LogUtil.d(TAG,"action_up");
                if(null != gifPopView)
                    gifPopView.dismiss();
                for(int i = 0; i < viewList.size(); i++) {
                    LinearLayout tempLayout = (LinearLayout) viewList.get(i);
                    tempLayout.getChildAt(0).setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.emoji_icon_normal_bg));
                }
                // Lets the parent intercept touches again, undoing the block set on long press.
                this.getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
        }

        // Every case except staying on the same cell also runs the normal GridView handling.
        return super.onTouchEvent(event);
    }


    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {

        LogUtil.d(TAG, "onItemLongClick" );
        // Positions are taken at long-press time, so the hit test during moves assumes the grid
        // has not scrolled since.
        adapterView.getLocationInWindow(gvLocation);
        emojiPositionList.clear();
        viewList.clear();
        // 让父视图不拦截触摸事件
        this.getParent().requestDisallowInterceptTouchEvent(true);
        // With no package the long press is still consumed, but no cell positions are recorded.
        if(packgeInfo == null || packgeInfo.pkg == null)
            return true;

        showDyWindow(view,position);
        // gifPopView stays null when no preview was ever made, for example when the first long
        // press lands on an empty cell past the last item.
        if(gifPopView == null)
            return true;
        gifImageView = gifPopView.getGifView();

        int firstVisiblePosition = adapterView.getFirstVisiblePosition();
        int lastVisiblePosition = adapterView.getLastVisiblePosition();
        // getChildAt is relative to the first visible cell, so j from 0 to count covers each
        // visible child; first 0 and last 7 give count 7 and 8 cells.
        int count = lastVisiblePosition - firstVisiblePosition;
        for(int j = 0; j <= count; j++) {

            HashMap<String, Integer> tempHashMap = new HashMap<String, Integer>();
            View tempView = adapterView.getChildAt(j);
            int[] location = new int[2];
            if(null != tempView) {

                viewList.add(j, tempView);
                // Records the pressed cell's index as the current preview marker.
                if( tempView == view && null != gifImageView ) {
                    gifImageView.setId(j);
                }
                tempView.getLocationInWindow(location);
                tempHashMap.put("x",location[0]);
                tempHashMap.put("y",location[1]);

                emojiPositionList.add(tempHashMap);
            }
        }

        return true;
    }
    private void showDyWindow(View view,int position){
        int itemSize = packgeInfo.pkg.items.size();
        int index = packgeInfo.index * DYNAMIC_EMOJI_PAGE_NUM + position;
        if(index < itemSize) {
            EmojiItem emojiItem = packgeInfo.pkg.items.get(index);
            // The item copies the package's asset flag, because GifPopView loads its path from
            // assets.
            emojiItem.isAsserts = packgeInfo.pkg.isAsserts;
            if(gifPopView != null) {
                gifPopView.dismiss();
            }
            // A new popup is built for each preview, and the previous one is dismissed above.
            gifPopView =  new GifPopView(mContext);
            gifPopView.createPopWindow(emojiItem.path);
            gifPopView.showPopView(view);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
        if(packgeInfo == null || packgeInfo.pkg == null){
            return;
        }
        int itemSize = packgeInfo.pkg.items.size();

        // Taps on cells past the last item of the package are ignored.
        if ((packgeInfo.index * DYNAMIC_EMOJI_PAGE_NUM + index) < itemSize) {
            EmojiItem emojiItem = packgeInfo.pkg.items.get(packgeInfo.index * DYNAMIC_EMOJI_PAGE_NUM + index);
            if(msgSenderListener != null){
                DyEmojiData data = new DyEmojiData();
                data.type = 0;
                data.packageId = packgeInfo.pkg.packageId;
                data.emIndex = emojiItem.emIndex;
                msgSenderListener.onEmojiSend(data);
            }
        }


    }
}
