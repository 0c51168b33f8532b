/*
 * Builds a swipeable emoji keyboard: a ViewPager whose first basePageNum pages are 3x7 grids of
 * built-in emoji icons ending in a delete key, followed, when dynamic emoji is enabled, by 2x4
 * grids for each non-empty emoji package. init computes the page counts, creates one tab per
 * non-empty package and one GridView per page, and installs the pager adapter. selectPage, driven
 * by onPageSelected, then fills the chosen grid and refreshes the page dots and tab highlight
 * through refreshPageSelect. getCurrentPackage maps a pager position past the built-in pages to a
 * package and a page within it. Built-in taps edit the EmojiIconEditText given to setChatMsgTV,
 * and dynamic grids receive the OnMessageSendListener from initListener.
 */
package com.sellelor.library.im.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellelor.base.emoji.EmojiData;
import com.sellelor.base.emoji.EmojiFactory;
import com.sellelor.base.emoji.EmojiIconEditText;
import com.sellelor.base.emoji.EmojiIconSpan;
import com.sellelor.base.emoji.EmojiParser;
import com.sellelor.base.local.DeviceUtil;
import com.sellelor.base.local.LocalBitmapLoader;
import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.DimenUtil;
import com.sellelor.base.util.StrUtil;
import com.sellelor.library.im.R;
import com.sellelor.library.im.dyemoji.DyGridView;
import com.sellelor.library.im.dyemoji.DynamicEmojiManager;
import com.sellelor.library.im.dyemoji.EmojiItem;
import com.sellelor.library.im.dyemoji.EmojiPackage;
import com.sellelor.library.im.dyemoji.SelectPackgeInfo;
import com.sellelor.library.im.listener.OnMessageSendListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts GONE from the constructor; callers toggle it with show and hidden, and must call
 * setChatMsgTV before its keys act on any text.
 */
public class SmileyPanel extends LinearLayout
{
    public static final String TAG = "SmileyPanel";

    private final int smileyCountPerRow = 7;
    private final int rowNumPerPage = 3;
    /**
     * One cell of the 3x7 grid is kept for the delete key, so each built-in page shows 3*7-1 = 20
     * emojis and imageCountPerPage is 21.
     */
    private final int smileyCountPerPage = rowNumPerPage * smileyCountPerRow - 1;
    private final int imageCountPerPage = smileyCountPerPage + 1; // 包括删除按钮

    private LayoutInflater inflater = null;

    private Context context = null;
    private OnMessageSendListener msgSender;

    /**
     * Total pager pages: basePageNum built-in pages plus every page of each non-empty dynamic
     * package; the pager adapter's getCount reads it directly.
     */
    private int pageNum;
    /**
     * Last page passed to selectPage; show uses it to decide whether to restore a package page.
     */
    private int currentPage;

    private ViewPager viewPager; // 手势左右滑动的viewpager
    private LinearLayout pageSelect;

    private boolean enableDynamicEmoji = false;

    /**
     * One grid per pager position, built in init and handed to the pager again and again rather
     * than recreated; positions below basePageNum hold built-in grids, the rest DyGridView grids.
     */
    private List<GridView> gridViewList;

    /**
     * Dot indicators for the current group of pages, rebuilt on every refreshPageSelect.
     */
    private List<ImageView> pages;

    private Integer[] emojiResIdArray;
    private int emojiCount = 0;

    private LinearLayout baseEmojily;
    private LinearLayout dynamicEmojily;

    private List<EmojiPackage> dynamicEmojis;
    private int basePageNum; //logo包页数

    /**
     * Target input field; the delete and select handlers both read it when they fire.
     */
    private EmojiIconEditText chatMsgTV;

    /**
     * Set by setOnItemSelectListener; OnSmileyItemClickListener calls it for each emoji tap.
     */
    onItemSelectListener itemSelectListener;

    onDelBtnClickListener delBtnClickListener;

    private final int dyemjCountPerRow = 4;
    private final int dyemjRowNumPerPage = 2;
    /**
     * Dynamic packages page in 2x4 grids of 8 items, with no delete cell.
     */
    private final int dyemjCountPerPage = dyemjRowNumPerPage * dyemjCountPerRow;

    public SmileyPanel(Context context)
    {
        this(context, null);
    }

    public SmileyPanel(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    /**
     * Inflates the panel layout into itself and looks up the pager, dot strip and both tab
     * containers before init, which needs them. No grid is filled yet; that happens in selectPage,
     * reached through show or a page change.
     */
    public SmileyPanel(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        this.context = context;
        inflater = (LayoutInflater)context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LayoutInflater.from(context).inflate(R.layout.im_chat_smiley_panel, this, true);

        pageSelect = (LinearLayout)findViewById(R.id.common_page_dots);
        viewPager = (ViewPager)this.findViewById(R.id.common_view_pager);
        baseEmojily = (LinearLayout)this.findViewById(R.id.base_emoji_ly);
        dynamicEmojily = (LinearLayout)this.findViewById(R.id.dynamic_emoji_ly);
        setVisibility(View.GONE);

        init();
    }

    /**
     * Rebuilds pages and tabs only when the flag actually changes, then fills page 0 and its dots;
     * passing the current value does nothing.
     */
    public void setEnableDynamicEmoji(boolean enableDynamicEmoji)
    {
        if (this.enableDynamicEmoji == enableDynamicEmoji)
        {
            return;
        }
        this.enableDynamicEmoji = enableDynamicEmoji;
        init();
        selectPage(0);
    }

    public void initListener(OnMessageSendListener msgSender)
    {
        this.msgSender = msgSender;
    }

    /**
     * Resets all paging state from scratch, so it can run again after the flag changes. Packages
     * come from the asset package list only when dynamic emoji is enabled, and a null list is
     * treated as empty.
     */
    private void init()
    {
        baseEmojily.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The base tab always returns to the first built-in page.
                viewPager.setCurrentItem(0);
            }
        });

        if (enableDynamicEmoji)
        {
            dynamicEmojis = DynamicEmojiManager.getInstance().getAssertsPackages();
            if (dynamicEmojis == null)
            {
                dynamicEmojis = new ArrayList<EmojiPackage>();
            }
        }
        else
        {
            dynamicEmojis = new ArrayList<EmojiPackage>();
        }

        emojiResIdArray = EmojiFactory.getEmojiResIdArray();
        emojiCount = emojiResIdArray.length;

        // Ceiling division: for 45 emojis, 45 % 20 = 5 > 0, so basePageNum = 45 / 20 + 1 = 3.
        basePageNum = ((emojiCount % smileyCountPerPage > 0)
                ? emojiCount / smileyCountPerPage + 1
                : emojiCount / smileyCountPerPage);
        LogUtil.d(TAG, "init->basePageNum = %d", basePageNum);

        // Dynamic pages are added onto this count in the loop below.
        pageNum = basePageNum;

        // Old tabs are cleared so that running init again does not duplicate them.
        dynamicEmojily.removeAllViews();
        for (int i = 0; i < dynamicEmojis.size(); i++)
        {
            final EmojiPackage pkg = dynamicEmojis.get(i);
            int count = pkg.items.size();
            // Empty packages get neither a tab nor pages; getCurrentPackage and refreshPageSelect
            // skip them the same way, so page and tab indices stay aligned.
            if (count > 0)
            {
                LinearLayout tab = new LinearLayout(context);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DimenUtil.dip2px(getContext(), 60), LayoutParams.MATCH_PARENT);
                tab.setLayoutParams(lp);
                tab.setGravity(Gravity.CENTER);
                tab.setBackgroundColor(getResources().getColor(R.color.base_tab_bg_grey));

                ImageView imagetab = new ImageView(context);
                lp = new LinearLayout.LayoutParams(DimenUtil.dip2px(getContext(), 26), DimenUtil.dip2px(getContext(), 26));
                lp.setMargins(DimenUtil.dip2px(getContext(), 17), 0, DimenUtil.dip2px(getContext(), 17), 0);
                imagetab.setLayoutParams(lp);

                tab.addView(imagetab);
                // The tag holds pageNum before this package's pages are added, which is the pager
                // position of its first page: with 3 built-in pages and a first package of 10
                // items, that tab is tagged 3 and the next non-empty package's tab 5.
                tab.setTag(pageNum);
                tab.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Jumping to the tagged position lets onPageSelected fill that page
                        // through selectPage.
                        int i = (Integer)v.getTag();
                        viewPager.setCurrentItem(i);
                    }
                });

                dynamicEmojily.addView(tab);

                if (pkg.isAsserts)
                {
                    LocalBitmapLoader.setAssertBitmap(context, pkg.logo, imagetab, R.mipmap.albums_default_icon);
                }
                else
                {
                    LocalBitmapLoader.setBitmap(context, pkg.logo, imagetab, R.mipmap.albums_default_icon);
                }
                // ceil(count / 8): 10 items give 1 + 1 = 2 pages, exactly 8 items give 1.
                int pagecount = (count % dyemjCountPerPage > 0) ? (count / dyemjCountPerPage + 1) : (count / dyemjCountPerPage);
                pageNum += pagecount;
            }
        }

        gridViewList = new ArrayList<GridView>(pageNum);

        // Built-in positions get 7-column grids, the rest 4-column grids; the dynamic layout's
        // root is later cast to DyGridView in selectPage and onPageScrolled, so it must be one.
        for (int i = 0; i < pageNum; i++)
        {
            if (i < basePageNum)
            {
                GridView gridView = (GridView)inflater.inflate(R.layout.im_chat_smiley_page, null);
                gridView.setNumColumns(7);
                gridView.setGravity(Gravity.CENTER);
                gridViewList.add(gridView);
            }
            else
            {
                GridView gridView = (GridView)inflater.inflate(R.layout.im_dynamic_emoji_grid_layout, this, false);
                gridView.setNumColumns(4);
                gridView.setGravity(Gravity.CENTER);
                gridViewList.add(gridView);
            }
        }

        // Setting the adapter again makes the pager pick up the new pageNum and grid list after a
        // rebuild.
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(pageChangeListener);
    }

    /**
     * Walks the non-empty packages, counting down the offset past the built-in pages by one per
     * package page. With 3 built-in pages and packages A (10 items, 2 pages), B (empty) and C (3
     * items, 1 page), position 5 gives offset 2; A's two pages bring it to 0, B is skipped, and
     * C's first page is returned with pkgIndex 2 and index 0. Built-in positions and positions
     * from pageNum on give null.
     */
    private SelectPackgeInfo getCurrentPackage(int currentPage)
    {
        if (dynamicEmojis == null || currentPage < basePageNum || currentPage >= pageNum)
        {
            return null;
        }
        int cuttentIndex = currentPage - basePageNum;
        for (int i = 0; i < dynamicEmojis.size(); i++)
        {
            EmojiPackage pkg = dynamicEmojis.get(i);
            int count = pkg.items.size();
            if (count > 0)
            {
                int pagecount = (count % dyemjCountPerPage > 0) ? (count / dyemjCountPerPage + 1) : (count / dyemjCountPerPage);
                for (int j = 0; j < pagecount; j++)
                {
                    if (cuttentIndex == 0)
                    {
                        SelectPackgeInfo select = new SelectPackgeInfo();
                        select.pkg = pkg;
                        select.pkgIndex = i; //标签所在view index
                        select.index = j; //在标签包中 page 位置
                        return select;
                    }
                    else
                    {
                        cuttentIndex--;
                        continue;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Clears the dot strip and resets every tab to the plain background, then rebuilds dots and
     * the highlight for the group holding currentPage: one dot per built-in page with the base tab
     * highlighted, or one dot per page of the selected package, with none when it has a single
     * page, and that package's tab highlighted.
     */
    private void refreshPageSelect(int currentPage)
    {
        pageSelect.removeAllViews();

        baseEmojily.setBackgroundColor(getResources().getColor(R.color.base_tab_bg_grey));

        for (int j = 0; j < dynamicEmojily.getChildCount(); j++)
        {
            LinearLayout tmp = (LinearLayout)dynamicEmojily.getChildAt(j);
            tmp.setBackgroundColor(getResources().getColor(R.color.base_tab_bg_grey));
        }

        pages = new ArrayList<ImageView>();
        if (currentPage < basePageNum)
        {
            // 创建dot页数标记
            for (int i = 0; i < basePageNum; i++)
            {
                ImageView imgv = new ImageView(this.context);
                // Dot size and margins are raw pixels, while the tabs go through DimenUtil.dip2px.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(7, 7);
                lp.setMargins(11, 11, 11, 11);
                imgv.setLayoutParams(lp);
                imgv.setScaleType(ScaleType.MATRIX);
                imgv.setBackgroundResource(R.drawable.page_indicator_bg);
                imgv.setEnabled(false);

                pages.add(imgv);
                pageSelect.addView(imgv);
            }

            // Only the current page's dot is enabled; the rest stay disabled from the loop above.
            pages.get(currentPage).setEnabled(true);

            baseEmojily.setBackgroundColor(getResources().getColor(R.color.base_tab_selbg_grey));
        }
        else
        {
            SelectPackgeInfo info = getCurrentPackage(currentPage);
            if(info != null && info.pkg != null)
            {
                int count = info.pkg.items.size();
                if (count <= 0)
                {
                    return;
                }
                int pagecount = ((count % dyemjCountPerPage > 0) ? (count / dyemjCountPerPage + 1) : (count / dyemjCountPerPage));
                // Guards the dot lookup below: info.index must be a valid page of this package.
                if (pagecount <= info.index || info.index < 0)
                {
                    return;
                }
                if (pagecount > 1)
                {
                    // 创建dot页数标记
                    for (int i = 0; i < pagecount; i++)
                    {
                        ImageView imgv = new ImageView(this.context);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(7, 7);
                        lp.setMargins(11, 11, 11, 11);
                        imgv.setLayoutParams(lp);
                        imgv.setScaleType(ScaleType.MATRIX);
                        imgv.setBackgroundResource(R.drawable.page_indicator_bg);
                        imgv.setEnabled(false);

                        pages.add(imgv);
                        pageSelect.addView(imgv);
                    }

                    pages.get(info.index).setEnabled(true);
                }

                // pkgIndex is the package's position in dynamicEmojis. Empty packages have no tab,
                // so only non-empty packages before it are counted for the tab index. getChildAt
                // returns null for an out-of-range index, hence the check.
                int tabIndex = 0;
                for (int k = 0; k < info.pkgIndex; k++)
                {
                    if (dynamicEmojis.get(k).items.size() > 0)
                    {
                        tabIndex++;
                    }
                }
                LinearLayout selectBtn = (LinearLayout)dynamicEmojily.getChildAt(tabIndex);
                if (selectBtn != null)
                {
                    selectBtn.setBackgroundColor(getResources().getColor(R.color.base_tab_selbg_grey));
                }
            }
        }

    }

    /**
     * Shows the panel, with the dot strip visible only when there is more than one page in total.
     * If the last selected page is a built-in one, page 0 is refilled and its dots rebuilt;
     * otherwise the pager is moved back to the saved package page after checking that it is still
     * within the adapter's count.
     */
    public void show()
    {
        setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.VISIBLE);

        if (pageNum > 1)
        {
            pageSelect.setVisibility(View.VISIBLE);
        }
        else
        {
            pageSelect.setVisibility(View.GONE);
        }
        LogUtil.d(TAG, "panel.height = %d, pageSelect.height = %d", getHeight(), pageSelect.getHeight());

        if (currentPage < basePageNum)
        {
            selectPage(0);
        }
        else
        {
            PagerAdapter adapter = viewPager.getAdapter();
            if (currentPage >= 0 && adapter != null && adapter.getCount() > currentPage)
            {
                viewPager.setCurrentItem(currentPage);
            }
        }
    }

    /**
     * Hides pager, dots and panel; currentPage is kept, so show can return to a package page.
     */
    public void hidden()
    {
        viewPager.setVisibility(View.GONE);
        pageSelect.setVisibility(View.GONE);
        setVisibility(View.GONE);
    }

    /**
     * a PagerAdapter to provide the views
     */

    PagerAdapter pagerAdapter = new PagerAdapter()
    {

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view == object;
        }

        @Override
        public int getCount()
        {
            // Reads pageNum live, so the count follows the latest init.
            return pageNum;
        }

        @Override
        public void destroyItem(View container, final int position, Object object)
        {
            LogUtil.d(TAG, "destroyItem->position = %d", position);
            ((ViewPager)container).removeView((View)object);
        }

        @Override
        public Object instantiateItem(View container, final int position)
        {
            // Adds the prebuilt grid for this position instead of inflating one and returns it as
            // the key that isViewFromObject compares by identity; destroyItem only detaches it, so
            // the grid and its adapter are kept for reuse.
            LogUtil.d(TAG, "instantiateItem->position = %d", position);
            ((ViewPager)container).addView(gridViewList.get(position));
            return gridViewList.get(position);

        }
    };

    /**
     * Keeps the panel in step with swipes and tab taps: each newly selected page is filled and its
     * dots refreshed through selectPage.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener()
    {

        @Override
        public void onPageSelected(int page)
        {
            LogUtil.d(TAG, "onPageSelected->page = %d", page);

            selectPage(page);
        }

        @Override
        public void onPageScrolled(int currentPage, float offset, int offsetPixels)
        {
            LogUtil.d(TAG, "onPageScrolled->currentPage = %d", currentPage);

            // The position given here is the leftmost page visible during the scroll; when it is a
            // dynamic page, any popup its DyGridView is showing is dismissed.
            if (currentPage >= basePageNum)
            {
                final DyGridView grid = (DyGridView)gridViewList.get(currentPage);
                if (grid.getPopView() != null)
                {
                    grid.getPopView().dismiss();
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state)
        {
            LogUtil.d(TAG, "onPageScrollStateChanged->state: ", state);
        }

    };

    /**
     * Ignores positions outside 0..pageNum-1. Otherwise records the page, refreshes dots and tabs,
     * then gives the page's grid a fresh adapter; it does not move the pager itself.
     */
    void selectPage(int page)
    {
        if (page < 0 || page >= pageNum)
        {
            return;
        }

        currentPage = page;
        refreshPageSelect(page);

        if (page < basePageNum)
        {
            GridView gridView = gridViewList.get(page);
            // Only the last built-in page can be short: with 45 emojis, page 2 holds 45 - 2*20 =
            // 5, and every other page holds 20.
            int curPageCount = page == basePageNum - 1 ? emojiCount - page * smileyCountPerPage : smileyCountPerPage;
            Integer[] array = new Integer[imageCountPerPage];
            // 让copy的数组最后一个是null,则最后一个默认为删除按钮
            System.arraycopy(emojiResIdArray, page * smileyCountPerPage, array, 0, curPageCount);

            // GridView默认放满全屏,所以如果这一页不足全屏,用空白填充
            if (curPageCount < smileyCountPerPage)
            {
                // In that example, cells 5 to 19 become blank icons, so the delete key still lands
                // in the final cell.
                for (int i = curPageCount; i < smileyCountPerPage; i++)
                {
                    array[i] = R.drawable.im_emoji_blank;
                }
            }

            // Cell 20, the 21st, is always the delete key; OnSmileyItemClickListener treats
            // position imageCountPerPage - 1 as delete.
            array[imageCountPerPage - 1] = R.mipmap.chat_smiley_del;

            gridView.setAdapter(new GridEmojiAdapter(array));
            gridView.setOnItemClickListener(new OnSmileyItemClickListener(page, imageCountPerPage));
            gridView.invalidateViews();
        }
        else
        {
            DyGridView gridView = (DyGridView)gridViewList.get(page);

            SelectPackgeInfo info = getCurrentPackage(page);
            if(info == null || info.pkg == null)
            {
                return;
            }
            int count = info.pkg.items.size();
            if (count <= 0)
            {
                return;
            }
            int pagecount = ((count % dyemjCountPerPage > 0) ? (count / dyemjCountPerPage + 1) : (count / dyemjCountPerPage));
            // The page index must fall inside the package's page count before an adapter is built.
            if (pagecount < 1 || pagecount <= info.index)
            {
                return;
            }

            gridView.setAdapter(new GridDynamicEmojiAdapter(info));
            // The grid receives the sender and the package info; what it does with them on a tap
            // is up to DyGridView.
            gridView.setSenderListener(msgSender);
            gridView.setPackageInfo(info);
            gridView.invalidateViews();
        }
    }

    /**
     * Maps a tap on a built-in grid: the last cell calls delBtnClickListener, and any other cell
     * is turned into an index into the full emoji list from its page and position.
     */
    class OnSmileyItemClickListener implements AdapterView.OnItemClickListener
    {
        private int curPage;
        private int curPageCount;

        public OnSmileyItemClickListener(int curPage, int totalCount)
        {
            this.curPage = curPage;
            this.curPageCount = totalCount;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            boolean isLastChild = (position == curPageCount - 1);

            if (isLastChild)
            {
                // 如果是最后一个元素删除按钮，则删除EditText前的表情字符串或者EditText尾部字符串

                if (delBtnClickListener != null)
                {
                    delBtnClickListener.onClick();
                }
            }
            else
            {
                // Page 2, position 7 gives 2*20 + 7 = 47; with 45 emojis that is a blank padding
                // cell and is only logged. The bound uses emojiCount, the icon array's length, and
                // the string sent is read from EmojiData.EmojiPanelData at the same index.
                int index = curPage * smileyCountPerPage + position;
                if (index >= 0 && index < emojiCount)
                {
                    itemSelectListener.onSelect(EmojiData.EmojiPanelData[index]);
                }
                else
                {
                    LogUtil.i(TAG, "onItemClick->not  found smiley at position %d", index);
                }
            }
        }

    }

    /**
     * Stores the field and installs both the delete and the select listeners, so the panel's keys
     * act only after this call.
     */
    public void setChatMsgTV(EmojiIconEditText chatMsgTV)
    {
        this.chatMsgTV = chatMsgTV;
        setListenerForSmileyPanel();
    }

    public interface onDelBtnClickListener
    {
        public void onClick();
    }

    public void setOnDelBtnClickListener()
    {
        delBtnClickListener = new onDelBtnClickListener()
        {
            @Override
            public void onClick()
            {
                onDelBtnClick();
            }
        };
    }

    /**
     * Deletes backwards from the cursor: a whole emoji span when one ends exactly at the cursor,
     * otherwise one character; at position 0 nothing happens.
     */
    private void onDelBtnClick()
    {
        LogUtil.d(TAG, "onClick->delBtn clicked");
        int index = chatMsgTV.getSelectionStart();
        // 当无法准确获取光标位置时，按文本尾部处理
        if (index < 0)
        {
            index = chatMsgTV.length();
        }
        LogUtil.i(TAG, "delSmiley-> index = %d", index);

        if (index > 0)
        {
            // Collects the emoji spans that overlap the text from 0 to the cursor.
            EmojiIconSpan[] spans = chatMsgTV.getEditableText().getSpans(0, index, EmojiIconSpan.class);
            if (spans != null && spans.length > 0)
            {
                // The span ending exactly at the cursor is taken as the candidate for the emoji
                // just before the cursor, falling back to the last span returned.
                EmojiIconSpan span = spans[spans.length - 1];
                for (EmojiIconSpan s : spans)
                {
                    if (chatMsgTV.getEditableText().getSpanEnd(s) == index)
                    {
                        span = s;
                        break;
                    }
                }
                int startIndex = chatMsgTV.getEditableText().getSpanStart(span);
                int endIndex = chatMsgTV.getEditableText().getSpanEnd(span);
                LogUtil.i(TAG, "delSmiley->startIndex = %d, endIndex = %d", startIndex, endIndex);
                // Example: text "ab" with an emoji span over 2..4 and the cursor at 4 deletes
                // 2..4; with the cursor at 3 no span ends there, so only the character at 2..3 is
                // removed.
                if (endIndex == index)
                {
                    chatMsgTV.getEditableText().delete(startIndex, endIndex);
                    chatMsgTV.getEditableText().removeSpan(span);
                }
                else
                {
                    chatMsgTV.getEditableText().delete(index - 1, index);
                }
            }
            else
            {
                chatMsgTV.getEditableText().delete(index - 1, index);
            }
        }
    }

    /**
     * ArrayAdapter over its own Integer array: count, items and positions all come from array, and
     * the superclass list stays empty. getView builds a square ImageView sized by
     * emojiPanelIconSize and hides cells whose id is not positive.
     */
    class SmileyAdapter extends ArrayAdapter<Integer>
    {
        private Integer[] array;

        public SmileyAdapter(Context context, int resource, Integer[] objects)
        {
            super(context, resource);
            this.array = objects;
            LogUtil.d(TAG, "SmileyAdapter");
        }

        @Override
        public int getCount()
        {
            return array.length;
        }

        @Override
        public Integer getItem(int position)
        {

            return array[position];
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public int getPosition(Integer item)
        {
            int count = getCount();
            for (int i = 0; i < count; i++)
            {
                if (array[i] == item)
                {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            LogUtil.d(TAG, "getView->position = %d", position);
            int id = getItem(position);
            ImageView imageView = (ImageView)convertView;
            if (imageView == null)
            {
                imageView = new ImageView(context);
                int size = (int)SmileyPanel.this.getResources().getDimension(R.dimen.emojiPanelIconSize);
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(size, size);
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                imageView.setPadding(10, 10, 10, 10);
                imageView.setLayoutParams(params);
                imageView.setBackgroundResource(R.drawable.emoji_icon_bg);
            }

            if (id > 0)
            {
                imageView.setImageResource(id);
                imageView.setAdjustViewBounds(true);
            }
            else
            {
                imageView.setVisibility(View.INVISIBLE);
            }
            return imageView;
        }

    }

    /**
     * Callback for a chosen built-in emoji; the argument is the entry from
     * EmojiData.EmojiPanelData.
     */
    public interface onItemSelectListener
    {
        /*
         * param: emojiCodePoint 要发送字际对应的字符串码点
         */
        public void onSelect(String emojiCodePoint);
    }

    /**
     * Installs the default handler: converts the code point through EmojiParser and inserts the
     * result at the cursor, or appends it when the field reports a negative selection start.
     */
    public void setOnItemSelectListener()
    {
        itemSelectListener = new onItemSelectListener()
        {
            @Override
            public void onSelect(String emojiCodePoint)
            {
                LogUtil.d(TAG, "onSelect->select smiley emojiCodePoint = %s", emojiCodePoint);
                int index = chatMsgTV.getSelectionStart();
                if (index >= 0)
                {
                    chatMsgTV.getEditableText().insert(index, getEmojiStrValue(emojiCodePoint));
                }
                else
                {
                    chatMsgTV.append(getEmojiStrValue(emojiCodePoint));
                }
            }
        };
    }

    /*
     * param: emojiCodePoint 要发送字际对应的字符串码点
     */
    private String getEmojiStrValue(String emojiCodePoint)
    {
        return EmojiParser.getEmojiStrValue(emojiCodePoint);
    }

    /**
     * Called from setChatMsgTV; both listeners read chatMsgTV when they fire, not when installed.
     */
    public void setListenerForSmileyPanel()
    {
        setOnDelBtnClickListener();
        setOnItemSelectListener();
    }

    /**
     * Shows one page of a dynamic package, chosen by pkgInfo.index, in up to 8 cells.
     */
    class GridDynamicEmojiAdapter extends BaseAdapter
    {
        private SelectPackgeInfo pkgInfo;

        public GridDynamicEmojiAdapter(SelectPackgeInfo info)
        {
            this.pkgInfo = info;
        }

        /**
         * Every page but the last holds 8; the last holds the remainder, or 8 when the count
         * divides evenly. A package of 10 items has 2 pages: page 0 shows 8 cells and page 1 shows
         * 10 % 8 = 2.
         */
        @Override
        public int getCount()
        {
            int count = pkgInfo.pkg.items.size();
            int left = count % dyemjCountPerPage;
            int pagecount = left > 0 ? (count / dyemjCountPerPage + 1) : (count / dyemjCountPerPage);
            return (pkgInfo.index < pagecount - 1) ? dyemjCountPerPage : ((left == 0) ? dyemjCountPerPage : left);
        }

        @Override
        public EmojiItem getItem(int position)
        {
            int count = pkgInfo.pkg.items.size();
            int left = count % dyemjCountPerPage;
            int pagecount = count / dyemjCountPerPage;
            // Offsets into the whole package: page 1, position 1 reads item 1*8 + 1 = 9; positions
            // past the item count give null.
            int realpos = pkgInfo.index * dyemjCountPerPage + position;
            if (realpos < count)
            {
                return pkgInfo.pkg.items.get(realpos);
            }
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            if (convertView == null)
            {
                // Inflates the item layout once per recycled view and caches its icon and caption
                // views in a ViewHolder tag.
                convertView = LayoutInflater.from(context).inflate(R.layout.im_chat_dyemoji_item, parent, false);
                holder = new ViewHolder();
                holder.imageView = (ImageView)convertView.findViewById(R.id.dyemoji_icon);
                holder.textview = (TextView)convertView.findViewById(R.id.dyemoji_des);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder)convertView.getTag();
            }

            EmojiItem id = getItem(position);
            if (id != null)
            {
                holder.imageView.setVisibility(View.VISIBLE);
                // Previews load through setAssertBitmap for asset packages and setBitmap
                // otherwise, the same split init uses for tab logos.
                if (pkgInfo.pkg.isAsserts)
                {
                    LocalBitmapLoader.setAssertBitmap(context, id.previewPath, holder.imageView, R.mipmap.albums_default_icon);
                }
                else
                {
                    LocalBitmapLoader.setBitmap(context, id.previewPath, holder.imageView, R.mipmap.albums_default_icon);
                }
                // On English devices des_en is shown when non-empty; otherwise des_ch is used if
                // present.
                if (DeviceUtil.isEn(context) && !StrUtil.isEmpty(id.des_en))
                {
                    holder.textview.setText(id.des_en);
                }
                else if (!StrUtil.isEmpty(id.des_ch))
                {
                    holder.textview.setText(id.des_ch);
                }
            }
            else
            {
                holder.imageView.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }

        class ViewHolder
        {
            public ImageView imageView;
            public TextView textview;
        }
    }

    /**
     * Backs a built-in page with the 21-entry array from selectPage, one cell per entry.
     */
    class GridEmojiAdapter extends BaseAdapter
    {
        private Integer[] emojiIdArray;

        public GridEmojiAdapter(Integer[] arrays)
        {
            this.emojiIdArray = arrays;
        }

        @Override
        public int getCount()
        {
            return emojiIdArray.length;
        }

        @Override
        public Integer getItem(int position)
        {
            return emojiIdArray[position];
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            if (convertView == null)
            {
                // Same ViewHolder recycling as the dynamic adapter, holding only an icon view.
                convertView = LayoutInflater.from(context).inflate(R.layout.im_chat_smiley_item, parent, false);
                holder = new ViewHolder();
                holder.imageView = (ImageView)convertView.findViewById(R.id.emoji_icon);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder)convertView.getTag();
            }

            int id = getItem(position);
            // Every entry selectPage builds holds a real id (an emoji, a blank or the delete
            // icon), so the unboxing above never meets null.
            if (id > 0)
            {
                holder.imageView.setVisibility(View.VISIBLE);
                holder.imageView.setImageResource(id);
            }
            else
            {
                holder.imageView.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }

        class ViewHolder
        {
            public ImageView imageView;
        }
    }

}
