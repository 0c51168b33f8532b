/*
 * State of the IM server stand-in (see ImServer): accounts, organisation, contacts, groups,
 * sign-in sessions, message history and channels, presence and stored files. Seeded from
 * standin/im/seed.json on the test class path.
 */
package standin.im;

import com.sellelor.uc.thrift.AckMessageID;
import com.sellelor.uc.thrift.AppId;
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
    }

    public final int siteId;
    public final String customerCode;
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
    private final AtomicLong seq = new AtomicLong();
    private final AtomicInteger nextGroupId = new AtomicInteger(6000);
    final ImServer server;

    ImState(ImServer server) {
        this.server = server;
        try (InputStream in = ImState.class.getResourceAsStream("/standin/im/seed.json")) {
            JSONObject seed = new JSONObject(new String(ImServer.readAll(in), StandardCharsets.UTF_8));
            siteId = seed.getInt("site_id");
            customerCode = seed.optString("customer_code");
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

    public synchronized List<Group> groupsOf(int userId) {
        List<Group> l = new ArrayList<Group>();
        for (Group g : groups.values()) {
            if (g.members.contains(userId)) {
                l.add(g);
            }
        }
        return l;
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
        Msg m = new Msg();
        List<Integer> receivers = new ArrayList<Integer>();
        synchronized (this) {
            m.head = head;
            m.body = body;
            if (!ImServer.isApp(head.appid, AppId.AppAck)) {
                // an ack keeps the id and seq of the message it acknowledges
                // the seq is the message's time too (a search hit's time is its seq): a rising
                // millisecond of its own
                head.seq = seq.updateAndGet(last -> Math.max(last + 1, System.currentTimeMillis()));
                head.setSeqIsSet(true);
                head.timestamp = head.seq;
                head.setTimestampIsSet(true);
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
