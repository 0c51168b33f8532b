/*
 * Shows the phone address book as a list of people to invite to a meeting and keeps the user's
 * picks in the shared ContactCollection singleton. On start it either asks the presenter for
 * contacts or, when the arguments name an organisation, lists only that organisation's members
 * from the local database. The presenter reports back through the contract methods, whose numeric
 * type and state codes pick the next step: loading pages, syncing, uploading, deleting, or the
 * empty page. Each pick or un-pick posts an InvitationCountEvent, and renderCount then redraws the
 * "selected/limit" counter and recomputes limitCount. A replaceable UserState decides what the
 * toolbar, search and invite actions do, and trial users get apply dialogs instead. Confirming
 * turns the selection into InvitePhoneBean entries, hands them to the phone-list callback and
 * finishes the activity.
 */
package com.cydelix.tangmeeting.invitation.newpersonal;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydelix.TangSdkApp;
import com.cydelix.core.base.BaseAppCompatFragment;
import com.cydelix.core.base.IPresenter;
import com.cydelix.db.bean.BeanContactInvitation;
import com.cydelix.db.bean.BeanContactLocal;
import com.cydelix.db.bean.BeanLoginData;
import com.cydelix.db.dao.DaoContactInvitation;
import com.cydelix.db.dao.DaoContactLocal;
import com.cydelix.db.dao.DaoLoginData;
import com.cydelix.http.biz.req.ConfLinkToUCReq;
import com.cydelix.http.biz.resp.GetAllContactsResp;
import com.cydelix.http.subscriber.BaseSubscriber;
import com.cydelix.http.util.HttpMethods;
import com.cydelix.net.http.resp.bean.ContactData;
import com.cydelix.net.http.resp.bean.MeetingInfoResp;
import com.cydelix.net.http.resp.bean.NodeData;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.apache.commons.lang3.StringUtils;
import com.cydelix.reference.skin.manager.utils.SkinResourcesUtils;
import com.cydelix.sdk.BaseResp;
import com.cydelix.sdk.InvitePhoneBean;
import com.cydelix.tangmeeting.OnRecyclerViewItemClickAdapter;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.bean.BeanInvitation;
import com.cydelix.tangmeeting.components.AppBar;
import com.cydelix.tangmeeting.components.PopupMenu;
import com.cydelix.tangmeeting.components.QsAlertDialog;
import com.cydelix.tangmeeting.components.QsToast;
import com.cydelix.tangmeeting.components.SideBar;
import com.cydelix.tangmeeting.dialog.ApplyDialog;
import com.cydelix.tangmeeting.dialog.ApplyedDialog;
import com.cydelix.tangmeeting.invitation.ContactCollection.BeanCollection;
import com.cydelix.tangmeeting.invitation.ContactCollection.ContactCollection;
import com.cydelix.tangmeeting.invitation.Dialing.DailingActivity;
import com.cydelix.tangmeeting.invitation.GnetInvitationCallImpl;
import com.cydelix.tangmeeting.invitation.InvitationFragment;
import com.cydelix.tangmeeting.invitation.Util.ThemeUtil;
import com.cydelix.tangmeeting.invitation.newsearch.InvitationSearchActivity;
import com.cydelix.tangmeeting.invitation.selected.AllSelectedContactsActivity;
import com.cydelix.tangmeeting.rxbus.event.DelInvitationEvent;
import com.cydelix.tangmeeting.rxbus.event.InvitationCountEvent;
import com.cydelix.tangmeeting.rxbus.event.TrailUserStateEvent;
import com.cydelix.tangmeeting.share.ShareModel;
import com.cydelix.tangmeeting.share.ShareType;
import com.cydelix.tangmeeting.state.LimitCountContext;
import com.cydelix.tangmeeting.state.LoginContext;
import com.cydelix.tangmeeting.util.SharedUtil.SpfUtil;
import com.cydelix.tangmeeting.util.SharedUtils;
import com.cydelix.tangmeeting.util.SystemUtils;
import com.cydelix.tangmeeting.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 成员邀请(通讯录)
 */
public class InvitationPersonalFragment extends BaseAppCompatFragment implements InvitationPersonalContract.View {

    /**
     * Shared by both display modes: it gets mAdapter for the flat contact list and orgAdapter for
     * the organisation view, swapped by the show methods.
     */
    private RecyclerView list = null;
    private SideBar sideBar;
    /**
     * Holds the last flat contact list given to mAdapter; showPersonDatas and showSuccess replace
     * the reference instead of filling it.
     */
    private List<BeanContactLocal> mDatas = null;
    private InvitationPersonalAdapter mAdapter = null;
    /**
     * Stays null until showContactWithOrg or showContactInOrg runs, so departmentChange checks it
     * before touching the organisation rows.
     */
    private InvitationOrgAdapter orgAdapter = null;
    /**
     * Created in initViews, and every later presenter call depends on that; setPresenter can
     * replace it.
     */
    private InvitationPersonalContract.Presenter mPresenter;
    private FrameLayout contentFl;
    private TextView btn_invitation;
    private TextView showCountTv;
    private RelativeLayout rootRl;
    private PopupMenu popupMenu;
    private TextView emptyTv;
    private View webChatView;
    //需要补齐通讯录的tv
    private TextView goOnSyncTv;
    /**
     * Holds the most recent flight path only; each addCart captures its own final copy, so
     * overlapping animations keep separate paths.
     */
    private PathMeasure mPathMeasure;
    /**
     * Scratch buffer that getPosTan fills on every animation frame and that is read straight back,
     * so all running animations can share it.
     */
    private float[] mCurrentPosition = new float[2];
    /**
     * Seats still free, meaning the PSTN scale minus already joined users minus selected contacts;
     * renderCount recomputes it and setResultAndQuit refuses to proceed while it is negative.
     */
    private int limitCount;

    /**
     * Starts as the regular user behaviour; a sticky TrailUserStateEvent can later swap in
     * TrailUserState through setUserState.
     */
    private UserState userState = new FormalUserState();


    private ImageView rightIv;


    /**
     * Always passes a non-null Bundle to setArguments, so initViews can read NodeData and
     * "isChecked" from getArguments() without a null check.
     */
    public static InvitationPersonalFragment newInstance(Bundle extras) {

        Bundle arguments = new Bundle();
        if (extras == null) {
            extras = arguments;
        }
        InvitationPersonalFragment fragment = new InvitationPersonalFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.gnet_fragment_personal_invitation;
    }

    @Override
    protected View getVaryTargetView() {
        return contentView.findViewById(R.id.id_invitation_personal_content_rl);
    }

    private AppBar mAppBar;

    /**
     * Builds the views, wires every click handler, and then picks the starting content. An
     * organisation name in the arguments opens that organisation's members directly; without one,
     * contacts are requested from the server.
     */
    @Override
    protected void initViews() {
        mDatas = new ArrayList<>();
        mPresenter = new InvitationPersonalPresenter(this, getActivity());
        mAppBar = (AppBar) contentView.findViewById(R.id.id_invitation_personal_app_bar);
        // The title bar's right button opens the options popup through userState, so trial and
        // regular users get different popups from the same tap.
        contentView.findViewById(R.id.id_title_bar_right_iv_ll).setVisibility(View.VISIBLE);
        contentView.findViewById(R.id.id_title_bar_right_iv_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userState.showPopupWindow(v);
            }
        });
        rightIv = (ImageView) contentView.findViewById(R.id.id_title_bar_right_iv);
        rightIv.setImageDrawable(SkinResourcesUtils.getDrawable(R.drawable.gnet_ic_more_info));


        list = (RecyclerView) contentView.findViewById(R.id.list);
        sideBar = (SideBar) contentView.findViewById(R.id.sideBar);
        contentFl = (FrameLayout) contentView.findViewById(R.id.id_personal_content_fl);
        emptyTv= (TextView) contentView.findViewById(R.id.id_personal_empty_tv);
        btn_invitation = (TextView) contentView.findViewById(R.id.id_invitation_count_choose_tv);
        showCountTv = (TextView) contentView.findViewById(R.id.id_invitation_count_show_tv);
        rootRl = (RelativeLayout) contentView.findViewById(R.id.id_invitation_personal_content_rl);
        popupMenu = (PopupMenu) contentView.findViewById(R.id.id_contact_menu_pm);
        goOnSyncTv = (TextView) contentView.findViewById(R.id.id_need_go_on_sync_tv);
        webChatView = contentView.findViewById(R.id.rl_personal_wx);
        // Visibility follows the WeChat invite setting here, then the following line hides the
        // view regardless.
        if (TangSdkApp.getQsConfig().meetingWechatInviteEnabled()){
            webChatView.setVisibility(View.VISIBLE);
        }else{
            webChatView.setVisibility(View.GONE);
        }
        //微信不显示
        webChatView.setVisibility(View.GONE);
        webChatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shared(ShareType.WX);
            }
        });

        // The list starts on mAdapter over an empty mDatas; presenter callbacks later fill it or
        // swap in orgAdapter.
        list.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        list.setLayoutManager(layoutManager);
        mAdapter = new InvitationPersonalAdapter(getActivity(), mDatas);
        list.setAdapter(mAdapter);
        // Called only after btn_invitation and showCountTv are bound, because it writes to both.
        renderCount();
        //单击item,添加到已选的联系人列表
        mAdapter.setOnItemViewClickListener(new OnRecyclerViewItemClickAdapter() {
            @Override
            public void onItemClick(View view, int position) {
                super.onItemClick(view, position);
                final TextView tv = (TextView) view;
                // Rows are built from the user id, name, phone, email, avatar and company; the
                // empty string goes in the slot that the organisation view fills with the
                // position.
                BeanContactLocal local = (BeanContactLocal) mAdapter.getItemAtPosition(position);
                ContactData data = new ContactData(local.getUserId(), local.getName(), local.getPhone(),
                        local.getEmail(), local.getAvatar(), "", local.getCompany());
                BeanCollection beanCollection = new BeanCollection(data);
                if (ContactCollection.getInstance().haveContact(beanCollection)) {
                    ContactCollection.getInstance().removeContact(beanCollection);
                } else {
                    // From value 2 marks contacts picked on this screen; setResultAndQuit later
                    // uses it when dropping entries that share a phone number.
                    beanCollection.setFrom(2);
                    ContactCollection.getInstance().addContact(beanCollection);
                    addCart(tv, local.getAvatar(), data.getName());
                }
                mAdapter.notifyItemChanged(position);
                EventBus.getDefault().post(new InvitationCountEvent());
            }
        });

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Jumps to the first row whose section matches the touched letter; -1 means no
                // such row and the list stays where it is.
                int position = mAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    list.scrollToPosition(position);
                }
            }
        });

        btn_invitation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userState.invite();
            }
        });

        showCountTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected-contacts page opens only when at least one contact is chosen; its
                // result comes back through onActivityResult with request code 1.
                if (ContactCollection.getInstance().getContacts().size() > 0) {
                    Intent intent = new Intent(getActivity(), AllSelectedContactsActivity.class);
                    startActivityForResult(intent, 1);
                }
            }
        });

        contentView.findViewById(R.id.id_layout_search_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userState.openSearchPage();
            }
        });

        // The popup menu's three items are: sync the phone book locally, sync it to the server,
        // and delete contacts. Each item hides the menu before opening its confirmation dialog.
        popupMenu.hideTitle();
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
            public void onCancelClicked(View view) {}
        });

        contentView.findViewById(R.id.toolbar_up_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        //补齐通讯录
        goOnSyncTv.setVisibility(unComplete() ? View.VISIBLE : View.GONE);

        NodeData nodeData = NodeData.fromBundle(getArguments());
        // Tells showContactInOrg whether every member row should start out checked, for example
        // when the organisation was chosen as a whole on the previous screen.
        boolean isChecked = getArguments().getBoolean("isChecked", false);
        if (TextUtils.isEmpty(nodeData.getName())) {//文本为空，直接请求数据
            mPresenter.getContactFromServer();
        } else {//文本不为空，显示从邀请的联系人列表点进来的该企业名称
            mAppBar.setTitle(nodeData.getName());
            showContactInOrg(nodeData.getName(), isChecked);
        }
    }

    /**
     * 无读取权限的提示对话框
     */
    private void showNoPermissionDialog() {
        // Built non-cancellable so the user has to pick one of the two buttons. The settings
        // button opens the permission page and also finishes the host activity; the other button
        // only closes the dialog.
        QsAlertDialog dialog = new QsAlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.gnet_no_permission_read_contact))
                .setMessage(getString(R.string.gnet_no_permission_read_contact_setting))
                .setPositiveButton(getString(R.string.gnet_no_permission_read_seeting), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SystemUtils.gotoPermissionEditPage(InvitationPersonalFragment.this.getActivity());
                        dialog.dismiss();
                        InvitationPersonalFragment.this.getActivity().finish();
                    }
                })
                .setNegativeButton(getString(R.string.gnet_no_permission_read_know), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Replaces the content with the empty layout through varyViewHelper. Its sync button starts
     * the phone-book read with type 3, which renderReadAndWriteLocalContact handles once the read
     * succeeds.
     */
    private void showEmptyContact() {
        //将页面移动至空的页面
        View empty = LayoutInflater.from(getActivity()).inflate(R.layout.gnet_layout_addressbook_empty, null);
        empty.findViewById(R.id.id_contact_sync_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 3 marks the read as started from the empty page; showSyncLocalDialog passes
                // 2 and showSyncServerDialog passes 1.
                mPresenter.syncLocalAddressbook(3);
            }
        });
        //隐藏微信
        empty.findViewById(R.id.rl_personal_wx).setVisibility(View.GONE);
        varyViewHelper.showEmpty(empty);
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

    /**
     * Shows an inflated loading page with the "reading local address book" text while the
     * presenter reads the phone's contacts.
     */
    @Override
    public void showReadAndWriteLocalContact() {
        //读取本地通讯录
        View loading = LayoutInflater.from(getActivity()).inflate(R.layout.gnet_layout_addressbook_loading, null);
        TextView tv = (TextView) loading.findViewById(R.id.id_address_book_loading_text_tv);
        tv.setText(getString(R.string.gnet_read_local_address_book));
        varyViewHelper.showLoading(loading);
    }

    /**
     * Routes the result of reading the phone book. Type is the number that was handed to
     * syncLocalAddressbook (1 server dialog, 2 local dialog, 3 empty page), and state is the
     * presenter's result code. Example: state 13 with type 3 reloads the local list, restores the
     * content and asks whether to upload.
     */
    @Override
    public void renderReadAndWriteLocalContact(int type, int state) {
        switch (state) {
            // On state 13, each type leads to its own next step: type 2 removes the server copy,
            // type 3 shows the local list plus the upload question, and type 1 shows the upload
            // loading page and uploads right away.
            case 13:
                if (type == 2) {
                    //连接服务器，删除联系人
                    mPresenter.deleteSeverContact();
                } else if (type == 3) {
                    mPresenter.loadLocalContact();
                    varyViewHelper.restore();
                    showSyncDialog();
                } else if (type == 1) {
                    //将Loading回来
                    showReadAndWriteUploadContact();
                    mPresenter.uploadContacts();
                }
                break;
            // On state 16 the permission dialog appears and the previous page is restored; only a
            // type 3 read, which began on the empty page, goes back to the empty page.
            case 16:
                //无读取权限
                showNoPermissionDialog();
                //恢复最后一次界面
                varyViewHelper.restore();
                if (type == 3) {
                    showEmptyContact();
                }
                break;
            // On state 15 the options button is hidden before the empty page is shown, so the edit
            // and sync menu cannot be reached from there.
            case 15:
                rightIv.setVisibility(View.GONE);
                varyViewHelper.restore();
                showEmptyContact();
                break;
            // The hint is hidden when the presenter says syncing may continue, and shown
            // otherwise.
            case 196612:
                //是否需要继续同步
                if (mPresenter.getContinueSync()) {
                    goOnSyncTv.setVisibility(View.GONE);
                } else {
                    goOnSyncTv.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Returns early without an activity, because inflating and getString both need an attached
     * fragment; this method can be called from a presenter callback after the fragment has
     * detached.
     */
    @Override
    public void showReadAndWriteUploadContact() {
        if (getActivity() == null) {
            return;
        }
        View loading = LayoutInflater.from(getActivity()).inflate(R.layout.gnet_layout_addressbook_loading, null);
        TextView tv = (TextView) loading.findViewById(R.id.id_address_book_loading_text_tv);
        tv.setText(getString(R.string.gnet_sync_local_address_book_ing));
        varyViewHelper.showLoading(loading);
    }

    /**
     * Handles the end of a sync, upload or delete request. Whatever loading page is showing is
     * restored first, then the type code picks between reloading, a toast, and rebuilding the list
     * from the database.
     */
    @Override
    public void handleHttpRequestCallback(int type) {
        varyViewHelper.restore();
        switch (type) {
            // Codes 12 and 20 both reload the local list and show the success toast; only 20
            // checks for an attached activity before reloading.
            case 12:
                //刷新界面，调取查看本地的逻辑
                mPresenter.loadLocalContact();
                varyViewHelper.restore();
                if (getActivity() != null) {
                    QsToast.show(getActivity(), getString(R.string.gnet_sync_success));
                }
                break;
            case 20:
                if (getActivity() != null) {
                    mPresenter.loadLocalContact();
                    QsToast.show(getActivity(), getString(R.string.gnet_sync_success));
                }

                break;
            case 21:
                if (getActivity() != null) {
                    QsToast.show(getActivity(), getString(R.string.gnet_sync_failed));
                }
                break;
            case 17:
                if (getActivity() != null) {
                    QsToast.show(getActivity(), getString(R.string.gnet_sync_failed));
                }
                break;
            // Codes 18 and 19 rebuild the view from the database after layout. With stored
            // contacts and an "addressBookName" saved in SharedUtils, the organisation view is
            // shown; with contacts but no name, the plain list; with none, the empty page.
            case 18:
            case 19:
                contentFl.post(new Runnable() {
                    @Override
                    public void run() {
                        if (DaoContactLocal.getInstance().getContactCount() > 0) {
                            String firstNodeName = (String) SharedUtils.get(getActivity(),
                                    "addressBookName", "");
                            if (TextUtils.isEmpty(firstNodeName)) {
                                mPresenter.loadLocalContact();
                            } else {
                                showContactWithOrg(firstNodeName);
                            }
                        } else {//数据库中没有联系人
                            showEmptyContact();
                        }
                    }
                });
                break;
        }


    }

    /**
     * Called with the presenter's contact list; clearing the synchronizing flag unblocks back()
     * and the edit menu item in the popup.
     */
    @Override
    public void showPersonDatas(List<BeanContactLocal> datas) {
        mPresenter.setSynchronizing(false);
        if (datas != null && datas.size() > 0) {
            contentFl.setVisibility(View.VISIBLE);
            // The adapter is reset because showContactWithOrg or showContactInOrg may have put
            // orgAdapter on the list; the side bar is not made visible again here.
            list.setAdapter(mAdapter);
            mDatas = datas;
            mAdapter.updateListView(mDatas);
        } else {
            //没有数据
            showEmptyContact();
        }
    }

    /**
     * Example: 3 users already joined, 2 contacts selected and a PSTN scale of 10 give the text
     * "5/10" and a limitCount of 5. With 9 selected, the text reads "12/10" and limitCount becomes
     * -2, which blocks setResultAndQuit. The invite button is enabled only when something is
     * selected.
     */
    @Override
    public void renderCount() {
        int totalCount = ContactCollection.getInstance().getInvitationContractSet().size();
        btn_invitation.setEnabled(totalCount > 0);
        int joinTotalCount = InvitationFragment.joinUserCount + totalCount;
        showCountTv.setText(String.valueOf(joinTotalCount + "/" + LoginContext.getInstance().getConfscalePSTN()));
        limitCount = LoginContext.getInstance().getConfscalePSTN() - joinTotalCount;
    }

    /**
     * 显示删除的结果
     *
     * @param isSuccess 是否成功
     * @param msg       错误码返回
     */
    @Override
    public void renderDelete(boolean isSuccess, String msg) {
        // After a successful delete there are no contacts left to list, so the empty page replaces
        // the content.
        if (isSuccess) {//删除成功，显示没有联系人
            QsToast.show(getActivity(), getString(R.string.gnet_sync_contact_delete_success));
            showEmptyContact();
        } else {
            QsToast.show(getActivity(), getString(R.string.gnet_sync_contact_delete_failed));
        }

    }

    /**
     * Returns early while the fragment is being removed, so nothing is drawn into a view that is
     * being torn down.
     */
    @Override
    public void showSuccess(List<BeanContactLocal> data, String firstNodeName) {
        if (isRemoving()) {
            return;
        }
        mPresenter.setSynchronizing(false);
        if (data != null && data.size() > 0) {
            contentFl.setVisibility(View.VISIBLE);
            // An empty firstNodeName keeps the flat list of the given data; a non-empty one
            // ignores data and rebuilds the organisation view from the database.
            if (TextUtils.isEmpty(firstNodeName)) {
                list.setAdapter(mAdapter);
                mDatas = data;
                mAdapter.updateListView(mDatas);
            } else {//有企业名称时，显示企业目录
                showContactWithOrg(firstNodeName);
            }
        } else {
            //没有数据
            showEmptyContact();
        }
    }

    /**
     * 添加顶部的企业目录
     *
     * @param firstNodeName
     */
    private void showContactWithOrg(final String firstNodeName) {
        // Hides the side bar because its letter lookup works only on mAdapter. The build is posted
        // to contentFl so that it runs after pending layout.
        sideBar.setVisibility(View.GONE);
        contentFl.post(new Runnable() {
            @Override
            public void run() {
                //设置数据
                List<BeanContactLocal> locals = DaoContactLocal.getInstance().getAllContact();
                List<BeanContactLocal> persons = new ArrayList<>();
                List<BeanInvitation> colleagues = new ArrayList<>();
                Map<String, Integer> massiveOrgCountMap = new HashMap<>();
                // Contacts without an organisation name become plain rows; the rest are only
                // counted per organisation. Example: three contacts in "A" and one with no
                // organisation give a single node ("A", 3) and one contact row.
                for (BeanContactLocal local : locals) {
                    if (TextUtils.isEmpty(local.getOrgName())) {
                        persons.add(local);
                    } else {
                        String companyName = local.getOrgName();
                        if (!massiveOrgCountMap.containsKey(companyName)) {
                            massiveOrgCountMap.put(companyName, 1);
                        } else {
                            massiveOrgCountMap.put(companyName,
                                    massiveOrgCountMap.get(companyName) + 1);
                        }
                    }
                }
                // Node rows go first and contact rows after them. A node starts checked when the
                // whole organisation is already in the shared selection. The HashMap gives no
                // fixed order among the nodes.
                for (String massiveOrgName : massiveOrgCountMap.keySet()) {
                    NodeData node = new NodeData(massiveOrgName, massiveOrgCountMap.get(massiveOrgName), 0);
                    BeanInvitation beanInvitation = new BeanInvitation(BeanInvitation.TYPE_NODE, node, null);
                    beanInvitation.setChecked(ContactCollection.getInstance().hasOrg(massiveOrgName));
                    colleagues.add(beanInvitation);
                }
                for (BeanContactLocal beanContactLocal : persons) {
                    ContactData data = new ContactData(beanContactLocal.getId(), beanContactLocal.getName(),
                            beanContactLocal.getPhone(), beanContactLocal.getEmail(), beanContactLocal.getAvatar(),
                            beanContactLocal.getPosition(), beanContactLocal.getOrgName());
                    BeanInvitation beanInvitation = new BeanInvitation(BeanInvitation.TYPE_CONTACT, null, data);
                    colleagues.add(beanInvitation);
                }
                // A new adapter is built on every call, and the listeners below capture the
                // orgAdapter field, so they always use the adapter currently on the list.
                orgAdapter = new InvitationOrgAdapter(getActivity(), colleagues, false);
                list.setAdapter(orgAdapter);
                //单击一个联系人
                orgAdapter.setChoosePersonalListener(new InvitationOrgAdapter.IChoosePersonalListener() {
                    @Override
                    public void choosePersonal(TextView imageView, int position, BeanInvitation data) {

                        // Toggling works like the flat list: an existing contact is removed, and a
                        // new one is animated, marked with from value 2 and added.
                        BeanCollection beanCollection = new BeanCollection(data.getmContact());
                        //重复点击移除联系人
                        if (ContactCollection.getInstance().haveContact(beanCollection)) {
                            //从选中列表删除该联系人
                            ContactCollection.getInstance().removeContact(beanCollection);
                        } else {//点击添加到列表,添加到已选列表中
                            addCart(imageView, data.getmContact().getAvatar(), data.getmContact().getName());
                            beanCollection.setFrom(2);
                            ContactCollection.getInstance().addContact(beanCollection);
                        }
                        //刷新列表
                        orgAdapter.notifyItemChanged(position);
                        EventBus.getDefault().post(new InvitationCountEvent());
                    }
                });
                //单个组织
                orgAdapter.setChooseListener(new InvitationOrgAdapter.IChooseAllOrgListener() {
                    @Override
                    public void chooseOrg(int position, String orgName) {
                        boolean isChecked = orgAdapter.getItemAtPosition(position).isChecked();
                        orgAdapter.getItemAtPosition(position)
                                .setChecked(!isChecked);
                        orgAdapter.notifyItemChanged(position);
                        BeanCollection beanCollection = new BeanCollection();
                        beanCollection.setName(orgName);
                        beanCollection.setType(BeanCollection.TYPE_ORG);
                        beanCollection.setFrom(2);
                        if (!isChecked) {
                            ContactCollection.getInstance().addNode(beanCollection);
                        } else {
                            ContactCollection.getInstance().removeOrg(beanCollection);
                        }
                        EventBus.getDefault().post(new InvitationCountEvent());
                    }
                });
                orgAdapter.setmFirstNodeName(firstNodeName);
                orgAdapter.updateListView(colleagues);
            }
        });
    }


    /**
     * Lists only the members of orgName from the local database, with no node rows. Every row
     * starts with the given isChecked, which is also passed to the adapter.
     */
    private void showContactInOrg(final String orgName, final boolean isChecked) {
        sideBar.setVisibility(View.GONE);
        contentFl.post(new Runnable() {
            @Override
            public void run() {
                //设置数据
                List<BeanContactLocal> locals = DaoContactLocal.getInstance().getContactsByOrgName(orgName);
                List<BeanInvitation> colleagues = new ArrayList<>();
                for (BeanContactLocal local : locals) {
                    ContactData data = new ContactData(local.getId(), local.getName(),
                            local.getPhone(), local.getEmail(), local.getAvatar(),
                            local.getPosition(), local.getOrgName());
                    BeanInvitation invitation = new BeanInvitation(BeanInvitation.TYPE_CONTACT, null, data);
                    invitation.setChecked(isChecked);
                    colleagues.add(invitation);
                }
                orgAdapter = new InvitationOrgAdapter(getActivity(), colleagues, isChecked);
                list.setAdapter(orgAdapter);
                //单击一个联系人
                orgAdapter.setChoosePersonalListener(new InvitationOrgAdapter.IChoosePersonalListener() {
                    @Override
                    public void choosePersonal(TextView imageView, int position, BeanInvitation data) {
                        BeanCollection beanCollection = new BeanCollection(data.getmContact());
                        //重复点击移除联系人
                        if (ContactCollection.getInstance().haveContact(beanCollection)) {
                            //从选中列表删除该联系人
                            ContactCollection.getInstance().removeContact(beanCollection);
                        } else {//点击添加到列表,添加到已选列表中
                            addCart(imageView, data.getmContact().getAvatar(), data.getmContact().getName());
                            beanCollection.setFrom(2);
                            ContactCollection.getInstance().addContact(beanCollection);
                        }
                        //刷新列表
                        orgAdapter.notifyItemChanged(position);
                        EventBus.getDefault().post(new InvitationCountEvent());
                    }
                });
                orgAdapter.setmFirstNodeName(orgName);
                orgAdapter.updateListView(colleagues);
            }
        });
    }


    @Override
    public void setPresenter(@NonNull InvitationPersonalContract.Presenter presenter) {
        mPresenter = presenter;
    }

    /**
     * All pages started from here use request code 1. An OK result carrying one of the listed
     * "action" values means the user confirmed on that page, so this screen submits the selection
     * too. setResultAndQuit still does nothing when limitCount is negative or nothing is selected.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Activity.RESULT_OK == resultCode) {
            if ((1 == requestCode) && (data != null)) {
                if (data.hasExtra("action")) {
                    String action = data.getStringExtra("action");
                    if (StringUtils.equals(action, "dialing")
                            || StringUtils.equals(action, "node")
                            || StringUtils.equals(action, "search")
                            || StringUtils.equals(action, "personal")
                            || TextUtils.equals(action, "all_selected_contacts")
                            || TextUtils.equals(action, "selected_contacts")) {
                        setResultAndQuit();
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 刷新邀请数量
     *
     * @param event 刷新邀请的事件通道
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateInvitationCount(InvitationCountEvent event) {
        if (event != null) {
            renderCount();
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void departmentChange(DelInvitationEvent event) {
        //当删除已选成员时，通知更新组织邀请
        if (event != null) {
            if (orgAdapter != null) {
                for (BeanInvitation beanInvitation : orgAdapter.getList()) {
                    if (beanInvitation.getType() == BeanInvitation.TYPE_NODE) {
                        beanInvitation.setChecked(ContactCollection.getInstance()
                                .hasOrg(beanInvitation.getmNode().getName()));
                    }
                }
                orgAdapter.notifyDataSetChanged();
            }
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 添加到购物车的动画效果
     *
     * @param tv
     */
    private void addCart(TextView tv, String avatar, String name) {

        //第一步动态创建一个动态手势球
        final TextView textView = new TextView(getActivity());
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(16f);
        // Uses the first character of the name as the badge text; StringUtils.substring gives an
        // empty string for an empty name instead of throwing.
        textView.setText(StringUtils.substring(name, 0, 1));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(80, 80);
        ThemeUtil.setHeadImage(avatar, textView);
        // Added at the root's top-left corner; the translation set on each frame moves that corner
        // along the path.
        rootRl.addView(textView, layoutParams);

        //1.获取根布局的位置
        int rootTvLoc[] = new int[2];
        rootRl.getLocationInWindow(rootTvLoc);
        //2.获取当前点击的控件的位置
        int loc[] = new int[2];
        tv.getLocationInWindow(loc);

        //3.获取购物车的位置
        int endLoc[] = new int[2];
        showCountTv.getLocationInWindow(endLoc);

        //4.开始位置
        //手动创建坐标系
        float startX = loc[0] - rootTvLoc[0] + tv.getWidth() / 2;
        float startY = loc[1] - rootTvLoc[1] + tv.getHeight() / 2;
        //5.结束位置
        float endX = endLoc[0] - rootTvLoc[0] + (showCountTv.getWidth() / 5);
        float endY = endLoc[1] - rootTvLoc[1];

        /**
         * 6.画曲线
         * path:存储路径<Shape>
         * PathMeasure:测量Path值
         */
        // 计算控制的x,y
        float controllX = (startX + endX) / 2;
        // Keeping the control point at the start height makes the curve leave the row
        // horizontally.
        float controllY = startY;

        //起始点---
        Path path = new Path();
        //moveTo:设置路劲起点的位置
        path.moveTo(startX, startY);
        path.quadTo(controllX, controllY, endX, endY);
        final PathMeasure pathMeasure = mPathMeasure = new PathMeasure(path, false);

        /**
         *属性动画实现布局
         */
        //第二步 ,指定动画
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, mPathMeasure.getLength());
        valueAnimator.setDuration(500);
        //第三步 ,插值器
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.setInterpolator(new AccelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                //第四步，当前动画的状态的监听（位子状态）
                //获取当前的值
                float value = (Float) animation.getAnimatedValue();
                pathMeasure.getPosTan(value, mCurrentPosition, null);
                //设置平移动画
                textView.setTranslationX(mCurrentPosition[0]);
                textView.setTranslationY(mCurrentPosition[1]);
            }
        });
        valueAnimator.start();
        // Registered after start() and still in time for the end callback, which comes on a later
        // frame. Removing the badge there keeps the badges from piling up in rootRl.
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                //将View移除
                rootRl.removeView(textView);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }


    /**
     * 是否继续完成通讯录同步的逻辑
     *
     * @return
     */
    private boolean unComplete() {

        return LoginContext.getInstance().isSyncContactUnComplete();
    }


    @Override
    protected int getStartMode() {
        return 2;
    }

    @Override
    protected boolean useEventBus() {
        return true;
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onUserIsTrail(TrailUserStateEvent event) {
        if (TangSdkApp.getmCmdLine().isShowTrailApply()) {
            setUserState(new TrailUserState(event.isApplyed()));
        }
    }

    /**
     * Builds the options popup fresh on each call. Its rows are edit contacts, which opens
     * popupMenu unless a sync is running; QQ share, which is always hidden after the config check;
     * and the phone-book dial entry, which goes through userState.
     */
    private PopupWindow createPopupWindow() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.gnet_layout_invitation_pop, null);
        final PopupWindow popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        //编辑联系人
        LinearLayout editContact = (LinearLayout) view.findViewById(R.id.ll_edit_contact);
        editContact.setVisibility(View.VISIBLE);
        editContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                //当在同步中,不能进行操作
                if (mPresenter.synchronizing()) {
                    return;
                }
                popupMenu.show();

            }
        });
        //QQ好友
        LinearLayout qqFriend = (LinearLayout) view.findViewById(R.id.ll_qq);
        if (TangSdkApp.getQsConfig().qqInviteEnabled()) {
            qqFriend.setVisibility(View.VISIBLE);
        } else {
            qqFriend.setVisibility(View.GONE);
        }
        qqFriend.setVisibility(View.GONE);
        qqFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shared(ShareType.QQ);
                popupWindow.dismiss();
            }
        });
        //通讯录
        LinearLayout phone = (LinearLayout) view.findViewById(R.id.ll_phone);
        phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userState.dialInvite(popupWindow);
            }
        });

        // The background drawable, outside touch and focus settings let a tap outside close the
        // popup. The touch interceptor only logs and returns false, so touches still reach the
        // popup.
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i("InvitationPopup", "onTouch : ");
                return false;
            }
        });
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        return popupWindow;
    }

    /**
     * 普通用户使用通讯录发起呼入邀请
     *
     * @param popupWindow
     */
    private void doInvite(PopupWindow popupWindow) {
        Intent intent = new Intent(getActivity(), DailingActivity.class);
        startActivityForResult(intent, 1);
        popupWindow.dismiss();
    }

    public void setUserState(UserState userState) {
        this.userState = userState;
    }


    private void doOpenSearchPage() {
        startActivityForResult(new Intent(getActivity(), InvitationSearchActivity.class), 1);
    }



    /**
     * Strategy for the actions that differ by account type: FormalUserState carries them out, and
     * TrailUserState replaces most of them with an apply dialog.
     */
    private interface UserState {
        void dialInvite(PopupWindow popupWindow);

        void personalInvite();

        void showPopupWindow(View view);

        void openSearchPage();

        void invite();
    }

    private void doPersonalInvite() {
    }

    /**
     * Picks the already-applied dialog or the apply dialog from the flag carried by the trial
     * event.
     */
    private void showApplyDialog(boolean applyed) {
        if (applyed) {
            ApplyedDialog applyedDialog = new ApplyedDialog(getActivity());
            applyedDialog.show();
        } else {
            ApplyDialog applyDialog = new ApplyDialog(getActivity());
            applyDialog.show();
        }
    }

    private class TrailUserState implements UserState {

        private boolean applyed;

        public TrailUserState(boolean applyed) {
            this.applyed = applyed;
        }

        @Override
        public void dialInvite(PopupWindow popupWindow) {
            showApplyDialog(applyed);
        }


        @Override
        public void personalInvite() {
            showApplyDialog(applyed);
        }

        /**
         * Trial users still get the popup, but the phone entry is greyed out. This assumes the
         * ll_phone row holds an ImageView as child 0 and a TextView as child 1; tapping the entry
         * shows the apply dialog through dialInvite.
         */
        @Override
        public void showPopupWindow(View view) {
            PopupWindow popupWindow = createPopupWindow();
            LinearLayout linearLayout = (LinearLayout) popupWindow.getContentView().findViewById(R.id.ll_phone);
            ImageView imageView = (ImageView) linearLayout.getChildAt(0);
            TextView textView = (TextView) linearLayout.getChildAt(1);
            imageView.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.gnet_icon_bh_disable));
            textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.gnet_base_text_color_grey));
            popupWindow.showAsDropDown(view);
        }


        @Override
        public void openSearchPage() {
            showApplyDialog(applyed);
        }

        @Override
        public void invite() {

            showApplyDialog(applyed);

        }
    }

    private class FormalUserState implements UserState {

        @Override
        public void dialInvite(PopupWindow popupWindow) {
            doInvite(popupWindow);
        }

        @Override
        public void personalInvite() {
            doPersonalInvite();
        }

        @Override
        public void showPopupWindow(View view) {
            createPopupWindow().showAsDropDown(view);
        }

        @Override
        public void openSearchPage() {
            doOpenSearchPage();
        }

        /**
         * Regular users submit the selection directly from the invite button.
         */
        @Override
        public void invite() {
            setResultAndQuit();
        }
    }

    /**
     * 分享
     *
     * @param type
     */
    private void shared(final ShareType type) {

        showQsDialog();
        final MeetingInfoResp meetingInfo = SpfUtil.getInstance(getActivity()).getMeetingInfoData();
        if (meetingInfo == null) {
            cancelQsDialog();
            showToast(getString(R.string.gnet_meeting_invitation_obtain_failed));
            return;
        }
        int loginUserId = LoginContext.getInstance().getLoginUserId();
        BeanLoginData beanLoginData = DaoLoginData.getInstance().getLoginDataByUserId(loginUserId);
        // The nickname stays empty when no login record exists for the current user id, and the
        // request is still sent.
        String nickName = "";
        if (beanLoginData != null) {
            nickName = beanLoginData.getUserName();
        }
        String pcode2 = meetingInfo.getPcode2();
        String confId = meetingInfo.getConferenceId();


        ConfLinkToUCReq req = new ConfLinkToUCReq(nickName, pcode2, confId, loginUserId + "");
        HttpMethods.getInstance().getConfLinkToUC(req, new BaseSubscriber<String>() {
            @Override
            public void onSuccess(String link) {
                cancelQsDialog();
                String title = String.format(getString(R.string.gnet_meeting_invitation_share_message), meetingInfo.getConferenceTitle());
                String content;
                String formatMeetingTime = Util.getMeetingTimeString(InvitationPersonalFragment.this.getActivity(), meetingInfo.getMeetingStartTimeUnix(),
                        meetingInfo.getMeetingEndTimeUnix());
                // The subject label follows the system language: Chinese text for a Chinese locale
                // and "Subject:" for all others.
                if (SystemUtils.isZh(getActivity())) {
                    content = getString(R.string.gnet_meeting_conf_info_time, formatMeetingTime) +
                            "\n主题：" + meetingInfo.getConferenceTitle();
                } else {
                    content = getString(R.string.gnet_meeting_conf_info_time, formatMeetingTime) +
                            "\nSubject:" + meetingInfo.getConferenceTitle();
                }
                switch (type) {
                    case QQ:
                        TangSdkApp.getShareManger().qqShare(getActivity(), new ShareModel(title, content, link));
                        break;
                    case WX:
                        TangSdkApp.getShareManger().wechatShare(getActivity(), new ShareModel(title, content, link));
                        break;
                }
            }

            @Override
            public void onFailed(int code, String msg, Object obj) {
                cancelQsDialog();
                showToast(msg);
            }
        });
    }


    /**
     * Submits the selection. A negative limitCount shows the maximum-PSTN dialog, and an empty
     * selection does nothing. Otherwise the record is saved, duplicate phones are thinned out, the
     * collection is rebuilt from the set, entries without a phone are dropped, and the rest go to
     * the phone-list callback before the activity finishes.
     */
    private void setResultAndQuit() {
        if (limitCount < 0) {
            LimitCountContext.getInstance().showMaxInvitePSTNDialog(getActivity());
            return;
        }
        if (ContactCollection.getInstance().getContacts() != null
                && ContactCollection.getInstance().getContacts().size() > 0) {
            // Saved before the set is changed, so the record holds every selected contact,
            // including those removed below.
            saveInvitationRecord();
            //只取已添加的数据
            Set<GetAllContactsResp.Contacts> contactsSet = ContactCollection.getInstance().getInvitationContractSet();
            int numsize = contactsSet.size();
            List<GetAllContactsResp.Contacts> contactList = new ArrayList<>(contactsSet);
            //比较手机号
            for (int i = 0; i < numsize - 1; i++) {
                for (int j = 0; j < numsize - i - 1; j++) {
                    if (j != i && TextUtils.equals(contactList.get(j).getPhone(), contactList.get(i).getPhone())
                            && 2 == contactList.get(j).getFrom()) {
                        contactsSet.remove(contactList.get(j));
                    }
                }
            }
            //重新添加
            contactList = new ArrayList<>(contactsSet);
            // The contacts are rebuilt from what remains in the set, using only id, name, phone,
            // email and avatar, so the from value and any organisation entries are not carried
            // over.
            ContactCollection.getInstance().clearContracts();
            for (GetAllContactsResp.Contacts con : contactList) {
                BeanCollection beanCollection = new BeanCollection(con.getId(), con.getName(), con.getPhone(), con.getEmail(), con.getAvatar());
                ContactCollection.getInstance().addContact(beanCollection);
            }
            //过滤掉手机号为空的联系人
            List<BeanCollection> contracts = ContactCollection.getInstance().getContacts();
            // Walks backward so that removing an entry does not shift the indices still to be
            // checked; the start index comes from the set size.
            for (int i = contactsSet.size() - 1; i >= 0; i--) {
                if (TextUtils.isEmpty(contracts.get(i).getPhone())) {
                    contracts.remove(i);
                }
            }

            BaseResp<List<InvitePhoneBean>> baseResp = new BaseResp<>();
            List<InvitePhoneBean> invitePhoneBeanList = new ArrayList<>();
            for (BeanCollection contracts1 : contracts) {
                InvitePhoneBean invitePhoneBean = new InvitePhoneBean();
                invitePhoneBean.setName(contracts1.getName());
                invitePhoneBean.setPhoneNumber(contracts1.getPhone());
                invitePhoneBean.setUserId(contracts1.getUid());
                invitePhoneBeanList.add(invitePhoneBean);
            }
            // Wraps the list as a successful BaseResp for the static invitePhoneListCallback,
            // which receives the final phone list before the activity closes.
            baseResp.setReturn(true, invitePhoneBeanList);
            GnetInvitationCallImpl.invitePhoneListCallback.onCallback(baseResp);
            getActivity().finish();
        }
    }

    /**
     * 保存邀请记录到本地数据库
     */
    private void saveInvitationRecord() {
        Set<GetAllContactsResp.Contacts> contactsSet = ContactCollection.getInstance().getInvitationContractSet();
        if (contactsSet.size() <= 0) {
            return;
        }
        DaoContactInvitation.getInstance().saveContactRecord(BeanContactInvitation.getBeanContactInvitation(contactsSet));
    }


    /**
     * 返回和点击ToolBar返回箭头调用
     */
    public void back() {
        //请求返回时，必须要求在非同步状态下操作
        if (mPresenter.synchronizing()) {
            return;
        }
        getActivity().finish();

    }


    /**
     * 同步通讯录到本地的确认对话框
     */
    private void showSyncLocalDialog() {
        QsAlertDialog dialog = new QsAlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.gnet_sync_contact_to_local_msg))
                .setPositiveButton(getString(R.string.gnet_dialog_sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPresenter.syncLocalAddressbook(2);
                        dialog.dismiss();

                    }
                })
                .setNegativeButton(getString(R.string.gnet_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 同步通讯录到服务器的确认对话框
     */
    private void showSyncServerDialog() {
        QsAlertDialog dialog = new QsAlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.gnet_sync_contact_to_server_msg))
                .setPositiveButton(getString(R.string.gnet_dialog_sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPresenter.syncLocalAddressbook(1);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.gnet_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }


    /**
     * 删除通讯录联系人的确认对话框
     */
    private void deleteContacts() {
        new QsAlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.gnet_del_local_address_book_message))
                .setPositiveButton(getString(R.string.gnet_del_local_address_book_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.gnet_del_local_address_book_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPresenter.deleteContact();
                        dialog.dismiss();

                    }
                })
                .setNegativeBtnTextColor(R.color.gnet_colorRed)
                .create().show();
    }

    /**
     * 询问是否上传通讯录
     */
    private void showSyncDialog() {
        new QsAlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.gnet_sync_contact_upload_ask_msg))
                .setPositiveButton(getString(R.string.gnet_sync_contact_upload_ask_pos), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showReadAndWriteUploadContact();
                        mPresenter.uploadContacts();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.gnet_dialog_cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }
}
