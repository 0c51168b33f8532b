/*
 * Shows the sub-nodes and contacts of one node in a list, toggles tapped contacts in the shared
 * ContactCollection instance, and draws the selection as a strip of initial badges. onCreate reads
 * arguments and makes the data list; onCreateView inflates once, finds views, wires listeners and
 * sets the title; onActivityCreated builds the adapter and asks the presenter for this node's
 * contacts, so setPresenter must come first. Node rows and the search box open child pages with
 * request code 1, and a returned "node" or "search" action is passed upward by finishing with the
 * same action. The invite button delegates to a swappable UserState.
 */
package com.cydelix.tangmeeting.invitation.Node;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cydelix.TangSdkApp;
import com.cydelix.core.base.BaseFragment;
import com.cydelix.core.base.IPresenter;
import com.cydelix.net.http.resp.bean.ContactData;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.apache.commons.lang3.StringUtils;
import com.cydelix.reference.skin.manager.utils.SkinResourcesUtils;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.bean.BeanInvitation;
import com.cydelix.tangmeeting.components.AppBar;
import com.cydelix.tangmeeting.dialog.ApplyDialog;
import com.cydelix.tangmeeting.dialog.ApplyedDialog;
import com.cydelix.tangmeeting.invitation.ContactCollection.BeanCollection;
import com.cydelix.tangmeeting.invitation.ContactCollection.ContactCollection;
import com.cydelix.tangmeeting.invitation.MulitInvitationAdapter;
import com.cydelix.tangmeeting.invitation.Search.SearchActivity;
import com.cydelix.tangmeeting.invitation.Util.ThemeUtil;
import com.cydelix.tangmeeting.rxbus.event.TrailUserStateEvent;
import com.cydelix.tangmeeting.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class NodeFragment extends BaseFragment implements NodeContract.View {

    //持有的接口
    private NodeContract.Presenter mPresenter = null;

    //布局
    private View mView = null;

    //控件

    AppBar appBar;
    TextView btnInvitation;

    private ListView list = null;
    private HorizontalScrollView scroll = null;
    private LinearLayout ll_selected = null;

    /**
     * Created empty in onVisible and handed to the adapter; later rows arrive through showDatas,
     * not through this list.
     */
    private List<BeanInvitation> mDatas = null;
    private MulitInvitationAdapter mAdapter = null;

    private String mNodeName = "";
    private int mNodeId = 0;

    /**
     * Starts as the formal behaviour and is replaced only by onUserIsTrail.
     */
    private UserState userState=new FormalUserState();


    /**
     * The keys must match those read in onCreate and those NodeActivity reads from its intent.
     */
    public static NodeFragment newInstance(int node_id,String node_name) {
        Bundle args = new Bundle();
        args.putString("node_name", node_name);
        args.putInt("node_id", node_id);//不要改key
        NodeFragment fragment = new NodeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if(arguments!=null){
            if(arguments.containsKey("node_id")){
                mNodeId = arguments.getInt("node_id");
            }
            if(arguments.containsKey("node_name")){
                mNodeName = arguments.getString("node_name");
            }
        }
        // Used here as setup, not as a visibility hook: it sets layoutInflater, which onCreateView
        // needs, and the data list, which onActivityCreated needs.
        onVisible();
        // Because onUserIsTrail is a sticky subscriber, a TrailUserStateEvent posted before this
        // page opened is delivered right at registration.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The selection lives outside this fragment and child pages or search can change it, so
        // the strip is rebuilt on every resume.
        reDrawSelected(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept and returned again when the framework recreates views, so views are
        // found and listeners wired only once; onInvisible must run before onReload and
        // onRefresh2, which use the views it finds.
        if(null == mView){
            mView =  layoutInflater.inflate(R.layout.gnet_fragment_invitation_node,container,false);
            onInvisible();
            onReload();
            onRefresh2();
        }
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is made here because the list view exists only after onCreateView.
        mAdapter = new MulitInvitationAdapter(getActivity(), mDatas);
        list.setAdapter(mAdapter);

        mPresenter.getEnterpriseContacts(mNodeId);
    }


    @Override
    protected void onVisible() {
        layoutInflater = getActivity().getLayoutInflater();
        mDatas = new ArrayList<>();
    }

    @Override
    protected void onInvisible() {
        appBar = (AppBar) mView.findViewById(R.id.id_node_app_bar);
        btnInvitation = (TextView) mView.findViewById(R.id.btn_invitation);

        list = (ListView) mView.findViewById(R.id.list);
        scroll = (HorizontalScrollView) mView.findViewById(R.id.scroll);
        ll_selected = (LinearLayout) mView.findViewById(R.id.ll_selected);
    }

    @Override
    protected void onRefresh2() {
        appBar.setTitle(mNodeName);
    }

    @Override
    protected void onReload() {
        //事件监听
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BeanInvitation data = (BeanInvitation) parent.getItemAtPosition(position);
                // Node rows open another page for that node; its result comes back through
                // onActivityResult with request code 1.
                if(null != data && data.getType() == BeanInvitation.TYPE_NODE){
                    Intent intent = new Intent(getActivity(),NodeActivity.class);
                    intent.putExtra("node_id",data.getmNode().getNode_id());
                    intent.putExtra("node_name",data.getmNode().getName());
                    startActivityForResult(intent,1);
                }else if(null != data && data.getType() == BeanInvitation.TYPE_CONTACT){
                    //单选
                    ImageView check = (ImageView) view.findViewById(R.id.image_select);//选择图标
                    ContactData contact = data.getmContact();//联系人
                    BeanCollection collection = new BeanCollection(contact);//收藏联系人

                    // A contact without a phone number cannot be selected: the row is disabled
                    // with a grey icon and the collection is left unchanged.
                    if(TextUtils.isEmpty(contact.getPhone())){//不可选状态
                        view.setEnabled(false);
                        check.setImageDrawable(SkinResourcesUtils.getDrawable(R.drawable.gnet_check_bg_disable));
                    }else{//可选择状态
                        view.setEnabled(true);
                        // Membership decides the toggle: a selected contact is removed and shown
                        // unchecked, any other is added and shown checked.
                        if(ContactCollection.getInstance().haveContact(collection)){//已在收藏列表中，点击后从收藏列表中删除
                            check.setImageDrawable(SkinResourcesUtils.getDrawable(R.drawable.gnet_check_bg_uncheck));
                            ContactCollection.getInstance().removeContact(collection);
                        }else{//不在收藏列表中，点击后加入收藏
                            check.setImageDrawable(SkinResourcesUtils.getDrawable(R.drawable.gnet_check_bg_checked));
                            ContactCollection.getInstance().addContact(collection);
                        }
                    }
                    //绘制下方滑动框
                    reDrawSelected(true);
                }
            }
        });

        btnInvitation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Formal users finish with the selection, trial users get an apply dialog.
                userState.invite();
            }
        });

        //搜索框事件
        mView.findViewById(R.id.id_layout_search_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                // Uses the same request code 1 as node rows, so both kinds of child page return
                // through the same branch.
                intent.putExtra("isInvite",true);
                startActivityForResult(intent,1);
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

    @Override
    public void showDatas(List<BeanInvitation> datas) {
        // Works only after onActivityCreated, which is where the adapter is created.
        mAdapter.updateListView(datas);
    }


    //接口回调
    @Override
    public void setPresenter(@NonNull NodeContract.Presenter presenter) {
        mPresenter = presenter;
    }

    /**
     * 重新绘制已选的联系人界面 是否要刷新(滚动条刷新)
     */
    public void reDrawSelected(boolean refreshed){


        //首先移除
        ll_selected.removeAllViews();

        //然后从收藏里面获取数据添加
        for (BeanCollection beanCollection:ContactCollection.getInstance().getContacts()){
            // Every badge is rebuilt from the collection each time, so the strip always mirrors
            // it.
            TextView textView = new TextView(getActivity());
            textView.setGravity(Gravity.CENTER);
            // The tag carries the contact to the click handler below.
            textView.setTag(beanCollection);
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
            //首字母
            String name = beanCollection.getName();
            // Blank names get neither text nor avatar; otherwise the first character is shown, for
            // example "Lee" gives "L".
            if(StringUtils.isNotBlank(name)){
                textView.setText(StringUtils.substring(name, 0, 1));
                ThemeUtil.setHeadImage(beanCollection.getAvatar(),textView);
            }
            // Removing through the strip redraws with false so the strip does not jump, and
            // notifies the adapter so the list check icons match again.
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Object tag = view.getTag();
                    if(tag instanceof BeanCollection){
                        //从列表中删除当点击之前
                        ContactCollection.getInstance().removeContact((BeanCollection)tag);
                        //重新刷新选择的列表
                        reDrawSelected(false);
                        //刷新个人选择框
                        mAdapter.notifyDataSetChanged();
                    }
                }
            });

            // Each badge is a 35dp square with an 8dp left gap.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DisplayUtil.dip2px(getActivity(),35),
                    DisplayUtil.dip2px(getActivity(),35));
            layoutParams.setMargins(DisplayUtil.dip2px(getActivity(),8), 0, 0, 0);
            ll_selected.addView(textView,layoutParams);
        }


        // Runs after every redraw, so the invite button is handled again whenever the selection
        // changes.
        ThemeUtil.controlInvitation(btnInvitation);

        // Additions and resume pass true; removals from the strip pass false and do not scroll.
        if(refreshed){
            ThemeUtil.scrollToBottom(scroll, ll_selected);//滚动条定位
        }
    }

    /**
     * The work is posted so widths are read after layout has measured the views; the Handler uses
     * the looper of the calling thread.
     */
    public static void scrollToBottom(final View scroll, final View inner) {
        Handler mHandler = new Handler();
        mHandler.post(new Runnable() {
            public void run() {
                if (scroll == null || inner == null) {
                    return;
                }
                // Offset is the overflow of the content past the visible width: content 500 in a
                // 320 view gives 180, and content 200 gives -120, clamped to 0.
                int offset = inner.getMeasuredWidth() - scroll.getWidth();
                if (offset < 0) {
                    offset = 0;
                }
                scroll.scrollTo(offset,0);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for request 1 that carries data is handled; anything else is ignored
        // here.
        if(Activity.RESULT_OK == resultCode && 1 == requestCode && null != data){
            if(data.hasExtra("action")){
                String action = data.getStringExtra("action");
                // Both actions finish this page with the same action, so a chain of nested node
                // and search pages closes back down to the first opener.
                if(StringUtils.equals(action,"node")){
                    Intent intent = new Intent();
                    intent.putExtra("action","node");
                    getActivity().setResult(Activity.RESULT_OK,intent);
                    getActivity().finish();
                }else if(StringUtils.equals(action,"search")){
                    Intent intent = new Intent();
                    intent.putExtra("action","search");
                    getActivity().setResult(Activity.RESULT_OK,intent);
                    getActivity().finish();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate.
        EventBus.getDefault().unregister(this);
    }

    private void doInvite(){
        // More than 30 selected shows an alert and keeps the page open; exactly 30 passes, 31 does
        // not.
        if(ContactCollection.getInstance().getContacts().size()>30){
            ThemeUtil.showAlertDialog(getActivity());
        }else{
            // Only the action is returned; the chosen contacts stay in ContactCollection for the
            // caller to read.
            Intent intent = new Intent();
            intent.putExtra("action","node");
            getActivity().setResult(Activity.RESULT_OK,intent);
            getActivity().finish();

        }
    }


    @Override
    protected int getStartMode() {
        return 2;
    }


    /**
     * Strategy that the invite button calls; the held instance decides what inviting does.
     */
    private interface  UserState{
        void invite();
    }

    /**
     * 正式用户状态处理
     */
    private class FormalUserState implements UserState{
        @Override
        public void invite() {
           doInvite();
        }
    }

    /**
     * 试用账户状态处理
     */
    private class TrailUserState implements  UserState{

        /**
         * Fixed when the state is built from the event; it picks which of the two dialogs invite
         * shows.
         */
        private boolean applyed =false;


        public TrailUserState(boolean applyed) {
            this.applyed = applyed;
        }

        @Override
        public void invite() {
            showApplyDialog(applyed);
        }
    }

    /**
     * True shows ApplyedDialog, false shows ApplyDialog.
     */
    private  void  showApplyDialog(boolean applyed) {
        if (applyed) {
            new ApplyedDialog(getActivity()).show();
        } else {
            new ApplyDialog(getActivity()).show();
        }
    }

    public void setUserState(UserState userState) {
        this.userState = userState;
    }

    /**
     * 如果是试用账户(开关打开了)，邀请人，申请列表,绑定事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onUserIsTrail(TrailUserStateEvent event){
        // The trial state is set only when the command-line switch is on; otherwise the event is
        // ignored and the formal state stays.
        if(TangSdkApp.getmCmdLine().isShowTrailApply()){
            setUserState(new TrailUserState(event.isApplyed()));
        }
    }

}
