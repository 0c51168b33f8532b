/*
 * Route of the shared libraries (part lib) on the IM server stand-in: a plain stand-in for the
 * analytics upload service. POST /statis/batchfeedback keeps the batch and answers {"status":0}.
 * install() points the analytics client at this server (system property analytics.server).
 * (The task SDK's file transfer uses the server's own file endpoints, /ucfserver/up and /hddown.)
 */
package standin.im.lib;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.im.ImServer;

public class Routes {
    /** analytics batches received (their JSON text) */
    public static final List<String> analyticsBatches = Collections.synchronizedList(new ArrayList<String>());

    public static void install(final ImServer server) {
        server.route("/statis/batchfeedback", r -> {
            analyticsBatches.add(new String(r.body, StandardCharsets.UTF_8));
            return new JSONObject().put("status", 0);
        });
        System.setProperty("analytics.server", server.baseUrl());
    }
}
