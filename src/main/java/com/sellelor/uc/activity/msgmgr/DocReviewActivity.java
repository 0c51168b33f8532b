/*
 * Shows one shared document as a header (icon, name, size, uploader, time) above a paged list of
 * its comments, with a bottom bar for posting new comments that can include emoji. Intent extras
 * decide whether the document arrives whole (type 1) or only as a file id (type 3). DataLoadTask
 * runs all remote work on a common thread pool in three modes: initial load, next page and send.
 * Its results come back through handleInitResult or handleSendCommentResult. curLoadTask holds the
 * running task, so paging never overlaps and back or destroy can cancel it. A receiver scoped to
 * the file id appends comments pushed from elsewhere and closes the screen when the file is
 * deleted.
 */
package com.sellelor.uc.activity.msgmgr;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.activity.chat.SmileyPanel;
import com.sellelor.uc.activity.chat.task.DeleteSingleChatDocumentTask;
import com.sellelor.uc.activity.conf.DeleteFileTask;
import com.sellelor.uc.adapter.DocCommentsAdapter;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ErrorHandler;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.BroadcastUtil;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.base.util.IntentUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.StringUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.base.widget.EmojiIconEditText;
import com.sellelor.uc.biz.contact.ContacterMgr;
import com.sellelor.uc.biz.contact.DiscussionMgr;
import com.sellelor.uc.biz.msgmgr.DocumentInfo;
import com.sellelor.uc.biz.msgmgr.FileComments;
import com.sellelor.uc.biz.msgmgr.ForwardMsgHelper;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.rest.UCClient;

import java.util.List;

/**
 * Serves as its own click and touch listener, so onClick and onTouch branch on the view id to tell
 * the buttons, the comment field and the list apart.
 */
public class DocReviewActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

    private static final String TAG                    = "DocReviewActivity";
    private ImageView           backBtn;
    private ImageView           moreIV;
    private ImageView           shareIV;
    private TextView            titleTV;
    private EmojiIconEditText   commentET;
    private Button              sendBtn;
    /**
     * Scopes the broadcast action URI and is matched against deletion broadcasts. It is 0 until it
     * comes from the intent or the loaded document; handleProgress adopts doc.id when it is still
     * not positive.
     */
    private long                fileId;
    private DocCommentsAdapter  adapter;
    private ListView            commentLV;
    /**
     * Paging cursor passed to getCommentsList. It stays 0 until a full page of 20 arrives, then
     * holds the time of that page's last valid comment.
     */
    private long                endTime                = 0;
    /**
     * Passed as the start of the comment range and left at 0 by all the code here.
     */
    private long                startTime              = 0;
    /**
     * Holds the trimmed comment text, capped at 1000 characters, so handleSendCommentResult can
     * put it into the comment object returned by the server.
     */
    private String              content;
    /**
     * 1 means a whole DocumentInfo came in the intent and 3 means only a file id did; any other
     * value makes loadInit return error -1.
     */
    private int                 fromType;
    /**
     * When true, the permission check hides the bottom bar without showing a toast.
     */
    private boolean             isFromHistory;
    private DocumentInfo        doc;
    private ImageView           docIconIV;
    private TextView            docFormatTV;
    private View                docReviewHeadView;
    private LinearLayout        docIconLayout;
    private TextView            docNameTV;
    private TextView            docUpdateTimeTV;
    private TextView            docSizeTV;
    private TextView            docFromTV;
    private TextView            popDocNameTV;
    private TextView            popDocUpdateTimeTV;
    private TextView            popDocSizeTV;
    private TextView            popDocFromTV;
    private BroadcastReceiver   receiver;
    /**
     * A positive value triggers the discussion permission check. When it is 0, handleProgress
     * takes it from the loaded document.
     */
    private int                 curGroupId;
    private LinearLayout        buttomArea;
    private InputMethodManager  imm;
    /**
     * Set by onScroll when the last row is on screen. Page loads start only while this is true.
     */
    private boolean             islastItem;
    /**
     * Becomes true once a page is shorter than 20 or has no usable time, and then stops all
     * further page loads.
     */
    private boolean             noDataCanLoad          = false;
    /**
     * Spinner row that is added only after a full page arrives and removed once no more data can
     * load or a load fails.
     */
    private LinearLayout        loadFooterView;
    private ImageView           pullUpLoadingIV;
    /** 是否开启评论，没启用不支持发评论，默认启用 */
    private boolean             defaultCommentAble     = true;
    private LinearLayout        moreLayout;
    private PopupWindow         pWin;
    private LinearLayout        popDocShareLayout;
    private LinearLayout        popDocDeleteLayout;
    private SmileyPanel         smileyPanel;
    private Button              smileyBtn;
    private Button              keyboardBtn;
    /**
     * Dimming layer that is shown while the more popup is open and hidden by the popup's dismiss
     * listener.
     */
    private RelativeLayout      translucentBgView;
    private RelativeLayout      commonTopBarLayout;
    private int                 conversationType;
    /**
     * Set only for conference sessions; used as the id when deleting through DeleteFileTask.
     */
    private long                summaryId;
    /**
     * Set in onPreExecute and cleared in onPostExecute. A non-null value blocks new page loads and
     * manual reloads.
     */
    private DataLoadTask        curLoadTask;
    FrameLayout                 bottomPanelLayout;
    /**
     * When true and the initial load succeeds with a document, the screen opens the file and
     * finishes instead of listing comments.
     */
    private boolean             isSingleChat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order of steps matters. Extras must be read before the views are filled, data is
        // loaded, and the receiver is registered, because registerReceiver builds its URI from
        // fileId.
        super.onCreate(savedInstanceState);
        LogUtil.i(TAG, "onCreate");
        setContentView(R.layout.project_team_doc_review);
        processExtraData();
        initView();

        initListener();
        initData();
        registerReceiver();
        // Cloud-type documents get no forward button. handleInitResult applies the same check
        // again after loading, since the document may have been replaced by then.
        if (doc != null && doc.isCloudFileType()) {
            if (shareIV != null) {
                shareIV.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void processExtraData() {
        fromType = getIntent().getIntExtra("extra_comment_file_type", 0);
        isFromHistory = getIntent().getBooleanExtra(("extra_is_history"), false);
        conversationType = getIntent().getIntExtra("extra_session_type", 0);
        isSingleChat = getIntent().getBooleanExtra("extra_single_chat_msg", false);
        // Type 1 carries the whole document, so fileId comes from doc.id. The group id and comment
        // flag still come from their own extras.
        if (fromType == 1) {
            curGroupId = getIntent().getIntExtra("extra_group_id", 0);
            doc = (DocumentInfo) getIntent().getSerializableExtra("extra_document");
            defaultCommentAble = getIntent().getBooleanExtra("extra_comment", true);
            if (doc != null) {
                fileId = doc.id;
            }

            // For conferences, extra_file_id holds the summary id used for deletion. In type 3 the
            // same extra holds the file id itself.
            if (conversationType == Constants.SESSION_TYPE_CONFERENCE) {
                summaryId = getIntent().getLongExtra("extra_file_id", 0);
            }
            LogUtil.i(TAG, "processExtraData->from document info");
        } else if (fromType == 3) {
            curGroupId = getIntent().getIntExtra("extra_group_id", 0);
            fileId = getIntent().getLongExtra("extra_file_id", 0);
            defaultCommentAble = getIntent().getBooleanExtra("extra_comment", true);
            LogUtil.i(TAG, "processExtraData->from file id");
        }
    }

    private void initView() {
        // The header is inflated on its own and added to the list as a header view, so it scrolls
        // together with the comments.
        docReviewHeadView = LayoutInflater.from(this).inflate(R.layout.doc_review_head, null);
        titleTV = (TextView) findViewById(R.id.common_title_tv);
        titleTV.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        backBtn = (ImageView) findViewById(R.id.common_back_btn);
        backBtn.setVisibility(View.VISIBLE);

        moreIV = (ImageView) findViewById(R.id.common_more_btn);
        moreIV.setVisibility(View.VISIBLE);
        shareIV = (ImageView) findViewById(R.id.common_share_btn);
        shareIV.setVisibility(View.VISIBLE);

        commentET = (EmojiIconEditText) findViewById(R.id.comment_text_tv);
        buttomArea = (LinearLayout) findViewById(R.id.common_bottom_bar);
        sendBtn = (Button) findViewById(R.id.common_send_btn);
        docIconIV = (ImageView) docReviewHeadView.findViewById(R.id.doc_icon_iv);
        docIconLayout = (LinearLayout) docReviewHeadView.findViewById(R.id.doc_icon_ly);
        docNameTV = (TextView) docReviewHeadView.findViewById(R.id.doc_name_tv);
        docUpdateTimeTV = (TextView) docReviewHeadView.findViewById(R.id.doc_update_time_tv);
        docFormatTV = (TextView) docReviewHeadView.findViewById(R.id.doc_format_tv);
        docSizeTV = (TextView) docReviewHeadView.findViewById(R.id.doc_size_tv);
        docFromTV = (TextView) docReviewHeadView.findViewById(R.id.doc_from_tv);
        commentLV = (ListView) findViewById(R.id.doc_comments_lv);
        adapter = new DocCommentsAdapter(this, R.layout.file_comments_item);
        // The header is added before setAdapter. Older ListView versions accept header and footer
        // views only before an adapter is set.
        commentLV.addHeaderView(docReviewHeadView);
        commentLV.setAdapter(adapter);

        // The footer reuses the search layout, with the prompt hidden and the spinner shown.
        // pullUpLoadingIV's background is animated by the scroll listener.
        loadFooterView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.addressbook_search_server, null);
        RelativeLayout searchPrompt = (RelativeLayout) loadFooterView.findViewById(R.id.search_prompt);
        searchPrompt.setVisibility(View.GONE);
        RelativeLayout searchIng = (RelativeLayout) loadFooterView.findViewById(R.id.search_ing);
        pullUpLoadingIV = (ImageView) searchIng.findViewById(R.id.loadProgressBar);
        searchIng.setVisibility(View.VISIBLE);
        bottomPanelLayout = (FrameLayout) findViewById(R.id.chat_bottom_panel);
        smileyPanel = (SmileyPanel) findViewById(R.id.chat_smiley_panel);
        smileyBtn = (Button) findViewById(R.id.comment_smiley_btn);
        keyboardBtn = (Button) findViewById(R.id.comment_keyboard_btn);
        // Lets the smiley panel insert its emoji into the comment field.
        smileyPanel.setChatMsgTV(commentET);
        commonTopBarLayout = (RelativeLayout) findViewById(R.id.common_top_bar);
        translucentBgView = (RelativeLayout) findViewById(R.id.translucent_bg_view);

    }

    /**
     * The popup is rebuilt each time it is shown, and any open instance is dismissed first. When
     * doc is null it returns early and leaves pWin unset, so callers must check doc first.
     */
    private void initMorePopWin() {
        if (pWin != null && pWin.isShowing()) {
            pWin.dismiss();
        }
        if (doc == null) {
            LogUtil.i(TAG, "initMorePopWin->invalid doc null");
            return;
        }
        moreLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.doc_more_layout, null);
        pWin = new PopupWindow(moreLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // A background drawable is set so that touches outside the popup dismiss it, which
        // PopupWindow does only when it has a background.
        pWin.setBackgroundDrawable(new BitmapDrawable());
        pWin.setOutsideTouchable(true);
        pWin.setFocusable(true);
        pWin.setWidth(getWindowManager().getDefaultDisplay().getWidth());
        pWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                translucentBgView.setVisibility(View.GONE);
            }
        });

        popDocNameTV = (TextView) moreLayout.findViewById(R.id.pop_doc_name_tv);
        popDocUpdateTimeTV = (TextView) moreLayout.findViewById(R.id.pop_doc_update_time_tv);
        popDocSizeTV = (TextView) moreLayout.findViewById(R.id.pop_doc_size_tv);
        popDocFromTV = (TextView) moreLayout.findViewById(R.id.pop_doc_from_tv);
        popDocShareLayout = (LinearLayout) moreLayout.findViewById(R.id.pop_doc_share_ly);
        popDocDeleteLayout = (LinearLayout) moreLayout.findViewById(R.id.pop_doc_delete_ly);

        //只能删除自己的文档
        if (doc.isMyDoc()) {
            if (conversationType == Constants.SESSION_TYPE_CONFERENCE) {
                popDocDeleteLayout.setVisibility(View.VISIBLE);
            } else if (fileId > 0) {
                if (conversationType == Constants.SESSION_TYPE_CLOUDCHAT) {
                    //云文件会话中不显示「删除」选项
                    popDocDeleteLayout.setVisibility(View.GONE);
                } else {
                    popDocDeleteLayout.setVisibility(View.VISIBLE);
                }
            }
        } else {
            popDocDeleteLayout.setVisibility(View.GONE);
        }
        // This row opens the file through downLoadDoc; it does not forward it.
        popDocShareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                translucentBgView.setVisibility(View.GONE);
                pWin.dismiss();
                downLoadDoc();
            }
        });

        // Delete first asks for confirmation; startDelFile runs only after the positive button.
        popDocDeleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                translucentBgView.setVisibility(View.GONE);
                pWin.dismiss();
                showDelPromptDialog();
            }
        });

    }

    private void initListener() {
        backBtn.setOnClickListener(this);
        docIconLayout.setOnClickListener(this);
        shareIV.setOnClickListener(this);
        sendBtn.setOnClickListener(this);
        smileyBtn.setOnClickListener(this);
        keyboardBtn.setOnClickListener(this);
        moreIV.setOnClickListener(this);
        //为评论区域设置监听器
        commentET.addTextChangedListener(msgWatcher);
        // Touching the comment field or the list collapses the smiley panel; see onTouch.
        commentET.setOnTouchListener(this);
        commentLV.setOnTouchListener(this);
        setupListScroller();

    }

    private void registerReceiver() {
        // One receiver handles both actions: new comments and document deletion.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LogUtil.i(TAG, "onReceive->receive broadcast, action = %s", intent.getAction());
                if ("com.sellelor.uc.action.newComment".equals(intent.getAction())) {
                    FileComments comment = (FileComments) intent.getSerializableExtra("extra_comment");
                    addComment(comment);
                } else if ("com.sellelor.uc.action.docDel".equals(intent.getAction())) {
                    long contentId = intent.getLongExtra("extra_file_id", 0);
                    Message message = (Message) intent.getSerializableExtra("extra_message");
                    if (message != null && message.isFromCurrentDevice()) {
                        LogUtil.i(TAG, "onReceive->document del msg from cur device: %s", message);
                        return;
                    }
                    if (contentId == fileId) {
                        showFileDelDialog();
                    } else {
                        LogUtil.w(TAG, "onReceive->invalid contentId %d not same as curFileId %d", contentId, fileId);
                    }
                }
            }
        };
        // The URI carries fileId. If it is 0 at this point, handleProgress unregisters and
        // registers again once the real id is known.
        String actionUri = "gnet://com.sellelor.uc/document/" + fileId;
        BroadcastUtil.registerNewMsgReceiver(this, receiver, "com.sellelor.uc.action.newComment", actionUri);
        BroadcastUtil.registerNewMsgReceiver(this, receiver, "com.sellelor.uc.action.docDel", actionUri);
    }

    /**
     * Appends a comment pushed by broadcast through the same adapter path used for the user's own
     * sent comments.
     */
    protected void addComment(FileComments comment) {
        adapter.addNewCmt(comment);
    }

    /**
     * 检测评论权限
     */
    private void checkCommentPermission() {
        // The DAO and manager lookups run on the pool, off the main thread. The result is 302 for
        // an ended discussion, 301 when the user is not a member, and 0 otherwise.
        new AsyncTask<Integer, Integer, ReturnMessage>() {
            @Override
            protected ReturnMessage doInBackground(Integer... params) {
                return checkPermission(params);
            }

            @Override
            protected void onPostExecute(ReturnMessage result) {
                handlePermissionResult(result);
            }

            protected ReturnMessage checkPermission(Integer... params) {
                int groupId = params[0];
                ReturnMessage ret = new ReturnMessage(0);
                if (AppFactory.getDiscussionDAO().isDiscussionStateEnded(groupId)) {
                    ret.errorCode = 302;
                } else if (!DiscussionMgr.getInstance().isDiscussionJoined(groupId)) {
                    ret.errorCode = 301;
                }
                return ret;
            }

            protected void handlePermissionResult(ReturnMessage ret) {
                // 301 and 302 both hide the bottom bar, with a toast unless the screen was opened
                // from history. Any other code shows the bar only if commenting is enabled.
                switch (ret.errorCode) {
                case 301:
                    setBottomAreaVisible(false);
                    if (!isFromHistory) {
                        PromptUtil.showToastMessage(getString(R.string.chat_group_me_quit_notice), true);
                    }
                    break;
                case 302:
                    setBottomAreaVisible(false);
                    if (!isFromHistory) {
                        PromptUtil.showToastMessage(getString(R.string.chatoption_group_already_end), true);
                    }
                    break;
                default:
                    setBottomAreaVisible(defaultCommentAble);
                    break;
                }
                super.onPostExecute(ret);
            }
        }.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, new Integer[] { curGroupId });
    }

    private void initData() {
        // Runs the permission check only when the group id is already known. For type 3 it runs
        // later, in handleProgress, once the document supplies the group.
        if (curGroupId > 0) {
            checkCommentPermission(); // 检测讨论组是否可评论
        }

        // Cloud-type documents skip the header fill here.
        if (doc != null && !doc.isCloudFileType()) {
            // 设置文档头部展示信息
            setData4View(doc);
        }

        // Initial load (mode 1); its results go to handleProgress and handleInitResult.
        new DataLoadTask(1).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
    }

    /**
     * Fills the header and title from the document. When doc is null it only logs a warning.
     */
    private void setData4View(DocumentInfo doc) {
        if (doc != null) {
            /* 设置actionBar标题 */
            setActionBarTitle(doc);

            // Code documents get a fixed icon. For others the icon and format label come from the
            // file name, and the format label uses a bundled font that is loaded from assets on
            // every call.
            if (doc.isCodeType()) {
                docIconIV.setBackgroundResource(R.drawable.file_type_code);
            } else {
                // 根据文件名获取文件图标
                AvatarUtil.setFileIcon(docIconIV, docFormatTV, doc.title);
                //使用自定义字体
                Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/DIN Condensed Bold.ttf");
                docFormatTV.setTypeface(typeFace);
            }
            docNameTV.setText(doc.title);
            // Overwrites the title chosen by setActionBarTitle, so titleTV ends up showing
            // doc.title for every type.
            titleTV.setText(doc.title);
            docSizeTV.setText(StringUtil.getFileLength(doc.size, 2));
            // Prefers the uploader name stored on the document and falls back to a contact lookup
            // by uploader id.
            if (!TextUtils.isEmpty(doc.uploadUserName)) {
                docFromTV.setText(doc.uploadUserName);
            } else {
                String from = ContacterMgr.getInstance().getName(doc.uploadUserId, true);
                docFromTV.setText(from);
            }
            // A createTime of at most 10 decimal digits is taken as seconds and multiplied by
            // 1000. For example, 987654321 becomes 987654321000 ms, while a 13-digit value passes
            // through unchanged.
            docUpdateTimeTV.setText(DateUtil.formatSummaryUpdateTime(this, (doc.createTime + "").length() <= 10 ? doc.createTime * 1000
                    : doc.createTime));
        } else {
            LogUtil.w(TAG, "setData4View->the data from intent extra is null");
        }
    }

    /**
     * Document types show their title, or an empty title when it is null per VerifyUtil. Code
     * types show a fixed string, and any other type logs a warning and shows the generic document
     * string.
     */
    private void setActionBarTitle(DocumentInfo doc) {
        if (null == doc) {
            LogUtil.w(TAG, "setActionBarTitle->param of doc is null");
            return;
        }
        if (doc.isDocType()) {
            if (!VerifyUtil.isNull(doc.title)) {
                titleTV.setText(doc.title);
            } else {
                //标题为空时显示空白
                titleTV.setText("");
            }
        } else if (doc.isCodeType()) {
            titleTV.setText(R.string.chatoption_group_code);
        } else {
            LogUtil.w(TAG, "setActionBarTitle->Unknown doc type: %s", doc);
            titleTV.setText(R.string.chatoption_group_doc);
        }
    }

    /**
     * Does nothing when the bar was not found; otherwise visible maps to VISIBLE and hidden to
     * GONE.
     */
    private void setBottomAreaVisible(boolean isVisible) {
        if (null == buttomArea) {
            return;
        }
        buttomArea.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.i(TAG, "onDestroy");
        if (curLoadTask != null) {
            curLoadTask.cancel(true);
            curLoadTask = null;
        }
        BroadcastUtil.unregisterReceiver(receiver);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.common_back_btn) {
            LogUtil.i(TAG, "onClick->start to cancel current loading task!");
            // Cancels any running load before leaving. A cancelled AsyncTask gets onCancelled
            // instead of onPostExecute, so its result is not delivered.
            if (curLoadTask != null) {
                curLoadTask.cancel(true);
            }
            onBackPressed();
        } else if (id == R.id.doc_icon_ly) {
            downLoadDoc();
        } else if (id == R.id.common_share_btn) {
            startDocForward();
        } else if (id == R.id.common_send_btn) {
            // The text is trimmed and empty text only shows a toast. Text longer than 1000
            // characters is cut to its first 1000; for example, 1200 characters are sent as 1000.
            // The text goes to mode 3 as params[0].
            content = commentET.getText().toString().trim();
            if (!TextUtils.isEmpty(content)) {
                // 发送评论到服务器
                if (content.length() > 1000) { //限制评论长度
                    content = content.substring(0, 1000);
                }
                new DataLoadTask(3).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, new String[] { content });
            } else {
                PromptUtil.showToastMessage(getString(R.string.doc_preview_content_empty), this, false);
            }
        } else if (id == R.id.comment_smiley_btn) {
            showSmileyPanel();
        } else if (id == R.id.comment_keyboard_btn) {
            showChatTextArea();
            showInputMethodPanel();
        } else if (id == R.id.comment_text_tv) {
            hiddenBottomLayout();
            smileyBtn.setVisibility(View.VISIBLE);
            keyboardBtn.setVisibility(View.GONE);
        } else if (id == R.id.common_more_btn) {
            // Before the document has loaded, the popup cannot be built. The user is told, and a
            // fresh initial load starts only if no task is running.
            if (doc == null) {
                LogUtil.w(TAG, "onClick->invalid doc null");
                PromptUtil.showToastMessage(getString(R.string.user_card_not_complete_load), this, false);
                if (curLoadTask == null) {
                    //重新加载
                    new DataLoadTask(1).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
                }
            } else {
                showMorePopWin();
            }
        }
    }

    /**
     * Switches back to text entry: shows the smiley button and hides the panel.
     */
    private void showChatTextArea() {
        keyboardBtn.setVisibility(View.GONE);
        smileyBtn.setVisibility(View.VISIBLE);
        smileyPanel.hidden();
    }

    private void onCommentSendOK() {
        // Clearing the field fires msgWatcher, which hides the send button again.
        commentET.setText("");
    }

    /**
     * The input manager is fetched lazily. The window mode and the field's touch focus are set
     * only on the first call; later calls just focus the field and show the keyboard.
     */
    private void showInputMethodPanel() {
        if (imm == null) {
            imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            commentET.setFocusableInTouchMode(true);
        }
        commentET.requestFocus();
        imm.showSoftInput(commentET, InputMethodManager.SHOW_IMPLICIT);

    }

    /**
     * Code documents open in a web view and all other documents open in the file receive screen.
     * Without a loaded document it only shows a toast.
     */
    private void downLoadDoc() {
        if (null == doc) {
            LogUtil.w(TAG, "onClick->doc info is null");
            PromptUtil.showToastMessage(getString(R.string.user_card_not_complete_load), this, false);
            return;
        }

        if (doc.isCodeType()) {
            IntentUtil.showFileWebViewUI(this, doc);
        } else {
            IntentUtil.showFileReceiveUI(this, doc);
        }
    }

    /**
     * 显示更多抽屉窗口
     */
    private void showMorePopWin() {
        // Builds a fresh popup, then fills its text views. Callers check doc first, because
        // initMorePopWin leaves pWin unset when doc is null.
        initMorePopWin();
        translucentBgView.setVisibility(View.VISIBLE);
        popDocNameTV.setText(doc.title);
        popDocUpdateTimeTV.setText(DateUtil.formatSummaryUpdateTime(this, (doc.createTime + "").length() <= 10 ? doc.createTime * 1000 : doc.createTime)
                + ",");
        popDocSizeTV.setText(StringUtil.getFileLength(doc.size, 2) + ",");
        if (!TextUtils.isEmpty(doc.uploadUserName)) {
            popDocFromTV.setText(getString(R.string.doc_summary_upload_user_name, doc.uploadUserName));
        } else {
            String from = ContacterMgr.getInstance().getName(doc.uploadUserId, true);
            // When the contact lookup returns null, the uploader text is left as the layout set
            // it.
            if (from != null) {
                popDocFromTV.setText(getString(R.string.doc_summary_upload_user_name, from));
            }
        }
        // The popup sits at one and a half times the top bar's bottom edge; for example, a bar
        // ending at 120 px puts it at y = 180, at the left edge.
        int popupY = commonTopBarLayout.getBottom() * 3 / 2;
        pWin.showAtLocation(findViewById(R.id.doc_review), Gravity.LEFT | Gravity.TOP, 0, popupY);
    }

    /**
     * Only afterTextChanged does any work: it updates the send button's visibility.
     */
    private TextWatcher msgWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            updateSendBtnView();
        }
    };

    /**
     * The send button is shown only when the trimmed text is not null per VerifyUtil, so
     * whitespace-only input keeps it hidden.
     */
    private void updateSendBtnView() {
        String text = commentET.getText().toString().trim();
        if (VerifyUtil.isNull(text)) {
            sendBtn.setVisibility(View.GONE);
        } else {
            sendBtn.setVisibility(View.VISIBLE);
        }
    }

    private void hiddenBottomLayout() {
        bottomPanelLayout.setVisibility(View.GONE);
        smileyPanel.hidden();
    }

    private void showBottomLayout() {
        bottomPanelLayout.setVisibility(View.VISIBLE);
        smileyPanel.show();
    }

    /**
     * Hides the soft keyboard before opening the panel, so the two are never shown together, and
     * swaps the smiley button for the keyboard button.
     */
    private void showSmileyPanel() {
        hideInputMethodPanel();
        smileyBtn.setVisibility(View.GONE);
        keyboardBtn.setVisibility(View.VISIBLE);
        bottomPanelLayout.setVisibility(View.VISIBLE);
        smileyPanel.show();
    }

    private void showDelPromptDialog() {
        // The same listener is used for both buttons; only the positive button starts the
        // deletion.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    startDelFile();
                }
            }
        };
        PromptUtil.showCustomAlertMessage(getString(R.string.common_prompt_dialog_title), getString(R.string.document_del_confirm_msg),
                getString(R.string.common_confirm_btn_title), getString(R.string.common_cancel_btn_title), this, listener, listener, false);
    }

    /** 向外转发群文档 */
    private void startDocForward() {
        if (doc != null) {
            ForwardMsgHelper.sendForwardDocument(this, doc);
        } else {
            LogUtil.w(TAG, "onClick->doc info is null");
            PromptUtil.showToastMessage(getString(R.string.user_card_not_complete_load), this, false);
        }
    }

    /**
     * 删除群共享文件
     */
    private void startDelFile() {
        //圈子的文档会话
        if (conversationType == Constants.SESSION_TYPE_CONFERENCE) {
            new DeleteFileTask(this, summaryId, 3)
                    .executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
        } else if (conversationType == Constants.SESSION_TYPE_SINGLECHAT) {
            if (doc != null) {
                new DeleteSingleChatDocumentTask(this, doc.id).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
            }
        } else {
            //群共享文件删除
            new DocumentDelTask(this, doc, new OnTaskFinishListener<ReturnMessage>() {
                @Override
                public void onFinish(ReturnMessage result) {
                    //删除完成，直接退出当前页面
                    finish();
                }
            }).execute();
        }
    }

    /**
     * 处理评论发送结果
     * @param ret
     */
    private void handleSendCommentResult(ReturnMessage ret) {
        switch (ret.errorCode) {
        case 0:
            // The server body is completed with the logged-in user, the document id, type 0 and
            // the sent text, then added to the list. doc is non-null here, because sendComment
            // reloads it when it is incomplete.
            FileComments fileComment = (FileComments) ret.body;
            UserInfo user = MyApplication.getInstance().getLoginUser();
            fileComment.userId = user.userID;
            fileComment.userName = user.realName;
            fileComment.fileId = doc.id;
            fileComment.fileType = 0;
            fileComment.content = content;
            onCommentSendOK();// 发送成功之后清空内容
            adapter.addNewCmt(fileComment);// 发送成功之后添加到评论列表
            break;
        case 170:
            PromptUtil.showToastMessage(getString(R.string.common_network_error_msg), true);
            break;
        case 10902:// 文档不存在
            showFileDelDialog();
            break;
        default:
            ErrorHandler.handleErrorCode(this, ret.errorCode, null);
            break;
        }
    }

    /**
     * 处理初始化或加载历史评论的数据结果
     * @param ret
     */
    private void handleInitResult(ReturnMessage ret) {
        if (null == ret) {
            LogUtil.w(TAG, "handleResult->returnMessage is null");
            return;
        }
        int footerViewsCount = commentLV.getFooterViewsCount();
        switch (ret.errorCode) {
        case 0:
            // In single-chat mode a successful load just opens the file and closes this screen, so
            // the comment list is never shown.
            if (doc != null && isSingleChat) {
                downLoadDoc();
                finish();
                return;
            }
            List<FileComments> dataList = (List<FileComments>) ret.body;
            if (dataList != null && dataList.size() > 0) {
                // 20 is the page size, so a shorter page is the last one and the spinner is
                // removed. A full page moves the cursor to its last valid time and adds the
                // spinner.
                if (dataList.size() < 20) {
                    noDataCanLoad = true;
                    if (footerViewsCount > 0) {
                        commentLV.removeFooterView(loadFooterView);
                    }
                } else if (dataList.size() >= 20) {
                    // For example, in a full page whose last comment has time 0 and whose
                    // second-to-last has time 5000, endTime becomes 5000. If no comment has a
                    // positive time, endTime is 0 and paging stops.
                    endTime = generateEndTime(dataList);
                    if (endTime <= 0) {
                        noDataCanLoad = true;
                    } else if (footerViewsCount < 1) {
                        commentLV.addFooterView(loadFooterView, null, false);
                        // setAdapter is called again after addFooterView, because older ListView
                        // versions show a footer only when it is added before the adapter is set.
                        commentLV.setAdapter(adapter);
                    }
                }
                adapter.addAll(dataList);
            } else {
                noDataCanLoad = true;
                if (footerViewsCount > 0) {
                    commentLV.removeFooterView(loadFooterView);
                }
            }
            if (doc != null && doc.isCloudFileType()) {
                if (shareIV != null) {
                    shareIV.setVisibility(View.INVISIBLE);
                }
            }
            LogUtil.i(TAG, "handleResult->getCount()=%d", adapter.getCount());
            break;
        // 101 is only logged; the list and footer are left as they are.
        case 101:
            LogUtil.w(TAG, "handleResult->get file comments, fileId = %d, doc = %s", fileId, doc);
            break;
        case 170:
            if (footerViewsCount > 0) {
                commentLV.removeFooterView(loadFooterView);
            }
            PromptUtil.showToastMessage(getString(R.string.common_network_error_msg), true);
            break;
        case 10902:
            showFileDelDialog();
            break;
        // 10470 closes the screen only in single-chat sessions; in other sessions it is ignored.
        case 10470:
            if (conversationType == Constants.SESSION_TYPE_SINGLECHAT) {
                showFileDelDialog();
            }
            break;

        default:
            if (footerViewsCount > 0) {
                commentLV.removeFooterView(loadFooterView);
            }
            ErrorHandler.handleErrorCode(this, ret.errorCode, null);
            break;
        }
    }

    /**
     * The dialog's only button closes this screen.
     */
    public void showFileDelDialog() {
        PromptUtil.showAlertMessage(getString(R.string.common_prompt_dialog_title), getString(R.string.document_deleted_msg), DocReviewActivity.this,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DocReviewActivity.this.finish();
                    }
                }, null, false);
    }

    /**
     * Scans from the last comment back to the first and returns the time of the first one that is
     * non-null with a positive time. It returns 0 when no such comment exists, and
     * handleInitResult takes 0 to mean no more pages.
     */
    private long generateEndTime(List<FileComments> dataList) {
        long endTime = 0;
        FileComments info = null;
        for (int i = dataList.size() - 1; i >= 0; i--) {
            info = dataList.get(i);
            if (info == null || info.time <= 0) {
                LogUtil.w(TAG, "generateEndTime->current comment is null or comment's create time is less than 0, keep lookup another valid time.");
                continue;
            }

            endTime = info.time;
            break;
        }
        return endTime;
    }

    /**
     * Mode 1 is the initial load, 2 the next page and 3 sending a comment; any other value yields
     * error -1. Progress values are ReturnMessages, used to show document info before the comments
     * arrive.
     */
    class DataLoadTask extends AsyncTask<Object, ReturnMessage, ReturnMessage> {
        private int    dataloadType = -1;
        private Dialog dialog;

        public DataLoadTask(int dataloadType) {
            this.dataloadType = dataloadType;
        }

        @Override
        protected ReturnMessage doInBackground(Object... params) {
            ReturnMessage ret = null;
            switch (dataloadType) {
            case 1:
                ret = loadInit();
                break;
            case 2:
                ret = loadHistory();
                break;
            case 3:
                ret = sendComment(params);
                break;
            default:
                LogUtil.w(TAG, "doInBackground->unknown dataloadType: %d", dataloadType);
                ret = new ReturnMessage(-1);
                break;
            }
            return ret;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the main thread, so curLoadTask is set before the background
            // work starts. Only sending shows a progress dialog.
            curLoadTask = DataLoadTask.this;
            if (3 == dataloadType) {
                dialog = PromptUtil.showProgressMessage(getString(R.string.common_sending_msg), DocReviewActivity.this, null);
            }
        }

        @Override
        protected void onPostExecute(ReturnMessage ret) {
            super.onPostExecute(ret);
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            switch (dataloadType) {
            case 1:
            case 2:
                handleInitResult(ret);
                break;
            case 3:
                handleSendCommentResult(ret);
                break;
            default:
                LogUtil.w(TAG, "onPostExecute->unknown dataloadType: %d", dataloadType);
                break;
            }
            curLoadTask = null;
        }

        @Override
        protected void onProgressUpdate(ReturnMessage... values) {
            handleProgress(values);
        }

        /**
         * Error code -2 is a marker carrying no document. It shows the bottom bar per the comment
         * flag and, for conferences, fills the header from the intent's document.
         */
        protected void handleProgress(ReturnMessage... values) {
            super.onProgressUpdate(values);
            if (values != null && values.length > 0) {
                //刷新界面数据，提前显示最新的文档信息
                if (values[0].errorCode == -2) {
                    setBottomAreaVisible(defaultCommentAble);
                    if (conversationType == Constants.SESSION_TYPE_CONFERENCE) {
                        setData4View(doc);
                    }
                } else {
                    // Any other progress value carries a fetched document, which replaces doc. An
                    // unknown fileId is taken from it, and the receiver is registered again so its
                    // URI has the real id.
                    doc = (DocumentInfo) values[0].body;
                    LogUtil.d(TAG, "onProgressUpdate->doc info: %s", doc);
                    if (fileId <= 0) {
                        fileId = doc.id;
                        BroadcastUtil.unregisterReceiver(receiver);
                        registerReceiver();
                    }
                    // An unknown group is taken from the document. A positive group runs the
                    // permission check; otherwise the bar just follows the comment flag.
                    if (curGroupId <= 0) {
                        curGroupId = doc.groupId;
                        if (curGroupId > 0) {
                            checkCommentPermission(); // 检测讨论组是否可评论
                        } else {
                            setBottomAreaVisible(defaultCommentAble);
                        }
                    }
                    // 设置文档头部展示信息
                    setData4View(doc);
                }
            } else {
                LogUtil.w(TAG, "onProgressUpdate->invalid param of values empty");
            }
        }

        /**
         * 加载初始化数据
         * @return
         */
        private ReturnMessage loadInit() {
            ReturnMessage ret;
            switch (fromType) {
            case 1:
                ret = loadInitByDoc();
                break;
            case 3:
                ret = loadInitByFileId();
                break;
            default:
                LogUtil.w(TAG, "loadInit->unknown fromType: %d", fromType);
                ret = new ReturnMessage(-1);
                break;
            }
            return ret;
        }

        /**
         * 根据文件ID加载初始化数据
         * @return
         */
        private ReturnMessage loadInitByFileId() {
            //获取文档信息
            ReturnMessage ret = DiscussionMgr.getInstance().getFileInfo(fileId);
            if (ret.isSuccessFul()) {
                DocumentInfo docInfo = (DocumentInfo) ret.body;
                doc = docInfo;
                publishProgress(ret);
                //获取评论
                ret = DiscussionMgr.getInstance().getCommentsList(fileId, startTime, endTime, 20);
            } else {
                LogUtil.w(TAG, "doInBackground->get file info failed, fileId = %d", fileId);
            }
            return ret;
        }

        /**
         * 根据文档信息加载初始化数据
         * @return
         */
        private ReturnMessage loadInitByDoc() {
            ReturnMessage ret;

            if (doc.id > 0) {
                if (conversationType == Constants.SESSION_TYPE_SINGLECHAT) {
                    //通知界面变更
                    publishProgress(new ReturnMessage(-2, null, null));
                    ret = UCClient.getInstance().queryDocumentInfoP2P(doc.id);
                } else {
                    if (defaultCommentAble) {
                        ret = DiscussionMgr.getInstance().getCommentsList(doc.id, startTime, endTime, 20);
                    } else {
                        ret = new ReturnMessage(0);
                    }
                }
            } else {
                if (conversationType == Constants.SESSION_TYPE_CONFERENCE) {
                    //通知界面变更
                    publishProgress(new ReturnMessage(-2, null, null));
                    ret = new ReturnMessage(0);
                } else {
                    ret = new ReturnMessage(0);
                }
            }
            return ret;
        }

        /**
         * 加载下一页评论数据
         * @return
         */
        private ReturnMessage loadHistory() {
            return DiscussionMgr.getInstance().getCommentsList(doc.id, startTime, endTime, 20);
        }

        /**
         * 发送评论
         * @param params 需要评论的内容
         * @return
         */
        private ReturnMessage sendComment(Object... params) {
            final int COMMENT_TYPE = 0;
            if (params != null && params.length > 0 && params[0] instanceof String) { // 发送
                if (null == doc || doc.id <= 0 || doc.groupId <= 0) {
                    LogUtil.i(TAG, "doInBackground->param of doc is null or doc.id less than 0: %s", doc);
                    ReturnMessage loadInitRet = loadInit();
                    if (!loadInitRet.isSuccessFul()) {
                        return new ReturnMessage(101);
                    }
                }
                String content = (String) params[0];
                return UCClient.getInstance().requestCommentsSubmit(doc.groupId, doc.id, COMMENT_TYPE, content, doc.title);
            }
            LogUtil.e(TAG, "doInBackground->invalid params: %s", params);
            return new ReturnMessage(102);
        }
    }

    /**
     * onScroll marks when the last row is visible. When scrolling stops (state 0, idle) at the end
     * and more data may exist, the next page loads, unless a task is already running.
     */
    private void setupListScroller() {
        commentLV.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                if (islastItem && !noDataCanLoad) {
                    //开启进度动画
                    ((AnimationDrawable) pullUpLoadingIV.getBackground()).start();
                    if (scrollState == 0) {
                        if (curLoadTask != null) {
                            return;
                        }
                        Log.i(TAG, "onScrollStateChanged -> start load more data...");
                        new DataLoadTask(2).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0) {
                    islastItem = true;
                } else {
                    islastItem = false;
                }
            }
        });

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int id = v.getId();
        if (id == R.id.doc_comments_lv) {
            hideInputMethodPanel();
            hiddenBottomLayout();
            smileyBtn.setVisibility(View.VISIBLE);
            keyboardBtn.setVisibility(View.GONE);
            v.performClick();
        } else if (id == R.id.comment_text_tv) {
            hiddenBottomLayout();
            smileyBtn.setVisibility(View.VISIBLE);
            keyboardBtn.setVisibility(View.GONE);
            v.requestFocusFromTouch();
        }
        return false;
    }

    @Override
    protected void onActivityPostCreate(Activity activity) {

    }

    @Override
    public boolean isLeftOnlySildingFinishLayout() {
        return true;
    }
}
