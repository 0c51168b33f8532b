package cn.dranevex.mobileoa.protocol.download;

import cn.dranevex.mobileoa.protocol.HttpClient;
import okhttp3.ResponseBody;
import retrofit2.Callback;
import retrofit2.Retrofit;

/**
 * Fetches a file by its full URL through LoadFileApi.
 */
public class LoadFileModel {

    public static void loadPdfFile(String url, Callback<ResponseBody> callback) {
        Retrofit retrofit = new Retrofit.Builder().baseUrl(HttpClient.HOST).build();
        retrofit.create(LoadFileApi.class).loadPdfFile(url).enqueue(callback);
    }
}
