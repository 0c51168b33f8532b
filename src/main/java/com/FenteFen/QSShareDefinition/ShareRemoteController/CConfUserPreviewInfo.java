/*
 * Pairs a user ID with a preview type code, and equals compares both values. A static table,
 * filled once when the class loads, maps each CPreviewType code to a readable name. clone copies
 * the two longs, which are the only instance state.
 */
package com.FenteFen.QSShareDefinition.ShareRemoteController;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class CConfUserPreviewInfo implements Cloneable
{

	/**
	 * Keys are boxed longs, so lookups with the long previewType autobox to matching Long keys.
	 */
	static protected HashMap<Long, String> previewTypeNames;
	static {
		previewTypeNames = new HashMap<Long, String>();
		previewTypeNames.put(CPreviewType.NONE, "");
		previewTypeNames.put(CPreviewType.PREVIEW_VIDEO, "video");
		previewTypeNames.put(CPreviewType.PREVIEW_DESKTOP, "desktop");
		previewTypeNames.put(CPreviewType.PREVIEW_DOC, "document");
		previewTypeNames.put(CPreviewType.PREVIEW_WB, "whiteboard");
	}

	@SerializedName("UserID")
	protected long userId = 0;

	@SerializedName("PreviewType")
	protected long previewType = CPreviewType.NONE;
	
	public CConfUserPreviewInfo(long userId, long type)
	{
		this.userId = userId;
		this.previewType = type;
	}
	
	public long getUserID()
	{
		return this.userId;
	}

	public long getPreviewType()
	{
		return this.previewType;
	}
	
	/**
	 * Returns the table entry for the current type. NONE maps to an empty string, while a code
	 * outside 0 to 4 yields null from HashMap.get rather than an empty string.
	 */
	public String getPreviewTypeDetails()
	{
		if(previewTypeNames != null)
		{
			return previewTypeNames.get(this.previewType);
		}
		else
		{
			return "";
		}
	}
	
	@Override
    public boolean equals(Object obj){

        //是否是对象本身
        if (this == obj) {
            return true;
        }
        //判断是否类型相同
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

		CConfUserPreviewInfo info = (CConfUserPreviewInfo)obj;
        //判断对象中的数据域是否相等，即成员变量的值是否相等。
        if (this.userId != info.userId) {
            return false;
        }

		if (this.previewType != info.previewType) {
            return false;
        }
        return true;
    }

	/**
	 * Codes 0 to 4, stored in previewType and used as the keys of previewTypeNames.
	 */
	public class CPreviewType
	{
		public static final long NONE = 0;
		public static final long PREVIEW_VIDEO = 1;
		public static final long PREVIEW_DESKTOP = 2;
		public static final long PREVIEW_DOC = 3;
		public static final long PREVIEW_WB = 4;
	}

	//克隆方法
	@Override
	public Object clone()throws CloneNotSupportedException{
		CConfUserPreviewInfo clone = (CConfUserPreviewInfo)super.clone();
		if(clone != null)
		{
			clone.userId = this.userId;
			clone.previewType = this.previewType;
		}
		return clone;
	}
}
