// Stand-in for the OA server the app talks to (HttpClient.HOST): a small HTTP server on loopback
// with real state, seeded from seed.json beside it. It keeps accounts with their passwords, the
// tokens it issues and checks, the picture and SMS captchas it makes and checks (an SMS is not
// sent: it lands in an outbox that a test may read, as a user reads the phone), and through
// OaOffice the home page, applications, news, todos and their approvals. It makes an RSA key
// pair and an AES key when it starts; the app gets the public RSA key and the AES key as the
// settings it reads ("oa.rsa.publicKey", "oa.aes.key"), and the server's base URL as "oa.server"
// (and, for the mail key service, "mail.server").
package standin.oa;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class OaServer {

    /** A route answers a request body with the reply's envelope (code, message, content). */
    interface Route {
        JsonObject handle(Request request) throws Exception;
    }

    /** One request: its path, JSON body (or multipart parts) and the signed-in account, if any. */
    static class Request {
        final String path;
        final JsonObject body;
        final Map<String, byte[]> parts;

        Request(String path, JsonObject body, Map<String, byte[]> parts) {
            this.path = path;
            this.body = body;
            this.parts = parts;
        }

        String str(String name) {
            JsonElement e = body.get(name);
            return e == null || e.isJsonNull() ? null : e.getAsString();
        }

        String part(String name) {
            byte[] b = parts.get(name);
            return b == null ? null : new String(b, StandardCharsets.UTF_8);
        }
    }

    static final Gson GSON = new Gson();
    static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, Route> ROUTES = new HashMap<>();

    private static String sBase;
    private static KeyPair sRsa;
    private static byte[] sAesKey;

    // ---- state, reset from the seed ----
    static JsonObject seed;
    static Map<String, JsonObject> accounts = new LinkedHashMap<>();       // email -> account
    static Map<String, JsonObject> sessions = new HashMap<>();             // userToken -> account (signed in)
    static Map<String, JsonObject> pendingLogins = new HashMap<>();        // userToken -> account (SMS step)
    static Map<String, String> ssoTokens = new HashMap<>();                // userToken -> ssoToken
    static Set<String> replaced = new HashSet<>();                         // tokens whose account signed in elsewhere
    private static final ThreadLocal<Boolean> KICKED = new ThreadLocal<>();
    static Map<String, String> picCaptchas = new HashMap<>();              // devUUID -> text
    static Map<String, String> smsOutbox = new HashMap<>();                // phone -> last code sent
    static Map<String, Integer> failures = new HashMap<>();                // email or phone -> wrong passwords in a row
    static Map<String, JsonObject> qrLogins = new HashMap<>();             // qrcode -> {domain, state}
    static Map<String, String> mailKeys = new HashMap<>();                 // email -> key
    static Map<String, byte[]> files = new HashMap<>();                    // name -> bytes (GET /files/name)
    static java.util.List<String> beaconReports = new java.util.ArrayList<>(); // what the attendance page's beacon collection sent

    public static synchronized String start() {
        if (sBase != null) {
            return sBase;
        }
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024, RANDOM);
            sRsa = generator.generateKeyPair();
            sAesKey = new byte[16];
            RANDOM.nextBytes(sAesKey);
            OaAccounts.register();
            OaOffice.register();
            reset();
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", OaServer::serve);
            server.createContext("/sso/", SsoRoutes::serve);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "oa-standin");
                t.setDaemon(true);
                return t;
            }));
            server.start();
            sBase = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            System.setProperty("oa.server", sBase);
            System.setProperty("oa.rsa.publicKey", Base64.getEncoder().encodeToString(sRsa.getPublic().getEncoded()));
            System.setProperty("oa.aes.key", Base64.getEncoder().encodeToString(sAesKey));
            System.setProperty("mail.server", sBase + "mail/");
            return sBase;
        } catch (Exception e) {
            throw new IllegalStateException("OA stand-in did not start", e);
        }
    }

    /** Back to the seed: all sign-ins, captchas, approvals and uploads are forgotten. */
    public static synchronized void reset() {
        try (InputStream in = OaServer.class.getResourceAsStream("/standin/oa/seed.json")) {
            seed = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        accounts.clear();
        for (JsonElement e : seed.getAsJsonArray("accounts")) {
            JsonObject account = e.getAsJsonObject();
            accounts.put(account.get("email").getAsString(), account);
        }
        sessions.clear();
        replaced.clear();
        beaconReports.clear();
        pendingLogins.clear();
        ssoTokens.clear();
        picCaptchas.clear();
        smsOutbox.clear();
        failures.clear();
        qrLogins.clear();
        mailKeys.clear();
        files.clear();
        OaOffice.reset();
    }

    static void route(String path, Route route) {
        ROUTES.put(path, route);
    }

    // ---- what a test may read or do, as the user or the other system would ----

    /** The last SMS code sent to the phone, or null. */
    public static synchronized String lastSms(String phone) {
        return smsOutbox.get(phone);
    }

    /** The text of the picture captcha last shown on the device. */
    public static synchronized String picCaptcha(String devUUID) {
        return picCaptchas.get(devUUID);
    }

    /** A web system shows a login QR code: its text is "domain:code". */
    public static synchronized String newQrLogin(String domain) {
        String code = UUID.randomUUID().toString().replace("-", "");
        JsonObject qr = new JsonObject();
        qr.addProperty("domain", domain);
        qr.addProperty("state", "shown");
        qrLogins.put(code, qr);
        return domain + ":" + code;
    }

    /** shown, scanned, confirmed, cancelled, or null for an unknown code. */
    public static synchronized String qrLoginState(String code) {
        JsonObject qr = qrLogins.get(code);
        return qr == null ? null : qr.get("state").getAsString();
    }

    /** A field of an account, as the server keeps it (e.g. "password"). */
    public static synchronized String account(String email, String field) {
        JsonObject a = accounts.get(email);
        return a == null || !a.has(field) ? null : a.get(field).getAsString();
    }

    /** Whether the server still takes the user token (a sign-in not yet ended). */
    public static synchronized boolean signedIn(String userToken) {
        return sessions.containsKey(userToken);
    }

    /** The server forgets every session (as after its restart): the app's next request gets code 1. */
    public static synchronized void endSessions() {
        sessions.clear();
    }

    /** The account signs in on another device: the app's session ends, its next request gets code 2. */
    public static synchronized void signInElsewhere(String email) {
        signIn(accounts.get(email));
    }

    /** A field of a todo, as the server keeps it (e.g. "status": 0 open, 1 done; "action": 1 agreed, 2 rejected). */
    public static synchronized String todo(int todoId, String field) {
        JsonObject t = OaOffice.todos.get(todoId);
        return t == null || !t.has(field) ? null : t.get(field).getAsString();
    }

    /**
     * Another system files a new todo for the account (a leave request like the seed's, from the
     * given person); returns its id.
     */
    public static synchronized int fileTodo(String email, String initiator, String summary) {
        JsonObject todo = OaOffice.todos.get(1002).deepCopy();
        int id = 2000 + OaOffice.todos.size();
        todo.addProperty("todoId", id);
        todo.addProperty("owner", accounts.get(email).get("compno").getAsString());
        todo.addProperty("initiatorName", initiator);
        todo.addProperty("summary", summary);
        todo.addProperty("status", "0");
        OaOffice.todos.put(id, todo);
        return id;
    }

    /** The beacon reports the attendance page's collection posted to its route (JSON texts). */
    public static synchronized java.util.List<String> beaconReports() {
        return new java.util.ArrayList<>(beaconReports);
    }

    /** Uploaded or served file, by name. */
    public static synchronized byte[] file(String name) {
        return files.get(name);
    }

    public static String base() {
        return sBase;
    }

    // ---- crypto: the server's half of RSAUtilNew and AESForField ----

    static String rsaDecrypt(String base64) {
        if (base64 == null) {
            return null;
        }
        try {
            byte[] data = Base64.getMimeDecoder().decode(base64);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, sRsa.getPrivate());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int i = 0; i < data.length; i += 128) {
                out.write(cipher.doFinal(data, i, Math.min(128, data.length - i)));
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    static String aesEncrypt(String text) {
        return aesEncrypt(text, sAesKey);
    }

    static String aesEncrypt(String text, byte[] key) {
        if (text == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String aesDecrypt(String base64, byte[] key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    // ---- captchas and tokens ----

    static String code(int digits) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < digits; i++) {
            s.append(RANDOM.nextInt(10));
        }
        return s.toString();
    }

    /** A new 4-digit picture captcha for the device; returns the picture as base64 PNG. */
    static String newPicCaptcha(String devUUID) {
        String text = code(4);
        picCaptchas.put(String.valueOf(devUUID), text);
        BufferedImage image = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xEDF1F2));
        g.fillRect(0, 0, 100, 40);
        g.setColor(new Color(0x00111A));
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 26));
        g.drawString(text, 14, 30);
        g.dispose();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return Base64.getEncoder().encodeToString(out.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** True when the answer matches the device's picture captcha; each captcha is good once. */
    static boolean checkPicCaptcha(String devUUID, String answer) {
        String text = picCaptchas.remove(String.valueOf(devUUID));
        return text != null && text.equalsIgnoreCase(answer == null ? "" : answer.trim());
    }

    static void sendSms(String phone) {
        smsOutbox.put(phone, code(6));
    }

    /** True when the code is the one last sent to the phone; a code is good once. */
    static boolean checkSms(String phone, String code) {
        String sent = smsOutbox.get(phone);
        if (sent != null && sent.equals(code == null ? "" : code.trim())) {
            smsOutbox.remove(phone);
            return true;
        }
        return false;
    }

    /** Signs the account in: a new token pair. */
    static String signIn(JsonObject account) {
        // One session per account: a new sign-in ends the others, which then get code 2.
        for (Iterator<Map.Entry<String, JsonObject>> it = sessions.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, JsonObject> e = it.next();
            if (e.getValue() == account) {
                replaced.add(e.getKey());
                it.remove();
            }
        }
        String userToken = UUID.randomUUID().toString();
        sessions.put(userToken, account);
        ssoTokens.put(userToken, UUID.randomUUID().toString());
        return userToken;
    }

    /** The account that the body's token pair belongs to, or null. */
    static JsonObject signedIn(Request request) {
        String userToken = request.str("userToken") != null ? request.str("userToken") : request.part("userToken");
        String ssoToken = request.str("ssoToken") != null ? request.str("ssoToken") : request.part("ssoToken");
        if (userToken == null || !sessions.containsKey(userToken) || !ssoTokens.get(userToken).equals(ssoToken)) {
            KICKED.set(replaced.contains(userToken));
            return null;
        }
        return sessions.get(userToken);
    }

    // ---- replies ----

    static JsonObject ok(Object content) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        reply.addProperty("message", "OK");
        reply.add("content", content instanceof JsonElement ? (JsonElement) content : GSON.toJsonTree(content));
        return reply;
    }

    static JsonObject fail(int code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("message", message);
        return reply;
    }

    /** Code 1: the token is not (or no longer) valid, and the app signs the user out. */
    static JsonObject signedOut() {
        if (Boolean.TRUE.equals(KICKED.get())) {
            KICKED.remove();
            return fail(2, "账号已在其他设备登录");
        }
        return fail(1, "用户未登录");
    }

    static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object v = keysAndValues[i + 1];
            o.add((String) keysAndValues[i], v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
        }
        return o;
    }

    static JsonArray array() {
        return new JsonArray();
    }

    // ---- HTTP ----

    private static void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/files/")) {
                byte[] bytes;
                synchronized (OaServer.class) {
                    bytes = files.get(path.substring("/files/".length()));
                }
                send(exchange, bytes == null ? 404 : 200, bytes == null ? new byte[0] : bytes, "application/octet-stream");
                return;
            }
            String key = path.startsWith("/") ? path.substring(1) : path;
            Route route = ROUTES.get(key);
            if (route == null) {
                send(exchange, 404, "{}".getBytes(StandardCharsets.UTF_8), "application/json");
                return;
            }
            byte[] raw = exchange.getRequestBody().readAllBytes();
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            JsonObject body = new JsonObject();
            Map<String, byte[]> parts = new HashMap<>();
            if (type != null && type.startsWith("multipart/form-data")) {
                parts = Multipart.parse(raw, type.substring(type.indexOf("boundary=") + "boundary=".length()));
            } else if (raw.length > 0) {
                JsonElement e = new JsonParser().parse(new String(raw, StandardCharsets.UTF_8));
                if (e.isJsonObject()) {
                    body = e.getAsJsonObject();
                }
            }
            JsonObject reply;
            synchronized (OaServer.class) {
                reply = route.handle(new Request(key, body, parts));
            }
            send(exchange, 200, reply.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 200, fail(5, e.toString()).toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] bytes, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Just enough multipart/form-data for the portrait upload. */
    static class Multipart {
        static Map<String, byte[]> parse(byte[] raw, String boundary) {
            Map<String, byte[]> parts = new HashMap<>();
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(raw, delimiter, 0);
            while (pos >= 0) {
                int headStart = pos + delimiter.length + 2;
                int headEnd = indexOf(raw, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
                if (headEnd < 0) {
                    break;
                }
                String head = new String(raw, headStart, headEnd - headStart, StandardCharsets.UTF_8);
                int next = indexOf(raw, delimiter, headEnd);
                if (next < 0) {
                    break;
                }
                int nameAt = head.indexOf("name=\"");
                if (nameAt >= 0) {
                    String name = head.substring(nameAt + 6, head.indexOf('"', nameAt + 6));
                    byte[] value = new byte[next - 2 - (headEnd + 4)];
                    System.arraycopy(raw, headEnd + 4, value, 0, value.length);
                    parts.put(name, value);
                }
                pos = next;
            }
            return parts;
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }
    }
}
