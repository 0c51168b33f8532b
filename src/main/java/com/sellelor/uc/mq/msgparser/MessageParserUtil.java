/*
 * Static helpers for the message parser: deciding which acks need handling, mapping a
 * UcMessageBody field id to a new empty Thrift struct through Thrift field metadata, and
 * converting group member lists into id arrays or lists. They also build JIDs for the logged-in
 * user and the server site and pick a member role from a role map or a member list. Several
 * methods turn null input into empty or default results.
 */
package com.sellelor.uc.mq.msgparser;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.mq.MessageAck;
import com.sellelor.uc.thrift.AppId;
import com.sellelor.uc.thrift.GroupMemberInfo;
import com.sellelor.uc.thrift.JID;
import com.sellelor.uc.thrift.MemberRoleType;
import com.sellelor.uc.thrift.UcMessageBody;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TBase;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.StructMetaData;

public class MessageParserUtil {
	private static final String TAG = MessageParserUtil.class.getSimpleName();

	/**
	 * 确定是否需要处理此MessageAck，
	 * 
	 * @param ack
	 *            输入的原始ack参数
	 * @return true为需要处理此MessageAck，false为不需要处理
	 */
	public static boolean needProcessAck(MessageAck ack) {
		// Null acks, and acks whose appId is heartbeat, presence, sleep, ack or audio, are
		// ignored; any other appId returns true.
		if (ack == null) {
			return false;
		}

		if (ack.appId == AppId.AppHeartbeat.getValue()) {
			return false;
		}

		if (ack.appId == AppId.AppPresence.getValue()) {
			return false;
		}
		
		if(ack.appId == AppId.AppSleep.getValue()) {
			return false;
		}

		if (ack.appId == AppId.AppAck.getValue()) {
			return false;
		}

		if (ack.appId == AppId.AppAudio.getValue()) {
			return false;
		}

		return true;
	}

	/**
	 * 根据UcMessageBody的ThriftId查找对应的TBase类型
	 * 
	 * @return TBase类型为T的实例
	 */
	public static TBase findClassByContentFieldId(int ThriftId) {
		// The lookup runs from field id to its FieldMetaData to the struct class in that metadata;
		// a miss at any step logs and returns null.
		UcMessageBody._Fields field = UcMessageBody._Fields.findByThriftId(ThriftId);
		if (field == null) {
			LogUtil.w(TAG, "findClassByThriftId->not found field by thriftId = %d", ThriftId);
			return null;
		}

		FieldMetaData metadata = UcMessageBody.metaDataMap.get(field);
		if (metadata == null) {
			LogUtil.w(TAG, "findClassByThriftId->not found metadata by field[id = %d, name = %s]",
			        field.getThriftFieldId(), field.getFieldName());
			return null;
		}

		// Only struct-typed fields can be instantiated here; fields holding lists, strings or
		// other plain values return null.
		if (!(metadata.valueMetaData instanceof StructMetaData)) {
			LogUtil.w(TAG, "findClassByThriftId->the type of metadata.valueMetaData invalid: %s",
			        metadata.valueMetaData);
			return null;
		}

		Class structClass = ((StructMetaData) metadata.valueMetaData).structClass;
		try {
			// newInstance needs a public no-arg constructor, which generated Thrift structs
			// provide; each call returns a new empty instance.
			Object instance = structClass.newInstance();
			if (instance instanceof TBase) {
				return (TBase) instance;
			} else {
				LogUtil.e(TAG, "findClassByThriftId->invalid object type: %s", structClass.getName());
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "findClassByThriftId->structClass new instance exception: %s", e.getMessage());
		}

		return null;
	}

	/**
	 * 从GroupMemberInfo列表总获取成员ID列表
	 * 
	 * @param memListInfo
	 *            群成员信息列表
	 */
	public static int[] getMemberInfoIds(List<GroupMemberInfo> memListInfo) {
		// Null yields an empty array; otherwise the ids follow list order, one per entry.
		if (memListInfo == null) {
			return new int[0];
		}

		int[] memberIds = new int[memListInfo.size()];
		int index = 0;
		for (GroupMemberInfo member : memListInfo) {
			memberIds[index++] = member.memberId;
		}

		return memberIds;
	}

	public static List<Integer> getMemberInfoIdList(List<GroupMemberInfo> memListInfo) {
		if (memListInfo == null) {
			return new ArrayList<Integer>(0);
		}

		List<Integer> memberIds = new ArrayList<Integer>(memListInfo.size());
		for (GroupMemberInfo member : memListInfo) {
			memberIds.add(member.memberId);
		}

		return memberIds;
	}

	/**
	 * 将集合类型的memberIdsSet转换为int数组类型的memberIds
	 */
	public static int[] getMemberIds(Collection<Integer> memberIdsSet) {
		if (memberIdsSet == null) {
			return new int[0];
		}

		int[] memberIds = new int[memberIdsSet.size()];
		int index = 0;

		for (Integer memberId : memberIdsSet) {
			// Null entries are skipped without shrinking the array, so the unused trailing slots
			// stay 0: {5, null, 7} gives [5, 7, 0].
			if (memberId == null) {
				continue;
			}
			memberIds[index++] = memberId;
		}

		return memberIds;
	}

	public static JID getCurrentUserJID() {
		UserInfo user = MyApplication.getInstance().getLoginUser();
		if (user != null) {
			return user.getJID();
		}

		LogUtil.w(TAG, "getCurrentUserJID->user object is null, return default jid");
		// Without a logged-in user, a JID with all three parts set to 0 is returned instead of
		// null.
		return new JID(0, 0, 0);
	}

	public static JID getUccServerJID() {
		// The server JID carries only the current site id, with user and resource ids set to 0.
		JID uccJID = new JID();
		uccJID.userID = 0;
		uccJID.resID = 0;
		uccJID.siteID = MyApplication.getInstance().getCurSiteId();
		return uccJID;
	}

	public static byte parseMemberRoleFromRoleMap(Map<Integer, Byte> roleMap) {
		// 取roleMap中第一个键对应的角色，没有则返回-1
		Iterator<Integer> it = roleMap.keySet().iterator();

		// Which key comes first depends on the map's iteration order. An empty map, or a null
		// value for that key, returns -1.
		Byte role = null;
		if (it.hasNext()) {
			role = roleMap.get(it.next());
		}

		return role != null ? role : -1;
	}

	/**
	 * @return 私聊群角色类型
	 * 设置群成员角色：Member(群成员)、Mgr(管理员)、AdvancedMgr(高级管理员)、GrpMaster(群主)
	 */
	public static byte parseMemberRoleFromMemberList(int ucMemberId, List<GroupMemberInfo> memberInfoList) {
		// Member is the result when the list is null or no entry matches the loop's condition.
		byte role = (byte) MemberRoleType.Member.getValue();

		if (memberInfoList == null) {
			return role;
		}

		for (GroupMemberInfo groupMemberInfo : memberInfoList) {
			if (groupMemberInfo == null) {
				continue;
			}

			// The loop stops at the first non-null entry whose memberId differs from ucMemberId
			// and returns that entry's role.
			if (groupMemberInfo.memberId != ucMemberId) {
				role = groupMemberInfo.getRole();
				break;
			}
		}

		return role;
	}
}
