/*
 * Shows one level of the enterprise directory: contacts and sub-departments of the department
 * whose id and name come from the arguments. The user can open a sub-department in a new stacked
 * screen, select a whole department, or select a person with a fly-to-counter avatar animation.
 * Selections live in the shared ContactCollection singleton, and count changes travel through
 * EventBus so every open level stays in step. The presenter must be attached through setPresenter
 * before onCreateView runs, because onRefresh2 calls it straight away. Results from child screens
 * with request code 1 are passed up to the hosting activity, which then finishes.
 */
package com.cydelix.tangmeeting.invitation.newnode;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydelix.TangSdkApp;
import com.cydelix.core.base.BaseFragment;
import com.cydelix.core.base.IPresenter;
import com.cydelix.net.http.resp.bean.ContactData;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.apache.commons.lang3.StringUtils;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.bean.BeanInvitation;
import com.cydelix.tangmeeting.components.AppBar;
import com.cydelix.tangmeeting.dialog.ApplyDialog;
import com.cydelix.tangmeeting.dialog.ApplyedDialog;
import com.cydelix.tangmeeting.invitation.ContactCollection.BeanCollection;
import com.cydelix.tangmeeting.invitation.ContactCollection.ContactCollection;
import com.cydelix.tangmeeting.invitation.InvitationAdapter;
import com.cydelix.tangmeeting.invitation.InvitationFragment;
import com.cydelix.tangmeeting.invitation.Util.ThemeUtil;
import com.cydelix.tangmeeting.invitation.newsearch.InvitationSearchActivity;
import com.cydelix.tangmeeting.invitation.selected.AllSelectedContactsActivity;
import com.cydelix.tangmeeting.rxbus.event.DelInvitationEvent;
import com.cydelix.tangmeeting.rxbus.event.InvitationCountEvent;
import com.cydelix.tangmeeting.rxbus.event.TrailUserStateEvent;
import com.cydelix.tangmeeting.state.LimitCountContext;
import com.cydelix.tangmeeting.state.LoginContext;

import java.util.ArrayList;
import java.util.List;

/**
 * 邀请与会人
 * 部门层级
 * 当前类为邀请 企业通讯录Fragment
 */

public class InvitationNodeFragment extends BaseFragment implements InvitationNodeContract.View {

    /**
     * Inflated only once; later onCreateView calls return the same view without binding views or
     * listeners again.
     */
    private View mView;
    private ListView list;
    /**
     * Used as is when the arguments lack the key: node 0 with an empty title.
     */
    private String mNodeName = "";
    private int mNodeId = 0;
    private TextView btn_invitation;
    /**
     * Starts empty and is handed to the adapter; the real rows arrive later through showDatas.
     */
    private List<BeanInvitation> mDatas;
    /**
     * Assigned only through setPresenter, which the presenter's constructor calls with itself.
     */
    private InvitationNodeContract.Presenter mPresenter;
    private InvitationAdapter mAdapter;
    /**
     * True when this department was itself selected on the parent screen; showDatas then marks
     * every row as checked.
     */
    private boolean isChecked;
    private TextView showCountTv;//展示已选人数
    private RelativeLayout rootRl;
    private PathMeasure mPathMeasure;
    /**
     * Reused buffer that PathMeasure.getPosTan fills with the x/y of the current animation point.
     */
    private float[] mCurrentPosition = new float[2];
    /**
     * Remaining invite slots, recomputed by renderCount; a negative value means the selection is
     * over the limit.
     */
    private int limitCount;
    private AppBar mAppBar;
    /**
     * Decides what the invite button does; a sticky trial-user event can replace it during
     * registration in onCreate.
     */
    private UserState userState = new FormalUserState(); // 默认正式用户


/*
 * 创建当前类的对象(Fragment)
 */
    public static InvitationNodeFragment newInstance(int node_id, String nodeName, boolean checked) {
        // These keys must match the ones read in onCreate and the extras set when a sub-department
        // is opened.
        Bundle args = new Bundle();
        args.putString("node_name", nodeName);
        args.putInt("node_id", node_id);
        args.putBoolean("isChecked", checked);
        InvitationNodeFragment fragment = new InvitationNodeFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (null != arguments) {
            if (arguments.containsKey("node_id")) {
                mNodeId = arguments.getInt("node_id");
            }
            if (arguments.containsKey("node_name")) {
                mNodeName = arguments.getString("node_name");
            }
            // Bundle.getBoolean returns false when the key is missing, so a fragment without
            // arguments starts unselected.
            isChecked = arguments.getBoolean("isChecked");
        }
        // Gets the inflater and the empty data list here, because onCreateView uses both before
        // any other setup.
        onVisible();
        // Registering delivers any sticky TrailUserStateEvent at once, so userState may switch to
        // the trial state before the view exists.
        EventBus.getDefault().register(this); // 打开EventBus的接口回调
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (null == mView) {
            mView = layoutInflater.inflate(R.layout.gnet_fragment_node_invitation, container, false);
            // Order matters: views are looked up first, onRefresh2 then creates mAdapter, and
            // onReload attaches listeners to that adapter.
            onInvisible();
            onRefresh2();
            onReload();
        }
        return mView;
    }

    @Override
    protected void onVisible() {
        layoutInflater = getActivity().getLayoutInflater();
        mDatas = new ArrayList<>();
    }

    @Override
    protected void onInvisible() {
        mAppBar = (AppBar) mView.findViewById(R.id.id_node_app_bar);
        list = (ListView) mView.findViewById(R.id.list);
        btn_invitation = (TextView) mView.findViewById(R.id.id_invitation_count_choose_tv);
        showCountTv = (TextView) mView.findViewById(R.id.id_invitation_count_show_tv);
        rootRl = (RelativeLayout) mView.findViewById(R.id.id_invitation_node_rl);
    }

    @Override
    protected void onRefresh2() {
        mAppBar.setTitle(mNodeName);
        // The count is rendered before the list loads, so limitCount is set before the user can
        // pick a department.
        mPresenter.getCollectionContactCount();
        mAdapter = new InvitationAdapter(getActivity(), mDatas, isChecked);
        list.setAdapter(mAdapter);
        // Asynchronous; the rows come back through showDatas.
        mPresenter.getEnterpriseContacts(mNodeId);
    }

    @Override
    protected void onReload() {
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {// 监听"列表"点击动作
                BeanInvitation beanDepartment = (BeanInvitation) parent.getItemAtPosition(position);
                if (null == beanDepartment) {
                    return;
                }
                // Only department rows open a new screen; person rows are selected through the
                // choose-personal callback.
                if (beanDepartment.getType() == BeanInvitation.TYPE_NODE) {
                    Intent intent = new Intent(getActivity(), InvitationNodeActivity.class);
                    intent.putExtra("node_id", beanDepartment.getmNode().getNode_id());
                    intent.putExtra("node_name", beanDepartment.getmNode().getName());
                    // Passes the row's check state, so a child screen opened from a selected
                    // department shows all its rows checked.
                    intent.putExtra("isChecked", beanDepartment.isChecked());
                    // Each of the three child screens uses request code 1, and onActivityResult
                    // handles them all the same way.
                    startActivityForResult(intent, 1);
                }
            }
        });
        btn_invitation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {// 监听"邀请"按钮点击动作
                // Formal users finish with the selection, while trial users get an apply dialog
                // instead.
                userState.invite();
            }
        });
        mView.findViewById(R.id.id_layout_search_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), InvitationSearchActivity.class);
                startActivityForResult(i, 1);
            }
        });
        mAdapter.setChooseListener(new InvitationAdapter.IChooseAllDepartmentListener() {
            @Override
            public void chooseDepart(int position, int id) {// 监听"选择部门"的点击动作
                // The remaining slot count goes along so the presenter can bound how many contacts
                // it fetches for the department.
                mPresenter.chooseDepartment(position, id, limitCount);
            }
        });
        showCountTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//监听点击图标按钮的动作
                // The selected-contacts screen opens only when at least one contact has been
                // collected.
                if (ContactCollection.getInstance().getContacts().size() > 0) {
                    Intent intent = new Intent(getActivity(), AllSelectedContactsActivity.class);
                    startActivityForResult(intent, 1);
                }
            }
        });
        mAdapter.setChoosePersonalListener(new InvitationAdapter.IChoosePersonalListener() { // 选择个人
            @Override
            public void choosePersonal(TextView itemInvitationChooseTv, int position) {// button选中的图标,position为索引值
                // Rows without contact data get no animation and are not added here.
                ContactData contact = mAdapter.getItem(position).getmContact();
                if (contact == null) {
                    return;
                }
                addCart(itemInvitationChooseTv, contact.getAvatar(), contact.getName());
            }
        });
    }

    @Override
    protected IPresenter createPresenter() {
        // Returns the presenter that setPresenter stored; it is null if no presenter was attached.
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
    public void showToast(String strError) {
        super.showToast(strError);
    }

    /**
     * 组织架构中的list信息
     */
    @Override
    public void showDatas(List<BeanInvitation> datas) {
        // A null list leaves the rows as they are.
        if (null == datas) return;
        for (int i = 0; i < datas.size(); i++) {
            // Every row first takes this screen's inherited state; with nothing inherited,
            // department rows then look up their own state in the collection, and person rows stay
            // unchecked.
            datas.get(i).setChecked(isChecked);
            if (!isChecked) {
                if (datas.get(i).getType() == BeanInvitation.TYPE_NODE) {
                    datas.get(i).setChecked(ContactCollection.getInstance().hasNode(datas.get(i).getmNode().getNode_id() + ""));
                }
            }
        }
        mAdapter.updateListView(datas);
    }

    @Override
    public void renderCount() {
        // For example 3 collected contacts, joinUserCount 2 and a limit of 10 give "5/10" and
        // limitCount 5; 12 of 10 would give -2.
        int count = ContactCollection.getInstance().getInvitationContractSet().size();
        // Inviting is disabled while nothing is collected, whatever joinUserCount holds.
        btn_invitation.setEnabled(count > 0);
        int inviteCount = count + InvitationFragment.joinUserCount;
        showCountTv.setText(inviteCount + "/" + LoginContext.getInstance().getConfscalePSTN());
        limitCount = LoginContext.getInstance().getConfscalePSTN() - inviteCount;
    }

    @Override
    public void renderDepartmentChoose(int position) {
        // This local shadows the field and holds the row's state before the toggle, which then
        // decides whether to remove or add the department.
        boolean isChecked = mAdapter.getItem(position).isChecked();
        mAdapter.getItem(position).setChecked(!isChecked);
        mAdapter.notifyDataSetChanged();
        BeanInvitation beanDepartment = mAdapter.getItem(position);
        int node_id = beanDepartment.getmNode().getNode_id();
        BeanCollection beanCollection = new BeanCollection();
        beanCollection.setNode_id(node_id + "");
        beanCollection.setName(beanDepartment.getmNode().getName());
        // A department that was checked is removed from the collection, otherwise it is added; the
        // InvitationCountEvent posted after this reaches every registered level, including this
        // one, and refreshes the counts.
        if (isChecked) {
            ContactCollection.getInstance().removeContact(beanCollection);
        } else {
            ContactCollection.getInstance().addNode(beanCollection);
        }
        // 发送EventBus邀请信息
        EventBus.getDefault().post(new InvitationCountEvent());
    }

    @Override
    public void setPresenter(@NonNull InvitationNodeContract.Presenter presenter) {
        mPresenter = presenter;
    }

    /**
     * 订阅EventBus事件 传递InvitationCountEvent类型的参数 MAIN线程更新邀请人数信息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateInvitationCount(InvitationCountEvent invitationCount) {
        // Runs on the main thread because it writes to views.
        if (null != invitationCount) {
            renderCount();
        }
    }

    /**
     * 订阅EventBus事件 传递DelInvitationEvent类型的参数 MAIN线程
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void departmentChange(DelInvitationEvent delInvitationEvent) {
        if (null != delInvitationEvent) {
            if (null != mAdapter) {
                // Re-syncs only department rows with the collection after a removal elsewhere;
                // person rows keep their flags.
                List<BeanInvitation> list = mAdapter.getList();
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getType() == BeanInvitation.TYPE_NODE) {
                        list.get(i).setChecked(ContactCollection.getInstance().hasNode(list.get(i).getmNode().getNode_id() + ""));
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Activity间的Intent传递参数 请求码为1
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results, or results without an "action" extra, fall through to super with
        // nothing passed up.
        if (Activity.RESULT_OK == resultCode && 1 == requestCode) {
            if (null != data) {
                if (data.hasExtra("action")) {
                    String action = data.getStringExtra("action");
                    // All three branches pass the same action up and finish, so one result travels
                    // back through every stacked department screen to the host.
                    if (StringUtils.equals(action, "node")) {// 如果是点击button邀请
                        Intent intent = new Intent();
                        intent.putExtra("action", "node");
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    } else if (StringUtils.equals(action, "search")) {// 如果是搜索
                        Intent intent = new Intent();
                        intent.putExtra("action", "search");
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    } else if (TextUtils.equals(action, "all_selected_contacts")) {// 所有选择的联系人
                        Intent intent = new Intent();
                        intent.putExtra("action", "all_selected_contacts");
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    }

                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate so the bus drops its reference to this fragment.
        EventBus.getDefault().unregister(this);
    }

    private void doInvite() {// 具体的内容逻辑实现方法
        // Blocks only when the selection exceeds the limit; exactly at the limit, limitCount 0,
        // the invite still goes through.
        if (limitCount < 0) {
            LimitCountContext.getInstance().showMaxInvitePSTNDialog(getActivity());
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("action", "node");
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }
    //这个地方适用状态模式


    public void setUserState(UserState state) {
        userState = state;
    }

    /**
     * Trial-user behaviour: inviting only shows an apply dialog, and which one depends on whether
     * the user has already applied.
     */
    private class TrailUserState implements UserState {
        private boolean applyed;

        public TrailUserState(boolean applyed) {
            this.applyed = applyed;
        }

        @Override
        public void invite() {
            showApplyDialog(applyed);
        }
    }

    private class FormalUserState implements UserState {

        @Override
        public void invite() {
            doInvite();
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onUserIsTrail(TrailUserStateEvent state) {
        // The trial state is set only when the launch command line enables the trial apply flow;
        // otherwise the formal state stays.
        if (TangSdkApp.getmCmdLine().isShowTrailApply()) {
            setUserState(new TrailUserState(state.isApplyed()));
        }
    }

    private void showApplyDialog(boolean isApplyed) {
        // True shows the already-applied dialog, false shows the apply dialog.
        if (isApplyed) {
            new ApplyedDialog(getActivity()).show();
        } else {
            new ApplyDialog(getActivity()).show();
        }
    }

    /**
     * @param itemInvitationChooseTv button实例，用于获取点击的button图标在整个屏幕上坐标位置
     * @param picture                头像地址，传递参数用
     * @param username               用户名称
     */
    private void addCart(TextView itemInvitationChooseTv, String picture, String username) {

        //创建头像view
        final TextView imageView = new TextView(getActivity());
        // A temporary 80x80 bubble showing the first character of the name; StringUtils.substring
        // returns null for a null name instead of throwing.
        imageView.setGravity(Gravity.CENTER);
        imageView.setTextColor(0xffffffff);
        imageView.setTextSize(16);
        imageView.setText(StringUtils.substring(username, 0, 1)); // 从0开始，到1结束
        //设置头像view父容器控件
        final RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(80, 80);
        // Sets the bubble's background from the avatar value the presenter generated from the
        // name.
        ThemeUtil.setHeadImage(picture, imageView);
        //把头像view装载到父容器控件
        rootRl.addView(imageView, imageParams);
        //头像起始点坐标
        int rootLocation[] = new int[2];
        // All three window positions are converted to coordinates relative to rootRl. For example,
        // root at (0,100) and a 40x40 button at (600,400) give the start point (620,320).
        rootRl.getLocationInWindow(rootLocation);
        int startLocation[] = new int[2];
        itemInvitationChooseTv.getLocationInWindow(startLocation);
        int endLocation[] = new int[2];
        showCountTv.getLocationInWindow(endLocation);
        //获取相对父容器左上角的坐标
        float startX = startLocation[0] - rootLocation[0] + itemInvitationChooseTv.getWidth() / 2;
        float startY = startLocation[1] - rootLocation[1] + itemInvitationChooseTv.getHeight() / 2;
        //头像终点坐标
        float endX = endLocation[0] - rootLocation[0] + showCountTv.getWidth() / 5;
        // The end point is a fifth of the way across the counter, at its top edge; a 100-wide
        // counter at (50,1800) gives (70,1700).
        float endY = endLocation[1] - rootLocation[1];
        //贝塞尔曲线中间过程点坐标
        float controlX = (startX + endX) / 2;
        // The control point sits midway in x at the start height, for example (345,320), so the
        // quadratic curve leaves sideways before it bends toward the counter.
        float controlY = startY;
        //开始绘制贝塞尔曲线
        Path path = new Path();
        path.moveTo(startX, startY);
        //使用二次函数生成贝塞尔曲线
        path.quadTo(controlX, controlY, endX, endY);
        // forceClosed is false, so the length is measured along the open curve only.
        final PathMeasure pathMeasure = mPathMeasure = new PathMeasure(path, false);
        //属性动画实现（效果：加速）
        //ofFloat()参数是不固定的
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, mPathMeasure.getLength());
        // Animates the distance along the curve from 0 to its full length over 500 ms.
        valueAnimator.setDuration(500);
        // 匀速线性插值器
        valueAnimator.setInterpolator(new LinearInterpolator());
        // 加速插值器
        valueAnimator.setInterpolator(new AccelerateInterpolator());
        //参数animation:可通过animation.getAnimatedValue()得到当前动画的实时进度值
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // Each frame maps the current distance to a point and moves the bubble's top-left
            // corner there through translation.
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                // 获取当前点坐标封装到mCurrentPosition
                // boolean getPosTan(float distance, float[] pos, float[] tan) ：
                // 传入一个距离distance(0<=distance<=getLength())，然后会计算当前距离的坐标点和切线，pos会自动填充上坐标
                pathMeasure.getPosTan(value, mCurrentPosition, null);
                // 移动的头像view的坐标设置为该中间点的坐标
                imageView.setTranslationX(mCurrentPosition[0]);
                // Translation is used instead of layout params, so the bubble moves without a new
                // layout pass.
                imageView.setTranslationY(mCurrentPosition[1]);
            }
        });
        //开始执行动画
        valueAnimator.start();
        // 动画监听器
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                // 把移动的头像view从父布局里移除
                rootRl.removeView(imageView);
            }
            @Override
            public void onAnimationCancel(Animator animation) {
            }
            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    @Override
    protected int getStartMode() {
        return 2;
    }

    /**
     * Single-method strategy for the invite button, chosen at run time through setUserState.
     */
    private interface UserState {
        void invite();
    }



}
