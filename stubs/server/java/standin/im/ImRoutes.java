/*
 * The IM server stand-in's own REST routes (see ImServer): sign-in, session, message channel,
 * messages and sessions, contacts and organisation, groups, presence, files; the splash's company skin.
 */
package standin.im;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class ImRoutes {
    private ImRoutes() {
    }

    static void install(ImServer s) {
        String ucc = "/uccserver/uccapi";

        // SDK sign-in with the host app's user id and token (the host's sign-in is not rebuilt:
        // any non-empty token of a known user is taken).
        s.route("/cas/casapi/auth/sdk/login", r -> {
            ImState.User u = s.state().userByQsUid(r.param("user_id", ""));
            String token = r.param("user_token", "");
            if (u == null || token.isEmpty()) {
                return ImServer.fail(90002);
            }
            return ImServer.ok(loginData(s, u, s.state().login(u)));
        });
        // Which cluster serves an account (every known account: this server).
        s.route("/cas/casapi/auth/lookUp", r -> {
            ImState.User u = s.state().userByAccount(r.param("user_account", ""));
            if (u == null) {
                return ImServer.fail(10105);
            }
            // a site address (the login's advanced options) must name this server: host:port, with or without scheme
            String site = r.param("site_url", "");
            if (!site.isEmpty() && !site.equals(s.baseUrl()) && !site.equals(s.baseUrl().substring("http://".length()))) {
                return ImServer.fail(10437);
            }
            return ImServer.ok(new JSONArray().put(new JSONObject().put("customer_code", s.state().customerCode)
                    .put("uc_cluster_url", s.baseUrl()).put("ip", s.baseUrl()).put("site_id", s.state().siteId)
                    .put("site_url", site)));
        });
        // Account sign-in; the password comes AES-encrypted with SHA-256(account) when encrypt=1.
        // A wrong password and an unknown account get the same code (10128: wrong account or password).
        s.route(ucc + "/user/login", r -> {
            ImState.User u = s.state().userByAccount(r.param("user_account", ""));
            if (u == null) {
                return ImServer.fail(10128);
            }
            String pwd = r.param("password", "");
            if ("1".equals(r.param("encrypt"))) {
                pwd = decryptPassword(u.account, pwd);
            }
            if (!u.password.equals(pwd)) {
                return ImServer.fail(10128);
            }
            JSONArray data = new JSONArray();
            data.put(loginData(s, u, s.state().login(u)));
            return ImServer.ok(data);
        });
        // Access tokens for the task server: password grant (account and password) or token grant
        // (user id and the SDK token); /user/token renews one from its refresh token.
        s.route(ucc + "/user/authorize", r -> {
            ImState.User u;
            if ("token".equals(r.param("grant_type"))) {
                u = s.state().userByQsUid(r.param("user_account", ""));
                if (u == null || r.param("password", "").isEmpty()) {
                    return ImServer.fail(10104);
                }
            } else {
                u = s.state().userByAccount(r.param("user_account", ""));
                String pwd = r.param("password", "");
                if (u != null && "1".equals(r.param("encrypt"))) {
                    pwd = decryptPassword(u.account, pwd);
                }
                if (u == null || !u.password.equals(pwd)) {
                    return ImServer.fail(10104);
                }
            }
            return ImServer.ok(new JSONArray().put(token(s.state().grantAccessToken(u))));
        });
        s.route(ucc + "/user/token", r -> {
            Integer id = s.state().userByRefreshToken(r.param("refresh_token"));
            if (id == null) {
                return ImServer.fail(10104);
            }
            return ImServer.ok(new JSONArray().put(token(s.state().grantAccessToken(s.state().users.get(id)))));
        });
        s.route(ucc + "/user/logout", r -> {
            s.state().logout(r.param("session_id"));
            return ImServer.ok();
        });
        s.route(ucc + "/message/send", s::messageSend);
        s.route(ucc + "/message/heartbeat", r -> {
            r.user();
            JSONObject d = new JSONObject();
            d.put("timestamp", System.currentTimeMillis());
            return ImServer.ok(d);
        });
        // HTTP-DNS: every name resolves to this server.
        s.route("/d", r -> {
            JSONArray names = new JSONArray(r.param("dnl", "[]"));
            JSONArray data = new JSONArray();
            for (int i = 0; i < names.length(); i++) {
                JSONObject o = new JSONObject();
                o.put("dn", names.getString(i));
                o.put("ip", s.baseUrl().substring("http://".length()));
                data.put(o);
            }
            return ImServer.ok(data);
        });
        skin(s);
    }

    /**
     * The splash's company skin: /extapi/skin/getcustomerinfo (signed in) lists the seed's welcome
     * pictures with their sizes and addresses on this server; each is a plain blue PNG of its size.
     */
    private static void skin(ImServer s) {
        s.route("/extapi/skin/getcustomerinfo", r -> {
            r.user();
            JSONArray images = new JSONArray();
            for (int i = 0; i < s.state().welcomePages.length(); i++) {
                JSONObject p = s.state().welcomePages.getJSONObject(i);
                images.put(new JSONObject().put("url", s.baseUrl() + "/extapi/skin/" + p.getString("file"))
                        .put("width", p.getInt("width")).put("height", p.getInt("height")));
            }
            return ImServer.ok(new JSONObject().put("welcomPageImages", images));
        });
        s.prefix("/extapi/skin/", r -> {
            for (int i = 0; i < s.state().welcomePages.length(); i++) {
                JSONObject p = s.state().welcomePages.getJSONObject(i);
                if (r.path.equals("/extapi/skin/" + p.getString("file"))) {
                    java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(p.getInt("width"), p.getInt("height"),
                            java.awt.image.BufferedImage.TYPE_INT_RGB);
                    java.awt.Graphics2D g = img.createGraphics();
                    g.setColor(new java.awt.Color(0x2F80ED));
                    g.fillRect(0, 0, img.getWidth(), img.getHeight());
                    g.dispose();
                    java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
                    javax.imageio.ImageIO.write(img, "png", png);
                    ImServer.Reply reply = new ImServer.Reply();
                    reply.contentType = "image/png";
                    reply.body = png.toByteArray();
                    return reply;
                }
            }
            ImServer.Reply missing = new ImServer.Reply();
            missing.status = 404;
            return missing;
        });
    }

    static JSONObject token(String[] t) throws Exception {
        return new JSONObject().put("access_token", t[0]).put("token_type", "bearer").put("refresh_token", t[1])
                .put("expires_in", 7200).put("scope", "all");
    }

    static String decryptPassword(String account, String encrypted) {
        try {
            byte[] key = MessageDigest.getInstance("SHA-256").digest(account.getBytes("UTF-8"));
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            return new String(c.doFinal(Base64.getMimeDecoder().decode(encrypted)), "UTF-8");
        } catch (Exception e) {
            return encrypted;
        }
    }

    static JSONObject loginData(ImServer s, ImState.User u, String[] session) throws Exception {
        String base = s.baseUrl();
        JSONObject d = new JSONObject();
        d.put("user_id", u.id);
        d.put("session_id", session[0]);
        d.put("cluster_url", base);
        d.put("res_id", 1);
        JSONObject ucas = new JSONObject();
        ucas.put("token", session[1]);
        ucas.put("cname", "ch" + u.id);
        ucas.put("domain", base);
        ucas.put("ip", base);
        d.put("ucas", ucas);
        d.put("fs", new JSONObject().put("domain", base + "/ucfserver"));
        d.put("relayserver", new JSONObject().put("domain", base + "/relay/"));
        d.put("emojiserver", new JSONObject().put("domain", base + "/emoji"));
        d.put("todotaskserver", new JSONObject().put("domain", System.getProperty("task.server", "")));
        d.put("bbs_config", new JSONObject().put("http_domain", base).put("https_domain", base));
        // the user's role as a room manager and the approval page (standin.im.conf.RoomRecords)
        d.put("meetingmanager", standin.im.conf.RoomRecords.meetingManager(s, u.id));
        JSONObject site = new JSONObject();
        // the modules the account may use (the main shell's tabs, the phone book, the box join, ...)
        site.put("visable", new JSONArray(u.modules));
        site.put("is_allow_change_pwd", 1);
        d.put("site_config", site);
        JSONObject dflt = new JSONObject().put("group_count", 100).put("member_count", 500)
                .put("small_member_count", 50);
        d.put("group_config", new JSONObject().put("default", dflt));
        d.put("app_config", s.state().msgApps);
        // the signed-in user is online; password age and first sign-in as the login screens read them
        // a user without a mobile number is asked for it after signing in (set by /user/tagUpdate, tag_id 2)
        JSONArray newTags = new JSONArray();
        if (u.mobile == null || u.mobile.isEmpty()) {
            newTags.put(new JSONObject().put("tag_id", 2).put("tag_name", "手机").put("tag_value", "").put("is_edit", 1));
        }
        d.put("profile", profile(s.state(), u).put("status", 1).put("pwd_expired_days", 90)
                .put("is_first_login", "1".equals(u.settings.get("first_login")) ? 1 : 0).put("new_tags", newTags));
        return d;
    }

    public static JSONObject profile(ImState st, ImState.User u) throws Exception {
        JSONObject p = new JSONObject();
        p.put("user_id", u.id);
        p.put("site_id", st.siteId);
        p.put("customer_code", st.customerCode);
        p.put("user_account", u.account);
        p.put("display_name", u.name);
        p.put("name_pinyin", u.pinyin);
        p.put("personal_sign", u.sign);
        p.put("account_status", 1);
        p.put("card_version", u.cardVersion);
        p.put("department_id", u.dept);
        ImState.Dept d = st.depts.get(u.dept);
        p.put("department", d == null ? "" : d.name);
        p.put("position", u.position);
        p.put("avatar", u.avatar);
        p.put("email", u.email);
        p.put("sex", u.sex);
        p.put("mobile", u.mobile);
        p.put("fix_tel", u.tel);
        p.put("is_allow_change_pwd", 1);
        p.put("status", u.status);
        p.put("user_tags", cardTags(u));
        int colleagues = 0;
        for (ImState.User o : st.users.values()) {
            colleagues += o.dept == u.dept && o.id != u.id ? 1 : 0;
        }
        p.put("colleague_num", colleagues);
        return p;
    }

    /**
     * The card's fields; the editable ones (is_edit 1) change through /user/tagUpdate
     * (standin.im.contacts.Routes, by tag_id).
     */
    static JSONArray cardTags(ImState.User u) throws Exception {
        JSONArray tags = new JSONArray();
        String[][] fields = {{"1", "tag_u_login_name", "账号", u.account, "0"}, {"2", "tag_u_mobile", "手机", u.mobile, "1"},
                {"3", "tag_u_email", "邮箱", u.email, "0"}, {"4", "tag_u_sex", "性别", String.valueOf(u.sex), "1"},
                {"5", "tag_u_fix_tel", "办公电话", u.tel, "1"}};
        for (String[] f : fields) {
            tags.put(new JSONObject().put("tag_id", Integer.parseInt(f[0])).put("tag_code", f[1]).put("tag_name", f[2])
                    .put("tag_value", f[3] == null ? "" : f[3]).put("is_edit", Integer.parseInt(f[4]))
                    .put("tag_order", Integer.parseInt(f[0])));
        }
        return tags;
    }
}
