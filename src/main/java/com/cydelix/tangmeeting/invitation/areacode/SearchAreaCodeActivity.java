/*
 * Filters the area-code list handed over by AreaCodeActivity as the user types, and returns the
 * entry the user taps. Every text change rebuilds the result list through filterData and installs
 * a fresh SortAdapter. A row tap hides the keyboard and finishes with the SortModel under
 * "AREA_CODE_SORT_MODEL". The cancel view finishes without setting a result, so the caller's
 * RESULT_OK check does not pass.
 */
package com.cydelix.tangmeeting.invitation.areacode;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cydelix.core.base.BaseToolbarActivity;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.components.ClearEditText;

import java.util.ArrayList;
import java.util.List;

public class SearchAreaCodeActivity extends BaseToolbarActivity {
    private ClearEditText searchCet;
    private ListView resultLv;
    private List<SortModel> mSourceDateList;
    private SortAdapter adapter;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_area_code;
    }

    @Override
    protected void initViews() {
        searchCet = (ClearEditText) findViewById(R.id.et_search);
        resultLv = (ListView) findViewById(R.id.id_search_area_code_lv);
        // The list arrives as the "SourceDateList" extra, and filterData iterates over it, so this
        // screen must be started with that extra.
        mSourceDateList = (List<SortModel>) getIntent().getSerializableExtra("SourceDateList");

        // 获取文本输入的监听
        searchCet.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                filterData(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        findViewById(R.id.id_address_search_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //列表点击监听
        resultLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                //点击需要跳转
                if (adapter == null) return;
                SortModel sortModel = adapter.getItem(position);
                if (sortModel == null) return;
                SearchAreaCodeActivity.this.hideInputMethodPanel();
                Intent intent = new Intent();
                intent.putExtra("AREA_CODE_SORT_MODEL", sortModel);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     */
    private void filterData(CharSequence filterStr) {

        List<SortModel> filterDateList = new ArrayList<SortModel>();

        // Empty input shows an empty list, not the full source list.
        if (TextUtils.isEmpty(filterStr)) {
            adapter = new SortAdapter(this, filterDateList);
            resultLv.setAdapter(adapter);
            return;
        } else {
            // An entry matches if its lowercased name contains the lowercased query, or its pinyin
            // contains the lowercased query, or its code contains the query as typed. The first
            // test that matches adds the entry, so each entry is added at most once. For example,
            // "86" can match by code, and "Zh" is lowered to "zh" and can match a pinyin.
            String lowerStr = filterStr.toString().toLowerCase();
            for (SortModel sortModel : mSourceDateList) {
                String name = sortModel.getName().toLowerCase();
                if (name.contains(lowerStr)) {
                    filterDateList.add(sortModel);
                } else if (sortModel.getPinyin().contains(lowerStr)) {
                    filterDateList.add(sortModel);
                } else if (sortModel.getCode().contains(filterStr)) {
                    filterDateList.add(sortModel);
                }
            }
        }

        // Results keep the source order, so SortAdapter shows a letter header at the first result
        // of each letter.
        adapter = new SortAdapter(this, filterDateList);
        resultLv.setAdapter(adapter);
    }
}
