/*
 * Loads one department's data for the node screen and handles selecting a whole department. The
 * contacts fetch turns the response into rows, people first and then sub-departments, and at the
 * root it goes straight into a lone department. Department selection first checks a local cache of
 * that department's contacts: on a hit the view toggles at once, otherwise the contacts are
 * fetched, filtered and stored on a worker thread, and a main-thread Handler then tells the view
 * to toggle.
 */
package com.cydelix.tangmeeting.invitation.newnode;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.cydelix.TangSdkApp;
import com.cydelix.core.base.BasePresenter;
import com.cydelix.db.dao.DaoInvitationDepartment;
import com.cydelix.http.biz.resp.GetAllContactsResp;
import com.cydelix.http.subscriber.BaseSubscriber;
import com.cydelix.http.util.HttpMethods;
import com.cydelix.net.http.resp.bean.ContactData;
import com.cydelix.net.http.resp.bean.EnterpriseContactsData;
import com.cydelix.net.http.resp.bean.NodeData;
import com.cydelix.net.http.resp.bean.NodesData;
import com.cydelix.tangmeeting.bean.BeanInvitation;
import com.cydelix.tangmeeting.invitation.Util.ThemeUtil;
import com.cydelix.tangmeeting.state.LimitCountContext;
import com.cydelix.tangmeeting.state.LoginContext;
import com.cydelix.tangmeeting.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 企业通讯录Presenter:
 * 展示目录(每页)详细contacts信息
 */

public class InvitationNodePresenter extends BasePresenter implements InvitationNodeContract.Presenter {
    private final @NonNull
    InvitationNodeContract.View mView;
    /**
     * Local store of contacts per department id; its content decides whether chooseDepartment
     * needs the network.
     */
    private DaoInvitationDepartment mDaoInvitationDepartment;
    /**
     * Context for the invite-limit dialog that some failures show.
     */
    private Context mContext;
    private int nodeId;

    public InvitationNodePresenter(Context context,@NonNull InvitationNodeContract.View view, int node_id) {
        // The presenter hands itself to the view here, so it must be built before the fragment's
        // onCreateView.
        mView = CommonUtil.checkNotNull(view, "mView cannot be null!");
        mView.setPresenter(this);
        nodeId = node_id;
        mDaoInvitationDepartment = DaoInvitationDepartment.getInstance();
        mContext =  context;
    }

    /**
     * 进入InvitationNodeActivity时获取EnterpriseContactsData的相关信息传递给View
     * 使用ContactData,NodeData创建新的BeanInvitation, 加到list中遍历
     * @param node_id 部门id
     */
    @Override
    public void getEnterpriseContacts(final int node_id) {
        // The loading dialog stays up until a callback cancels it; a recursive call shows it again
        // before the outer call returns.
        mView.showQsDialog();
        String uCookie = LoginContext.getInstance().getMeetingUserId();
        String cid = TangSdkApp.getmCmdLine().getCid();
        HttpMethods.getInstance().getNodeInfoById(node_id + "", uCookie, cid, new BaseSubscriber<EnterpriseContactsData>() {
            @Override
            public void onSuccess(EnterpriseContactsData data) {
                List<BeanInvitation> list = new ArrayList<>();
                // A null response only hides the loading dialog, and the rows already shown stay.
                if (null == data) {
                    mView.cancelQsDialog();
                    return;
                }
                if (null != data.getNodes() && (data.getNodes().getContacts() != null && data.getNodes().getContacts().size() > 0)) {
                    for (int i = 0; i < data.getNodes().getContacts().size(); i++) {
                        ContactData contacts = data.getNodes().getContacts().get(i);
                        // The avatar is generated from the name for each contact, including those
                        // that the phone filter then drops.
                        contacts.setAvatar(ThemeUtil.getRandomAvator(contacts.getName()));
                        BeanInvitation beanInvitation = new BeanInvitation(BeanInvitation.TYPE_CONTACT, null, contacts);
                        // Contacts without a phone number are left out of the list.
                        if (!TextUtils.isEmpty(beanInvitation.getmContact().getPhone()))
                            list.add(beanInvitation);
                    }
                }
                // Sub-department rows always follow the contact rows.
                if (null != data.getNodes() && (data.getNodes().getNodes() != null && data.getNodes().getNodes().size() > 0)) {
                    for (int i = 0; i < data.getNodes().getNodes().size(); i++) {
                        NodeData nodeData = data.getNodes().getNodes().get(i);
                        BeanInvitation beanInvitation = new BeanInvitation(BeanInvitation.TYPE_NODE, nodeData, null);
                        list.add(beanInvitation);
                    }
                }
                NodesData nodesData = data.getNodes();
                // 根节点下只有一个部门时直接进入该部门
                if (null != nodesData && nodesData.getNodes() != null && nodesData.getNodes().size() == 1 && node_id == 0) {
                    // Only at the root (id 0) with exactly one sub-department: its id is loaded
                    // instead and the root's own rows are discarded. The nested call has a
                    // non-zero id, so it never recurses again.
                    getEnterpriseContacts(data.getNodes().getNodes().get(0).getNode_id());
                } else {
                    mView.cancelQsDialog();
                    mView.showDatas(list);
                }
            }
            @Override
            public void onFailed(int code, String msg, Object data) {
                // On failure the dialog is hidden and the list is left as it was, with no message
                // shown.
                mView.cancelQsDialog();
            }

        });
    }
    @Override
    public void getCollectionContactCount() {
        // The count is computed by the view from the shared collection; nothing is fetched.
        mView.renderCount();
    }
    @Override
    public void chooseDepartment(final int position, final int id, final int limit) {
        // Cache lookup by department id as a string; a non-empty result means the contacts were
        // already stored.
        List<GetAllContactsResp.Contacts> contacts = mDaoInvitationDepartment.getContactByDepartment(String.valueOf(id));
        if (contacts != null && contacts.size() > 0) {
            mView.renderDepartmentChoose(position);
        } else {
            mView.showQsDialog();
            String puid = TangSdkApp.getmCmdLine().getPuid();
            // Both the department id and the remaining-slot limit are sent as strings.
            HttpMethods.getInstance().getAllContactsByOrgId(id + "", limit + "", puid, new BaseSubscriber<GetAllContactsResp>() {
                @Override
                public void onSuccess(final GetAllContactsResp getAllContactsResp) {
                    mView.cancelQsDialog();
                    // A null or empty response returns quietly, and the department stays
                    // unselected.
                    if (null == getAllContactsResp) {
                        return;
                    }
                    List<GetAllContactsResp.Contacts> contacts = getAllContactsResp.getContacts();
                    if (contacts == null) {
                        return;
                    }
                    int size = contacts.size();
                    if (size <= 0) {
                        return;
                    }
                    // The DAO write runs on a worker thread; the view is updated only through
                    // mHandler.
                    new Thread() {
                        @Override
                        public void run() {
                            List<GetAllContactsResp.Contacts> contacts = getAllContactsResp.getContacts();
                            List<GetAllContactsResp.Contacts> data=new  ArrayList<>();
                            //先过滤手机号
                            for (GetAllContactsResp.Contacts contact: contacts){
                                // Contacts without a phone are not cached. If every contact lacks
                                // one, an empty list is still stored and the department is still
                                // toggled.
                                if (TextUtils.isEmpty(contact.getPhone())) continue;
                                data.add(contact);
                            }
                            mDaoInvitationDepartment.addOne(data, String.valueOf(id));
                            Message message = Message.obtain();
                            // The position is boxed into obj, and handleMessage unboxes it.
                            message.obj = position;
                            message.what = 1;
                            mHandler.sendMessage(message);
                        }
                    }.start();
                }
                @Override
                public void onFailed(int code, String msg, Object data) {
                    mView.cancelQsDialog();
                    // This one failure code opens the invite-limit dialog; every other failure
                    // shows the server's message as a toast.
                    if(code==53201){
                        LimitCountContext.getInstance().showMaxInvitePSTNDialog(mContext);
                    }else {
                        mView.showToast(msg);
                    }
                }
            });
        }

    }
    /**
     * Built with the no-argument constructor, so it uses the looper of the thread that creates the
     * presenter, which must be the main thread for renderDepartmentChoose to touch views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (1 == msg.what) mView.renderDepartmentChoose((int) (msg.obj));
        }
    };
}
