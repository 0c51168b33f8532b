/*
 * Adds one red delete button to each row's swipe menu in a list of Conference entries, and removes
 * an entry when its button is tapped. swipeOnclick registers this object as the list's menu
 * creator, so create runs for every menu the list builds. The same call installs a click listener
 * that removes the entry at the tapped position from the shared list and tells the adapter to
 * redraw. The button width comes from dp2px, which needs the context given to the constructor.
 */
package com.sellelor.uc.base.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;

import com.sellelor.external.swipe.listview.SwipeMenu;
import com.sellelor.external.swipe.listview.SwipeMenuCreator;
import com.sellelor.external.swipe.listview.SwipeMenuItem;
import com.sellelor.external.swipe.listview.SwipeMenuListView;
import com.sellelor.uc.R;
import com.sellelor.uc.biz.conf.Conference;

import java.util.List;

public class ListViewSwipeMenuCreate implements SwipeMenuCreator
{

    Context context;

    public ListViewSwipeMenuCreate(Context e)
    {
        context = e;
    }

    @Override
    public void create(SwipeMenu menu, Object data)
    {
        SwipeMenuItem deleteItem = new SwipeMenuItem(context);
        deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 104, 104)));
        // 80 dp becomes 80 × screen density pixels, e.g. 160 px at density 2.0.
        deleteItem.setWidth(dp2px(80));
        deleteItem.setHeight(LayoutParams.MATCH_PARENT);
        deleteItem.setIcon(R.drawable.listview_swipe_delete);
        menu.addMenuItem(deleteItem);
    }

    public void swipeOnclick(SwipeMenuListView listView, final List<Conference> list, final BaseAdapter adapter)
    {
        // set creator
        listView.setMenuCreator(this);

        /** listener item click event */
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener1()
        {

            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index)
            {
                // Index 0 is the delete button, the only item create adds; other indexes do
                // nothing.
                switch (index)
                {
                case 0:
                    // delete
                    if (list != null && list.size() > 0)
                    {
                        list.remove(position);
                        adapter.notifyDataSetChanged();
                    }

                    break;

                }
                return false;
            }
        });
    }

    private int dp2px(int dp)
    {
        // applyDimension returns a float and the cast truncates it, e.g. 80 dp at density 1.33
        // gives 106.4, which becomes 106.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources()
                .getDisplayMetrics());
    }

}
