/*
 * Shows the letter-indexed list of local contacts and lets the user toggle contacts into the
 * shared ContactCollection selection. When the invitation is confirmed, it returns to the calling
 * activity. setPresenter must run before initViews, because initViews asks the presenter to load
 * contacts; they come back through showDatas, which swaps the adapter's list or shows the empty
 * text. A horizontal strip of initial-letter avatars mirrors the selection. The strip and the list
 * are refreshed after each toggle, each strip tap and each resume. A confirmed search result from
 * SearchActivity is passed up, and the activity finishes.
 */
package com.cydelix.tangmeeting.invitation.Personal;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydelix.core.base.BaseAppCompatFragment;
import com.cydelix.core.base.IPresenter;
import com.cydelix.db.bean.BeanContactLocal;
import com.cydelix.net.http.resp.bean.ContactData;
import org.apache.commons.lang3.StringUtils;
import com.cydelix.tangmeeting.OnRecyclerViewItemClickAdapter;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.components.AppBar;
import com.cydelix.tangmeeting.components.SideBar;
import com.cydelix.tangmeeting.invitation.ContactCollection.BeanCollection;
import com.cydelix.tangmeeting.invitation.ContactCollection.ContactCollection;
import com.cydelix.tangmeeting.invitation.Search.SearchActivity;
import com.cydelix.tangmeeting.invitation.Util.ThemeUtil;
import com.cydelix.tangmeeting.util.DisplayUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PersonalFragment extends BaseAppCompatFragment implements PersonalContract.View {

    /**
     * Null until setPresenter is called. initViews and createPresenter both read it.
     */
    private PersonalContract.Presenter mPresenter = null;

    private RecyclerView            list = null;
    private SideBar               sideBar;
    private HorizontalScrollView scroll = null;
    private LinearLayout         ll_selected = null;
    /**
     * Starts as an empty list in initViews. showDatas replaces it with each non-empty result.
     */
    private List<BeanContactLocal> mDatas = null;
    private PersonalAdapter         mAdapter = null;

    private FrameLayout contentFl;
    private TextView    emptyTv;
    private AppBar      mAppBar;
    private TextView    btn_invitation;

    public static PersonalFragment newInstance() {
        Bundle bundle = new Bundle();
        PersonalFragment fragment = new PersonalFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The strip and the list rows are redrawn on every resume because the shared selection may
        // have changed while another screen was in front.
        reDrawSelected(true);
        // Assumes initViews has already created mAdapter.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.gnet_fragment_invitation_personal;
    }

    @Override
    protected void initViews() {
        layoutInflater = getActivity().getLayoutInflater();
        mDatas = new ArrayList<>();
        list = (RecyclerView) contentView.findViewById(R.id.list);
        sideBar = (SideBar) contentView.findViewById(R.id.sideBar);
        scroll = (HorizontalScrollView) contentView.findViewById(R.id.scroll);
        ll_selected = (LinearLayout) contentView.findViewById(R.id.ll_selected);
        contentFl = (FrameLayout) contentView.findViewById(R.id.id_personal_content_fl);
        emptyTv = (TextView) contentView.findViewById(R.id.id_personal_empty_tv);
        mAppBar = (AppBar) contentView.findViewById(R.id.id_invitation_personal_app_bar);
        btn_invitation = (TextView) contentView.findViewById(R.id.btn_invitation);
        // Starts the load through the presenter; results arrive in showDatas.
        mPresenter.getLocalContracts();
        list.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        list.setLayoutManager(linearLayoutManager);
        mAdapter = new PersonalAdapter(getActivity(), mDatas);
        list.setAdapter(mAdapter);

        reDrawSelected(true);

        mAppBar.setAppBarActionListener(new AppBar.AppBarActionListener() {
            @Override
            public void onUpButtonClicked() {
                getActivity().finish();
            }
        });

        // Tapping a row toggles that contact in the shared selection. This ContactData carries the
        // avatar, so the strip can draw it.
        mAdapter.setOnItemViewClickListener(new OnRecyclerViewItemClickAdapter() {
            @Override
            public void onItemClick(View view, int position) {
                super.onItemClick(view, position);
                BeanContactLocal entity = (BeanContactLocal) mAdapter.getItemAtPosition(position);
                ContactData contactData = new ContactData
                        (entity.getUserId(), entity.getName(), entity.getPhone(),
                                entity.getEmail(), entity.getAvatar(), "", entity.getCompany());
                BeanCollection beanCollection = new BeanCollection(contactData);
                if (ContactCollection.getInstance().haveContact(beanCollection)) {
                    ContactCollection.getInstance().removeContact(beanCollection);
                } else {
                    ContactCollection.getInstance().addContact(beanCollection);
                }
                // Only the tapped row is rebound to update its check mark. The strip is then
                // rebuilt and scrolled to its end, so a newly added avatar is visible.
                mAdapter.notifyItemChanged(position);
                reDrawSelected(true);
            }
        });
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // The first character's code is matched against upper-cased szm values. A result
                // of -1 means no contact falls under that letter, so the list stays where it is.
                int position = mAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    list.scrollToPosition(position);
                }
            }
        });
        btn_invitation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A selection of 30 contacts can be confirmed, but 31 or more shows the alert
                // instead.
                if (ContactCollection.getInstance().getContacts().size() > 30) {
                    ThemeUtil.showAlertDialog(getActivity());
                } else {
                    Intent intent = new Intent();
                    // The result carries only the action tag; the chosen contacts stay in
                    // ContactCollection for the caller to read.
                    intent.putExtra("action", "personal");
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            }
        });
        contentView.findViewById(R.id.id_layout_search_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                intent.putExtra("isInvite", true);
                // Request code 1 is the one onActivityResult checks for.
                startActivityForResult(intent, 1);
            }
        });
    }

    @Override
    protected IPresenter createPresenter() {
        // Hands the injected presenter to the base class. It is null if setPresenter has not run
        // yet.
        return this.mPresenter;
    }

    @Override
    public void showQsDialog() {
        showLoading();
    }

    @Override
    public void cancelQsDialog() {
        hideLoading();
    }

    @Override
    public void showDatas(List<BeanContactLocal> datas) {
        // On a null or empty result only the visibility changes, and the adapter keeps the list it
        // already had.
        if (datas == null || datas.isEmpty()) {
            contentFl.setVisibility(View.GONE);
            emptyTv.setVisibility(View.VISIBLE);
        } else {
            contentFl.setVisibility(View.VISIBLE);
            emptyTv.setVisibility(View.GONE);

            mDatas = datas;
            mAdapter.updateListView(mDatas);
        }

    }

    @Override
    public void setPresenter(@NonNull PersonalContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    protected int getStartMode() {
        return 2;
    }

    @Override
    protected View getVaryTargetView() {
        return null;
    }

    /**
     * Rebuilds the whole strip from the current selection. Each avatar is tagged with its
     * BeanCollection, so tapping it removes exactly that contact. Pass false to keep the strip's
     * scroll position, as the strip's own remove handler does.
     */
    public void reDrawSelected(boolean isScroll) {
        ll_selected.removeAllViews();
        Collection<BeanCollection> contacts = ContactCollection.getInstance().getContacts();
        for (BeanCollection beanCollection : contacts) {
            TextView textView = new TextView(getActivity());
            textView.setGravity(Gravity.CENTER);
            textView.setTag(beanCollection);
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            String name = beanCollection.getName();
            // A blank name gives an avatar with no text and no head image.
            if (StringUtils.isNotBlank(name)) {
                String substring = StringUtils.substring(name, 0, 1);
                textView.setText(substring);
                ThemeUtil.setHeadImage(beanCollection.getAvatar(), textView);
            }

            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object tag = v.getTag();
                    if (tag instanceof BeanCollection) {
                        ContactCollection.getInstance().removeContact((BeanCollection) tag);
                        reDrawSelected(false);
                        // Every list row is rebound because the removed contact's row position is
                        // not known here.
                        mAdapter.notifyDataSetChanged();
                    }
                }
            });
            // Each avatar is a 35dp square with an 8dp left margin.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DisplayUtil.dip2px(getActivity(), 35), DisplayUtil.dip2px(getActivity(), 35));
            layoutParams.setMargins(DisplayUtil.dip2px(getActivity(), 8), 0, 0, 0);
            ll_selected.addView(textView, layoutParams);
        }

        // Lets ThemeUtil update the invite button after every rebuild of the selection.
        ThemeUtil.controlInvitation(btn_invitation);

        if (isScroll) {
            ThemeUtil.scrollToBottom(scroll, ll_selected);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for request 1 whose action is "search" is acted on. It is forwarded
        // with the same tag and this activity finishes, so the caller gets the search result
        // directly. super is called in every case.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case 1:
                    if (null == data) {
                        break;
                    }
                    if (data.hasExtra("action") && StringUtils.equals(data.getStringExtra("action"), "search")) {
                        Intent intent = new Intent();
                        intent.putExtra("action", "search");
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
