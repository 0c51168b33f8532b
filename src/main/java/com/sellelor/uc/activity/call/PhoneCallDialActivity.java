/*
 * Implements a dial-pad screen where the user types a number, sees matching call records and phone
 * contacts beneath it, and can pick a country code. Each edit of the number box goes through
 * afterTextChanged, which cancels the previous search and starts a DataloadTask on the common
 * thread pool; its onPostExecute fills the adapter on the UI thread. At creation another
 * DataloadTask reads the last saved country code and hands it to initCountryCode for the title.
 * The shared fields are mSearchTask, selectCountryCode and instance, and instance is nulled in
 * onDestroy so late callbacks can bail out.
 */
package com.sellelor.uc.activity.call;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.activity.contact.PhoneBookActivity;
import com.sellelor.uc.activity.login.CountryCodeSelectActivity;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.db.DeviceDBHelper;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DeviceUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.base.util.ViewUtil;
import com.sellelor.uc.biz.call.CallManager;
import com.sellelor.uc.biz.call.CallRecord;
import com.sellelor.uc.biz.call.LocalAddrCheckTask;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterMgr;
import com.sellelor.uc.biz.contact.PhoneBookMgr;
import com.sellelor.uc.biz.contact.PhoneContacter;
import com.sellelor.uc.biz.settings.CountryCode;

import java.util.List;

/**
 * Acts as the text watcher of the number box, the click listener of the header views, and the
 * callback target of both the dial-pad fragment and the search adapter, so all user input ends up
 * in this class.
 */
public class PhoneCallDialActivity extends BaseActivity implements TextWatcher, View.OnClickListener,
        DialpadFragment.OnDialpadFragmentInteractionListener, DialpadSearchAdapter.SearchItemListener
{
    private static final String TAG = "PhoneCallDialActivity";

    /**
     * Request codes that onActivityResult switches on; they must stay distinct so each result
     * reaches its own branch.
     */
    private static final int REQUESTCODE_SELECT_COUNTRY_CODE = 1;
    private static final int REQUESTCODE_ADDLOCAL_CONTACTER = 2;

    private RecyclerView mListView;
    private DialpadSearchAdapter mAdapter;
    private EditText mPhoneNumEdit;
    private TextView mCountryCodeTV;
    /**
     * Stays null until a stored country code has loaded or the selection screen returns one.
     */
    private CountryCode selectCountryCode;
    private DialpadFragment mDialpadView;
    /**
     * Holds only the newest search; each keystroke cancels it and replaces it.
     */
    private DataloadTask mSearchTask;

    private ImageView mBackBtn;
    private TextView mTitleTV;
    private ImageView localAddrBtn;
    private ImageView mPhoneBookBtn;
    /**
     * Set in onCreate and nulled in onDestroy; it also serves as the Context for the adapter and
     * the database lookup.
     */
    private Context instance;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initView, because every findViewById there and the
        // fragment lookup depend on it.
        setContentView(R.layout.call_dialpad);
        instance = this;
        LogUtil.i(TAG, "onCreate");
        // Keeps the system keyboard hidden on entry, since digits come from the dial-pad fragment.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Order matters: initListener needs mListView from initView, and initData needs mListView
        // and mTitleTV.
        initView();
        initListener(); // 初始化监听器
        initData(); // 初始化数据
    }

    /**
     * 界面初始化
     */
    private void initView()
    {

        mDialpadView = (DialpadFragment) getFragmentManager().findFragmentById(
                R.id.uc_phone_dialpad_view);
        mListView = (RecyclerView) findViewById(R.id.uc_phone_contacts_view);

        // Both localAddrBtn and mPhoneBookBtn are looked up from the same id, common_option_btn,
        // so onClick handles taps on it in the common_option_btn branch.
        localAddrBtn = (ImageView) findViewById(R.id.common_option_btn);
        localAddrBtn.setImageResource(R.drawable.phone_addressbook_icon);
        localAddrBtn.setOnClickListener(this);
        mPhoneBookBtn = (ImageView) findViewById(R.id.common_option_btn);
        mPhoneBookBtn.setImageResource(R.drawable.phone_addressbook_icon);
        mPhoneBookBtn.setOnClickListener(this);
        mPhoneBookBtn.setVisibility(View.VISIBLE);

        mPhoneNumEdit = (EditText) findViewById(R.id.uc_phone_call_number_edit);
        mPhoneNumEdit.addTextChangedListener(this);
        mBackBtn = (ImageView) findViewById(R.id.common_back_btn);
        mBackBtn.setVisibility(View.VISIBLE);
        mBackBtn.setOnClickListener(this);

        mTitleTV = (TextView) findViewById(R.id.common_title_tv);
        mTitleTV.setOnClickListener(this);
        mCountryCodeTV = (TextView) findViewById(R.id.uc_phone_call_countrycode_edit);
        // Hidden until the typed input starts with a digit; afterTextChanged toggles it.
        mCountryCodeTV.setVisibility(View.INVISIBLE);

        mDialpadView.showDialPanel();

        // Puts the caret at the start and turns off the soft keyboard for this box, so only the
        // dial pad feeds it.
        mPhoneNumEdit.setSelection(0);
        ViewUtil.disableShowSoftInput(mPhoneNumEdit);

    }

    /**
     * Created in initListener and fed every touch on the result list.
     */
    private GestureDetector detector;
    /**
     * Hides the dial pad when the user drags over the list outside the pad while the pad is
     * showing. The vertical step must exceed 10 px: distanceY -15 gives 15, which hides it, while
     * 5 leaves it.
     */
    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener(){  
        @Override  
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,  
                float distanceY) {          
            //判断此次滑动事件是否发生在拨号盘外部
            if (!mDialpadView.isPointInDialpad(e2.getRawX(), e2.getRawY()) && mDialpadView.isDialpadShowing())
            {
                //判断y方向的滑动距离
                if (Math.abs(distanceY) > 10)
                {
                    mDialpadView.hideDialPanel();   //隐藏拨号盘
                }
            }
            // The superclass returns false here, so the scroll is not marked as consumed by this
            // listener.
            return super.onScroll(e1, e2, distanceX, distanceY);  
        }    
    };

    @SuppressLint("ClickableViewAccessibility")
    private void initListener()
    {
        detector = new GestureDetector(gestureListener);
        // The list's touches go to the gesture detector, and its return value becomes onTouch's
        // result.
        mListView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return detector.onTouchEvent(event);
            }
        });

        // 界面默认使用媒体音量流
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    private void initData()
    {
        LinearLayoutManager layoutManager = new LinearLayoutManager(instance);
        // The adapter is created here but only attached to the list in handleLoadResult, once the
        // first search result arrives.
        mListView.setLayoutManager(layoutManager);
        mAdapter = new DialpadSearchAdapter(instance);
        mAdapter.setListener(this);

        // 对缓存的国家码信息进行初始化显示
        DataloadTask task = new DataloadTask(DataloadTask.LOADTYPE_COUNTRY_CODE);
        // Runs the country-code lookup off the UI thread; the result comes back through
        // handleLoadResult into initCountryCode.
        task.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
    }

    /**
     * Shows the chosen country in the title and its code in the label. With null it falls back to
     * a default title string and "+86". A language type of 1 selects the Chinese name, and any
     * other value selects the English one.
     */
    private void initCountryCode(CountryCode countryCode)
    {
        if (countryCode != null)
        {
            selectCountryCode = countryCode;
            if (DeviceUtil.getOsLangugeType() == 1)
                mTitleTV.setText(selectCountryCode.countryCHName);
            else
                mTitleTV.setText(selectCountryCode.countryENName);
            mCountryCodeTV.setText(selectCountryCode.countryCode);
        }
        else
        {
            mTitleTV.setText(R.string.setting_assign_num_default);
            mCountryCodeTV.setText("+86");
        }

        Drawable drawable = getResources().getDrawable(R.drawable.common_more_icon);
        // setCompoundDrawables draws nothing without bounds, so the arrow icon is sized to its
        // minimum width and height first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mTitleTV.setCompoundDrawables(null, null, drawable, null);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        LogUtil.i(TAG, "onDestroy");

        // Lets the LocalAddrCheckTask callback tell that the screen is gone and skip its work.
        instance = null;
        super.onDestroy();
    }

    // 按back键时调用
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The back key is routed to onBackPressed and consumed; every other key falls through to
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            onBackPressed();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    // ------------------------------------------------------------------------
    // 如下为控件的侦听器
    @Override
    public void onClick(View view)
    {
        // Dispatches on the view id: back finishes the screen, the title opens country-code
        // selection, and the option button opens the phone book.
        int viewId = view.getId();
        if (viewId == R.id.common_back_btn)
        {
            onBackPressed();
        }
        else if (viewId == R.id.common_title_tv)
        {
            //国家码选择
            Intent intent = new Intent(this, CountryCodeSelectActivity.class);
            if (selectCountryCode == null)
            {
                intent.putExtra("extra_country_code", selectCountryCode);
            }
            else
            {
                intent.putExtra("extra_country_code", mCountryCodeTV.getText().toString());
            }
            // The selection result comes back in onActivityResult under
            // REQUESTCODE_SELECT_COUNTRY_CODE.
            startActivityForResult(intent, REQUESTCODE_SELECT_COUNTRY_CODE);
        }
        else if (viewId == R.id.common_option_btn)
        {
            // 进入电话簿
            Intent i = new Intent(instance, PhoneBookActivity.class);
            // SINGLE_TOP reuses the phone book if it is already at the top of the stack instead of
            // stacking a second copy.
            i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(i);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }

    @Override
    public void afterTextChanged(Editable s)
    {
        // A null Editable is treated like cleared input.
        String keyword = s != null ? s.toString() : "";

        // A search still running for earlier input must not deliver its results.
        if (mSearchTask != null)
        {
            // cancel(false) does not interrupt the running query, but a cancelled AsyncTask calls
            // onCancelled instead of onPostExecute, so its results never reach the adapter.
            mSearchTask.cancel(false);
        }

        if (TextUtils.isEmpty(keyword))
        {
            // Empty input hides the country code and empties the list without starting a search.
            mCountryCodeTV.setVisibility(View.INVISIBLE);

            // 清除adapter数据并重新刷新
            mAdapter.clear();
        }
        else
        {
            // 查询号码所匹配的联系人
            boolean isNumberChar = Character.isDigit(keyword.charAt(0));
            // The country code is shown only when the first character is a digit: "138" shows it,
            // and "*1" hides it, which also makes getCountryCode return "".
            mCountryCodeTV.setVisibility(isNumberChar ? View.VISIBLE : View.INVISIBLE);
            mAdapter.setKeyword(keyword);
            mSearchTask = new DataloadTask(DataloadTask.LOADTYPE_SEARCH_BY_NUMBER);
            // The keyword becomes the execute parameter, which loadData reads as strings[0].
            mSearchTask.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, keyword);
        }

        // 号码变化时，通知代表拨号盘的Fragment刷新按钮状态
        mDialpadView.onNumberInputChange(keyword);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Dispatches on which screen returned: the country selector, the add-contact menu, or an
        // unexpected code that is only logged.
        if (requestCode == REQUESTCODE_SELECT_COUNTRY_CODE)
        {
            // 国家码选择界面返回
            if (resultCode == RESULT_OK)
            {
                // The selector returns a CountryCode under the same extra key; a null value is
                // logged and the current selection is kept.
                CountryCode code = (CountryCode) data.getSerializableExtra("extra_country_code");
                if (code != null)
                {
                    LogUtil.d(TAG, "onActivityResult-> return countryCode object");
                    selectCountryCode = code;
                    if (DeviceUtil.getOsLangugeType() == 1)
                        mTitleTV.setText(selectCountryCode.countryCHName);
                    else
                        mTitleTV.setText(selectCountryCode.countryENName);
                    mCountryCodeTV.setText(selectCountryCode.countryCode);
                }
                else
                {
                    // 无效的国家码设置
                    LogUtil.w(TAG, "onActivityResult-> invalid countryCode null");
                }
            }
            else if (resultCode == RESULT_CANCELED)
            {
                // 用户取消国家码选择
                LogUtil.i(TAG, "onActivityResult-> user cancel select countryCode");
            }
        }
        else if (requestCode == REQUESTCODE_ADDLOCAL_CONTACTER)
        {
            // 检查输入的号码
            String number = getNumberInput();
            LogUtil.i(TAG, "onActivityResult->start check phoneNumber = %s", number);
            // After the add-contact flow returns, whatever the result code, the current input is
            // checked again in the background.
            executeNumberCheckTask(number);
        }
        else
        {
            LogUtil.w(TAG, "onActivityResult-> unknown requestCode = %d", requestCode);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean isEnableSildingFinishLayout()
    {
        return false;
    }

    /**
     * Runs one of several lookups chosen by loadType. doInBackground passes the execute parameters
     * to loadData, and onPostExecute hands the result to handleLoadResult on the UI thread. The
     * query reads the execute parameters, but result handling reads the constructor extras. This
     * file constructs only LOADTYPE_COUNTRY_CODE and LOADTYPE_SEARCH_BY_NUMBER, neither of which
     * reads extras.
     */
    private class DataloadTask extends AsyncTask<Object, Object, ReturnMessage>
    {

        public static final int LOADTYPE_CONTACTER_BY_PBXNUMBER = 1;
        public static final int LOADTYPE_COUNTRY_CODE = 2;
        public static final int LOADTYPE_CONTACTER_BY_USERID = 3;
        public static final int LOADTYPE_SEARCH_BY_NUMBER = 4;
        public static final int LOADTYPE_PHONECONTACTER_BY_NUMBER = 5;
        public static final int LOADTYPE_CONTACTER_BY_PBXEXT_NUMBER = 6;
        /**
         * Constructor arguments, read only in handleLoadResult by the lookup types that need the
         * queried value again.
         */
        private Object[] extras;

        private int loadType;

        public DataloadTask(int loadType, Object... extras)
        {
            this.loadType = loadType;
            this.extras = extras;
        }

        /**
         * Builds the ReturnMessage for loadType: errorCode 0 with the found object as body on
         * success, -1 when nothing is found or the type is unknown. Search results come straight
         * from CallManager.
         */
        protected ReturnMessage loadData(Object... strings)
        {
            ReturnMessage ret = null;
            switch (loadType)
            {
                case LOADTYPE_CONTACTER_BY_PBXNUMBER:
                {
                    // strings[0] must exist and have the type each case casts to; empty parameters
                    // or the wrong type throw on the worker thread.
                    String pbxNumber = (String) strings[0];
                    ret = ContacterMgr.getInstance().getContacterByPbxNumber(pbxNumber);
                    break;
                }
                case LOADTYPE_CONTACTER_BY_PBXEXT_NUMBER:
                {
                    String pbxNumber = (String) strings[0];
                    ret = ContacterMgr.getInstance().getContacterByPbxExtNumber(pbxNumber);
                    break;
                }
                case LOADTYPE_CONTACTER_BY_USERID:
                {
                    // Needs an Integer; a null would fail while unboxing.
                    int userId = (Integer) strings[0];
                    ret = ContacterMgr.getInstance().getContacterCard(userId);
                    break;
                }
                case LOADTYPE_COUNTRY_CODE:
                {
                    // An empty saved string or a code missing from the device database both yield
                    // -1, which leads to the default title.
                    String countryStr = AppFactory.getSettingsMgr().getLastCountryCode();
                    if (!TextUtils.isEmpty(countryStr))
                    {
                        CountryCode countryCode = DeviceDBHelper.getInstance(instance).getCountryCodeByStr(countryStr);
                        if (countryCode != null)
                        {
                            ret = new ReturnMessage(0, null, countryCode);
                        }
                        else
                        {
                            ret = new ReturnMessage(-1);
                        }
                    }
                    else
                    {
                        ret = new ReturnMessage(-1);
                    }
                    break;
                }
                case LOADTYPE_SEARCH_BY_NUMBER:
                {
                    // String.valueOf accepts any parameter type; a null parameter becomes the text
                    // "null".
                    String number = String.valueOf(strings[0]);
                    ret = CallManager.getInstance().searchRecordsAndPhoneAddrForList(number, false);
                    break;
                }
                case LOADTYPE_PHONECONTACTER_BY_NUMBER:
                {
                    String number = String.valueOf(strings[0]);
                    PhoneContacter contacter = PhoneBookMgr.getInstance().getDataByPhoneNum(number);
                    if (contacter == null)
                    {
                        ret = new ReturnMessage(-1);
                    }
                    else
                    {
                        ret = new ReturnMessage(0, null, contacter);
                    }
                    break;
                }
                default:
                {
                    LogUtil.e(TAG, "doInBackground->unknown loadType: %d", loadType);
                    ret = new ReturnMessage(-1);
                }
            }

            return ret;
        }

        /**
         * Applies a result on the UI thread. Types that need extras log and return early when
         * extras is null or empty, skipping super.onPostExecute.
         */
        protected void handleLoadResult(ReturnMessage ret)
        {
            switch (loadType)
            {
                case LOADTYPE_CONTACTER_BY_PBXNUMBER:
                {
                    if (extras != null && extras.length > 0)
                    {
                        String pbxNumber = String.valueOf(extras[0]);
                        if (ret.isSuccessFul())
                        {
                            Contacter contacter = (Contacter) ret.body;
                        }
                        else
                        {
                            LogUtil.e(TAG, "onPostExecute->query contacter by PBXNumber failure, errorCode: %d",
                                    ret.errorCode);
                        }
                    }
                    else
                    {
                        LogUtil.e(TAG, "onPostExecute->unexpected extras empty:%s", extras);
                        return;
                    }
                    break;
                }

                case LOADTYPE_CONTACTER_BY_PBXEXT_NUMBER:
                    if (extras != null && extras.length > 0)
                    {
                        String pbxNumber = String.valueOf(extras[0]);
                        if (ret.isSuccessFul())
                        {
                            Contacter contacter = (Contacter) ret.body;
                        }
                        else
                        {
                            LogUtil.e(TAG, "onPostExecute->query contacter by pbxExtNumber failure, errorCode: %d",
                                    ret.errorCode);
                        }
                    }
                    else
                    {
                        LogUtil.e(TAG, "onPostExecute->unexpected extras empty:%s", extras);
                        return;
                    }
                    break;

                case LOADTYPE_COUNTRY_CODE:
                {
                    // Both outcomes go through initCountryCode, so the title always gets text and
                    // the arrow icon.
                    if (ret.isSuccessFul())
                    {
                        CountryCode countryCode = (CountryCode) ret.body;
                        initCountryCode(countryCode);
                    }
                    else
                    {
                        initCountryCode(null);
                    }
                    break;
                }
                case LOADTYPE_CONTACTER_BY_USERID:
                {
                    if (extras != null && extras.length > 0)
                    {
                        String userId = String.valueOf(extras[0]);
                        if (ret.isSuccessFul())
                        {
                            Contacter contacter = (Contacter) ret.body;
                        }
                        else
                        {
                            LogUtil.e(TAG, "onPostExecute->query contacter by userid failure, errorCode: %d",
                                    ret.errorCode);
                        }
                    }
                    else
                    {
                        LogUtil.e(TAG, "onPostExecute->unexpected extras empty:%s", extras);
                        return;
                    }
                    break;
                }
                case LOADTYPE_SEARCH_BY_NUMBER:
                {
                    // On success the list's data is replaced. errorCode 158 takes the empty-result
                    // path and clears the list. Any other failure is only logged and leaves the
                    // previous rows showing.
                    if (ret.isSuccessFul())
                    {
                        List items = (List) ret.body;
                        mAdapter.setDataSet(items);
                        // Setting the adapter here is what first attaches it to the list; later
                        // calls rebind the same instance.
                        mListView.setAdapter(mAdapter);
                    }
                    else if (ret.errorCode == 158)
                    {
                        // 清空adapter数据
                        mAdapter.clear();
                        mListView.setAdapter(mAdapter);
                        LogUtil.i(TAG, "onPostExecute->search by number non result");
                    }
                    else
                    {
                        LogUtil.e(TAG, "onPostExecute->search by number failed: %d", ret.errorCode);
                    }
                    break;
                }
                case LOADTYPE_PHONECONTACTER_BY_NUMBER:
                {
                    if (extras != null && extras.length > 0)
                    {
                        String phoneNumber = String.valueOf(extras[0]);
                        if (ret.isSuccessFul())
                        {
                            PhoneContacter contacter = (PhoneContacter) ret.body;
                        }
                        else
                        {
                            LogUtil.e(TAG, "onPostExecute->query contacter by userid failure, errorCode: %d",
                                    ret.errorCode);
                        }
                    }
                    else
                    {
                        LogUtil.e(TAG, "onPostExecute->unexpected extras empty:%s", extras);
                        return;
                    }
                    break;
                }
                default:
                {
                    break;
                }
            }

            super.onPostExecute(ret);
        }

        @Override
        protected ReturnMessage doInBackground(Object... params)
        {
            // Runs on the pool thread passed to executeOnExecutor.
            return loadData(params);
        }

        @Override
        protected void onPostExecute(ReturnMessage result)
        {
            // Runs on the UI thread, so handleLoadResult may touch views.
            handleLoadResult(result);
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

    }

    /**
     * 获取编辑框输入的号码
     */
    private String getNumberInput()
    {
        String code = mCountryCodeTV.getText().toString();
        String number = mPhoneNumEdit.getText().toString();
        // Returns only the typed number without the country code, or "" when the box is empty.
        if (TextUtils.isEmpty(number))
        {
            return "";
        }
        else
        {
            return number;
        }
    }

    /**
     * Returns the label's code only while the label is visible, which afterTextChanged allows only
     * for input starting with a digit. For "5" it returns the code, and for "*" or an empty box it
     * returns "".
     */
    private String getCountryCode()
    {
        CharSequence sequence = mCountryCodeTV.getText();
        String code = sequence.toString();
        if (mCountryCodeTV.getVisibility() == View.VISIBLE)
        {
            return code;
        }

        return "";
    }

    @Override
    public EditText getNumEditView()
    {
        // If called before initView assigns the field, the view is looked up directly from the
        // inflated layout.
        if (mPhoneNumEdit == null)
        {
            return (EditText) findViewById(R.id.uc_phone_call_number_edit);
        }
        else
        {
            return mPhoneNumEdit;
        }
    }

    @Override
    public TextView getCountryCodeTextView()
    {
        // Falls back to a layout lookup under the same condition as getNumEditView.
        if (mCountryCodeTV == null)
        {
            return (TextView) findViewById(R.id.uc_phone_call_countrycode_edit);
        }
        else
        {
            return mCountryCodeTV;
        }
    }

    @Override
    public void onCallBtnClicked()
    {
        String number = getNumberInput();
        // An empty number only shows a toast. Otherwise clearing the box triggers
        // afterTextChanged, which cancels the search, empties the list and tells the dial pad the
        // input is now empty.
        if (TextUtils.isEmpty(number))
        {
            PromptUtil.showToastMessage(getString(R.string.uc_call_empty_number_msg), false);
        }
        else
        {
            mPhoneNumEdit.getEditableText().clear();
        }
    }

    @Override
    public void onAddLocalBtnClicked()
    {
        //没有该本地联系人，将输入的号码添加到联系人中
        String number = getNumberInput();
        // Without a number there is nothing to add, so a toast is shown and no menu opens.
        if (TextUtils.isEmpty(number))
        {
            PromptUtil.showToastMessage(getString(R.string.uc_call_empty_number_msg), false);
            return;
        }

        // REQUESTCODE_ADDLOCAL_CONTACTER routes the menu's result to the branch of
        // onActivityResult that rechecks the number.
        AddPhoneAddrMenu menu = new AddPhoneAddrMenu(this, number, null, true,
                REQUESTCODE_ADDLOCAL_CONTACTER);
        menu.show();
    }

    private void executeNumberCheckTask(String number)
    {
        LocalAddrCheckTask checkTask = new LocalAddrCheckTask(new OnTaskFinishListener<ReturnMessage>()
        {
            @Override
            public void onFinish(ReturnMessage ret)
            {
                // A null instance means onDestroy has already run, so the result is ignored.
                if (instance == null)
                {
                    return;
                }

                LogUtil.i(TAG, "executeNumberCheckTask->invalid reuslt: %d", ret.errorCode);
            }
        });
        // The number is the task's only execute parameter.
        checkTask.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, number);
    }

    @Override
    public void onItemClick(View view, int position)
    {
        LogUtil.i(TAG, "onItemClick->position: %d", position);
        // A missing item at that position is logged and the click is ignored.
        Object item = mAdapter.getItem(position);
        if (item == null)
        {
            LogUtil.w(TAG, "onItemClick->Not found item by position: %d", position);
            return;
        }

        if (item instanceof CallRecord)
        {
            CallRecord record = (CallRecord) item;
            // A call-record row starts a ContacterCallTask on the common pool.
            ContacterCallTask callTask = new ContacterCallTask(2, true, this, record);
            callTask.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
        }
        else if (item instanceof PhoneContacter)
        {
            PhoneContacter contacter = (PhoneContacter) item;
            // For a phone contact, the search number is preferred, and getFirstNumber is used when
            // it is empty.
            String number = TextUtils.isEmpty(contacter.getSearchNumber()) ? contacter.getFirstNumber()
                    : contacter.getSearchNumber();
        }
    }
}
