/*
 * State of the IM server stand-in (see ImServer): accounts, organisation, contacts, groups,
 * sign-in sessions, message history and channels, presence and stored files. Seeded from
 * standin/im/seed.json on the test class path.
 */
package standin.im;

import com.sellelor.uc.thrift.AckMessageID;
import com.sellelor.uc.thrift.AddressBookMessageType;
import com.sellelor.uc.thrift.AppId;
import com.sellelor.uc.thrift.CardUpdateContent;
import com.sellelor.uc.thrift.ChatMessageType;
import com.sellelor.uc.thrift.GroupMemberInfo;
import com.sellelor.uc.thrift.GroupMessageId;
import com.sellelor.uc.thrift.JID;
import com.sellelor.uc.thrift.PriType;
import com.sellelor.uc.thrift.UcMessageBody;
import com.sellelor.uc.thrift.UcMessageHead;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class ImState {
    public static class User {
        public int id;
        public String account, password, qsUid, name, pinyin, position, mobile, tel, email;
        public String avatar = "", sign = "";
        public int dept, sex;
        public long cardVersion = 1;
        public int status = 6;          // PresenceType.Offline until the channel says otherwise
        public final Set<Integer> contacts = new LinkedHashSet<Integer>();
        public final Set<Integer> stars = new LinkedHashSet<Integer>();
        public final Map<String, String> settings = new HashMap<String, String>();
        /** The modules the sign-in grants (site_config.visable): the site's and the user's own. */
        public final Set<String> modules = new LinkedHashSet<String>();
        /** The custom expressions the user saved (/expression/save), deleted ones kept with status 0. */
        public final List<Expression> expressions = new ArrayList<Expression>();
    }

    public static class Expression {
        public int index, type, status = 1;
        public String name, describe, url, thumbnail;
        public long created, modified;
    }

    public static class Dept {
        public int id, parent;
        public String name;
    }

    public static class Group {
        public int id, type, owner;     // type 1 discussion, 2 group, 3 cloud file group
        public String name, pinyin, avatar = "";
        public boolean ended;
        public final Set<Integer> members = new LinkedHashSet<Integer>();
        public final Set<Integer> notDisturb = new LinkedHashSet<Integer>();
        public final Set<Integer> top = new LinkedHashSet<Integer>();
        /** A member's display_scope (1: listed in the address book) set by /group/setScope;
         *  unset: 1 for discussions, 0 for multi-chats (type 2). */
        public final Map<Integer, Integer> scope = new HashMap<Integer, Integer>();
        /** The tag filter (JSON array text of {tag_id, tag_value}) whose users are members too, or null. */
        public String tagInfo;
        /** The members who are in the group by its tag filter (member_status 2). */
        public final Set<Integer> tagMembers = new LinkedHashSet<Integer>();
        /** The owner's switches 允许成员邀请 (onlyAdminInvite) and 截屏水印 (watermark): 1 on, 0 off. */
        public int onlyAdminInvite, watermark;
    }

    public static class Msg {
        public UcMessageHead head;
        public UcMessageBody body;
        public long sessionKey;
    }

    public static class StoredFile {
        public String fid, name;
        public byte[] data;
        public int owner;
    }

    /**
     * A user's queue of frames for /stream. One stream serves a user at a time: a new stream
     * (the client connecting again) ends the older one, which hands back a frame it took.
     */
    public static class Channel {
        private final LinkedBlockingDeque<byte[]> queue = new LinkedBlockingDeque<byte[]>();
        private final AtomicInteger open = new AtomicInteger();
        private final AtomicInteger generation = new AtomicInteger();

        public void offer(byte[] frame) {
            queue.offer(frame);
        }

        /** The next frame for the stream of this generation, or null (none yet, or replaced). */
        byte[] poll(int gen, long t, TimeUnit u) throws InterruptedException {
            byte[] frame = queue.poll(t, u);
            if (frame != null && gen != generation.get()) {
                queue.offerFirst(frame);
                return null;
            }
            return frame;
        }

        int open() {
            open.incrementAndGet();
            return generation.incrementAndGet();
        }

        boolean current(int gen) {
            return gen == generation.get();
        }

        void close() {
            open.decrementAndGet();
        }

        boolean isOpen() {
            return open.get() > 0;
        }

        public boolean connected() {
            return open.get() > 0;
        }

        /** The frames waiting for the user's stream (what a phone not connected yet will receive). */
        public List<byte[]> waiting() {
            return new ArrayList<byte[]>(queue);
        }
    }

    public final int siteId;
    public final String customerCode;
    /** The message apps that the sign-in answers (app_config: app_id, app_name, site_id). */
    public final JSONArray msgApps;
    /** The company's welcome pictures (file, width, height) that /extapi/skin/getcustomerinfo lists. */
    public final JSONArray welcomePages;
    public final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
    public final Map<Integer, Dept> depts = new LinkedHashMap<Integer, Dept>();
    public final Map<Integer, Group> groups = new LinkedHashMap<Integer, Group>();
    public final List<Msg> messages = new ArrayList<Msg>();
    /** Read, play and other acks the clients sent, in order. */
    private final List<Msg> acks = new ArrayList<Msg>();
    public final Map<String, StoredFile> files = new HashMap<String, StoredFile>();
    private final Map<String, Integer> sessions = new HashMap<String, Integer>();
    private final Map<String, Integer> tokens = new HashMap<String, Integer>();
    private final Map<String, Integer> accessTokens = new HashMap<String, Integer>();
    private final Map<Integer, Channel> channels = new HashMap<Integer, Channel>();
    /** Conversation id of each session (constant for the session, unique on the server). */
    private final Map<Long, Integer> conversations = new HashMap<Long, Integer>();
    private final AtomicInteger nextConversation = new AtomicInteger(100);
    /** Per user and conversation: the highest seq the user has read (AckRead). */
    private final Map<String, Long> readMarks = new HashMap<String, Long>();
    private final Map<Integer, Integer> heartbeats = new HashMap<Integer, Integer>();
    /** Per user: the @ mentions of the user not yet cleared, each {group id, seq, sender}. */
    private final Map<Integer, List<long[]>> atMarks = new HashMap<Integer, List<long[]>>();
    private final AtomicLong seq = new AtomicLong();
    private final AtomicInteger nextGroupId = new AtomicInteger(6000);
    final ImServer server;

    ImState(ImServer server) {
        this.server = server;
        try (InputStream in = ImState.class.getResourceAsStream("/standin/im/seed.json")) {
            JSONObject seed = new JSONObject(new String(ImServer.readAll(in), StandardCharsets.UTF_8));
            siteId = seed.getInt("site_id");
            customerCode = seed.optString("customer_code");
            msgApps = seed.getJSONArray("msg_apps");
            welcomePages = seed.getJSONArray("welcome_pages");
            JSONArray site = seed.optJSONArray("site_modules");
            JSONArray a = seed.getJSONArray("departments");
            for (int i = 0; i < a.length(); i++) {
                JSONObject o = a.getJSONObject(i);
                Dept d = new Dept();
                d.id = o.getInt("id");
                d.name = o.getString("name");
                d.parent = o.optInt("parent");
                depts.put(d.id, d);
            }
            a = seed.getJSONArray("users");
            for (int i = 0; i < a.length(); i++) {
                JSONObject o = a.getJSONObject(i);
                User u = new User();
                u.id = o.getInt("id");
                u.account = o.getString("account");
                u.password = o.getString("password");
                u.qsUid = o.optString("qs_uid", String.valueOf(u.id));
                u.name = o.getString("name");
                u.pinyin = o.optString("pinyin");
                u.dept = o.optInt("dept");
                u.position = o.optString("position");
                u.sex = o.optInt("sex");
                u.mobile = o.optString("mobile");
                u.tel = o.optString("tel");
                u.email = o.optString("email");
                for (JSONArray m : new JSONArray[]{site, o.optJSONArray("modules")}) {
                    for (int j = 0; m != null && j < m.length(); j++) {
                        u.modules.add(m.getString(j));
                    }
                }
                users.put(u.id, u);
            }
            JSONObject c = seed.getJSONObject("contacts");
            for (User u : users.values()) {
                u.contacts.addAll(ImServer.ints(c.optJSONArray(String.valueOf(u.id))));
            }
            a = seed.getJSONArray("groups");
            for (int i = 0; i < a.length(); i++) {
                JSONObject o = a.getJSONObject(i);
                Group g = new Group();
                g.id = o.getInt("id");
                g.name = o.getString("name");
                g.pinyin = o.optString("pinyin");
                g.type = o.optInt("type", 1);
                g.owner = o.getInt("owner");
                g.members.addAll(ImServer.ints(o.getJSONArray("members")));
                groups.put(g.id, g);
            }
        } catch (Exception e) {
            throw new IllegalStateException("seed of the IM stand-in", e);
        }
    }

    /** The id of the message app of this name, 0 when the seed has none. */
    public long msgAppId(String name) {
        for (int i = 0; i < msgApps.length(); i++) {
            if (name.equals(msgApps.optJSONObject(i).optString("app_name"))) {
                return msgApps.optJSONObject(i).optLong("app_id");
            }
        }
        return 0;
    }

    // ---------------------------------------------------------------- accounts and sessions

    public synchronized User userByAccount(String account) {
        for (User u : users.values()) {
            if (u.account.equalsIgnoreCase(account) || u.mobile.equals(account)) {
                return u;
            }
        }
        return null;
    }

    public synchronized User userByQsUid(String uid) {
        for (User u : users.values()) {
            if (u.qsUid.equals(uid) || String.valueOf(u.id).equals(uid)) {
                return u;
            }
        }
        return null;
    }

    /** Opens a sign-in session: [session id, channel token]. */
    public synchronized String[] login(User u) {
        String sid = UUID.randomUUID().toString().replace("-", "");
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sid, u.id);
        tokens.put(token, u.id);
        return new String[]{sid, token};
    }

    /** Grants an access token (with its refresh token) for other services: [access, refresh]. */
    public synchronized String[] grantAccessToken(User u) {
        String access = UUID.randomUUID().toString().replace("-", "");
        String refresh = UUID.randomUUID().toString().replace("-", "");
        accessTokens.put(access, u.id);
        accessTokens.put("r:" + refresh, u.id);
        return new String[]{access, refresh};
    }

    public synchronized Integer userByAccessToken(String access) {
        return access == null || access.startsWith("r:") ? null : accessTokens.get(access);
    }

    public synchronized Integer userByRefreshToken(String refresh) {
        return refresh == null ? null : accessTokens.get("r:" + refresh);
    }

    public synchronized void logout(String sessionId) {
        Integer id = sessions.remove(sessionId);
        if (id != null) {
            tokens.values().removeIf(v -> v.intValue() == id);
        }
    }

    /** Ends every session of a user, as a server-side session timeout does (code 10101 next). */
    public synchronized void expireSessions(int userId) {
        sessions.values().removeIf(v -> v.intValue() == userId);
        tokens.values().removeIf(v -> v.intValue() == userId);
    }

    public synchronized User userBySession(String sid) {
        Integer id = sid == null ? null : sessions.get(sid);
        return id == null ? null : users.get(id);
    }

    public synchronized User userByToken(String token) {
        Integer id = token == null ? null : tokens.get(token);
        if (id == null) {
            id = token == null ? null : sessions.get(token);
        }
        return id == null ? null : users.get(id);
    }

    public synchronized Channel channel(int userId) {
        Channel c = channels.get(userId);
        if (c == null) {
            c = new Channel();
            channels.put(userId, c);
        }
        return c;
    }

    // ---------------------------------------------------------------- groups

    public synchronized Group group(int id) {
        return groups.get(id);
    }

    public synchronized Group createGroup(int owner, String name, int type, Collection<Integer> members) {
        Group g = new Group();
        g.id = nextGroupId.incrementAndGet();
        g.owner = owner;
        g.type = type;
        g.name = name;
        g.pinyin = name;
        g.members.add(owner);
        g.members.addAll(members);
        groups.put(g.id, g);
        return g;
    }

    /**
     * Tells of a change to the group made by operator (id: its GroupMessageId, the same number in
     * each kind of group chat): a notice in the group's chat, stored, to its members, the operator's
     * own devices and the others given (members it removed).
     */
    public Msg notifyGroup(Group g, int operator, GroupMessageId id, UcMessageBody body, Collection<Integer> others) {
        return notifyGroup(g, operator, id.getValue(), body, others);
    }

    /** The same, by the notice's protocol id (a multi-chat's own, ClusterMessageId, among them). */
    public Msg notifyGroup(Group g, int operator, int protocolid, UcMessageBody body, Collection<Integer> others) {
        UcMessageHead h = new UcMessageHead();
        h.setId((int) (System.nanoTime() & 0x7fffffff));
        h.setVersion((short) 256);
        h.setAppid((short) AppId.AppChat.getValue());
        h.setProtocoltype((byte) (g.type == 2 ? ChatMessageType.GroupChat : g.type == 3 ? ChatMessageType.CloudFileChat
                : ChatMessageType.DiscussionChat).getValue());
        h.setProtocolid((short) protocolid);
        h.setPri((byte) (PriType.thrift_type.getValue() | PriType.group_type.getValue()));
        h.setControlPri((byte) 15);
        h.setChannelPri((short) 1);
        h.setFromJid(jid(operator, siteId));
        h.setTo(jid(g.id, siteId));
        List<Integer> also = new ArrayList<Integer>(others);
        also.add(operator);
        return route(h, body, also);
    }

    /** A member of the group as the group notices list it (the owner is its admin). */
    public static GroupMemberInfo memberInfo(Group g, int userId) {
        return new GroupMemberInfo(userId, (byte) (userId == g.owner ? 1 : 0), System.currentTimeMillis(),
                g.tagMembers.contains(userId) ? 2 : 0);
    }

    public synchronized List<Group> groupsOf(int userId) {
        List<Group> l = new ArrayList<Group>();
        for (Group g : groups.values()) {
            if (g.members.contains(userId)) {
                l.add(g);
            }
        }
        return l;
    }

    // ---------------------------------------------------------------- tags (the organisation's)

    /**
     * The tags colleagues are picked by, [{id, name, code_name, values: [{id, value}]}]: the
     * department (a value's id is the department's) and the position (ids in the users' order).
     */
    public synchronized JSONArray tags() throws Exception {
        JSONArray depts = new JSONArray(), positions = new JSONArray();
        for (Dept d : this.depts.values()) {
            depts.put(new JSONObject().put("id", d.id).put("value", d.name));
        }
        List<String> names = positions();
        for (int i = 0; i < names.size(); i++) {
            positions.put(new JSONObject().put("id", i + 1).put("value", names.get(i)));
        }
        return new JSONArray()
                .put(new JSONObject().put("id", 1).put("name", "部门").put("code_name", "tag_u_g_department").put("values", depts))
                .put(new JSONObject().put("id", 2).put("name", "职位").put("code_name", "tag_u_g_position").put("values", positions));
    }

    private List<String> positions() {
        List<String> names = new ArrayList<String>();
        for (User u : users.values()) {
            if (!u.position.isEmpty() && !names.contains(u.position)) {
                names.add(u.position);
            }
        }
        return names;
    }

    /**
     * The users the tag filter [{tag_id, tag_value: [value ids]}] names: for each of its tags one of
     * the values (a department with its sub-departments).
     */
    public synchronized List<User> usersByTags(JSONArray filter) throws Exception {
        List<User> l = new ArrayList<User>();
        List<String> positions = positions();
        for (User u : users.values()) {
            boolean all = filter.length() > 0;
            for (int i = 0; i < filter.length(); i++) {
                JSONObject tag = filter.getJSONObject(i);
                Set<Integer> values = new LinkedHashSet<Integer>(ImServer.ints(tag.optJSONArray("tag_value")));
                boolean any = false;
                if (tag.optInt("tag_id") == 1) {
                    for (Dept d = depts.get(u.dept); d != null && !any; d = depts.get(d.parent)) {
                        any = values.contains(d.id);
                    }
                } else {
                    any = tag.optInt("tag_id") == 2 && values.contains(positions.indexOf(u.position) + 1);
                }
                all &= any;
            }
            if (all) {
                l.add(u);
            }
        }
        return l;
    }

    /**
     * Sets the group's tag filter (null or empty: none): the users it names who are not members
     * join as tag members, tag members it no longer names leave. Returns {joined, left}.
     */
    public synchronized List<List<Integer>> setGroupTags(Group g, String tagInfo) throws Exception {
        JSONArray filter = tagInfo == null || tagInfo.isEmpty() ? new JSONArray() : new JSONArray(tagInfo);
        Set<Integer> old = new LinkedHashSet<Integer>(g.tagMembers);
        g.members.removeAll(old);
        g.tagMembers.clear();
        g.tagInfo = filter.length() == 0 ? null : filter.toString();
        for (User u : usersByTags(filter)) {
            if (g.members.add(u.id)) {
                g.tagMembers.add(u.id);
            }
        }
        List<Integer> joined = new ArrayList<Integer>(g.tagMembers), left = new ArrayList<Integer>(old);
        joined.removeAll(old);
        left.removeAll(g.tagMembers);
        List<List<Integer>> changes = new ArrayList<List<Integer>>();
        changes.add(joined);
        changes.add(left);
        return changes;
    }

    // ---------------------------------------------------------------- messages

    public static boolean isGroupMessage(UcMessageHead head) {
        return (head.pri & PriType.group_type.getValue()) != 0;
    }

    static long sessionKey(UcMessageHead head) {
        int to = head.to == null ? 0 : head.to.userID;
        if (isGroupMessage(head)) {
            return ((long) head.appid << 48) | 0x100000000L | to;
        }
        int from = head.fromJid == null ? 0 : head.fromJid.userID;
        long lo = Math.min(from, to), hi = Math.max(from, to);
        return ((long) head.appid << 48) | (hi << 24) | lo;
    }

    /** 0 when the sender may send this message; else the server's failure code. */
    synchronized int check(UcMessageHead head) {
        if (isGroupMessage(head) && ImServer.isApp(head.appid, AppId.AppChat) && head.to != null) {
            Group g = groups.get(head.to.userID);
            if (g != null && g.ended) {
                return 10243;
            }
            if (g != null && !g.members.contains(head.fromJid.userID)) {
                return 10450;
            }
        }
        return 0;
    }

    /** Stores a message, gives it its sequence number, and hands it to its receivers. */
    public Msg route(UcMessageHead head, UcMessageBody body) {
        return route(head, body, java.util.Collections.<Integer>emptyList());
    }

    /** As route(head, body), handing the message to these users as well (a group's notice to its operator and to members it removed). */
    public Msg route(UcMessageHead head, UcMessageBody body, Collection<Integer> also) {
        Msg m = new Msg();
        Set<Integer> receivers = new LinkedHashSet<Integer>(also);
        synchronized (this) {
            m.head = head;
            m.body = body;
            if (!ImServer.isApp(head.appid, AppId.AppAck)) {
                // an ack keeps the id and seq of the message it acknowledges
                sequence(head);
            }
            if (head.fromJid != null) {
                head.fromJid.siteID = siteId;
            }
            if (ImServer.isApp(head.appid, AppId.AppAck)) {
                acks.add(m);
                receivers.addAll(ackReceivers(head, body));
            } else if (ImServer.isApp(head.appid, AppId.AppPresence)) {
                User u = head.fromJid == null ? null : users.get(head.fromJid.userID);
                if (u != null && body.presence != null && body.presence.status != null) {
                    u.status = body.presence.status.getValue();
                }
            } else if (ImServer.isApp(head.appid, AppId.AppHeartbeat)) {
                if (head.fromJid != null) {
                    heartbeats.merge(head.fromJid.userID, 1, Integer::sum);
                }
            } else {
                m.sessionKey = sessionKey(head);
                head.conversation = conversationOf(m.sessionKey);
                head.setConversationIsSet(true);
                messages.add(m);
                int from = head.fromJid == null ? 0 : head.fromJid.userID;
                markRead(from, head.conversation, head.seq);
                if (isGroupMessage(head) && head.to != null && groups.containsKey(head.to.userID)) {
                    for (int member : groups.get(head.to.userID).members) {
                        if (member != from) {
                            receivers.add(member);
                        }
                    }
                    for (JID at : head.groupAtUsers == null ? java.util.Collections.<JID>emptyList() : head.groupAtUsers) {
                        if (at.userID != from && groups.get(head.to.userID).members.contains(at.userID)) {
                            atMarks.computeIfAbsent(at.userID, k -> new ArrayList<long[]>())
                                    .add(new long[]{head.to.userID, head.seq, from});
                        }
                    }
                } else if (head.to != null && head.to.userID != from) {
                    receivers.add(head.to.userID);
                }
            }
        }
        for (int r : receivers) {
            server.deliver(r, head, body);
        }
        return m;
    }

    /**
     * Gives a message its sequence number and time: a rising millisecond of its own (the seq is
     * the message's time too; a search hit's time is its seq). Routed messages take it here, and so
     * do the notices of the other servers pushed over the channel (the task server's to-do notices).
     */
    public void sequence(UcMessageHead head) {
        head.seq = seq.updateAndGet(last -> Math.max(last + 1, System.currentTimeMillis()));
        head.setSeqIsSet(true);
        head.timestamp = head.seq;
        head.setTimestampIsSet(true);
    }

    /**
     * The user's card changed: its version raised, and a card-update notice (AddressBook
     * CardUpdateMsg: user id, new card version) to his own devices and to those of the users who
     * show his card: his contacts, those who have him as one, and those who share a department or
     * a group with him.
     */
    public void cardChanged(User u) {
        Set<Integer> to = new LinkedHashSet<Integer>();
        UcMessageBody b = new UcMessageBody();
        synchronized (this) {
            u.cardVersion++;
            to.add(u.id);
            to.addAll(u.contacts);
            for (User o : users.values()) {
                if (o.contacts.contains(u.id) || o.dept == u.dept) {
                    to.add(o.id);
                }
            }
            for (Group g : groups.values()) {
                if (g.members.contains(u.id)) {
                    to.addAll(g.members);
                }
            }
            b.setCardUpdate(new CardUpdateContent(u.id, (int) u.cardVersion));
        }
        UcMessageHead h = new UcMessageHead();
        h.setId((int) (System.nanoTime() & 0x7fffffff));
        h.setVersion((short) 256);
        h.setAppid((short) AppId.AppAddressBook.getValue());
        h.setProtocoltype((byte) AddressBookMessageType.CardUpdateMsg.getValue());
        h.setPri((byte) PriType.thrift_type.getValue());
        h.setFromJid(jid(u.id, siteId));
        h.setTo(jid(u.id, siteId));
        h.setTimestamp(System.currentTimeMillis());
        for (int id : to) {
            server.deliver(id, h, b);
        }
    }

    public synchronized int conversationOf(long sessionKey) {
        Integer c = conversations.get(sessionKey);
        if (c == null) {
            c = nextConversation.incrementAndGet();
            conversations.put(sessionKey, c);
        }
        return c;
    }

    public synchronized void markRead(int userId, int conversation, long seq) {
        String k = userId + ":" + conversation;
        Long old = readMarks.get(k);
        if (old == null || old < seq) {
            readMarks.put(k, seq);
        }
    }

    /** The user's @ mentions in the group not yet cleared, oldest first: {group id, seq, sender}. */
    public synchronized List<long[]> atMarks(int userId, int groupId) {
        List<long[]> l = new ArrayList<long[]>();
        for (long[] at : atMarks.getOrDefault(userId, new ArrayList<long[]>())) {
            if (at[0] == groupId) {
                l.add(at);
            }
        }
        return l;
    }

    /** Clears the user's @ mentions of these seqs in the group. */
    public synchronized void clearAt(int userId, int groupId, Set<Long> seqs) {
        atMarks.getOrDefault(userId, new ArrayList<long[]>()).removeIf(at -> at[0] == groupId && seqs.contains(at[1]));
    }

    /** How many heartbeats the user's channel sent. */
    public synchronized int heartbeats(int userId) {
        return heartbeats.getOrDefault(userId, 0);
    }

    /** Whether the user has not yet read the message seq of the conversation. */
    public synchronized boolean unreadSince(int userId, int conversation, long seq) {
        Long mark = readMarks.get(userId + ":" + conversation);
        return mark == null || mark < seq;
    }

    /** Messages of a conversation not sent by the user and newer than the user's read mark. */
    public synchronized int unread(int userId, int conversation) {
        Long mark = readMarks.get(userId + ":" + conversation);
        int n = 0;
        for (Msg m : messages) {
            if (m.head.conversation == conversation && m.head.fromJid != null && m.head.fromJid.userID != userId
                    && (mark == null || m.head.seq > mark)) {
                n++;
            }
        }
        return n;
    }

    /** Read and play acks go back to the sender of the message they acknowledge. */
    private List<Integer> ackReceivers(UcMessageHead head, UcMessageBody body) {
        List<Integer> r = new ArrayList<Integer>();
        long ackSeq = head.seq != 0 ? head.seq : body.ackRead != null ? body.ackRead.seq
                : body.ackPlay != null ? body.ackPlay.seq : body.ackReceived != null ? body.ackReceived.seq : 0;
        if (head.protocolid != AckMessageID.AckRead.getValue() && head.protocolid != AckMessageID.AckPlay.getValue()) {
            return r;
        }
        for (int i = messages.size() - 1; i >= 0; i--) {
            Msg m = messages.get(i);
            if (m.head.seq == ackSeq) {
                if (head.protocolid == AckMessageID.AckRead.getValue() && head.fromJid != null) {
                    markRead(head.fromJid.userID, m.head.conversation, m.head.seq);
                }
                if (m.head.fromJid != null && m.head.fromJid.userID != head.fromJid.userID) {
                    r.add(m.head.fromJid.userID);
                }
                return r;
            }
        }
        if (head.to != null && !isGroupMessage(head)) {
            r.add(head.to.userID);
        }
        return r;
    }

    /** The acks a user sent, oldest first. */
    public synchronized List<Msg> acksFrom(int userId) {
        List<Msg> l = new ArrayList<Msg>();
        for (Msg m : acks) {
            if (m.head.fromJid != null && m.head.fromJid.userID == userId) {
                l.add(m);
            }
        }
        return l;
    }

    /** Messages of the sessions a user takes part in, oldest first. */
    public synchronized List<Msg> messagesOf(int userId) {
        List<Msg> l = new ArrayList<Msg>();
        for (Msg m : messages) {
            if (involves(m, userId)) {
                l.add(m);
            }
        }
        return l;
    }

    public synchronized boolean involves(Msg m, int userId) {
        UcMessageHead h = m.head;
        if (isGroupMessage(h)) {
            Group g = h.to == null ? null : groups.get(h.to.userID);
            return g != null && g.members.contains(userId);
        }
        return (h.fromJid != null && h.fromJid.userID == userId) || (h.to != null && h.to.userID == userId);
    }

    /** The head of a sync message from one user to another's devices (the user's own, or a member's). */
    public static UcMessageHead syncHead(int from, int to, int siteId, com.sellelor.uc.thrift.SyncMessageId id) {
        UcMessageHead h = new UcMessageHead();
        h.setId((int) (System.nanoTime() & 0x7fffffff));
        h.setVersion((short) 256);
        h.setAppid((short) AppId.AppSync.getValue());
        h.setProtocolid((short) id.getValue());
        h.setPri((byte) PriType.thrift_type.getValue());
        h.setFromJid(jid(from, siteId));
        h.setTo(jid(to, siteId));
        h.setTimestamp(System.currentTimeMillis());
        return h;
    }

    public static JID jid(int userId, int siteId) {
        return new JID(userId, siteId, 0);
    }

    // ---------------------------------------------------------------- files

    public synchronized StoredFile putFile(int owner, String name, byte[] data) {
        StoredFile f = new StoredFile();
        f.fid = UUID.randomUUID().toString().replace("-", "");
        f.name = name;
        f.data = data;
        f.owner = owner;
        files.put(f.fid, f);
        return f;
    }

    public synchronized StoredFile file(String fid) {
        return fid == null ? null : files.get(fid);
    }
}
