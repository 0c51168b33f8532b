/*
 * Configures the picker for forwarding a conference. Instead of returning a result, doneSelect
 * hands the selected items, the conference, the sharing user id and the forward type to a
 * ForwardConfTask on the common thread pool. Groups are shown. The constructors differ in which
 * fields they set; unset fields keep shareUserId 0, conference null and forwordType 0. One
 * constructor lets the caller choose the fifth SelectScope flag.
 */
package com.sellelor.uc.activity.select;

import android.content.Context;

import com.sellelor.uc.activity.conf.ForwardConfTask;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.biz.conf.Conference;

import java.util.ArrayList;

/**
 * 选人逻辑封装，转发会议
 * 
 */
public class SelectFromConfForward extends SelectFromWhere
{
	/**
	 * 
	 */
	private static final long	serialVersionUID	= -6292803582708521339L;
	@SuppressWarnings("unused")
	private static final String	TAG					= "SelectFromConfForward";
	private int					shareUserId;							// 分享用户id
	private Conference			conference;								// 会议
	private int					forwordType			= 0;				// 转发类型

	/**
	 * 类构造函数
	 */
	public SelectFromConfForward()
	{
		super(7, new SelectScope(false, true, true, true, true, true));
	}

	public SelectFromConfForward(int userId, Conference conference, int forwordType)
	{
		super(7, new SelectScope(false, true, true, true, true, true));
		this.shareUserId = userId;
		this.conference = conference;
		this.forwordType = forwordType;
	}
	
	public SelectFromConfForward(int userId, Conference conference, int forwordType, boolean isTransfer)
	{
		super(7, new SelectScope(false, true, true, true, isTransfer, true));
		this.shareUserId = userId;
		this.conference = conference;
		this.forwordType = forwordType;
	}

	/**
	 * Only the conference is set here, so shareUserId and forwordType stay 0.
	 */
	public SelectFromConfForward(Conference conference)
	{
		super(7, new SelectScope(false, true, true, true, true, true));
		this.conference = conference;
	}

	/**
	 * 回传数据
	 * 
	 * @param selected 选择的人群数据
	 */
	@Override
	public <T> void doneSelect(Context context, ArrayList<T> selected)
	{
		// do forward
		ForwardConfTask task = new ForwardConfTask(context, forwordType, conference, shareUserId,
                (ArrayList) selected, false, null);
		// The task runs asynchronously, and this method itself neither waits for it nor finishes
		// the Activity.
		task.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
	}

	/**
	 * 是否显示群组列表
	 * 
	 * @return true 显示、false不显示
	 */
	@Override
	public boolean isShowGroup()
	{
		return true;
	}

}
