/*
 * The IM message protocol: message head and body, the body's content structs and the enums of
 * app ids, message types and ids. Built from what the client's code reads and writes; field ids
 * and enum values are this project's own. RoomInfo, RoomMessageId and RoomManagementMessageType
 * are the generated classes kept in src/main/java (room.thriftinc only declares RoomInfo for the
 * structs that hold it; it is not compiled on its own). The compiler reserves the word "from", so
 * the head's sender is fromJid.
 */
include "room.thriftinc"

namespace java com.sellelor.uc.thrift

/* ---------- head ---------- */

enum AppId {
    AppChat = 1, AppNotify = 2, AppAck = 3, AppMeeting = 4, AppOrganization = 5, AppPresence = 6,
    AppAddressBook = 7, AppAudio = 8, AppFiletransfer = 9, AppCalendar = 10, AppTimeNews = 11,
    AppAPI = 12, AppSync = 13, AppTodoTask = 14, AppThirdparty = 15, AppRoomManagement = 16,
    AppHeartbeat = 17, AppCase = 18, AppPoll = 19, AppSleep = 20, AppBroadcastAssist = 21
}

/* pri: bits 0-3 content type, bit 4 group, bit 5 direct */
enum PriType { thrift_type = 1, group_type = 16, direct_type = 32 }
enum ContentType { thrift_type = 1 }
enum GroupType { to_person = 0 }
enum ControlPriType { unread_count_type = 1, display_type = 2, webpush_send_type = 4, webpush_count_type = 8 }
enum ChannelPriType { channel0 = 1, channel1 = 2, channel2 = 4, channel3 = 8, channel4 = 16 }

struct JID {
    1: i32 userID,
    2: i32 siteID,
    3: i32 resID
}

struct UcMessageHead {
    1: i32 id,
    2: i64 seq,
    3: i16 appid,
    4: JID fromJid,
    5: JID to,
    6: i8 protocoltype,
    7: i16 protocolid,
    8: i8 pri,
    9: i32 conversation,
    10: i16 version,
    11: i64 timestamp,
    12: i32 length,
    13: JID toPrivate,
    14: i8 controlPri,
    15: i16 channelPri,
    16: list<JID> groupAtUsers,
    17: i64 serviceid
}

/* ---------- chat ---------- */

enum ChatMessageType { NormalChat = 1, DiscussionChat = 2, GroupChat = 3, CloudFileChat = 4 }

/* the chat id enums share the values of the names they have in common */
enum ChatMessageId {
    TextContent = 1, MediaContent = 2, EmojiContent = 3, DocumentSend = 4, DocumentForward = 5,
    DocumentDel = 6, CodeCreate = 7, CodeForward = 8, CodeDel = 9, CloudFileCreate = 10,
    LinkShareContent = 11, ReportContent = 12, MessageForward = 13, RevocationMsg = 14,
    CustomContent = 15
}
enum GroupMessageId {
    TextContent = 1, MediaContent = 2, EmojiContent = 3, DocumentForward = 5, DocumentDel = 6,
    CodeCreate = 7, CodeForward = 8, CodeDel = 9, CloudFileCreate = 10, LinkShareContent = 11,
    ReportContent = 12, MessageForward = 13, RevocationMsg = 14, DiscussionCreate = 16,
    DisMemberAdd = 17, DisMemberDel = 18, DisMemberKick = 19, DisNameUpdate = 20,
    DisAvatarUpdate = 21, DiscussionClose = 22, DiscussionTop = 23, MsgNotifyUpdate = 24,
    AlertRuleUpdate = 25, SummaryCreate = 26, CommentCreate = 27, CommentDel = 28
}
enum ClusterMessageId {
    TextContent = 1, MediaContent = 2, EmojiContent = 3, DocumentForward = 5, DocumentDel = 6,
    CodeCreate = 7, CodeForward = 8, CodeDel = 9, CloudFileCreate = 10, LinkShareContent = 11,
    ReportContent = 12, MessageForward = 13, RevocationMsg = 14, DiscussionCreate = 16,
    DisMemberAdd = 17, DisMemberDel = 18, DisMemberKick = 19, DisNameUpdate = 20,
    DisAvatarUpdate = 21, DiscussionClose = 22, DiscussionTop = 23, MsgNotifyUpdate = 24,
    SummaryCreate = 26, OwnerTransfer = 29
}
enum CloudFileMessageId {
    TextContent = 1, MediaContent = 2, EmojiContent = 3, CloudFileCreate = 10,
    LinkShareContent = 11, ReportContent = 12, MessageForward = 13, RevocationMsg = 14,
    DiscussionCreate = 16, DisMemberAdd = 17, DisMemberDel = 18, DisMemberKick = 19,
    DisNameUpdate = 20, DisAvatarUpdate = 21, DiscussionClose = 22, MsgNotifyUpdate = 24,
    CommentCreate = 27, CommentDel = 28, MemberRoleUpdate = 30, CloudFileDel = 31,
    CloudFileMove = 32, CloudFileRename = 33, CloudFileUpdate = 34
}

enum TextContentType { PlainText = 1, MimeText = 2, HybridText = 3, OAText = 4 }
enum ChatMediaType { MediaTypeImage = 1, MediaTypeAudio = 2, MediaTypeVideo = 3, MediaTypeMeetingRecord = 4 }
enum FSDetailType { Document = 1, Code = 2 }
enum CloudType { FS = 0, GoKuai = 1 }
enum CloudFileDetailType { GoKuaiCreate = 1 }
enum MemberRoleType { Member = 0, Admin = 1 }
enum AlertRuleType {
    NoDay = 0, Monday = 1, Tuesday = 2, Wednesday = 4, Thursday = 8, Friday = 16, Saturday = 32,
    Sunday = 64
}
enum SessionType {
    SingleChat = 1, DiscussionChat = 2, GroupChat = 3, CloudFileChat = 4, ConferenceType = 5,
    SystemType = 6, OrganizationType = 7, APIType = 8, ThirdpartyType = 9, TodoTaskType = 10,
    RoomManagementType = 11
}

struct TextContent {
    1: i8 type,
    2: string text,
    3: optional string text_style,
    4: optional i8 auto_resp,
    5: optional list<i32> atUserIds
}

struct MediaContent {
    1: i32 operatorId,
    2: ChatMediaType media_type,
    3: string media_down_url,
    4: optional string media_filename,
    5: optional i32 media_filesize,
    6: optional i32 media_duration,
    7: optional string media_thumb,
    8: optional string media_thumb_url
}

struct EmojiContent {
    1: i8 type,
    2: string packageId,
    3: string emIndex,
    4: string media_down_url,
    5: string media_thumb
}

struct DocumentContent {
    1: i32 operatorid,
    2: string doc_name,
    3: string down_url,
    4: optional i32 size,
    5: optional i64 contentId,
    6: optional i64 taskId,
    7: optional i8 detailType,
    8: optional string describe,
    9: optional i64 fileSize,
    10: optional string fileName,
    11: optional string mediaId
}

struct DocumentDelContent {
    1: i32 operatorid,
    2: i64 contentId,
    3: string doc_name
}

struct SummaryCreateContent {
    1: i32 operatorid,
    2: i64 contentId,
    3: string summary_name,
    4: i32 size,
    5: string down_url,
    6: string confName,
    7: string doc_name,
    8: i64 taskId,
    9: i8 detailType,
    10: string mediaId,
    11: i64 fileSize,
    12: string fileName
}

struct CodeCreateContent {
    1: i32 operatorid,
    2: i64 contentId,
    3: string title,
    4: string langType,
    5: string contentHead,
    6: string desc,
    7: i32 size,
    8: string downUrl,
    9: i64 createTime,
    10: string operatorName,
    11: i32 totalLines
}

struct CodeDelContent {
    1: i32 operatorid,
    2: i64 contentId,
    3: string doc_name
}

struct CloudFileContent {
    1: i32 operatorId,
    2: i64 contentId,
    3: string fileName,
    4: i64 size,
    5: i64 createTime,
    6: string operatorName,
    7: i16 cloudType,
    8: i8 detailType,
    9: string detailContent,
    10: i8 isDir,
    11: i32 fileCounts
}

struct LinkShareContent {
    1: string linkTitle,
    2: string linkUrl,
    3: string linkDescription,
    4: string linkThumb
}

struct ReportContent {
    1: string reportTitle,
    2: string reportUrl,
    3: i64 eventId,
    4: i64 msgType,
    5: string msg
}

struct MessageForwardContent {
    1: string title,
    2: string describe,
    3: JID srcFrom,
    4: JID srcTo,
    5: i8 srcSessionType,
    6: list<i64> seqList
}

struct RevocationContent {
    1: i64 seq,
    2: i32 msgId
}

struct CustomContent {
    1: i64 appId,
    2: i64 msgType,
    3: string msg
}

struct GroupMemberInfo {
    1: i32 memberId,
    2: i8 role,
    3: i64 join_time,
    4: i32 member_status
}

struct GroupCreateContent {
    1: i32 operatorid,
    2: i32 groupid,
    3: string group_name,
    4: string name_pinyin,
    5: list<GroupMemberInfo> memberList,
    6: string avatar,
    7: string group_chat_logo,
    8: i32 memberId,
    9: i8 isTop
}

struct GroupMemberAddContent {
    1: i32 operatorid,
    2: i32 groupid,
    3: string group_name,
    4: string name_pinyin,
    5: list<GroupMemberInfo> memberList,
    6: string avatar,
    7: string group_chat_logo,
    8: i32 memberId,
    9: i8 isTop,
    10: i8 onlyAdmininvite,
    11: i8 reachCountLimit,
    12: i8 watermark
}

struct GroupMemberDelContent {
    1: i32 operatorid,
    2: i32 memberId,
    3: i32 quitter,
    4: optional i32 groupid,
    5: optional string group_name,
    6: optional string name_pinyin,
    7: optional list<GroupMemberInfo> memberList,
    8: optional string avatar,
    9: optional string group_chat_logo,
    10: optional i8 isTop
}

struct GroupMemberKickContent {
    1: i32 operatorid,
    2: i32 groupid,
    3: string group_name,
    4: string name_pinyin,
    5: list<i32> memberList,
    6: string avatar,
    7: string group_chat_logo
}

struct GroupNameUpdateContent {
    1: i32 operatorid,
    2: i32 groupid,
    3: string group_name,
    4: string name_pinyin,
    5: string avatar,
    6: string group_chat_logo,
    7: list<i32> memberList,
    8: i32 memberId,
    9: i8 isTop
}

struct GroupAvatarUpdateContent {
    1: i32 operatorid,
    2: i32 groupid,
    3: string avatar
}

struct GroupOwnerTransferContent {
    1: i32 operatorid,
    2: i32 groupid,
    3: i32 transferee,
    4: string avatar
}

struct DiscussionClose {
    1: i32 operatorId
}

struct GroupTopContent {
    1: i32 operatorid,
    2: i32 groupid,
    3: i8 isTop,
    4: string avatar,
    5: list<i32> memberList
}

struct MsgNotifyContent {
    1: i32 operatorid,
    2: i32 groupid,
    3: i8 state
}

struct AlertRuleContent {
    1: i32 operatorid,
    2: i32 groupid,
    3: i8 state,
    4: i32 rule,
    5: i32 time
}

struct GroupRemindContent {
    1: list<i32> userIds
}

struct CommentCreateContent {
    1: i32 operatorid,
    2: i64 contentId,
    3: string contentName,
    4: i64 commentId,
    5: string commentDesc,
    6: i64 createTime,
    7: string operatorName,
    8: i8 cloudType
}

struct CommentDelContent {
    1: i32 operatorid,
    2: i64 contentId,
    3: i64 commentId
}

struct MemberRoleUpdateContent {
    1: i32 operatorid,
    2: i32 groupid,
    3: map<i32, i8> roleMap
}

/* ---------- acks ---------- */

enum AckMessageType { DefaultType = 1 }
enum AckMessageID { AckSent = 1, AckReceived = 2, AckRead = 3, AckPlay = 4 }

struct AckSent {
    1: i32 id,
    2: i64 seq,
    3: i32 conversation
}

struct AckReceived {
    1: i32 id,
    2: i64 seq
}

struct AckRead {
    1: i32 id,
    2: i64 seq,
    3: optional i8 sessionType
}

struct AckPlay {
    1: i32 id,
    2: i64 seq
}

/* ---------- heartbeat, presence ---------- */

enum PingMessageType { DefaultType = 1 }
enum PingMessageID { DefaultId = 1 }
enum PresenceMessageType { DefaultType = 1 }
enum PresenceMessageID { DefaultId = 1 }
enum DeviceType { PC = 1, Android = 2, IOS = 3, Web = 4 }
enum PresenceType {
    Online = 1, Busy = 2, Away = 3, Meeting = 4, Call = 5, Offline = 6, Meeting_Ctrl = 7,
    Meeting_Phone = 8
}

struct MessagePing {
    1: i32 interval,
    2: DeviceType deviceType
}

struct MessagePresence {
    1: PresenceType status,
    2: string show,
    3: i8 pri,
    4: DeviceType deviceType
}

/* ---------- conference ---------- */

enum ConfMessageType {
    ConfInviteMsg = 1, ConfUpdateMsg = 2, ConfForwardMsg = 3, ConfCancelMsg = 4, ConfAlertMsg = 5,
    NormalInstantConfInviteMsg = 6, DiscussionInstantConfInviteMsg = 7, ConfChatMsg = 8,
    ConfSummaryMsg = 9, ConfShareMsg = 10, ConfStateMsg = 11, ConfUploadMsg = 12,
    ConfDelDocMsg = 13, ConfReportMsg = 14
}
enum ConfInviteMessageId { IQInvite = 1, IQReceive = 2, IQReject = 3 }
enum InstantConfInviteMessageId { IQInvite = 1, IQReceive = 2, IQReject = 3 }
enum ConfCancelMessageId { DefaultId = 1, RecurrentConfCancel = 2 }
enum ConfAlertMessageId { ConfStartAlert = 1, ConfEndAlert = 2, FifteenMinutesAlert = 3, ZeroMinutesAlert = 4 }
enum ConfChatMessageId {
    TextType = 1, MediaType = 2, EmojiMsg = 3, CloudFileCreate = 4, LinkShareMsg = 5,
    MessageForward = 6, RevocationMsg = 7, SystemNotify = 8, RoomApproval = 9
}
enum ConfSummaryMessageId { SummaryCreate = 1, SummaryUpdate = 2, SummaryForward = 3 }
enum ConfShareMessageId {
    ConfShareCreate = 1, ConfShareCancel = 2, ConfShareGrantorLeave = 3, ConfShareGrantorDisable = 4,
    ConfShareGranteeLeave = 5, ConfShareGranteeDisable = 6, ConfShareGranteeTransfer = 7
}
enum ConfStateMessageId { callState = 1 }
enum CalendarMessageType { CalendarShareType = 1 }
enum RoomApprovalType { Approve = 1, Reject = 2, Cancel = 3 }

struct IQInviteContent {
    1: i64 eventId,
    2: i32 startTime,
    3: string icalendar,
    4: i32 hostId,
    5: i8 isRecurrent,
    6: i32 shareUserID,
    7: i32 oriStartTime,
    8: i32 groupID
}

struct IQReceiveContent {
    1: i64 eventId,
    2: i32 startTime,
    3: string icalendar,
    4: i32 hostId,
    5: i8 isRecurrent,
    6: i32 shareUserID,
    7: i32 oriStartTime,
    8: i32 forwardUserID
}

struct IQRejectContent {
    1: i64 eventId,
    2: i32 startTime,
    3: string icalendar,
    4: i32 hostId,
    5: i8 isRecurrent,
    6: i32 shareUserID,
    7: i32 oriStartTime,
    8: i32 forwardUserID
}

struct InstantIQInviteContent {
    1: i64 eventId,
    2: i32 confId,
    3: string confPwd,
    4: i32 hostId,
    5: i32 groupID
}

struct InstantIQReceiveContent {
    1: i64 eventId,
    2: i32 confId
}

struct InstantIQRejectContent {
    1: i64 eventId,
    2: i32 confId
}

struct ConfCancelContent {
    1: i64 eventId,
    2: i32 startTime,
    3: string icalendar,
    4: i32 hostId,
    5: i8 isRecurrent,
    6: i32 shareUserID,
    7: i32 oriStartTime
}

struct ConfAlertContent {
    1: i64 eventId,
    2: i32 startTime,
    3: string icalendar
}

struct ConfSummaryContent {
    1: i64 eventId,
    2: i32 startTime,
    3: i32 operatorid,
    4: i64 summaryId,
    5: string summary_name,
    6: string confName,
    7: i32 size,
    8: string icalendar
}

struct ConfUploadContent {
    1: i64 eventId,
    2: i32 startTime,
    3: i32 operatorid,
    4: i64 contentId,
    5: string doc_name,
    6: string down_url,
    7: i32 size,
    8: string icalendar
}

struct ConfDelDocContent {
    1: i64 eventId,
    2: i32 startTime,
    3: i32 operatorid,
    4: i64 contentId,
    5: string doc_name,
    6: string icalendar
}

struct DeviceInfo {
    1: i64 id,
    2: string name
}

struct ConfSystemNotifyContent {
    1: list<DeviceInfo> deletedRoom,
    2: list<DeviceInfo> disabledRoom,
    3: list<DeviceInfo> deletedEquip,
    4: list<DeviceInfo> disabledEquip
}

struct RoomApprovalContent {
    1: RoomApprovalType type,
    2: list<room.RoomInfo> roomInfoList
}

struct ConfChatContent {
    1: i32 confId,
    2: optional i64 eventId,
    3: optional i32 startTime,
    4: optional TextContent text,
    5: optional MediaContent media,
    6: optional EmojiContent emoji,
    7: optional CloudFileContent cloudFileContent,
    8: optional LinkShareContent linkShare,
    9: optional MessageForwardContent messageForward,
    10: optional RevocationContent revocation,
    11: optional ConfSystemNotifyContent systemNotify,
    12: optional RoomApprovalContent roomApproval
}

struct CallStateContent {
    1: i64 eventId,
    2: string partyId,
    3: i32 oldCallState,
    4: i32 newCallState
}

struct ConfShareContent {
    1: i32 grantorId,
    2: i32 granteeId,
    3: i32 transferee
}

/* ---------- audio ---------- */

enum AudioChatMessageType {
    DefaultType = 1, GroupType = 2, DiscussionType = 3, AudioCallRecord = 4,
    AudioUnfamiliarCallRecord = 5
}
enum AudioChatMessageId {
    AudioInvite = 1, AudioReceive = 2, AudioReject = 3, AudioStop = 4, AudioBlockCall = 5,
    AudioCancelCall = 6, AudioRecentCall = 7, AudioRejectCall = 8
}
enum AudioCallMessageId { AudioBlockCall = 5, AudioRecentCall = 7, AudioRejectCall = 8 }

struct AudioInviteContent {
    1: string confId,
    2: i32 hostId,
    3: string phoneNum
}

struct AudioReceiveContent {
    1: string confId,
    2: i32 userId
}

struct AudioRejectContent {
    1: string confId,
    2: i32 userId,
    3: optional string reason
}

struct AudioStopContent {
    1: string confId,
    2: i32 userId
}

struct AudioCancelCallContent {
    1: string confId,
    2: string phoneNum
}

struct AudioRecentCallContent {
    1: i32 duration,
    2: optional string phoneNum
}

struct AudioRejectCallContent {
    1: string phoneNum
}

struct AudioBlockCallContent {
    1: string phoneNum
}

/* ---------- file transfer ---------- */

enum FileTransmissionMessageType { DefaultType = 1 }
enum FileTransmissionMessageId { TransInvite = 1, TransReceive = 2, TransReject = 3, TransStop = 4 }

struct FileTransmissionInviteContent {
    1: i64 taskId,
    2: string fileName,
    3: i64 fileSize,
    4: optional string fileMD5,
    5: optional i32 blockSize,
    6: optional i8 nZip,
    7: optional i8 detailType,
    8: optional string mediaId
}

struct FileTransmissionReceiveContent {
    1: i64 sendTaskId,
    2: i64 receiveTaskId,
    3: string forwardServerIp,
    4: i16 forwardServerPort,
    5: string forwardBakServer,
    6: i8 transType,
    7: i64 transPoint
}

struct FileTransmissionRejectContent {
    1: i64 taskId,
    2: string fileName,
    3: i64 fileSize
}

struct FileTransmissionStopContent {
    1: i64 sendTaskId,
    2: i64 receiveTaskId,
    3: string fileName,
    4: i64 fileSize,
    5: i8 flag
}

/* ---------- system ---------- */

enum SystemProtoMessageType {
    SystemWelcome = 1, CompleteInfoType = 2, PasswordModify = 3, PwdRuleUpdate = 4,
    ClientUpdate = 5, clientInstallGuide = 6, GroupRemind = 7
}
enum SystemMessageId { DefaultId = 1 }
enum PwdRuleUpdateMessageId { OutOfDateType = 1, ComplexType = 2 }
enum ClientUpdateProtoMessageId { AndroidType = 1 }
enum ClientGuideMessageId { PCClientGuide = 1 }
enum PwdComplexType { type_1 = 1, type_2 = 2, type_3 = 3 }
enum InputType { Text = 1, Number = 2, Date = 3 }

struct SystemWelcomeContent {
    1: string title,
    2: string desc,
    3: string image_url,
    4: string target_link
}

struct InfoCell {
    1: i32 tagId,
    2: string label,
    3: i32 inputType,
    4: i32 scope,
    5: i32 type,
    6: i32 state
}

struct CompleteInfoContent {
    1: list<InfoCell> info_cell_list
}

struct PasswordModifyContent {
    1: string password
}

struct PwdExpireContent {
    1: i32 dueDays
}

struct PwdComplexUpdateContent {
    1: PwdComplexType type
}

struct ClientUpdateContent {
    1: string version,
    2: string desc
}

struct PCClientGuide {
    1: string url
}

/* ---------- organisation ---------- */

enum OrganizeProtoMessageType { OrganizeType = 1 }
enum OrganizeProtoMessageId {
    DeptUpdate = 1, DeptTransfer = 2, PositionUpdate = 3, EmployeeEntry = 4, EmployeeLeave = 5,
    EmployeeRightsUpdate = 6, DeptParentChange = 7, CompanyJoin = 8, DeptDelete = 9,
    DeptTransferConfirm = 10, DeptTransferReject = 11, EmployeeEntryConfirm = 12,
    EmployeeEntryReject = 13, EmployeeLeaveConfirm = 14, EmployeeLeaveReject = 15
}

struct DeptUpdateContent {
    1: i32 dept_id,
    2: string old_dept_name,
    3: string new_dept_name
}

struct DeptTransferContent {
    1: i32 user_id,
    2: string user_name,
    3: i32 dept_id,
    4: string dept_name
}

struct PositionUpdateContent {
    1: i32 user_id,
    2: string user_name,
    3: string dept_name,
    4: string new_position
}

struct EmployeeEntryContent {
    1: i32 user_id,
    2: string user_name,
    3: i32 dept_id,
    4: string dept_name,
    5: string position
}

struct EmployeeLeaveContent {
    1: i32 user_id,
    2: string user_name,
    3: i32 dept_id,
    4: string dept_name
}

struct EmployeeRightsChangeContent {
    1: i32 user_id,
    2: string user_name,
    3: i32 dept_id,
    4: string dept_name
}

struct DeptParentChangeContent {
    1: i32 dept_id,
    2: string dept_name,
    3: string old_dept_name,
    4: string new_dept_name
}

struct CompanyJoinContent {
    1: i32 user_id,
    2: string user_name
}

struct DeptDeleteContent {
    1: i32 dept_id,
    2: string dept_name
}

struct DeptTransferConfirmContent {
    1: i32 user_id,
    2: string user_name,
    3: string dept_name
}

struct EmployeeEntryConfirmContent {
    1: i32 user_id,
    2: string user_name,
    3: string dept_name
}

struct EmployeeLeaveConfirmContent {
    1: i32 user_id,
    2: string user_name,
    3: string dept_name
}

/* ---------- address book ---------- */

enum AddressBookMessageType { ContacterRelationUpdateMsg = 1, CardUpdateMsg = 2 }
enum ContacterRelationUpdateMessageId { ContacterAdd = 1, ContacterDel = 2 }

struct CardUpdateContent {
    1: i32 userId,
    2: i32 cardVersion
}

struct ContacterAddContent {
    1: i32 contacterId
}

struct ContacterDelContent {
    1: i32 contacterId
}

/* ---------- app (API) messages ---------- */

enum APIMessageType { AppMsg = 1, AppControl = 2 }
enum APIMessageId { Text = 1, Image = 2, File = 3, OA = 4, Customized = 5 }
enum APIControlMessageId { OAStatusChange = 1 }
enum APITextDetailType { TextType = 1, URLType = 2 }
enum APIFileDetailType { FSType = 1, URLType = 2 }

struct APITextContent {
    1: string content,
    2: optional string title,
    3: optional i8 detailType,
    4: optional string detailContent,
    5: optional i8 detailAuth
}

struct APIImageContent {
    1: string mediaId,
    2: optional i8 detailType,
    3: optional string mediaThumb
}

struct APIFileContent {
    1: string fileName,
    2: i64 fileSize,
    3: string mediaId,
    4: i8 detailType
}

struct APIOAContent {
    1: string title,
    2: string color,
    3: string elements,
    4: string titleElements,
    5: string titleStyle,
    6: string detailURL,
    7: i8 detailAuth,
    8: i16 status,
    9: string customizedType,
    10: string customizedData
}

struct APICustomizedContent {
    1: string data1,
    2: string data2,
    3: string data3
}

struct APIOAStatusChangeContent {
    1: i64 seq,
    2: i16 newStatus,
    3: string externalData
}

/* ---------- sync ---------- */

enum SyncMessageId {
    SessionTopSet = 1, SessionTopUnset = 2, AtMessageReaded = 3, UserLoginNotify = 4,
    GroupScopeNotify = 5, ContactsRelationNotify = 6, MeetingAlertSettingNotify = 7,
    TripRemindNotify = 8, GroupTagInfoUpdateNotify = 9, GroupPropertiesNotify = 10,
    BroadcastInfoNotify = 11, PCStatusNotify = 12, DnPushPCOnlineSettingNotify = 13,
    GroupWatermarkNotify = 14
}

struct SessionTopContent {
    1: JID to,
    2: i32 sessionType,
    3: i64 topindex
}

struct AtMessageReadedContent {
    1: JID to,
    2: i32 sessionType,
    3: list<i64> seqList,
    4: string fullId
}

struct UserLoginNotifyContent {
    1: i32 clientType,
    2: i64 loginTime
}

struct GroupScopeNotifyContent {
    1: i32 groupid,
    2: i32 displayScope
}

struct ContactsRelationNotifyContent {
    1: i32 contacts,
    2: i32 operation
}

struct MeetingAlertSettingNotifyContent {
    1: i32 alertTime
}

struct TripPlace {
    1: string desc,
    2: double lat,
    3: double lng
}

struct TripRemindContent {
    1: i64 eventId,
    2: string eventName,
    3: i32 type,
    4: TripPlace origin,
    5: TripPlace dest,
    6: i32 duration,
    7: i64 currentTime
}

struct GroupTagInfoUpdateContent {
    1: i32 groupid,
    2: string tagInfo
}

struct GroupPropertiesContent {
    1: i32 groupid,
    2: i8 onlyAdmininvite,
    3: i8 reachCountLimit,
    4: i8 watermark
}

struct BroadcastInfoNotifyContent {
    1: i32 groupid,
    2: string info
}

struct PCStatusNotifyContent {
    1: i8 clientType,
    2: i8 status
}

struct DnPushPCOnlineSettingNotifyContent {
    1: i8 dnPushFlag
}

struct GroupWatermarkNotifyContent {
    1: i32 groupid,
    2: i8 watermark
}

/* ---------- time news, room management ---------- */

enum TimeNewsMessageType { DefaultType = 1 }
enum TimeNewsMessageId { WB_ATTENTION = 1 }
enum RoomAdminMessageId { AdminAppoint = 1, AdminCancel = 2 }

struct TimeNewsContent {
    1: string title,
    2: string content,
    3: string url
}

struct RoomApplyContent {
    1: i64 eventId,
    2: i32 startTime,
    3: string icalendar,
    4: string operatorName,
    5: string roomName
}

struct RoomAdminContent {
    1: i64 roomId,
    2: string adminName
}

/* ---------- body: exactly one content field is set ---------- */

struct UcMessageBody {
    1: TextContent text,
    2: MediaContent media,
    3: EmojiContent emoji,
    4: DocumentContent docSend,
    5: DocumentContent docForward,
    6: DocumentDelContent docDel,
    7: CodeCreateContent codeCreate,
    8: CodeCreateContent codeForward,
    9: CodeDelContent codeDel,
    10: CloudFileContent cloudFile,
    11: LinkShareContent linkShare,
    12: ReportContent report,
    13: MessageForwardContent messageForward,
    14: RevocationContent revocation,
    15: CustomContent customContent,
    16: GroupCreateContent groupCreate,
    17: GroupMemberAddContent groupAdd,
    18: GroupMemberDelContent groupDel,
    19: GroupMemberKickContent groupKick,
    20: GroupNameUpdateContent groupName,
    21: GroupAvatarUpdateContent groupAvatar,
    22: DiscussionClose groupClose,
    23: GroupTopContent groupTop,
    24: MsgNotifyContent msgNotify,
    25: AlertRuleContent alertRule,
    26: SummaryCreateContent summaryCreate,
    27: CommentCreateContent commentCreate,
    28: CommentDelContent commentDel,
    29: GroupOwnerTransferContent ownerTransfer,
    30: MemberRoleUpdateContent memberRole,
    31: GroupRemindContent remind,

    40: AckSent ackSent,
    41: AckReceived ackReceived,
    42: AckRead ackRead,
    43: AckPlay ackPlay,
    44: MessagePing ping,
    45: MessagePresence presence,

    50: IQInviteContent confInvite,
    51: IQReceiveContent confReceive,
    52: IQRejectContent confReject,
    53: ConfCancelContent confCancel,
    54: ConfAlertContent confAlert,
    55: InstantIQInviteContent instantInvite,
    56: InstantIQReceiveContent instantReceive,
    57: InstantIQRejectContent instantReject,
    58: ConfChatContent confChat,
    59: ConfSummaryContent confSummary,
    60: ConfShareContent confShare,
    61: CallStateContent callState,
    62: ConfUploadContent confUpload,
    63: ConfDelDocContent confDocDel,

    70: AudioInviteContent audioInvite,
    71: AudioReceiveContent audioReceive,
    72: AudioRejectContent audioReject,
    73: AudioStopContent audioStop,
    74: AudioBlockCallContent callBlock,
    75: AudioCancelCallContent callCancel,
    76: AudioRecentCallContent callRecent,
    77: AudioRejectCallContent callReject,

    80: FileTransmissionInviteContent transInvite,
    81: FileTransmissionReceiveContent transReceive,
    82: FileTransmissionRejectContent transReject,
    83: FileTransmissionStopContent transStop,

    90: SystemWelcomeContent welcome,
    91: CompleteInfoContent completeInfo,
    92: PasswordModifyContent passwordModify,
    93: PwdExpireContent pwdExpire,
    94: PwdComplexUpdateContent pwdComplexUpdate,
    95: ClientUpdateContent clientUpdate,
    96: PCClientGuide pcClientGuide,

    100: DeptUpdateContent deptUpdate,
    101: DeptTransferContent deptTransfer,
    102: PositionUpdateContent positionUpdate,
    103: EmployeeEntryContent employeeEntry,
    104: EmployeeLeaveContent employeeLeave,
    105: EmployeeRightsChangeContent employeeRights,
    106: DeptParentChangeContent deptParentChange,
    107: CompanyJoinContent companyJoin,
    108: DeptDeleteContent deptDelete,
    109: DeptTransferConfirmContent deptTransferConfirm,
    110: EmployeeEntryConfirmContent employeeEntryConfirm,
    111: EmployeeLeaveConfirmContent employeeLeaveConfirm,

    120: CardUpdateContent cardUpdate,
    121: ContacterAddContent contacterAdd,
    122: ContacterDelContent contacterDel,

    130: APITextContent apiText,
    131: APIImageContent apiImage,
    132: APIFileContent apiFile,
    133: APIOAContent apiOA,
    134: APICustomizedContent apiCustomized,
    135: APIOAStatusChangeContent apiOAStatusChange,

    140: SessionTopContent sessionTop,
    141: AtMessageReadedContent atMessageReaded,
    142: UserLoginNotifyContent userLogin,
    143: GroupScopeNotifyContent groupScope,
    144: ContactsRelationNotifyContent contactsRelation,
    145: MeetingAlertSettingNotifyContent meetingAlertSetting,
    146: TripRemindContent tripRemind,
    147: GroupTagInfoUpdateContent groupTagInfo,
    148: GroupPropertiesContent groupProperties,
    149: BroadcastInfoNotifyContent broadcastInfo,
    150: PCStatusNotifyContent pcStatus,
    151: DnPushPCOnlineSettingNotifyContent dnPushPCOnline,
    152: GroupWatermarkNotifyContent groupWatermark,

    160: TimeNewsContent timeNews,
    161: RoomApplyContent roomApply,
    162: RoomAdminContent roomAdmin
}
