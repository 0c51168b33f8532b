package com.cydelix.tangmeeting.invitation.Node;

import android.text.TextUtils;

import com.cydelix.TangSdkApp;
import com.cydelix.http.subscriber.BaseSubscriber;
import com.cydelix.http.util.HttpMethods;
import com.cydelix.net.http.resp.bean.ContactData;
import com.cydelix.net.http.resp.bean.EnterpriseContactsData;
import com.cydelix.net.http.resp.bean.NodeData;
import com.cydelix.tangmeeting.bean.BeanInvitation;
import com.cydelix.tangmeeting.invitation.Util.ThemeUtil;
import com.cydelix.tangmeeting.state.LoginContext;
import com.cydelix.tangmeeting.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads a department of the directory: its contacts with a phone number, then its sub-departments.
 */
public class NodePresenter implements NodeContract.Presenter {
    private final NodeContract.View mView;
    private final int nodeId;

    public NodePresenter(NodeContract.View view, int nodeId) {
        this.mView = CommonUtil.checkNotNull(view, "mView cannot be null!");
        this.nodeId = nodeId;
        mView.setPresenter(this);
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    @Override
    public void getEnterpriseContacts(int id) {
        mView.showQsDialog();
        HttpMethods.getInstance().getNodeInfoById(String.valueOf(id), LoginContext.getInstance().getMeetingUserId(),
                TangSdkApp.getmCmdLine().getCid(), new BaseSubscriber<EnterpriseContactsData>() {
                    @Override
                    public void onSuccess(EnterpriseContactsData data) {
                        mView.cancelQsDialog();
                        List<BeanInvitation> list = new ArrayList<>();
                        if (data != null && data.getNodes() != null) {
                            for (ContactData contact : data.getNodes().getContacts()) {
                                if (!TextUtils.isEmpty(contact.getPhone())) {
                                    contact.setAvatar(ThemeUtil.getRandomAvator(contact.getName()));
                                    list.add(new BeanInvitation(BeanInvitation.TYPE_CONTACT, null, contact));
                                }
                            }
                            for (NodeData node : data.getNodes().getNodes()) {
                                list.add(new BeanInvitation(BeanInvitation.TYPE_NODE, node, null));
                            }
                        }
                        mView.showDatas(list);
                    }

                    @Override
                    public void onFailed(int code, String msg, Object data) {
                        mView.cancelQsDialog();
                        mView.showDatas(new ArrayList<BeanInvitation>());
                    }
                });
    }
}
