/*
 * Retrofit GET that takes a full URL from the caller and returns the raw response body.
 */
package cn.dranevex.mobileoa.protocol.download;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface LoadFileApi {
    @GET
    public Call<ResponseBody> loadPdfFile(@Url String url);
}
