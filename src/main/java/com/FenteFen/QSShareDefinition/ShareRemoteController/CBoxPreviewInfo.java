/*
 * Holds a box's preview layout and a list of per-user preview entries for Gson-based JSON
 * exchange. Callers edit the list through the add and remove methods, drop null and duplicate
 * entries with filterInfoList, and compare two states with equals or getVideoDifference. clone
 * returns a copy with its own list, filled with clones of the non-null entries.
 */
package com.FenteFen.QSShareDefinition.ShareRemoteController;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CBoxPreviewInfo implements Cloneable{
    // 用户预览信息
    @SerializedName("Layout")    protected long previewLayoutType =  CPreviewLayoutType.BALANCE_SCREEN;   //预览布局类型 
    @SerializedName("PreviewList")    protected ArrayList<CConfUserPreviewInfo> previewInfoList = new ArrayList<CConfUserPreviewInfo>();// 预览信息列表
    
	public void setPreviewLayoutType(long previewLayoutType) {
		this.previewLayoutType = previewLayoutType;
	}
	public long getPreviewLayoutType() {
		return previewLayoutType;
	}
	public void addUserPreviewInfo(
			CConfUserPreviewInfo userPreviewInfo) {
		this.previewInfoList.add(userPreviewInfo);
	}

	public void addUserPreviewInfo(int location,
			CConfUserPreviewInfo userPreviewInfo) {
		this.previewInfoList.add(location, userPreviewInfo);
	}

	public void removeUserPreviewInfo(int location) {
		this.previewInfoList.remove(location);
	}

	public void removeUserPreviewInfo(
			CConfUserPreviewInfo userPreviewInfo) {
		this.previewInfoList.remove(userPreviewInfo);
	}

	public ArrayList<CConfUserPreviewInfo> getPreviewInfoList() {
		return previewInfoList;
	}
	/**
	 * Keeps the given list itself rather than a copy, so later changes by the caller show up here.
	 */
	public void setM_clPreviewInfoList(ArrayList<CConfUserPreviewInfo> clPreviewInfoList) {
		this.previewInfoList = clPreviewInfoList;
	}
	
	public CConfUserPreviewInfo getFirstPreviewInfo() {
		if(null != previewInfoList && previewInfoList.size() > 0)
		{
			return previewInfoList.get(0);
		}
		
		return null;
	}

	/**
	 * Resets to the defaults that the field initializers use: a balanced layout and an empty list.
	 */
	public void clear() {
		previewLayoutType = CPreviewLayoutType.BALANCE_SCREEN;
		previewInfoList.clear();
	}
	
	/**
	 * Equal when the layout matches and the lists hold equal entries in the same order, as
	 * ArrayList.equals compares them.
	 */
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || (getClass() != obj.getClass())) {
			return false;
		}

		CBoxPreviewInfo other = (CBoxPreviewInfo) obj;

		if (previewLayoutType != other.previewLayoutType) {
			return false;
		}

		return previewInfoList.equals(other.previewInfoList);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		
		CBoxPreviewInfo other = null;
	    other = (CBoxPreviewInfo)super.clone();
		if(null == other)
        {
			return null;
        }
        
        other.setPreviewLayoutType(this.getPreviewLayoutType());
        if(null == this.previewInfoList)
        {
        	return other;
        }
       
        // super.clone copies the list reference, so a new list is needed to keep the two objects
        // from sharing it; null entries are not carried over.
        other.previewInfoList = new ArrayList<CConfUserPreviewInfo>();
        if(null == other.previewInfoList)
        {
        	return other;
        }
        
        for(int i=0; i < this.previewInfoList.size(); i++)
        {
        	CConfUserPreviewInfo tempPreviewInfo = this.previewInfoList.get(i);
        	if(null != tempPreviewInfo)
        	{
        		other.addUserPreviewInfo((CConfUserPreviewInfo)tempPreviewInfo.clone());
        	}
        }
        
		return other;
	}
	
	/**
	 * 过滤掉重复的预览信息
	 */
	public void filterInfoList() {
		if (null == this.previewInfoList) {
			return;
		}

		// Keeps the first of each group of equal entries and removes nulls, advancing an index
		// only when nothing was removed: [A, null, B, A] becomes [A, B].
		for (int i = 0; i < this.previewInfoList.size();) {
			// 取得第i个参数
			CConfUserPreviewInfo previewInfo = this.previewInfoList.get(i);
			if (null == previewInfo) {
				// 当前为空，删除为空条目，下一条目移到当前位置
				this.previewInfoList.remove(i);
				continue;
			}

			// 将查到的数据和后面的数据进行比较，如果相同，删除后面的重复数据
			for (int j = i+1; j < this.previewInfoList.size();) {
				CConfUserPreviewInfo tmpPreviewInfo = this.previewInfoList.get(j);
				if (previewInfo.equals(tmpPreviewInfo)) {
					// 重复参数，删除
					this.previewInfoList.remove(j);
				} else {
					++j;
				}
			}
			++i;
		}

	}
	
	
	public class CPreviewLayoutType	{
		public static final long FULL_SCREEN		 = 0;	//全屏
		public static final long BALANCE_SCREEN		 = 1;	//平均
	};
	
	/**
	 * Maps layout codes for the PC side: full screen 0 becomes 2, balanced 1 stays 1, and unknown
	 * codes also become 1.
	 */
	public long convertPreviewLayoutToPC() {
		if(0 == previewLayoutType) {
			return 2;
		}else if(1 == previewLayoutType) {
			return 1;
		}else {
			return 1;
		}
	}
	
	/**
	 * Returns this object's entries of preview type 1 that have no equal entry in the argument;
	 * with a null argument it returns this object's own list unfiltered, not a copy.
	 */
	public ArrayList<CConfUserPreviewInfo> getVideoDifference(CBoxPreviewInfo previewInfo) {
		
		if(previewInfo == null) {
			return previewInfoList;
		}
		
		ArrayList<CConfUserPreviewInfo> videoList = new ArrayList<CConfUserPreviewInfo>();
		
		for(CConfUserPreviewInfo toPreviewInfo:previewInfoList) {
			
			if(toPreviewInfo != null) {
				boolean bIsNew = true;
				for(CConfUserPreviewInfo fromInfo:previewInfo.previewInfoList) {
					if(toPreviewInfo.equals(fromInfo)) {
						bIsNew = false;
						break;
					}
				}
				// 只收集新增的视频预览（预览类型为1）
				if(bIsNew && 1 == toPreviewInfo.getPreviewType()) {
					videoList.add(toPreviewInfo);
				}
			}
		}
		
		return videoList;
	}
	
}
