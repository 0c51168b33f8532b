/*
 * Drives the search screen: an IME search action sends the query to the presenter, which calls
 * back showDatas with results that the adapter renders. Tapping a result toggles it in the shared
 * ContactCollection singleton and redraws a horizontal strip of selected contacts; tapping an
 * avatar in the strip removes that contact. The invite button finishes the activity with RESULT_OK
 * and action "search", unless more than 30 contacts are selected. Setup runs through the
 * base-class hooks in a fixed order: onVisible in onCreate, then onInvisible, onRefresh2 and
 * onReload once, when the view is first built.
 */
package com.cydelix.tangmeeting.invitation.Search;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydelix.core.base.BaseFragment;
import com.cydelix.core.base.IPresenter;
import com.cydelix.db.bean.BeanContact;
import com.cydelix.net.http.resp.bean.ContactData;
import org.apache.commons.lang3.StringUtils;
import com.cydelix.tangmeeting.OnRecyclerViewItemClickAdapter;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.components.ClearEditText;
import com.cydelix.tangmeeting.invitation.ContactCollection.BeanCollection;
import com.cydelix.tangmeeting.invitation.ContactCollection.ContactCollection;
import com.cydelix.tangmeeting.invitation.Util.ThemeUtil;
import com.cydelix.tangmeeting.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SearchFragment extends BaseFragment implements TextView.OnEditorActionListener, SearchContract.View {

    private SearchContract.Presenter mPresenter = null;

    private View mView = null;
    ClearEditText searchEditText;//搜索的输入框

    private RecyclerView list = null;//搜索联系人的展示列表

    private HorizontalScrollView scroll = null;

    private LinearLayout ll_selected = null;

    /**
     * Starts empty in onVisible; showDatas replaces it with the list the presenter hands over.
     */
    private List<BeanSearchItem> mDatas = null;
    private SearchAdapter mAdapter = null;

    TextView invitationButton;

    /**
     * Arguments start as an empty Bundle, so getArguments in onRefresh is non-null. The activity
     * adds isInvite to that Bundle when it is passed.
     */
    public static SearchFragment newInstance() {
        Bundle args = new Bundle();
        SearchFragment fragment = new SearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onVisible prepares the data list and the layoutInflater field here, before onCreateView
        // inflates with that field.
        onVisible();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once and cached, so later onCreateView calls return the same view
        // without rerunning setup. The order matters: views must be found before the adapter is
        // attached, and the adapter must exist before onReload sets its click listener.
        if (mView == null) {
            mView = layoutInflater.inflate(R.layout.gnet_fragment_invitation_search, container, false);
            onInvisible();
            onRefresh2();
            onReload();
        }
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * 数据及 LayoutInflater 初始化
     */
    @Override
    protected void onVisible() {
        mDatas = new ArrayList<>();
        layoutInflater = getActivity().getLayoutInflater();
    }

    /**
     * View 实例化
     */
    @Override
    protected void onInvisible() {
        searchEditText = (ClearEditText) mView.findViewById(R.id.et_search);
        list = (RecyclerView) mView.findViewById(R.id.list);
        scroll = (HorizontalScrollView) mView.findViewById(R.id.scroll);
        ll_selected = (LinearLayout) mView.findViewById(R.id.ll_selected);
        invitationButton = (TextView) mView.findViewById(R.id.btn_invitation);
        emptyResultTv = (TextView) mView.findViewById(R.id.id_invitation_search_tv);
    }

    /**
     * 数据加载
     */
    @Override
    protected void onRefresh2() {
        list.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        list.setLayoutManager(linearLayoutManager);
        mAdapter = new SearchAdapter(getActivity(), mDatas);
        list.setAdapter(mAdapter);

        // The adapter takes its mode from the arguments Bundle that newInstance sets and the
        // activity fills with isInvite. Without that extra, the default false selects
        // non-invitation mode.
        Bundle bundle = getArguments();
        boolean isInvite = bundle.getBoolean("isInvite", false);
        mAdapter.init(isInvite);//标记从哪里到搜索
        reDrawSelected(true);//所有已选的联系人
        searchEditText.requestFocus();
        // The keyboard opens 500 ms after focus is requested. The task runs on the Timer's own
        // thread.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                showInputMethodPanel();
            }
        }, 500);
    }

    /**
     * 事件监听及 View 重载等
     */
    @Override
    protected void onReload() {
        searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEditText.setOnEditorActionListener(this);
        invitationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With more than 30 selected contacts an alert is shown and the screen stays open;
                // exactly 30 still proceeds.
                if (ContactCollection.getInstance().getContacts().size() > 30) {
                    ThemeUtil.showAlertDialog(getActivity());
                    return;
                }
                // The result intent carries only the action marker; the selected contacts stay in
                // ContactCollection.
                Intent intent = new Intent();
                intent.putExtra("action", "search");//标记点击了邀请按钮
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        });
        mAdapter.setOnItemViewClickListener(new OnRecyclerViewItemClickAdapter() {
            @Override
            public void onItemClick(View view, int position) {
                super.onItemClick(view, position);
                BeanSearchItem item = (BeanSearchItem) mAdapter.getItemAtPosition(position);

                // Both row types are turned into ContactData from the same fields the adapter uses
                // for its check mark. The toggle therefore checks the same BeanCollection the row
                // displays.
                ContactData mContact = null;
                if (item.getType() == 1) {
                    BeanContact contact = item.getContact();
                    mContact = new ContactData(contact.getUserId(), contact.getName(), contact.getPhone(),
                            contact.getEmail(), contact.getAvatar(), "", contact.getCompany());
                } else if (item.getType() == 2) {
                    mContact = item.getContactData();
                }
                BeanCollection collection = new BeanCollection(mContact);
                if (ContactCollection.getInstance().haveContact(collection)) {
                    ContactCollection.getInstance().removeContact(collection);//已经选择了就取消掉
                } else {
                    ContactCollection.getInstance().addContact(collection);//还未选择就添加到已选列表中
                }
                // Only the clicked row is rebound; then the strip is rebuilt and scrolled to its
                // end.
                mAdapter.notifyItemChanged(position);//更新被点击item
                reDrawSelected(true);//更新已选择的水平列表

            }
        });
        // This view closes the activity without setting a result.
        mView.findViewById(R.id.id_address_search_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });

    }

    @Override
    protected IPresenter createPresenter() {
        return mPresenter;
    }

    @Override
    public void showQsDialog() {
        showLoading();
    }

    @Override
    public void cancelQsDialog() {
        hideLoading();
    }


    private TextView emptyResultTv;

    @Override
    public void showDatas(List<BeanSearchItem> datas) {
        // An empty result hides the list without updating the adapter. The adapter keeps the
        // previous rows until the next non-empty search.
        mDatas = datas;
        if (mDatas.size() <= 0) {
            emptyResultTv.setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
        } else {
            emptyResultTv.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
            mAdapter.updateListView(mDatas);
        }
    }

    @Override
    public void setPresenter(SearchContract.Presenter presenter) {
        mPresenter = presenter;
    }

    /**
     * 重新绘制搜索过程中选中的联系人列表item
     *
     * @param isAddItem 是否新增了item
     */
    @SuppressWarnings("deprecation")
    public void reDrawSelected(final boolean isAddItem) {
        // The strip is rebuilt from scratch in the current ContactCollection order. Each contact
        // gets one 35 dp square avatar with a 5 dp left margin.
        ll_selected.removeAllViews();
        for (BeanCollection contact : ContactCollection.getInstance().getContacts()) {
            TextView tv = new TextView(getActivity());
            tv.setGravity(Gravity.CENTER);
            // The tag carries the contact so the click handler removes exactly this entry.
            tv.setTag(contact);
            tv.setTextColor(Color.WHITE);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            String name = contact.getName();
            // A blank name leaves the avatar with no letter and no head image.
            if (StringUtils.isNotBlank(name)) {
                String key = StringUtils.substring(name, 0, 1);
                tv.setText(key);
                ThemeUtil.setHeadImage(contact.getAvatar(), tv);
            }
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object tag = v.getTag();
                    if (tag instanceof BeanCollection) {
                        ContactCollection.getInstance().removeContact((BeanCollection) tag);
                        reDrawSelected(false);//item已删除，刷新已选择列表
                        // The whole result list is refreshed because the row position of the
                        // removed contact is not known here.
                        mAdapter.notifyDataSetChanged();//更新数据源表
                    }
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DisplayUtil.dip2px(getActivity(), 35), DisplayUtil.dip2px(getActivity(), 35));
            params.setMargins(DisplayUtil.dip2px(getActivity(), 5), 0, 0, 0);
            ll_selected.addView(tv, params);
        }
        ThemeUtil.controlInvitation(invitationButton);
        // Only additions (isAddItem true) scroll the strip; removals from the strip pass false and
        // leave it where it is.
        if (isAddItem) {
            ThemeUtil.scrollToBottom(scroll, ll_selected);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the search action runs a query, using the raw field text; blank text makes the
        // presenter show an empty list.
        switch (actionId) {
            case EditorInfo.IME_ACTION_SEARCH:
                mPresenter.searchKeyWord(searchEditText.getText().toString());
                break;
        }
        // Returning true consumes every editor action, including those that run no search.
        return true;
    }

    @Override
    protected int getStartMode() {
        return 2;
    }
}
