/*
 * Shows a user's contact card. The id comes either from a VIEW intent URI or from the
 * extra_contacter_id int extra, and background tasks on the shared thread pool load the contact,
 * its custom tags and its star status before the views are filled. DataLoadTask reads the contact
 * cache first and may hand off to TagsLoadTask for a fresh server copy. CheckRealTask runs
 * alongside it and leaves its answer in relaCheck, which TagsLoadTask falls back on. When the id
 * is the logged-in user's own, the card becomes an editor: avatar capture, crop and upload flow
 * through onActivityResult, uploadAvatar and HeadPortraitTask; the signature is edited inline and
 * saved by touching the top bar; and editable tag rows open edit screens whose results are written
 * back to the row and the DAO. The contacter, contacterID, hasPerMission and pDialog fields are
 * shared by the click handler, the broadcast receiver and the tasks, and findView must run before
 * initData because initData changes view visibility.
 */
package com.sellelor.uc.activity.contact;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelor.tasksdk.api.TaskAPI;
import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.call.TangCallUtil;
import com.sellelor.uc.activity.chat.OnMenuClickListener;
import com.sellelor.uc.activity.chat.ViewImageActivity;
import com.sellelor.uc.activity.settings.EditTextActivity;
import com.sellelor.uc.activity.settings.ModifyUserTagsActivity;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.file.FileTransportFS;
import com.sellelor.uc.base.file.FileTransportManager;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.state.UserStatusManager;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.BroadcastUtil;
import com.sellelor.uc.base.util.DeviceUtil;
import com.sellelor.uc.base.util.DimenUtil;
import com.sellelor.uc.base.util.FileUtil;
import com.sellelor.uc.base.util.ImageUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.base.util.TimerUtil;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.base.util.ViewUtil;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterMgr;
import com.sellelor.uc.biz.contact.CustomTag;
import com.sellelor.uc.biz.msgmgr.ChatSessionHelper;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.rest.UCClient;
import com.sellelor.uc.rest.contacter.UCContacterClient;
import com.sellelor.uc.thrift.ChatMediaType;
import com.sellelor.uc.thrift.ContactsRelationNotifyContent;
import com.sellelor.uc.thrift.MediaContent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 联系人名片界面
 */
public class ContacterCardActivity extends BaseActivity implements View.OnClickListener, UserStatusManager.OnUserStatusChangeListener
{
    static final String TAG = "ContacterCardActivity";
    /**
     * File name for camera captures. The full path is built as the external storage directory plus
     * "/" plus this name in three places: the take-photo button, the crop step for request code 2,
     * and the retake branch for request code 7. All three must agree, or the crop step will not
     * find the picture.
     */
    private static final String IMAGE_FILE_NAME = "faceImage.jpg";

    /**
     * Set to this activity in onCreate and used as the context for prompts, toasts and dialogs.
     * The task callbacks test it for null before touching the UI.
     */
    Context mContext;

    /** 自定义标签容器 */
    private LinearLayout tagContainer;
    private ImageView beeIconImg, editAvatarBtn, editSignBtn, starContacterIV, mAvatarIV;

    private TextView mSuperiorNameTV, mFellowNumTV, statusTv, mSelfNotesIV;
    ImageView backBtn;

    /**
     * headView is bound to the same common_top_bar view as topBar. The own-card branch of initData
     * resizes it to 294dp through this reference.
     */
    private RelativeLayout rlAchieve, superiorRL, departmentRL, fellowRL, headView;
    private TextView mNameTV, departTV;

    private View topBar, dialArea, panelView, modifyTagView;
    private EditText signEdt;

    private ImageButton startChatBtn, startDialBtn;

    /**
     * Created on the first tap of the edit-avatar button and reused after that. The choose,
     * take-photo and cancel branches of onClick dismiss it, so they depend on it having been
     * created.
     */
    private Dialog chooseAvtarDialog;
    private String avatarPath;

    /**
     * Progress dialog shared by the avatar upload flow. uploadAvatar shows it while the file is
     * sent, its callback and HeadPortraitTask dismiss it, and HeadPortraitTask replaces it with
     * its own. UpdateSignTask declares a field with the same name, so the signature flow does not
     * touch this one.
     */
    private Dialog pDialog;
    /**
     * A new receiver is created on each onStart and unregistered in onStop, so only one receiver
     * is live while the card is visible.
     */
    BroadcastReceiver contacterReceiver;
    /**
     * Id of the user whose card is shown. It is 0 when the intent has neither a view URI nor the
     * extra. It is compared with the app user id in several places to decide whether this is the
     * viewer's own card.
     */
    private int contacterID;
    ScrollView scrollView;
    /**
     * Null until showContacter runs for the first time. Click handlers and task callbacks test it
     * before use, and TagsLoadTask replaces it with the server copy.
     */
    private Contacter contacter;

    /** 是否已查询收藏状态 **/
    private boolean hasQueryStarContacter;
    /**
     * Last star status reported by CheckRealTask: 1 for starred, 0 for not starred. It stays 0
     * until that task succeeds. TagsLoadTask uses it when the server contact does not carry the
     * star flag itself.
     */
    public int relaCheck;

    /** 部门更新 */
    boolean deptUpdated;
    int superiorId;

    // 编辑个性签名的相关值: 请求码与最大字数限制
    private static final int REQUEST_EDIT_SIGN_CODE = 22;
    private static final int REQUEST_EDIT_SIGN_MAX = 50;
    /**
     * Request code for the tag edit screens opened from own-card tag rows. onActivityResult
     * matches it to update the row stored in modifyTagView.
     */
    private static final int REQUEST_EDIT_TAG_CODE = 23;
    /** 是否可查看联系人名片 */
    private boolean hasPerMission = true;

    /**
     * The order matters. The layout must be set before findView binds views, and findView must run
     * before initData, which changes their visibility and starts the loading tasks. The status
     * listener added here is removed in both onBackPressed and onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addressbook_contacter_card);
        this.mContext = this;
        findView();
        initData();
        UserStatusManager.getInstance().registerUserStatusChangedListener(this);
    }

    /**
     * Works out contacterID, then either shapes the screen as the viewer's own editable card or
     * leaves it as someone else's. Loading starts here, and the login user's config gates the dial
     * and chat areas.
     */
    private void initData()
    {
        Intent intent = getIntent();
        if (Intent.ACTION_VIEW.equals(intent.getAction()))
        {
            Uri uri = intent.getData();
            LogUtil.i(TAG, "initData->uri = %s", uri.toString());

            // For a VIEW intent the id is the last path segment of the URI; for example, a URI
            // ending in /42 gives 42. The long from ContentUris is narrowed to int.
            contacterID = (int)ContentUris.parseId(uri);
            LogUtil.d(TAG, "initData->contacterID = %d", contacterID);
        }
        else
        {
            contacterID = intent.getIntExtra("extra_contacter_id", 0);
        }

        // Own card: the chat and call panel is hidden, the header grows to 294dp, the avatar and
        // signature edit buttons appear, and the bee and star icons are hidden because you cannot
        // star yourself.
        if (contacterID == MyApplication.getInstance().getAppUserId())
        {
            panelView.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)headView.getLayoutParams();
            params.height = DimenUtil.dp2px(294);
            headView.setLayoutParams(params);
            editAvatarBtn.setVisibility(View.VISIBLE);
            editSignBtn.setVisibility(View.VISIBLE);
            beeIconImg.setVisibility(View.GONE);
            starContacterIV.setVisibility(View.GONE);
        }
        // Both tasks run at the same time on the common pool, and either may finish first. If
        // CheckRealTask has not finished when TagsLoadTask handles its result, relaCheck is still
        // 0.
        new DataLoadTask().executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
        new CheckRealTask().executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);

        UserInfo loginUser = MyApplication.getInstance().getLoginUser();
        if (loginUser != null && loginUser.config != null)
        {
            // The dial area appears when either direct calls or PBX calls are allowed. When the
            // login user or its config is null, both visibility decisions are skipped and the
            // layout defaults stay.
            if (loginUser.config.canUseCall() || loginUser.config.canUsePBX())
                dialArea.setVisibility(View.VISIBLE);
            else
                dialArea.setVisibility(View.GONE);

            // The chat panel is hidden whenever chat is disallowed, on any card, even if the
            // own-card branch left it visible.
            if (!loginUser.config.canChat())
                panelView.setVisibility(View.GONE);
        }
    }

    private void findView()
    {
        scrollView = (ScrollView)findViewById(R.id.scroll);
        superiorRL = (RelativeLayout)findViewById(R.id.leader_lay);
        fellowRL = (RelativeLayout)findViewById(R.id.colleague_lay);
        mSuperiorNameTV = (TextView)findViewById(R.id.leader_tv);
        mFellowNumTV = (TextView)findViewById(R.id.colleague_tv);
        backBtn = (ImageView)findViewById(R.id.common_back_btn);
        backBtn.setVisibility(View.VISIBLE);
        tagContainer = (LinearLayout)findViewById(R.id.user_tags_ll);
        statusTv = (TextView)findViewById(R.id.contacter_card_status_tv);
        signEdt = (EditText)findViewById(R.id.edit_sign_edt);
        topBar = findViewById(R.id.common_top_bar);
        // Touching the top bar while the signature editor is open commits the edit. Unchanged text
        // just closes the editor. Changed text starts UpdateSignTask, which closes the editor when
        // the request finishes. Empty text shows a hint toast and leaves the editor open.
        topBar.setOnTouchListener(new View.OnTouchListener()
        {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (signEdt.getVisibility() == View.VISIBLE)
                {
                    // The text is trimmed before it is compared. A signature padded with spaces
                    // still counts as unchanged, and input made only of spaces is rejected as
                    // empty.
                    String content = signEdt.getText().toString().trim();
                    if (!TextUtils.isEmpty(content))
                    {
                        // 未做任何更改
                        if (content.equals(contacter.personal_sign))
                        {
                            signEdt.setVisibility(View.GONE);
                            editSignBtn.setVisibility(View.VISIBLE);
                            mSelfNotesIV.setVisibility(View.VISIBLE);
                        }
                        else
                        // 更新
                        {
                            new UpdateSignTask(content).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
                        }
                    }
                    else
                    {
                        PromptUtil.showToastMessage(getString(R.string.chat_input_hint), false);
                    }
                }

                // Returning false leaves the touch unconsumed, so the top bar's own children still
                // get the event.
                return false;
            }

        });
        beeIconImg = (ImageView)findViewById(R.id.bee_icon);
        panelView = findViewById(R.id.common_start_chat_bar);
        headView = (RelativeLayout)findViewById(R.id.common_top_bar);
        startChatBtn = (ImageButton)findViewById(R.id.start_chat_tv);
        startDialBtn = (ImageButton)findViewById(R.id.start_call_tv);
        dialArea = findViewById(R.id.contact_dial_area);
        mAvatarIV = (ImageView)findViewById(R.id.contacter_card_avatar_iv);
        mSelfNotesIV = (TextView)findViewById(R.id.contacter_card_selfnotes_tv);
        mNameTV = (TextView)findViewById(R.id.contacter_card_name_tv);
        departTV = (TextView)findViewById(R.id.department_tv);
        departmentRL = (RelativeLayout)findViewById(R.id.department_lay);
        editAvatarBtn = (ImageView)findViewById(R.id.edit_avatar_btn);
        editSignBtn = (ImageView)findViewById(R.id.edit_sign_btn);
        starContacterIV = (ImageView)findViewById(R.id.start_contacter);
        rlAchieve = (RelativeLayout)findViewById(R.id.tudou_achieve_lay);
        mAvatarIV.setOnClickListener(this);
        starContacterIV.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        startChatBtn.setOnClickListener(this);
        startDialBtn.setOnClickListener(this);
        superiorRL.setOnClickListener(this);
        fellowRL.setOnClickListener(this);
        editAvatarBtn.setOnClickListener(this);
        editSignBtn.setOnClickListener(this);
        rlAchieve.setOnClickListener(this);
        ViewUtil.setStatusBarBg(this, R.color.base_bg_dark_blue);
    }

    /**
     * Handles answers to queryUserStatus. Pushed updates are ignored, only the first entry is
     * read, and entries for other users are dropped.
     */
    @Override
    public void onReceive(boolean isPush, final List<UserStatusManager.UserStatus> userStatusList)
    {
        if (!isPush && userStatusList != null && !userStatusList.isEmpty())
        {
            UserStatusManager.UserStatus status = userStatusList.get(0);
            if (contacterID != status.userID)
            {
                return;
            }

            String textStatus = AvatarUtil.getStatusStr(this, status.status);
            // If the label already shows this status text, the cache update and the icon redraw
            // are skipped.
            if (statusTv.getText().toString().equals(textStatus))
            {
                return;
            }
            // The cached status is updated before the label, so other screens that read the cache
            // see the same value.
            UserStatusManager.getInstance().updateCachedStatus(status.userID, status.status);
            statusTv.setText(textStatus);
            statusTv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(UserStatusManager.getResourceId(status.status)), null, null, null);
        }
    }

    /**
     * The receiver is registered here so that it pairs with the unregister in onStop. A status
     * query is sent only for other users, and its answer arrives through onReceive.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        registerNewMsgNoticeReceiver();
        if (contacterID != MyApplication.getInstance().getAppUserId())
        {
            UserStatusManager.getInstance().queryUserStatus(contacterID);
        }
    }

    /**
     * Stores the given contact as the current one and fills the header, the superior and fellow
     * rows, the tags, the achievement row and the department path. DataLoadTask calls it with
     * cached or server data, and TagsLoadTask calls it again with the refreshed copy.
     */
    private void showContacter(Contacter detailedContacter)
    {
        this.contacter = detailedContacter;
        AvatarUtil.setContacterAvatar(mAvatarIV, null, contacter.avatarUrl);
        mSelfNotesIV.setText(contacter.personal_sign);
        // An empty signature shows a default prompt on the viewer's own card. On someone else's
        // card the bee icon is set to INVISIBLE, which keeps its space in the layout.
        if (VerifyUtil.isNull(contacter.personal_sign))
        {
            if (contacterID == MyApplication.getInstance().getAppUserId())
            {
                mSelfNotesIV.setText(getString(R.string.contact_default_personal_sign));
            }
            else
            {
                beeIconImg.setVisibility(View.INVISIBLE);
            }
        }
        mNameTV.setText(contacter.realName);
        // 获取自定义标签 关键
        if (contacter.detail != null)
        {
            mSuperiorNameTV.setText(contacter.detail.superiorName);
            // The fellow count is turned into a string and inserted into the localized pattern.
            // For example, fellowNum 5 fills the pattern with "5".
            mFellowNumTV.setText(String.format(getString(R.string.contact_card_fellow_count), contacter.detail.fellowNum + ""));
            addLayoutTags(contacter.detail.user_tags);
            
            UserInfo loginUser = MyApplication.getInstance().getLoginUser();
            if (loginUser != null && loginUser.config != null)
            {
                if (loginUser.config.canUseTudou() && contacter.detail.todoTaskStatus != 0)
                    rlAchieve.setVisibility(View.VISIBLE);
                else
                    rlAchieve.setVisibility(View.GONE);
            }
        }
        // 部门路径
        String[] department_path = contacter.department_path;
        // Department names are joined with newlines, one per line. For example,
        // {"Sales","East","Team 3"} becomes "Sales\nEast\nTeam 3". A null or empty path hides the
        // department row.
        if ((department_path != null) && (department_path.length > 0))
        {
            departmentRL.setVisibility(View.VISIBLE);
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < department_path.length; i++)
            {
                builder.append(department_path[i]);
                if (i != department_path.length - 1)
                    builder.append("\n");
            }
            departTV.setText(builder.toString());
        }
        else
        {
            departmentRL.setVisibility(View.GONE);
        }
    }

    /**
     * Every activity start from this screen passes through here. That includes the mailto intent
     * from sendEmail and tel or http links.
     */
    @Override
    public void startActivity(Intent intent)
    {
        // The test is a substring match on the intent's string form. Any intent whose text
        // contains "mailto", "tel" or "http" is checked for a handling activity before launch.
        // When none is found, a prompt is shown and nothing is started.
        if (-1 != intent.toString().indexOf("mailto") || -1 != intent.toString().indexOf("tel") || -1 != intent.toString().indexOf("http"))
        {
            // 判断是否有对应的 Activity
            List<ResolveInfo> infoList = getPackageManager().queryIntentActivities(intent, 0);
            if (infoList == null || infoList.size() == 0)// 如果没有能处理的 Activity
            {
                LogUtil.w(ContacterCardActivity.TAG, "can't found activity for this intent->%s", intent.toString());
                PromptUtil.showProgressResult(mContext, getString(R.string.setting_no_email_client_found), -1, null);
                return;
            }
        }

        super.startActivity(intent);
    }

    // 自定义标签
    public void addLayoutTags(final List<CustomTag> customTagList)
    {
        // A null or empty list returns before removeAllViews, so rows from an earlier call stay on
        // screen.
        if (customTagList == null || customTagList.isEmpty())
        {
            return;
        }
        // The container is cleared first, so repeated calls from the cached and the server loads
        // replace the rows instead of adding duplicates.
        tagContainer.removeAllViews();
        // 是否是自己的名片
        boolean isSelfCard = contacterID == MyApplication.getInstance().getAppUserId();
        int count = customTagList.size();
        LayoutInflater layoutInflater = getLayoutInflater();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // 登录帐号等 服务器未提供
        String loginAccTitle = getResources().getString(R.string.login_useraccount_tv_hint);
        String mobileTitle = getResources().getString(R.string.setting_base_user_phone);
        String emailTitle = getResources().getString(R.string.contact_card_email);
        String nickNameTitle = getResources().getString(R.string.setting_base_user_name);

        for (int i = 0; i < count; i++)
        {
            CustomTag customTag = customTagList.get(i);
            // PBX分机号不显示
            if ("tag_u_pbx_extension".equals(customTag.tag_code))
            {
                continue;
            }
            // 自定义查看别人标签 没有内容的用户自定义标签不显示
            if (!isSelfCard && TextUtils.isEmpty(customTag.tagValue))
            {
                continue;
            }
            else if (!customTag.isEditAble() && TextUtils.isEmpty(customTag.tagValue))
            {
                continue;
            }

            View view = layoutInflater.inflate(R.layout.contacter_tag_item, null);
            TextView titleTV = (TextView)view.findViewById(R.id.title);
            TextView contentTV = (TextView)view.findViewById(R.id.content);
            ImageView arrowIV = (ImageView)view.findViewById(R.id.arrow);
            // The displayed value starts as the raw tag value. Only the sex tag replaces it with a
            // localized label.
            String value = customTag.tagValue;
            // 判断邮箱
            boolean isEmail = false;
            // 判断登录名
            boolean isAccount = false;
            // 判断性别
            boolean isSex = false;

            // The title change writes into the CustomTag object itself, so the same objects keep
            // the localized title in later calls and when they are passed to the edit screen.
            if ("tag_u_mobile".equals(customTag.tag_code))
            {
                // 将手机字段名修改
                customTag.tagName = mobileTitle;
            }
            else if ("tag_u_email".equals(customTag.tag_code))
            {
                // 将邮箱字段名修改
                customTag.tagName = emailTitle;
                isEmail = true;
            }
            else if ("tag_u_login_name".equals(customTag.tag_code))
            {
                // 将登录字段名修改
                customTag.tagName = loginAccTitle;
                isAccount = true;
            }
            else if ("tag_u_display_name".equals(customTag.tag_code))
            {
                // 将用户别名修改
                customTag.tagName = nickNameTitle;
            }
            else if ("tag_u_sex".equals(customTag.tag_code))
            {

                value = setSexTagValue(customTag);

                isSex = true;

            }

            titleTV.setText(customTag.tagName);
            contentTV.setText(value);

            // 邮箱点击事件
            if (!TextUtils.isEmpty(value))
            {
                if (isEmail)
                {
                    final String tagValue = value;
                    view.setOnClickListener(new View.OnClickListener()
                    {

                        @Override
                        public void onClick(View v)
                        {
                            List<Integer> menuList = new ArrayList<Integer>();
                            menuList.add(R.string.send_email_text);
                            menuList.add(R.string.msg_copy_menu_title);
                            menuList.add(R.string.msg_cancel_menu_title);

                            // 显示发送电子邮件对话框
                            PromptUtil.showMsgMenu(null, menuList, null, mContext, new CardMenuClickListener(tagValue), false);
                        }
                    });
                }
                else
                {
                    // Call menus are attached only to dialable tags that are not the login name.
                    // The phone icon is hidden on the viewer's own editable tags, because the edit
                    // handler below takes over the tap on those rows.
                    if (!isAccount && customTag.dialout_able)
                    {
                        // 电话点击事件
                        View icon = view.findViewById(R.id.phone_icon);
                        if (customTag.isEditAble() && isSelfCard) // 自己可修改的标签不显示图标
                        {
                            icon.setVisibility(View.GONE);
                        }
                        else
                        {
                            icon.setVisibility(View.VISIBLE);
                        }
                        final String tagValue = value;

                        view.setOnClickListener(new View.OnClickListener()
                        {

                            @Override
                            public void onClick(View v)
                            {
                                List<Integer> menuList = new ArrayList<Integer>();

                                menuList.add(R.string.make_call_text);
                                menuList.add(R.string.msg_copy_menu_title);
                                menuList.add(R.string.msg_cancel_menu_title);

                                // 显示拨打电话对话框
                                PromptUtil.showMsgMenu(null, menuList, null, mContext, new CardMenuClickListener(tagValue), false);
                            }
                        });
                    }
                }
            }

            /**
             * 修改功能为是否为当前登录用户的名片 或静态 【名片 为 当前登录用户查看】 修改权限 【静态 为 不可修改】
             */
            if (customTag.isEditAble() && isSelfCard)
            {
                // The row keeps its CustomTag as the view tag. The click handler reads it from
                // there, and onActivityResult later writes the edited value back into it through
                // modifyTagView.
                view.setTag(customTag);
                final boolean isSexCode = isSex; // 内部不能访问非 final 字段
                view.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Remembers which row started the edit, so the result for
                        // REQUEST_EDIT_TAG_CODE updates that row's text.
                        modifyTagView = v;
                        CustomTag customTag = (CustomTag)v.getTag();

                        Intent intent;
                        // The sex tag opens its own chooser screen, and every other tag opens the
                        // generic tag editor. Both get the same title and the CustomTag as extras.
                        if (isSexCode)
                        {
                            intent = new Intent(ContacterCardActivity.this, ContacterSexModifyActivity.class);
                        }
                        else
                        {
                            intent = new Intent(ContacterCardActivity.this, ModifyUserTagsActivity.class);
                        }
                        intent.putExtra("edit_text_title", getString(R.string.contact_edit_tag));
                        intent.putExtra("edit_text_content", customTag);
                        startActivityForResult(intent, REQUEST_EDIT_TAG_CODE);

                    }
                });
                view.setBackgroundResource(R.drawable.common_list_item_bg);

                // An empty editable tag shows a hint built from its title, in blue, instead of an
                // empty value.
                if (TextUtils.isEmpty(customTag.tagValue))
                {
                    contentTV.setText(getString(R.string.contact_tag_hint, customTag.tagName));
                    contentTV.setTextColor(getResources().getColor(R.color.base_text_color_blue));
                }
            }
            else
            {
                // Rows that cannot be edited hide the arrow, so only tappable edit rows show one.
                arrowIV.setVisibility(View.GONE);
            }
            tagContainer.addView(view, layoutParams);
        }
    }

    /**
     * 设置性别标签值
     * 
     * @param customTag
     * @return
     */
    private String setSexTagValue(CustomTag customTag)
    {
        // 将性别字段处理 1是男 2是女 其他为未设置
        if ("1".equals(customTag.tagValue))
        {
            return getString(R.string.uc_common_man);
        }
        else if ("2".equals(customTag.tagValue))
        {
            return getString(R.string.uc_common_woman);
        }
        else
        {
            return getString(R.string.uc_common_unset);
        }
    }

    /**
     * Sends each click to its action by view id. When hasPerMission has been cleared after a
     * no-permission response, most card actions return at once. The avatar chooser buttons and the
     * achievement row do not check it.
     */
    @Override
    public void onClick(View v)
    {
        LogUtil.d(TAG, "onClick->v.getID = %d", v.getId());
        int id = v.getId();
        if (id == R.id.common_back_btn)
        {
            onBackPressed();
        }
        else if (id == R.id.start_contacter)
        {
            if (!hasPerMission)
            {
                return;
            }
            // The star toggle waits until DataLoadTask has set hasQueryStarContacter, which
            // happens only when loading another user's card. Until then a "still loading" toast
            // appears.
            if (hasQueryStarContacter)
            {
                if (null == contacter)
                {
                    LogUtil.w(TAG, "start_contacter ->contacter is null");
                    PromptUtil.showToastMessage(mContext.getString(R.string.phone_call_menu_user_null), false);
                    return;
                }
                // Removing a star asks for confirmation first, and only the confirm button starts
                // DelStarContecterTask. Adding a star starts AddStarContacterTask right away.
                if (contacter.isMyContacter)
                {
                    PromptUtil.showCustomAlertMessage(null, getString(R.string.contact_card_star_contacter_remove), getString(R.string.close_star_contacter), null, R.color.base_bg_red,
                            R.color.dialog_cancel_btn_color, mContext, new DialogInterface.OnClickListener()
                            {

                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    new DelStarContecterTask().executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, contacterID);
                                }
                            }, new DialogInterface.OnClickListener()
                            {

                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {

                                }
                            }, true);
                }
                else
                {
                    new AddStarContacterTask().executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, contacterID);
                }
            }
            else
            {
                PromptUtil.showToastMessage(mContext.getString(R.string.user_card_not_complete_load), false);
            }
        }
        else if (id == R.id.start_chat_tv)
        {
            if (!hasPerMission)
            {
                return;
            }
            startChat();
        }
        else if (id == R.id.start_call_tv)
        {
            if (!hasPerMission)
            {
                return;
            }
            TangCallUtil.startSingleCall(this, contacter);
        }
        else if (id == R.id.colleague_lay)
        {
            if (!hasPerMission)
            {
                return;
            }
            // A fellow count of 0 is handled like missing details: a "no fellows" toast appears
            // instead of the fellow list.
            if (contacter == null || contacter.detail == null || contacter.detail.fellowNum == 0)
            {
                LogUtil.w(TAG, "onClick->viewLeader->contacter or detail is null, %s", contacter);
                PromptUtil.showToastMessage(getString(R.string.contact_card_nofellow_msg), mContext, false);
                return;
            }

            Intent intent = new Intent(this, FellowListActivity.class);
            intent.putExtra("extra_contacter_id", contacter.userID);
            startActivity(intent);
        }
        else if (id == R.id.leader_lay)
        {
            if (!hasPerMission)
            {
                return;
            }
            if (contacter == null || contacter.detail == null)
            {
                LogUtil.w(TAG, "onClick->viewLeader->contacter or detail is null, %s", contacter);
                return;
            }
            int superiorID;
            // After a department-update broadcast, the superiorId field is used instead of the
            // superior id from the loaded detail.
            if (deptUpdated)
            {
                superiorID = superiorId;
            }
            else
            {
                superiorID = contacter.detail.superiorID;
            }
            // A positive superior id opens a new instance of this same card activity for that
            // user. An id of 0 or below shows a "no leader" toast.
            if (superiorID > 0)
            {
                Intent intentLeader = new Intent(this, getClass());
                intentLeader.putExtra("extra_contacter_id", superiorID);
                startActivity(intentLeader);
            }
            else
            {
                PromptUtil.showToastMessage(getString(R.string.contact_card_noleader_msg), mContext, false);
            }
        }
        else if (id == R.id.contacter_card_avatar_iv)
        {

            if (!hasPerMission)
            {
                return;
            }
            if (contacter == null)
            {
                return;
            }
            // The avatar preview is sent as a one-item media list. The "extra_preview_avatar" flag
            // is pushed into the app cache for the viewer screen and removed again in onStop.
            Intent intent2 = new Intent(this, ViewImageActivity.class);
            List<MediaContent> mediaList = new ArrayList<MediaContent>(1);
            MediaContent media = new MediaContent();
            media.setMedia_down_url(contacter.avatarUrl);
            media.setMedia_type(ChatMediaType.MediaTypeImage);
            mediaList.add(media);
            MyApplication.getInstance().pushToCache("extra_preview_avatar", true);
            intent2.putExtra("extra_media_content_list", (Serializable)mediaList);
            intent2.putExtra("extra_need_data", false);
            startActivity(intent2);
        }
        else if (id == R.id.edit_avatar_btn)
        {
            if (!hasPerMission)
            {
                return;
            }
            if (chooseAvtarDialog != null)
            {
                chooseAvtarDialog.show();
            }
            else
            {
                // The chooser dialog is placed 38dp below the top of the edit-avatar button, using
                // the button's position on screen.
                int location[] = new int[2];
                editAvatarBtn.getLocationOnScreen(location);
                chooseAvtarDialog = PromptUtil.showChooseAvatarDialog(0, location[1] + DimenUtil.dp2px(38), mContext, this);
            }
        }
        else if (id == R.id.edit_sign_btn)
        {
            if (!hasPerMission)
            {
                return;
            }
            // Opens inline signature editing. The display text and edit button are hidden, and the
            // cursor is put at the end of the current signature. The edit is committed from the
            // top bar touch listener.
            if (contacter != null)
            {
                signEdt.setVisibility(View.VISIBLE);
                editSignBtn.setVisibility(View.GONE);
                mSelfNotesIV.setVisibility(View.GONE);
                signEdt.setText(contacter.personal_sign);
                if (!TextUtils.isEmpty(contacter.personal_sign))
                {
                    signEdt.setSelection(contacter.personal_sign.length());
                }
            }
        }
        else if (id == R.id.choose_btn)
        {
            chooseAvtarDialog.dismiss();
            ImageUtil.choosePhoto(this);
        }
        else if (id == R.id.taken_btn)
        {
            chooseAvtarDialog.dismiss();
            // The camera writes to a fixed file in external storage. onActivityResult request code
            // 2 reads the same path to crop it.
            String path = Environment.getExternalStorageDirectory()
                    + "/" + IMAGE_FILE_NAME;
            ImageUtil.takePhoto(this, path);
        }
        else if (id == R.id.cancel_btn)
        {
            chooseAvtarDialog.dismiss();
            chooseAvtarDialog.cancel();
        }
        else if (id == R.id.tudou_achieve_lay)
        {
            // Shows the Tudou achievement screen for the user on this card. This works on any card
            // whose achievement row is visible.
            TaskAPI.getInstance().showAchieve(this, contacterID);
        }
    }

    /**
     * Reverses the registrations made in onStart and removes the preview flag pushed when the
     * avatar was opened.
     */
    @Override
    protected void onStop()
    {
        super.onStop();
        BroadcastUtil.unregisterReceiver(contacterReceiver);
        MyApplication.getInstance().removeFromCache("extra_preview_avatar");
    }

    /**
     * An empty number does nothing. Any other number goes to the device dialer helper.
     */
    private void makePhoneCall(String number)
    {
        if (TextUtils.isEmpty(number))
        {
            return;
        }
        DeviceUtil.dialNumber(this, number);
    }

    private void sendEmail(String email)
    {
        if (!TextUtils.isEmpty(email))
        {
            Uri uri = Uri.parse(String.format("mailto:%s", email));
            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
            startActivity(intent);
        }
        else
        {
            PromptUtil.showToastMessage(mContext.getString(R.string.contact_card_noemail_msg), mContext, false);
        }
    }

    private void copyValue(String value)
    {
        DeviceUtil.copyTextToClipboard(value);
        PromptUtil.showToastMessage((getString(R.string.setting_userinfo_copy_success)), mContext, true);
    }

    /**
     * Runs the chosen menu entry on the value captured when the menu was built. The string
     * resource id of the tapped entry selects calling, emailing or copying. Cancel does nothing
     * except close the dialog, which is dismissed after any choice when it is not null.
     */
    class CardMenuClickListener implements OnMenuClickListener
    {
        private String value;

        CardMenuClickListener(String value)
        {
            this.value = value;
        }

        @Override
        public void onClick(Dialog dialog, int res)
        {
            if (res == R.string.make_call_text)
            {
                makePhoneCall(value);
            }
            else if (res == R.string.send_email_text)
            {
                sendEmail(value);
            }
            else if (res == R.string.msg_copy_menu_title)
            {
                copyValue(value);
            }
            else if (res == R.string.msg_cancel_menu_title)
            {
            }

            if (dialog != null)
            {
                dialog.dismiss();
            }
        }

    }

    /**
     * Needs a loaded contact. It opens a one-to-one chat named after the contact's real name and
     * site, then finishes this card so it does not stay behind the chat.
     */
    private void startChat()
    {
        if (contacter == null)
        {
            LogUtil.w(TAG, "data load not complete, userid = %d", contacterID);
            PromptUtil.showToastMessage(mContext.getString(R.string.user_card_not_complete_load), mContext, false);
            return;
        }

        String sessionName = contacter.realName;
        int siteID = contacter.siteID;
        ChatSessionHelper.startSingleChat(mContext, contacterID, sessionName, 0, siteID, null, true);

        finish();
    }

    /***************************************** 注册部门更新 广播 *********************************************/
    private void registerNewMsgNoticeReceiver()
    {
        contacterReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                if ("com.sellelor.uc.action.deptUpdate".equals(intent.getAction()))
                {
                    // The flag is set before the reload, so the superior lookup in onClick already
                    // uses the superiorId field when the new data arrives.
                    deptUpdated = true;
                    refreshUi();
                }
                else if ("com.sellelor.uc.action.newContacter".equals(intent.getAction()))
                {
                    Serializable obj = intent.getSerializableExtra("extra_data");
                    if (obj != null && obj instanceof ContactsRelationNotifyContent)
                    {
                        ContactsRelationNotifyContent content = (ContactsRelationNotifyContent)obj;
                        // Only notices about the contact now shown are applied. Operation 1 marks
                        // it as starred and operation 2 removes the star; any other value is
                        // ignored.
                        if (contacter != null && content.contacts == contacter.userID)
                        {
                            if (content.operation == 1)
                            {
                                contacter.isMyContacter = true;
                                starContacterIV.setBackgroundResource(R.drawable.icon_star_contacter_pressed);
                            }
                            else if (content.operation == 2)
                            {
                                contacter.isMyContacter = false;
                                starContacterIV.setBackgroundResource(R.drawable.icon_star_contacter);
                            }
                        }

                    }
                }
            }
        };
        BroadcastUtil.registerDeptUpdateReceiver(mContext, contacterReceiver, "gnet://com.sellelor.uc/department/");
    }

    /**
     * Reloads the card with a new DataLoadTask. It goes through the same cache or server choice as
     * the first load.
     */
    private void refreshUi()
    {
        LogUtil.d(TAG, "ContactCard is refreshing");
        // 重新加载UI
        new DataLoadTask().executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
    }

    /**
     * 没有查看权限
     */
    private void handleNoPesmission()
    {
        PromptUtil.showToastMessage(getString(R.string.uc_contacter_no_permission), false);
        hasPerMission = false;
        hideUIWithNoPermission();
    }

    /***************************************** 编辑个性签名 *********************************************/
    private void requestTxtEdit(String title, String content, int max, int requestCode)
    {
        Intent intent = new Intent(this, EditTextActivity.class);
        intent.putExtra("edit_text_title", title);
        intent.putExtra("edit_text_content", content);
        intent.putExtra("edit_text_max", max);
        startActivityForResult(intent, requestCode);
    }

    /**
     * The status listener is removed here as well as in onDestroy, so no status callbacks arrive
     * after the user leaves with the back key.
     */
    @Override
    public void onBackPressed()
    {
        UserStatusManager.getInstance().unRegisterUserStatusChangedListener(this);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy()
    {
        UserStatusManager.getInstance().unRegisterUserStatusChangedListener(this);
        super.onDestroy();
    }

    /**
     * Assumes the scroll view's single child is a ViewGroup. Children from index 1 onward are set
     * to INVISIBLE, which keeps their space, while index 0 stays visible. With five children, four
     * are hidden.
     */
    private void hideUIWithNoPermission()
    {
        ViewGroup layout = (ViewGroup)findViewById(R.id.scroll);
        ViewGroup childLayout = (ViewGroup)layout.getChildAt(0);
        /* 隐藏除第一个子视图外的全部UI */
        if (childLayout.getChildCount() > 1)
        {
            for (int i = 1; i < childLayout.getChildCount(); i++)
            {
                View view = childLayout.getChildAt(i);
                view.setVisibility(View.INVISIBLE);
            }
        }
    }

    /***************************************** 异步任务 *********************************************/
    /**
     * 
     * @description 数据加载
     */
    class DataLoadTask extends AsyncTask<Integer, Contacter, ReturnMessage>
    {

        ProgressDialog progressDialog = null;

        @Override
        protected ReturnMessage doInBackground(Integer... params)
        {
            return loadContacterCard();
        }

        /**
         * The viewer's own card always comes from getContacterCard. For other users the cache
         * decides. On a cache miss the server is asked. A cached starred contact is used as is. A
         * cached unstarred contact is shown at once and then fetched from the server. In both
         * server cases other is set to true, so handleCardResult does not start TagsLoadTask.
         */
        protected ReturnMessage loadContacterCard(Integer... params)
        {
            ReturnMessage message = null;

            if (contacterID == MyApplication.getInstance().getAppUserId())
            {
                message = ContacterMgr.getInstance().getContacterCard(contacterID);
            }
            else
            {
                // 优先从缓存中获取
                Contacter cacheContacter = ContacterMgr.getInstance().getContacterDetailInfo(contacterID);

                if (cacheContacter == null)
                {
                    message = ContacterMgr.getInstance().getContacterByIdFromServer(contacterID, 1, 1);
                    message.other = true;
                }
                else if (cacheContacter.isMyContacter)
                {
                    message = new ReturnMessage(0, null, cacheContacter);
                }
                else
                {
                    // Sends the cached copy to onProgressUpdate, which shows it on the UI thread
                    // while the server request is still running.
                    publishProgress(cacheContacter);
                    message = ContacterMgr.getInstance().getContacterByIdFromServer(contacterID, 1, 1);
                    message.other = true;
                }

                // Set only for other users' cards. This unlocks the star toggle in onClick.
                hasQueryStarContacter = true;
            }
            return message;
        }

        @Override
        protected void onPostExecute(ReturnMessage result)
        {
            handleCardResult(result);
        }

        /**
         * Only the first contact of the progress values is shown; any others are ignored.
         */
        protected void showLoadedContacter(Contacter... results)
        {
            if (results != null && results.length > 0)
            {
                showContacter(results[0]);
            }
        }

        @Override
        protected void onProgressUpdate(Contacter[] values)
        {
            showLoadedContacter(values);
        }

        /**
         * Stops if the activity is finishing or, from API 17 on, destroyed. On success with a
         * contact it shows it, and it starts TagsLoadTask only when the result did not come from
         * the server. A success with no contact, or a failure other than 10192, shows an error
         * whose dismissal finishes the activity. Code 10192 goes to the no-permission handling.
         */
        protected void handleCardResult(ReturnMessage result)
        {
            if (null != progressDialog)
            {
                progressDialog.dismiss();
                progressDialog = null;
            }

            if (mContext == null)
            {
                return;
            }

            if (isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()))
            {
                return;
            }

            if (result.isSuccessFul())
            {
                Contacter contacter = (Contacter)result.body;
                if (contacter != null)
                {
                    showContacter(contacter);
                    // 未从服务器获取时再次获取标签
                    if (result.other == null)
                    {
                        new TagsLoadTask().executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
                    }
                }
                else
                {
                    PromptUtil.showProgressResult(mContext, mContext.getString(R.string.common_get_contact_card_failure), -1, new DialogInterface.OnDismissListener()
                    {
                        @Override
                        public void onDismiss(DialogInterface dialog)
                        {
                            finish();
                        }
                    });
                }
            }
            else
            {
                // 没有查看权限
                if (result.errorCode == 10192)
                {
                    handleNoPesmission();
                }
                else
                {
                    PromptUtil.showProgressResult(mContext, mContext.getString(R.string.common_get_contact_card_failure), -1, new DialogInterface.OnDismissListener()
                    {
                        @Override
                        public void onDismiss(DialogInterface dialog)
                        {
                            finish();
                        }
                    });
                }
            }
        }
    }

    /**
     * 自定义标签任务
     * 
     */
    class TagsLoadTask extends AsyncTask<Integer, Void, ReturnMessage>
    {

        @Override
        protected ReturnMessage doInBackground(Integer... params)
        {
            return loadContacterFromServer();
        }

        protected ReturnMessage loadContacterFromServer(Integer... arg)
        {
            return ContacterMgr.getInstance().getContacterByIdFromServer(contacterID, 1, 1);
        }

        @Override
        protected void onPostExecute(ReturnMessage result)
        {
            handleTagsResult(result);
        }

        /**
         * Works out the star flag for the fresh copy, copies its tags and fellow count into the
         * current detail, sorts and draws the tags, updates the department row, and then calls
         * showContacter with the server copy. showContacter draws the sorted tags a second time,
         * replacing the rows drawn here.
         */
        protected void handleTagsResult(ReturnMessage result)
        {
            if (result.isSuccessFul())
            {
                Contacter contacter = (Contacter)result.body;
                if (contacter != null)
                {
                    // 确定是否为收藏联系人
                    boolean isStar = false;
                    // The server's own flag is used only when a contact is already shown and the
                    // ids match. If that gives false, relaCheck decides. For example, a server
                    // flag of false with relaCheck 1 still gives a starred contact.
                    if (ContacterCardActivity.this.contacter != null && contacterID == contacter.userID)
                    {
                        isStar = contacter.isMyContacter;
                    }
                    if (!isStar)
                    {
                        if (relaCheck == 1)
                        {
                            isStar = true;
                        }
                        else
                        {
                            isStar = false;
                        }
                    }

                    contacter.isMyContacter = isStar;

                    if ((contacter.detail != null) && (contacter.detail.user_tags != null))
                    {
                        if (ContacterCardActivity.this.contacter != null && ContacterCardActivity.this.contacter.detail != null)
                        {
                            ContacterCardActivity.this.contacter.detail.user_tags = contacter.detail.user_tags;
                            if (contacter.detail.fellowNum != ContacterCardActivity.this.contacter.detail.fellowNum)
                            {
                                ContacterCardActivity.this.contacter.detail.fellowNum = contacter.detail.fellowNum;
                                mFellowNumTV.setText(String.format(getString(R.string.contact_card_fellow_count), contacter.detail.fellowNum + ""));
                            }
                        }
                        // Tags are sorted by CustomTag's natural ordering before display. The
                        // server copy passed to showContacter below holds this sorted list.
                        Collections.sort(contacter.detail.user_tags);
                        addLayoutTags(contacter.detail.user_tags);
                    }
                    // 部门路径
                    String[] department_path = contacter.department_path;
                    if (department_path != null && department_path.length > 0)
                    {
                        departmentRL.setVisibility(View.VISIBLE);
                        StringBuilder builder = new StringBuilder();
                        for (int i = 0; i < department_path.length; i++)
                        {
                            builder.append(department_path[i]);
                            if (i != department_path.length - 1)
                                builder.append("\n");
                        }
                        departTV.setText(builder.toString());
                    }
                    else
                    {
                        departmentRL.setVisibility(View.GONE);
                    }
                    showContacter(contacter);
                }
            }
            else
            {
                // 没有查看权限
                if (result.errorCode == 10192)
                {
                    handleNoPesmission();
                }
                else
                {
                    LogUtil.w(TAG, "TagsLoadTask ->do not query success :" + result.toString());
                }
            }
        }
    }

    /**
     * 检验是否为收藏的联系人
     */
    class CheckRealTask extends AsyncTask<Integer, Void, ReturnMessage>
    {
        @Override
        protected ReturnMessage doInBackground(Integer... params)
        {
            return queryStarStatus();
        }

        protected ReturnMessage queryStarStatus(Integer... args)
        {
            return UCClient.getInstance().isMyStarContacter(contacterID);
        }

        @Override
        protected void onPostExecute(ReturnMessage result)
        {
            handleStarStatus(result);
        }

        protected void handleStarStatus(ReturnMessage result)
        {
            if (result.isSuccessFul())
            {
                // The body is an Integer status. It is stored in relaCheck before any branch, so
                // TagsLoadTask sees every value, including ones that are neither 0 nor 1. Those
                // other values leave the icon alone.
                int status = (Integer)result.body;
                relaCheck = status;
                if (status == 1)
                {
                    // The cache and DAO are written only when the local flag actually changes. The
                    // icon is set either way.
                    if (contacter != null && !contacter.isMyContacter)
                    {
                        contacter.isMyContacter = true;
                        ContacterMgr.getInstance().cacheContacterByUserId(contacter.userID, contacter);
                        AppFactory.getContacterDAO().saveOrUpdateContacter(contacter);
                    }
                    starContacterIV.setBackgroundResource(R.drawable.icon_star_contacter_pressed);
                }
                else if (status == 0)
                {
                    if (contacter != null && contacter.isMyContacter)
                    {
                        contacter.isMyContacter = false;
                        ContacterMgr.getInstance().removeMyContacterCache(contacter.userID);
                        AppFactory.getContacterDAO().saveOrUpdateContacter(contacter);
                    }
                    starContacterIV.setBackgroundResource(R.drawable.icon_star_contacter);
                }
            }
            else
            {
                LogUtil.w(TAG, "CheckRealTask ->do not query success :" + result.toString());
            }
        }
    }

    /***************************************** 用户头像处理 *********************************************/
    public void uploadAvatar(final String filePath)
    {
        FileTransportFS.FSUploadCallBack fileResult = new FileTransportFS.FSUploadCallBack()
        {

            @Override
            public void callBack(long operateId, String uuid, String content, int errorCode, final int percent, final String downURL, String objectID)
            {
                // 请求成功
                if (errorCode == 0)
                {
                    // 上传完成
                    if (percent >= 100)
                    {
                        LogUtil.d(TAG, "callBack->downURL = %s", downURL);
                        if (null != pDialog && pDialog.isShowing())
                        {
                            pDialog.dismiss();
                            pDialog = null;
                        }
                        // 将头像保存至缓存
                        ImageUtil.addImageToCache(downURL, filePath);
                        // 上传文件成功, 请求UCS上传头像
                        TimerUtil.execute(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                new HeadPortraitTask().executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, downURL);
                            }
                        });
                    }
                }
                else if (errorCode == 1 && percent == 33)
                {
                    TimerUtil.execute(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (null != pDialog && pDialog.isShowing())
                            {
                                pDialog.dismiss();
                                pDialog = null;
                            }
                            PromptUtil.showProgressResult(mContext, mContext.getString(R.string.common_network_error_msg), 33, null);
                        }
                    }); 
                }
                else
                {
                    TimerUtil.execute(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (null != pDialog && pDialog.isShowing())
                            {
                                pDialog.dismiss();
                                pDialog = null;
                            }
                            PromptUtil.showProgressResult(mContext, getString(R.string.common_failure), -1, null);
                        }
                    });
                }
            }
        };

        // 调用FileTransportManager单例类的FSUpload方法
        int fileType = 81;
        // The second argument is Math.round(Math.random() * 1000), a whole number from 0 to 1000;
        // for example, 0.4567 gives 457. On success the body holds the upload task id as a Long.
        ReturnMessage crMsg = FileTransportManager.instance().fsUpload(filePath, Math.round(Math.random() * 1000), fileType, fileResult);
        if (crMsg.isSuccessFul())
        {
            final long taskId = (Long)crMsg.body;
            
            pDialog = PromptUtil.showProgressMessage(mContext.getString(R.string.common_waiting_msg), mContext, new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    LogUtil.i(TAG, "[FS] cancel this fsupload avatar task");
                    FileTransportManager.instance().cancelFSUploadByTaskId(taskId);
                    PromptUtil.showToastMessage(mContext.getString(R.string.setting_cancel_update_avatar_task), mContext, false);
                }
            });
        }
        else
        {
            PromptUtil.showProgressResult(mContext, getString(R.string.common_failure), -1, null);
        }
    }

    /**
     * Sends the new avatar URL to the user service after the file upload. It shows its own
     * cancellable progress dialog in pDialog, and cancelling it cancels the task. AsyncTask then
     * calls onCancelled instead of onPostExecute.
     */
    class HeadPortraitTask extends AsyncTask<String, Void, Integer>
    {
        private String uploadUrl;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            pDialog = PromptUtil.showProgressMessage(mContext.getString(R.string.common_waiting_msg), mContext, new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    LogUtil.i(TAG, "[UCCServer] cancel the task of update avatar");
                    HeadPortraitTask.this.cancel(true);
                    PromptUtil.showToastMessage(mContext.getString(R.string.setting_cancel_update_avatar_task), mContext, false);
                }
            });
        }

        @Override
        protected Integer doInBackground(String... params)
        {
            return uploadHeadPortrait(params);
        }

        /**
         * Returns null if cancelled before the work starts. Otherwise it returns the service's
         * error code, 171 when the service returns no result, or 101 when no URL was passed.
         */
        protected Integer uploadHeadPortrait(String... params)
        {
            if (isCancelled())
                return null;

            ReturnMessage result = new ReturnMessage();
            if (params != null && params.length >= 1)
            {
                uploadUrl = params[0];
                result = AppFactory.getUserMgr().updateHeadPortrait(uploadUrl);

                return result != null ? result.errorCode : 171;
            }
            return 101;
        }

        @Override
        protected void onPostExecute(final Integer result)
        {
            onUploadResult(result);
        }

        /**
         * Result 0 updates the avatar view, the login user, the shown contact when it is the same
         * user, and the contact cache. Codes 170 and 10151 have their own prompts, and any other
         * code gets the timeout prompt.
         */
        protected void onUploadResult(final Integer result)
        {
            super.onPostExecute(result);

            if (mContext == null)
            {
                LogUtil.w(TAG, "onPostExecute -> Activity has been destroyed!");
                return;
            }

            if (null != pDialog && pDialog.isShowing())
            {
                pDialog.dismiss();
            }
            pDialog = null;

            switch (result)
            {
                case 0:
                    PromptUtil.showProgressResult(mContext, getString(R.string.setting_upload_avatar_success), 0, null);
                    AvatarUtil.setContacterAvatar(mAvatarIV, null, uploadUrl);
                    // 更新内存中的Contacter对象
                    UserInfo user = MyApplication.getInstance().getLoginUser();
                    user.avatarLocalPath = avatarPath;
                    user.avatarUrl = uploadUrl;

                    if (contacter != null && contacter.userID == user.userID)
                    {
                        contacter.avatarLocalPath = avatarPath;
                        contacter.avatarUrl = uploadUrl;
                    }

                    // 更新内存中的Contacter缓存
                    ContacterMgr.getInstance().cacheContacterByUserId(user.userID, user);
                    break;

                case 170:
                    PromptUtil.showProgressResult(mContext, mContext.getString(R.string.common_network_error_msg), 170, null);
                    break;

                case 10151:
                    PromptUtil.showProgressResult(mContext, mContext.getString(R.string.common_param_error_msg), 10151, null);
                    break;

                default:
                    PromptUtil.showProgressResult(mContext, mContext.getString(R.string.login_network_timeout_msg), -1, null);
                    break;
            }
        }

        @Override
        protected void onCancelled()
        {
            super.onCancelled();
            LogUtil.i(TAG, "cancel UCCserver task success!");
            if (pDialog != null)
            {
                pDialog.dismiss();
            }
        }
    }

    /***************************************** 编辑网络请求 *********************************************/

    /**
     * 更新个性签名
     * 
     */
    class UpdateSignTask extends AsyncTask<Void, Void, ReturnMessage>
    {
        public String pSign;
        /**
         * Shadows the activity's pDialog, so this dialog is separate from the avatar upload
         * dialog.
         */
        public Dialog pDialog;

        public UpdateSignTask(String sign)
        {
            this.pSign = sign;
        }

        @Override
        protected void onPreExecute()
        {
            pDialog = PromptUtil.showProgressMessage(getString(R.string.setting_modifying_person_sign), mContext, null);
        }

        @Override
        protected ReturnMessage doInBackground(Void... params)
        {
            return updateSign();
        }

        @Override
        protected void onPostExecute(ReturnMessage result)
        {
            onSignUpdated(result);
        }

        protected ReturnMessage updateSign(Void... params)
        {
            return AppFactory.getUserMgr().updatePersonSign(pSign);
        }

        /**
         * The keyboard and dialog are closed in every case, and the inline editor is closed
         * whether or not the update worked. Only on success is the new text stored in the contact
         * and shown. On failure the old signature text stays.
         */
        protected void onSignUpdated(ReturnMessage result)
        {
            hideInputMethodPanel();
            if (null != pDialog && pDialog.isShowing())
            {
                pDialog.dismiss();
            }
            if (result.isSuccessFul())
            {
                signEdt.setVisibility(View.GONE);
                editSignBtn.setVisibility(View.VISIBLE);
                mSelfNotesIV.setVisibility(View.VISIBLE);
                contacter.personal_sign = pSign;
                if (TextUtils.isEmpty(pSign))
                {
                    mSelfNotesIV.setText(getString(R.string.contact_default_personal_sign));
                }
                else
                {
                    mSelfNotesIV.setText(pSign);
                }
            }
            else
            {
                handErrorCode(result.errorCode);
                signEdt.setVisibility(View.GONE);
                editSignBtn.setVisibility(View.VISIBLE);
                mSelfNotesIV.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Codes 10151 and 170 get specific messages. Every other code, including an unexpected
         * one, gets the timeout prompt.
         */
        private void handErrorCode(int code)
        {
            switch (code)
            {
                case 10151:
                    PromptUtil.showProgressResult(mContext, mContext.getString(R.string.common_param_error_msg), 10151, null);
                    break;

                case 170:
                    PromptUtil.showProgressResult(mContext, mContext.getString(R.string.common_network_error_msg), 170, null);
                    break;

                default:
                    PromptUtil.showProgressResult(mContext, mContext.getString(R.string.login_network_timeout_msg), -1, null);
                    break;
            }
        }
    }

    /**
     * Removes the star from this contact after the confirmation dialog in onClick. The network
     * call and the local flag and DAO update run in the background, and the icon is updated on the
     * UI thread.
     */
    class DelStarContecterTask extends AsyncTask<Integer, Void, ReturnMessage>
    {
        Dialog progressDialog;

        @Override
        protected void onPreExecute()
        {
            progressDialog = PromptUtil.showProgressMessage(mContext.getString(R.string.common_deleting_msg), mContext, null);
        }

        @Override
        protected ReturnMessage doInBackground(Integer... params)
        {
            return delStarContacter2(params);
        }

        protected ReturnMessage delStarContacter2(Integer... params)
        {
            ReturnMessage result;
            if (params != null && params.length >= 1)
            {
                int userId = params[0];
                result = UCContacterClient.getInstance().delStarContacter(userId);
                if (result.isSuccessFul() && contacter != null)
                {
                    // The local flag and the DAO are cleared only when the server call succeeds.
                    // The icon changes only on code 0.
                    contacter.isMyContacter = false;
                    AppFactory.getContacterDAO().setMyContacter(userId, false);
                }
            }
            else
            {
                result = new ReturnMessage(101);
            }

            return result;
        }

        @Override
        protected void onPostExecute(ReturnMessage result)
        {
            handleDelStarResult(result);
        }

        /**
         * Code 170 gets the network prompt, and every other non-zero code gets the generic failure
         * prompt.
         */
        protected void handleDelStarResult(ReturnMessage result)
        {
            if (null != progressDialog && progressDialog.isShowing())
            {
                progressDialog.dismiss();
                progressDialog = null;
            }

            if (mContext == null)
            {
                return;
            }

            switch (result.errorCode)
            {
                case 0:
                    starContacterIV.setBackgroundResource(R.drawable.icon_star_contacter);
                    break;
                case 170:
                    PromptUtil.showProgressResult(mContext, mContext.getString(R.string.common_network_error_msg), 170, null);
                    break;
                default:
                    PromptUtil.showProgressResult(mContext, mContext.getString(R.string.conf_do_fail), -1, null);
                    break;
            }
        }
    }

    /**
     * Stars this contact with no confirmation step. As with removal, the network call and the
     * local writes run in doInBackground, and the UI change happens in the result handler.
     */
    class AddStarContacterTask extends AsyncTask<Integer, Void, ReturnMessage>
    {
        Dialog progressDialog;

        @Override
        protected void onPreExecute()
        {
            progressDialog = PromptUtil.showProgressMessage(mContext.getString(R.string.common_contact_adding_msg), mContext, null);
        }

        @Override
        protected ReturnMessage doInBackground(Integer... params)
        {
            return addStarContacter2(params);
        }

        protected ReturnMessage addStarContacter2(Integer... params)
        {
            ReturnMessage result;
            if (params != null && params.length >= 1)
            {
                int userId = params[0];
                // The server call runs first. The local flag, the cached contact and the DAO
                // are marked as starred only when it succeeds. The icon changes only on code
                // 0.
                result = ContacterMgr.getInstance().addStarContacter(userId);
                if (result.isSuccessFul() && contacter != null)
                {
                    contacter.isMyContacter = true;
                    AppFactory.getContacterDAO().saveOrUpdateContacter(contacter);
                    AppFactory.getContacterDAO().setMyContacter(userId, true);
                }
            }
            else
            {
                result = new ReturnMessage(101);
            }
            return result;
        }

        @Override
        protected void onPostExecute(ReturnMessage result)
        {
            handleAddStarResult(result);
        }

        /**
         * The progress dialog is dismissed before the mContext check, so it closes even when the
         * rest of the handling is skipped.
         */
        protected void handleAddStarResult(ReturnMessage result)
        {
            if (null != progressDialog && progressDialog.isShowing())
            {
                progressDialog.dismiss();
                progressDialog = null;
            }

            if (mContext == null)
            {
                return;
            }

            switch (result.errorCode)
            {
                case 0:
                    starContacterIV.setBackgroundResource(R.drawable.icon_star_contacter_pressed);
                    break;
                case 170:
                    PromptUtil.showProgressResult(mContext, mContext.getString(R.string.common_network_error_msg), 170, null);
                    break;
                default:
                    PromptUtil.showProgressResult(mContext, mContext.getString(R.string.conf_do_fail), -1, null);
                    break;
            }
        }
    }

    /***************************************** onActivityResult *********************************************/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        String path;
        switch (requestCode)
        {
        // 拍照完成后裁剪图片
            case 2:
                // Without external storage, a toast appears and no crop starts. If the camera file
                // is missing, the case just ends.
                if (DeviceUtil.hasSDCard())
                {
                    path = Environment.getExternalStorageDirectory()
                            + "/" + IMAGE_FILE_NAME;
                    if (!FileUtil.fileExists(path))
                    {
                        break;
                    }
                    ImageUtil.doCropPhoto(this, path);
                }
                else
                {
                    Toast.makeText(this, getString(R.string.common_sdcard_notfound_msg), Toast.LENGTH_LONG).show();
                }
                break;
            case 7:
                // A result code of 1 from the crop screen means retake: the camera is opened again
                // with the same fixed path.
                if (resultCode == RESULT_OK)
                {
                    if (data == null)
                    {
                        return;
                    }
                    LogUtil.i(TAG, "image crop sucess, try to upload avatar");
                    uploadAvatar(data.getStringExtra("extra_media_content"));
                }
                else if (resultCode == 1)
                {
                    // 重新拍摄照片
                    ImageUtil.takePhoto(this, Environment.getExternalStorageDirectory() + "/" + IMAGE_FILE_NAME);
                }
                break;
            case 8:
                if (data == null)
                {
                    return;
                }
                Bitmap bmp = data.getParcelableExtra("data");
                if (bmp != null)
                {
                    ImageUtil.doCropPhoto(this, bmp);
                }
                else
                {
                    path = data.getStringExtra("extra_file_name");

                    // When no file name extra is given, the file path is read from the MediaStore
                    // DATA column of the returned URI.
                    if (VerifyUtil.isNull(path))
                    {
                        // 获取图片Uri
                        Uri uri = data.getData();
                        if (uri == null)
                        {
                            break;
                        }
                        ContentResolver resolver = getContentResolver();
                        LogUtil.d(TAG, "onActivityResult-> uri = %s", uri);

                        Cursor cursor = resolver.query(uri, new String[] {
                                // 文件路径
                                MediaStore.Images.ImageColumns.DATA,
                                // 文件的显示名称
                                MediaStore.Images.ImageColumns.DISPLAY_NAME,
                                // 文件的大小
                                MediaStore.Images.ImageColumns.SIZE
                        }, null, null, null);

                        if (cursor != null && cursor.moveToFirst())
                        {
                            // Column 0 is DATA because it comes first in the projection. If there
                            // is no row, path stays null and the existence check below stops the
                            // flow with a toast.
                            path = cursor.getString(0);
                        }
                        // The cursor is closed whether or not a row was found.
                        if (cursor != null)
                        {
                            cursor.close();
                        }
                    }

                    // 文件不存在
                    try
                    {
                        if (!FileUtil.fileExists(path))
                        {
                            PromptUtil.showToastMessage(mContext.getString(R.string.chat_image_resend_notexist_msg), true);
                            return;
                        }

                        ImageUtil.doCropPhoto(this, path);
                    }
                    catch (Exception e)
                    {
                        LogUtil.e(TAG, "onActivityResult->exception", e);
                    }
                }
                break;
            case REQUEST_EDIT_SIGN_CODE:
                if (resultCode == RESULT_OK)
                {
                    // The returned text replaces the contact's signature, and an empty result
                    // shows the default signature prompt.
                    String sign = data.getStringExtra("edit_text_content");
                    contacter.personal_sign = sign;
                    if (TextUtils.isEmpty(sign))
                    {
                        mSelfNotesIV.setText(getString(R.string.contact_default_personal_sign));
                    }
                    else
                    {
                        mSelfNotesIV.setText(sign);
                    }
                }
                break;
            case REQUEST_EDIT_TAG_CODE:
                // Any result that carries data is applied, whatever the result code. The returned
                // tag is saved through the DAO even when no row is remembered.
                if (data != null)
                {
                    CustomTag tag = (CustomTag)data.getSerializableExtra("edit_text_content");
                    if (modifyTagView != null)
                    {

                        String value = tag.tagValue;
                        // 性别标签显示文字
                        if ("tag_u_sex".equals(tag.tag_code))
                        {
                            value = setSexTagValue(tag);

                        }
                        TextView contentTV = (TextView)modifyTagView.findViewById(R.id.content);
                        // An empty value brings back the blue hint; a non-empty value is shown in
                        // the normal text color.
                        if (TextUtils.isEmpty(value))
                        {
                            contentTV.setText(getString(R.string.contact_tag_hint, tag.tagName));
                            contentTV.setTextColor(getResources().getColor(R.color.base_text_color_blue));
                        }
                        else
                        {
                            contentTV.setText(value);
                            contentTV.setTextColor(getResources().getColor(R.color.action_bar_bg));
                        }
                        CustomTag tmp = (CustomTag)modifyTagView.getTag();
                        // The new value is copied into the row's own CustomTag, so the next edit
                        // of that row starts from it.
                        tmp.tagValue = tag.tagValue;
                    }
                    AppFactory.getContacterDAO().updateTag(tag);
                }
                break;
            default:
                break;
        }
    }

}
