/*
 * Caches the child views of a member list row so an adapter can reuse them without looking them up
 * again. It has no logic; whoever inflates the row fills in the fields.
 */
package com.sellelor.uc.adapter;

import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.uc.base.util.Tag;
import com.sellelor.uc.base.widget.ShaderAnimLayout;

/**
 * <p>
 * 成员列表holder类，用于缓存成员view
 * </p>
 */
public final class MemberHolder extends Tag {
    public FrameLayout memberInfoLayout;

    public LinearLayout leftDeleteLayout;

    public ShaderAnimLayout deleteLayout;

    public ImageView ownerTagIV;

    public ViewGroup headSectionView;

    public TextView headTextView;

    public RelativeLayout deptNameLayout;

    public TextView extraNameTv;

    public TextView name;

    public TextView postion;

    public TextView status;

    public TextView depName;

    public FrameLayout avatarLayout;

    public ImageView avatar;

    public ImageView deleteIV;

    public ImageView leftDelTv;
}
