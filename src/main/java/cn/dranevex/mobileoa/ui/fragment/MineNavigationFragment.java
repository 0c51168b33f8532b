/*
 * Runs the "mine" tab of the navigation screen. It shows the signed-in user's name, department,
 * number, email and portrait from AppConfig, and wires up logout, the push switch, a settings list
 * and shortcut rows. A bottom popup lets the user change the portrait: the camera writes to a
 * timestamped file, the system crop screen writes a second file, and that file is uploaded through
 * MobileOAProtocol. The returned portrait string is then saved and shown again. Views are bound in
 * onResume and unbound in onDestroyView, and EventBus registration lasts from onStart to
 * onDestroyView, so portrait change events refresh the head image.
 */
package cn.dranevex.mobileoa.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cn.dranevex.mobileoa.AppConfig;
import cn.dranevex.mobileoa.LockPatternConfig;
import cn.dranevex.mobileoa.R;
import android.widget.ListView;
import cn.dranevex.mobileoa.model.MineItemModel;
import cn.dranevex.mobileoa.adapter.MineAdapter;
import cn.dranevex.mobileoa.event.HeadIconChangeEvent;
import cn.dranevex.mobileoa.event.LogoutEvent;
import cn.dranevex.mobileoa.model.RootModel;
import cn.dranevex.mobileoa.model.SuccessModel;
import cn.dranevex.mobileoa.protocol.IProcotolCallback;
import cn.dranevex.mobileoa.protocol.MobileOAProtocol;
import cn.dranevex.mobileoa.support.ActSkip;
import cn.dranevex.mobileoa.ui.BaseNavigationFragment;
import cn.dranevex.mobileoa.ui.acttivity.ChangeLoginPsdActivity;
import cn.dranevex.mobileoa.ui.acttivity.ContactUsActivity;
import cn.dranevex.mobileoa.ui.acttivity.NavigationActivity;
import cn.dranevex.mobileoa.ui.acttivity.SelectPictureActivity;
import cn.dranevex.mobileoa.util.AppUtil;
import cn.dranevex.mobileoa.util.ImageUtils;
import cn.dranevex.mobileoa.util.Utils;
import cn.dranevex.mobileoa.view.MoaToast;
import cn.jpush.android.api.JPushInterface;

import com.apkfuns.xprogressdialog.XProgressDialog;
import com.sellelor.uc.base.widget.CircleImageView;
import com.sellelor.uc.sdk.UCSDK;
import com.squareup.picasso.Picasso;
import com.suke.widget.SwitchButton;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Hosted only by NavigationActivity, because onCreateView casts the host activity to that type.
 */
public class MineNavigationFragment extends BaseNavigationFragment
{
    /**
     * Tag used when logging unexpected crop results in onActivityResult.
     */
    public static final String TAG = MineNavigationFragment.class.getSimpleName();

    /**
     * Folder on external storage that holds both the camera photo and the cropped photo; the path
     * is computed once, when the class loads.
     */
    public static final String HEAD_ICON_DIC = Environment.getExternalStorageDirectory().getPath() + "/dranevex";

    /**
     * Matched against the Integer tag on a settings-row switch in _checkedChange; this one selects
     * the new-message push toggle.
     */
    private static final int NEW_NOTIFY_INDEX = 0;

    /**
     * Tag value in _checkedChange that selects the gesture-lock toggle.
     */
    private static final int LOCK_PATTERN_INDEX = 1;

    /**
     * Request codes that tell onActivityResult which launched screen returned; photoClip launches
     * the crop with CLIP_PHOTO_BY_SELF_REQUEST_CODE.
     */
    private final int TAKE_PHOTO_REQUEST_CODE = 1;

    private final int CLIP_PHOTO_BY_SYSTEM_REQUEST_CODE = 2;

    private final int CLIP_PHOTO_BY_SELF_REQUEST_CODE = 3;

    /**
     * MIME type passed with the photo URI to the crop intent.
     */
    private final String IMAGE_TYPE = "image/*";

    /**
     * Starts as the folder, then is replaced by the camera output file; a new timestamped file is
     * chosen on each resume.
     */
    private File headIconFile = null;

    /**
     * Target for the cropped image; photoClip turns it into uritempFile, and its name is reused
     * when the crop is saved for upload.
     */
    private File headClipFile = null;

    /**
     * Camera output URI set when "take photo" is pressed; it is read back in onActivityResult and
     * handed to the crop screen.
     */
    private Uri uri;

    /**
     * File URI of headClipFile set by photoClip; the crop result is decoded from it.
     */
    private Uri uritempFile;

    @BindView(R.id.head_image)
    CircleImageView headImage;

    @BindView(R.id.btn_fragment_mine_navigation_logout)
    Button mBtnLogout;

    @BindView(R.id.tv_fragment_mine_navigation_rl_head)
    RelativeLayout mRlHead;

    @BindView(R.id.tv_fragment_mine_navigation_head_name)
    TextView mTvHeadName;

    @BindView(R.id.tv_fragment_mine_navigation_name)
    TextView mTvName;

    @BindView(R.id.tv_fragment_mine_navigation_department)
    TextView mTvDepartment;

    /**
     * 问卷调查
     */
    @BindView(R.id.mine_ll_tucao)
    LinearLayout llTucao;

    /**
     * 邮箱
     */
    @BindView(R.id.mine_ll_mail)
    LinearLayout llMail;

    //邮箱布局
    @BindView(R.id.ll_email_layout)
    LinearLayout llEmailLayout;

    @BindView(R.id.tv_fragment_mine_number)
    TextView tvFragmentMineNumber;

    @BindView(R.id.tv_fragment_mine_email)
    TextView tvFragmentMineEmail;

    /**
     * 分享按钮
     */
    @BindView(R.id.mine_ll_share)
    LinearLayout llShare;

    //推送开关
    @BindView(R.id.mine_push_switch)
    SwitchButton switchPush;

    @BindView(R.id.mine_tv_version)
    TextView tvVersion;

    /**
     * Set in onResume on every resume and released in onDestroyView.
     */
    Unbinder unbinder;

    /**
     * 用户头像弹框
     */
    private PopupWindow pop;

    /**
     * 大图弹出框
     */
    private PopupWindow bigImagePop;

    /**
     * Progress dialog shown during logout; it is only created when none is currently showing.
     */
    private XProgressDialog mDialog;

    /**
     * Loaded by loadType; a value of 1 hides the email row with INVISIBLE, so the row keeps its
     * space.
     */
    private int type;

    @Override
    protected void initView() {

    }

    @Override
    protected void initListener() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle)
    {
        View view = super.onCreateView(inflater, group, bundle);
        // The cast throws ClassCastException if the fragment is placed in any other activity.
        activity = (NavigationActivity)getActivity();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart can run many times while the view still exists, and registering the same
        // subscriber twice makes EventBus throw, so registration is guarded.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }


    /**
     * @param event 头像变更事件。
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnLogoutEvent(HeadIconChangeEvent event){
        // Handles HeadIconChangeEvent despite the method's name: it rereads the stored portrait
        // and redraws it. It runs on the main thread because it touches views.
        portrait = AppConfig.getInstance(context).getPortrait();
        ImageUtils.displayHeadImage(activity,portrait,headImage);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Views are bound here, not in onCreateView, so the bound fields can be used only from
        // this point on; init and initHeadIconFile depend on them.
        unbinder = ButterKnife.bind(this, rootView);
        ///默认头像。
        Bitmap cacheBitmap = ImageUtils.getCacheBitmapFromView(mRlHead);
        headImage.setImageBitmap(cacheBitmap);

        ///设置用户头像。
        initHeadIconFile();
        init();
    }

    @Override
    protected void loadType() {
        // Caches the account type that init later uses to decide whether the email row is visible.
        type= AppConfig.getInstance(context).getType();
    }

    @Override
    public int getResource()
    {
        return R.layout.fragment_mine_new_navigation;
    }

    public String getClassName() {
        return getClass().getSimpleName();
    }

    /**
     * Shows the stored portrait and prepares the two photo files. It creates the folder if needed,
     * then names fresh files from the current time. For example, at time 1700 the files are
     * "1700icon.jpg" and "1700clip_icon.jpg" in HEAD_ICON_DIC.
     */
    private void initHeadIconFile(){
        portrait = AppConfig.getInstance(context).getPortrait();
        ImageUtils.displayHeadImage(activity,portrait,headImage);
        headIconFile = new File(HEAD_ICON_DIC);
        if (!headIconFile.exists()) {
            headIconFile.mkdirs();
        }
        //相机拍照的图  照片路径，和名字.
        headIconFile = new File(HEAD_ICON_DIC,System.currentTimeMillis()+"icon.jpg");
        //裁剪后的图路径 和名字。
        headClipFile = new File(HEAD_ICON_DIC,System.currentTimeMillis()+"clip_icon.jpg");

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the bind in onResume; it also unregisters from EventBus, which onStart
        // registered.
        unbinder.unbind();
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * 退出登录响应事件
     */
    private View.OnClickListener _logout = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // The _callback used here is this listener's own field for the sign-out reply, not the
            // fragment's portrait-upload callback of the same name.
            MobileOAProtocol.getInstance().signOut(_callback);
        }

        private IProcotolCallback<RootModel<SuccessModel>> _callback = new IProcotolCallback<RootModel<SuccessModel>>()
        {
            @Override
            public void onBegin() {
                // Repeated onBegin calls reuse a dialog that is already showing instead of
                // stacking a second one.
                if(mDialog == null || !mDialog.isShowing()){
                    mDialog = new XProgressDialog(context, getString(R.string.progress_logout), XProgressDialog.THEME_SPOT);
                    mDialog.show();
                }
            }

            @Override
            public void onResult(RootModel<SuccessModel> model) {
                // Any non-zero code is reported with the server message, and local login state is
                // left untouched.
                if(model.getCode()!= 0){
                    MoaToast.makeText(context, model.getMessage(), Toast.LENGTH_SHORT).show();
                }else{
                    SuccessModel content = model.getContent();
                    // Local login state and the UC SDK session are cleared only for the values
                    // that post LogoutEvent.
                    if(content.getSuccess() == 0 || content.getSuccess() == 11 || content.getSuccess() == 12){
                        AppConfig.getInstance(activity).setBeeLoginState(false);
                        AppConfig.getInstance(activity).setQsUid("");
                        AppConfig.getInstance(activity).setQsToken("");
                        UCSDK.logout();
                    }
                    // Success value 0 posts LogoutEvent. Value 8 only shows a failure toast and
                    // keeps the session. Values 11 and 12 show an invalid-user toast and also post
                    // LogoutEvent. Any other value does nothing visible.
                    if(content.getSuccess() == 0){
                        EventBus.getDefault().post(new LogoutEvent());//发送登出事件
                    }else if(content.getSuccess() == 8){
                        MoaToast.makeText(context, context.getString(R.string.toast_logout_failure), Toast.LENGTH_SHORT).show();
                    }else if(content.getSuccess() == 11 || content.getSuccess() == 12){
                        MoaToast.makeText(context, context.getString(R.string.toast_user_info_invalid), Toast.LENGTH_SHORT).show();
                        EventBus.getDefault().post(new LogoutEvent());
                    }

                }
            }

            @Override
            public void onEnd() {
                // Closes the dialog opened in onBegin, whichever way the request ended.
                if(mDialog != null && mDialog.isShowing()){
                    mDialog.dismiss();
                }
            }
        };
    };

    /**
     * Drives the standalone push switch; init sets that switch's initial state from JPushInterface
     * before attaching this listener.
     */
    private SwitchButton.OnCheckedChangeListener pushCheckedChange = new SwitchButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(SwitchButton view, boolean isChecked) {
            if(isChecked){
                JPushInterface.resumePush(context);
            }else{
                JPushInterface.stopPush(context);
            }
        }
    };

    /**
     * Shared by every switch in the settings list; the adapter is expected to tag each switch with
     * its row index.
     */
    private SwitchButton.OnCheckedChangeListener _checkedChange = new SwitchButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(SwitchButton view, boolean bln)
        {
            // Switches without an Integer tag are ignored, which also makes the cast below safe.
            if(view.getTag() == null || !(view.getTag() instanceof Integer)){
                return;
            }

            int index = (int)view.getTag();
            if(index == NEW_NOTIFY_INDEX){
                if(bln)
                    JPushInterface.resumePush(context);
                else
                    JPushInterface.stopPush(context);
            }else if(index == LOCK_PATTERN_INDEX){
                // Turning the lock on opens the pattern-creation screen instead of enabling it
                // here; turning it off disables it at once.
                if(bln)
                    ActSkip.toLockAgainCreate(MineNavigationFragment.this);
                else
                    LockPatternConfig.getInstance(context).lockPattern(false);
            }
        }
    };

    private AdapterView.OnItemClickListener _itemClick = new AdapterView.OnItemClickListener(){
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
        {
            // Positions follow the row order from MineItemModel.createItems: 2 opens the QR code,
            // 3 opens contact, 4 changes the password. Other rows flip their switch, so the
            // switch's change listener does the actual work.
            switch (position){
                case 2:
                    //二维码
                    ActSkip.toQrCode(activity);
                    break;
                case 3:
                    //问题反馈
                    Intent intent = new Intent(activity,ContactUsActivity.class);
                    startActivity(intent);
                    break;
                case 4:
                    //更改登录密码
                    ChangeLoginPsdActivity.jumpChangeLoginPsdActivity(activity);
                    break;
                default:
                    //开关， 新消息通知和应用锁 。
                    SwitchButton sButton = (SwitchButton)view.findViewById(R.id.sb_adapter_mine_item_switch);
                    boolean state = sButton.isChecked();
                    sButton.setChecked(!state);
                    break;
            }
        }
    };

    /**
     * Host activity, assigned in onCreateView and used for navigation, image display and version
     * lookup.
     */
    private NavigationActivity activity;

    /**
     * 初始化用户信息
     */
    private void init(){
        String name = AppConfig.getInstance(context).name();
        String dept = AppConfig.getInstance(context).dept();
        String compno = AppConfig.getInstance(context).compno();
        String email = AppConfig.getInstance(context).email();
        llEmailLayout.setVisibility(type==1?View.INVISIBLE:View.VISIBLE);

        // Keeps only the text after the last backslash; for example, "DOMAIN\12345" becomes
        // "12345".
        if(compno != null && compno.contains("\\")){
            compno = compno.substring(compno.lastIndexOf("\\")+1,compno.length());
        }

        //设置用户信息
        mTvName.setText(TextUtils.isEmpty(name)?"":name);

        //设置 头像
        if (!TextUtils.isEmpty(name)) {
            // The head badge shows the last two characters of the name: "ABCD" shows "CD", and a
            // one- or two-character name is shown whole. An empty name leaves the badge unchanged.
            if (name.length() > 2) {
                mTvHeadName.setText(name.substring(name.length() - 2, name.length()));
            } else {
                mTvHeadName.setText(name);
            }
        }

        mTvDepartment.setText(TextUtils.isEmpty(dept)?"":dept);
        tvFragmentMineNumber.setText(compno);
        tvFragmentMineEmail.setText(email);

        mBtnLogout.setOnClickListener(_logout);

        // The checked state is set before the listener is attached, so restoring it does not call
        // resumePush or stopPush.
        switchPush.setChecked(!JPushInterface.isPushStopped(activity));
        switchPush.setOnCheckedChangeListener(pushCheckedChange);

        llShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //二维码
                ActSkip.toQrCode(activity);
            }
        });
        llMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //问题反馈
                Intent intent = new Intent(activity,ContactUsActivity.class);
                startActivity(intent);
            }
        });

        // 问卷调查
        llTucao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The questionnaire opens only when a user token is stored; the token is appended
                // to the page address as its query parameter.
                String userToken =AppConfig.getInstance(context).userToken();
                if (userToken==null||userToken.equals("")){
                    return;
                }
                String web = "https://www.wjx.cn/vj/ei7AVA2.aspx?sojumpparm="+userToken;
                ActSkip.toWebView(context,context.getString(R.string.home),"吐槽我们",web);
            }
        });

        // Fills the version label from the installed app's version name.
        tvVersion.setText(activity.getString(R.string.mine_version_item_info,AppUtil.getAppVersionName(activity)));
        // The settings rows (new-message and gesture switches, QR code, contact, password, version).
        MineAdapter mineAdapter = new MineAdapter(context, MineItemModel.createItems(context));
        mineAdapter.setOnCheckedChangeListener(_checkedChange);
        ListView items = (ListView) rootView.findViewById(R.id.lv_fragment_mine_navigation_items);
        items.setAdapter(mineAdapter);
        items.setOnItemClickListener(_itemClick);
        // The popup is rebuilt here, after the photo files exist, so its camera button uses the
        // current headIconFile.
        initPop();
    }

    /**
     * 点击更换头像
     *
     * @param view
     */
    @OnClick(R.id.fl_change_user_photo)
    public void onViewClicked(View view)
    {
        // Dims the window to 70% opacity; the popup's dismiss listener restores full opacity.
        Utils.setBackgroundAlpha(activity, 0.7f);
        // 设置PopupWindow显示在底部
        pop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 初始化pop
     */
    private void initPop() {
        /** PopupWindow相机或相册选择 */
        View selectPicLayout = LayoutInflater.from(getActivity()).inflate(R.layout.popup_select_pic, null);
        selectPicLayout.findViewById(R.id.select_btn_take_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断是否有SD卡
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    Toast.makeText(context,R.string.no_external_storage,Toast.LENGTH_SHORT).show();
                    return;
                }
                File imagePathDir = new File(Environment.getExternalStorageDirectory().getPath() + "/dranevex");
                if (!imagePathDir.exists()) {
                    imagePathDir.mkdirs();
                }
                Intent intent = new Intent();
                intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(context,"cn.dranevex.mobileoa.fileprovider",headIconFile);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }else {
                    uri = Uri.fromFile(headIconFile);
                }

                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                // The camera saves into uri, and the result returns to onActivityResult as
                // TAKE_PHOTO_REQUEST_CODE.
                startActivityForResult(intent, TAKE_PHOTO_REQUEST_CODE);
                pop.dismiss();
            }
        });

        selectPicLayout.findViewById(R.id.select_btn_pick_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.setClass(context, SelectPictureActivity.class);
                // Starts the picture picker without waiting for a result, so its outcome never
                // reaches onActivityResult here.
                startActivity(intent);
                pop.dismiss();
            }
        });

        selectPicLayout.findViewById(R.id.select_btn_show_big_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice popup is closed before the full-size portrait popup opens, so the two
                // never overlap.
                pop.dismiss();
                initBigImagePop();
            }
        });

        selectPicLayout.findViewById(R.id.select_btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });

        selectPicLayout.setFocusable(true); // 这个很重要
        selectPicLayout.setFocusableInTouchMode(true);

        // Touches that reach the root layout itself close the popup; returning false leaves the
        // event unconsumed.
        selectPicLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                pop.dismiss();
                return false;
            }
        });

        // 创建一个PopupWindow
        // 参数1:contentView 指定PopupWindow的内容
        // 参数2:width 指定PopupWindow的宽度
        // 参数3:height 指定PopupWindow的高度
        pop = new PopupWindow(selectPicLayout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
        // 设置一个有地方背景颜色的Drawable，这样，点击非PopupWindow区域，PopUpWindow会消失
        pop.setBackgroundDrawable(new BitmapDrawable());
        // 使其聚集，要想监听菜单里控件的事件就必须要调用此方法
        pop.setFocusable(true);
        // 设置允许在外点击消失
        pop.setTouchable(true);
        pop.setOutsideTouchable(true);
        // 设置动画效果
        pop.setAnimationStyle(R.style.anim_popup_bottombar);

        // Every way of closing the popup passes through here, which undoes the dimming from
        // onViewClicked.
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Utils.setBackgroundAlpha(getActivity(), 1.0f);
            }
        });
    }

    /**
     * 初始化 图片放大的弹出框
     */
    private void initBigImagePop(){
        View selectPicLayout = LayoutInflater.from(getActivity()).inflate(R.layout.popup_big_image, null);
        bigImagePop = new PopupWindow(selectPicLayout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
        selectPicLayout.findViewById(R.id.layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bigImagePop.dismiss();
            }
        });

        ImageView image = (ImageView) selectPicLayout.findViewById(R.id.image);
        if (!TextUtils.isEmpty(portrait)) {
            Picasso.with(context).load(portrait).into(image);
        } else {
            image.setImageResource(R.mipmap.touxiang_default);
        }

        // 设置一个有地方背景颜色的Drawable，这样，点击非PopupWindow区域，PopUpWindow会消失
        bigImagePop.setBackgroundDrawable(new BitmapDrawable());
        // 使其聚集，要想监听菜单里控件的事件就必须要调用此方法
        bigImagePop.setFocusable(true);
        // 设置允许在外点击消失
        bigImagePop.setTouchable(true);
        bigImagePop.setOutsideTouchable(true);
        bigImagePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Utils.setBackgroundAlpha(getActivity(), 1.0f);
            }
        });
        Utils.setBackgroundAlpha(getActivity(), 0.7f);
        // Anchored to the first child of the activity content view, because this is called from a
        // popup button rather than from a view owned by the fragment.
        bigImagePop.showAtLocation(((ViewGroup)(activity.findViewById(android.R.id.content))).getChildAt(0), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Current portrait value from AppConfig. initHeadIconFile, the change-event handler and the
     * upload callback refresh it, and initBigImagePop reads it.
     */
    private String portrait;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results return here, so the resultCode checks inside each case below
        // always pass.
        if (resultCode != Activity.RESULT_OK)  //此处的 RESULT_OK 是系统自定义得一个常量
        {
            return;
        }

        switch (requestCode) {
            case TAKE_PHOTO_REQUEST_CODE:
                Bitmap bitmap;
                // uri is set only by the take-photo button, so a camera result is processed only
                // after that button was used.
                if (resultCode == Activity.RESULT_OK && null != uri) {
                    // Decoding confirms that the camera wrote a readable image; if it did not, the
                    // crop step is skipped.
                    bitmap = ImageUtils.decodeUriToBitmap(activity, uri);
                    if(bitmap==null){
                        return;
                    }
                    // The crop screen reads the photo at uri and writes to headClipFile; its
                    // result arrives under CLIP_PHOTO_BY_SELF_REQUEST_CODE.
                    photoClip(uri);
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        Matrix matrix = new Matrix();
                        matrix.reset();
                        matrix.setRotate(90);
                        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    }
                    //扫描本地照片， 更新系统的目录文件。
                    ImageUtils.sendImageBroadcast(activity,headIconFile);
                }
                break;
            case CLIP_PHOTO_BY_SYSTEM_REQUEST_CODE:
                //从内存卡中获取bitmap
                if (resultCode == Activity.RESULT_OK) {
                    Bitmap bmap = BitmapFactory.decodeFile(headClipFile.getAbsolutePath());
                } else {
                    Log.e(TAG, "onActivityResult()---resultCode : " + resultCode);
                }
                break;
            case CLIP_PHOTO_BY_SELF_REQUEST_CODE:
                // uritempFile is set by photoClip, so this branch only acts after a crop was
                // launched from this fragment.
                if (uritempFile != null) {
                    bitmap = ImageUtils.decodeUriToBitmap(activity, uritempFile);
                    if(bitmap==null){
                        return;
                    }
                    // The cropped bitmap is saved under headClipFile's name, and the returned path
                    // is uploaded. The fragment-level _callback then stores and shows the new
                    // portrait.
                    String photoFilePath = ImageUtils.saveImage(headClipFile.getName(), bitmap);
                    //上传 图片到服务器上。
                    ImageUtils.sendImageBroadcastUri(activity,uritempFile);
                    MobileOAProtocol.getInstance().uploadPortrait(new File(photoFilePath), _callback);
                }
                break;
        }
    }

    /**
     * Launches the system crop screen on the captured photo. The result is written to headClipFile
     * as an 800 by 800 JPEG instead of being returned inside the result Intent.
     */
    private void photoClip(Uri uri) {
        // 调用系统中自带的图片剪裁
        Intent intent = new Intent("com.android.camera.action.CROP");
        // Lets the crop screen read the source URI, which is a content URI from Android N on.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setDataAndType(uri, IMAGE_TYPE);
        intent.putExtra("crop", "true");
        // aspectX aspectY 是裁剪框宽高的比例
        intent.putExtra("scale", true);
        // One manufacturer gets different aspect values; all others get a 1:1 crop box.
        if(Build.MANUFACTURER.equals("HUAWEI")){
            //比例
            intent.putExtra("aspectX", 9998);//华为特殊处理
            intent.putExtra("aspectY", 9999);
        }else{
            intent.putExtra("aspectX", 1);//裁剪框比例
            intent.putExtra("aspectY", 1);
        }
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 800);
        intent.putExtra("outputY", 800);
        // With return-data false, the cropped image is read from EXTRA_OUTPUT rather than from the
        // result Intent's extras.
        intent.putExtra("return-data", false);
        uritempFile = Uri.fromFile(headClipFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uritempFile);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, CLIP_PHOTO_BY_SELF_REQUEST_CODE);
    }

    /**
     * Handles the portrait upload reply. On code 0 the content string becomes the stored portrait,
     * and it is reread from AppConfig and displayed. Any other code shows the server message.
     */
    private IProcotolCallback<RootModel<String>> _callback = new IProcotolCallback<RootModel<String>>(){
        @Override
        public void onBegin() {

        }

        @Override
        public void onResult(RootModel<String> model) {
            if(model.getCode() == 0){
                AppConfig.getInstance(context).setPortrait(model.getContent());
                Toast.makeText(context, "上传头像成功！", Toast.LENGTH_LONG).show();
                portrait = AppConfig.getInstance(context).getPortrait();
                ImageUtils.displayHeadImage(activity,portrait,headImage);
            }else{
                Toast.makeText(context, model.getMessage(), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onEnd() {

        }
    };
}
