package cn.dranevex.mobileoa.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import cn.dranevex.mobileoa.AppConfig;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Asks the mail system's key service for the key under which the app keeps the signed-in user's
 * mail password (AESUtils.encryptGYAES). The service's address is a setting, the system property
 * "mail.server" (default https://mail.corp.example/); it answers a POST of {"email"} to "key"
 * with {"status", "key"}. The answer comes to the callback on the main thread.
 */
public class MailNetHttp {

    public static final String SERVER_SETTING = "mail.server";

    public interface TaskKeyCallback {
        void onResult(String status, String key);

        void onFail();
    }

    private static final MailNetHttp INSTANCE = new MailNetHttp();

    private final OkHttpClient mClient = new OkHttpClient();
    private final Handler mMain = new Handler(Looper.getMainLooper());

    public static MailNetHttp getInstance() {
        return INSTANCE;
    }

    public void postKeyTask(Context context, final TaskKeyCallback callback) {
        String server = System.getProperty(SERVER_SETTING, "https://mail.corp.example/");
        JSONObject body = new JSONObject();
        try {
            body.put("email", AppConfig.getInstance(context).email());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Request request = new Request.Builder().url(server + (server.endsWith("/") ? "" : "/") + "key")
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString()))
                .build();
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (!response.isSuccessful()) {
                        fail(callback);
                        return;
                    }
                    final JSONObject json = new JSONObject(response.body().string());
                    final String key = json.optString("key", null);
                    if (key == null) {
                        fail(callback);
                        return;
                    }
                    mMain.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(json.optString("status"), key);
                        }
                    });
                } catch (JSONException e) {
                    fail(callback);
                } finally {
                    response.close();
                }
            }
        });
    }

    private void fail(final TaskKeyCallback callback) {
        mMain.post(new Runnable() {
            @Override
            public void run() {
                callback.onFail();
            }
        });
    }
}
