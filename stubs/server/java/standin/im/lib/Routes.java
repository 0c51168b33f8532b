/*
 * Upload services of the SDKs, as routes of the IM server stand-in (installed by ImServer.start):
 * - the analytics upload (POST /statis/batchfeedback, {"device_id", "events": [...]}): the request's
 *   token header must be the MD5 of the app's key, "-" and its timestamp header, as the client's
 *   TokenInterceptor makes it; the events are kept with their device. Answers {"status":0}, or a
 *   status and msg when the token is wrong.
 * - the box log upload (POST /log/formhandle.php, multipart: tangLogFileName and the zip as "file"):
 *   the file is kept under tangLogFileName; answers MOVE_FILE_SUCCESS, or MOVE_FILE_FAILED when the
 *   name or the file is missing.
 * install() points the clients at this server (system properties analytics.server and log.server).
 * (The task SDK's file transfer uses the server's own file endpoints, /ucfserver/up and /hddown.)
 */
package standin.im.lib;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.im.ImServer;

public class Routes {
    /** The key the analytics client of this app signs its requests with. */
    static final String ANALYTICS_APP_KEY = "qsanalytics";
    /** Token refused. */
    static final int BAD_TOKEN = 401;

    /** analytics events received, each with the "device_id" of its batch (JSON text: tests read them across class loaders) */
    public static final List<String> analyticsEvents = Collections.synchronizedList(new ArrayList<String>());
    /** box logs uploaded: file name -> the uploaded bytes, in upload order */
    public static final Map<String, byte[]> logUploads = Collections.synchronizedMap(new LinkedHashMap<String, byte[]>());

    public static void install(final ImServer server) {
        server.route("/statis/batchfeedback", r -> {
            String timestamp = r.exchange.getRequestHeaders().getFirst("timestamp");
            String token = r.exchange.getRequestHeaders().getFirst("token");
            if (timestamp == null || !md5(ANALYTICS_APP_KEY + "-" + timestamp).equals(token)) {
                return new JSONObject().put("status", BAD_TOKEN).put("msg", "token invalid");
            }
            JSONObject batch = new JSONObject(new String(r.body, StandardCharsets.UTF_8));
            JSONArray events = batch.getJSONArray("events");
            for (int i = 0; i < events.length(); i++) {
                analyticsEvents.add(events.getJSONObject(i).put("device_id", batch.optString("device_id")).toString());
            }
            return new JSONObject().put("status", 0);
        });
        server.route("/log/formhandle.php", r -> {
            Map<String, byte[]> parts = multipart(r.exchange.getRequestHeaders().getFirst("Content-Type"), r.body);
            byte[] file = parts.get("file");
            byte[] name = parts.get("tangLogFileName");
            ImServer.Reply reply = new ImServer.Reply();
            reply.contentType = "text/plain; charset=utf-8";
            boolean ok = file != null && file.length > 0 && name != null && name.length > 0;
            if (ok) {
                logUploads.put(new String(name, StandardCharsets.UTF_8), file);
            }
            reply.body = (ok ? "MOVE_FILE_SUCCESS" : "MOVE_FILE_FAILED").getBytes(StandardCharsets.UTF_8);
            return reply;
        });
        System.setProperty("analytics.server", server.baseUrl());
        System.setProperty("log.server", server.baseUrl());
    }

    static String md5(String s) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }

    /** The parts of a multipart/form-data body, by name (a file part: the file's bytes). */
    static Map<String, byte[]> multipart(String contentType, byte[] body) {
        Map<String, byte[]> parts = new LinkedHashMap<String, byte[]>();
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) {
            return parts;
        }
        String data = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + contentType.substring(b + 9).replace("\"", "");
        for (String part : data.split(Pattern.quote(delimiter))) {
            int blank = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile(" name=\"([^\"]*)\"").matcher(part);
            if (blank > 0 && part.endsWith("\r\n") && name.find() && name.start() < blank) {
                parts.put(name.group(1), part.substring(blank + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        return parts;
    }
}
