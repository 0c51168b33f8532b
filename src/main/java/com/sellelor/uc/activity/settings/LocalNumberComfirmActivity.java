/*
 * Shows the local phone number and its country code stored in settings and lets the user edit and
 * confirm them. initView reads the saved values from SettingsDAO, using "+86" when no country code
 * is stored, then wires click, focus and text listeners. Tapping the country code opens
 * CountryCodeSelectActivity, and onActivityResult applies the code it returns. submitPhone
 * validates the input and writes both values through the settings manager. savedCountryCode and
 * savedLocalNumber keep the values loaded at start, so confirming an unchanged pair closes the
 * screen without writing.
 */
package com.sellelor.uc.activity.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.login.CountryCodeSelectActivity;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.db.SettingsDAO;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.StringUtil;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.biz.settings.CountryCode;

import org.apache.commons.lang.StringUtils;

/**
 * 本机号码确认
 */
public class LocalNumberComfirmActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener 
{
    public static String TAG = "LocalNumberComfirmActivity";

    TextView describeView;

    TextView titleView;

    ImageView backButton;

    Context context;

    /**
     * 完成按钮
     */
    Button completeButton;

    private View rootView;
    /**
     * 本地号码输入框
     */
    EditText localNumberEdit;

    /**
     * 国家和地区选择按钮
     */
    TextView countrySelView;

    /**
     * Country object chosen in the selector; it is set only in onActivityResult, and while it is
     * null the selector is opened with the displayed code string instead.
     */
    CountryCode selectedCountry;

    /**
     * 选中的国家或地区代号
     */
    String countryCode;

    ImageView clearButton;

    SettingsDAO settingsDao;
    /**
     * Raw stored value and may be null; then submitPhone never sees the pair as unchanged. For
     * example, displayed "+86" compared with null is false, so validation and saving still run.
     */
    private String savedCountryCode = null;
    /**
     * Holds "" rather than null when no number is stored, because getLocalPhoneNumber returns ""
     * in that case.
     */
    private String savedLocalNumber = null;
	private LinearLayout localNumLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_local_number);
        context = this;
        initView();
    }

    @Override
    protected void onActivityPostCreate(Activity activity) 
    {

    }

    private void initView() 
    {
    	rootView = findViewById(R.id.phone_view);
        // Must be assigned before the saved country code is read two lines below.
        settingsDao = AppFactory.getSettingDAO();
        describeView = (TextView)findViewById(R.id.describe);
        titleView = (TextView)findViewById(R.id.common_title_tv);
        backButton = (ImageView)findViewById(R.id.common_back_btn);
        completeButton = (Button)findViewById(R.id.common_complete_btn);
        completeButton.setVisibility(View.VISIBLE);
        countrySelView = (TextView)findViewById(R.id.country_sel);
        clearButton = (ImageView)findViewById(R.id.delete_num_image);
        savedCountryCode = settingsDao.getNumValue("local_countrycode");
        countryCode = savedCountryCode == null ? "+86" : savedCountryCode;
        countrySelView.setText(countryCode);

        localNumberEdit = (EditText)findViewById(R.id.local_num);
        // LengthFilter caps the field at 16 characters, whether typed or pasted.
        localNumberEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(16) });
        // getLocalPhoneNumber also sets describeView's text, so describeView has to be looked up
        // first; its non-null result makes the length check below safe.
        savedLocalNumber = getLocalPhoneNumber();
        localNumberEdit.setText(savedLocalNumber);
        // The clear button starts visible only for a prefilled number; after that the text watcher
        // keeps it in step.
        if (savedLocalNumber.length() > 0)
        {
            clearButton.setVisibility(View.VISIBLE);
        }
        backButton.setVisibility(View.VISIBLE);
        titleView.setText(R.string.setting_base_local_number);
        localNumLayout = (LinearLayout) findViewById(R.id.local_num_ly);

        countrySelView.setOnClickListener(this);
        backButton.setOnClickListener(this);
        completeButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        localNumberEdit.setOnFocusChangeListener(this);
        rootView.setOnClickListener(this);
        localNumberEdit.addTextChangedListener(new TextWatcher() 
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) 
			{
				// Only fully empty text hides the clear button; whitespace-only text shows it, the
				// same as any other text.
				String content = String.valueOf(s);
				if (StringUtils.isEmpty(content)) {
					clearButton.setVisibility(View.GONE);
				} else if (StringUtils.isBlank(content)) {
					clearButton.setVisibility(View.VISIBLE);
				} else {
					clearButton.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int before, int count) 
			{
				// 输入文字中间的改变
			}

			@Override
			public void afterTextChanged(Editable s) 
			{
				// 输入文字后的状态
			}
		});
    }

    @Override
    protected void onStart() 
    {
        // countryCode is nulled in onDestroy, so this falls back to "+86" rather than showing
        // null.
        if (countryCode == null) 
        {
            countryCode = "+86";
        }
        countrySelView.setText(countryCode);
        // Keeps the country code view from taking focus.
        countrySelView.setFocusable(false);
        // Places the caret after the last character of the prefilled number.
        localNumberEdit.setSelection(localNumberEdit.getEditableText().toString().length());
        super.onStart();
    }

    @Override
    protected void onDestroy() 
    {
        LogUtil.i(TAG, "onDestroy");
        // References are dropped once the activity is destroyed.
        settingsDao = null;
        context = null;
        countryCode = null;
        selectedCountry = null;
        savedCountryCode = null;
        savedLocalNumber = null;
        super.onDestroy();
    }

    /**
     * 获取本地文件保存手机号
     * 
     * @return String
     */
    private String getLocalPhoneNumber() 
    {
        String local_num = AppFactory.getSettingDAO().getNumValue("local_number");

        // A null or empty stored number switches the description to the prompt text; a stored
        // number shows the normal description.
        if (TextUtils.isEmpty(local_num)) 
        {
            describeView.setText(R.string.login_confirmphone_tv_hint);
            return "";
        }
        else
		{
			describeView.setText(R.string.setting_base_local_number_describe);
		}
        return local_num;
    }

    @Override
    public void onClick(View v) 
    {
        int viewId = v.getId();
        if (viewId == R.id.common_back_btn) 
        {
            onBackPressed();
        } 
        else if (viewId == R.id.common_complete_btn) 
        {
            submitPhone();
        } 
        else if (viewId == R.id.country_sel) 
        {
            // The displayed code is passed as a string only when no CountryCode object has been
            // chosen; the result returns under request code 1001.
            String currentCode = countrySelView.getText().toString();
            Intent intent = new Intent(context, CountryCodeSelectActivity.class);
            if (selectedCountry != null) 
            {
                intent.putExtra("extra_country_code", selectedCountry);
            } 
            else 
            {
                intent.putExtra("extra_country_code", currentCode);
            }
            startActivityForResult(intent, 1001);
        }
        else if(viewId == R.id.delete_num_image)
		{
			localNumberEdit.setText("");
		} 
		else if(viewId == R.id.phone_view)
		{
			// Tapping the background hides the keyboard and clears focus, which triggers the
			// field's focus-loss validation.
			hideSoftInput(rootView);
			localNumberEdit.clearFocus();
		}
    }

    /**
     * 提交修改手机
     */
    private void submitPhone() 
    {
        // Reads the displayed code, which mirrors the countryCode field.
        String countryCode = countrySelView.getText().toString();
        String localNumber = localNumberEdit.getText().toString();
        // Unchanged code and number close the screen with no validation and no write.
        if (countryCode.equals(savedCountryCode) && localNumber.equals(savedLocalNumber)) 
        {
            finish();
            return;
        }

        // The empty check runs before the format check, so an empty field gets the "no number"
        // message.
        if (StringUtil.isEmpty(localNumber))
        {
            Toast.makeText(context, getString(R.string.tel_phone_length_none), Toast.LENGTH_SHORT).show();
            return;
        }
        // Format is checked only for "+86". With "+1" and "123", the check is skipped and the
        // number is saved.
        if (countryCode.equals("+86") && !VerifyUtil.isChineseTelephone(localNumber)) {
            PromptUtil.showToastMessage(context.getString(R.string.tel_phone_format_error), context, true);
            return;
        }
        // The number is written before the country code; the success toast and finish follow both
        // writes.
        AppFactory.getSettingsMgr().updateLocalNumber(localNumber);
        AppFactory.getSettingsMgr().updateLocalCountryCode(countryCode);
        Toast.makeText(context, getString(R.string.contact_comfire_success), Toast.LENGTH_SHORT).show();

        finish();
    }

    /**
     * 验证手机号码是否正确输入
     * 
     * @return boolean
     */
    private boolean verifyPhoneNumber() 
    {
        // Checks trimmed text with isTelephoneNumber; only the focus listener calls this, and
        // submitPhone runs its own checks.
        if (VerifyUtil.isTelephoneNumber(localNumberEdit.getText().toString().trim())) 
        {
            return true;
        } 
        else 
        {
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled selection or a missing Intent leaves the current code unchanged.
        if (data == null || resultCode != Activity.RESULT_OK) 
        {
            LogUtil.w(TAG, "invalid resultCode or empty data from activity result");
            return;
        }

        switch (requestCode) 
        {
            case 1001:
                if (data == null) 
                {
                    return;
                }
                // The same extra key may carry a CountryCode object or a plain string; the object
                // is preferred.
                Object extraCountryCode = data.getSerializableExtra("extra_country_code");
                CountryCode objCountryCode = extraCountryCode instanceof CountryCode ? (CountryCode)extraCountryCode : null;
                if (objCountryCode != null) 
                {
                    LogUtil.d(TAG, "onActivityResult-> return countryCode object");
                    this.selectedCountry = objCountryCode;
                    this.countryCode = selectedCountry.countryCode;
                    countrySelView.setText(countryCode);
                } 
                else 
                {
                    String selectedCode = data.getStringExtra("extra_country_code");
                    if (!TextUtils.isEmpty(selectedCode)) 
                    {
                        LogUtil.d(TAG, "onActivityResult-> return selectedCode: %s", selectedCode);
                        // The field stores the trimmed code, while the view shows the string as
                        // returned.
                        countryCode = selectedCode.trim();
                        countrySelView.setText(selectedCode);
                    }
                }
            default:
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) 
    {
        switch (v.getId()) 
        {
            case R.id.local_num:
                // On losing focus, an invalid number gets an inline error and a toast, and a valid
                // one clears the error.
                if (!hasFocus) 
                {
                    if (verifyPhoneNumber()) 
                    {
                        localNumberEdit.setError(null);
                    } 
                    else 
                    {
                        localNumberEdit.setError(getString(R.string.tel_phone_length_error));
                        Toast.makeText(context, getString(R.string.tel_phone_length_error), Toast.LENGTH_SHORT).show();
                    }
                }
                // Colours are updated both when the field gains focus and when it loses it.
                updateEditTextBg(v, hasFocus);
            default:
                break;
        }
    }
    
    /**
     * When focused, the field and its wrapping layout get a dark blue background with white text;
     * otherwise they get a white background with dark blue text, and the hint colour changes to
     * match.
     */
    private void updateEditTextBg(View view, boolean hasFocus) 
	{
		if (view instanceof EditText) 
		{
			EditText editText = (EditText) view;
			if (hasFocus) 
			{
				localNumLayout.setBackgroundColor(getResources().getColor(R.color.local_base_bg_dark_blue));
				editText.setBackgroundColor(getResources().getColor(R.color.local_base_bg_dark_blue));
				editText.setTextColor(getResources().getColor(R.color.local_base_bg_white));
				editText.setHintTextColor(getResources().getColor(R.color.local_base_divider_bg_grey_2));
			} 
			else 
			{
				localNumLayout.setBackgroundColor(getResources().getColor(R.color.local_base_bg_white));
				editText.setBackgroundColor(getResources().getColor(R.color.local_base_bg_white));
				editText.setTextColor(getResources().getColor(R.color.local_base_bg_dark_blue));
				editText.setHintTextColor(getResources().getColor(R.color.local_base_text_hint_grey_color));
			}
		}
	}

}
