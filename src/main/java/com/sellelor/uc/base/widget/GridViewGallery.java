/*
 * Lays out a list of items as pages of a fixed rows-by-columns grid inside a ViewPager, with an
 * optional row of page dots. init stores the list, works out the per-page and page counts, and
 * creates one empty GridView per page plus the dots. show makes the widget visible and shows page
 * 0. A page's GridView gets a DataAdapter only when that page is first shown, through showPage
 * from show or from the page-change listener. That adapter maps its positions onto a slice of the
 * shared dataList. Item views are built and filled by the OnItemAdaptListener, and clicks are
 * forwarded with the item's index in the whole list.
 */
package com.sellelor.uc.base.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sellelor.uc.R;
import com.sellelor.uc.base.log.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据视图画廊控件。包含页签（ViewPager）和数据（GridView）。
 * 使用：
 * 1、通过setItemAdaptListener()设置数据适配监听器。
 * 2、通过init(dataList, rows, columns, dotsVisible)设置数据、行列数及是否显示页数标识点。
 * 3、通过setOnItemClickListener()设置列表项点击监听器。
 * 4、调用show()展示控件。
 */
public class GridViewGallery<T> extends RelativeLayout
{
    /**
     * 日志输出TAG
     */
    final String logTag = GridViewGallery.class.getSimpleName();
    /**
     * 每页的列数
     */
    private int columns = 4;
    /**
     * 每页的行数
     */
    private int rows = 2;
    /**
     * 每页的成员数量
     */
    private int countPerPage;
    /**
     * 总页数量
     */
    private int pageNum;
    /**
     * 当前所在的页数，从0开始计数
     */
    private int curPage;
    /**
     * 动作项的点击监听器
     */
    private AdapterView.OnItemClickListener itemClickListener;
    /**
     * 动作项的数据适配监听器
     */
    private OnItemAdaptListener<T> itemAdaptListener;
    /**
     * 布局加载器
     */
    private LayoutInflater inflater;
    /**
     * 页签标识栏
     */
    private LinearLayout dotLayout;
    /**
     * 页管理对象
     */
    private ViewPager viewPager;
    /**
     * 数据集
     */
    private List<T> dataList;
    /**
     * 子页列表
     */
    private List<GridView> pages;
    /**
     * 上下文环境
     */
    private Context context;
    /**
     * 是否显示页数标识点
     */
    private boolean dotsVisible;
    /**
     * 页数标识点列表
     */
    private List<ImageView> dots; /**
     * Page切换事件监听器
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener()
    {
        // Swiping to a page calls showPage, which moves the active dot and binds the page's
        // adapter if it has none yet.
        @Override
        public void onPageSelected(int currentPage)
        {
            LogUtil.d(logTag, "onPageSelected->page = %d", currentPage);
            // 显示选中的页
            showPage(currentPage);
        }

        @Override
        public void onPageScrolled(int currentPage, float positionOffset, int positionOffsetPixels)
        {
            LogUtil.d(logTag, "onPageScrolled->currentPage = %d", currentPage);
        }

        @Override
        public void onPageScrollStateChanged(int currentPage)
        {
            LogUtil.d(logTag, "onPageScrollStateChanged->currentPage = %d", currentPage);
        }
    };
    /**
     * 页签管理器
     */
    PagerAdapter pagerAdapter = new PagerAdapter()
    {
        @Override
        public int getCount()
        {
            // pageNum comes from init and is 0 before it, so the pager shows no pages until init
            // runs.
            return pageNum;
        }

        @Override
        public void destroyItem(View container, int position, Object object)
        {
            LogUtil.d(logTag, "destroyItem->position = %d", position);
            ViewPager page = (ViewPager) container;
            // Removes the same GridView that instantiateItem added for this position. Page views
            // stay in the pages list and are added again when the pager asks for the position
            // later.
            page.removeView(pages.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position)
        {
            LogUtil.d(logTag, "instantiateItem->position = %d", position);
            ViewPager page = (ViewPager) container;
            page.addView(pages.get(position));
            // The GridView itself serves as the page key, and isViewFromObject compares against it
            // by identity.
            return pages.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view == object;
        }
    };

    public GridViewGallery(Context context)
    {
        this(context, null);
    }

    public GridViewGallery(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public GridViewGallery(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 引入缺省页签布局文件
        LayoutInflater.from(context).inflate(R.layout.common_member_panel, this, true);
        // 页签标识栏
        dotLayout = (LinearLayout) findViewById(R.id.common_page_dots);
        // 页管理器
        viewPager = (ViewPager) findViewById(R.id.common_view_pager);
        // 设置页管理器片段适配器
        viewPager.setAdapter(pagerAdapter);
        // 设置页片段切换监听对象
        viewPager.setOnPageChangeListener(pageChangeListener);
        // The widget starts hidden and stays hidden until show is called after init.
        setVisibility(View.GONE);
        this.context = context;
    }

    /**
     * 
     * 初始化方法
     * 
     * @param dataList 数据列表
     * @param rows 每页行数
     * @param columns 每页列数
     * @param dotsVisible 是否显示页面标识
     * 
     */
    public void init(List<T> dataList, int rows, int columns, boolean dotsVisible)
    {
        // 初始化数据列表
        if (dataList != null)
        {
            // The caller's list is kept by reference, not copied, so later changes to it affect
            // the gallery, and clear empties it.
            this.dataList = dataList;
        }
        else
        {
            // 初始化空数据
            this.dataList = new ArrayList<T>(0);
        }
        int tatal = this.dataList.size();
        // Rows and columns must both be positive, because countPerPage is the divisor in the page
        // count below.
        setRowsAndColumns(rows, columns);
        // 计算总页数
        pageNum = ((tatal % countPerPage) > 0) ? (tatal / countPerPage) + 1 : (tatal / countPerPage);
        LogUtil.d(logTag, "init->pageNum = %d", pageNum);
        // Dots appear only when requested and there are at least two pages.
        this.dotsVisible = dotsVisible && (pageNum > 1);
        // 初始化子页面
        initPages();
        // Makes the pager query getCount again and rebuild its pages from the new list.
        pagerAdapter.notifyDataSetChanged();
        // 初始化子页面标识
        initDots();
    }

    /*
     * 初始化页签指示器
     */
    private void initDots()
    {
        if (dotsVisible)
        {
            if (dots != null)
            {
                // Old dots are removed from the layout before new ones are built, so a repeated
                // init does not stack two rows of dots.
                dotLayout.removeAllViews();
                dots.clear(); // 清除资源
                dots = null;
            }
            dots = new ArrayList<ImageView>(pageNum);
            for (int i = 0; i < pageNum; i++)
            {
                ImageView dotImage = new ImageView(context);
                // Each dot is 15 by 15 with 10 on each side. LayoutParams and margins take raw
                // pixels, so these sizes do not scale with screen density.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(15, 15);
                lp.setMargins(10, 0, 10, 0);
                dotImage.setLayoutParams(lp);
                dotImage.setScaleType(ImageView.ScaleType.MATRIX);
                // showPage marks the current page only through setEnabled, so the active dot's
                // look comes from this background.
                dotImage.setBackgroundResource(R.drawable.page_indicator_bg);
                dots.add(dotImage);
                dotLayout.addView(dotImage);
            }
        }
    }

    /**
     * 初始化网格列表项
     */
    private void initPages()
    {
        if (pages != null)
        {
            // Previous GridViews are dropped, and the new ones start with no adapter, so showPage
            // binds fresh DataAdapters for the new data.
            pages.clear();
            pages = null;
        }
        // 1、初始化子页面数据
        pages = new ArrayList<GridView>(pageNum);
        for (int i = 0; i < pageNum; i++)
        {
            // 加载多页列表的Item视图
            GridView item = (GridView) inflater.inflate(R.layout.common_member_page, null);
            // 设置每页展示列数
            item.setNumColumns(columns);
            pages.add(item);
        }
    }

    /**
     * 展示控件
     * */
    public void show()
    {
        this.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.VISIBLE);
        dotLayout.setVisibility(dotsVisible ? View.VISIBLE : View.GONE);
        // Page 0 is bound here, and other pages are bound as the user swipes to them.
        showPage(0);
    }

    /**
     * 隐藏控件
     * */
    public void hidden()
    {
        // 设置不可见
        viewPager.setVisibility(View.GONE);
        dotLayout.setVisibility(View.GONE);
        setVisibility(View.GONE);
    }

    /**
     * 清除所有对象
     * */
    public void clear()
    {
        if (dataList != null)
        {
            // This also empties the list passed to init, since that list was stored without a
            // copy.
            dataList.clear();
            dataList = null;
        }
        if (pages != null)
        {
            pages.clear();
            pages = null;
        }
        if (dots != null)
        {
            dots.clear();
            dots = null;
        }
        // init, show and showPage all read these fields, so once they are nulled the widget cannot
        // be shown again.
        context = null;
        dotLayout = null;
        viewPager = null;
        pagerAdapter = null;
        inflater = null;
        itemAdaptListener = null;
        pageChangeListener = null;
        itemAdaptListener = null;
        itemClickListener = null;
    }

    /**
     * 显示某页的数据，该页未设置适配器时先为其设置
     * 
     * @param page 页码，从0开始计数
     */
    void showPage(int page)
    {
        // Out-of-range pages are ignored, and so is every page when pageNum is 0.
        if ((page >= 0) && (page < pageNum))
        {
            // 更新页数标识点状态
            if (dotsVisible)
            {
                // Exactly one dot, the one for this page, is left enabled.
                for (int i = 0; i < pageNum; i++)
                {
                    if (i == page)
                    {
                        // 激活该页
                        dots.get(i).setEnabled(true);
                    }
                    else
                    {
                        dots.get(i).setEnabled(false);
                    }
                }
            }
            // 2、获取page子页面的数据，如果没有，则加载该页的数据
            GridView item = pages.get(page);
            // A page's adapter and click listener are created on its first showing and reused
            // afterwards. The later invalidateViews call redraws the cells either way, so they are
            // filled again through getView.
            if (item.getAdapter() == null)
            {
                item.setAdapter(new DataAdapter(context, page));
                item.setOnItemClickListener(new OnDataItemClickListener(page));
            }
            // 更新数据
            item.invalidateViews();
        }
    }

    /**
     * 设置列表项被点击的监听事件
     * 
     * @param listener 事件监听对象
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener)
    {
        this.itemClickListener = listener;
    }

    /**
     * 设置列表项数据的适配事件监听对象。该监听器需要赋值。否则视图无法显示数据。
     * 
     * @param l 事件监听对象
     */
    public void setItemAdaptListener(OnItemAdaptListener<T> l)
    {
        // This listener must be set before show, because DataAdapter.getView calls it with no null
        // check.
        this.itemAdaptListener = l;
    }

    /**
     * 定死每页的行列数
     * 
     * @param rows 行数
     * @param columns 列数
     */
    private void setRowsAndColumns(int rows, int columns)
    {
        this.rows = rows;
        this.columns = columns;
        // Items per page; for example, 3 rows by 5 columns give 15.
        countPerPage = this.rows * this.columns;
    }

    /**
     * 列表项被点击时的事件监听器
     * 
     */
    class OnDataItemClickListener implements AdapterView.OnItemClickListener
    {
        /**
         * Fixed at creation to the page this listener serves, so a cell position can be turned
         * into a list index.
         */
        private int curPage;

        public OnDataItemClickListener(int curPage)
        {
            super();
            this.curPage = curPage;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
        {
            // Converts the cell position to an index into the whole list: with 8 per page, cell 3
            // on page 1 becomes 11. The id is passed on unchanged.
            int itemPos = (curPage * countPerPage) + pos;
            if (itemClickListener != null)
            {
                // 点击事件分发
                itemClickListener.onItemClick(parent, view, itemPos, id);
            }
            else
            {
                LogUtil.i(logTag, "onItemClick->itemClickListener is null");
            }
        }
    }

    /**
     * 该适配器主要用于据页标志，分页加载原始数据集，并动态调用数据配置对象onSetItemData()方法，
     * 设置内部数据
     * 
     */
    class DataAdapter extends ArrayAdapter<T>
    {
        /**
         * Index of the page whose slice of dataList this adapter serves.
         */
        private int page;

        public DataAdapter(Context context, int page)
        {
            // Resource 0 and no backing list are passed, and count, item, id, position and view
            // are overridden to read dataList instead.
            super(context, 0);
            this.page = page;
            LogUtil.d(logTag, "DataAdapter");
        }

        @Override
        public int getCount()
        {
            int count = countPerPage;
            int allSize = dataList.size();
            // Full pages report countPerPage, and the last page reports the remainder: 10 items at
            // 8 per page give page 1 a count of 10 - 8 = 2.
            if (page == pageNum - 1)
            {
                count = allSize - (page * countPerPage);
            }
            return count;
        }

        @Override
        public T getItem(int pos)
        {
            // Shifts the cell position by the items on earlier pages, so with 8 per page, cell 0
            // of page 1 reads dataList index 8.
            int offset = (pos) + (page * countPerPage);
            return dataList.get(offset);
        }

        @Override
        public long getItemId(int pos)
        {
            // The id is the item's index in the whole list, the same value the click listener
            // computes.
            return pos + (page * countPerPage);
        }

        @Override
        public int getPosition(T item)
        {
            // indexOf searches the whole list for the first equal item. A result of -1 is returned
            // as is, and any other result has the page offset subtracted.
            int pos = dataList.indexOf(item);
            if (pos >= 0)
            {
                pos -= page * countPerPage;
            }
            return pos;
        }

        @Override
        public View getView(int pos, View view, ViewGroup parent) 
        {
            LogUtil.d(logTag, "getView->position = %d", pos);
            T item = getItem(pos);
            // 注意：此处convertView表示是数据布局(即R.layout.xxxxxx)
            View convertView = view;
            // A view is created only when the GridView offers no recycled one, and a recycled view
            // is just refilled below.
            if (convertView == null)
            {
                // 若视图为空，可以创建视图
                convertView = itemAdaptListener.onCreateItemView(page, pos);
            }
            // 设置数据
            itemAdaptListener.onSetItemData(convertView, item, page, pos);
            return convertView;
        }
    }

    /**
     * 用于实现系统动态适配网格项布局和网格布局显示数据的监听器。主要用于托管外部回调。
     * 
     */
    public interface OnItemAdaptListener<T>
    {
        /**
         * 当系统需要请求创建网格项布局时，将会被系统调用，
         * 
         * @param page
         * @param pos
         * 
         * @return the view that was created
         */
        public View onCreateItemView(int page, int pos);

        /**
         * 当系统需要请求往网格项布局中填充数据时，将会被系统调用。 网格项数据对象data需要进行泛型绑定<T>。
         * 用户可以将网格项作为对象直接强转。<br/>
         * 
         * @param convertView
         * @param data
         * @param page
         * @param pos
         */
        public void onSetItemData(View convertView, T data, int page, int pos);
    }
}
