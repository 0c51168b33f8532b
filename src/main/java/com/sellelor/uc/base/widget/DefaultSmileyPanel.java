/*
 * Hidden-by-default panel that pages a fixed set of smiley drawables through a ViewPager of 7 by 3
 * grids with a row of dot indicators, and edits an EmojiIconEditText when a smiley or the delete
 * button is tapped. The two-argument constructor inflates the layout and calls init, which
 * computes the page count and builds one grid and one dot per page; each grid gets its adapter
 * lazily in selectPage. setChatMsgTV must be called before any tap, since it installs the select
 * listener and both tap paths use the text field. show and hidden toggle visibility, show
 * reselecting page 0.
 */
package com.sellelor.uc.base.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sellelor.uc.R;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.ExpressionUtil;

import java.util.ArrayList;
import java.util.List;

public class DefaultSmileyPanel extends LinearLayout {
    public static final String TAG = "SmileyPanel";
    private Context context;
    private LayoutInflater inflater;
    private ViewPager viewPager;
    private EmojiIconEditText chatMsgTV;
    onDelBtnClickListener delBtnClickListener;
    onItemSelectListener itemSelectListener;
    private ImageButton delBtn;
    private LinearLayout pageSelect;

    /**
     * Each page holds 21 slots; this count drives the page math in init, selectPage and the item
     * click listener.
     */
    final int gridColumns = 7;
    final int gridRows = 3;
    final int itemsPerPage = gridColumns * gridRows;
    private int pageNum;
    private String[] smileyNameArray;
    private int[] smileyIdArray;
    private List<GridView> grids;
    private List<ImageView> pages;

    /**
     * Keeps the dot indicators and lazily filled grids in step with swipes through selectPage.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int page) {
            LogUtil.d(TAG, "onPageSelected->page = %d", page);
            selectPage(page);
        }

        @Override
        public void onPageScrolled(int currentPage, float currentOffset, int offsetPixel) {
            LogUtil.d(TAG, "onPageScrolled->currentPage = %d", currentPage);
        }

        @Override
        public void onPageScrollStateChanged(int currentPage) {
            LogUtil.d(TAG, "onPageScrollStateChanged->currentPage = %d", currentPage);
        }
    };

    /**
     * Serves the grids built in init by position, so instantiateItem only attaches and destroyItem
     * only detaches them, and isViewFromObject can compare identity.
     */
    PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return pageNum;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            LogUtil.d(TAG, "destroyItem->position = %d", position);
            ((ViewPager) container).removeView(grids.get(position));
        }

        @Override
        public Object instantiateItem(View container, final int position) {
            LogUtil.d(TAG, "instantiateItem->position = %d", position);
            ((ViewPager) container).addView(grids.get(position));
            return grids.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    };

    /**
     * Delegates to the two-argument constructor, which does all the setup.
     */
    public DefaultSmileyPanel(Context context) {
        this(context, null);
    }

    @SuppressWarnings("deprecation")
    public DefaultSmileyPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    public DefaultSmileyPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // This inflater is kept for the page grids in init; the panel's own layout is inflated
        // through LayoutInflater.from.
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LayoutInflater.from(context).inflate(R.layout.chat_smiley_panel, this, true);
        pageSelect = (LinearLayout) findViewById(R.id.common_page_dots);
        viewPager = (ViewPager) findViewById(R.id.common_view_pager);
        delBtn = (ImageButton) findViewById(R.id.chat_smiley_delbtn);
        // Starts hidden until show is called.
        this.setVisibility(View.GONE);
        init();
    }

    private void init() {
        smileyNameArray = context.getResources().getStringArray(R.array.smiley_name_array);
        smileyIdArray = new int[]{R.drawable.bkx, R.drawable.wx, R.drawable.fn, R.drawable.bzd,
                R.drawable.bekc, R.drawable.dx, R.drawable.hx, R.drawable.mm, R.drawable.mxhx,
                R.drawable.zy, R.drawable.sx, R.drawable.bns, R.drawable.bz, R.drawable.byy,
                R.drawable.tst, R.drawable.cs, R.drawable.xs, R.drawable.yh, R.drawable.hh};

        // Ceiling division: 19 smileys give 19 % 21 = 19 > 0, so 19 / 21 + 1 = 1 page; 43 would
        // give 3.
        pageNum = smileyIdArray.length % itemsPerPage > 0 ? smileyIdArray.length / itemsPerPage + 1 : smileyIdArray.length / itemsPerPage;
        LogUtil.d(TAG, "init->pageNum = %d", pageNum);

        grids = new ArrayList<GridView>(pageNum);
        pages = new ArrayList<ImageView>(pageNum);

        for (int i = 0; i < pageNum; i++) {
            // Inflated without a parent because the pager attaches it later in instantiateItem.
            GridView grid = (GridView) inflater.inflate(R.layout.chat_smiley_page, null);
            grid.setNumColumns(gridColumns);
            grids.add(grid);

            ImageView page = new ImageView(context);
            // Dot size and margins are raw pixels, 15 by 15 with 10 on each side.
            LinearLayout.LayoutParams pageParams = new LinearLayout.LayoutParams(15, 15);
            pageParams.setMargins(10, 0, 10, 0);
            page.setLayoutParams(pageParams);
            page.setScaleType(ImageView.ScaleType.MATRIX);
            // selectPage marks the current dot by toggling the enabled state of views carrying
            // this background.
            page.setBackgroundResource(R.drawable.page_indicator_bg);
            pages.add(page);
            pageSelect.addView(page);
        }

        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(pageChangeListener);

        delBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onDelBtnClick();
            }

        });
    }

    public void show() {
        this.setVisibility(View.VISIBLE);
        this.viewPager.setVisibility(View.VISIBLE);
        // Dots are shown only for more than one page; the current 19 smileys fit on a single page.
        if (pageNum > 1) {
            pageSelect.setVisibility(View.VISIBLE);
        } else {
            pageSelect.setVisibility(View.GONE);
        }
        LogUtil.d(TAG, "panel.height = %d, pageSelect.height = %d", this.getHeight(),
                pageSelect.getHeight());
        // Page 0's grid is filled here on first show, since grid adapters are only created on
        // selection.
        selectPage(0);
    }

    public void hidden() {
        this.viewPager.setVisibility(View.GONE);
        this.pageSelect.setVisibility(View.GONE);
        this.setVisibility(View.GONE);
    }

    void selectPage(int page) {
        // Out-of-range pages are ignored, which also covers a page count of 0.
        if (page < 0 || page >= pageNum) {
            return;
        }
        for (int i = 0; i < pages.size(); i++) {
            if (i == page) {
                pages.get(i).setEnabled(true);
            } else {
                pages.get(i).setEnabled(false);
            }
        }

        GridView grid = grids.get(page);
        // Each grid's adapter is built once, on its first selection, and reused after that.
        if (grid.getAdapter() == null) {
            int length = smileyIdArray.length;
            int currentPagedItems = length;
            // Only the last page can be partial: on page 0 of 1 with 19 smileys, 19 - 0 * 21 = 19
            // ids are copied.
            if (page == pageNum - 1) {
                currentPagedItems = length - (page * itemsPerPage);
            } else {
                currentPagedItems = itemsPerPage;
            }
            // The buffer always has 21 slots, so the unfilled tail of a partial page stays 0 and
            // the adapter still reports 21 items.
            int[] pageSmileys = new int[itemsPerPage];
            System.arraycopy(smileyIdArray, page * itemsPerPage, pageSmileys, 0, currentPagedItems);

            grid.setAdapter(new SmileyAdapter(context, R.layout.chat_smiley_item, pageSmileys));
            // The listener gets the page number so it can turn a grid position back into a global
            // index.
            grid.setOnItemClickListener(new OnSmileyItemClickListener(page, itemsPerPage));
        }
        grid.invalidateViews();
    }


    /**
     * Adapter over raw drawable ids whose count, item and position lookups read the int array
     * instead of the ArrayAdapter's own list, which stays empty.
     */
    class SmileyAdapter extends ArrayAdapter<Integer> {
        private int[] smileyArray;

        public SmileyAdapter(Context context, int textViewResourceId, int[] resIdArray) {
            super(context, textViewResourceId);
            smileyArray = resIdArray;
            LogUtil.d(TAG, "SmileyAdapter");
        }

        @Override
        public int getCount() {
            return this.smileyArray.length;
        }

        @Override
        public Integer getItem(int position) {
            return smileyArray[position];
        }

        /**
         * Linear search returning the first matching position, or -1 when the id is absent.
         */
        @Override
        public int getPosition(Integer item) {
            for (int i = 0, count = getCount(); i < count; i++) {
                if (smileyArray[i] == item) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LogUtil.d(TAG, "getView->position = %d", position);
            int smiley = getItem(position);
            // Reuses the ImageView the grid recycles when one is offered, otherwise creates one
            // sized to fill its cell.
            ImageView image = (ImageView) convertView;
            if (image == null) {
                image = new ImageView(context);
                image.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }

            // Zero ids are the padding slots of a partial page and get no image set.
            if (smiley > 0) {
                image.setImageResource(smiley);
            }
            return image;
        }
    }

    /**
     * Maps a grid tap to a global smiley index: page 1, position 4 gives 1 * 21 + 4 = 25.
     */
    class OnSmileyItemClickListener implements AdapterView.OnItemClickListener {
        private int curPage;
        private int curPageCount;

        public OnSmileyItemClickListener(int page, int count) {
            curPage = page;
            curPageCount = count;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            int smileyIndex = (curPage * itemsPerPage) + position;

            // Padding slots land past the array end and are only logged, e.g. position 20 on page
            // 0 gives 20, beyond the 19 ids; the name array is read at the same index, so the
            // string array resource needs at least as many entries as smileyIdArray.
            if (smileyIndex >= 0 && smileyIndex < smileyIdArray.length) {
                itemSelectListener.onSelect(smileyIdArray[smileyIndex], smileyNameArray[smileyIndex]);
            } else {
                LogUtil.i(TAG, "onItemClick->not  found smiley at position %d", smileyIndex);
            }
        }
    }

    /**
     * Binds the target field and installs the delete and select listeners, both of which read
     * chatMsgTV when they run.
     */
    public void setChatMsgTV(EmojiIconEditText chatMsgTV) {
        this.chatMsgTV = chatMsgTV;
        setListenerForSmileyPanel();
    }

    /**
     * Stores a listener object that routes to onDelBtnClick; the delete button's own click handler
     * calls onDelBtnClick directly.
     */
    public void setOnDelBtnClickListener() {
        delBtnClickListener = new onDelBtnClickListener() {
            @Override
            public void onClick() {
                onDelBtnClick();
            }
        };
    }

    private void onDelBtnClick() {
        LogUtil.d(TAG, "onClick->delBtn clicked");
        // getSelectionStart is negative when there is no cursor, so deletion then works from the
        // end of the text.
        int curIndex = this.chatMsgTV.getSelectionStart();
        if (curIndex < 0) {
            curIndex = this.chatMsgTV.length();
        }
        LogUtil.i(TAG, "delSmiley-> index = %d", curIndex);
        // If the caret sits exactly at the end of an image span, the whole smiley
        // text is removed at once. Otherwise one character before the caret is deleted. For
        // example, a span over 2..8 with the caret at 8 deletes 2..8.
        if (curIndex > 0) {
            // Collects every image span overlapping the range from the start of the text to the
            // caret.
            ImageSpan[] spans = chatMsgTV.getEditableText().getSpans(0, curIndex, ImageSpan.class);
            if (spans == null || spans.length <= 0) {
                chatMsgTV.getEditableText().delete(curIndex - 1, curIndex);
            } else {
                // Starts from the last span returned and switches to any span ending exactly at
                // the caret; if several end there, the last one checked wins.
                ImageSpan span = spans[spans.length - 1];
                for (ImageSpan s : spans) {
                    if (chatMsgTV.getEditableText().getSpanEnd(s) == curIndex) {
                        span = s;
                    }
                }
                int startIndex = chatMsgTV.getEditableText().getSpanStart(span);
                int endIndex = chatMsgTV.getEditableText().getSpanEnd(span);
                LogUtil.i(TAG, "delSmiley->startIndex = %d, endIndex = %d", startIndex,
                        endIndex);
                // A span that does not end at the caret, e.g. one the caret sits inside, falls
                // back to deleting a single character.
                if (endIndex == curIndex) {
                    chatMsgTV.getEditableText().delete(startIndex, endIndex);
                    chatMsgTV.getEditableText().removeSpan(span);
                } else {
                    chatMsgTV.getEditableText().delete(curIndex - 1, curIndex);
                }
            }
        }
    }

    public void setOnItemSelectListener() {
        this.itemSelectListener = new onItemSelectListener() {
            @Override
            public void onSelect(int smileyResId, String smileyName) {
                LogUtil.d(TAG, "onSelect->select smiley smileyResId = %d, %s", smileyResId, smileyName);

                // The helper's result carries the smiley name as text with its image span; it is
                // inserted at the caret, or appended when there is no caret.
                SpannableString span = ExpressionUtil.expressionToString(context, smileyResId, smileyName);
                int curIndex = chatMsgTV.getSelectionStart();
                if (curIndex >= 0) {
                    chatMsgTV.getEditableText().insert(curIndex, span);
                } else {
                    chatMsgTV.append(span);
                }
                LogUtil.i(TAG, "smileyStr = %s", span.toString());
            }
        };
    }

    /**
     * Called from setChatMsgTV; each call replaces both listeners with new ones.
     */
    public void setListenerForSmileyPanel() {
        setOnDelBtnClickListener();
        setOnItemSelectListener();
    }

    public interface onDelBtnClickListener {
        void onClick();
    }

    public interface onItemSelectListener {
        void onSelect(int smileyResId, String smileyName);
    }
}
