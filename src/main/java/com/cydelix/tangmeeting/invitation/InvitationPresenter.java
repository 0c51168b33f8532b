/*
 * Drives the invitation screen: it loads local, server and enterprise contacts, tracks the picked
 * contacts and departments, saves the invite history and shares a meeting link to QQ or WeChat.
 * Local contacts are read by ReadAddressBookToLocalTask after a contacts-permission check. Server
 * contacts are fetched into mContactsServer and handed to GetAddressBookToServerTask. Both tasks
 * get this presenter as their listener, and the server path goes on to load the enterprise node
 * tree. Department picks come from the department cache when present; otherwise they are fetched,
 * filtered and cached on a worker thread whose result reaches the view through mHandler. Every UI
 * update goes through mView, which the constructor binds to this presenter.
 */
package com.cydelix.tangmeeting.invitation;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.cydelix.TangSdkApp;
import com.cydelix.core.base.BasePresenter;
import com.cydelix.db.bean.BeanContactInvitation;
import com.cydelix.db.bean.BeanContactLocal;
import com.cydelix.db.bean.BeanContactServer;
import com.cydelix.db.bean.BeanLoginData;
import com.cydelix.db.dao.DaoContactInvitation;
import com.cydelix.db.dao.DaoContactLocal;
import com.cydelix.db.dao.DaoContactServer;
import com.cydelix.db.dao.DaoInvitationDepartment;
import com.cydelix.db.dao.DaoLoginData;
import com.cydelix.http.biz.req.ConfLinkToUCReq;
import com.cydelix.http.biz.resp.GetAllContactsResp;
import com.cydelix.http.subscriber.BaseSubscriber;
import com.cydelix.http.util.HttpMethods;
import com.cydelix.net.http.req.ReqContactsList;
import com.cydelix.net.http.resp.bean.ContactsListData;
import com.cydelix.net.http.resp.bean.EnterpriseContactsData;
import com.cydelix.net.http.resp.bean.MeetingInfoResp;
import com.cydelix.net.http.resp.bean.NodeData;
import com.cydelix.sdk.BaseResp;
import com.cydelix.sdk.TangCallback;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.bean.BeanInvitation;
import com.cydelix.tangmeeting.invitation.ContactCollection.BeanCollection;
import com.cydelix.tangmeeting.invitation.ContactCollection.ContactCollection;
import com.cydelix.tangmeeting.invitation.Task.GetAddressBookToServerTask;
import com.cydelix.tangmeeting.invitation.Task.IGetAddressBookToLocal;
import com.cydelix.tangmeeting.invitation.Task.IGetAddressBookToServer;
import com.cydelix.tangmeeting.invitation.Task.ReadAddressBookToLocalTask;
import com.cydelix.tangmeeting.invitation.Util.ThemeUtil;
import com.cydelix.tangmeeting.share.ShareModel;
import com.cydelix.tangmeeting.share.ShareType;
import com.cydelix.tangmeeting.state.LimitCountContext;
import com.cydelix.tangmeeting.state.LoginContext;
import com.cydelix.tangmeeting.util.CommonUtil;
import com.cydelix.tangmeeting.util.PermissionManager;
import com.cydelix.tangmeeting.util.SharedUtil.SpfUtil;
import com.cydelix.tangmeeting.util.SystemUtils;
import com.cydelix.tangmeeting.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 部门下联系人列表监听IGetAddressBookToLocal/IGetAddressBookToServer
 */
public class InvitationPresenter extends BasePresenter implements InvitationContract.Presenter, IGetAddressBookToLocal, IGetAddressBookToServer
{

    /**
     * Target of every UI callback in this class; set once in the constructor, which also registers
     * this presenter with it.
     */
    private final InvitationContract.View mView;
    private DaoLoginData mDaoLogin = null;
    private DaoContactLocal mDaoContactLocal = null;
    private DaoContactServer mDaoContactServer = null;
    private DaoInvitationDepartment mDaoInvitationDepartment; //已添加部门的联系人列表缓存
    private DaoContactInvitation mDaoContactInvitation; //历史邀请列表

    private Activity mContext = null;
    private ReadAddressBookToLocalTask mTask = null;
    /**
     * Shared with GetAddressBookToServerTask by reference; each successful getContactsList
     * response clears it and refills it.
     */
    private List<BeanContactServer> mContactsServer = null;//服务器联系人集合
    /**
     * Kept between shared() calls: when the login record is missing, the previous name is sent
     * again, and it starts out empty.
     */
    private String paramName = ""; //当前登录用户名
    private String paramPcode2 = ""; //会议信息中的pcode2
    private ShareType mShareType;

    /**
     * The view is bound to this presenter before the DAOs are fetched; of the DAO singletons, only
     * the server-contact DAO is given the context.
     */
    public InvitationPresenter(@NonNull InvitationContract.View view, Activity context)
    {
        this.mView = CommonUtil.checkNotNull(view, "mView cannot be null!");
        this.mView.setPresenter(this);
        mContext = context;
        //初始化数据库对象
        mDaoContactLocal = DaoContactLocal.getInstance();
        mDaoContactServer = DaoContactServer.getInstance(mContext);
        mDaoInvitationDepartment = DaoInvitationDepartment.getInstance();
        mDaoLogin = DaoLoginData.getInstance();
        mContactsServer = new ArrayList<>();
        mDaoContactInvitation = DaoContactInvitation.getInstance();
    }

    /**
     * Reads the invitation history written by saveInvitationRecord, passing 5 to getAllInvitation.
     */
    @Override public List<BeanContactInvitation> getContactInvitationList()
    {
        return mDaoContactInvitation.getAllInvitation(5);
    }

    /**
     * Asks for the children of the root node "0" for the current meeting user and cid. The
     * enterprise entry is shown only when at least one node comes back, labelled with the first
     * node's id and name. Empty results and failures hide it with id 0 and an empty name.
     */
    @Override public void checkEnterpriseCount()
    {
        final String meetingid = LoginContext.getInstance().getMeetingUserId();

        //获取cid
        String cid = TangSdkApp.getmCmdLine().getCid();

        HttpMethods.getInstance()
                .getNodeInfoById("0", meetingid, cid, new BaseSubscriber<EnterpriseContactsData>()
                {
                    @Override
                    public void onSuccess(EnterpriseContactsData contactsData)
                    {
                        if (contactsData == null
                                || contactsData.getNodes() == null
                                || contactsData.getNodes().getNodes() == null
                                || contactsData.getNodes().getNodes().size() == 0)
                        {
                            mView.setEnterpriseVisibility(View.GONE, 0, "");
                            return;
                        }

                        mView.setEnterpriseVisibility(View.VISIBLE,
                                contactsData.getNodes()
                                        .getNodes()
                                        .get(0)
                                        .getNode_id(),
                                contactsData.getNodes()
                                        .getNodes()
                                        .get(0)
                                        .getName());
                    }

                    @Override public void onFailed(int code, String msg, Object o)
                    {
                        mView.setEnterpriseVisibility(View.GONE, 0, "");
                    }
                });
    }

    /**
     * Sends the meeting user id with the contact and group versions stored in SpfUtil. A success
     * stores the version from the response for the next request, rebuilds mContactsServer and
     * starts GetAddressBookToServerTask. That task's listener callback,
     * getAddressBookToTableServer, leads on to getEnterpriseContacts.
     */
    @Override public void getContactsList()
    {
        String meetingUserId = LoginContext.getInstance().getMeetingUserId();
        String contactsVerson = SpfUtil.getInstance(mContext).getContactsVerson();
        String groupversion = SpfUtil.getInstance(mContext).getGroupversion();
        ReqContactsList reqContactsList = new ReqContactsList(meetingUserId, contactsVerson, "", groupversion);
        HttpMethods.getInstance().getContactsList(reqContactsList, new BaseSubscriber<ContactsListData>()
        {
            @Override public void onSuccess(ContactsListData data)
            {
                System.out.println(data);
                // The flag is cleared as soon as any response arrives, so even a null body counts
                // as pulled.
                SpfUtil.getInstance(mContext).setIsNeedPullAddressFromServer(false);
                if (mContactsServer != null)
                {
                    // Because clearing happens before the null check, a null response also empties
                    // the list, but no task is started for it.
                    mContactsServer.clear();
                }
                if (data != null)
                {
                    System.out.println(data.getContactsVersion() + "/" + data.getContactsVersion());
                    // The version returned by the server is saved so the next request sends it
                    // back.
                    SpfUtil.getInstance(mContext).setContactsVerson(data.getContactsVersion() + "");
                    SpfUtil.getInstance(mContext).setGroupversion(data.getContactsVersion() + "");
                    if (data.getContactsList() != null && data.getContactsList().size() > 0)
                    {
                        for (ContactsListData.ContactsListBean bean : data.getContactsList())
                        {
                            // Each contact gets an avatar picked by ThemeUtil from its name before
                            // it is wrapped in BeanContactServer.
                            String avatar = ThemeUtil.getRandomAvator(bean.getName());
                            bean.setAvatar(avatar);
                            mContactsServer.add(new BeanContactServer(bean));
                        }
                    }
                    // The task receives this presenter as its IGetAddressBookToServer listener,
                    // together with the shared mContactsServer list.
                    GetAddressBookToServerTask task = new GetAddressBookToServerTask(mContext, InvitationPresenter.this, mContactsServer);
                    task.execute();
                }
            }

            // A failure leaves the stored versions, the pull flag and mContactsServer unchanged.
            @Override public void onFailed(int code, String msg, Object extraData)
            {

            }
        });
    }

    /**
     * 获取我的企业联系人
     */
    @Override public void getEnterpriseContacts()
    {
        // Fetches the root node "0" and branches on the child count. None switches to the personal
        // address book. Exactly one shows that node's name and then fetches its children to list
        // them. Two or more are listed as they are. A failed root request passes null to
        // showDatas.
        String meetingid = LoginContext.getInstance().getMeetingUserId();
        //获取cid
        String cid = TangSdkApp.getmCmdLine().getCid();
        HttpMethods.getInstance()
                .getNodeInfoById("0", meetingid, cid, new BaseSubscriber<EnterpriseContactsData>()
                {
                    @Override public void onSuccess(EnterpriseContactsData contactsData)
                    {
                        //封装数据
                        List<BeanInvitation> datas = new ArrayList<>();
                        if (contactsData != null)
                        {
                            // A null nodes wrapper or a null node list counts as zero nodes; for
                            // example, getNodes()==null takes the personal-address-book branch.
                            int nodesSize = (contactsData.getNodes() == null || contactsData.getNodes().getNodes() == null)
                                    ? 0 : contactsData.getNodes().getNodes().size();
                            if (nodesSize == 0)
                            {
                                mView.showPersonalAddressBook();
                                mView.hideLoading();
                            }
                            else if (nodesSize == 1)
                            {
                                // These locals shadow the outer meetingid and cid with freshly
                                // read values for the second request.
                                String meetingid = LoginContext.getInstance().getMeetingUserId();
                                String cid = TangSdkApp.getmCmdLine().getCid();
                                mView.showFirstNodeName(contactsData.getNodes()
                                        .getNodes()
                                        .get(0)
                                        .getName());
                                // Second request, for the single node's children; loading stays
                                // visible until it answers, and each child becomes a TYPE_NODE
                                // row.
                                HttpMethods.getInstance()
                                        .getNodeInfoById(contactsData.getNodes()
                                                        .getNodes()
                                                        .get(0).getNode_id() + "",
                                                meetingid,
                                                cid,
                                                new BaseSubscriber<EnterpriseContactsData>()
                                                {
                                                    @Override
                                                    public void onSuccess(EnterpriseContactsData enterpriseContactsData)
                                                    {
                                                        // Loading is hidden before the data check, so an
                                                        // empty answer still dismisses it, but showDatas is
                                                        // then not called.
                                                        mView.hideLoading();

                                                        if (enterpriseContactsData != null
                                                                && enterpriseContactsData.getNodes() != null
                                                                && enterpriseContactsData.getNodes().getNodes() != null
                                                                && enterpriseContactsData.getNodes().getNodes().size() > 0)
                                                        {
                                                            for (int i = 0; i < enterpriseContactsData.getNodes()
                                                                    .getNodes()
                                                                    .size(); i++)
                                                            {
                                                                NodeData node = enterpriseContactsData.getNodes()
                                                                        .getNodes()
                                                                        .get(i);
                                                                BeanInvitation tempData = new BeanInvitation(BeanInvitation.TYPE_NODE,
                                                                        node,
                                                                        null);
                                                                //过滤异常数据
                                                                if (tempData.getmContact() == null || (!TextUtils.isEmpty(tempData.getmContact()
                                                                        .getPhone())))
                                                                {
                                                                    datas.add(tempData);
                                                                }
                                                            }
                                                            mView.showDatas(datas);
                                                        }


                                                    }

                                                    @Override
                                                    public void onFailed(int code,
                                                                         String msg,
                                                                         Object o)
                                                    {
                                                        mView.hideLoading();
                                                    }
                                                });

                            }
                            else
                            {
                                // With several root nodes, every node is listed without the filter
                                // used in the single-node branch.
                                mView.hideLoading();
                                if (contactsData.getNodes() != null && contactsData.getNodes().getNodes() != null && contactsData.getNodes()
                                        .getNodes()
                                        .size() > 0)
                                {
                                    for (int i = 0; i < contactsData.getNodes().getNodes().size(); i++)
                                    {
                                        NodeData node = contactsData.getNodes().getNodes().get(i);
                                        BeanInvitation tempData = new BeanInvitation(BeanInvitation.TYPE_NODE, node, null);
                                        datas.add(tempData);
                                    }
                                    mView.showDatas(datas);
                                }

                            }
                        }


                    }

                    @Override public void onFailed(int code, String msg, Object o)
                    {
                        // On failure, the view gets null rather than an empty list.
                        mView.showDatas(null);
                    }
                });

    }

    /**
     * 获取本地联系人
     */
    @Override
    public void getLocalContacts()
    {
        // The callback's Boolean picks the path. If access is granted, ReadAddressBookToLocalTask
        // starts with this presenter as its listener. If it is denied, the personal address book
        // is rendered at once with a null list.
        PermissionManager.checkContactsPermission(mContext, new TangCallback<Boolean>()
        {
            @Override public void onCallback(BaseResp<Boolean> retResp)
            {
                if (retResp.getData())
                {
                    //SDK需要通讯录权限，授权成功之后再调用SDK接口
                    new ReadAddressBookToLocalTask(mContext, InvitationPresenter.this, true, true).execute();
                }
                else
                {
                    //直接初始化Adapter
                    getAddressBookToTableLocal(null);
                }
            }
        });
    }

    @Override
    public void getData()
    {
        mView.showQsDialog();
        getLocalContacts();

    }

    /**
     * 分享QQ组会议邀请
     */
    @Override
    public void sendQQMeetingInvite()
    {
        // The QQ and WeChat entry points differ only in the ShareType passed to shared().
        shared(ShareType.QQ);
    }

    /**
     * 分享微信组会议邀请
     */
    @Override
    public void sendWechatMeetingInvite()
    {
        shared(ShareType.WX);
    }

    /**
     * isUserCheck true means the rows were already checked, so each is removed one by one; false
     * adds the whole list in one call. The count is re-rendered once either way; for example,
     * unchecking two rows removes two entries and then calls renderCount once.
     */
    @Override
    public void chooseItem(List<BeanCollection> beanCollections, boolean isUserCheck)
    {
        if (isUserCheck)
        {
            for (BeanCollection beanCollection : beanCollections)
            {
                ContactCollection.getInstance().removeContact(beanCollection);
            }
        }
        else
        {
            ContactCollection.getInstance().addContacts(beanCollections);
        }

        mView.renderCount();
    }

    /**
     * If contacts for orgId are already cached, the choice is rendered at once. Otherwise they are
     * fetched with limitCount, filtered and cached first. operationIndex is only carried through
     * to renderDepartmentChoose.
     */
    @Override
    public void chooseDepartment(final int operationIndex, final int orgId, final int limitCount)
    {
        List<GetAllContactsResp.Contacts> results = mDaoInvitationDepartment.getContactByDepartment(String.valueOf(orgId));
        if (results != null && results.size() > 0)
        {
            mView.renderDepartmentChoose(operationIndex);
        }
        else
        {
            mView.showQsDialog();
            String puid = TangSdkApp.getmCmdLine().getPuid();
            // orgId and limitCount are sent as strings built by concatenation, and puid is taken
            // from TangSdkApp's command line.
            HttpMethods.getInstance()
                    .getAllContactsByOrgId("" + orgId, "" + limitCount, puid, new BaseSubscriber<GetAllContactsResp>()
                    {
                        @Override
                        public void onSuccess(final GetAllContactsResp resp)
                        {
                            // The dialog is cancelled first, so the early returns below leave no
                            // dialog open. A null, missing or empty contact list renders nothing
                            // and caches nothing.
                            mView.cancelQsDialog();
                            if (resp == null)
                            {
                                return;
                            }

                            List<GetAllContactsResp.Contacts> contacts = resp.getContacts();
                            if (contacts == null)
                            {
                                return;
                            }

                            if (contacts.size() <= 0)
                            {
                                return;
                            }

                            // Filtering and the database write run on a new thread. The view is
                            // reached only through mHandler message 1 carrying operationIndex,
                            // since Android views must be touched on their own thread.
                            Thread tt = new Thread()
                            {
                                @Override
                                public void run()
                                {

                                    List<GetAllContactsResp.Contacts> contacts = resp.getContacts();
                                    //去除手机号为空的数据
                                    List<GetAllContactsResp.Contacts> newContacts = new ArrayList<GetAllContactsResp.Contacts>();
                                    // Contacts with an empty phone are skipped; for example, three
                                    // fetched contacts with one blank phone cache two. If all are
                                    // blank, addOne still receives an empty list for orgId.
                                    for (GetAllContactsResp.Contacts contact : contacts)
                                    {
                                        if (TextUtils.isEmpty(contact.getPhone()))
                                        {
                                            continue;
                                        }
                                        newContacts.add(contact);
                                    }

                                    //把获取到的部门数据存入部门数据库
                                    mDaoInvitationDepartment.addOne(newContacts, String.valueOf(orgId));
                                    // Message.obtain takes a pooled message; what=1 is the only
                                    // code mHandler acts on.
                                    Message message = Message.obtain();
                                    message.obj = operationIndex;
                                    message.what = 1;
                                    mHandler.sendMessage(message);
                                }
                            };
                            tt.start();
                        }

                        @Override
                        public void onFailed(int code, String msg, Object extraData)
                        {
                            mView.cancelQsDialog();
                            // Failure code 53201 opens the max PSTN invite dialog; any other
                            // failure shows the server message as a toast.
                            if (code == 53201)
                            {
                                LimitCountContext.getInstance().showMaxInvitePSTNDialog(mContext);

                            }
                            else
                            {
                                mView.showToast(msg);
                            }
                        }
                    });
        }
    }

    /**
     * 用户点击确定后，把ContactCollection中已选的联系人保存到数据库
     */
    @Override
    public void saveInvitationRecord()
    {
        Set<GetAllContactsResp.Contacts> set = ContactCollection.getInstance().getInvitationContractSet();
        // An empty selection writes nothing.
        if (set.size() <= 0)
        {
            return;
        }

        // The selection set is converted into BeanContactInvitation records, which
        // getContactInvitationList reads back later.
        List<BeanContactInvitation> reSet = BeanContactInvitation.getBeanContactInvitation(set);
        //把选中的联系人存入记录数据库
        mDaoContactInvitation.saveContactRecord(reSet);
    }

    /**
     * 显示本地数据到表格
     *
     * @param list 本地联系人列表
     */
    @Override
    public void getAddressBookToTableLocal(List<BeanContactLocal> list)
    {
        // Also called directly with null when contacts permission is denied, so
        // renderPersonalAddressBook receives null in that case.
        mView.renderPersonalAddressBook(list);
    }

    @Override
    public void getAddressBookToTableServer(List<BeanContactServer> list)
    {
        // Completion of the server task leads on to loading the enterprise nodes.
        getEnterpriseContacts();
    }

    /**
     * Built during construction, so a no-argument Handler is tied to the constructing thread's
     * Looper. It turns worker message 1 from chooseDepartment into renderDepartmentChoose, with
     * the operation index in msg.obj.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(final Message msg)
        {
            if (1 == msg.what)
            {
                mView.renderDepartmentChoose((int) msg.obj);
            }
        }
    };

    /**
     * 清除部门缓存
     */
    @Override
    public void clearAllData()
    {
        mDaoInvitationDepartment.clearData();
    }

    /**
     * Meeting info is read from saved preferences, and the link comes from getConfLinkToUC, built
     * from the user name, pcode2, conference id and user id. The share text is assembled only
     * after the link arrives.
     */
    private void shared(final ShareType shareType)
    {
        mView.showQsDialog();
        final MeetingInfoResp meetingInfo = SpfUtil.getInstance(mContext).getMeetingInfoData();
        // Without stored meeting info there is nothing to share, so the dialog closes and an
        // obtain-failed toast appears before any request is made.
        if (meetingInfo == null)
        {
            mView.cancelQsDialog();
            mView.showToast(mContext.getString(R.string.gnet_meeting_invitation_obtain_failed));
            return;
        }

        int userId = LoginContext.getInstance().getLoginUserId();
        BeanLoginData currentUser = mDaoLogin.getLoginDataByUserId(userId);

        // A missing login record keeps paramName from an earlier call, or empty on the first call.
        if (currentUser != null)
        {
            paramName = currentUser.getUserName();
        }

        paramPcode2 = meetingInfo.getPcode2();
        String confId = meetingInfo.getConferenceId();

        ConfLinkToUCReq confLinkToUCReq = new ConfLinkToUCReq(paramName, paramPcode2, confId, userId + "");

        HttpMethods.getInstance()
                .getConfLinkToUC(confLinkToUCReq, new BaseSubscriber<String>()
                {
                    @Override
                    public void onSuccess(final String meetingLink)
                    {
                        mView.cancelQsDialog();

                        // The title fills the share message template. The body joins the formatted
                        // time range with a subject line labelled in Chinese or English according
                        // to SystemUtils.isZh.
                        final String theme = String.format(mContext.getString(R.string.gnet_meeting_invitation_share_message),
                                meetingInfo.getConferenceTitle());

                        String dateTime = Util.getMeetingTimeString(mContext,
                                meetingInfo.getMeetingStartTimeUnix(),
                                meetingInfo.getMeetingEndTimeUnix());
                        String content;
                        if (SystemUtils.isZh(mContext))
                        {
                            content = mContext.getString(R.string.gnet_meeting_conf_info_time, dateTime)
                                    + "\n主题：" + meetingInfo.getConferenceTitle();
                        }
                        else
                        {
                            content = mContext.getString(R.string.gnet_meeting_conf_info_time, dateTime)
                                    + "\nSubject:" + meetingInfo.getConferenceTitle();
                        }

                        // Only QQ and WX are handled; any other ShareType closes the dialog and
                        // shares nothing.
                        switch (shareType)
                        {
                            case QQ:
                                TangSdkApp.getShareManger()
                                        .qqShare(mContext, new ShareModel(theme, content, meetingLink));
                                break;
                            case WX:
                                TangSdkApp.getShareManger().wechatShare(mContext, new ShareModel(theme, content, meetingLink));
                                break;
                        }
                    }

                    @Override
                    public void onFailed(int code, String msg, Object extraData)
                    {
                        // Every failure shows the generic network-error toast rather than the
                        // server's message.
                        mView.cancelQsDialog();
                        mView.showToast(mContext.getString(R.string.gnet_meeting_invitation_network_error));
                    }
                });
    }
}
