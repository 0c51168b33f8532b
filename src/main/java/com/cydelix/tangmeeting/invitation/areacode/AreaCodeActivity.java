/*
 * Lets the user pick a country calling code from a list built from a string-array resource and
 * returns the choice to the caller as a result. initViews parses the array into SortModel items
 * and shows them through SortAdapter. It also wires a side letter bar so that touching a letter
 * jumps to the first row with that letter. Tapping a row, or picking one in SearchAreaCodeActivity
 * (which receives the whole list), ends this screen with the chosen SortModel under the extra
 * "AREA_CODE_SORT_MODEL".
 */
package com.cydelix.tangmeeting.invitation.areacode;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cydelix.core.base.BaseToolbarActivity;
import com.cydelix.core.base.IPresenter;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.components.SideBar;

import java.util.ArrayList;

public class AreaCodeActivity extends BaseToolbarActivity {

    /**
     * Request code used to recognise the search screen's result in onActivityResult.
     */
    private final int REQUEST_CODE_SEARCH = 2;
    private ListView list;
    private SortAdapter adapter;
    private ArrayList<SortModel> mSourceDateList;
    protected LayoutInflater inflater;

    @Override
    protected int getLayoutId() {
        return R.layout.gnet_activity_area_code;
    }

    @Override
    protected void initViews() {

        list = (ListView) findViewById(R.id.id_area_code_lv);
        SideBar sideBar = (SideBar) findViewById(R.id.id_area_code_sb);

        inflater = getLayoutInflater();

        //设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                // getPositionForSection returns -1 when no row has the touched letter, and then
                // the list stays where it is. The adapter is created later in initViews, but this
                // listener only fires on a touch after setup has finished.
                if (position != -1) {
                    list.setSelection(position);
                }

            }
        });

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //点击需要跳转
                SortModel sortModel = adapter.getItem(position);
                if (sortModel != null) {
                    // The result carries the SortModel itself, and the caller reads it from
                    // "AREA_CODE_SORT_MODEL".
                    Intent intent = new Intent();
                    intent.putExtra("AREA_CODE_SORT_MODEL", sortModel);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        String[] countries = this.getResources().getStringArray(R.array.gnet_global_code);

        // Each array entry must hold at least three comma-separated fields; see filledData.
        mSourceDateList = filledData(countries);

        adapter = new SortAdapter(this, mSourceDateList);
        list.setAdapter(adapter);

        //搜索框点击事件，跳转到搜索页面
        findViewById(R.id.id_layout_search_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击需要跳转
                Intent intent = new Intent(AreaCodeActivity.this, SearchAreaCodeActivity.class);
                // The full parsed list goes to the search screen, which filters it locally and
                // reads it back with getSerializableExtra.
                intent.putExtra("SourceDateList", mSourceDateList);
                startActivityForResult(intent, REQUEST_CODE_SEARCH);
            }
        });
    }

    @Override
    protected IPresenter createPresenter() {

        return presenter;
    }

    /**
     * 为ListView填充数据
     */
    private ArrayList<SortModel> filledData(String[] data) {
        ArrayList<SortModel> mSortList = new ArrayList<SortModel>();

        for (int i = 0; i < data.length; i++) {
            // The fields are name, code and pinyin, in that order. An entry with fewer than three
            // fields throws ArrayIndexOutOfBoundsException, and an empty pinyin makes substring
            // throw.
            String[] countryStr = data[i].split(",");

            SortModel sortModel = new SortModel();
            sortModel.setName(countryStr[0]);
            sortModel.setCode(countryStr[1]);
            sortModel.setPinyin(countryStr[2]);
            // The section letter is the uppercased first character of the pinyin, so pinyin
            // "zhongguo" gives "Z". SortAdapter shows headers by this letter, and the side bar
            // jumps by it.
            String sortString = countryStr[2].substring(0, 1).toUpperCase();
            sortModel.setSortLetters(sortString);
            mSortList.add(sortModel);
        }
        return mSortList;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // A pick made in the search screen is forwarded unchanged under the same key, so the
        // caller gets one result format whether the user tapped a row here or searched.
        if (requestCode == REQUEST_CODE_SEARCH && resultCode == RESULT_OK) {
            Intent intent = new Intent();
            intent.putExtra("AREA_CODE_SORT_MODEL", data.getSerializableExtra("AREA_CODE_SORT_MODEL"));
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected int getLayoutMode() {
        return 2;
    }

}
