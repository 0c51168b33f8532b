/*
 * A task-creation action bar that inflates executor, tag and deadline controls plus a tag
 * selection strip, and forwards listeners and values to those child views. Only the tag button is
 * wired inside: tapping it shows the tag strip with no excluded tag. Executor clicks and deadline
 * and tag-selection callbacks come from the caller through the setters.
 */
package com.sellelor.tasksdk.ui.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sellelor.base.log.LogUtil;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.core.entity.Member;
import com.sellelor.tasksdk.ui.view.TagListView;
import com.sellelor.tasksdk.ui.view.TaskDeadlineBtn;
import com.sellelor.tasksdk.util.AvatarUtil;

/**
 * <p>
 * TaskActionView
 * </p>
 * 任务创建操作栏
 */
public class TaskActionView extends FrameLayout implements View.OnClickListener {

    private static final String TAG = TaskActionView.class.getSimpleName();

    private ImageView executorBtn;

    private ImageView tagBtn;

    private TaskDeadlineBtn deadlineBtn;

    private View actionBar;

    private TagListView tagSelectBar;

    /**
     * Each constructor ends in init; this one passes null attributes and style 0.
     */
    public TaskActionView(Context context) {
        super(context);
        init(null, 0);
    }

    public TaskActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public TaskActionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * 初始化组件View
     *
     * @param attrs
     * @param defStyle
     */
    private void init(AttributeSet attrs, int defStyle) {
        // Inflates into this view, then finds the tag, executor and deadline buttons inside the
        // action bar, and the tag strip from the root.
        LayoutInflater.from(getContext()).inflate(R.layout.ts_task_create_action_bar, this, true);
        actionBar = findViewById(R.id.ts_task_create_action_bar);
        tagSelectBar = (TagListView) findViewById(R.id.ts_task_taglist_bar);
        tagBtn = (ImageView) actionBar.findViewById(R.id.ts_task_action_tag_btn);
        executorBtn = (ImageView) actionBar.findViewById(R.id.ts_task_action_executor_btn);
        deadlineBtn = (TaskDeadlineBtn) actionBar.findViewById(R.id.ts_task_action_deadline_btn);
        // Only the tag button uses this class's onClick; the executor button's listener is
        // supplied through setOnExecutorBtnClickListener.
        tagBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Views are told apart by id; only the tag button is acted on.
        int id = v.getId();
        LogUtil.d(TAG, "onClick->v.uid = %d",id);
        if (id == R.id.ts_task_action_tag_btn) {
            // Passes null as the excluded tag.
            showTagListBar(null);
        }
    }

    /**
     * 显示标签选择栏
     * @param excludeTag  排除标签
     */
    public void showTagListBar(String excludeTag) {
        tagSelectBar.show(excludeTag);
    }


    /**
     * 隐藏标签选择栏
     */
    public void hideTagListBar() {
        tagSelectBar.hide();
    }

    /**
     * 获取截止时间
     * @return
     */
    public long getDeadlineTime() {
        // Reads the value held by the deadline button, so it reflects whatever setDeadlineTime or
        // the button last stored.
        return deadlineBtn.getDeadlineTime();
    }

    /**
     * 初始化任务截至时间
     * @param deadlineTime
     */
    public void setDeadlineTime(long deadlineTime) {
        deadlineBtn.setDeadlineTime(deadlineTime);
    }

    /**
     * 设置责任人点击事件监听器
     * @param l
     */
    public void setOnExecutorBtnClickListener(OnClickListener l) {
        executorBtn.setOnClickListener(l);
    }

    /**
     * 设置责任人控件是否有效
     * @param enabled
     */
    public void setExecutorBtnEnabled(boolean enabled) {
        executorBtn.setEnabled(enabled);
    }

    /**
     * 设置负责人头像
     * @param bitmap
     */
    public void setExecutorImage(Bitmap bitmap) {
        executorBtn.setImageBitmap(bitmap);
    }

    /**
     * Overload that lets AvatarUtil set the executor avatar from a Member instead of a Bitmap.
     */
    public void setExecutorImage(Member member) {
        AvatarUtil.setMemberAvatar(executorBtn, member);
    }

    /**
     * 重置负责人图标为默认图标
     */
    public void resetExecutorImage() {
       // Restores the default executor drawable, for example after an avatar set by either
       // setExecutorImage overload.
       executorBtn.setImageResource(R.drawable.ts_task_executor_btn);
    }


    /**
     * 设置任务截至时间变更监听事件
     * @param changeListener
     */
    public void setOnDeadlineChangeListener(TaskDeadlineBtn.OnDeadlineChangeListener changeListener) {
        deadlineBtn.setChangeListener(changeListener);
    }

    /**
     * 设置标签选中监听事件
     * @param selectedListener
     */
    public void setOnTagItemSelectedListener(TagListView.OnTagItemSelectedListener selectedListener) {
        tagSelectBar.setOnItemSelectedListener(selectedListener);
    }

}
