/*
 * Lets the user edit the home screen's frequently used applications. The HomeModel passed in the
 * intent supplies the subscribed list shown in the grid and the application groups shown in the
 * RecyclerView. The same oftenApplicationList object is given to both adapters. Every add or
 * remove edits that list in place, then pushes it to both adapters and refreshes them, so the grid
 * and the group list stay in step. Done sends the chosen codes to the server with setDefaultIcon
 * and closes only on success. Back and cancel close without sending.
 */
package cn.dranevex.mobileoa.ui.acttivity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.dranevex.mobileoa.R;
import cn.dranevex.mobileoa.adapter.HomeApplicationsAdapter;
import cn.dranevex.mobileoa.adapter.OftenUseAppAdapter;
import cn.dranevex.mobileoa.model.AllApplicationList;
import cn.dranevex.mobileoa.model.ApplicationModel;
import cn.dranevex.mobileoa.model.HomeModel;
import cn.dranevex.mobileoa.model.RootModel;
import cn.dranevex.mobileoa.protocol.IProcotolCallback;
import cn.dranevex.mobileoa.protocol.MobileOAProtocol;
import cn.dranevex.mobileoa.ui.BaseActivity;
import cn.dranevex.mobileoa.view.NestedGridView;

import java.util.List;

/**首页 常用应用等 修改 */
public class ApplicationEditActivity extends BaseActivity{
    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.cancel)
    TextView cancel;
    @BindView(R.id.often_uses)
    NestedGridView oftenUses;
    @BindView(R.id.all_applications)
    RecyclerView allApplications;
    @BindView(R.id.done)
    TextView done;

    private HomeModel model;
    private List<ApplicationModel> oftenApplicationList;
    private OftenUseAppAdapter gridAdapter;//常用
    private HomeApplicationsAdapter allApplicationsAdapter;
    private List<AllApplicationList> allApplicationList;//所有应用组

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_application_edit) ;
        // Binding must come after setContentView so the annotated views exist, and before
        // initView, which uses them.
        ButterKnife.bind(this);
        //拿到原始数据
        model= (HomeModel) getIntent().getSerializableExtra("Applications_data");
        initView();
    }

    @Override
    public void initView() {

        // This list object is edited in place from here on. It is passed to both adapters, and the
        // done handler reads its final contents.
        oftenApplicationList=model.getApplicationList();//订阅过的应用
        //常用布局
        gridAdapter = new OftenUseAppAdapter(this, oftenApplicationList,true, new OftenUseAppAdapter.SelectPicAdapterCallBack() {
            @Override
            public void buttonCallBack(View v, ApplicationModel item_clickApp) {
                //一个应用可以删除  但是删除后至少保留一个
                if(oftenApplicationList.contains(item_clickApp)){
                    // Removal is refused when one entry is left, so this handler never takes the
                    // list below one item. With a single app, a tap only shows a toast.
                    if(oftenApplicationList.size()>1){
                        oftenApplicationList.remove(item_clickApp);
                        gridAdapter.setmData(oftenApplicationList);//设置新mData后再adapter刷新
                        gridAdapter.notifyDataSetChanged();

                        //数据不回传  直接将当前改变的数据  传给其他adapter
                        allApplicationsAdapter.setOftenList(oftenApplicationList);
                        allApplicationsAdapter.notifyDataSetChanged();
                    }else{
                        Toast.makeText(activity, "请至少保留一个应用", Toast.LENGTH_SHORT).show();
                    }
                }
            }



            @Override
            public void ItemCallBack(View photoView, ApplicationModel item_clickApp) {


            }

        });
        oftenUses.setAdapter(gridAdapter);


        //全部应用
        allApplications.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

        //拿到所有应用组
        allApplicationList = model.getAllApplicationList();

        allApplicationsAdapter=new HomeApplicationsAdapter(this,allApplicationList,true,oftenApplicationList);
        // Stable ids let the RecyclerView match items across the full notifyDataSetChanged
        // refreshes done after each edit.
        allApplicationsAdapter.setHasStableIds(true);//默认是false，只有设置为true，那么getItemId方法的返回值才有实际意义

        // With no item animator, those full refreshes redraw in place without change animations.
        allApplications.setItemAnimator(null);

        allApplications.setAdapter(allApplicationsAdapter);


        //监听回调 联动
        allApplicationsAdapter.setListener(new HomeApplicationsAdapter.OnItemClickListener() {
            @Override
            public void onButtonClick(ApplicationModel item_clickApp) {
                // List.contains compares with ApplicationModel's equals, so that method decides
                // what counts as a repeat.
                if(oftenApplicationList.contains(item_clickApp)){
                    Toast.makeText(activity, "不能重复添加", Toast.LENGTH_SHORT).show();
                }else{
                    // This caps additions at five. At five entries every further add is refused,
                    // and the user is asked to remove one first.
                    if(oftenApplicationList.size()>=5){
                        Toast.makeText(activity, "最多只能添加5个常用应用，请先移出不常用应用", Toast.LENGTH_SHORT).show();
                    }else{
                        oftenApplicationList.add(item_clickApp);
                        gridAdapter.setmData(oftenApplicationList);//设置新mData后再adapter刷新

                        gridAdapter.notifyDataSetChanged();

                        //联动
                        allApplicationsAdapter.setOftenList(oftenApplicationList);
                        allApplicationsAdapter.notifyDataSetChanged();
                    }
                }

            }

            @Override
            public void onItemClick(ApplicationModel item_clickApp) {

            }
        });
    }

    @OnClick({R.id.back, R.id.cancel, R.id.done})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.cancel:
                finish();
                break;
            case R.id.done:
                //常用应用的code都保存起来，传递给服务器，然后更新当前页面数据
                String special_para_post="";
                //拼字符串 逗号分隔 xx,xxx,xxx,xx ...
                for(ApplicationModel item:oftenApplicationList){
                    special_para_post+=","+item.getApplicationCode();
                }
                MobileOAProtocol.getInstance().setDefaultIcon(special_para_post, new IProcotolCallback<RootModel>() {
                    @Override
                    public void onResult(RootModel m_result) {
                        // Only a zero code closes the screen. Otherwise the server message is
                        // shown and the edits stay on screen for another try.
                        if(m_result.getCode()==0){
                            Toast.makeText(context,"编辑成功",Toast.LENGTH_LONG).show();
                            finish();
                        }else{
                            Toast.makeText(context,m_result.getMessage(),Toast.LENGTH_LONG).show();
                        }

                    }
                    @Override
                    public void onBegin() {
                    }
                    @Override
                    public void onEnd() {
                    }
                })
                ;

                break;
            default:
                break;
        }
    }
    @Override
    public void loadDataAndShowUi() {

    }

    @Override
    public void registerListener() {

    }

}
