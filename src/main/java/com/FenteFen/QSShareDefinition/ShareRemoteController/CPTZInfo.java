package com.FenteFen.QSShareDefinition.ShareRemoteController;

import com.google.gson.annotations.SerializedName;

/**
 * 云台信息：是否可用、当前放大倍数、是否转到极限位置
 */
public class CPTZInfo
{
	@SerializedName("PTZEnable")
	protected boolean ptzEnable = false;
	
	@SerializedName("ZoomRatio")
	protected long zoomRatio = 1;
	
	@SerializedName("TurnLimit")
	protected boolean turnLimit = false;
	
	public CPTZInfo()
	{
		
	}
	
	public boolean isPTZEnable()
	{
		return ptzEnable;
	}
	
	public void setPTZEnable(boolean enable)
	{
		this.ptzEnable = enable;
	}
	
	public long getZoomRatio()
	{
		return zoomRatio;
	}
	
	public boolean isTurnLimit()
	{
		return turnLimit;
	}
	
	/**
	 * 通知中的放大倍数和极限标记覆盖本地值，是否可用由盒子状态事件维护
	 */
	public void updatePTZInfo(CPTZInfo ptzInfo)
	{
		if( null != ptzInfo )
		{
			this.zoomRatio = ptzInfo.zoomRatio;
			this.turnLimit = ptzInfo.turnLimit;
		}
	}
}
