/*
 * Shows every application group the server returns. onCreate binds the views, sends the request,
 * then wires the back button and the retry hint. The first load and a tap on the hint both call
 * getAllApplication with the same _callback, whose onBegin and onEnd drive the title bar's loading
 * indicator. A non-zero code shows the message as a toast, a null or empty list shows the hint,
 * and otherwise the content is rebuilt as a separator plus one ApplicationView per group.
 */
package cn.dranevex.mobileoa.ui.acttivity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.dranevex.mobileoa.R;
import cn.dranevex.mobileoa.model.AllApplicationModel;
import cn.dranevex.mobileoa.model.ApplicationGroupModel;
import cn.dranevex.mobileoa.model.RootModel;
import cn.dranevex.mobileoa.protocol.IProcotolCallback;
import cn.dranevex.mobileoa.protocol.MobileOAProtocol;
import cn.dranevex.mobileoa.ui.BaseActivity;
import cn.dranevex.mobileoa.view.ApplicationView;
import cn.dranevex.mobileoa.view.FriendlyView;
import cn.dranevex.mobileoa.view.MoaToast;
import cn.dranevex.mobileoa.view.TabBarView;

import java.util.List;

/** 全部应用首页 */

public class AllApplicationActivity extends BaseActivity {
    private static final String TAG = "AllApplicationActivity";

    private TabBarView mTbvBar;//顶部
    private FriendlyView mFvFriendly;//提示语
    private LinearLayout mLlContent;//可滑动

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_application); //绑定xml和Activity
        initView();
        loadDataAndShowUi();
        registerListener();
    }

    @Override
    public void initView() {
        mTbvBar = (TabBarView) findViewById(R.id.tbv_activity_all_application_bar);
        mFvFriendly = (FriendlyView) findViewById(R.id.fv_activity_all_application_friendly);
        mLlContent = (LinearLayout) findViewById(R.id.ll_activity_all_application_content);
    }

    @Override
    public void loadDataAndShowUi() {
        MobileOAProtocol.getInstance().getAllApplication(_callback);
    }

    @Override
    public void registerListener() {
        mTbvBar.setBackListener(backListener);//监听返回键
        mFvFriendly.setOnClickListener(_retry);//加载失败，重新加载
    }

    /**请求失败，重新加载Ui*/
    private View.OnClickListener _retry = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reuses the same callback, so a retry refreshes the layout exactly as the first load
            // did.
            MobileOAProtocol.getInstance().getAllApplication(_callback);

        }
    };

    /**请求数据，并刷新Ui*/
    private IProcotolCallback<RootModel<AllApplicationModel>> _callback = new IProcotolCallback<RootModel<AllApplicationModel>>() {
        @Override
        public void onResult(RootModel<AllApplicationModel> model) {
            // This is checked before content is read. On an error code the current views,
            // including any list from an earlier result, are left as they are.
            if(model.getCode() != 0){
                MoaToast.makeText(context, model.getMessage(), Toast.LENGTH_SHORT).show();
                return;
            }
            //刷新ui
            if(model.getContent().getApplicationList() == null || model.getContent().getApplicationList().isEmpty() ){
                // The hint text is set each time, so the same FriendlyView can serve as both the
                // empty notice and the retry target.
                mFvFriendly.setTitle(context.getString(R.string.friendly_not_all_application));
                mFvFriendly.setVisibility(View.VISIBLE);
            }else{
                mFvFriendly.setVisibility(View.GONE);
                // Clearing first keeps a retry or a repeated result from stacking a second copy of
                // the groups under the first.
                mLlContent.removeAllViews();
                AllApplicationModel approvingList = model.getContent();
                List<ApplicationGroupModel> appList = approvingList.getApplicationList();
                for(int i=0;i<appList.size();i++){//按照服务器给的数据遍历，并添加 分割条和一个Viw进布局
                    // Each group is preceded by a separator inflated with attachToRoot false, so
                    // its layout params come from mLlContent. With two groups the layout ends as
                    // separator, group, separator, group.
                    mLlContent.addView(((LayoutInflater)AllApplicationActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_separates_blocks, mLlContent,false));
                    ApplicationView mAppView=new ApplicationView(context);
                    // The group is read again by index from the same list as appList, so the two
                    // always refer to the same entry.
                    mAppView.setApplicationGroup(approvingList.getApplicationList().get(i));
                    mLlContent.addView(mAppView);
                }
            }
        }

        @Override
        public void onBegin() {
            mTbvBar.beginLoad();
        }

        @Override
        public void onEnd() {
            mTbvBar.endload();
        }
    };
}
