/*
 * Presents a menu of three actions (add a conference, start a chat, create a project team), and
 * each one opens its own activity. The "extra_from_activity_flag" value from the launching intent,
 * 1 when absent, is read before the views are set up. It hides the conference entry when it is 2
 * and is passed unchanged to whichever activity is opened. Closing plays a slide-up exit
 * animation.
 */
package com.sellelor.uc.activity.msgmgr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.conf.AddConferenceActivity;
import com.sellelor.uc.activity.contact.CreateProjectTeamActivity;
import com.sellelor.uc.activity.select.SelectContacterActivity;
import com.sellelor.uc.activity.select.SelectFromStartChat;
import com.sellelor.uc.base.util.ViewUtil;

public class CommonOptionActivity extends BaseActivity implements View.OnClickListener{

	private RelativeLayout addConf,startChat,createProject;
    private Context instance;

    private ImageView closeOptionIV;

    /**
     * Starts at 1 and is overwritten from the intent before initView reads it.
     */
    private int fromActivityFlag = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_pop_window);
		instance = this;
        // initData must run before initView, which uses fromActivityFlag to decide whether to hide
        // the conference entry.
        initData();
        initView();
	}

	private void initView(){
        addConf = (RelativeLayout) this.findViewById(R.id.msg_menu_addconf);
        startChat = (RelativeLayout) this.findViewById(R.id.msg_menu_startchat);
        createProject = (RelativeLayout) this.findViewById(R.id.msg_menu_createproject);

        closeOptionIV = (ImageView) this.findViewById(R.id.close_option_iv);

        if (fromActivityFlag == 2) {
            addConf.setVisibility(View.GONE);
        }

        addConf.setOnClickListener(this);
        startChat.setOnClickListener(this);
        createProject.setOnClickListener(this);
        closeOptionIV.setOnClickListener(this);
	}

    private void initData(){
        Intent intent = getIntent();
        fromActivityFlag = intent.getIntExtra("extra_from_activity_flag", 1);
    }

    @Override
    protected void onActivityPostCreate(Activity activity) {
        // Colors the status bar only when the base class reports a translucent status bar.
        if (isSetStatusBarTranslucent()) {
            ViewUtil.setStatusBarBg(activity, R.color.base_bg_dark_blue);
        }
    }
    

    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    	// Gives no enter animation to the screen below, and this screen leaves with push_up_out;
    	// the close icon also comes here, so both ways out animate.
    	overridePendingTransition(0, R.anim.push_up_out);
    }
	 
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.msg_menu_addconf){
            Intent addConf = new Intent(instance,AddConferenceActivity.class);
            // Opens conference creation with share id 0 and the caller's flag.
            addConf.putExtra("extra_share_id", 0);
            addConf.putExtra("extra_from_activity_flag", fromActivityFlag);
            startActivity(addConf);
        }else if(v.getId() == R.id.msg_menu_startchat){
            Intent SelectContacter = new Intent(instance,SelectContacterActivity.class);
            // Passes a new SelectFromStartChat object as the "extra_select_from" extra, together
            // with the flag.
            SelectContacter.putExtra("extra_select_from",new SelectFromStartChat());
            SelectContacter.putExtra("extra_from_activity_flag", fromActivityFlag);
            startActivity(SelectContacter);
        }else if (v.getId() == R.id.msg_menu_createproject){
            Intent CreateProject = new Intent(instance,CreateProjectTeamActivity.class);
            CreateProject.putExtra("extra_from_activity_flag", fromActivityFlag);
            startActivity(CreateProject);
        }else if (v.getId() == R.id.close_option_iv) {
            this.onBackPressed();
        }
    }

    @Override
    public boolean isEnableSildingFinishLayout() {
        // Returns false to the base class's sliding-finish hook.
        return false;
    }
}
