/*
 * Lets the user search the applications passed in through the starting intent and open the chosen
 * one. initData flattens the grouped application lists from the HomeModel extra into one list and
 * gives it to a SearchItemAdapter. Each edit of the input runs the adapter's Filter, and the empty
 * view and delete icon follow the result. A tapped row is taken from the adapter's filtered list
 * and opened in one of three ways, depending on its application type. The activity then closes.
 */
package cn.dranevex.mobileoa.ui.acttivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.dranevex.mobileoa.R;
import cn.dranevex.mobileoa.adapter.SearchItemAdapter;
import cn.dranevex.mobileoa.model.AllApplicationList;
import cn.dranevex.mobileoa.model.ApplicationModel;
import cn.dranevex.mobileoa.model.HomeModel;
import cn.dranevex.mobileoa.protocol.enums.TodoStatus;
import cn.dranevex.mobileoa.support.ActSkip;
import cn.dranevex.mobileoa.ui.BaseActivity;
import cn.dranevex.mobileoa.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索菜单项
 */

public class SearchItemActivity extends BaseActivity implements View.OnClickListener {

    private EditText etInput;
    private ImageView ivDelete;
    private TextView tvCancle;
    private ListView lvContent;
    private LinearLayout llEmpty;
    private HomeModel model;
    private SearchItemAdapter adapterContent;
    /**
     * Every application from all groups, in group order. It stays empty when the extra is missing,
     * and then no adapter is created.
     */
    private List<ApplicationModel> newlist;

    /**
     * Groups as received. Only set when the extra and its list are both non-null.
     */
    private List<AllApplicationList> allApplicationList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_item);
        // initLayout must run first, because initData sets the adapter on lvContent.
        initLayout();
        initData();
    }

    private void initLayout() {
        etInput = (EditText) findViewById(R.id.search_item_et_input);
        etInput.addTextChangedListener(textWatcher);

        ivDelete = (ImageView) findViewById(R.id.search_item_iv_delete);
        ivDelete.setOnClickListener(this);
        // Hidden until text is typed. onTextChanged shows it for non-empty input.
        ivDelete.setVisibility(View.GONE);

        tvCancle = (TextView) findViewById(R.id.search_item_tv_cancle);
        tvCancle.setOnClickListener(this);

        lvContent = (ListView) findViewById(R.id.search_item_lv_content);
        lvContent.setOnItemClickListener(itemClickListener);

        llEmpty = (LinearLayout) findViewById(R.id.search_item_ll_empty);
    }

    private void initData() {
        newlist = new ArrayList<>();

        Intent intent = getIntent();
        // The key must match the one the sender used, or model is null and the list stays empty.
        model = (HomeModel) intent.getSerializableExtra("Applications_data");
        if (model != null && model.getAllApplicationList() != null) {
            allApplicationList = model.getAllApplicationList();
            for (AllApplicationList list : allApplicationList) {
                // Each group's detail list must be non-null, or the loop throws. The local model
                // hides the field of the same name inside this loop.
                for (ApplicationModel model : list.getApplicationDetailList()) {
                    newlist.add(model);
                }
            }
        }

        // With no applications, adapterContent stays null. The text watcher checks for this, and
        // the list has no rows to click.
        if (newlist.size() > 0) {
            adapterContent = new SearchItemAdapter(this, newlist);
            lvContent.setAdapter(adapterContent);
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes the adapter's filtered list, not newlist. After a filter leaves
            // three matches, row 2 is the third match.
            ApplicationModel model = adapterContent.getFilterList().get(position);
            int applicationType = model.getApplicationType();

            Log.e("applicationType", "applicationType" + applicationType);

            if (applicationType == ApplicationModel.APPLICATION_TYPE_WEBVIEW) {
                Log.e("appUrl添加token之前", model.getApplicationUrl());
                // The stored URL is passed through AppUtil.getUrl before the web view opens it.
                String appUrl = AppUtil.getUrl(SearchItemActivity.this, model.getApplicationUrl());
                Log.e("appUrl", appUrl);
                ActSkip.toWebView(SearchItemActivity.this, getString(R.string.home), model.getApplicationName(), appUrl);
            } else if (applicationType == ApplicationModel.APPLICATION_TYPE_GAIYA_WEBVIEW) {
                String applicationUrl = model.getApplicationUrl();
                Log.e("appUrl", applicationUrl);
                // This type opens OfficeRecordActivity with the URL as stored, under the
                // "webViewUrl" extra.
                Intent intent = new Intent(SearchItemActivity.this, OfficeRecordActivity.class);
                intent.putExtra("webViewUrl", applicationUrl);
                startActivity(intent);
            } else {
                String applicationUrl = model.getApplicationUrl();
                // Any other type stores two values separated by a comma. Without a comma nothing
                // opens, and the early return also skips finish.
                if (TextUtils.isEmpty(applicationUrl) || !applicationUrl.contains(",")) {
                    return;
                }
                // The comma check guarantees at least two parts, so split[1] exists. A limit of -1
                // keeps trailing empty parts: "a," gives "a" and "". For "x,y,z", only "x" and "y"
                // are used.
                String[] split = applicationUrl.split(",", -1);
                ActSkip.toTodoList(SearchItemActivity.this, "待审批", TodoStatus.UNAPPROVE.ordinal(), split[0], split[1]);
            }
            // Reached after any of the three launches, so the search screen leaves the back stack.
            SearchItemActivity.this.finish();
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The adapter only exists when there are applications to search
            if (adapterContent != null) {
                // Filtering runs off the UI thread. The listener fires after the results are
                // published, so getCount already reflects the new matches.
                adapterContent.getFilter().filter(s.toString(), new Filter.FilterListener() {
                    @Override
                    public void onFilterComplete(int count) {
                        // The empty view shows when no item matches.
                        if (adapterContent.getCount() == 0) {
                            llEmpty.setVisibility(View.VISIBLE);
                        } else {
                            llEmpty.setVisibility(View.GONE);
                        }
                    }
                });
            }
            // The delete icon is shown only while the input has text.
            if (s.length() > 0) {
                ivDelete.setVisibility(View.VISIBLE);
            } else {
                ivDelete.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The empty view shows when there is no adapter; otherwise the filter callback sets it.
            if (adapterContent == null) {
                llEmpty.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Left empty; setup happens in initLayout and initData, called from onCreate.
     */
    @Override
    public void initView() {

    }

    @Override
    public void loadDataAndShowUi() {

    }

    @Override
    public void registerListener() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_item_tv_cancle:
                finish();
                break;
            case R.id.search_item_iv_delete:
                // Clearing the text fires the text watcher. That resets the filter to the full
                // list and hides the delete icon.
                etInput.setText("");
                break;
            default:
                break;
        }
    }
}
