/*
 * Shows a titled grid of application entries and opens the matching screen when one is tapped. The
 * constructor chain inflates the layout, binds an ApplicationAdapter to the shared mModel list and
 * registers the click listener, in that order. setApplications and setApplicationGroup refill that
 * same list in place and notify the adapter, so the adapter and the click handler always read one
 * list object. A tap that MultiClickUtils does not report as a fast repeat logs an analytics event
 * through LogAgent. It then opens either the full application list, a web view or the
 * pending-approval to-do list.
 */
package cn.dranevex.mobileoa.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dranevex.mobileoa.R;
import cn.dranevex.mobileoa.adapter.ApplicationAdapter;
import cn.dranevex.mobileoa.model.ApplicationGroupModel;
import cn.dranevex.mobileoa.model.ApplicationModel;
import cn.dranevex.mobileoa.protocol.enums.TodoStatus;
import cn.dranevex.mobileoa.support.ActSkip;
import cn.dranevex.mobileoa.util.AppUtil;
import cn.dranevex.mobileoa.util.MultiClickUtils;

import com.dranevex.android.LogAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 应用视图.
 *
 *
 */
public class ApplicationView extends LinearLayout
{
    private static final String TAG = ApplicationView.class.getSimpleName();

    private NestedGridView mNgvApplication;

    private TextView mTvTitle;

    private ApplicationAdapter mAdapter;

    private Context mContext;

    /**
     * Never reassigned, only cleared and refilled, because the adapter was given this exact list
     * instance in loadDataAndShowUi.
     */
    private List<ApplicationModel> mModel = new ArrayList<ApplicationModel>();

    public ApplicationView(Context context)
    {
        this(context, null);
    }

    public ApplicationView(Context context, @Nullable AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors delegate here with null attrs and style 0, so setup runs exactly
     * once per instance.
     */
    public ApplicationView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        // initView must run first, because the adapter binding and listener registration both use
        // mNgvApplication, which is found there.
        initView();
        loadDataAndShowUi();
        registerListener();
    }

    private void initView()
    {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_application, this);

        mTvTitle = (TextView) findViewById(R.id.tv_view_application_title);
        mNgvApplication = (NestedGridView) findViewById(R.id.ngv_view_application_grid);

    }

    private void loadDataAndShowUi()
    {
        mAdapter = new ApplicationAdapter(mContext, mModel);
        mNgvApplication.setAdapter(mAdapter);
    }

    private void registerListener()
    {
        mNgvApplication.setOnItemClickListener(_ItemClickListener);
    }

    public void setApplications(List<ApplicationModel> models)
    {
        // A group built with a null name makes setApplicationGroup hide the title bar, so a plain
        // list shows only the grid.
        setApplicationGroup(new ApplicationGroupModel(null, models));
    }

    public void setApplicationGroup(ApplicationGroupModel model)
    {
        // A null group is ignored, which leaves the current title and entries unchanged.
        if (model == null)
        {
            return;
        }

        String title = model.getApplicationTypeName();
        mTvTitle.setVisibility(title == null ? View.GONE : View.VISIBLE); // 若分类没有名字，则隐藏标题栏
        mTvTitle.setText(title == null ? "" : title);

        // The list is replaced in place before the adapter is notified. A null detail list from
        // the model would make addAll throw after the clear.
        mModel.clear();
        mModel.addAll(model.getApplicationDetailList());
        mAdapter.notifyDataSetChanged();

    }

    /**
     * 是否显示在首页（决定跳转网页时的返回标题）
     */
    public void setHome(boolean home)
    {
        this.home = home;
    }

    /**
     * Defaults to false, so web views opened from this grid use the all-applications back title
     * until setHome(true) is called.
     */
    private boolean home = false;

    /**
     * 应用模块九宫格点击监听
     */
    private final AdapterView.OnItemClickListener _ItemClickListener = new AdapterView.OnItemClickListener()
    {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // mModel is initialised at declaration and never reassigned, so in practice only the
            // empty check matters here. It ignores taps when no entries are set.
            if(mModel == null || mModel.isEmpty()){
                return ;
            }
            // position is used directly as an index into mModel.
            ApplicationModel model = mModel.get(position);

            // A tap reported as too quick after the previous one is dropped completely, including
            // its analytics event.
            if( !MultiClickUtils.isFastClick() ) {

                // The "more" entry logs its own name as the event id and opens the full
                // application list, so it needs no URL.
                if(model.isMore())
                {
                    HashMap<String, String> pars = new HashMap<String, String>();
                    pars.put("applicationMore",model.getApplicationName());
                    LogAgent.onEvent(model.getApplicationName(),pars);
                    ActSkip.toAllApplication(mContext);
                }
                else
                {
                    // Ordinary entries log under a fixed event id, with the entry's name and URL
                    // as parameters.
                    HashMap<String, String> pars = new HashMap<String, String>();
                    pars.put("applicationName",model.getApplicationName());
                    pars.put("applicationUrl",model.getApplicationUrl());
                    LogAgent.onEvent("更多业务",pars);
                    // Web view entries pass the stored URL through AppUtil.getUrl. The back title
                    // comes from the home flag.
                    if(model.getApplicationType() == ApplicationModel.APPLICATION_TYPE_WEBVIEW) {//webview的跳转
                        String url = AppUtil.getUrl(mContext, model.getApplicationUrl()) ;
                        ActSkip.toWebView(mContext, mContext.getString(home ?
                                R.string.home : R.string.all_application_title) ,model.getApplicationName() , url);
                    }else{
                        String applicationUrl = model.getApplicationUrl() ;
                        // Other entries need the URL field to hold comma-separated values; without
                        // a comma the tap does nothing. The -1 limit keeps trailing empty parts,
                        // so "A," splits into ["A", ""] and arr[1] still exists. With "A,B", "A"
                        // and "B" go to the to-do list opened in the unapproved state, and any
                        // third part is ignored.
                        if(TextUtils.isEmpty(applicationUrl) || !applicationUrl.contains(","))return;
                        String[] arr = applicationUrl.split(",", -1);
                        ActSkip.toTodoList(mContext,"待审批",TodoStatus.UNAPPROVE.ordinal(),arr[0] , arr[1]);
                    }


                }
            }
        }
    };
}
