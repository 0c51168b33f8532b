package com.sellelor.external;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.sellelor.external.pulltorefresh.library.PullToRefreshBase;
import com.sellelor.external.pulltorefresh.library.PullToRefreshListView;
import com.sellelor.external.swipe.listview.SwipeMenu;
import com.sellelor.external.swipe.listview.SwipeMenuCreator;
import com.sellelor.external.swipe.listview.SwipeMenuItem;
import com.sellelor.external.swipe.listview.SwipeMenuListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import standin.StandInRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The IM lists: swiping a row left uncovers its menu, whose buttons report row and button; a
 * list pulled down past its top refreshes until the refresh is reported complete.
 */
@RunWith(StandInRunner.class)
public class ListWidgetsTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static ArrayAdapter<String> rows(Activity activity) {
        return new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
                new String[]{"会议纪要", "周报", "预算"});
    }

    private void show(View view) {
        activity.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1200));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void drag(View view, float x, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    x + (toX - x) * i / 10, fromY + (toY - fromY) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    @Test
    public void swipedRowShowsMenuAndReportsButton() {
        final List<int[]> clicks = new ArrayList<int[]>();
        SwipeMenuListView list = new SwipeMenuListView(activity);
        list.setMenuCreator(new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu, Object item) {
                SwipeMenuItem delete = new SwipeMenuItem(activity);
                delete.setBackground(new ColorDrawable(0xfff96868));
                delete.setWidth(200);
                menu.addMenuItem(delete);
            }
        });
        list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener1() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                clicks.add(new int[]{position, index});
                return false;
            }
        });
        list.setAdapter(rows(activity));
        show(list);

        ViewGroup row = (ViewGroup) list.getChildAt(1);
        float y = row.getTop() + row.getHeight() / 2f;
        drag(list, list.getWidth() - 10, y, list.getWidth() - 260, y);
        View content = row.getChildAt(1);
        assertEquals(-200f, content.getTranslationX(), 0.1f);

        ViewGroup menu = (ViewGroup) row.getChildAt(0);
        menu.getChildAt(0).performClick();
        assertEquals(1, clicks.get(0)[0]);
        assertEquals(0, clicks.get(0)[1]);
        assertEquals(0f, content.getTranslationX(), 0.1f);
    }

    @Test
    public void pulledListRefreshesUntilComplete() {
        final List<String> refreshes = new ArrayList<String>();
        PullToRefreshListView pull = new PullToRefreshListView(activity, null);
        pull.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pull.setAdapter(rows(activity));
        pull.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshes.add("down");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshes.add("up");
            }
        });
        show(pull);

        drag(pull, 200, 100, 200, 160);
        assertTrue(refreshes.isEmpty());
        drag(pull, 200, 100, 200, 700);
        assertEquals("down", refreshes.get(0));
        assertTrue(pull.isRefreshing());

        pull.onRefreshComplete();
        assertFalse(pull.isRefreshing());
    }
}
