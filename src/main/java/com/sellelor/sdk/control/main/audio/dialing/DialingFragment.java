/*
 * Shows a phone keypad that builds a number in a non-focusable field and lets the user pick a
 * country calling code through the title. On dial it returns the area code plus number to the
 * calling activity as its result, then finishes. Up to three dialed numbers are stored as a JSON
 * list in preferences, under a key taken from the logged-in user id, and shown as a tappable
 * history. Conference and connection events from the presenter go to base-class dialogs, and a
 * disconnect opens PTZActivity. An inner TextWatcher can reformat typed digits with
 * libphonenumber's as-you-type formatter for the chosen region.
 */
package com.sellelor.sdk.control.main.audio.dialing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.FenteFen.QSShareDefinition.ShareRemoteController.CConfUserInfo;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CUserLoginJSON;
import com.ZalneTia.LogCatAdapter.CLogCatAdapter;
import com.sellelor.sdk.control.LoginInfoData;
import com.sellelor.sdk.control.QSRemoteControllerSDK;
import com.sellelor.sdk.control.R;
import com.sellelor.sdk.control.components.ClearEditText;
import com.sellelor.sdk.control.core.base.BaseFragment;
import com.sellelor.sdk.control.core.base.IPresenter;
import com.sellelor.sdk.control.main.audio.SelectAreaCodeActivity;
import com.sellelor.sdk.control.ptz.PTZActivity;
import com.sellelor.sdk.control.util.DensityUtil;
import com.sellelor.sdk.control.util.LocaleUtils;
import com.sellelor.sdk.control.util.PromptUtil;
import com.sellelor.sdk.control.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.google.i18n.phonenumbers.AsYouTypeFormatter;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Description : 拨号界面
 */
public class DialingFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, DialingContract.View {

    private static final String TAG = "DialingFragment";

    /**
     * Upper bound on stored history. When the list is full, the last (oldest) entry is dropped
     * before a new one is put in front.
     */
    private static final int MAX_HISTORY = 3;
    /**
     * Area code used until another is picked. It also decides whether the title shows the default
     * string resource or the raw code.
     */
    private static final String DEFAULT_AREA_CODE = "+86";

    private DialingContract.Presenter mPresenter = null;

    private ListView mListView;
    private ClearEditText tv_dailing = null;//电话号码输入框
    private ImageView image_dailing = null;//拨号话筒ImageView

    //0-9键盘
    private TextView tv_num1 = null;//1
    private TextView tv_num2 = null;//2
    private TextView tv_num3 = null;//3
    private TextView tv_num4 = null;//4
    private TextView tv_num5 = null;//5
    private TextView tv_num6 = null;//6
    private TextView tv_num7 = null;//7
    private TextView tv_num8 = null;//8
    private TextView tv_num9 = null;//9
    private TextView tv_num_p1 = null;//#
    private TextView tv_num0 = null;//0
    private ImageButton tv_num_p2 = null;//<

    /**
     * Prefix put before the number when dialing. It becomes empty if the picker returns an empty
     * code, and then no prefix is added.
     */
    private String mAreaCode = DEFAULT_AREA_CODE;

    private PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
    /**
     * Built at construction from the device locale's country. After a new area code is picked it
     * is set to null, and getFormatter rebuilds it for that code's region.
     */
    private AsYouTypeFormatter formatter = phoneUtil.getAsYouTypeFormatter(Locale.getDefault().getCountry());

    /**
     * Most-recent-first history. The same list object is given to the ListView adapter, so
     * positions in onItemClick index it directly.
     */
    private ArrayList<String> mPhoneNumberList;

    public static DialingFragment newInstance() {
        return new DialingFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        // Inflating with attachToRoot true returns contentFrame itself. setContentView then
        // searches that view for the keypad widgets.
        return inflater.inflate(R.layout.gsdk_control_fragment_dailing, contentFrame, true);
    }

    @Override
    protected void setContentView(View contentView) {
        // With no view there is nothing to bind, and every widget field stays null.
        if (null == contentView) {
            return;
        }

        mListView = (ListView) contentView.findViewById(R.id.listView);

        tv_dailing = (ClearEditText) contentView.findViewById(R.id.et_dailing);
        image_dailing = (ImageView) contentView.findViewById(R.id.image_dailing);

        tv_num1 = (TextView) contentView.findViewById(R.id.tv_num1);
        tv_num2 = (TextView) contentView.findViewById(R.id.tv_num2);
        tv_num3 = (TextView) contentView.findViewById(R.id.tv_num3);
        tv_num4 = (TextView) contentView.findViewById(R.id.tv_num4);
        tv_num5 = (TextView) contentView.findViewById(R.id.tv_num5);
        tv_num6 = (TextView) contentView.findViewById(R.id.tv_num6);
        tv_num7 = (TextView) contentView.findViewById(R.id.tv_num7);
        tv_num8 = (TextView) contentView.findViewById(R.id.tv_num8);
        tv_num9 = (TextView) contentView.findViewById(R.id.tv_num9);
        tv_num_p1 = (TextView) contentView.findViewById(R.id.tv_num_p1);
        tv_num0 = (TextView) contentView.findViewById(R.id.tv_num0);
        tv_num_p2 = (ImageButton) contentView.findViewById(R.id.tv_num_p2);
    }

    @Override
    protected String getTitle() {
        return QSRemoteControllerSDK.getContext().getString(R.string.gsdk_control_default_area_code);
    }

    @Override
    protected void initData() {
        layoutInflater = getActivity().getLayoutInflater();
        mPhoneNumberList = getLocalCachePhoneNumberList();
        // The adapter and click listener are attached only when stored history exists at load
        // time. With an empty list the ListView gets no adapter at all.
        if (mPhoneNumberList.size() > 0) {
            ArrayAdapter arrayAdapter = new ArrayAdapter(getActivity(),R.layout.gsdk_control_dialing_history_item, mPhoneNumberList);
            mListView.setAdapter(arrayAdapter);
            mListView.setOnItemClickListener(this);
        }
    }

    private ArrayList<String> getLocalCachePhoneNumberList() {
        ArrayList<String> phoneNumberList = new ArrayList<>();
        Gson gson = new Gson();
        // The preferences key is per user (see getLoginUserOfEmail). An empty or missing value
        // leaves the empty list in place.
        String phoneNumberListValue = StringUtils.getPreferencesValue(getActivity(), getLoginUserOfEmail());
        try {
            if (!TextUtils.isEmpty(phoneNumberListValue)) {
                phoneNumberList = gson.fromJson(phoneNumberListValue, new TypeToken<ArrayList<String>>() {
                }.getType());
            }
        } catch (JsonSyntaxException jse) {
            // Malformed JSON is only logged and the empty list is returned, so a corrupt entry
            // reads as no history.
            CLogCatAdapter.i(TAG, "getLocalCachePhoneNumberList:" + jse.getMessage());
        }

        return phoneNumberList;
    }

    private AsYouTypeFormatter getFormatter() {
        // Creates the formatter lazily for the current area code's region. onActivityResult nulls
        // the field to force a rebuild after a new code is chosen.
        if (null == formatter) {
            formatter = phoneUtil.getAsYouTypeFormatter(getRegionCode());
        }
        return formatter;
    }

    private String getRegionCode() {
        // 86 is the fallback passed to StringUtils.getInt. If no region comes back for the country
        // code, the device locale's country is used instead.
        int countryCode = StringUtils.getInt(mAreaCode, 86);
        String regionCode = phoneUtil.getRegionCodeForCountryCode(countryCode);
        if (null == regionCode) {
            regionCode = Locale.getDefault().getCountry();
        }
        return regionCode;
    }

    private void cachePhoneNumberList(String phoneNumber) {
        Gson gson = new Gson();
        // A number already in the history stays where it is and is not moved to the front. Example
        // with [A, B, C]: dialing D drops C and gives [D, A, B]; dialing A again changes nothing
        // and writes nothing.
        if (null != mPhoneNumberList && !mPhoneNumberList.contains(phoneNumber)) {
            if (mPhoneNumberList.size() >= MAX_HISTORY) {
                mPhoneNumberList.remove(mPhoneNumberList.size() - 1);
            }
            mPhoneNumberList.add(0, phoneNumber);

            // The whole list is written back to preferences as JSON after each change, under the
            // same per-user key it was read from.
            String phoneNumberListValue = gson.toJson(mPhoneNumberList);
            if (!TextUtils.isEmpty(phoneNumberListValue)) {
                StringUtils.setPreferencesValue(getActivity(), getLoginUserOfEmail(), phoneNumberListValue);
            }
        }
    }

    private String getLoginUserOfEmail() {
        // The key is the string form of the user id. A fixed string is used only when that string
        // is empty, and only then do users share one history.
        String userEmail = String.valueOf(LoginInfoData.getInstance().getUserId());
        if (!TextUtils.isEmpty(userEmail)) {
            userEmail = String.valueOf(LoginInfoData.getInstance().getUserId());
        } else {
            userEmail = "getLoginUserOfEmail";
        }

        return userEmail;
    }

    @Override
    protected void setupViews() {
        //设置电话号码输入框无法聚焦
        tv_dailing.setFocusable(false);

        // Posted so it runs after layout, when titleText has a measured height for placing the
        // triangle drawable.
        titleText.post(new Runnable() {
            @Override
            public void run() {
                Drawable rightDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.gsdk_control_drop_triangle);

                rightDrawable.setBounds(150, (titleText.getHeight() - rightDrawable.getMinimumHeight()) / 2 - 10,
                        rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());

                titleText.setCompoundDrawablePadding(DensityUtil.instance(getActivity()).dip2px(5));
                titleText.setCompoundDrawablesWithIntrinsicBounds(null, null, rightDrawable, null);
            }
        });
    }

    @Override
    protected void setupListeners() {
        tv_num1.setOnClickListener(this);
        tv_num2.setOnClickListener(this);
        tv_num3.setOnClickListener(this);
        tv_num4.setOnClickListener(this);
        tv_num5.setOnClickListener(this);
        tv_num6.setOnClickListener(this);
        tv_num7.setOnClickListener(this);
        tv_num8.setOnClickListener(this);
        tv_num9.setOnClickListener(this);
        tv_num_p1.setOnClickListener(this);
        tv_num0.setOnClickListener(this);
        tv_num_p2.setOnClickListener(this);
        titleText.setOnClickListener(this);

        image_dailing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Spaces from formatting are stripped, and the call string is the area code
                // followed by the digits. For example, "+86" and "138 0013" give "+861380013".
                String localPhoneNumber = tv_dailing.getText().toString().replace(" ", "");
                String toCallPhoneNumber = String.format(LocaleUtils.getUserLocale(QSRemoteControllerSDK.getContext()), "%s%s", (TextUtils.isEmpty(mAreaCode) ? "" : mAreaCode), localPhoneNumber);

                // The check is on the local digits only, so an empty field does nothing even
                // though toCallPhoneNumber would still hold the area code.
                if (StringUtils.isBlank(localPhoneNumber)) {
                    return;
                }

                int retCode = StringUtils.isPhoneNumValid(getActivity(), toCallPhoneNumber);
                // Only results 0 and 3009 are handled. Any other code leaves the screen as it is,
                // with no message.
                switch (retCode) {
                    // On success the local part, without the area code, is cached. The full number
                    // goes back to the caller under "phone", together with action "dialing".
                    case 0:
                        //缓存号码
                        cachePhoneNumberList(tv_dailing.getText().toString().replace(" ", ""));
                        //通过intent返回号码
                        Intent intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        intent.putExtra("action", "dialing");
                        intent.putExtra("phone", toCallPhoneNumber);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                        break;
                    case 3009://电话号码中有不合法字符
                        PromptUtil.prompt(getActivity(), QSRemoteControllerSDK.getContext().getString(R.string.gsdk_control_phone_number_contains_illegal_error),
                                Integer.MAX_VALUE, null);
                        break;
                }
            }
        });
    }

    @Override
    protected void goBack2() {
        getActivity().finish();
    }

    @Override
    protected IPresenter getPresenter() {
        return mPresenter;
    }

    @Override
    protected TOOL_BAR_TYPE getToolBarType() {
        return TOOL_BAR_TYPE.COMMON_TOOL_BAR;
    }

    @Override
    public void showQsDialog() {
        showDialog();
    }

    @Override
    public void cancelQsDialog() {
        cancelDialog();
    }

    @Override
    public void setPresenter(@NonNull DialingContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void enterConference(ArrayList<CConfUserInfo> users) {
        enterConferenceMessage(users);
    }

    @Override
    public void quitConference(String account, long errorCode, boolean isStopShare) {
        quitConferenceMessage(account, isStopShare);
    }

    @Override
    public void disconnected(long errorCode) {
        // Opens PTZActivity with the error code under ERROR_CODE. This fragment's own activity is
        // not finished here.
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.putExtra("ERROR_CODE", errorCode);
        intent.setClass(getActivity(), PTZActivity.class);
        startActivity(intent);
    }

    @Override
    public void cameraDeviceChange(boolean cameraExist) {
        showCameraTips(cameraExist);
    }

    @Override
    public void audioDeviceChange(boolean audioExist) {
        showAudioDevTips(audioExist);
    }

    @Override
    public void boxQuitConference(CUserLoginJSON userLoginJSON) {
        // Leave reasons 4000 through 4003 inclusive show the end-meeting dialog for that reason.
        // Null or any other reason leaves the conference directly.
        if (null == userLoginJSON) {
            leaveConference();
        } else if (userLoginJSON.getLeaveConfReason() >= 4000
                && userLoginJSON.getLeaveConfReason() <= 4003) {
            showEndMeetingDialog(userLoginJSON.getLeaveConfReason());
        } else {
            leaveConference();
        }
    }

    @Override
    protected void onBackKeyClick() {

    }

    @Override
    protected int getMode() {
        return 2;
    }

    @Override
    public void controlKickout() {
        super.showOutByAnotherDialog();
    }

    @Override
    protected void exitConference() {

    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.tv_num1) {
            updateShowPhoneNumber("1");
        } else if (viewId == R.id.tv_num2) {
            updateShowPhoneNumber("2");
        } else if (viewId == R.id.tv_num3) {
            updateShowPhoneNumber("3");
        } else if (viewId == R.id.tv_num4) {
            updateShowPhoneNumber("4");
        } else if (viewId == R.id.tv_num5) {
            updateShowPhoneNumber("5");
        } else if (viewId == R.id.tv_num6) {
            updateShowPhoneNumber("6");
        } else if (viewId == R.id.tv_num7) {
            updateShowPhoneNumber("7");
        } else if (viewId == R.id.tv_num8) {
            updateShowPhoneNumber("8");
        } else if (viewId == R.id.tv_num9) {
            updateShowPhoneNumber("9");
        } else if (viewId == R.id.tv_num_p1) {
            updateShowPhoneNumber("#");
        } else if (viewId == R.id.tv_num0) {
            updateShowPhoneNumber("0");
        } else if (viewId == R.id.tv_num_p2) {
            // If the last character is a space, it is removed together with the character before
            // it, so a separator never remains at the end: "138 " becomes "13". The clamps keep a
            // lone " " from producing a negative index.
            String number = tv_dailing.getText().toString();
            if (number.length() > 0) {
                if (!" ".equals(number.substring(number.length() - 1))) {
                    tv_dailing.setText(number.substring(0, (number.length() - 1 < 0) ? 0 : number.length() - 1));
                } else {
                    tv_dailing.setText(number.substring(0, (number.length() - 2 < 0) ? 0 : number.length() - 2));
                }
            }
        } else if (viewId == R.id.title_tv) {//国家代码切换
            // Request code 1 is the value onActivityResult checks before reading the chosen code.
            Intent intent = new Intent(getActivity(), SelectAreaCodeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode && 1 == requestCode) {
            if (null != data && data.hasExtra("country_code")) {
                // The code is stored even when empty. The formatter reset and the title update
                // happen only for a non-empty code.
                mAreaCode = data.getStringExtra("country_code");//拨打时国家代码
                if (!TextUtils.isEmpty(mAreaCode)) {
                    // Nulling the formatter makes the next getFormatter call build one for the new
                    // code's region.
                    formatter = null;//重置号码格式化者
                    if (DEFAULT_AREA_CODE.equals(mAreaCode)) {
                        titleText.setText(R.string.gsdk_control_default_area_code);
                    } else {
                        titleText.setText(mAreaCode);
                    }
                }
            }
        }
    }

    /**
     * 键盘输入的字符串
     */
    private void updateShowPhoneNumber(String preString) {
        String conTent = tv_dailing.getText().toString();
        // Appends one key's character to the current text. No formatting happens here.
        tv_dailing.setText(String.format(LocaleUtils.getUserLocale(QSRemoteControllerSDK.getContext()), "%s%s", conTent, preString));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Fills the field with the tapped history entry. The field's old content is replaced, not
        // appended to.
        String phoneNumber = mPhoneNumberList.get(position);
        tv_dailing.setText(phoneNumber);
    }

    @Override
    public void reConnected() {

    }

    /**
     * 带格式化功能的文本输入
     */
    public class PhoneNumberTextWatcher implements TextWatcher {
        /**
         * Scratch values for a single onTextChanged pass. formattedPhoneNumber is reset to null at
         * the end of each pass.
         */
        private String unformattedPhoneNumber;
        private String formattedPhoneNumber;
        /**
         * Re-entry guard: the setText calls below fire onTextChanged again, and this flag makes
         * that nested call return at once.
         */
        private boolean isInAfterTextChanged = false;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
        }

        @Override
        public synchronized void onTextChanged(CharSequence s, int start, int before, int count) {
            if (isInAfterTextChanged) {
                return;
            }
            isInAfterTextChanged = true;

            if (s.length() > 0) {
                CLogCatAdapter.i("AsYouTypeFormatter - source", s.toString());

                // Text containing # is written back as it is, without formatting.
                if (s.toString().contains("#")) {
                    tv_dailing.setText(s.toString());
                } else {
                    // Keeps only digits and dots and feeds them to the formatter one at a time.
                    // The last output is the formatted form of the whole string.
                    unformattedPhoneNumber = s.toString().replaceAll("[^\\d.]", "");
                    for (int i = 0; i < unformattedPhoneNumber.length(); i++) {
                        formattedPhoneNumber = getFormatter().inputDigit(unformattedPhoneNumber.charAt(i));
                        CLogCatAdapter.i("AsYouTypeFormatter - formatted", formattedPhoneNumber);
                    }
                    CLogCatAdapter.i("AsYouTypeFormatter - source after loop", s.toString());

                    // If nothing survived the filter, formattedPhoneNumber is still null here, and
                    // the field is cleared.
                    tv_dailing.setText(formattedPhoneNumber);
                    // Clearing makes the next pass format from scratch instead of adding to digits
                    // fed earlier.
                    getFormatter().clear();
                }
            }

            // The flag is reset only after setText, so the nested callbacks triggered above are
            // skipped.
            formattedPhoneNumber = null;
            isInAfterTextChanged = false;
        }
    }
}
