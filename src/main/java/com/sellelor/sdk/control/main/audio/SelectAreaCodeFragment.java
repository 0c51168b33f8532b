/*
 * Shows a searchable list of area codes read from a string-array resource, sorted with
 * PinyinComparator and indexed by a SideBar letter strip. setupListeners parses the array into
 * SortModel rows with filledData, sorts them and hands them to SortAdapter. Typing, or pressing
 * the search key, runs filterData, which narrows mSourceDateList and pushes the result into the
 * same adapter. Tapping a row sends a code and a display label to the presenter stored by
 * setPresenter, so setPresenter must have been called before any row is clicked. The comparator
 * created in setupViews must exist before setupListeners sorts the list.
 */
package com.sellelor.sdk.control.main.audio;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ZalneTia.LogCatAdapter.CLogCatAdapter;
import com.sellelor.sdk.control.QSRemoteControllerSDK;
import com.sellelor.sdk.control.R;
import com.sellelor.sdk.control.components.ClearEditText;
import com.sellelor.sdk.control.components.SideBar;
import com.sellelor.sdk.control.core.base.BaseFragment;
import com.sellelor.sdk.control.core.base.IPresenter;
import com.sellelor.sdk.control.util.CommonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class SelectAreaCodeFragment extends BaseFragment implements TextView.OnEditorActionListener, AreaCodeContract.View {

    private AreaCodeContract.Presenter mPresenter;

    ClearEditText searchEditText;
    ListView areaCodeListView;
    SideBar sideBar;
    private View mView;
    private List<SortModel> mSourceDateList;
    private SortAdapter adapter;
    private PinyinComparator pinyinComparator;

    public static SelectAreaCodeFragment newInstance() {
        return (new SelectAreaCodeFragment());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the field already holds 0x02 while the base onCreate
        // runs; getMode separately returns 0x01.
        this.mode = 0x02;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        // With attachToRoot true, inflate returns contentFrame itself, so the later lookups search
        // contentFrame. This is also why setContentView has nothing left to do.
        mView = inflater.inflate(R.layout.gsdk_control_fragment_register_areacode, contentFrame, true);

        searchEditText = (ClearEditText) mView.findViewById(R.id.id_area_code_search_cet);
        areaCodeListView = (ListView) mView.findViewById(R.id.id_area_code_lv);
        sideBar = (SideBar) mView.findViewById(R.id.id_area_code_sb);

        return mView;
    }

    @Override
    protected void setupViews() {
        this.searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        this.searchEditText.setOnEditorActionListener(this);
        this.layoutInflater = getActivity().getLayoutInflater();
        this.pinyinComparator = new PinyinComparator();
    }

    @Override
    protected void setupListeners() {
        //实现右侧字体在中间显示，检索到该首字母的索引位置，然后左侧显示这行
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {

                // Only the first character of the touched letter is used. A result of -1 means no
                // row belongs to that section, and the list is left where it is.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    areaCodeListView.setSelection(position);
                }
            }
        });
        //国家代码 列表点击事件
        areaCodeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is looked up through the adapter, which holds the list most recently
                // passed to updateListView, not through mSourceDateList.
                SortModel sortModel = (SortModel) adapter.getItem(position);

                if (sortModel != null) {

                    //中国区号显示地区名称，其它显示区号
                    if (sortModel.getCode().equals("+86") || sortModel.getCode().equals("086")) {
                        mPresenter.selectedAreaCode(sortModel.getCode(), sortModel.getName());
                    } else {
                        mPresenter.selectedAreaCode(sortModel.getCode(), sortModel.getCode());
                    }
                }
            }
        });

        //列表的数据
        mSourceDateList = filledData(
            QSRemoteControllerSDK.getContext().getResources().getStringArray(R.array.gsdk_control_global_code));
        // 根据a-z进行排序源数据
        Collections.sort(mSourceDateList, pinyinComparator);
        // The adapter is built only after the sort, so its first display is already in sort order.
        adapter = new SortAdapter(getActivity(), mSourceDateList);
        areaCodeListView.setAdapter(adapter);

        //根据输入框输入值的改变来过滤搜索
        searchEditText.addTextChangedListener(new TextWatcher() {

            // Filtering runs on every keystroke. It reads the field's full text rather than the
            // changed range.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
                filterData(searchEditText.getText().toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected String getTitle() {
        return null;
    }

    @Override
    protected void setContentView(View contentView) {
        // 控件已在initView中获取
    }

    @Override
    protected void goBack2() {
        // Going back finishes the whole hosting activity, not just this fragment.
        getActivity().finish();
    }

    @Override
    protected void initToolBar(View view) {

    }

    @Override
    protected int getMode() {
        return 0x01;
    }

    @Override
    protected TOOL_BAR_TYPE getToolBarType() {
        return TOOL_BAR_TYPE.NO_TOOL_BAR;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            CLogCatAdapter.d("action search", searchEditText.getText().toString());
            filterData(searchEditText.getText().toString());
        }
        // Returns true for every action id, so the editor event is consumed even when it is not a
        // search.
        return (true);
    }

    @Override
    protected void exitConference() {

    }

    @Override
    protected void refreshView() {

    }

    @Override
    protected IPresenter getPresenter() {
        return (this.mPresenter);
    }

    @Override
    protected void onBackKeyClick() {

    }

    /**
     * <li>填充list数据
     * @param date list数据
     * @return 处理后的list数据
     */
    private List<SortModel> filledData(String[] date) {
        // Each entry is split at its first "+". For example, "Canada+1" gives name "Canada" and
        // code "+1". An entry with no "+" keeps its whole text as the name and gets code "+",
        // which is still non-blank, so it is kept. An entry that starts with "+" has a blank name
        // and is skipped.
        List<SortModel> mSortList = new ArrayList<SortModel>();

        for (int i = 0; i < date.length; i++) {
            if (StringUtils.isNotBlank(date[i])) {
                String name = StringUtils.substringBefore(date[i], "+");
                String phoneCode = "+" + StringUtils.substringAfter(date[i], "+");

                if (StringUtils.isNotBlank(name) && StringUtils.isNotBlank(phoneCode)) {
                    SortModel sortModel = new SortModel();
                    sortModel.setName(name);
                    sortModel.setCode(phoneCode);
                    // 汉字转换成拼音
                    String pinyin = CharacterParser.getInstance().getSelling(name);
                    // The first letter of the pinyin is upper-cased. For example, pinyin
                    // "zhongguo" gives "Z". Any result outside A–Z is grouped under "#".
                    String sortString = pinyin.substring(0, 1).toUpperCase();

                    // 正则表达式，判断首字母是否是英文字母
                    if (sortString.matches("[A-Z]")) {
                        sortModel.setSortLetters(sortString.toUpperCase());
                    } else {
                        sortModel.setSortLetters("#");
                    }

                    mSortList.add(sortModel);
                }
            }
        }
        return mSortList;

    }

    /**
     * <li>根据输入框中的值来过滤数据并更新ListView
     */
    private void filterData(String filterStr) {
        // An empty filter reuses mSourceDateList itself rather than a copy, so the sort below
        // reorders the source list in place.
        List<SortModel> filterDateList = new ArrayList<SortModel>();

        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = mSourceDateList;
        } else {
            filterDateList.clear();
            for (SortModel sortModel : mSourceDateList) {
                String name = sortModel.getName();
                // A row matches if the filter appears anywhere in the name, or if the name's
                // pinyin starts with the filter. Both checks are case-sensitive.
                if (name.indexOf(filterStr) != -1
                    || CharacterParser.getInstance().getSelling(name).startsWith(filterStr)) {
                    filterDateList.add(sortModel);
                }
            }
        }

        // 根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator);
        adapter.updateListView(filterDateList);
    }

    /**
     * <li>设置presenter
     */
    @Override
    public void setPresenter(@NonNull AreaCodeContract.Presenter presenter) {
        this.mPresenter = CommonUtil.checkNotNull(presenter);
    }
}
