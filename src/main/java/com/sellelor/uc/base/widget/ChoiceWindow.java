/*
 * Shows a full-screen popup holding a list of text choices, with a check mark on the selected
 * index and a notice dot on any choice whose count is above zero. The constructor builds
 * everything once: the list through the inner ChoiceAdapter, a top strip as tall as the status
 * bar, and a list height of 70 dp per item. Item taps go straight to the caller's listener, and a
 * tap on the popup's root view dismisses it. showPopupWindow opens or closes the popup against the
 * stub view.
 */
package com.sellelor.uc.base.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.base.util.DimenUtil;

public class ChoiceWindow implements View.OnClickListener
{
    private static final String TAG = "ChoiceWindow";

    private LayoutInflater inflater;
    private PopupWindow popupPanel;
    private Activity instance;

    private int statusBarHeight;

    private View stub;
    private AdapterView.OnItemClickListener listener;

    private Context context;
    private String[] items;
    private int[] counts;
    // 选择项目
    private int seletedIndex = -1;

    /**
     * index is the selected position, and counts runs parallel to items.
     */
    public ChoiceWindow(Activity act, View stub, int statusBarHeight, int index, String[] items, int[] counts,
            AdapterView.OnItemClickListener cl)
    {
        this.instance = act;
        this.inflater = LayoutInflater.from(this.instance);
        this.stub = stub;
        this.statusBarHeight = statusBarHeight;
        this.listener = cl;
        this.seletedIndex = index;
        this.counts = counts;
        this.items = items;
        this.init();
    }

    private void init()
    {
        this.initPopupWindow();
    }

    @SuppressWarnings("deprecation")
    private void initPopupWindow()
    {
        View view = inflater.inflate(R.layout.choice_layout, null);
        view.setDrawingCacheEnabled(false);
        this.popupPanel = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupPanel.setFocusable(true);
        popupPanel.setOutsideTouchable(true);
        // The window is focusable and outside-touchable and has a background drawable, so the back
        // key closes the popup.
        popupPanel.setBackgroundDrawable(new BitmapDrawable());

        this.popupPanel.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
            }
        });

        // The root view fills the screen, so a tap anywhere the list doesn't consume closes the
        // window.
        view.setOnClickListener(this);

        ListView listView = (ListView) view.findViewById(R.id.choice_list);
        listView.setAdapter(new ChoiceAdapter());
        // The caller's listener gets item taps, and nothing in this class dismisses the popup on
        // an item tap.
        listView.setOnItemClickListener(listener);

        RelativeLayout rl = (RelativeLayout) view.findViewById(R.id.status_bar_area);
        // A blank strip as tall as the status bar pushes the list down, since the window is placed
        // at the top-left of the screen.
        rl.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight));

        android.widget.LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) listView
                .getLayoutParams();
        // The list is sized to fit every row: 3 items give dp2px(210).
        lp.height = DimenUtil.dp2px(70 * items.length);
        listView.setLayoutParams(lp);
    }

    @Override
    public void onClick(View v)
    {
        popupPanel.dismiss();
    }

    /**
     * The popup is shown at 0,0 only when asked to show and not already showing. Every other case
     * dismisses it, including show=true while it is already showing.
     */
    public void showPopupWindow(boolean show)
    {
        if (show && (popupPanel == null || !popupPanel.isShowing()))
        {
            popupPanel.showAtLocation(stub, Gravity.NO_GRAVITY, 0, 0);
        }
        else
        {
            popupPanel.dismiss();
        }
    }

    /**
     * 选择对话框适配器
     *
     */
    class ChoiceAdapter extends BaseAdapter
    {

        public ChoiceAdapter()
        {
        }

        @Override
        public int getCount()
        {
            return items != null ? items.length : 0;
        }

        @Override
        public Object getItem(int position)
        {
            // A position past the end returns null rather than throwing.
            if (items != null && items.length > position) { return items[position]; }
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
            ChoiceHolder holder;
            View view;
            // Row views are recycled: a new row looks up its child views once and caches them in a
            // ChoiceHolder tag, and a reused row just reads the tag back.
            if (convertView == null)
            {
                holder = new ChoiceHolder();
                view = inflater.inflate(R.layout.choice_item, null);
                holder.txt = (TextView) view.findViewById(R.id.name_tv);
                holder.selectedTag = (ImageView) view.findViewById(R.id.selected_img);
                holder.noticeImg = (ImageView) view.findViewById(R.id.notice_img);
                view.setTag(holder);
            }
            else
            {
                view = convertView;
                holder = (ChoiceHolder) view.getTag();
            }

            holder.txt.setText((String) getItem(position));
            if (position == seletedIndex) holder.selectedTag.setVisibility(View.VISIBLE);
            else holder.selectedTag.setVisibility(View.INVISIBLE);

            // The length check keeps a null counts array, or one shorter than items, from
            // throwing; those rows show no dot.
            if (counts != null && counts.length > position && counts[position] > 0)
            {
                holder.noticeImg.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.noticeImg.setVisibility(View.INVISIBLE);
            }

            return view;
        }

    }

    /**
     * 选择对话框holder
     *
     */
    class ChoiceHolder
    {
        public TextView txt;
        public ImageView selectedTag;
        public ImageView noticeImg;
    }
}
