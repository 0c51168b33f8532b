/*
 * The IM stand-in's routes for what a group's owner sets (installed by ImServer): the multi-chat's
 * switches 允许成员邀请 (/group/invitestatus, onlyAdminInvite) and 截屏水印 (/group/watermark), kept
 * in the ImState group and told to the members' devices by a sync message (GroupPropertiesNotify,
 * GroupWatermarkNotify); the group handed to a member (/group/transfer; type 1: the owner quits
 * too), told by an OwnerTransfer notice in its chat; the group's avatar (/group/logoUpdate),
 * told by a DisAvatarUpdate notice.
 */
package standin.im;

import com.sellelor.uc.thrift.ClusterMessageId;
import com.sellelor.uc.thrift.GroupAvatarUpdateContent;
import com.sellelor.uc.thrift.GroupMemberDelContent;
import com.sellelor.uc.thrift.GroupMessageId;
import com.sellelor.uc.thrift.GroupOwnerTransferContent;
import com.sellelor.uc.thrift.GroupPropertiesContent;
import com.sellelor.uc.thrift.GroupWatermarkNotifyContent;
import com.sellelor.uc.thrift.SyncMessageId;
import com.sellelor.uc.thrift.UcMessageBody;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class GroupOwnerRoutes {
    private static final String UCC = "/uccserver/uccapi";

    private GroupOwnerRoutes() {
    }

    static void install(ImServer s) {
        // The owner's switches (1 on, 0 off); a group of another owner is refused.
        s.route(UCC + "/group/invitestatus", r -> {
            ImState.Group g = owned(s, r);
            int on = r.intParam("onlyAdminInvite", -1);
            if (g == null || on < 0 || on > 1) {
                return ImServer.fail(10404);
            }
            synchronized (s.state()) {
                g.onlyAdminInvite = on;
            }
            UcMessageBody b = new UcMessageBody();
            b.setGroupProperties(new GroupPropertiesContent(g.id, (byte) on, (byte) 0, (byte) g.watermark));
            tellMembers(s, g, SyncMessageId.GroupPropertiesNotify, b);
            return ImServer.ok(new JSONArray());
        });
        s.route(UCC + "/group/watermark", r -> {
            ImState.Group g = owned(s, r);
            int on = r.intParam("watermark", -1);
            if (g == null || on < 0 || on > 1) {
                return ImServer.fail(10404);
            }
            synchronized (s.state()) {
                g.watermark = on;
            }
            UcMessageBody b = new UcMessageBody();
            b.setGroupWatermark(new GroupWatermarkNotifyContent(g.id, (byte) on));
            tellMembers(s, g, SyncMessageId.GroupWatermarkNotify, b);
            return ImServer.ok(new JSONArray());
        });
        // The owner hands the group to another member (transferee); type 1: and quits it.
        s.route(UCC + "/group/transfer", r -> {
            ImState.Group g = owned(s, r);
            int to = r.intParam("transferee", 0), owner = g == null ? 0 : g.owner;
            synchronized (s.state()) {
                if (g == null || to == owner || !g.members.contains(to)) {
                    return ImServer.fail(10404);
                }
                g.owner = to;
            }
            UcMessageBody b = new UcMessageBody();
            b.setOwnerTransfer(new GroupOwnerTransferContent(owner, g.id, to, g.avatar));
            s.state().notifyGroup(g, owner, ClusterMessageId.OwnerTransfer.getValue(), b, Collections.<Integer>emptyList());
            if (r.intParam("type", 0) == 1) {
                synchronized (s.state()) {
                    g.members.remove(owner);
                    g.tagMembers.remove(owner);
                }
                UcMessageBody q = new UcMessageBody();
                q.setGroupDel(new GroupMemberDelContent(owner, owner, owner).setGroupid(g.id).setGroup_name(g.name)
                        .setName_pinyin(g.pinyin).setAvatar(g.avatar).setGroup_chat_logo(g.avatar));
                s.state().notifyGroup(g, owner, GroupMessageId.DisMemberDel, q, Collections.<Integer>emptyList());
            }
            return ImServer.ok(new JSONArray());
        });
        // A member sets the group's avatar to the picture at logo_url (on the file server).
        s.route(UCC + "/group/logoUpdate", r -> {
            ImState.User u = r.user();
            ImState.Group g = s.state().group(r.intParam("group_id", 0));
            String url = r.param("logo_url", "");
            if (g == null || !g.members.contains(u.id) || url.isEmpty()) {
                return ImServer.fail(10404);
            }
            synchronized (s.state()) {
                g.avatar = url;
            }
            UcMessageBody b = new UcMessageBody();
            b.setGroupAvatar(new GroupAvatarUpdateContent(u.id, g.id, url));
            s.state().notifyGroup(g, u.id, GroupMessageId.DisAvatarUpdate, b, Collections.<Integer>emptyList());
            return ImServer.ok(new JSONArray());
        });
    }

    /** The group of the request's group_id when the user asking owns it, else null. */
    private static ImState.Group owned(ImServer s, ImServer.Req r) throws Exception {
        ImState.User u = r.user();
        ImState.Group g = s.state().group(r.intParam("group_id", 0));
        return g != null && g.owner == u.id ? g : null;
    }

    /** A sync message about the group to each member's devices (the owner's too). */
    private static void tellMembers(ImServer s, ImState.Group g, SyncMessageId id, UcMessageBody b) {
        List<Integer> members;
        synchronized (s.state()) {
            members = new ArrayList<Integer>(g.members);
        }
        for (int m : members) {
            s.deliver(m, ImState.syncHead(g.owner, m, s.state().siteId, id), b);
        }
    }
}
