/*
 * Collects a phone number from an on-screen digit pad and returns it to the calling activity as a
 * result. The country code is picked in a separate activity. The pad buttons fill the area code,
 * number and extension fields, writing into whichever field last gained focus, while the system
 * keyboard is suppressed. Pressing call joins the fields into one string, adds each field's text
 * to a comma-joined history in shared preferences, and finishes. The same history feeds each
 * field's autocomplete list when the screen opens.
 */
package com.sellelor.uc.activity.conf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.login.CountryCodeSelectActivity;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.biz.settings.CountryCode;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click, focus and text listener, so one instance handles every pad button and all
 * three input fields.
 */
public class DialpadActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener,
        View.OnLongClickListener, TextWatcher {

    public static final String TAG = DialpadActivity.class.getSimpleName();
    public static final int EVENT_CALL = 1;
    public static final int EVENT_FIND_CONTACT = 2;
    public boolean mIsCalling = false;

    public ImageView mBack;
    public TextView mTitle;
    public RelativeLayout mCountryCodeLayout;
    public TextView mCountryCode;

    public AutoCompleteTextView mAreacode;
    public AutoCompleteTextView mPhoneNumber;
    public AutoCompleteTextView mExtension;
    /**
     * Field that the digit and delete buttons edit; it starts as the number field and is moved by
     * onFocusChange.
     */
    public AutoCompleteTextView mtempText;
    public Button button0;
    public Button button1;
    public Button button2;
    public Button button3;
    public Button button4;
    public Button button5;
    public Button button6;
    public Button button7;
    public Button button8;
    public Button button9;
    public Button buttoncall;
    public Button buttondel;

    /**
     * Request code passed to the country picker and checked in onActivityResult so that other
     * results are ignored.
     */
    public static final int REQUEST_CODE_COUNTRY = 3;

    public SharedPreferences sharedPreferences;
    public SharedPreferences.Editor editor;
    /**
     * Preference keys under which each field's history string is kept, one key per field.
     */
    public final static String AREACODEKEY = "AreacodeKey";
    public final static String PHONENUMBERKEY = "PhoneNumberKey";
    public final static String EXTENSIONKEY = "ExtensionKey";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.conf_meeting_dialpad);
        // initView must run first, because initData attaches history adapters to the fields it
        // finds and initListener registers listeners on them.
        initView();
        initData();
        initListener();
    }

    // 为控件绑定监听器
    private void initListener() {
        mBack.setOnClickListener(this);
        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
        button3.setOnClickListener(this);
        button4.setOnClickListener(this);
        button5.setOnClickListener(this);
        button6.setOnClickListener(this);
        button7.setOnClickListener(this);
        button8.setOnClickListener(this);
        button9.setOnClickListener(this);
        button0.setOnClickListener(this);
        buttoncall.setOnClickListener(this);
        buttondel.setOnClickListener(this);
        mCountryCodeLayout.setOnClickListener(this);

        mAreacode.setOnFocusChangeListener(this);
        mPhoneNumber.setOnFocusChangeListener(this);
        mExtension.setOnFocusChangeListener(this);

        mAreacode.addTextChangedListener(this);
        mPhoneNumber.addTextChangedListener(this);
        mExtension.addTextChangedListener(this);
    }

    // 初始化控件
    private void initView() {
        mBack = (ImageView) findViewById(R.id.common_back_btn);
        mBack.setVisibility(View.VISIBLE);
        mTitle = (TextView) findViewById(R.id.common_title_tv);
        mTitle.setText(getString(R.string.conf_room_call_new_number));

        mCountryCodeLayout = (RelativeLayout) findViewById(R.id.conf_meetng_dialpad_country_layout);
        mCountryCode = (TextView) mCountryCodeLayout.findViewById(R.id.conf_meeting_dialpad_country_tv);
        mAreacode = (AutoCompleteTextView) findViewById(R.id.conf_meeting_dialpad_areacode_et);
        mPhoneNumber = (AutoCompleteTextView) findViewById(R.id.conf_meeting_dialpad_phoneNumber_et);
        mExtension = (AutoCompleteTextView) findViewById(R.id.conf_meeting_dialpad_extension_et);

        hideSoftInputMethod(mAreacode);
        hideSoftInputMethod(mPhoneNumber);
        hideSoftInputMethod(mExtension);

        mPhoneNumber.setFocusable(true);
        mPhoneNumber.setFocusableInTouchMode(true);
        // The focus listener is not registered yet, so mtempText is set by hand to match the
        // initially focused number field.
        mPhoneNumber.requestFocus();
        mPhoneNumber.requestFocusFromTouch();
        mtempText = mPhoneNumber;

        button1 = (Button) findViewById(R.id.conf_meeting_dialpad_one);
        button2 = (Button) findViewById(R.id.conf_meeting_dialpad_two);
        button3 = (Button) findViewById(R.id.conf_meeting_dialpad_three);
        button4 = (Button) findViewById(R.id.conf_meeting_dialpad_four);
        button5 = (Button) findViewById(R.id.conf_meeting_dialpad_five);
        button6 = (Button) findViewById(R.id.conf_meeting_dialpad_six);
        button7 = (Button) findViewById(R.id.conf_meeting_dialpad_seven);
        button8 = (Button) findViewById(R.id.conf_meeting_dialpad_eight);
        button9 = (Button) findViewById(R.id.conf_meeting_dialpad_nine);
        button0 = (Button) findViewById(R.id.conf_meeting_dialpad_zero);
        buttoncall = (Button) findViewById(R.id.conf_meeting_dialpad_call);
        buttondel = (Button) findViewById(R.id.conf_meeting_dialpad_del);
    }

    /**
     * Opens the private "historyNum" preferences once and keeps an editor that saveHistoryPhone
     * reuses, then fills each field's suggestion list from its stored history.
     */
    private void initData() {
        /**
         * 初始化ShardPreferences
         */
        sharedPreferences = this.getSharedPreferences("historyNum", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        readHistoryPhone(mAreacode, AREACODEKEY);
        readHistoryPhone(mPhoneNumber, PHONENUMBERKEY);
        readHistoryPhone(mExtension, EXTENSIONKEY);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        LogUtil.i(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only gaining focus changes the target and losing focus is ignored, so the target stays
        // on the last focused field.
        if (hasFocus) {
            switch (v.getId()) {
            case R.id.conf_meeting_dialpad_areacode_et:
                mtempText = mAreacode;
                break;
            case R.id.conf_meeting_dialpad_phoneNumber_et:
                mtempText = mPhoneNumber;
                break;
            case R.id.conf_meeting_dialpad_extension_et:
                mtempText = mExtension;
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        int resId = v.getId();
        // Text and cursor are read from the current target before branching. The digit branches
        // insert at the cursor: with the cursor at 2 in "1234", button 9 gives "12934".
        Editable editable = mtempText.getText();
        int index = mtempText.getSelectionStart();

        if (resId == R.id.conf_meetng_dialpad_country_layout) {
            toCountryActivity();
        } else if (resId == R.id.common_back_btn) {
            onBackPressed();
        } else if (resId == R.id.conf_meeting_dialpad_one) {
            editable.insert(index, "1");
        } else if (resId == R.id.conf_meeting_dialpad_two) {
            editable.insert(index, "2");
        } else if (resId == R.id.conf_meeting_dialpad_three) {
            editable.insert(index, "3");
        } else if (resId == R.id.conf_meeting_dialpad_four) {
            editable.insert(index, "4");
        } else if (resId == R.id.conf_meeting_dialpad_five) {
            editable.insert(index, "5");
        } else if (resId == R.id.conf_meeting_dialpad_six) {
            editable.insert(index, "6");
        } else if (resId == R.id.conf_meeting_dialpad_seven) {
            editable.insert(index, "7");
        } else if (resId == R.id.conf_meeting_dialpad_eight) {
            editable.insert(index, "8");
        } else if (resId == R.id.conf_meeting_dialpad_nine) {
            editable.insert(index, "9");
        } else if (resId == R.id.conf_meeting_dialpad_zero) {
            editable.insert(index, "0");
        } else if (resId == R.id.conf_meeting_dialpad_call) {
            // The number field is required; the area code and extension may be empty.
            if (TextUtils.isEmpty(mPhoneNumber.getText().toString())) {
                PromptUtil.showToastMessage(getString(R.string.inputphone), this, false);
                return;
            } else {
                // The joined number is returned under "extra_dialpad_number". History is written
                // only on this successful path, before finish closes the screen.
                String areacode = getPhoneNumberFromUi(false);

                Intent data = new Intent();
                data.putExtra("extra_dialpad_number", areacode);
                setResult(RESULT_OK, data);

                saveHistoryPhone(mAreacode, AREACODEKEY);
                saveHistoryPhone(mPhoneNumber, PHONENUMBERKEY);
                saveHistoryPhone(mExtension, EXTENSIONKEY);

                finish();
            }

        } else if (resId == R.id.conf_meeting_dialpad_del) {
            // Deletes the character just before the cursor; with the cursor at 0 or an empty field
            // nothing changes.
            if (editable != null && editable.length() > 0 && index > 0) {
                if (index > 0) {
                    editable.delete(index - 1, index);
                }
            }
        }
    }

    /**
     * 跳转到选择国家列表activity
     */
    private void toCountryActivity() {
        Intent intent = new Intent(this, CountryCodeSelectActivity.class);
        startActivityForResult(intent, REQUEST_CODE_COUNTRY);
    }

    /**
     * 接收从{@link CountryCodeSelectActivity}返回的信息，选中的国家名,代号
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from other requests, cancelled picks and missing data all leave the country code
        // unchanged.
        if (requestCode != REQUEST_CODE_COUNTRY) // 不是国家代码选择界面返回的
        {
            return;
        }
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        // The picker returns a serializable CountryCode under "extra_country_code"; if it is
        // absent, this is only logged.
        CountryCode country = (CountryCode) data.getSerializableExtra("extra_country_code");
        if (country == null) {
            LogUtil.e(TAG, "no country return");
            return;
        } else {
            LogUtil.i(TAG, "return counrty code:" + country.countryCode);
            // The shown code becomes the first part of the number built by getPhoneNumberFromUi.
            mCountryCode.setText(country.countryCode);
        }
    }

    /**
     * 拼接国家代码、区号、号码和分机号
     */
    private String getPhoneNumberFromUi(boolean isInternationalPrefix) {
        // Joins the country code, the area code without leading zeros, the number, and "-" plus
        // the extension. For example, country "86", area "010", number "12345678" and extension
        // "99" give "861012345678-99". With an empty extension nothing follows the number.
        String countryCode = mCountryCode.getText().toString();
        String areaCode = mAreacode.getText().toString();
        String phoneNumber = mPhoneNumber.getText().toString();
        String extension = mExtension.getText().toString();
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append(countryCode);

        // 去除区号前的0
        if(areaCode != ""){
            // The regex removes only a run of zeros at the start, so "0100" becomes "100".
            areaCode = areaCode.replaceAll("^(0+)", "");
            strBuilder.append(areaCode);
        }

        // 拼接分机号
        if (extension != null && !extension.equals("")) {
            extension = '-' + extension;
        }

        strBuilder.append(phoneNumber);
        strBuilder.append(extension);

        return strBuilder.toString();
    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs for changes in any of the three watched fields but checks all four fields in a
        // fixed order, showing only the first limit exceeded (5, 5, 16, 10 characters). The text
        // is not cut, so the toast repeats on every further change while a field stays over its
        // limit.
        if (mCountryCode.getText().toString().length() > 5) {
            PromptUtil.showToastMessage(getString(R.string.mcountrycodetextmaxlenth), this, false);
        } else if (mAreacode.getText().toString().length() > 5) {
            PromptUtil.showToastMessage(getString(R.string.mareacodetextmaxlenth), this, false);
        } else if (mPhoneNumber.getText().toString().length() > 16) {
            PromptUtil.showToastMessage(getString(R.string.mphonenumbertextmaxlenth), this, false);
        } else if (mExtension.getText().toString().length() > 10) {
            PromptUtil.showToastMessage(getString(R.string.mextensiontextmaxlenth), this, true);
        }
    }

    //屏蔽系统自带的键盘
    @Override
    public void hideSoftInputMethod(EditText ed) {
        // On API 10 and older, input type TYPE_NULL stops the keyboard. On newer versions the
        // keyboard is hidden at window level and setShowSoftInputOnFocus(false) is called through
        // reflection. Any failure there is only printed, and the field keeps its default keyboard
        // behavior.
        if (android.os.Build.VERSION.SDK_INT <= 10) {
            ed.setInputType(InputType.TYPE_NULL);
        } else {
            Window window = getWindow();
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            try {
                Class<EditText> cls = EditText.class;
                Method setShowSoftInputOnFocus;
                setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(ed, false);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Prepends the field's text plus a comma to the stored string for the key, so the newest
     * entries come first and repeats are kept. For example, stored "123," and field "456" give
     * "456,123,". An empty field leaves the stored string as it is but still commits it.
     */
    public void saveHistoryPhone(AutoCompleteTextView phoneText, String key) {
        StringBuilder sBuilder = new StringBuilder();

        if (!TextUtils.isEmpty(String.valueOf(phoneText.getText()))) {
            sBuilder.append(String.valueOf(phoneText.getText()));
            sBuilder.append(",");
        }

        String temp = sharedPreferences.getString(key, "");
        if (!TextUtils.isEmpty(temp)) {
            sBuilder.append(temp);
        }
        editor.putString(key, sBuilder.toString());
        editor.commit();
    }

    private void readHistoryPhone(AutoCompleteTextView phoneText, String key) {
        // Reads the same "historyNum" file that saveHistoryPhone writes.
        String strPhone = this.getSharedPreferences("historyNum", Context.MODE_PRIVATE).getString(key, "");
        // split drops trailing empty strings, so "456,123," yields ["456","123"]. The loop then
        // keeps the first occurrence of each entry, which preserves newest-first order.
        String[] split = strPhone.split(",");
        List<String> list = new ArrayList<String>();
        int length = split.length;
        for (int i = 0; i < length; i++) {
            if (list.contains(split[i])) {
                continue;
            } else {
                list.add(split[i]);
            }
        }
        String[] temp = list.toArray(new String[list.size()]);
        ArrayAdapter<String> adpter = new ArrayAdapter<String>(this, R.layout.conf_auto_complete_list_show, temp);
        phoneText.setAdapter(adpter);
    }

}
