/*
 * Lets the user choose a gender for a CustomTag passed in the launching Intent, with a check icon
 * next to the chosen row. The tag value is "1" for the man row and "2" for the woman row; sexValue
 * holds the current choice. On Complete the choice is saved through
 * ModifyUserTagsActivity.UpdateTagTask on a thread pool, unless it equals the tag's current value,
 * in which case the screen just closes.
 */
package com.sellelor.uc.activity.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.settings.ModifyUserTagsActivity;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.biz.contact.CustomTag;

/**
 * 性别设置界面
 * 
 */
public class ContacterSexModifyActivity extends BaseActivity implements
        View.OnClickListener
{
    public static final String TAG = "ContacterSexModifyActivity";
    
    TextView titleTv;
    ImageView backBtn;
    Button completeBtn;
    RelativeLayout manLayout;
    RelativeLayout womanLayout;
    ImageView manIcon;
    ImageView womanIcon;
    
    CustomTag customTag;
    /**
     * Stays null until the tag matches an option or the user taps a row.
     */
    String sexValue;
    /**
     * These strings are compared against customTag.tagValue and are sent as the new value.
     */
    final String manValue = "1";
    final String womanValue = "2";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contacter_sex_modify);
        initView();
        // Must follow initView, because it writes to titleTv and the icon views.
        selectItem();
    }

    private void initView()
    {
        manLayout = (RelativeLayout) findViewById(R.id.man_rl);
        womanLayout = (RelativeLayout) findViewById(R.id.woman_rl);
        
        titleTv = (TextView) findViewById(R.id.common_title_tv);
        backBtn = (ImageView) findViewById(R.id.common_back_btn);
        manIcon = (ImageView) findViewById(R.id.common_right_imgone);
        womanIcon = (ImageView) findViewById(R.id.common_right_imgtwo);

        backBtn.setVisibility(View.VISIBLE);
        completeBtn = (Button) findViewById(R.id.common_complete_btn);
        completeBtn.setVisibility(View.VISIBLE);
        
        backBtn.setOnClickListener(this);
        manLayout.setOnClickListener(this);
        womanLayout.setOnClickListener(this);
        completeBtn.setOnClickListener(this);
    }

    private void selectItem()
    {
        Intent intent = this.getIntent();
        titleTv.setText(intent.getStringExtra("edit_text_title"));
        // The Intent must carry the tag under this key; setSexTagValue dereferences it without a
        // null check.
        customTag = (CustomTag) intent.getSerializableExtra("edit_text_content");
        
        setSexTagValue();
    }

    private void setSexTagValue()
    {
        // Any other tagValue, including null, leaves the icons untouched and sexValue null, so
        // Complete does nothing until a row is tapped.
        if (manValue.equals(customTag.tagValue))//男
        {
            setChooseImage(manIcon, womanIcon);
            sexValue = manValue;
        }else if(womanValue.equals(customTag.tagValue))//女
        {
            setChooseImage(womanIcon, manIcon);
            sexValue = womanValue;
        }
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.common_back_btn)
        {
            this.onBackPressed();
        }
        else if (id == R.id.common_complete_btn)
        {
            commitContent();
        }
        else if (id == R.id.man_rl)//男
        {
            setChooseImage(manIcon, womanIcon);
            sexValue = manValue;
        }
        else if (id == R.id.woman_rl)//女
        {
            setChooseImage(womanIcon, manIcon);
            sexValue = womanValue;
        }
    }
    
    /**
     * Shows the check mark on the chosen row and hides the other, so only one is visible.
     */
    private void setChooseImage(ImageView visibleView,ImageView inVisibleView)
    {
        visibleView.setImageResource(R.drawable.check_item_selected);
        visibleView.setVisibility(View.VISIBLE);
        inVisibleView.setVisibility(View.GONE);
    }

    public void commitContent()
    {
        // If the tag holds "2" and the user taps the man row, sexValue becomes "1" and the update
        // task runs. If the choice is unchanged, the screen closes with no request, and a null
        // sexValue makes Complete do nothing.
        if(sexValue != null && sexValue.equals(customTag.tagValue))
        {
            this.onBackPressed();
        }else if(sexValue != null)
        {
            ModifyUserTagsActivity.UpdateTagTask task = new ModifyUserTagsActivity.UpdateTagTask(this, sexValue, customTag);
            task.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
        }
    }
        
}
