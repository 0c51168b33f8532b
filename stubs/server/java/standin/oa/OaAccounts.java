// Stand-in for the OA server (see OaServer): the sign-in and account routes. Mail name and
// password login, with a picture captcha after two wrong passwords and an SMS step for accounts
// that ask for one on a new device; phone login with an SMS code or a password; setting,
// recovering and changing a password; sign-out; QR-code login of another system; the portrait;
// and the mail key service.
package standin.oa;

import com.google.gson.JsonObject;

import java.util.Base64;

import static standin.oa.OaServer.accounts;
import static standin.oa.OaServer.checkPicCaptcha;
import static standin.oa.OaServer.checkSms;
import static standin.oa.OaServer.fail;
import static standin.oa.OaServer.failures;
import static standin.oa.OaServer.newPicCaptcha;
import static standin.oa.OaServer.obj;
import static standin.oa.OaServer.ok;
import static standin.oa.OaServer.pendingLogins;
import static standin.oa.OaServer.route;
import static standin.oa.OaServer.rsaDecrypt;
import static standin.oa.OaServer.sendSms;
import static standin.oa.OaServer.signIn;
import static standin.oa.OaServer.signedIn;
import static standin.oa.OaServer.signedOut;
import static standin.oa.OaServer.smsOutbox;
import static standin.oa.OaServer.ssoTokens;

class OaAccounts {

    static final String RULE = "密码须为8至16位，包含大写字母、小写字母、数字和特殊字符中的至少三种，不能有空格，也不能有三位连续递增的数字";

    static void register() {
        route("api/app/entry/signInNew", r -> signInByMail(r, false));
        route("api/app/entry/signInWithCaptchaNew", r -> signInByMail(r, true));
        route("api/app/entry/getPicCaptcha", r -> ok(obj("image", newPicCaptcha(r.str("devUUID")), "success", "0")));
        route("api/app/entry/getSMSCaptcha", r -> {
            JsonObject account = pendingLogins.get(r.str("userToken"));
            if (account == null) {
                return ok(obj("success", "11"));
            }
            sendSms(str(account, "phone"));
            return ok(obj("success", "0"));
        });
        route("fetchSMSCaptcha", r -> {
            JsonObject account = pendingLogins.get(r.str("userToken"));
            return obj("captcha", account == null ? null : smsOutbox.get(str(account, "phone")));
        });
        route("api/app/entry/checkSMSCaptcha", r -> {
            String userToken = r.str("userToken");
            JsonObject account = pendingLogins.get(userToken);
            if (account == null) {
                return ok(obj("success", "11"));
            }
            if (!checkSms(str(account, "phone"), r.str("captcha"))) {
                return ok(obj("success", "14"));
            }
            pendingLogins.remove(userToken);
            trust(account, r.str("devUUID"));
            OaServer.sessions.put(userToken, account);
            ssoTokens.put(userToken, java.util.UUID.randomUUID().toString());
            JsonObject login = session(account, userToken, false);
            login.addProperty("success", "0");
            return ok(login);
        });
        route("api/app/entry/signOut", r -> {
            if (signedIn(r) == null) {
                return signedOut();
            }
            OaServer.sessions.remove(r.str("userToken"));
            ssoTokens.remove(r.str("userToken"));
            return ok(obj("success", "0"));
        });
        route("api/app/entry/sso/appQrlogin", r -> {
            if (signedIn(r) == null) {
                return signedOut();
            }
            JsonObject qr = OaServer.qrLogins.get(r.str("qrcode"));
            if (qr == null || !str(qr, "domain").equals(r.str("systemDomian")) || !"shown".equals(str(qr, "state"))) {
                return fail(3, "二维码已失效，请刷新后重新扫描");
            }
            qr.addProperty("state", "scanned");
            return ok(new JsonObject());
        });
        route("api/app/entry/sso/appOkQrlogin", r -> {
            if (signedIn(r) == null) {
                return signedOut();
            }
            JsonObject qr = OaServer.qrLogins.get(r.str("qrcode"));
            if (qr == null || !"scanned".equals(str(qr, "state"))) {
                return fail(3, "二维码已失效，请刷新后重新扫描");
            }
            qr.addProperty("state", "1".equals(r.str("opType")) ? "confirmed" : "cancelled");
            return ok(new JsonObject());
        });

        route("api/app/account/getPicCaptcha", r -> ok(obj("picCaptcha", newPicCaptcha(r.str("devUUID")))));
        route("api/app/account/getLoginSmsCaptchaNew", r -> {
            if (!checkPicCaptcha(r.str("devUUID"), r.str("picCaptcha"))) {
                return fail(3, "图形验证码错误");
            }
            JsonObject account = byPhone(rsaDecrypt(r.str("phone")));
            if (account == null || !str(account, "idNo").equalsIgnoreCase(String.valueOf(r.str("idNo")))) {
                return fail(3, "手机号或身份证号不正确");
            }
            sendSms(str(account, "phone"));
            return ok(new JsonObject());
        });
        route("api/app/account/smsCaptchaLoginNew", r -> {
            JsonObject account = byPhone(rsaDecrypt(r.str("phone")));
            if (account == null || !str(account, "idNo").equalsIgnoreCase(String.valueOf(r.str("idNo")))) {
                return fail(3, "手机号或身份证号不正确");
            }
            if (!checkSms(str(account, "phone"), r.str("smsCaptcha"))) {
                return fail(3, "短信验证码错误");
            }
            JsonObject login = session(account, signIn(account), false);
            login.addProperty("hasPassword", account.get("hasPassword").getAsInt());
            return ok(login);
        });
        route("api/app/account/setSmsCaptchaLoginPassword", r -> {
            JsonObject account = signedIn(r);
            if (account == null) {
                return signedOut();
            }
            JsonObject problem = newPassword(account, rsaDecrypt(r.str("password")), rsaDecrypt(r.str("confirmPassword")));
            if (problem != null) {
                return problem;
            }
            return ok(session(account, r.str("userToken"), false));
        });
        route("api/app/account/smsPasswordLoginNew", r -> {
            String phone = rsaDecrypt(r.str("phone"));
            String key = "phone:" + phone;
            int wrong = failures.getOrDefault(key, 0);
            if (wrong >= 2 && !checkPicCaptcha(r.str("devUUID"), r.str("picCaptcha"))) {
                return withCaptcha(fail(3, "图形验证码错误"), r);
            }
            JsonObject account = byPhone(phone);
            String password = rsaDecrypt(r.str("password"));
            if (account == null || account.get("hasPassword").getAsInt() == 0 || !str(account, "password").equals(password)) {
                failures.put(key, wrong + 1);
                JsonObject reply = fail(3, "手机号或密码错误");
                return wrong + 1 >= 2 ? withCaptcha(reply, r) : reply;
            }
            failures.remove(key);
            JsonObject login = session(account, signIn(account), false);
            login.addProperty("picCaptcha", "");
            return ok(login);
        });
        route("api/app/account/getBackPasswordSmsCaptchaNew", r -> {
            if (!checkPicCaptcha(r.str("devUUID"), r.str("picCaptcha"))) {
                return fail(3, "图形验证码错误");
            }
            JsonObject account = byPhone(rsaDecrypt(r.str("phone")));
            if (account == null) {
                return fail(3, "该手机号未登记");
            }
            sendSms(str(account, "phone"));
            return ok(new JsonObject());
        });
        route("api/app/account/getBackPasswordNew", r -> {
            JsonObject account = byPhone(rsaDecrypt(r.str("phone")));
            if (account == null || !checkSms(str(account, "phone"), r.str("smsCaptcha"))) {
                return fail(3, "短信验证码错误");
            }
            JsonObject problem = newPassword(account, rsaDecrypt(r.str("password")), rsaDecrypt(r.str("confirmPassword")));
            return problem != null ? problem : ok(new JsonObject());
        });
        route("api/app/account/resetPassword", r -> {
            JsonObject account = signedIn(r);
            if (account == null) {
                return signedOut();
            }
            if (!str(account, "password").equals(rsaDecrypt(r.str("oldPassword")))) {
                return fail(3, "原密码错误");
            }
            JsonObject problem = newPassword(account, rsaDecrypt(r.str("password")), rsaDecrypt(r.str("confirmPassword")));
            return problem != null ? problem : ok(new JsonObject());
        });
        route("api/app/account/getPasswordRoleTips", r -> ok("<p>" + RULE + "</p>"));
        route("api/app/account/uploadPortrait", r -> {
            JsonObject account = signedIn(r);
            if (account == null) {
                return signedOut();
            }
            byte[] picture = r.parts.get("file");
            if (picture == null || picture.length == 0) {
                return fail(6, "参数错误");
            }
            String name = "portrait-" + str(account, "compno") + "-" + System.nanoTime() + ".jpg";
            OaServer.files.put(name, picture);
            String url = OaServer.base() + "files/" + name;
            account.addProperty("portrait", url);
            return ok(url);
        });
        route("mail/key", r -> {
            String email = r.str("email");
            if (email == null || !accounts.containsKey(email)) {
                return obj("status", "1");
            }
            String key = OaServer.mailKeys.computeIfAbsent(email, e -> {
                byte[] bytes = new byte[16];
                OaServer.RANDOM.nextBytes(bytes);
                return Base64.getEncoder().encodeToString(bytes);
            });
            return obj("status", "0", "key", key);
        });
    }

    /** signInNew and signInWithCaptchaNew: success 0 in, 1 wrong password, 2 captcha needed, 3 SMS step, 4 wrong captcha. */
    private static JsonObject signInByMail(OaServer.Request r, boolean withCaptcha) {
        String email = rsaDecrypt(r.str("email"));
        String password = rsaDecrypt(r.str("password"));
        if (email == null || password == null) {
            return fail(6, "参数错误");
        }
        String device = r.str("devUUID");
        int wrong = failures.getOrDefault(email, 0);
        if (wrong >= 2 && !withCaptcha) {
            return ok(obj("success", "2", "image", newPicCaptcha(device)));
        }
        if (withCaptcha && !checkPicCaptcha(device, r.str("picCaptcha"))) {
            return ok(obj("success", "4", "image", newPicCaptcha(device)));
        }
        JsonObject account = accounts.get(email);
        if (account == null || !str(account, "password").equals(password)) {
            failures.put(email, wrong + 1);
            return ok(obj("success", "1", "image", wrong + 1 >= 2 ? newPicCaptcha(device) : ""));
        }
        failures.remove(email);
        if (account.get("smsVerify").getAsBoolean() && !trusted(account, device)) {
            String userToken = java.util.UUID.randomUUID().toString();
            pendingLogins.put(userToken, account);
            String phone = str(account, "phone");
            sendSms(phone); // the SMS screen counts down from its first second on
            return ok(obj("success", "3", "userToken", userToken,
                    "tailnumber", OaServer.aesEncrypt(phone.substring(phone.length() - 4)),
                    "email", OaServer.aesEncrypt(email)));
        }
        JsonObject login = session(account, signIn(account), true);
        login.addProperty("success", "0");
        return ok(login);
    }

    /** Tokens and user info of a signed-in account; encrypted: mail and phone tail are sent encrypted. */
    static JsonObject session(JsonObject account, String userToken, boolean encrypted) {
        String phone = str(account, "phone");
        String tail = phone.substring(phone.length() - 4);
        String email = str(account, "email");
        JsonObject info = obj("compno", str(account, "compno"), "name", str(account, "name"),
                "dept", str(account, "dept"), "deptid", str(account, "deptid"), "type", account.get("type"),
                "email", encrypted ? OaServer.aesEncrypt(email) : email, "portrait", str(account, "portrait"));
        return obj("userToken", userToken, "ssoToken", ssoTokens.get(userToken),
                "tailnumber", encrypted ? OaServer.aesEncrypt(tail) : tail,
                "email", encrypted ? OaServer.aesEncrypt(email) : email,
                "qsUid", str(account, "qsUid"), "qsToken", str(account, "qsToken"), "info", info);
    }

    private static JsonObject withCaptcha(JsonObject reply, OaServer.Request r) {
        reply.add("content", obj("picCaptcha", newPicCaptcha(r.str("devUUID"))));
        return reply;
    }

    /** Sets the password when both entries agree and it keeps the rule; else the reply to send. */
    private static JsonObject newPassword(JsonObject account, String password, String again) {
        if (password == null || !password.equals(again)) {
            return fail(3, "两次输入的密码不一致");
        }
        if (!keepsRule(password)) {
            return fail(3, RULE);
        }
        account.addProperty("password", password);
        account.addProperty("hasPassword", 1);
        return null;
    }

    static boolean keepsRule(String password) {
        if (password.length() < 8 || password.length() > 16 || password.contains(" ")) {
            return false;
        }
        int kinds = (password.matches(".*[A-Z].*") ? 1 : 0) + (password.matches(".*[a-z].*") ? 1 : 0)
                + (password.matches(".*[0-9].*") ? 1 : 0) + (password.matches(".*[^A-Za-z0-9].*") ? 1 : 0);
        for (int i = 0; i + 2 < password.length(); i++) {
            char a = password.charAt(i);
            if (Character.isDigit(a) && password.charAt(i + 1) == a + 1 && password.charAt(i + 2) == a + 2) {
                return false;
            }
        }
        return kinds >= 3;
    }

    private static JsonObject byPhone(String phone) {
        for (JsonObject account : accounts.values()) {
            if (str(account, "phone").equals(phone)) {
                return account;
            }
        }
        return null;
    }

    private static boolean trusted(JsonObject account, String device) {
        return account.has("devices") && account.getAsJsonArray("devices").contains(new com.google.gson.JsonPrimitive(String.valueOf(device)));
    }

    private static void trust(JsonObject account, String device) {
        if (!account.has("devices")) {
            account.add("devices", OaServer.array());
        }
        account.getAsJsonArray("devices").add(String.valueOf(device));
    }

    static String str(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }

    private OaAccounts() {
    }
}
