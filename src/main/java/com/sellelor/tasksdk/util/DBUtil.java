/*
 * Converts the SDK's internal entity objects into ContentValues rows for the local database, reads
 * a member back from a cursor, and maps between uid strings and local internal ids. Each entity
 * type has an update builder that copies its data columns and an insert builder that reuses it and
 * then adds the key columns. Most insert builders also store a freshly generated uid on the entity
 * before writing it, so the caller's object and the new row carry the same uid.
 * getInternalInsertValues and getInternalUpdateValues send an untyped object to the matching
 * builder by its runtime type. The id lookups and addMfMembers work through DAOs obtained from
 * DBManager.instance().
 */
package com.sellelor.tasksdk.util;

import android.content.ContentValues;
import android.database.Cursor;

import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.NumberUtil;
import com.sellelor.base.util.SecurityUtil;
import com.sellelor.base.util.StrUtil;
import com.sellelor.base.util.TxtUtil;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.data.DBManager;
import com.sellelor.tasksdk.core.data.ISyncDAO;
import com.sellelor.tasksdk.core.data.SyncDAO;
import com.sellelor.tasksdk.core.entity.Member;
import com.sellelor.tasksdk.core.entity.internal.AttachInternal;
import com.sellelor.tasksdk.core.entity.internal.FolderInternal;
import com.sellelor.tasksdk.core.entity.internal.InboxRuleInternal;
import com.sellelor.tasksdk.core.entity.internal.ManifestInternal;
import com.sellelor.tasksdk.core.entity.internal.MemTopInternal;
import com.sellelor.tasksdk.core.entity.internal.MfMemInternal;
import com.sellelor.tasksdk.core.entity.internal.MfThirdInternal;
import com.sellelor.tasksdk.core.entity.internal.NotifyInternal;
import com.sellelor.tasksdk.core.entity.internal.SmartManifestInternal;
import com.sellelor.tasksdk.core.entity.internal.SubTaskInternal;
import com.sellelor.tasksdk.core.entity.internal.TagInternal;
import com.sellelor.tasksdk.core.entity.internal.TaskAttentionInternal;
import com.sellelor.tasksdk.core.entity.internal.TaskInternal;
import com.sellelor.tasksdk.core.entity.internal.TaskRelevanceInternal;
import com.sellelor.tasksdk.core.entity.internal.TaskSourceInternal;
import com.sellelor.tasksdk.core.entity.internal.USetInternal;

import java.util.Random;

public class DBUtil {
	/**
	 * Log tag passed to every LogUtil.w call in this class.
	 */
	private final static String TAG = "DBUtil";
	/**
	 * Shared by every call to genLocalInternalId, where it adds between 0 and 999 to the clock
	 * reading.
	 */
	private static Random random = new Random();
	
	/**
	 * Column order is a contract: getMemberByCursor reads the cursor by index 0 through 10 in
	 * exactly this order, so adding, removing or reordering a name here needs the same change
	 * there. The same eleven names are the keys written by getMemberUpdateValues.
	 */
	public static final String[] MEMBER_QUERY_COLUMNS = new String[]{
		"user_id", "user_account", "user_name", 
		"name_pinyin", "avatar_url", "email",
		"mobile", "site_id", "custom_code",
		"dept_name", "position"
	};
	
	// local internal ids are negative
	public static long genLocalInternalId() {
		// The sum is positive for any real clock reading, so negating it puts every generated id
		// below zero. getUid relies on this and returns null for such ids without a lookup.
		// Example: a clock of 5000 ms and a random draw of 250 give 5250, returned as -5250.
		long greaterThanZero = System.currentTimeMillis() + random.nextInt(1000);
		return -greaterThanZero;
	}
	
	/**
	 * Called by the insert builders that write a uid column. The Notify builder calls it only when
	 * the entity has no uid yet.
	 */
	public static String genLocalUID() {
		return SecurityUtil.generateRandomUUID();
	}
	
	// cursor columns are expected in the order of MEMBER_QUERY_COLUMNS
	public static Member getMemberByCursor(Cursor c) {
		// Fields are filled by column index, not by name. user_id at index 0 is read as a long and
		// site_id at index 7 as an int, and every other column is read as a string.
		Member m = new Member();
		m.userId = c.getLong(0);
		m.userAccount = c.getString(1);
		m.userName = c.getString(2);
		m.namePinyin = c.getString(3);
		m.avatarUrl = c.getString(4);
		m.email = c.getString(5);
		m.mobile = c.getString(6);
		m.siteId = c.getInt(7);
		m.customCode = c.getString(8);
		m.deptName = c.getString(9);
		m.position = c.getString(10);
		return m;
	}
	
	/**
	 * Neither internal_id nor uid is put here, so an update built from these values never changes
	 * the row's keys.
	 */
	public static ContentValues getMFInternalUpdateValues(ManifestInternal mf) {
		ContentValues values = new ContentValues();
		values.put("mf_name", mf.mfName);
		values.put("action_type", mf.action);
		values.put("is_shared", mf.isShared);
		values.put("create_time", mf.createTime);
		values.put("site_id", mf.siteId);
		values.put("mf_type", mf.mfType);
		values.put("relation_type", mf.relationType);
		values.put("sync_state", mf.syncState);
		values.put("is_system_default", mf.isSystemDefault);
		values.put("creator_id", mf.creatorId);
		values.put("manager_id", mf.managerId);
		values.put("task_order_by", mf.taskOrderBy);
		values.put("complete_count", mf.completeCount);
		values.put("is_archived", mf.isArchived);
		values.put("update_time", mf.updateTime);
		values.put("is_deleted", mf.isDeleted);
		return values;
	}

	public static ContentValues getMFInternalInsertValues(ManifestInternal mf) {
		// Starts from the update columns and adds the two keys. The entity's uid is overwritten
		// with a new random one before it is put, so any uid already on the object is discarded
		// and the caller can read the stored value back afterwards. internal_id is used exactly as
		// the caller set it.
		ContentValues values = getMFInternalUpdateValues(mf);
		mf.uid = genLocalUID();
		values.put("internal_id", mf.internalId);
		values.put("uid", mf.uid);
		return values;
	}
	
	public static ContentValues getSmartMFInternalUpdateValues(SmartManifestInternal mf) {
		ContentValues values = new ContentValues();
		// The name and type go under smf_ prefixed columns, unlike the plain manifest builder, so
		// the two entity types write different column sets.
		values.put("smf_name", mf.mfName);
		values.put("action_type", mf.action);
		values.put("filter_rule", mf.filterRule);
		values.put("create_time", mf.createTime);
		values.put("site_id", mf.siteId);
		values.put("smf_type", mf.mfType);

        values.put("version", mf.version);
		values.put("sync_state", mf.syncState);
		values.put("is_system_default", mf.isSystemDefault);
		values.put("creator_id", mf.creatorId);
		values.put("update_time", mf.updateTime);
		values.put("is_deleted", mf.isDeleted);
		values.put("can_create_task", mf.canCreateTask);
		values.put("can_show_complete", mf.canShowComplete);
		values.put("order_num", mf.orderNum);
		values.put("smf_avatar", mf.mfAvatar);
		return values;
	}

	public static ContentValues getSmartMFInternalInsertValues(SmartManifestInternal mf) {
		// Same key step as getMFInternalInsertValues: a fresh uid replaces whatever the entity
		// held.
		ContentValues values = getSmartMFInternalUpdateValues(mf);
		mf.uid = genLocalUID();
		values.put("internal_id", mf.internalId);
		values.put("uid", mf.uid);
		return values;
	}
	
	public static ContentValues getTagInternalUpdateValues(TagInternal tag) {
		ContentValues values = new ContentValues();
		values.put("tag_name", tag.tagName);
		values.put("frequency", tag.frequency);
		values.put("action_type", tag.action);
		values.put("site_id", tag.siteId);
		values.put("sync_state", tag.syncState);
		values.put("update_time", tag.updateTime);
		return values;
	}

	/**
	 * Replaces the tag's uid with a new one and writes it together with the caller's internalId.
	 */
	public static ContentValues getTagInternalInsertValues(TagInternal tag) {
		ContentValues values = getTagInternalUpdateValues(tag);
		tag.uid = genLocalUID();
		values.put("internal_id", tag.internalId);
		values.put("uid", tag.uid);
		return values;
	}
	
	public static ContentValues getTaskInternalUpdateValues(TaskInternal mTask) {
		// Two fields are stored under other names: deadline goes to end_time and internalMfId goes
		// to mf_id. Readers of this table must use those column names.
		ContentValues values = new ContentValues();
		values.put("task_name", mTask.taskName);
		values.put("action_type", mTask.action);
		values.put("executor_id", mTask.executorId);
		values.put("create_time", mTask.createTime);
		values.put("site_id", mTask.siteId);
		values.put("is_star", mTask.isStar);
		values.put("sync_state", mTask.syncState);
		values.put("is_complete", mTask.isComplete);
		values.put("is_archived", mTask.isArchived);
		values.put("creator_id", mTask.creatorId);
		values.put("update_time", mTask.updateTime);
		values.put("is_deleted", mTask.isDeleted);
		values.put("complete_time", mTask.completeTime);
		values.put("complete_uid", mTask.completeUserId);
		values.put("complete_pct", mTask.completePercent);
		values.put("order_num", mTask.orderNum);
		values.put("task_desc", mTask.taskDesc);
		values.put("is_exist_comment", mTask.isExistComment);
		values.put("is_exist_attach", mTask.isExistAttach);
		values.put("end_time", mTask.deadline);
		values.put("mf_id", mTask.internalMfId);
        values.put("no_send_msg", mTask.noSendMsg);
		
		return values;
	}

	public static ContentValues getTaskInternalInsertValues(TaskInternal mTask) {
		ContentValues values = getTaskInternalUpdateValues(mTask);
		// Generating the uid here changes mTask itself, so a caller that needs the new uid reads
		// it from the task after this call.
		mTask.uid = genLocalUID();
		values.put("internal_id", mTask.internalId);
		values.put("uid", mTask.uid);
		return values;
	}
	
	public static ContentValues getSubTaskInternalUpdateValues(SubTaskInternal mst) {
		// The parent task is referenced by its internal id in the task_id column.
		ContentValues values = new ContentValues();
		values.put("subtask_name", mst.subtaskName);
		values.put("action_type", mst.action);
		values.put("task_id", mst.internalTaskId);
		values.put("executor_id", mst.executorId);
		values.put("end_time", mst.deadline);
		values.put("create_time", mst.createTime);
		values.put("complete_time", mst.completeTime);
		values.put("sync_state", mst.syncState);
		values.put("is_complete", mst.isComplete);
		values.put("update_time", mst.updateTime);
		values.put("is_deleted", mst.isDeleted);
        values.put("no_send_msg", mst.noSendMsg);
		
		return values;
	}

	public static ContentValues getSubTaskInternalInsertValues(SubTaskInternal mst) {
		ContentValues values = getSubTaskInternalUpdateValues(mst);
		mst.uid = genLocalUID();
		values.put("internal_id", mst.internalId);
		values.put("uid", mst.uid);
		return values;
	}

    /**
     * Stores a link from one task and manifest pair to another. Every value is copied straight
     * from the entity with no checks.
     */
    public static ContentValues getTaskRelevanceInternalUpdateValues(TaskRelevanceInternal tri) {
        ContentValues values = new ContentValues();
        values.put("action_type", tri.action);
        values.put("sync_state", tri.syncState);
        values.put("from_data_type", tri.fromDataType);
        values.put("from_tid", tri.fromTaskId);
        values.put("from_mf_id", tri.fromMfId);
        values.put("to_tid", tri.toTaskId);
        values.put("to_mf_id", tri.toMfId);
        values.put("is_deleted", tri.isDeleted);
        values.put("relation_type", tri.relationType);
        values.put("no_send_msg", tri.noSendMsg);
        values.put("create_time", tri.createTime);
        values.put("update_time", tri.updateTime);

        return values;
    }

    /**
     * Same pattern as the other insert builders: a new uid is written to tri before both keys are
     * put.
     */
    public static ContentValues getTaskRelevanceInternalInsertValues(TaskRelevanceInternal tri) {
        ContentValues values = getTaskRelevanceInternalUpdateValues(tri);
        tri.uid = genLocalUID();
        values.put("internal_id", tri.internalId);
        values.put("uid", tri.uid);
        return values;
    }

    public static ContentValues getInboxRuleInternalUpdateValues(InboxRuleInternal iri) {
        ContentValues values = new ContentValues();
        values.put("action_type", iri.action);
        values.put("sync_state", iri.syncState);
        values.put("from_manager_id", iri.fromManagerId);
        values.put("target_folder_id", iri.targetFolderId);
        values.put("creator_id", iri.creatorId);
        values.put("is_apply_now", iri.isApplyNow);
        values.put("is_deleted", iri.isDeleted);
        values.put("no_send_msg", iri.noSendMsg);
        values.put("create_time", iri.createTime);
        values.put("update_time", iri.updateTime);

        return values;
    }

    /**
     * Replaces iri's uid with a new one and adds the internal_id the caller set.
     */
    public static ContentValues getInboxRuleInternalInsertValues(InboxRuleInternal iri) {
        ContentValues values = getInboxRuleInternalUpdateValues(iri);
        iri.uid = genLocalUID();
        values.put("internal_id", iri.internalId);
        values.put("uid", iri.uid);
        return values;
    }

    public static ContentValues getMfThirdInternalUpdateValues(MfThirdInternal mfi) {
        ContentValues values = new ContentValues();
        values.put("mf_id", mfi.mfId);
        values.put("third_id", mfi.thirdId);
        // thirdType is wrapped with Long.valueOf so the Long overload of ContentValues.put is
        // chosen and the value is stored as a long.
        values.put("third_type", Long.valueOf(mfi.thirdType));
        values.put("is_deleted", mfi.isDeleted);
        values.put("update_time", mfi.updateTime);
        values.put("no_send_msg", mfi.noSendMsg);
        values.put("action_type", mfi.action);
        values.put("sync_state", mfi.syncState);

        return values;
    }

    /**
     * Same uid replacement as the other insert builders.
     */
    public static ContentValues getMfThirdInternalInsertValues(MfThirdInternal mfi) {
        ContentValues values = getMfThirdInternalUpdateValues(mfi);
        mfi.uid = genLocalUID();
        values.put("internal_id", mfi.internalId);
        values.put("uid", mfi.uid);
        return values;
    }

    public static ContentValues getTaskSourceInternalUpdateValues(TaskSourceInternal tsi) {
        ContentValues values = new ContentValues();
        values.put("task_id", tsi.taskId);
        values.put("mf_id", tsi.mfId);
        values.put("source_id", tsi.sourceId);
        // Boxed to Long for the same reason as thirdType in getMfThirdInternalUpdateValues.
        values.put("source_type", Long.valueOf(tsi.sourceType));
        values.put("is_deleted", tsi.isDeleted);
        values.put("update_time", tsi.updateTime);
        values.put("no_send_msg", tsi.noSendMsg);
        values.put("action_type", tsi.action);
        values.put("sync_state", tsi.syncState);

        return values;
    }

    /**
     * A new uid is assigned to tsi before it is put, so tsi and the row agree.
     */
    public static ContentValues getTaskSourceInternalInsertValues(TaskSourceInternal tsi) {
        ContentValues values = getTaskSourceInternalUpdateValues(tsi);
        tsi.uid = genLocalUID();
        values.put("internal_id", tsi.internalId);
        values.put("uid", tsi.uid);
        return values;
    }

	/**
	 * The task link uses the internal task id, and is_temp is written together with the file
	 * fields.
	 */
	public static ContentValues getAttachInternalUpdateValues(AttachInternal ai) {
		ContentValues values = new ContentValues();
		values.put("file_name", ai.fileName);
		values.put("file_thumb", ai.fileThumb);
		values.put("file_size", ai.fileSize);
		values.put("file_type", ai.fileType);
		values.put("file_duration", ai.fileDuration);
		values.put("file_url", ai.fileUrl);
		values.put("file_suffix", ai.fileSuffix);
		values.put("file_owner", ai.fileOwner);
		values.put("task_id", ai.internalTaskId);
		values.put("create_time", ai.createTime);
		values.put("sync_state", ai.syncState);
		values.put("action_type", ai.action);
		values.put("update_time", ai.updateTime);
		values.put("is_deleted", ai.isDeleted);
		values.put("is_temp", ai.isTemp);
		return values;
	}
	
	/**
	 * Gives the attachment a new uid, overwriting any uid it already had.
	 */
	public static ContentValues getAttachInternalInsertValues(AttachInternal ai) {
		ContentValues values = getAttachInternalUpdateValues(ai);
		ai.uid = genLocalUID();
		values.put("internal_id", ai.internalId);
		values.put("uid", ai.uid);
		return values;
	}
	
	public static ContentValues getMfMemInternalUpdateValues(MfMemInternal mmi) {
		ContentValues values = new ContentValues();
		values.put("mf_id", mmi.internalMfId);
		values.put("action_type", mmi.action);
		values.put("member_id", mmi.memberId);
		values.put("mem_state", mmi.memState);
		values.put("folder_id", mmi.internalFolderId);
		values.put("sync_state", mmi.syncState);
		values.put("is_disturb", mmi.isDisturb);
		values.put("update_time", mmi.updateTime);
		values.put("is_deleted", mmi.isDeleted);
		values.put("order_num", mmi.orderNum);
		values.put("new_flag", mmi.isNewFlag);
		return values;
	}
	
	public static ContentValues getMfMemInternalInsertValues(MfMemInternal mmi) {
		ContentValues values = getMfMemInternalUpdateValues(mmi);
		// Unlike most insert builders, no uid is generated. The key comes from mfMemId rather than
		// internalId, and this builder writes no uid column.
		values.put("internal_id", mmi.mfMemId);
		return values;
	}
	
	public static ContentValues getFolderInternalUpdateValues(FolderInternal fi) {
		ContentValues values = new ContentValues();
		values.put("folder_name", fi.folderName);
		// Boxed to Long so the Long overload of put is used, as with thirdType above.
		values.put("folder_type", Long.valueOf(fi.folderType));
		values.put("creator_id", fi.creatorId);
		values.put("is_system_default", fi.isDefault);
		values.put("is_deleted", fi.isDeleted);
		values.put("create_time", fi.createTime);
		values.put("update_time", fi.updateTime);
		values.put("action_type", fi.action);
		values.put("sync_state", fi.syncState);
		values.put("site_id", fi.siteId);
		values.put("order_num", fi.orderNum);
		return values;
	}
	
	/**
	 * The folder gets a fresh uid, which is stored on fi and in the row.
	 */
	public static ContentValues getFolderInternalInsertValues(FolderInternal fi) {
		ContentValues values = getFolderInternalUpdateValues(fi);
		fi.uid = genLocalUID();
		values.put("internal_id", fi.internalId);
		values.put("uid", fi.uid);
		return values;
	}
	
	public static ContentValues getNotifyInternalUpdateValues(NotifyInternal ni) {
		ContentValues values = new ContentValues();
		// data_id holds the internal task id, and mf_id further down holds the internal manifest
		// id.
		values.put("data_id", ni.internalTaskId);
		values.put("data_type", ni.dataType);
		values.put("data_sub_id", ni.dataSubId);
		values.put("data_sub_type", ni.dataSubType);
		// Two separate action values are written: dataAction goes to the action column, and
		// getAction() goes to action_type below.
		values.put("action", ni.dataAction);
		values.put("msg_type", ni.msgType);
		values.put("data_content", ni.dataContent);
		values.put("operate_user_id", ni.operateUserId);
		values.put("operate_user_name", ni.operateUserName);
		values.put("mf_id", ni.internalMfId);
		values.put("conv_id", ni.convId);
		values.put("msg_state", ni.msgState);
		// a negative unread count leaves the stored value untouched
		if(ni.unreadCount >= 0) {
			values.put("unread_count", ni.unreadCount);
		}
		values.put("create_time", ni.createTime);
		values.put("sync_state", ni.syncState);
		values.put("action_type", ni.getAction());
		values.put("update_time", ni.updateTime);
		values.put("is_deleted", ni.isDeleted);
		return values;
	}
	
	public static ContentValues getNotifyInternalInsertValues(NotifyInternal ni) {
		ContentValues values = getNotifyInternalUpdateValues(ni);
		// Keeps a uid the notification already carries, and generates one only when
		// TxtUtil.isEmpty reports it empty. Notifications are the only entity whose insert builder
		// keeps an existing uid.
		ni.uid = TxtUtil.isEmpty(ni.uid) ? genLocalUID() : ni.uid;
		values.put("internal_id", ni.internalId);
		values.put("uid", ni.uid);
		return values;
	}
	
	public static ContentValues getMemberUpdateValues(Member mem) {
		ContentValues values = new ContentValues();
		// user_id is part of the update values, so an update built from them can also rewrite the
		// member's id column.
		values.put("user_id", mem.userId);
		values.put("user_account", mem.userAccount);
		values.put("user_name", mem.userName);
		values.put("name_pinyin", mem.namePinyin);
		values.put("avatar_url", mem.avatarUrl);
		values.put("email", mem.email);
		values.put("mobile", mem.mobile);
		values.put("site_id", mem.siteId);
		values.put("custom_code", mem.customCode);
		values.put("dept_name", mem.deptName);
		values.put("position", mem.position);
		return values;
	}
	
	public static ContentValues getMemberInsertValues(Member mem) {
		return getMemberUpdateValues(mem);	//插入值和更新值相同
	}
	
	public static ContentValues getUSetUpdateValues(USetInternal uset) {
		ContentValues values = new ContentValues();
		values.put("user_id", uset.userId);
		values.put("category", uset.category);
		values.put("key_name", uset.keyName);
		values.put("key_value", uset.keyValue);
		values.put("value_type", uset.valueType);
		values.put("update_time", uset.updateTime);
		values.put("action_type", uset.action);
		values.put("sync_state", uset.syncState);
		return values;
	}
	
	public static ContentValues getUSetInsertValues(USetInternal uset) {
		ContentValues values = getUSetUpdateValues(uset);
		// A zero internalId marks a setting without a local id. It receives a negative id from
		// genLocalInternalId, written back to uset so the caller sees it. Any non-zero id,
		// positive or negative, is kept as it is. No uid column is written.
		if(uset.internalId == 0L) {
			uset.internalId = genLocalInternalId();
		}
		values.put("internal_id", uset.internalId);
		return values;
	}
	
	public static ContentValues getMemTopInternalUpdateValues(MemTopInternal mti) {
		ContentValues values = new ContentValues();
		values.put("user_id", mti.userId);
		values.put("action_type", mti.action);
		values.put("member_id", mti.memberId);
		values.put("sync_state", mti.syncState);
		values.put("update_time", mti.updateTime);
		values.put("is_deleted", mti.isDeleted);

		return values;
	}

	public static ContentValues getMemTopInternalInsertValues(MemTopInternal mti) {
		ContentValues values = getMemTopInternalUpdateValues(mti);
		// Keyed by mtId with no uid, like the MfMem insert builder.
		values.put("internal_id", mti.mtId);
		return values;
	}
	
	public static ContentValues getTaskAttentionUpdateValues(TaskAttentionInternal tai) {
		ContentValues values = new ContentValues();
		values.put("task_id", tai.internalTaskId);
		values.put("action_type", tai.action);
		values.put("member_id", tai.memberId);
		values.put("sync_state", tai.syncState);
		values.put("update_time", tai.updateTime);
		values.put("is_deleted", tai.isDeleted);
        values.put("no_send_msg", tai.noSendMsg);
        return values;
	}
	
	public static ContentValues getTaskAttentionInsertValues(TaskAttentionInternal tai) {
		ContentValues values = getTaskAttentionUpdateValues(tai);
		// Keyed by ttId and writes no uid, following the MfMem and MemTop pattern.
		values.put("internal_id", tai.ttId);
		return values;
	}
	
	/**
	 * Chooses the insert builder by the runtime type of obj, and the first matching check wins.
	 * Any other type, including null, falls through to return null, so callers must check the
	 * result. Most branches generate a uid, so calling this changes the object passed in.
	 */
	public static ContentValues getInternalInsertValues(Object obj) {
		if(obj instanceof TaskInternal) {
			return getTaskInternalInsertValues((TaskInternal) obj);
		} else if(obj instanceof ManifestInternal) {
			return getMFInternalInsertValues((ManifestInternal) obj);
		} else if(obj instanceof SubTaskInternal) {
			return getSubTaskInternalInsertValues((SubTaskInternal) obj);
		} else if(obj instanceof NotifyInternal) {
			return getNotifyInternalInsertValues((NotifyInternal) obj);
		} else if(obj instanceof AttachInternal) {
			return getAttachInternalInsertValues((AttachInternal) obj);
		} else if(obj instanceof SmartManifestInternal) {
			return getSmartMFInternalInsertValues((SmartManifestInternal) obj);
		} else if(obj instanceof TagInternal) {
			return getTagInternalInsertValues((TagInternal) obj);
		} else if(obj instanceof MfMemInternal) {
			return getMfMemInternalInsertValues((MfMemInternal) obj);
		} else if(obj instanceof FolderInternal) {
			return getFolderInternalInsertValues((FolderInternal) obj);
		} else if(obj instanceof USetInternal) {
			return getUSetInsertValues((USetInternal) obj);
		} else if(obj instanceof Member) {
			return getMemberInsertValues((Member) obj);
		} else if(obj instanceof MemTopInternal) {
			return getMemTopInternalInsertValues((MemTopInternal) obj);
		} else if(obj instanceof TaskAttentionInternal) {
			return getTaskAttentionInsertValues((TaskAttentionInternal) obj);
		} else if(obj instanceof TaskRelevanceInternal) {
            return getTaskRelevanceInternalInsertValues((TaskRelevanceInternal) obj);
        } else if(obj instanceof InboxRuleInternal) {
            return getInboxRuleInternalInsertValues((InboxRuleInternal) obj);
        } else if(obj instanceof MfThirdInternal) {
            return getMfThirdInternalInsertValues((MfThirdInternal) obj);
        } else if(obj instanceof TaskSourceInternal) {
            return getTaskSourceInternalInsertValues((TaskSourceInternal) obj);
        }
		
		return null;
	}
	
	/**
	 * Checks types in the same order as getInternalInsertValues and also returns null for null or
	 * unlisted types. None of these builders writes key columns.
	 */
	public static ContentValues getInternalUpdateValues(Object obj) {
		if(obj instanceof TaskInternal) {
			return getTaskInternalUpdateValues((TaskInternal) obj);
		} else if(obj instanceof ManifestInternal) {
			return getMFInternalUpdateValues((ManifestInternal) obj);
		} else if(obj instanceof SubTaskInternal) {
			return getSubTaskInternalUpdateValues((SubTaskInternal) obj);
		} else if(obj instanceof NotifyInternal) {
			return getNotifyInternalUpdateValues((NotifyInternal) obj);
		} else if(obj instanceof AttachInternal) {
			return getAttachInternalUpdateValues((AttachInternal) obj);
		} else if(obj instanceof SmartManifestInternal) {
			return getSmartMFInternalUpdateValues((SmartManifestInternal) obj);
		} else if(obj instanceof TagInternal) {
			return getTagInternalUpdateValues((TagInternal) obj);
		} else if(obj instanceof MfMemInternal) {
			return getMfMemInternalUpdateValues((MfMemInternal) obj);
		} else if(obj instanceof FolderInternal) {
			return getFolderInternalUpdateValues((FolderInternal) obj);
		} else if(obj instanceof USetInternal) {
			return getUSetUpdateValues((USetInternal) obj);
		} else if(obj instanceof Member) {
			return getMemberUpdateValues((Member) obj);
		} else if(obj instanceof MemTopInternal) {
			return getMemTopInternalUpdateValues((MemTopInternal) obj);
		} else if(obj instanceof TaskAttentionInternal) {
			return getTaskAttentionUpdateValues((TaskAttentionInternal) obj);
		} else if(obj instanceof TaskRelevanceInternal) {
            return getTaskRelevanceInternalUpdateValues((TaskRelevanceInternal) obj);
        } else if(obj instanceof InboxRuleInternal) {
            return getInboxRuleInternalUpdateValues((InboxRuleInternal) obj);
        } else if(obj instanceof MfThirdInternal) {
            return getMfThirdInternalUpdateValues((MfThirdInternal) obj);
        } else if(obj instanceof TaskSourceInternal) {
            return getTaskSourceInternalUpdateValues((TaskSourceInternal) obj);
        }
		
		return null;
	}
	
	public static long getInternalId(String uid, byte dataType) {
		// Strings that SyncUtil.isInternalId accepts are parsed directly with
		// StrUtil.stringToLong, with 0L as its second argument, and no database access happens.
		if(SyncUtil.isInternalId(uid)) {
			return StrUtil.stringToLong(uid, 0L);
		}
		
		ISyncDAO syncDAO = DBManager.instance().getSyncDAO(dataType);
		// queryInternalIdByUid is called on SyncDAO, so this instanceof check guards the cast. A
		// null DAO also fails the check and falls into the 0L return.
		if(!(syncDAO instanceof SyncDAO)) {
			LogUtil.w(TAG, "invalid syncDAO by dataType: %d", dataType);
			return 0L;
		}
		
		ReturnData ret = ((SyncDAO) syncDAO).queryInternalIdByUid(uid);
		// 0L is returned on every failure path, so zero also serves as the not-found value for
		// callers.
		if(!ret.isOK()) {
			LogUtil.w(TAG, "query internalId for uid[%s] failed", uid);
			return 0L;
		}
		
		// A successful result is expected to carry a Long, which is unboxed to the primitive
		// return value.
		return (Long) ret.getData();
	}
	
	public static String getUid(long internalId, byte dataType) {
		// Zero and negative ids, including every id from genLocalInternalId, return null before
		// any DAO is used.
		if(internalId <= 0L) {
			return null;
		}
		
		ISyncDAO syncDAO = DBManager.instance().getSyncDAO(dataType);
		if(!(syncDAO instanceof SyncDAO)) {
			LogUtil.w(TAG, "invalid syncDAO by dataType: %d", dataType);
			return null;
		}
		
		// Uses the same SyncDAO guard as getInternalId. Every failure path returns null, so only
		// the log tells a missing DAO apart from a failed query.
		ReturnData ret = ((SyncDAO) syncDAO).queryUidByInternalId(internalId);
		if(!ret.isOK()) {
			LogUtil.w(TAG, "query uid for internalId[%d] failed", internalId);
			return null;
		}
		
		return (String) ret.getData();
	}
	
	// skips members that already belong to the manifest
	public static ReturnData<Integer> addMfMembers(long internalMfId, long[] memberIds) {
		// Loads the manifest's current member ids first. If that query fails, a warning is logged
		// and every requested id goes to addMember unfiltered.
		ReturnData queryRet = DBManager.instance().getMfMemDAO().queryMfMemberIds(internalMfId);
		if(queryRet.isOK()) {
			long[] ret = (long[]) queryRet.getData();
			// The enhanced for loop keeps iterating the array it started with, so rebinding
			// memberIds inside the loop does not affect iteration. Each match replaces memberIds
			// with the array NumberUtil.removeElement returns. Example: existing members {1, 2}
			// and a request of {2, 3} leave {3}.
			for(long mId : memberIds) {
				if(NumberUtil.contains(ret, mId)) {
					memberIds = NumberUtil.removeElement(memberIds, mId);
				}
			}
		} else {
			LogUtil.w(TAG, "not found memberIds by mfId: %d, errCode = %d", internalMfId, queryRet.getCode());
		}
		
		// The filtered array may be empty when every requested member already belongs to the
		// manifest. It is passed on anyway, and the DAO's result is returned unchanged.
		return DBManager.instance().getMfMemDAO().addMember(internalMfId, memberIds);
	}
}
