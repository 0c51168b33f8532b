/*
 * Restyles the standard MediaController and takes hold of one of its ImageButtons. After
 * setAnchorView has built the controller views, the first child gets a background colour and the
 * tree is searched for the third ImageButton inside a single group, which is hidden and kept.
 * performPlayBtnClick then lets other code click that hidden button.
 */
package com.sellelor.uc.activity.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.MediaController;

import com.sellelor.uc.R;
import com.sellelor.uc.base.log.LogUtil;

/**
 * 视频播放时的控制器
 * 
 * 
 */
public class VideoController extends MediaController
{
    private static final String TAG = "VideoController";
    private ViewGroup mRoot;
    private ImageButton mPlayBtn;

    public VideoController(Context context, boolean useFastForward) {
        super(context, useFastForward);
    }

    public VideoController(Context context) {
        super(context);
    }

    public VideoController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAnchorView(View view) {
        super.setAnchorView(view);
        // MediaController builds its views in super.setAnchorView, so the children are read
        // afterwards; with no children nothing is changed.
        int count = getChildCount();
        LogUtil.i(TAG, "setAnchorView->childCount = %d", count);
        if (count > 0) {
            mRoot = (ViewGroup) getChildAt(0);
            mRoot.setBackgroundColor(getContext().getResources().getColor(R.color.base_bg_shelter));
            initChildView(mRoot);
        }

    }

    private void initChildView(ViewGroup viewGroup) {
        int count = viewGroup.getChildCount();
        // index is local to each call, so only the third ImageButton among the direct children of
        // one group is taken. A return from a nested group lets the parent keep scanning; for
        // example, a row with buttons A, B and C hides C.
        int index = 0;
        for (int i = 0; i < count; i++) {
            View view = viewGroup.getChildAt(i);
            if (view instanceof ImageButton) {
                index++;
                LogUtil.v(TAG, "initChildView->image button found, index = %d, id = %d", index, view.getId());
                if (index == 3) {
                    mPlayBtn = (ImageButton) view;
                    mPlayBtn.setVisibility(View.GONE);
                    LogUtil.d(TAG, "initChildView->play button found, index = %d, id = %d", index, view.getId());
                    return;
                }
            } else if (view instanceof ViewGroup) {
                initChildView((ViewGroup) view);
            }
        }

    }

    /**
     * Returns false when no button was found; otherwise it returns performClick's result, which is
     * true only if the button has a click listener.
     */
    public boolean performPlayBtnClick() {
        boolean result;
        if (mPlayBtn != null) {
            result = mPlayBtn.performClick();
            LogUtil.v(TAG, "performPlayBtnClick->mPlayBtn clicked result = %b", result);
        } else {
            LogUtil.v(TAG, "performPlayBtnClick->mPlayBtn is null");
            result = false;
        }
        return result;
    }
}
