/*
 * Lets the user choose one of three chat font sizes and returns the choice to the caller.
 * selectItem pre-checks the size whose label the caller passed in the extras, keyed by
 * ChatOptionsActivity's simple class name. Each row click moves the check mark and updates the
 * pending size value together with its text-size dimension resource. commitFontsize applies the
 * pending pair only when the complete button is pressed.
 */
package com.sellelor.uc.activity.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.log.LogUtil;

/**
 * 聊天设置-显示字体大小(应用统一设置中)
 */
public class ChatFontSizeOptionsActivity extends BaseActivity implements View.OnClickListener
{
    public static final String TAG = "ChatFontSizeOptionsActivity";
    RelativeLayout bigLayout;
    RelativeLayout middleLayout;
    RelativeLayout smallLayout;
    TextView titleTv;
    ImageView backBtn;
    Button completeBtn;
    ImageView bigCheckIcon;
    ImageView middleCheckIcon;
    ImageView smallCheckIcon;
    Context context;
    int selectedFontSize;
    int selectedTextSizeResId;
    /**
     * Size values read from the font_size_index array resource before selectItem uses them.
     * Indexes 0, 1 and 2 map to the large, middle and small rows; the array needs at least three
     * entries.
     */
    private int[] fontSizeIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.setting_chatsetting_fongsize);
        context = this;
        fontSizeIndex = context.getResources().getIntArray(R.array.font_size_index);

        initView();
        // Must run after initView, because it shows and hides the check icons that initView looks
        // up.
        selectItem();
    }

    @Override
    protected void onActivityPostCreate(Activity activity)
    {

    }

    /**
     * 返回上次所选中的单选框
     */
    private void selectItem()
    {
        Bundle b = getIntent().getExtras();
        // The label is compared with the big and middle strings; a null or unrecognised label
        // matches neither and falls through to small.
        String choosedStr = b.getString(ChatOptionsActivity.class.getSimpleName());

        if (getString(R.string.setting_chatsetting_fontsize_big).equals(choosedStr))
        {
            setChooseImage(bigCheckIcon, middleCheckIcon, smallCheckIcon);
            selectedFontSize = fontSizeIndex[0];
            // The global chat text size takes this only on commit, so backing out leaves it as
            // it was.
            selectedTextSizeResId = R.dimen.ChatLargeTextSize;
        }
        else if (getString(R.string.setting_chatsetting_fontsize_middle).equals(choosedStr))
        {
            setChooseImage(middleCheckIcon, bigCheckIcon, smallCheckIcon);
            selectedFontSize = fontSizeIndex[1];
            selectedTextSizeResId = R.dimen.ChatMiddleTextSize;
        }
        else
        {
            setChooseImage(smallCheckIcon, bigCheckIcon, middleCheckIcon);
            selectedFontSize = fontSizeIndex[2];
            selectedTextSizeResId = R.dimen.ChatSmallTextSize;
        }
    }

    /**
     * 初始化界面控件
     */
    private void initView()
    {
        bigLayout = (RelativeLayout) findViewById(R.id.big);
        middleLayout = (RelativeLayout) findViewById(R.id.middle);
        smallLayout = (RelativeLayout) findViewById(R.id.small);
        titleTv = (TextView) this.findViewById(R.id.common_title_tv);
        backBtn = (ImageView) this.findViewById(R.id.common_back_btn);
        bigCheckIcon = (ImageView) findViewById(R.id.common_right_imgone);
        middleCheckIcon = (ImageView) findViewById(R.id.common_right_imgtwo);
        smallCheckIcon = (ImageView) findViewById(R.id.common_right_imgthree);

        titleTv.setText(R.string.setting_chatsetting_font);
        backBtn.setVisibility(View.VISIBLE);
        completeBtn = (Button) this.findViewById(R.id.common_complete_btn);
        completeBtn.setVisibility(View.VISIBLE);

        backBtn.setOnClickListener(this);
        bigLayout.setOnClickListener(this);
        middleLayout.setOnClickListener(this);
        smallLayout.setOnClickListener(this);
        completeBtn.setOnClickListener(this);
        
    }

    @Override
    public void onClick(View v)
    {
        // Each row sets the size value and its dimension resource together, so commitFontsize
        // always writes a matching pair. Tapping the row that is already checked just sets the
        // same values again.
        int id = v.getId();
        if (id == R.id.common_back_btn)
        {
            this.onBackPressed();
        }
        else if (id == R.id.common_complete_btn)
        {
            commitFontsize();
        }
        else if (id == R.id.big)
        {
            setChooseImage(bigCheckIcon, middleCheckIcon, smallCheckIcon);
            selectedFontSize = fontSizeIndex[0];
            selectedTextSizeResId = R.dimen.ChatLargeTextSize;
        }
        else if (id == R.id.middle)
        {
            setChooseImage(middleCheckIcon, bigCheckIcon, smallCheckIcon);
            selectedFontSize = fontSizeIndex[1];
            selectedTextSizeResId = R.dimen.ChatMiddleTextSize;
        }
        else if (id == R.id.small)
        {
            setChooseImage(smallCheckIcon, bigCheckIcon, middleCheckIcon);
            selectedFontSize = fontSizeIndex[2];
            selectedTextSizeResId = R.dimen.ChatSmallTextSize;
        }
    }

    @Override
    protected void onDestroy()
    {
        LogUtil.i(TAG, "onDestroy");
        // The array and context references are cleared on destroy; nothing in this class reads
        // them after this point.
        fontSizeIndex = null;
        context = null;
        super.onDestroy();
    }

    /**
     * 动态设置选中的文字图标
     */
    private void setChooseImage(ImageView sIV, ImageView nsIV1, ImageView nsIV2)
    {
        sIV.setImageResource(R.drawable.check_item_selected);
        sIV.setVisibility(View.VISIBLE);
        nsIV1.setVisibility(View.GONE);
        nsIV2.setVisibility(View.GONE);
    }

    /**
     * 提交选择的字体大小
     */
    public void commitFontsize()
    {
        // Persists the size and applies it to chat text, then returns it to the caller under
        // "chat_fontsize" with RESULT_OK.
        AppFactory.getSettingsMgr().updateChatFontSize(selectedFontSize);
        Constants.CHAT_TEXTSIZE_RESID = selectedTextSizeResId;
        Intent intent = new Intent();
        intent.putExtra("chat_fontsize", selectedFontSize);
        setResult(RESULT_OK, intent);
        this.finish();
    }

}
