package cn.dranevex.mobileoa.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cn.dranevex.mobileoa.AppConfig;
import cn.dranevex.mobileoa.R;
import cn.dranevex.mobileoa.adapter.HomeFoldApplicationsAdapter;
import cn.dranevex.mobileoa.adapter.HomeOftenUseAppAdapter;
import cn.dranevex.mobileoa.event.HoneyBeeLoginEvent;
import cn.dranevex.mobileoa.event.MessageEvent;
import cn.dranevex.mobileoa.model.ApplicationModel;
import cn.dranevex.mobileoa.model.HomeModel;
import cn.dranevex.mobileoa.model.MoreNewsModel;
import cn.dranevex.mobileoa.model.NewsModel;
import cn.dranevex.mobileoa.model.RootModel;
import cn.dranevex.mobileoa.permission.PermissionDialog;
import cn.dranevex.mobileoa.permission.PermissionService;
import cn.dranevex.mobileoa.permission.PermissionServiceImpl;
import cn.dranevex.mobileoa.protocol.IProcotolCallback;
import cn.dranevex.mobileoa.protocol.MobileOAProtocol;
import cn.dranevex.mobileoa.protocol.enums.TodoStatus;
import cn.dranevex.mobileoa.support.ActSkip;
import cn.dranevex.mobileoa.ui.BaseNavigationFragment;
import cn.dranevex.mobileoa.ui.acttivity.ApplicationEditActivity;
import cn.dranevex.mobileoa.ui.acttivity.CEMailActivity;
import cn.dranevex.mobileoa.ui.acttivity.OfficeRecordActivity;
import cn.dranevex.mobileoa.ui.acttivity.SearchItemActivity;
import cn.dranevex.mobileoa.util.AppUtil;
import cn.dranevex.mobileoa.util.DeviceUtil;
import cn.dranevex.mobileoa.util.HomeBarUtils;
import cn.dranevex.mobileoa.util.ImageUtils;
import cn.dranevex.mobileoa.view.Banner;
import cn.dranevex.mobileoa.view.MoaToast;
import cn.dranevex.mobileoa.view.NestedGridView;

import com.dranevex.android.LogAgent;
import com.sellelor.uc.base.widget.CircleImageView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class Home2NavigationFragment extends BaseNavigationFragment {


    /**
     * Also passed as the page name to LogAgent.onEvent when a news item is opened.
     */
    public static final String TAG = "Home2NavigationFragment";

    @BindView(R.id.home_civ_head)
    CircleImageView imageViewHead;
    @BindView(R.id.home_tv_head_name)
    TextView textHeadName;

    @BindView(R.id.home_rl_head)
    RelativeLayout rlHead;//头像的父类

    @BindView(R.id.banner)
    Banner banner;
    @BindView(R.id.tv_often_use_edit)
    TextView tvOftenUseEdit;//常用管理
    @BindView(R.id.often_uses)
    NestedGridView oftenUsesList;//常用列表
    @BindView(R.id.all_applications)
    RecyclerView allApplicationsList;//所有应用列表
    @BindView(R.id.home_root_layout)
    LinearLayout rootLayout;

    private SharedPreferences sp;
    /**
     * type and name are read from AppConfig in initData; only name affects the screen, through the
     * header text.
     */
    private int type;
    private String name;
    private HomeOftenUseAppAdapter gridAdapter;
    private HomeFoldApplicationsAdapter allApplicationsAdapter;
    /**
     * Null until the first successful home reply, so the grid adapter is built with null and
     * receives real data only in _callback.
     */
    private List<ApplicationModel> applicationList;
    /**
     * Latest decrypted home payload. It is replaced on each code-0 reply, and a code-0 reply with
     * null content clears it. Banner sizing, news lookup and the search and edit intents all read
     * it.
     */
    private HomeModel mModel;
    private HomeBarUtils homeBarUtils;
    Unbinder contentUnbinder;
    /**
     * Holds the fragment only weakly, so a pending message never keeps the fragment from being
     * collected; initData starts it.
     */
    private final Handler mHandler = new MyHandler(this);

    Unbinder createUnbinder;
    @BindView(R.id.main_message_layout)
    RelativeLayout mMsgLayout;
    @BindView(R.id.main_scan_layout)
    RelativeLayout mScanLoginLayout;
    @BindView(R.id.main_message_badge)
    ImageView mMsgBadgeView;

    @BindView(R.id.home_ll_search)
    LinearLayout mLLSearch;

    @BindView(R.id.robot)
    ImageView robot;
    /**
     * Stays null until a robot reply with message "OK", so robot taps do nothing before then; a
     * later non-OK reply keeps the previous URL.
     */
    private String robotUrl = null;
    private IProcotolCallback<RootModel<String>> robotCallback = new IProcotolCallback<RootModel<String>>() {

        @Override
        public void onBegin() {

        }

        @Override
        public void onResult(RootModel<String> model) {
            // Any message other than exactly "OK" leaves robotUrl untouched, whatever the content.
            if ("OK".equals(model.getMessage())){
                robotUrl = model.getContent();
            }

            Log.d("========falcon=========","message:"+model.getMessage() +" robotUrl:"+robotUrl);
        }

        @Override
        public void onEnd() {

        }
    };

    // 保存常用服务访问记录回调
    private IProcotolCallback recordCallBack = new IProcotolCallback() {
        @Override
        public void onBegin() {

        }

        @Override
        public void onResult(Object result) {

        }

        @Override
        public void onEnd() {

        }
    };

    /** 拉取是否有新消息回调 */
    private IProcotolCallback<RootModel<MoreNewsModel>> _moreNewsCallback = new IProcotolCallback<RootModel<MoreNewsModel>>() {

        @Override
        public void onBegin() {

        }

        @Override
        public void onEnd() {

        }

        @Override
        public void onResult(RootModel<MoreNewsModel> result) {
            // A null reply or null content leaves the badge as it was rather than hiding it.
            if (result == null || result.getContent() == null) {

                return;
            }
            MoreNewsModel model = result.getContent();
            if (model != null) {
                // Only the exact value "1" shows the badge; "0", empty, null or any other value
                // hides it.
                if (!TextUtils.isEmpty(model.getHasNewMessage()) && TextUtils.equals(model.getHasNewMessage(), "1")) {
                    setBadgeVisibility(true);
                } else {
                    setBadgeVisibility(false);
                }
            } else {
                setBadgeVisibility(false);
            }
        }
    };

    private IProcotolCallback<RootModel<HomeModel>> _callback = new IProcotolCallback<RootModel<HomeModel>>() {

        @Override
        public void onBegin() {
        }

        @Override
        public void onResult(RootModel<HomeModel> result) {
            // A non-zero code shows the server message and returns before mModel is touched, so
            // the previous payload stays in use. The reply itself is assumed non-null here.
            if (result.getCode() != 0) {
                MoaToast.makeText(context, result.getMessage(), Toast.LENGTH_SHORT).show();
                return;
            }

            mModel = result.getContent();
            // mModel has already been overwritten at this point, so a code-0 reply with null
            // content leaves it null until the next reply.
            if (mModel == null) {
                return;
            }
            // Runs once per freshly received model and before any field below is read, since the
            // values that follow come from this model.
            mModel.decryptSomeField();

            // 更新好友模块中的Token信息
            AppConfig.getInstance(context).setQsUid(mModel.getQsUid());
            AppConfig.getInstance(context).setQsToken(mModel.getQsToken());
            // Posted after AppConfig already holds the same uid and token, so a subscriber that
            // reads AppConfig instead of the event sees the new values too.
            EventBus.getDefault().post(new HoneyBeeLoginEvent(mModel.getQsUid(), mModel.getQsToken()));

            AppConfig.getInstance(context).personalUrl(mModel.getPersonalUrl());

            // ButterKnife clears bound views on unbind, so a reply arriving after onDestroyView
            // stops here.
            if (mScanLoginLayout == null) {
                return;
            }

            // This only ever hides the scan button. A later reply with another value does not show
            // it again within the same view.
            if (TextUtils.equals(mModel.getShowSSOQrLoginBtn(), "0")) {
                mScanLoginLayout.setVisibility(View.GONE);
            }

            // Only the first news item is shown. A null or empty news list shows the empty
            // placeholder and hides the news row.
            NewsModel model = getNewsModel();
            mLlNewsEmpty.setVisibility(model == null ? View.VISIBLE : View.GONE);
            mLlNewsRoot.setVisibility(model == null ? View.GONE : View.VISIBLE);
            if (model != null) {
                String title = model.getTitle();
                String content = model.getContent();
                mTvNewsAbstract.setText(content);
            }

            applicationList = mModel.getApplicationList();
            // The adapter is given the same list object stored in applicationList, then redrawn.
            gridAdapter.setmData(applicationList);
            gridAdapter.notifyDataSetChanged();

            allApplicationsAdapter.setAllApplicationData(mModel.getAllApplicationList());
            allApplicationsAdapter.notifyDataSetChanged();
            // An empty banner list shows the placeholder image. fillBannerData then hides the
            // banner itself.
            mIvBannerEmpty.setVisibility(mModel.getBannerList().size() <= 0 ? View.VISIBLE : View.GONE);

            // EventBus进行数据传递
            EventBus.getDefault().post(new MessageEvent(Integer.parseInt(mModel.getTodoNum()), mModel.getUnreadNews()));
            // The banner is sized and filled last, after mModel is final, because its height and
            // data are both taken from mModel.
            fillBannerData();

        }

        @Override
        public void onEnd() {
        }

    };
    /**
     * Cached in onActivityCreated and used for image loading and banner sizing; it is null before
     * that callback.
     */
    private Activity mActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // This binding targets the inflated root. initViews binds the same fields again through a
        // separate unbinder.
        createUnbinder = ButterKnife.bind(this, view);

        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        Log.d("lintao", "onResume");
        // Both requests are sent on every resume, so returning to this tab refreshes the payload
        // and the badge.
        MobileOAProtocol.getInstance().getHomePage(_callback);

        /** 访问是否有新通知消息 */
        MobileOAProtocol.getInstance().hasMoreMessage(_moreNewsCallback);

        // The head layout is snapshotted into the head image first, so something is shown while
        // displayHeadImage loads the real portrait.
        Bitmap bitmap = ImageUtils.getCacheBitmapFromView(rlHead);
        imageViewHead.setImageBitmap(bitmap);

        String portraitUrl = AppConfig.getInstance(context).getPortrait();

        Log.d("falcon", " Home2NavigationFragment onResume portrait:" + portraitUrl);

        ImageUtils.displayHeadImage(mActivity,portraitUrl,imageViewHead);

        /*获取机器人主页的URl*/
        String userName = AppConfig.getInstance(context).name();
        // The robot page is looked up by the user name stored in AppConfig, and the reply only
        // sets robotUrl.
        MobileOAProtocol.getInstance().getRobot(userName, robotCallback);

    }

    @OnClick({R.id.home_ll_search,R.id.tv_fragment_home_navigation_news_abstract, R.id.tv_often_use_edit})
    public void onViewClicked(View view) {
        switch (view.getId()) {

            case R.id.home_ll_search://搜索栏的点击
                Intent intent = new Intent(context, SearchItemActivity.class);
                intent.putExtra("Applications_data", mModel);
                startActivity(intent);
                break;

            case R.id.tv_fragment_home_navigation_news_abstract: // 查看信息
                NewsModel newsModel = getNewsModel();
                // A missing or empty information URL ends the tap without logging or navigation.
                if (newsModel.getInformationUrl() == null || TextUtils.isEmpty(newsModel.getInformationUrl())) {
                    return;
                }
                HashMap<String, String> event_value = new HashMap<>();
                event_value.put("title", newsModel.getTitle());
                event_value.put("content", newsModel.getContent());
                event_value.put("infourl", newsModel.getInformationUrl());
                LogAgent.onEvent("查看消息", TAG, event_value);

                // The raw information URL goes through AppUtil.getUrl before the web view opens
                // it.
                ActSkip.toWebView(context, getString(R.string.home), newsModel.getTitle(), AppUtil.getUrl(context, newsModel.getInformationUrl()));
                break;

            case R.id.tv_often_use_edit:
                // Requires a loaded payload with at least one app. getAllApplicationList is
                // assumed non-null once mModel exists.
                if (mModel != null && mModel.getAllApplicationList().size() > 0) {
                    Intent intent2 = new Intent(context, ApplicationEditActivity.class);
                    intent2.putExtra("Applications_data", mModel);
                    startActivity(intent2);
                }
                break;
        }

    }


    /**
     * Each handled message schedules another what=0 message one second later, so the loop started
     * in initData repeats every second for as long as the fragment is still reachable.
     */
    private static class MyHandler extends android.os.Handler {
        private final WeakReference<Fragment> mActivity;

        public MyHandler(Fragment fragment) {
            mActivity = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mActivity.get() == null) {
                return;
            }
            Home2NavigationFragment mBaseActivity = (Home2NavigationFragment) mActivity.get();
            sendEmptyMessageDelayed(0, 1000L);
        }
    }

    @Override
    protected int getResource() {
        // Layout resource handed to BaseNavigationFragment for this tab.
        return R.layout.fragment_home_new_navigation;
    }

    @Override
    protected void initViews() {
        // Second binding, against the base class's view field; onDestroyView releases this one.
        contentUnbinder = ButterKnife.bind(this, view);
        homeBarUtils = new HomeBarUtils(getActivity());
        mMsgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The badge is cleared at once on tap. The next resume asks the server again and
                // may show it again.
                setBadgeVisibility(false);
                ActSkip.toMessageList(getActivity());
                MobileOAProtocol.getInstance().saveRecord("新消息", "news", "news", recordCallBack);
            }
        });

        mScanLoginLayout.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onClick(View v) {
                final String[] qrPermissions = new String[]{Manifest.permission.CAMERA};
                // With camera permission already granted, the scanner opens directly. Otherwise an
                // explanation dialog comes first, and only its confirm button starts the system
                // request, with request code 4.
                if (PermissionServiceImpl.hasPermission(getActivity(), qrPermissions)) {
                    ActSkip.toScanQrCode(getActivity());
                } else {
                    // 没有权限 申请权限
                    PermissionDialog dialog = new PermissionDialog(getActivity());

                    dialog.show();
                    dialog.setTv_permission_tittle("晴川助手想访问您的相机");
                    dialog.setTv_permission_msg("晴川助手需要访问您的相机，以在拍摄业务流所需要的照片时所需要您的摄像头权限");
                    dialog.getTv_confirm().setOnClickListener(view -> {

                        dialog.cancel();
                        PermissionServiceImpl.with(getActivity()).requestCode(4).permission(qrPermissions).callback(new PermissionService.RequestCallback() {
                            @Override
                            public void userAllowed(int requestCode, String... permissions) {

                                ActSkip.toScanQrCode(getActivity());

                            }

                            // A denial does nothing, so the user stays on this screen with no
                            // message.
                            @Override
                            public void userDenied(int requestCode, String... permissions) {
                            }
                        }).request();
                    });
                    dialog.getTv_cancel().setOnClickListener(view -> dialog.cancel());
                }
            }
        });

        // Grid taps run the same dispatch as the all-apps list below; the two copies must be kept
        // in step.
        gridAdapter = new HomeOftenUseAppAdapter(getActivity(), applicationList, new HomeOftenUseAppAdapter.SelectPicAdapterCallBack() {
            @Override
            public void ItemCallBack(View v, ApplicationModel model) {
                HashMap<String, String> event_value = new HashMap<>();
                event_value.put("applicationName", model.getApplicationName());
                event_value.put("applicationUrl", model.getApplicationUrl());
                LogAgent.onEvent("更多业务", event_value);
                // WEBVIEW apps open the mail screen when the name is "电子邮箱" or the code is
                // "email", and otherwise open a web view with the URL passed through
                // AppUtil.getUrl. GAIYA apps get the raw URL in OfficeRecordActivity.
                if (model.getApplicationType() == ApplicationModel.APPLICATION_TYPE_WEBVIEW) {
                    if ("电子邮箱".equals(model.getApplicationName()) || "email".equals(model.getApplicationCode())) {

                        Intent intent = new Intent();
                        intent.setClass(context, CEMailActivity.class);
                        context.startActivity(intent);

                    } else {

                        String sitUrl = AppUtil.getUrl(context, model.getApplicationUrl());
                        ActSkip.toWebView(context, context.getString(R.string.home), model.getApplicationName(), sitUrl);

                    }
                } else if (model.getApplicationType() == ApplicationModel.APPLICATION_TYPE_GAIYA_WEBVIEW) {
                    String appUrl = model.getApplicationUrl();
                    Log.e("appUrl", appUrl);
                    Intent intent = new Intent(context, OfficeRecordActivity.class);
                    intent.putExtra("webViewUrl", appUrl);
                    intent.putExtra("name", model.getApplicationName());
                    startActivity(intent);
                } else {
                    String appUrl = model.getApplicationUrl();
                    // Any other type needs a comma-separated URL. A null or comma-free URL returns
                    // here, so no visit is recorded either.
                    if (TextUtils.isEmpty(appUrl) || !appUrl.contains(",")) {
                        return;
                    }
                    // The limit of -1 keeps empty pieces: "a,b" gives "a" and "b", and "a," gives
                    // "a" and "", so params[1] always exists once a comma is present.
                    String[] params = appUrl.split(",", -1);
                    ActSkip.toTodoList(context, "待审批", TodoStatus.UNAPPROVE.ordinal(), params[0], params[1]);
                }

                // 用户点击服务访问保存记录
                MobileOAProtocol.getInstance().saveRecord("", model.getApplicationCode(), "", recordCallBack);
            }
        });


        oftenUsesList.setAdapter(gridAdapter);
        // Vertical scrolling is turned off so the list never scrolls by itself. With auto-measure
        // on and nested scrolling off, it takes the height of all its rows.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                //Similarly you can customize "canScrollHorizontally()" for managing horizontal scroll
                return false;
            }
        };
        linearLayoutManager.setSmoothScrollbarEnabled(true);
        linearLayoutManager.setAutoMeasureEnabled(true);
        allApplicationsList.setLayoutManager(linearLayoutManager);
        allApplicationsList.setNestedScrollingEnabled(false);
        allApplicationsList.setHasFixedSize(true);

        // 所有应用列表的适配器
        allApplicationsAdapter = new HomeFoldApplicationsAdapter(getActivity());
        // Stable ids require the adapter to return a consistent id for each item across
        // notifyDataSetChanged calls.
        allApplicationsAdapter.setHasStableIds(true);
        allApplicationsList.setAdapter(allApplicationsAdapter);
        // No item animator, so the full refresh from each home reply redraws the list without
        // change animations.
        allApplicationsList.setItemAnimator(null);


        allApplicationsAdapter.setListener(new HomeFoldApplicationsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ApplicationModel itemResult) {
                HashMap<String, String> event_value = new HashMap<>();
                event_value.put("applicationName", itemResult.getApplicationName());
                event_value.put("applicationUrl", itemResult.getApplicationUrl());
                LogAgent.onEvent("更多业务", event_value);
                int appType = itemResult.getApplicationType();
                Log.e("applicationType", "applicationType" + appType);
                if (appType == ApplicationModel.APPLICATION_TYPE_WEBVIEW) {
                    if ("电子邮箱".equals(itemResult.getApplicationName()) || "email".equals(itemResult.getApplicationCode())) {
                        Intent intent = new Intent();
                        intent.setClass(context, CEMailActivity.class);
                        context.startActivity(intent);
                    } else {
                        Log.e("appUrl添加token之前", itemResult.getApplicationUrl());
                        String appUrl = AppUtil.getUrl(context, itemResult.getApplicationUrl());
                        Log.e("appUrl", appUrl);
                        ActSkip.toWebView(context, context.getString(R.string.home), itemResult.getApplicationName(), appUrl);
                    }
                } else if (appType == ApplicationModel.APPLICATION_TYPE_GAIYA_WEBVIEW) {
                    String appUrl = itemResult.getApplicationUrl();
                    Log.e("appUrl", appUrl);
                    Intent intent = new Intent(context, OfficeRecordActivity.class);
                    intent.putExtra("webViewUrl", appUrl);
                    intent.putExtra("name", itemResult.getApplicationName());
                    startActivity(intent);
                } else {
                    String appUrl = itemResult.getApplicationUrl();
                    if (TextUtils.isEmpty(appUrl) || !appUrl.contains(",")) {
                        return;
                    }
                    String[] params = appUrl.split(",", -1);
                    ActSkip.toTodoList(context, "待审批", TodoStatus.UNAPPROVE.ordinal(), params[0], params[1]);
                }

                // 用户点击服务访问保存记录
                MobileOAProtocol.getInstance().saveRecord("", itemResult.getApplicationCode(), "", recordCallBack);
            }


            // Button clicks in the folded list are ignored here.
            @Override
            public void onButtonClick(ApplicationModel itemResult) {

            }
        });

        robot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Does nothing until a robot reply has set the URL.
                if(robotUrl != null){
                    ActSkip.toSystemWebView(context,getString(R.string.home),"b",robotUrl);
                }

            }
        });

    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = getActivity();
    }

    public void setBadgeVisibility(boolean visible) {
        // Null checks are needed because the message callback can deliver after onDestroyView,
        // when the bound badge view reads null.
        if (visible) {
            if (mMsgBadgeView != null) {
                mMsgBadgeView.setVisibility(View.VISIBLE);
            }
        } else {
            if (mMsgBadgeView != null) {
                mMsgBadgeView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void initData() {
        type = AppConfig.getInstance(context).getType();
        name = AppConfig.getInstance(context).name();


        // Starts the one-second MyHandler loop; nothing in the fragment stops it.
        mHandler.sendMessageDelayed(mHandler.obtainMessage(0), 1000L);

        if (!TextUtils.isEmpty(name)) {
            // 只显示姓名的最后两个字
            if (name.length() > 2) {
                textHeadName.setText(name.substring(name.length() - 2, name.length()));
            } else {
                textHeadName.setText(name);
            }
        }
    }

    private void initBannerViewLayout() {
        // 配置banner的长宽
        int winWidth = DeviceUtil.getScreenWidth(mActivity) - DeviceUtil.dip2px(mActivity, 32);
        int bannerHeight;
        if (mModel != null && mModel.getBannerRatio() > 0) {
            Log.d("banner", "mModel.getBannerRatio():" + mModel.getBannerRatio());
            bannerHeight = (int) (winWidth * mModel.getBannerRatio());
        } else {
            Log.d("banner", "realWidth * 0.22f");
            bannerHeight = (int) (winWidth * 0.22f);
        }

        Log.i("banner width ", String.valueOf(winWidth));
        Log.i("banner height ", String.valueOf(bannerHeight));

        // Only the height is changed; the width still comes from the layout.
        banner.getLayoutParams().height = bannerHeight;
    }

    private void fillBannerData() {
        // 初始化banner布局
        initBannerViewLayout();

        // A missing banner list skips setData and leaves visibility as it was; an empty list hides
        // the banner.
        if (mModel != null && mModel.getBannerList() != null) {
            banner.setData(mModel);
            banner.setVisibility(mModel.getBannerList().size() == 0 ? View.GONE : View.VISIBLE);
        }
        // Calls display() only when no what=0 message is already queued on the banner's handler.
        // onStop clears that queue, so the first fill after returning calls it again.
        if (!banner.getHandler().hasMessages(0)) {
            Log.d("lintao", "hasnoMessages");
            banner.display();
        }
    }

    @BindView(R.id.ll_fragment_home_navigation_news_root)
    RelativeLayout mLlNewsRoot;
    @BindView(R.id.ll_fragment_home_navigation_news_empty)
    LinearLayout mLlNewsEmpty;
    @BindView(R.id.tv_fragment_home_navigation_news_abstract)
    TextView mTvNewsAbstract;
    @BindView(R.id.iv_news)
    ImageView ivNews;
    @BindView(R.id.iv_fragment_home_navigation_banner_empty)
    ImageView mIvBannerEmpty;

    private NewsModel getNewsModel() {
        // Returns the first news item, or null when there is no model or its news list is null or
        // empty.
        if (mModel == null || mModel.getNews() == null || mModel.getNews().isEmpty()) {
            return null;
        }
        return mModel.getNews().get(0);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clears every pending message and callback on the banner's handler, so hasMessages(0) is
        // false at the next fillBannerData.
        banner.getHandler().removeCallbacksAndMessages(null);
        Log.d("lintao", "removeCallbacksAndMessages");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentUnbinder.unbind();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        Log.d("falcon setUserVisibleHint", "" + isVisibleToUser);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {

        Log.d("falcon onHiddenChanged", "" + hidden);

        // On becoming visible again, the portrait is reloaded only if the head image already has a
        // drawable, as it does after onResume.
        if (!hidden) {

            String portraitUrl = AppConfig.getInstance(context).getPortrait();

            Log.d("falcon", " Home2NavigationFragment onResume portrait:" + portraitUrl);

            if (imageViewHead.getDrawable() != null) {
                ImageUtils.displayHeadImage(mActivity, portraitUrl, imageViewHead);
            }

        }
    }

    @Override
    protected void lazyLoad() {

    }
}
