/*
 * Shows a read-only screen of key/value rows passed in by intent. The "title" extra goes to the
 * title bar, and each entry of the serializable "data" extra becomes one item view, stacked in a
 * vertical layout. onCreate reads both extras before initView and loadDataAndShowUi, since those
 * use them. initView must run first so that rootLayout exists when the rows are added.
 */
package cn.dranevex.mobileoa.ui.acttivity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;

import cn.dranevex.mobileoa.R;
import cn.dranevex.mobileoa.model.TodoDetailBPMAttributeTabModel;
import cn.dranevex.mobileoa.ui.BaseActivity;
import cn.dranevex.mobileoa.view.ApprovedShowItemNewView;
import cn.dranevex.mobileoa.view.TabBarView;

import java.util.List;

public class TodoDetailListShowActivity extends BaseActivity {

    private String title;
    private List<TodoDetailBPMAttributeTabModel> attributes;
    private TabBarView titleBar;
    private LinearLayout rootLayout;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getIntent().getStringExtra("title");
        // Unchecked cast; a missing extra leaves attributes null, which loadDataAndShowUi treats
        // as nothing to show.
        attributes = (List<TodoDetailBPMAttributeTabModel>) getIntent().getSerializableExtra("data");
        setContentView(R.layout.act_todo_detail_list_show_layout);
        initView();
        loadDataAndShowUi();
        registerListener();
    }

    @Override
    public void initView() {
        titleBar = (TabBarView) findViewById(R.id.act_todo_detail_title);
        rootLayout = (LinearLayout) findViewById(R.id.act_todo_detail_content_layout);
        titleBar.mTvTitle.setText(title);
        titleBar.setBackListener(_backListener);
    }

    @Override
    public void loadDataAndShowUi() {
        // With no data the content area stays empty, but the title bar and its back button still
        // work.
        if(null == attributes){
            return;
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // LayoutParams takes raw pixel values, so this margin is 20 pixels rather than 20 dp.
        params.topMargin = 20;
        LinearLayout attributeLayout = new LinearLayout(context);
        attributeLayout.setOrientation(LinearLayout.VERTICAL);
        attributeLayout.setLayoutParams(params);
        // Rows keep list order: each entry's key becomes the item title and its value the item
        // content.
        for (int i=0;i<attributes.size();i++){
            final ApprovedShowItemNewView proceedItemView = new ApprovedShowItemNewView(context);
            proceedItemView.setItemTitle(attributes.get(i).key);
            proceedItemView.setItemContent(attributes.get(i).value);
            attributeLayout.addView(proceedItemView);
        }
        rootLayout.addView(attributeLayout, params);
    }

    @Override
    public void registerListener() {

    }

    /**
     * The back button only closes the screen and sets no result.
     */
    private View.OnClickListener _backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };


}
