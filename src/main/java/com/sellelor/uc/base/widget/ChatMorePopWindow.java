/*
 * Builds the chat screen's "more" drop-down once in the constructor: a popup with document, BBS,
 * task and form rows whose clicks all return to this object's onClick. Callers reveal the BBS,
 * task or form row and its unread badge through the show*Icon methods, then call show with an
 * anchor. Doc and BBS taps open their list activity with data from the ChatSession and close the
 * popup. Taps on any other row leave the intent null, so nothing starts and the popup stays open.
 */
package com.sellelor.uc.base.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.chat.ChatBroadCastListActivity;
import com.sellelor.uc.activity.chat.ChatSession;
import com.sellelor.uc.activity.msgmgr.DocListActivity;
import com.sellelor.uc.base.util.DeviceUtil;

/**
 * 聊天窗口右上角更多选项按钮
 */
public class ChatMorePopWindow implements View.OnClickListener
{
    private PopupWindow pop;

    private LinearLayout llDoc;

    private LinearLayout llBBS;

    private LinearLayout llTask;

    private LinearLayout llForm;

    private TextView tvBBSNum;

    private TextView tvTaskNum;

    private TextView tvFormNum;

    private ChatSession chatSession;

    private Context context;

    /**
     * The session supplies the id for the document list and is passed whole as an extra to the BBS
     * list, so it is kept for the life of the popup.
     */
    public ChatMorePopWindow(Context context, ChatSession chatSession)
    {
        this.context = context;
        this.chatSession = chatSession;
        initView();
        initListener();
    }

    private void initView()
    {
        View view = LayoutInflater.from(context).inflate(R.layout.chat_more_menu, null);
        llDoc = (LinearLayout) view.findViewById(R.id.ll_doc);
        llBBS = (LinearLayout) view.findViewById(R.id.ll_bbs);
        llTask = (LinearLayout) view.findViewById(R.id.ll_task);
        llForm = (LinearLayout) view.findViewById(R.id.ll_form);

        tvBBSNum = (TextView) view.findViewById(R.id.tv_bbs_num);
        tvTaskNum = (TextView) view.findViewById(R.id.tv_task_num);
        tvFormNum = (TextView) view.findViewById(R.id.tv_form_num);

        pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setBackgroundDrawable(new BitmapDrawable());
    }

    private void initListener()
    {
        llDoc.setOnClickListener(this);
        llBBS.setOnClickListener(this);
        llTask.setOnClickListener(this);
        llForm.setOnClickListener(this);
    }

    /**
     * Updates the badge first and then makes the row visible; the BBS and form methods follow the
     * same pattern.
     */
    public void showTaskIcon(int unreadTaskNum)
    {
        setUnreadCount(tvTaskNum, unreadTaskNum);
        llTask.setVisibility(View.VISIBLE);

    }

    public void showBBSIcon(int unreadBBSNum)
    {
        setUnreadCount(tvBBSNum, unreadBBSNum);
        llBBS.setVisibility(View.VISIBLE);
    }

    public void showFormIcon(int unreadFormNum)
    {
        setUnreadCount(tvFormNum, unreadFormNum);
        llForm.setVisibility(View.VISIBLE);
    }

    public void show(View anchorView)
    {
        pop.showAsDropDown(anchorView);
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        Intent intent = null;
        if (id == R.id.ll_doc)
        {
            intent = new Intent(context, DocListActivity.class);
            // The document list receives the session's target id under "extra_group_id".
            intent.putExtra("extra_group_id", chatSession.getToId());

        }
        else if (id == R.id.ll_bbs)
        {
            intent = new Intent(context, ChatBroadCastListActivity.class);
            intent.putExtra("extra_bbs_feed_type", "bbs");
            intent.putExtra("extra_session_info", chatSession);
        }
        if (intent != null)
        {
            context.startActivity(intent);
            pop.dismiss();
        }
    }

    /**
     * 更新通知数量布局
     * 
     * @param textView
     * @param unreadNumAll
     */
    private void setUnreadCount(TextView textView, int unreadNumAll)
    {
        // Badge rules: a zero or negative count hides the badge but keeps its space (INVISIBLE,
        // not GONE). A count of 1 to 9 shows the digit in an 18 dp wide badge, 10 to 99 uses a
        // wrapping width and the wider background, and above 99 shows "99+", so 150 becomes "99+"
        // with the wide background.
        textView.setVisibility(View.VISIBLE);
        if (unreadNumAll <= 0)
        {
            textView.setVisibility(View.INVISIBLE);
            return;
        }

        textView.setText(unreadNumAll > 99 ? "99+" : String.valueOf(unreadNumAll));
        int dp_18 = (int) DeviceUtil.convertDipToPx(18);
        // This cast works only if the badge's parent gives it margin-capable layout params.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) textView.getLayoutParams();
        if (unreadNumAll >= 10)
        {
            layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            textView.setBackgroundResource(R.drawable.unread_count_bg);
        }
        else
        {
            layoutParams.width = dp_18;
            textView.setBackgroundResource(R.drawable.unread_count_bg_small);
        }

        // Height is fixed at 18 dp in every case, and both margins are zeroed so the badge sits
        // flush in its row.
        layoutParams.height = dp_18;
        layoutParams.rightMargin = 0;
        layoutParams.topMargin = 0;
        textView.setLayoutParams(layoutParams);
    }

    /**
     * Exposes the window so callers can check or dismiss it directly.
     */
    public PopupWindow getPopWindow()
    {
        return pop;
    }

}
