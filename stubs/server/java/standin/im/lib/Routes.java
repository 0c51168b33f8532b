/*
 * Routes of the shared libraries (part lib) on the IM server stand-in:
 * - the file endpoints of the task SDK's file transfer (stand-in host standin.nativehost.FsHost and
 *   the image downloader FSBitmapDownloader): POST /ucfserver/fs/up?name=&u= with the file's bytes
 *   stores it (ImState files) and answers {"code":0,"data":{"fid","url"}}; GET /ucfserver/fs/down?fid=
 *   sends it with X-Tang-Result 0, or X-Tang-Result 1 and X-Tang-Error-Code 22 when it is gone;
 * - a plain stand-in for the analytics upload service: POST /statis/batchfeedback keeps the batch
 *   and answers {"status":0}. install() points the analytics client at this server (system
 *   property analytics.server).
 */
package standin.im.lib;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.im.ImServer;
import standin.im.ImState;

public class Routes {
    /** analytics batches received (their JSON text) */
    public static final List<String> analyticsBatches = Collections.synchronizedList(new ArrayList<String>());

    public static void install(final ImServer server) {
        server.route("/ucfserver/fs/up", r -> {
            String owner = r.param("u", "0");
            ImState.StoredFile f = server.state().putFile(Integer.parseInt(owner), r.param("name", "file"), r.body);
            return ImServer.ok(new JSONObject().put("fid", f.fid)
                    .put("url", server.baseUrl() + "/ucfserver/fs/down?fid=" + f.fid));
        });
        server.route("/ucfserver/fs/down", r -> {
            ImState.StoredFile f = server.state().file(r.param("fid"));
            ImServer.Reply reply = new ImServer.Reply();
            if (f == null) {
                return reply.header("X-Tang-Result", "1").header("X-Tang-Error-Code", "22");
            }
            reply.contentType = "application/octet-stream";
            reply.body = f.data;
            return reply.header("X-Tang-Result", "0");
        });
        server.route("/statis/batchfeedback", r -> {
            analyticsBatches.add(new String(r.body, StandardCharsets.UTF_8));
            return new JSONObject().put("status", 0);
        });
        System.setProperty("analytics.server", server.baseUrl());
    }
}
