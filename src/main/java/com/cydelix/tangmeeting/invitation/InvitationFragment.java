package com.cydelix.tangmeeting.invitation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.cydelix.core.base.BaseFragment;
import com.cydelix.core.base.IPresenter;
import com.cydelix.db.bean.BeanContactLocal;
import com.cydelix.http.biz.resp.GetAllContactsResp;
import com.cydelix.sdk.BaseResp;
import com.cydelix.sdk.InvitePhoneBean;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.bean.BeanInvitation;
import com.cydelix.tangmeeting.components.AppBar;
import com.cydelix.tangmeeting.invitation.ContactCollection.BeanCollection;
import com.cydelix.tangmeeting.invitation.ContactCollection.ContactCollection;
import com.cydelix.tangmeeting.invitation.adapter.InvitationListener;
import com.cydelix.tangmeeting.invitation.adapter.InvitationRecordAdapter;
import com.cydelix.tangmeeting.invitation.newnode.InvitationNodeActivity;
import com.cydelix.tangmeeting.invitation.newsearch.InvitationSearchActivity;
import com.cydelix.tangmeeting.rxbus.event.InvitationCountEvent;
import com.cydelix.tangmeeting.state.LimitCountContext;
import com.cydelix.tangmeeting.state.LoginContext;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The invitation page of the meeting: where to choose invitees (the enterprise directory, the
 * address book, a search, past invitations), sharing the meeting to QQ or WeChat, and the invite
 * button, which hands the chosen phone numbers to GnetInvitationCallImpl.
 */
public class InvitationFragment extends BaseFragment implements InvitationContract.View {
    /** How many attend the meeting already; they count against the phone limit. */
    public static int joinUserCount;
    private InvitationContract.Presenter mPresenter;
    private View mView;
    private TextView enterpriseView;
    private TextView countView;
    private Button inviteButton;
    private InvitationRecordAdapter recordAdapter;
    private int enterpriseNodeId;
    private String enterpriseName;

    public static InvitationFragment newInstance(String type, int userCount) {
        joinUserCount = userCount;
        InvitationFragment fragment = new InvitationFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onVisible();
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mView == null) {
            mView = layoutInflater.inflate(R.layout.gnet_fragment_invitation, container, false);
            onInvisible();
            onReload();
        }
        onRefresh2();
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        onRefresh2();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onVisible() {
        layoutInflater = getActivity().getLayoutInflater();
    }

    @Override
    protected void onInvisible() {
        AppBar appBar = (AppBar) mView.findViewById(R.id.gnet_invitation_appbar);
        appBar.setTitle(getString(R.string.gnet_invitation_title));
        enterpriseView = (TextView) mView.findViewById(R.id.gnet_invitation_enterprise);
        countView = (TextView) mView.findViewById(R.id.gnet_invitation_count);
        inviteButton = (Button) mView.findViewById(R.id.gnet_invitation_invite);
        ListView records = (ListView) mView.findViewById(R.id.gnet_invitation_records);
        recordAdapter = new InvitationRecordAdapter(getActivity(), new ArrayList<com.cydelix.db.bean.BeanContactInvitation>());
        records.setAdapter(recordAdapter);
        recordAdapter.setInvitationListener(new InvitationListener() {
            @Override
            public void chooseItem(int position, boolean allChecked) {
                mPresenter.chooseItem(recordAdapter.getContactList(position), allChecked);
            }

            @Override
            public void gotoNext(int position) {
                mPresenter.chooseItem(recordAdapter.getContactList(position), false);
            }
        });
    }

    @Override
    protected void onReload() {
        enterpriseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the extras InvitationNodeActivity reads, as a department row passes them
                Intent intent = new Intent(getActivity(), InvitationNodeActivity.class);
                intent.putExtra("node_id", enterpriseNodeId);
                intent.putExtra("node_name", enterpriseName);
                startActivityForResult(intent, 1);
            }
        });
        mView.findViewById(R.id.gnet_invitation_personal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof InvitationActivity) {
                    ((InvitationActivity) getActivity()).showPersonalFragment();
                }
            }
        });
        mView.findViewById(R.id.gnet_invitation_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getActivity(), InvitationSearchActivity.class), 1);
            }
        });
        mView.findViewById(R.id.gnet_invitation_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.sendQQMeetingInvite();
            }
        });
        mView.findViewById(R.id.gnet_invitation_wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.sendWechatMeetingInvite();
            }
        });
        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                invite();
            }
        });
    }

    @Override
    protected void onRefresh2() {
        if (mPresenter == null || mView == null) {
            return;
        }
        mPresenter.checkEnterpriseCount();
        recordAdapter.getList().clear();
        recordAdapter.addAll(mPresenter.getContactInvitationList());
        renderCount();
    }

    @Override
    protected int getStartMode() {
        return 3;
    }

    @Override
    protected IPresenter createPresenter() {
        return mPresenter;
    }

    @Override
    public void setPresenter(InvitationContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("action")) {
            invite();
        } else {
            renderCount();
        }
    }

    /** Invites the chosen contacts that have a phone number, then closes the invitation. */
    private void invite() {
        int chosen = ContactCollection.getInstance().getInvitationContractSet().size();
        if (chosen + joinUserCount > LoginContext.getInstance().getConfscalePSTN()) {
            LimitCountContext.getInstance().showMaxInvitePSTNDialog(getActivity());
            return;
        }
        mPresenter.saveInvitationRecord();
        List<InvitePhoneBean> phones = new ArrayList<>();
        for (GetAllContactsResp.Contacts contact : ContactCollection.getInstance().getInvitationContractSet()) {
            if (TextUtils.isEmpty(contact.getPhone())) {
                continue;
            }
            InvitePhoneBean bean = new InvitePhoneBean();
            bean.setName(contact.getName());
            bean.setPhoneNumber(contact.getPhone());
            bean.setUserId(contact.getId());
            phones.add(bean);
        }
        ContactCollection.getInstance().clearContracts();
        if (GnetInvitationCallImpl.invitePhoneListCallback != null) {
            BaseResp<List<InvitePhoneBean>> resp = new BaseResp<>();
            resp.setReturn(true, phones);
            GnetInvitationCallImpl.invitePhoneListCallback.onCallback(resp);
        }
        getActivity().finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateInvitationCount(InvitationCountEvent event) {
        renderCount();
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
    public void hideLoading() {
        super.hideLoading();
    }

    @Override
    public void showToast(String message) {
        super.showToast(message);
    }

    @Override
    public void renderCount() {
        if (countView == null) {
            return;
        }
        int chosen = ContactCollection.getInstance().getInvitationContractSet().size();
        countView.setText((chosen + joinUserCount) + "/" + LoginContext.getInstance().getConfscalePSTN());
        inviteButton.setEnabled(chosen > 0);
    }

    @Override
    public void renderDepartmentChoose(int position) {
        renderCount();
    }

    @Override
    public void renderPersonalAddressBook(List<BeanContactLocal> contacts) {
        cancelQsDialog();
    }

    @Override
    public void setEnterpriseVisibility(int visibility, int nodeId, String nodeName) {
        enterpriseNodeId = nodeId;
        enterpriseName = nodeName;
        enterpriseView.setVisibility(visibility);
        enterpriseView.setText(nodeName);
    }

    @Override
    public void showDatas(List<BeanInvitation> datas) {
        cancelQsDialog();
    }

    @Override
    public void showFirstNodeName(String name) {
        enterpriseName = name;
        enterpriseView.setText(name);
    }

    @Override
    public void showPersonalAddressBook() {
        if (getActivity() instanceof InvitationActivity) {
            ((InvitationActivity) getActivity()).showPersonalFragment();
        }
    }
}
