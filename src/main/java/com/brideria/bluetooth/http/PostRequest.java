package com.brideria.bluetooth.http;

import android.content.Context;
import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends a JSON text by POST to the address the page gave, in the background.
 */
public class PostRequest {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    public void doPost(Context context, String url, String json) {
        Request request = new Request.Builder().url(url)
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)).build();
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("BRTBeaconsSDK", "post failed: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                Log.e("BRTBeaconsSDK", "post answered " + response.code());
                response.close();
            }
        });
    }
}
