/*
 * Shows a full-screen popup for typing a short note and, optionally, drawing a signature, then
 * reports the outcome through an EditTextListener. The field step tracks which page is visible: 1
 * is the text page and 2 is the signature page. The constructor flags decide the starting page,
 * and initPopupWindow lays out the views to match. A TextWatcher recounts the text on every edit,
 * recolours the done button and trims input past the limit. Confirming on page 1 either returns
 * the text or moves to the signature page; confirming on page 2 saves the drawing to a temp file
 * and uploads it, and the upload callback picks which listener method fires.
 */
package com.sellelor.uc.base.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelor.uc.R;
import com.sellelor.uc.base.common.Configuration;
import com.sellelor.uc.base.util.DimenUtil;
import com.sellelor.uc.base.util.FileTransferUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.UniqueKeyUtil;

import java.io.UnsupportedEncodingException;

/**
 * 触发输入框弹层操作
 * 
 */
public class EditTextWindow implements View.OnClickListener
{
    private static final String TAG = "EditTextWindow";
    /**
     * Limit compared against the halved count held in currentCnt, not against the raw character
     * count; txtCount shows it as "n/128".
     */
    private static final int max = 128;
    /**
     * When true, done on the text page is ignored while currentCnt is 0, and the done button greys
     * whenever the count drops to zero.
     */
    private boolean isRequired = false;
    /**
     * Adds the signature page after the text page, or makes it the only page when needSuggestion
     * is false.
     */
    private boolean needSignature = false;
    /**
     * When false, no text page is offered; with needSignature set, the popup opens straight on the
     * signature page.
     */
    private boolean needSuggestion = false;

    private PopupWindow popupPanel;

    private EditText txtEdit;
    private WordpadView signature;
    private TextView txtCount;
    private View clearView;
    private TextView editCancel;
    private TextView editDone;

    private View stub;
    private int statusBarHeight;
    private Context instance;
    private LayoutInflater inflater;
    private View contentView;
    private View editLay;
    private View signView;

    private EditTextListener listener;

    private int currentCnt;

    /**
     * 1 means the text page is showing and 2 the signature page; it is incremented whenever the
     * signature page is shown and decremented by gotoSuggestion.
     */
    int step = 1;

    /**
     * Leaves needSuggestion false, so the popup is a plain text page with a complete button and no
     * signature step.
     */
    public EditTextWindow(Context context, View stub, int statusBarHeight, boolean isRequired, EditTextListener listener)
    {
        this.instance = context;
        this.inflater = LayoutInflater.from(instance);
        this.stub = stub;
        this.statusBarHeight = statusBarHeight;
        this.isRequired = isRequired;
        this.listener = listener;
        this.needSignature = false;
        init();
    }

    /**
     * The flags must be assigned before init, because initPopupWindow reads them to pick the first
     * page and the button labels.
     */
    public EditTextWindow(Context context, View stub, int statusBarHeight, boolean needSuggestion, boolean isRequired,
            boolean needSignature, EditTextListener listener)
    {
        this.instance = context;
        this.inflater = LayoutInflater.from(instance);
        this.stub = stub;
        this.statusBarHeight = statusBarHeight;
        this.isRequired = isRequired;
        this.listener = listener;
        this.needSignature = needSignature;
        this.needSuggestion = needSuggestion;
        init();
    }

    private void init()
    {
        initPopupWindow();
    }

    private void initPopupWindow()
    {

        // Inflated without a parent because the PopupWindow itself hosts the view.
        View view = inflater.inflate(R.layout.edit_text_layout, null);
        view.setDrawingCacheEnabled(false);

        // 创建PopupWindow对象，指定宽度和高度
        popupPanel = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // 设置可以获得焦点
        popupPanel.setFocusable(true);
        // 设置弹窗外可点击
        popupPanel.setOutsideTouchable(true);
        // PopupWindow needs a background drawable to dismiss on outside touches and the back key
        // on older platform versions.
        popupPanel.setBackgroundDrawable(new BitmapDrawable());

        popupPanel.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            @Override
            public void onDismiss()
            {

            }
        });
        
        // Resizes the popup instead of letting the soft keyboard cover part of it.
        popupPanel.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        editLay = view.findViewById(R.id.editPanel);
        // Registering a listener makes the panel clickable, so taps on it are consumed here;
        // onClick takes no action for this id.
        editLay.setOnClickListener(this);
        txtEdit = (EditText) view.findViewById(R.id.editValue);
        txtEdit.addTextChangedListener(mInputTextWatcher);
        // 剩余字符
        txtCount = (TextView) view.findViewById(R.id.editCount);
        editCancel = (TextView) view.findViewById(R.id.editCancel);
        editCancel.setOnClickListener(this);
        editDone = (TextView) view.findViewById(R.id.editDone);
        editDone.setOnClickListener(this);

        signView = view.findViewById(R.id.signView);
        signView.setVisibility(View.GONE);
        // init signature view
        signature = (WordpadView) view.findViewById(R.id.signature_view);
        signature.setListener(new WordpadView.IChange()
        {
            @Override
            public void onChanged()
            {
                // Only on the signature page does drawing recolour done: grey while blank, normal
                // otherwise, matching the rule that done does nothing for a blank signature.
                if (step == 2)
                {
                    if (signature.isBlank())
                    {
                        editDone.setTextColor(instance.getResources().getColor(
                                R.color.base_text_hint_grey_color));
                    }
                    else
                    {
                        editDone.setTextColor(instance.getResources().getColor(R.color.common_text_color));
                    }
                }
            }
        });
        clearView = view.findViewById(R.id.clearView);
        clearView.setOnClickListener(this);

        contentView = view.findViewById(R.id.content);
        // A required text page starts with done greyed, since currentCnt is 0 until the user
        // types.
        if (needSuggestion && isRequired)
        {
            editDone.setTextColor(instance.getResources().getColor(
                    R.color.base_text_hint_grey_color));
        }
        // The label reads next when a signature page follows the text, otherwise complete.
        if(!needSignature){
        	editDone.setText(instance.getText(R.string.common_complete_btn_title));
        }else{
        	editDone.setText(instance.getText(R.string.common_next_btn_title));
        }
        if (!needSuggestion)
        {
            // Signature-only mode opens directly on page 2: the content grows to 540dp, step
            // becomes 2, and cancel keeps its cancel label because there is no earlier page.
            if (needSignature)
            {
                // 填写处理.
                signView.setVisibility(View.VISIBLE);
                txtEdit.setVisibility(View.GONE);

                LinearLayout.LayoutParams contentParams = (LinearLayout.LayoutParams) contentView
                        .getLayoutParams();
                contentParams.height = DimenUtil.dp2px(540);
                contentView.setLayoutParams(contentParams);

                editDone.setText(instance.getText(R.string.common_complete_btn_title));
                editCancel.setText(instance.getText(R.string.common_cancel_btn_title));
                txtCount.setText(instance.getText(R.string.common_signature_note_msg));
                step++;
            }
        }
        else
        {
            // 填写处理.
            txtCount.setText(currentCnt + "/" + max);
        }

    }

    /**
     * Returns from the signature page to the text page, restoring the 230dp height, labels and
     * counter. Done is set to the normal colour whatever isRequired says. Clearing the pad means a
     * later return to page 2 starts blank.
     */
    private void gotoSuggestion()
    {
        signView.setVisibility(View.GONE);
        txtEdit.setVisibility(View.VISIBLE);

        LinearLayout.LayoutParams contentParams = (LinearLayout.LayoutParams) contentView
                .getLayoutParams();
        contentParams.height = DimenUtil.dp2px(230);
        contentView.setLayoutParams(contentParams);
        editDone.setText(instance.getText(R.string.common_next_btn_title));
        editCancel.setText(instance.getText(R.string.common_cancel_btn_title));
        txtCount.setText(currentCnt + "/" + max);
        editDone.setTextColor(instance.getResources().getColor(R.color.common_text_color));
        step--;
        signature.clearScreen();
    }

    @Override
    public void onClick(View v)
    {
        int nViewID;
        nViewID = v.getId();
        switch (nViewID)
        {
            case R.id.editCancel:
            {
                // 不填写直接返回.
                if (step == 1)
                {
                    // On the text page, cancel notifies the listener if one is set and closes the
                    // popup.
                    if (listener != null)
                    {
                        listener.onCancel();
                    }
                    popupPanel.dismiss();
                }
                else if (step == 2)
                {
                    // With a text page behind it, cancel goes back instead of closing. A non-blank
                    // signature first asks for confirmation; only the listener paired with the yes
                    // title goes back, and the no button keeps the drawing.
                    if (needSuggestion)
                    {
                        if (signature.isBlank())
                        {
                            gotoSuggestion();
                        }
                        else
                        {
                            PromptUtil
                                    .showCustomAlertMessage(
                                            "",
                                            instance.getString(R.string.common_signature_cancel_note_msg),
                                            instance.getString(R.string.common_yes_btn_title),
                                            instance.getString(R.string.common_no_btn_title),
                                            R.color.dialog_complete_btn_bule_color,
                                            R.color.dialog_cancel_btn_color,
                                            instance, new DialogInterface.OnClickListener()
                                            {
                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                        int which)
                                                {
                                                    gotoSuggestion();
                                                }
                                            }, new DialogInterface.OnClickListener()
                                            {
                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                        int which)
                                                {

                                                }
                                            }, false);
                        }
                    }
                    else
                    {
                        // In signature-only mode there is nothing to go back to, so cancel ends
                        // the popup just as it does on page 1.
                        if (listener != null)
                        {
                            listener.onCancel();
                        }
                        popupPanel.dismiss();
                    }

                }
                break;
            }
            case R.id.clearView:
            {
                signature.clearScreen();
                break;
            }
            case R.id.editDone:
            {
                if (step == 1)
                {
                    // Required text with a count of 0 leaves the popup open and does nothing else.
                    if (isRequired && (currentCnt == 0))
                    {
                        break;
                    }
                    if (needSignature)
                    {
                        // Moving to the signature page: done greys because the pad is empty, the
                        // keyboard is hidden because the editor becomes GONE, and cancel is
                        // relabelled to step back.
                        editDone.setTextColor(instance.getResources().getColor(
                                R.color.base_text_hint_grey_color));
                        InputMethodManager imm = (InputMethodManager) instance
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(txtEdit.getWindowToken(), 0); 
                        // 填写处理.
                        signView.setVisibility(View.VISIBLE);
                        txtEdit.setVisibility(View.GONE);

                        LinearLayout.LayoutParams contentParams = (LinearLayout.LayoutParams) contentView
                                .getLayoutParams();
                        contentParams.height = DimenUtil.dp2px(540);
                        contentView.setLayoutParams(contentParams);

                        editDone.setText(instance.getText(R.string.common_complete_btn_title));
                        editCancel.setText(instance.getText(R.string.common_last_btn_title));
                        txtCount.setText(instance.getText(R.string.common_signature_note_msg));
                        step++;
                    }
                    else
                    {
                        if (listener != null)
                        {
                            // With no signature step, the text goes out through the
                            // single-argument onResult.
                            listener.onResult(txtEdit.getText().toString());
                        }
                        popupPanel.dismiss();
                    }
                }
                else if (step == 2)
                {
                    // 需要将签名写入到一个文件中
                    if (!signature.isBlank())
                    {
                        // A blank signature leaves the popup open. Otherwise the image goes to the
                        // temp directory under a random UUID name, the upload starts and the popup
                        // closes at once, so the listener hears the outcome later from the upload
                        // callback.
                        String signFileName = Configuration.getTempDirectoryPath()
                                + UniqueKeyUtil.generateRandomUUID() + ".jpg";
                        signature.saveScreen(signFileName);
                        summitSignatureAndSendActionReq(signFileName, txtEdit.getText().toString());
                        popupPanel.dismiss();
                    }
                }
                break;
            }
            case R.id.editPanel:
            default:
            {
            }
        }
    }

    /**
     * Shows the popup at offset 0,0 of the stub's window when show is true and it is not already
     * showing. Every other call, including true while it is already showing, dismisses it.
     */
    public void showPopupWindow(boolean show)
    {
        if (show && (popupPanel == null || !popupPanel.isShowing()))
        {
            popupPanel.showAtLocation(stub, Gravity.NO_GRAVITY, 0, 0);
            return;
        }
        popupPanel.dismiss();
    }

    /**
     * 输入字符记数
     */
    private int selectionStart;
    private int selectionEnd;
    /**
     * Shared between the watcher's callbacks: temp holds the latest text from onTextChanged, and
     * the selection fields hold the cursor range read in afterTextChanged.
     */
    private String temp;

    private TextWatcher mInputTextWatcher = new TextWatcher()
    {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            // Saves the full text so afterTextChanged can count it.
            temp = s.toString();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        @Override
        public void afterTextChanged(Editable s)
        {
            // The weighted count is halved with integer division when above 1. For example, "中文"
            // gives 4 and then 2, "ab" gives 2 and then 1, "abc" gives 3 and then 1, and "a" stays
            // 1. So 129 CJK characters weigh 258, halve to 129 and exceed max, while 128 do not.
            currentCnt = getTxtCount(temp);
            if (currentCnt > 1)
            {
                currentCnt /= 2;//每个中文字符占2个长度.
            }
            // Done darkens for any positive count; at zero it greys only when text is required.
            if (currentCnt > 0)
            {
                editDone.setTextColor(instance.getResources().getColor(R.color.common_text_color));
            }
            else if (currentCnt == 0 && isRequired)
            {
                editDone.setTextColor(instance.getResources().getColor(
                        R.color.base_text_hint_grey_color));
            }

            selectionStart = txtEdit.getSelectionStart();
            selectionEnd = txtEdit.getSelectionEnd();
            // Trimming needs the cursor past position 0. It deletes the character before the
            // cursor, or the selection plus that character, rewrites the field and moves the
            // cursor to the end; setText passes the text through this watcher again.
            if (selectionStart > 0 && selectionEnd > 0 && currentCnt > max)
            {
                Toast.makeText(instance, instance.getString(R.string.suggestion_edit_over_count),
                        Toast.LENGTH_SHORT).show();
                s.delete(selectionStart - 1, selectionEnd);
                txtEdit.setText(s);
                txtEdit.setSelection(txtEdit.getText().length());
            }
            // Shows the halved count, e.g. "2/128" after typing two CJK characters.
            txtCount.setText(currentCnt + "/" + max);
        }
    };

    // 一个中文字符按两个英文计算
    private int getTxtCount(String sequence)
    {
        // Null or empty text counts as 0.
        boolean isEmpty = TextUtils.isEmpty(sequence);
        if (isEmpty)
        {
            return 0;
        }
        int count = 0;
        int length = sequence.length();
        int i = 0;
        String substring;
        byte[] bytes;
        while (i < length)
        {
            // Walks one char at a time, advancing i inside the substring call. A char whose UTF-8
            // form is 3 bytes, such as most CJK characters, weighs 2 and any other weighs 1, so
            // "ab中" counts 1 + 1 + 2 = 4.
            substring = sequence.substring(i, ++i);

            try
            {
                bytes = substring.getBytes("utf-8");

                if (bytes.length == 3)
                {
                    // 如果是中文按2个算
                    count += 2;
                }
                else
                {
                    count++;
                }
            }
            catch (UnsupportedEncodingException e)
            {
                // Every Java platform must support UTF-8, so this branch is not reached in
                // practice; if it were, the character would add nothing to the count.
                e.printStackTrace();
            }
        }
        return count;
    }

    /**
     * 上传签名文件，并提交建议操作的请求.
     * 
     * @param signatureFileName
     */
    private void summitSignatureAndSendActionReq(String signatureFileName, final String text)
    {
        // Maps the upload result code to the listener: 0 passes the text and remote path to
        // onResult, 1 calls onFail, 2 calls onCancel, and any other code calls nothing. The
        // listener is called without a null check, so a signature flow requires a non-null
        // listener.
        FileTransferUtil.getInstance().uploadCommonFile(signatureFileName, instance,
                new FileTransferUtil.FileTransferCallBack()
                {
                    @Override
                    public void onResult(int result, String remotePath)
                    {
                        if (result == 0)
                        {
                            listener.onResult(text, remotePath);
                        }
                        else if (result == 1)
                        {
                            listener.onFail();
                        }
                        else if (result == 2)
                        {
                            listener.onCancel();
                        }
                    }
                });
    }

    /**
     * Receives each way the popup can end: a cancel, a failed upload, plain text, or text together
     * with an uploaded signature.
     */
    public interface EditTextListener
    {
        public void onCancel();

        /**
         * Called only when the signature upload reports result 1.
         */
        public void onFail();

        public void onResult(String text);

        /**
         * signatureFile is the remote path returned by the upload. text is whatever the editor
         * held, which is empty in signature-only mode.
         */
        public void onResult(String text, String signatureFile);
    }
}
