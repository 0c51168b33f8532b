/*
 * Lists locally stored address-book contacts so the user can pick meeting invitees, and flies a
 * small badge toward the selection counter for each pick. The presenter loads, syncs, uploads and
 * deletes contacts and answers through the View callbacks. Those callbacks switch the RecyclerView
 * between three views: a flat lettered list, an organization-grouped list, and the contacts of one
 * organization. Picks live in the shared ContactCollection singleton, and each change posts an
 * InvitationCountEvent so renderCount refreshes the counter and the remaining limit. Confirming,
 * or coming back from search or the selected list with a matching action, returns an "action"
 * extra to the caller and finishes.
 */
package com.cydelix.tangmeeting.invitation.newpersonal;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydelix.core.base.BaseToolbarActivity;
import com.cydelix.core.base.IPresenter;
import com.cydelix.db.bean.BeanContactLocal;
import com.cydelix.db.dao.DaoContactLocal;
import com.cydelix.net.http.resp.bean.ContactData;
import com.cydelix.net.http.resp.bean.NodeData;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.apache.commons.lang3.StringUtils;
import com.cydelix.reference.skin.manager.utils.SkinResourcesUtils;
import com.cydelix.tangmeeting.OnRecyclerViewItemClickAdapter;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.bean.BeanInvitation;
import com.cydelix.tangmeeting.components.AppBar;
import com.cydelix.tangmeeting.components.PopupMenu;
import com.cydelix.tangmeeting.components.QsAlertDialog;
import com.cydelix.tangmeeting.components.QsToast;
import com.cydelix.tangmeeting.components.SideBar;
import com.cydelix.tangmeeting.invitation.ContactCollection.BeanCollection;
import com.cydelix.tangmeeting.invitation.ContactCollection.ContactCollection;
import com.cydelix.tangmeeting.invitation.InvitationFragment;
import com.cydelix.tangmeeting.invitation.Util.ThemeUtil;
import com.cydelix.tangmeeting.invitation.newsearch.InvitationSearchActivity;
import com.cydelix.tangmeeting.invitation.selected.AllSelectedContactsActivity;
import com.cydelix.tangmeeting.rxbus.event.DelInvitationEvent;
import com.cydelix.tangmeeting.rxbus.event.InvitationCountEvent;
import com.cydelix.tangmeeting.state.LimitCountContext;
import com.cydelix.tangmeeting.state.LoginContext;
import com.cydelix.tangmeeting.util.SharedUtils;
import com.cydelix.tangmeeting.util.SystemUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class InvitationPersonalActivity extends BaseToolbarActivity implements InvitationPersonalContract.View {
    private AppBar mAppBar;
    private ImageView rightIv;
    private RecyclerView list = null;
    private SideBar sideBar;
    private FrameLayout contentFl;
    private TextView emptyTv;
    private RelativeLayout rootRl;
    /**
     * Backing list of the flat adapter; replaced by the list the presenter delivers in
     * showPersonDatas or showSuccess.
     */
    private List<BeanContactLocal> mDatas = null;
    /**
     * Flat-list adapter that the side bar indexes by letter; it is re-attached whenever a flat
     * result arrives, because the organization views swap in their own adapter.
     */
    private InvitationPersonalAdapter mAdapter = null;
    /**
     * Stays null until one of the organization views is built, which is why departmentChange
     * checks it before use.
     */
    private InvitationOrgAdapter orgAdapter = null;
    private PopupMenu popupMenu;
    private TextView btn_invitation;
    private TextView showCountTv;
    private InvitationPersonalContract.Presenter mPresenter;
    /**
     * Invite slots left, as computed in renderCount; a negative value makes the confirm button
     * show the limit dialog instead of returning.
     */
    private int limitCount;
    private TextView goOnSyncTv;

    @Override
    protected int getLayoutId() {
        return R.layout.gnet_activity_personal_invitation;
    }

    @Override
    protected int getLayoutMode() {
        return 2;
    }

    @Override
    protected void initViews() {
        // Must exist before the adapter below is created with it.
        mDatas = new ArrayList<>();
        mPresenter = new InvitationPersonalPresenter(this, this);
        findViewById(R.id.id_title_bar_right_iv_ll).setVisibility(View.VISIBLE);
        findViewById(R.id.id_title_bar_right_iv_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the presenter reports a sync in progress the menu does not open, the same
                // guard back() applies.
                if (mPresenter.synchronizing()) {
                    return;
                }
                popupMenu.show();
            }
        });
        mAppBar = findViewById(R.id.id_invitation_personal_app_bar);
        rightIv = findViewById(R.id.id_title_bar_right_iv);
        rightIv.setImageDrawable(SkinResourcesUtils.getDrawable(R.drawable.gnet_ic_more_info));
        list = findViewById(R.id.list);
        sideBar = findViewById(R.id.sideBar);
        contentFl = findViewById(R.id.id_personal_content_fl);
        emptyTv = findViewById(R.id.id_personal_empty_tv);
        btn_invitation = findViewById(R.id.id_invitation_count_choose_tv);
        showCountTv = findViewById(R.id.id_invitation_count_show_tv);
        rootRl = findViewById(R.id.id_invitation_personal_content_rl);
        popupMenu = findViewById(R.id.id_contact_menu_pm);
        goOnSyncTv = findViewById(R.id.id_need_go_on_sync_tv);
        list.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        list.setLayoutManager(manager);
        mAdapter = new InvitationPersonalAdapter(this, mDatas);
        list.setAdapter(mAdapter);
        // Runs before any picks happen here so the counter and the confirm button reflect picks
        // already held by ContactCollection.
        renderCount();
        mAdapter.setOnItemViewClickListener(new OnRecyclerViewItemClickAdapter() {
            @Override
            public void onItemClick(View itemView, int position) {
                super.onItemClick(itemView, position);
                // Wraps the tapped row's contact so it can be matched against the shared
                // ContactCollection.
                BeanContactLocal bean = (BeanContactLocal) mAdapter.getItemAtPosition(position);
                ContactData data = new ContactData(bean.getUserId(), bean.getName(), bean.getPhone(),bean.getEmail(), bean.getAvatar(), "", bean.getCompany());
                BeanCollection collection = new BeanCollection(data);
                // Toggle: an already-picked contact is removed; otherwise it is tagged with from
                // 2, added, and only then animated toward the counter.
                if (ContactCollection.getInstance().haveContact(collection)) {
                    ContactCollection.getInstance().removeContact(collection);
                } else {
                    collection.setFrom(2);
                    ContactCollection.getInstance().addContact(collection);
                    addCart((TextView) itemView, bean.getAvatar(), data.getName());
                }
                // Redraws just this row; the posted event makes updateInvitationCount refresh the
                // counter.
                mAdapter.notifyItemChanged(position);
                EventBus.getDefault().post(new InvitationCountEvent());
            }
        });
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Uses the first character of the touched letter; -1 means no row starts that
                // section, so the list stays where it is.
                int position = mAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    list.scrollToPosition(position);
                }
            }
        });
        btn_invitation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: PSTN scale 10, joinUserCount 9 and 3 picks gives count 12 and
                // limitCount -2, so the dialog shows and nothing is returned.
                if (limitCount < 0) {
                    LimitCountContext.getInstance().showMaxInvitePSTNDialog(InvitationPersonalActivity.this);
                    return;
                }
                // Hands "personal" back to the caller as the action.
                Intent intent = new Intent();
                intent.putExtra("action", "personal");
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        //展示已选联系人
        showCountTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens only when something is picked; request code 1 routes its result through
                // onActivityResult.
                int size = ContactCollection.getInstance().getContacts().size();
                if (size > 0) {
                    Intent intent = new Intent(InvitationPersonalActivity.this, AllSelectedContactsActivity.class);
                    startActivityForResult(intent, 1);
                }
            }
        });
        //搜索
        findViewById(R.id.id_layout_search_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares request code 1 with the selected-contacts screen, so both results are
                // handled alike.
                Intent intent = new Intent(InvitationPersonalActivity.this, InvitationSearchActivity.class);
                startActivityForResult(intent, 1);
            }
        });
        //下拉菜单
        popupMenu.hideTitle();
        // Menu items map to: local sync dialog (passes 2), server sync dialog (passes 1), and the
        // delete dialog.
        popupMenu.showMenuThirdItem();
        popupMenu.setOnPopupMenuClickedListener(new PopupMenu.OnPopupMenuClickedListener() {
            @Override
            public void onFirstItemClicked(View view) {
                popupMenu.hide();
                showSyncLocalDialog();
            }

            @Override
            public void onSecondItemClicked(View view) {
                popupMenu.hide();
                showSyncServerDialog();
            }

            @Override
            public void onThirdItemClicked(View view) {
                popupMenu.hide();
                deleteContacts();
            }

            @Override
            public void onCancelClicked(View view) {

            }
        });
        findViewById(R.id.toolbar_up_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        // Shows the continue-sync hint while LoginContext reports an unfinished contact sync.
        goOnSyncTv.setVisibility(unComplete() ? View.VISIBLE : View.GONE);

        // An empty node name means the top-level screen, which asks the presenter for contacts; a
        // name means the screen was opened for one organization, titled with it and listing only
        // its members.
        NodeData data = NodeData.fromBundle(getIntent().getExtras());
        // The hasExtra test plus the false default makes a missing flag read as unchecked.
        boolean isChecked = (getIntent().hasExtra("isChecked") &&
                getIntent().getBooleanExtra("isChecked", false));
        if (TextUtils.isEmpty(data.getName())) {
            mPresenter.getContactFromServer();
        } else {
            mAppBar.setTitle(data.getName());
            showContactInOrg(data.getName(), isChecked);
        }
    }

    /**
     * Non-cancellable; the settings button opens the permission page and also finishes this
     * screen, while the other button only dismisses.
     */
    private void showNoPermissionDialog() {
        QsAlertDialog dialog = new QsAlertDialog.Builder(this)
                .setTitle(getString(R.string.gnet_no_permission_read_contact))
                .setMessage(getString(R.string.gnet_no_permission_read_contact_setting))
                .setPositiveButton(getString(R.string.gnet_no_permission_read_seeting), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        SystemUtils.gotoPermissionEditPage(InvitationPersonalActivity.this);
                        dialogInterface.dismiss();
                        finish();
                    }
                })
                .setNegativeButton(getString(R.string.gnet_no_permission_read_know), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void showEmptyContact() {
        // Hides the more button so sync and delete cannot be opened over the empty state.
        rightIv.setVisibility(View.GONE);
        View layout = LayoutInflater.from(this).inflate(R.layout.gnet_layout_addressbook_empty, null);
        layout.findViewById(R.id.id_contact_sync_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing 3 matches the readFrom 3 branches in renderReadAndWriteLocalContact,
                // which load contacts and then offer an upload, or fall back to this empty layout
                // on status 16.
                mPresenter.syncLocalAddressbook(3);
            }
        });
        // varyViewHelper replaces the content returned by getVaryTargetView with this layout until
        // restore() is called.
        varyViewHelper.showEmpty(layout);
    }

    @Override
    protected View getVaryTargetView() {
        return findViewById(R.id.id_invitation_personal_content_rl);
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

    @Override
    public void showToast(String msg) {
        super.showToast(msg);
    }

    @Override
    public void showReadAndWriteLocalContact() {
        // Re-shows the more button that showEmptyContact may have hidden.
        rightIv.setVisibility(View.VISIBLE);
        View layout = LayoutInflater.from(this).inflate(R.layout.gnet_layout_addressbook_loading, null);
        TextView loadingTv = layout.findViewById(R.id.id_address_book_loading_text_tv);
        loadingTv.setText(getString(R.string.gnet_read_local_address_book));
        varyViewHelper.showLoading(layout);
    }

    @Override
    public void renderReadAndWriteLocalContact(int readFrom, int async) {
        // Statuses not listed below leave the screen unchanged.
        switch (async) {
            case 13:
                // The readFrom values 1, 2 and 3 match the arguments this activity passes to
                // syncLocalAddressbook; with status 13, 2 continues to deleteSeverContact, 3 loads
                // and offers upload, and 1 starts the upload.
                if (readFrom == 2) {
                    mPresenter.deleteSeverContact();
                } else if (readFrom == 3) {
                    mPresenter.loadLocalContact();
                    varyViewHelper.restore();
                    showSyncDialog();
                } else if (readFrom == 1) {
                    showReadAndWriteUploadContact();
                    mPresenter.uploadContacts();
                }
                break;
            case 16:
                showNoPermissionDialog();
                varyViewHelper.restore();
                //如果是直接加入本地通讯录导致没有权限，需要显示加入本地通讯录的样式
                if (readFrom == 3) {
                    showEmptyContact();
                }
                break;
            case 15:
                rightIv.setVisibility(View.GONE);
                varyViewHelper.restore();
                showEmptyContact();
                break;
            case 196612:
                // The continue-sync hint is hidden when the presenter reports it may continue, and
                // shown otherwise.
                if (mPresenter.getContinueSync()) {
                    goOnSyncTv.setVisibility(View.GONE);
                } else {
                    goOnSyncTv.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    public void showReadAndWriteUploadContact() {
        // Loading layout reused by readFrom 1 and by the upload confirmation in showSyncDialog.
        View loadingLayout = LayoutInflater.from(this).inflate(R.layout.gnet_layout_addressbook_loading, null);
        TextView loadingTv = loadingLayout.findViewById(R.id.id_address_book_loading_text_tv);
        loadingTv.setText(getString(R.string.gnet_sync_local_address_book_ing));
        varyViewHelper.showLoading(loadingLayout);
    }

    @Override
    public void handleHttpRequestCallback(int async) {
        // Every status first drops the loading or empty overlay.
        varyViewHelper.restore();
        switch (async) {
            case 18:
            case 19:
                // Posted to run after the current main-thread work; a non-zero local count shows
                // the flat list when no addressBookName is stored, or the grouped list under that
                // name, and zero shows the empty layout.
                contentFl.post(new Runnable() {
                    @Override
                    public void run() {
                        long count = DaoContactLocal.getInstance().getContactCount();
                        if (count > 0) {
                            // SharedUtils.get returns the stored value or the "" default, cast to
                            // String here.
                            String name = (String) SharedUtils.get(InvitationPersonalActivity.this, "addressBookName", "");
                            if (TextUtils.isEmpty(name)) {
                                mPresenter.loadLocalContact();
                            } else {
                                showContactWithOrg(name);
                            }
                        } else {
                            showEmptyContact();
                        }
                    }
                });
                break;
            // Statuses 12 and 20 both reload local contacts and toast success; 17 and 21 only
            // toast failure.
            case 12:
                mPresenter.loadLocalContact();
                varyViewHelper.restore();
                QsToast.show(this, getString(R.string.gnet_sync_success));
                break;
            case 20:
                mPresenter.loadLocalContact();
                QsToast.show(this, getString(R.string.gnet_sync_success));
                break;
            case 17:
            case 21:
                QsToast.show(this, getString(R.string.gnet_sync_failed));
                break;
        }
    }

    /**
     * 展示去掉公司骨架的联系人
     */
    private void showContactWithOrg(final String name) {
        // The side bar is hidden because grouped rows are not letter sections.
        sideBar.setVisibility(View.GONE);
        // The database read and adapter build are posted to contentFl, so they run later on the
        // main thread.
        contentFl.post(new Runnable() {
            @Override
            public void run() {
                List<BeanContactLocal> dbDatas = DaoContactLocal.getInstance().getAllContact();
                List<BeanContactLocal> allpersons = new ArrayList<>();
                List<BeanInvitation> datas = new ArrayList<>();
                Map<String, Integer> map = new HashMap<>();
                // Splits contacts: those with an organization only add to a per-name count, those
                // without become plain rows.
                for (BeanContactLocal bean : dbDatas) {
                    if (TextUtils.isEmpty(bean.getOrgName())) {
                        allpersons.add(bean);
                    } else {
                        String orgName = bean.getOrgName();
                        if (!map.containsKey(orgName)) {
                            map.put(orgName, 1);
                        } else {
                            map.put(orgName, map.get(orgName) + 1);
                        }
                    }
                }
                Set<String> strings = map.keySet();
                for (String s : strings) {
                    // Example: A and B in "Sales" and C with no organization give node "Sales"
                    // with count 2, then a row for C; node order follows HashMap key order, not
                    // database order.
                    NodeData nodeData = new NodeData(s, map.get(s), 0);
                    BeanInvitation invitation = new BeanInvitation(BeanInvitation.TYPE_NODE, nodeData, null);
                    // Restores a node's tick from ContactCollection so organizations picked
                    // earlier stay ticked.
                    invitation.setChecked(ContactCollection.getInstance().hasOrg(s));
                    datas.add(invitation);
                }
                for (BeanContactLocal bean : allpersons) {
                    // These rows build ContactData from getId(), position and organization name,
                    // whereas the flat list uses getUserId(), an empty string and company.
                    ContactData data = new ContactData(bean.getId(), bean.getName(), bean.getPhone(),bean.getEmail(), bean.getAvatar(), bean.getPosition(), bean.getOrgName());
                    BeanInvitation invitation = new BeanInvitation(BeanInvitation.TYPE_CONTACT, null, data);
                    datas.add(invitation);
                }
                // A new adapter is attached on every call, displacing mAdapter until a flat result
                // re-attaches it.
                orgAdapter = new InvitationOrgAdapter(InvitationPersonalActivity.this, datas, false);
                list.setAdapter(orgAdapter);
                //点击联系人加入已选购物车
                orgAdapter.setChoosePersonalListener(new InvitationOrgAdapter.IChoosePersonalListener() {
                    @Override
                    public void choosePersonal(TextView positionView, int position, BeanInvitation bean) {
                        // Same toggle as the flat list, except that the animation starts before
                        // the contact is added.
                        BeanCollection collection = new BeanCollection(bean.getmContact());
                        if (ContactCollection.getInstance().haveContact(collection)) {
                            ContactCollection.getInstance().removeContact(collection);
                        } else {
                            addCart(positionView, bean.getmContact().getAvatar(), bean.getmContact().getName());
                            collection.setFrom(2);
                            ContactCollection.getInstance().addContact(collection);
                        }
                        orgAdapter.notifyItemChanged(position);
                        EventBus.getDefault().post(new InvitationCountEvent());
                    }
                });
                orgAdapter.setChooseListener(new InvitationOrgAdapter.IChooseAllOrgListener() {
                    @Override
                    public void chooseOrg(int position, String from) {
                        // Flips the node's tick, then mirrors the new state into ContactCollection
                        // as an organization entry keyed by name with from 2.
                        boolean isSelect = orgAdapter.getItemAtPosition(position).isChecked();
                        orgAdapter.getItemAtPosition(position).setChecked(!isSelect);
                        orgAdapter.notifyItemChanged(position);
                        BeanCollection collection = new BeanCollection();
                        collection.setName(from);
                        collection.setType(BeanCollection.TYPE_ORG);
                        collection.setFrom(2);
                        // isSelect holds the old state, so false means the node just became ticked
                        // and is added.
                        if (!isSelect) {
                            ContactCollection.getInstance().addNode(collection);
                        } else {
                            ContactCollection.getInstance().removeOrg(collection);
                        }
                        EventBus.getDefault().post(new InvitationCountEvent());
                    }
                });
                // The first-node name is set before the data update that renders the rows.
                orgAdapter.setmFirstNodeName(name);
                orgAdapter.updateListView(datas);
            }
        });
    }

    /**
     * 展示组织骨架下的联系人
     */
    private void showContactInOrg(final String name, final boolean isChecked) {
        // Lists only contacts whose organization name equals name, each pre-ticked by the caller's
        // isChecked flag; unlike the grouped view, no organization-level listener is attached.
        sideBar.setVisibility(View.GONE);
        contentFl.post(new Runnable() {
            @Override
            public void run() {
                List<BeanContactLocal> contacts = DaoContactLocal.getInstance().getContactsByOrgName(name);
                List<BeanInvitation> datas = new ArrayList<>();
                for (BeanContactLocal bean : contacts) {
                    ContactData data = new ContactData(bean.getId(), bean.getName(), bean.getPhone(), bean.getEmail(), bean.getAvatar(), bean.getPosition(), bean.getOrgName());
                    BeanInvitation invitation = new BeanInvitation(BeanInvitation.TYPE_CONTACT, null, data);
                    invitation.setChecked(isChecked);
                    datas.add(invitation);
                }
                orgAdapter = new InvitationOrgAdapter(InvitationPersonalActivity.this, datas, isChecked);
                list.setAdapter(orgAdapter);
                orgAdapter.setChoosePersonalListener(new InvitationOrgAdapter.IChoosePersonalListener() {
                    @Override
                    public void choosePersonal(TextView positionView, int position, BeanInvitation bean) {
                        BeanCollection collection = new BeanCollection(bean.getmContact());
                        if (ContactCollection.getInstance().haveContact(collection)) {
                            ContactCollection.getInstance().removeContact(collection);
                        } else {
                            addCart(positionView, bean.getmContact().getAvatar(), bean.getmContact().getName());
                            collection.setFrom(2);
                            ContactCollection.getInstance().addContact(collection);
                        }
                        orgAdapter.notifyItemChanged(position);
                        EventBus.getDefault().post(new InvitationCountEvent());
                    }
                });
                orgAdapter.setmFirstNodeName(name);
                orgAdapter.updateListView(datas);
            }
        });
    }

    @Override
    public void showPersonDatas(List<BeanContactLocal> datas) {
        // Clears the sync flag first so back and the menu work again, even when the result is
        // empty.
        mPresenter.setSynchronizing(false);
        // Null and empty lists both lead to the empty layout.
        if (datas != null && datas.size() > 0) {
            contentFl.setVisibility(View.VISIBLE);
            // Re-attaches the flat adapter in case an organization view replaced it.
            list.setAdapter(mAdapter);
            this.mDatas = datas;
            mAdapter.updateListView(mDatas);
        } else {
            showEmptyContact();
        }
    }

    @Override
    public void renderCount() {
        // Example: 3 picks, joinUserCount 4 and PSTN scale 10 show "7/10" and leave limitCount at
        // 3; with no picks the confirm button is disabled.
        int addToServer = ContactCollection.getInstance().getInvitationContractSet().size();
        btn_invitation.setEnabled(addToServer > 0);
        int count = addToServer + InvitationFragment.joinUserCount;
        showCountTv.setText(count + "/" + LoginContext.getInstance().getConfscalePSTN());
        limitCount = LoginContext.getInstance().getConfscalePSTN() - count;
    }

    @Override
    public void renderDelete(boolean deleteSuccess, String msg) {
        // A successful delete leaves nothing to list, so the empty layout is shown.
        if (deleteSuccess) {
            QsToast.show(this, getString(R.string.gnet_sync_contact_delete_success));
            showEmptyContact();
        } else {
            QsToast.show(this, getString(R.string.gnet_sync_contact_delete_failed));
        }
    }

    @Override
    public void showSuccess(List<BeanContactLocal> datas, String firstNodeName) {
        // Skips all UI work once the activity is finishing.
        if (isFinishing()) {
            return;
        }
        mPresenter.setSynchronizing(false);
        if (datas != null && datas.size() > 0) {
            contentFl.setVisibility(View.VISIBLE);
            // An empty first-node name gives the flat list; otherwise the grouped view is built
            // under that name.
            if (TextUtils.isEmpty(firstNodeName)) {//Normal
                list.setAdapter(mAdapter);
                this.mDatas = datas;
                mAdapter.updateListView(mDatas);
            } else {
                showContactWithOrg(firstNodeName);
            }
        } else {
            showEmptyContact();
        }
    }

    @Override
    public void setPresenter(@NonNull InvitationPersonalContract.Presenter presenter) {
        // Replaces the presenter created in initViews; later calls go to whichever is held.
        mPresenter = presenter;
    }

    @Override
    protected boolean useEventBus() {
        // Opts into EventBus, which the two @Subscribe handlers below depend on.
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both children started with request code 1 end up here; either action is forwarded to the
        // caller as "search" and this screen closes, while any other result just falls through to
        // super.
        if (RESULT_OK == resultCode && 1 == requestCode) {
            if (data != null && data.hasExtra("action")) {
                String action = data.getStringExtra("action");
                if (StringUtils.equals(action, "search") || TextUtils.equals(action, "all_selected_contacts")) {
                    Intent intent = new Intent();
                    intent.putExtra("action", "search");
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateInvitationCount(InvitationCountEvent event) {
        // Runs on the main thread, as the annotation requests, so it can touch views directly.
        if (event != null) {
            renderCount();
        }
    }

    /**
     * 消除选中个人时，更新部门选中状态
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void departmentChange(DelInvitationEvent event) {
        // Re-derives each organization node's tick from ContactCollection, because removing a
        // person elsewhere can change whether an organization still counts as picked; the flat
        // adapter is redrawn too.
        if (event != null && orgAdapter != null) {
            List<BeanInvitation> list = orgAdapter.getList();
            for (BeanInvitation bean : list) {
                if (bean.getType() == BeanInvitation.TYPE_NODE) {
                    bean.setChecked(ContactCollection.getInstance().hasOrg(bean.getmNode().getName()));
                }
            }
            orgAdapter.notifyDataSetChanged();
        }
        if(mAdapter!=null){
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Holds the most recent flight's path; each update listener keeps its own final copy, so
     * starting a new flight does not redirect one already running.
     */
    private PathMeasure mPathMeasure;
    /**
     * Scratch point that every running flight's update writes through getPosTan and reads back
     * straight away.
     */
    private float[] mCurrentPosition = new float[2];

    private void addCart(final TextView startView, String imaUrl, String name) {
        // Badge showing the first character of the name over the contact's head image, sized 80 by
        // 80 pixels and added to rootRl for the length of the flight.
        final TextView cartImage = new TextView(this);
        cartImage.setGravity(Gravity.CENTER);
        cartImage.setTextColor(Color.WHITE);
        cartImage.setTextSize(16);
        // StringUtils.substring returns null for a null name and "" for an empty one instead of
        // throwing.
        cartImage.setText(StringUtils.substring(name, 0, 1));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(80, 80);
        ThemeUtil.setHeadImage(imaUrl, cartImage);
        rootRl.addView(cartImage, params);

        // All three window positions are made relative to rootRl, because the badge's translation
        // is applied inside that layout.
        int[] rootSco = new int[2];
        rootRl.getLocationInWindow(rootSco);

        int[] startSco = new int[2];
        startView.getLocationInWindow(startSco);

        int[] endSco = new int[2];
        showCountTv.getLocationInWindow(endSco);

        // 计算位移
        float startX = (float) (startSco[0] - rootSco[0] + startView.getWidth() / 2);
        // Start is the tapped view's centre: a view at window (100,500) sized 200 by 60, with the
        // root at (0,100), gives (200,430); the halves use integer division.
        float startY = (float) (startSco[1] - rootSco[1] + startView.getHeight() / 2);

        // End is the counter's top edge, a fifth of the way across: a counter at (600,1200) with
        // width 100 and the root at (0,100) gives (620,1100).
        float endX = (float) (endSco[0] - rootSco[0] + showCountTv.getWidth() / 5);
        float endY = (float) (endSco[1] - rootSco[1]);

        //动画轨迹
        Path path = new Path();
        path.moveTo(startX, startY);
        // The control point sits at the midpoint x and the start y, so the badge leaves level and
        // then bends toward the counter; for the example points the control point is (410,430).
        path.quadTo((startX + endX) / 2, startY, endX, endY);
        final PathMeasure pathMeasure = mPathMeasure = new PathMeasure(path, false);

        // Animates distance along the path from 0 to its length over 500 ms; each update turns
        // that distance into a point and moves the badge's top-left corner there.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, mPathMeasure.getLength());
        valueAnimator.setDuration(500);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.setInterpolator(new AccelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                pathMeasure.getPosTan(value, mCurrentPosition, null);
                cartImage.setTranslationX(mCurrentPosition[0]);
                cartImage.setTranslationY(mCurrentPosition[1]);
            }
        });
        valueAnimator.start();
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Removing the badge at the end keeps rootRl from collecting a view for every
                // pick.
                rootRl.removeView(cartImage);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    private boolean unComplete() {
        return LoginContext.getInstance().isSyncContactUnComplete();
    }

    private void back() {
        // Both the toolbar up button and system back are ignored while the presenter reports a
        // sync.
        if (mPresenter.synchronizing()) {
            return;
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        back();
    }

    private void showSyncLocalDialog() {
        // Non-cancellable; confirming passes 2 to the presenter, whose status 13 result with
        // readFrom 2 goes on to deleteSeverContact.
        QsAlertDialog dialog = new QsAlertDialog.Builder(this)
                .setMessage(getString(R.string.gnet_sync_contact_to_local_msg))
                .setPositiveButton(getString(R.string.gnet_dialog_sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        mPresenter.syncLocalAddressbook(2);
                        dialogInterface.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.gnet_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void showSyncServerDialog() {
        // Non-cancellable; confirming passes 1, which with status 13 shows the upload loading view
        // and uploads.
        QsAlertDialog dialog = new QsAlertDialog.Builder(this)
                .setMessage(getString(R.string.gnet_sync_contact_to_server_msg))
                .setPositiveButton(getString(R.string.gnet_dialog_sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        mPresenter.syncLocalAddressbook(1);
                        dialogInterface.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.gnet_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 删除通讯录dialog
     */
    private void deleteContacts() {
        // The negative, red-coloured button is the one that calls deleteContact; the positive
        // button only dismisses, and renderDelete reports the outcome.
        new QsAlertDialog.Builder(this)
                .setMessage(getString(R.string.gnet_del_local_address_book_message))
                .setPositiveButton(getString(R.string.gnet_del_local_address_book_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.gnet_del_local_address_book_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        mPresenter.deleteContact();
                        dialogInterface.dismiss();
                    }
                })
                .setNegativeBtnTextColor(R.color.gnet_colorRed)
                .create()
                .show();
    }

    /**
     * 同步到服务器的提示
     */
    private void showSyncDialog() {
        // Offered after readFrom 3 loads contacts; accepting shows the upload loading view before
        // starting the upload, and the result arrives in handleHttpRequestCallback.
        new QsAlertDialog.Builder(this).setMessage(getString(R.string.gnet_sync_contact_upload_ask_msg)).setPositiveButton(getString(R.string.gnet_sync_contact_upload_ask_pos), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showReadAndWriteUploadContact();
                mPresenter.uploadContacts();
                dialog.dismiss();
            }
        }).setNegativeButton(getString(R.string.gnet_dialog_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        })
                .create()
                .show();
    }
}
