/*
 * Lets the user type external contacts into an editor that turns entries into spans joined by
 * ITEM_SEPARATOR. The editor starts from the external contacts already chosen in
 * SelectedDataStore. It reports count changes back, and these set the title and enable the add
 * button. On the add button, the typed list is checked against the member limit when the screen
 * was opened for SelectFromAddConfPart, then written into the store in place of the earlier
 * choice, and the screen closes.
 */
package com.sellelor.uc.activity.select;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.base.widget.EmailEditText;
import com.sellelor.uc.base.widget.EmailEditTextImpl;
import com.sellelor.uc.biz.contact.ExternalContact;

import java.util.ArrayList;
import java.util.List;

public class ExternalContactsActivity extends BaseActivity implements View.OnClickListener,
        TextView.OnEditorActionListener, EmailEditText.AddedExternalsUpdateListener, EmailEditText.OnKeyEventListener {
    /**
     * Set in onCreate and cleared in onDestroy.
     */
    public Context instance;
    private static final String TAG = "ExternalContactsActivity";
    private TextView titleTV;
    private ImageView backBtn;
    private Button addBtn;

    private EmailEditTextImpl editText;

    private SelectFromWhere selectFromWhere;
    /**
     * Members counted by the caller and passed in as extra_data; they are added to the store-based
     * count in the limit check.
     */
    private int hasSelectedCount = 0;
    /**
     * Defaults to 0 when the extra is missing, so with no members counted, a single typed contact
     * already exceeds it.
     */
    private int memberLimitCount;
    /**
     * Three spaces end a finished entry. Both the Done and delete handlers compare the text's last
     * three characters with it.
     */
    public static final String ITEM_SEPARATOR = "   ";

    /**
     * External contacts taken from the store when the screen opens. commit removes these from the
     * UI data before the typed list is added.
     */
    private List<ExternalContact> addedList = new ArrayList<ExternalContact>(0);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d(TAG, "onCreate");
        setContentView(R.layout.add_external_contacts);

        instance = this;
        // The extras and cached contacts must be read before initData hands addedList to the
        // editor.
        processExtraData();

        initView();
        initData();
    }

    private void processExtraData() {

        selectFromWhere = (SelectFromWhere) getIntent().getSerializableExtra("extra_select_from");
        memberLimitCount = getIntent().getIntExtra("extra_member_count_limit", 0);
        hasSelectedCount = getIntent().getIntExtra("extra_data", 0);

        //已经在选择界面选择过的外部联系人
        initDataFromCache();
    }

    private void initDataFromCache() {
        List<Object> checkedRealData = SelectedDataStore.getIntance().getCheckedRealData();
        if (VerifyUtil.isNullOrEmpty(checkedRealData)) {
            return;
        }

        for(Object obj : checkedRealData) {
            if(obj instanceof ExternalContact) {
                ExternalContact addedEntity = (ExternalContact)obj;
                addedList.add(addedEntity);
            }
        }
    }

    private void initView() {
        backBtn = (ImageView) findViewById(R.id.common_back_btn);
        titleTV = (TextView) findViewById(R.id.common_title_tv);

        editText = (EmailEditTextImpl) findViewById(R.id.input_et);
        addBtn = (Button) findViewById(R.id.common_complete_btn);

        addBtn.setText(R.string.add_external_contact_text);
        addBtn.setVisibility(View.VISIBLE);
        backBtn.setVisibility(View.VISIBLE);

        backBtn.setOnClickListener(this);
        addBtn.setOnClickListener(this);
        editText.setOnEditorActionListener(this);
        editText.setOnKeyEventListener(this);
        editText.setExternalsUpdateListener(this);
        editText.addTextChangedListener(new TextWatcher(){

            @Override public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override public void afterTextChanged(Editable editable) {
                // onDelClick sets delete mode on the first press after a separator. Any text
                // change after that asks the editor to rebuild that span as a normal one.
                if (editText.getLastSpanDeleteMode()) {
                    editText.createNormalSpanFromDeleteSpan();
                }
            }
        });

    }


    private void initData() {
        editText.initExternalList(addedList);
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Set from the count of preselected contacts whenever the screen becomes visible; later
        // counts come from onAddCountUpdate.
        updateTitleAndBtn(addedList.size());
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.common_back_btn) {
            onBackPressed();
        } else if (id == R.id.common_complete_btn) {
            commit();
        }
    }

    private void commit() {

        // The editor's current contacts replace the earlier external choice below.
        List<ExternalContact> unselectedList = editText.getAllExternalContactList();
        // Only the conference add path is limited. Example: with a limit of 10, seven members
        // counted and four typed give 11, so the alert shows and nothing is saved.
        if (selectFromWhere instanceof SelectFromAddConfPart && countSelectedMembers() + unselectedList.size() > memberLimitCount) {
            PromptUtil.showCustomAlertMessage(null, String.format(getString(R.string.uc_contact_member_limit_count_msg), memberLimitCount),
                    getString(R.string.call_iknow_text), null, this, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }, null, false);
            return;
        }
        // 删除添加时（拼接）当前联系人(ExternalContact)
        for (ExternalContact addedEntity : addedList) {
            // 先删除ui界面需要展示的数据
            SelectedDataStore.getIntance().removeCheckedUIData(addedEntity);
        }

        // Each typed contact goes into both the real and the UI data.
        for (ExternalContact unselectedEntity : unselectedList) {
            SelectedDataStore.getIntance().addCheckedRealData(unselectedEntity);
            SelectedDataStore.getIntance().addCheckedUIData(unselectedEntity);
        }

        finish();
    }

    /**
     * Starts from the store's contacter count, removes one for each external contact in the real
     * data, and adds the caller's count. Example: a store count of 6 with 2 externals and
     * extra_data 3 gives 6 - 2 + 3 = 7.
     */
    protected int countSelectedMembers() {
        List<Object> selectedDataList = SelectedDataStore.getIntance().getCheckedRealData();
        int realCount = SelectedDataStore.getSelectedContacterCount(null);

        for(Object obj : selectedDataList) {
            if(obj instanceof ExternalContact) {
                realCount -= 1;
            }
        }

        realCount += hasSelectedCount;
        return realCount;

    }

    @Override
    protected void onDestroy() {
        LogUtil.d(TAG, "onDestroy");
        instance = null;
        super.onDestroy();
    }

    @Override public void onBackPressed() {
        super.onBackPressed();
    }

    @Override protected void onActivityPostCreate(Activity activity) {
    }

    @Override public void onAddCountUpdate(int count) {
        // Blank text counts as no contacts, whatever the editor reports.
        if (TextUtils.isEmpty(editText.getText().toString().trim())) {
            updateTitleAndBtn(0);
            return;
        }
        updateTitleAndBtn(count);
    }

    @Override public boolean isEnableSildingFinishLayout() {
        return true;
    }

    @Override public boolean isLeftOnlySildingFinishLayout() {
        return true;
    }

    public void updateTitleAndBtn(int count) {
        // A count of zero or below disables the add button and shows the plain title.
        if (count > 0) {
            addBtn.setEnabled(true);
            titleTV.setText(String.format(getString(R.string.external_contact_count), count));
        } else {
            addBtn.setEnabled(false);
            titleTV.setText(R.string.external_contact);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, final int actionId, KeyEvent event) {
        LogUtil.d(TAG, "onEditorAction -> view.id = %d, actionId = %d", v.getId(), actionId);

        // 回车
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            // Only the Done action is handled; every other action is still reported as consumed.
            String content = editText.getText().toString();
            int len = content.length();

            // Empty text returns false so the default handling runs. Text of one or two characters
            // is consumed with no change.
            if (len == 0) {
                return false;
            }
            if (len < ITEM_SEPARATOR.length()) {
                return true;
            }

            // A pending delete mode is cleared and passed on, so refreshSpans is told the last
            // span was marked.
            boolean isDels = false;
            if (editText.getLastSpanDeleteMode()) {
                isDels = true;
                editText.setLastSpanDeleteMode(false);
            }

            if(!editText.refreshSpans(false, isDels)) {

                // 无内容或者无效地址、重复的和超过的，不拼接
                return false;
            }

            // Checks the text as read before refreshSpans ran. If it already ends with the
            // separator, a second one is not added.
            String lastChars = content.substring(len - ITEM_SEPARATOR.length(), len);
            if (ITEM_SEPARATOR.equals(lastChars)) {
                // 已拼接
                return true;
            }

            editText.append(ITEM_SEPARATOR);
        }

        return true;
    }

    /**
     * Delete key handling. Example: text like "x   ", an entry followed by the separator, only
     * sets delete mode on the first press. Text that is exactly the separator, or ends any other
     * way, has a span removed at once.
     */
    @Override public void onDelClick() {
        String text = editText.getText().toString();

        if (TextUtils.isEmpty(text)) {
            return;
        }

        int len = text.length();

        // With one or two characters no separator can be present, so the spans are refreshed
        // without removing one.
        if (len < ITEM_SEPARATOR.length()) {
            editText.refreshSpans(true, false);
        } else {
            // 拼接后什么都没有输入
            String lastChars = text.substring(len - ITEM_SEPARATOR.length(), len);
            if (ITEM_SEPARATOR.equals(lastChars) && !text.equals(lastChars)) {
                editText.setLastSpanDeleteMode(true);
                editText.refreshSpans(false, false);
            } else {
                boolean isDel = editText.removeSpan();
                editText.refreshSpans(true, isDel);
            }
        }
    }
}
