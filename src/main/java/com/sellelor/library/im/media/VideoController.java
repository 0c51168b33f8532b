/*
 * Extends MediaController so callers can trigger its play button from code. After the base class
 * attaches to an anchor view, setAnchorView takes the controller's first child as the root, gives
 * it a shaded background and searches it for the play button. That button is saved and hidden.
 * performPlayBtnClick then clicks the saved button programmatically.
 */
package com.sellelor.library.im.media;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.MediaController;

import com.sellelor.base.log.LogUtil;
import com.sellelor.library.im.R;

/** 自定义MediaController，可以在外部调用其"播放按钮"的点击事件 */
public class VideoController extends MediaController
{
    private static final String TAG = "VideoController";

    private ViewGroup mRoot;
    private ImageButton mPlayBtn;

    public VideoController(Context context)
    {
        super(context);
    }

    public VideoController(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public VideoController(Context context, boolean useFastForward)
    {
        super(context, useFastForward);
    }

    @Override
    public void setAnchorView(View view)
    {
        // super must run first because it builds the child views that are searched below; with no
        // children, nothing is set up.
        super.setAnchorView(view);

        int childCount = getChildCount();
        LogUtil.i(TAG, "setAnchorView->childCount = %d", childCount);
        if (childCount > 0)
        {
            View root = getChildAt(0);
            mRoot = (ViewGroup) root;
            mRoot.setBackgroundColor(getContext().getResources().getColor(R.color.base_bg_shelter));

            initChildView(mRoot);
        }
    }

    /**
     * 遍历该控件下的所有子控件并初始化，按顺序依次找出"播放按钮"并保存对象
     * 
     * @param parent 父容器，起始值为该控件
     */
    private void initChildView(ViewGroup parent)
    {
        int childCount = parent.getChildCount();
        // The counter is local to each call, so it counts ImageButtons directly inside this
        // container only; each nested container starts again from zero.
        int imageBtnTotal = 0;
        for (int i = 0; i < childCount; ++i)
        {
            View child = parent.getChildAt(i);
            if (child instanceof ImageButton)
            {
                ImageButton imageBtn = (ImageButton) child;

                ++imageBtnTotal;
                LogUtil.v(TAG, "initChildView->image button found, index = %d, id = %d", imageBtnTotal, imageBtn.getId());

                // The third ImageButton counted becomes the play button and is hidden. break ends
                // only this level's loop.
                if (3 == imageBtnTotal) // 找到第三个ImageButton时，将其保存到mPlayBtn并终止遍历
                {
                    mPlayBtn = imageBtn;
                    mPlayBtn.setVisibility(GONE);

                    LogUtil.d(TAG, "initChildView->play button found, index = %d, id = %d", imageBtnTotal, imageBtn.getId());
                    break;
                }
            }
            else if (child instanceof ViewGroup)
            {
                // Recurses depth-first into nested containers, in child order.
                initChildView((ViewGroup) child);
            }
        }
    }

    /**
     * 触发"播放按钮"的点击
     * 
     * @return boolean，表示按钮点击事件是否成功触发
     */
    public boolean performPlayBtnClick()
    {
        // mPlayBtn stays null until setAnchorView has found it, and in that case false is
        // returned. performClick works even though the button is hidden, and it returns true only
        // if a click listener ran.
        if (mPlayBtn != null)
        {
            boolean clicked = mPlayBtn.performClick();
            LogUtil.v(TAG, "performPlayBtnClick->mPlayBtn clicked result = %b", clicked);
            return clicked;
        }
        else
        {
            LogUtil.v(TAG, "performPlayBtnClick->mPlayBtn is null");
            return false;
        }
    }
}
