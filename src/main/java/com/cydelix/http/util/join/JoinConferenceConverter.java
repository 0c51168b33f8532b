/*
 * Converts a response body into a BaseResponse by first reading its top-level "status" and
 * "content_type". Statuses 52229, 55555 and 55566 get a BaseResponse whose result is decoded from
 * the "result" object as ForceVersion or UpgradeToBeeResp. Any other status decodes the whole body
 * as the type the converter was built with.
 */
package com.cydelix.http.util.join;

import com.cydelix.http.biz.resp.BaseResponse;
import com.cydelix.http.biz.resp.ForceVersion;
import com.cydelix.http.biz.resp.UpgradeToBeeResp;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import okhttp3.ResponseBody;
import retrofit2.Converter;

import java.io.IOException;
import java.lang.reflect.Type;

public class JoinConferenceConverter implements Converter<ResponseBody, BaseResponse> {

    private final Gson gson;
    private final Type type;

    public JoinConferenceConverter(Gson gson, Type type) {
        this.gson = gson;
        this.type = type;
    }

    @Override
    public BaseResponse convert(ResponseBody value) throws IOException {
        // The body can be read only once, and this read and the parse below sit outside the try,
        // so a body that is not a JSON object throws out of convert.
        String tempValue = value.string();
        JsonParser jsonParser = new JsonParser();
        JsonObject getObj = jsonParser.parse(tempValue).getAsJsonObject();
        JsonPrimitive jsonPrimitive = getObj.getAsJsonPrimitive("status");
        // A missing status stays 0 and takes the generic branch below.
        int status = 0;
        if (jsonPrimitive != null) {
            status = jsonPrimitive.getAsInt();
        }
        JsonElement jsonElement = getObj.get("content_type");
        String content_type = "";
        if (jsonElement != null)
            content_type = jsonElement.getAsString();

        BaseResponse baseResponse = null;
        try {
            baseResponse = new BaseResponse();
            baseResponse.setStatus(status);
            baseResponse.setContent_type(content_type);
            if (status == 52229) {
                baseResponse.setResult(gson.fromJson(getObj.getAsJsonObject("result"), ForceVersion.class));
            } else if (status == 55555 || status == 55566) {
                baseResponse.setResult(gson.fromJson(getObj.getAsJsonObject("result"), UpgradeToBeeResp.class));
            } else {
                // The status and content_type set above are dropped here; the caller gets whatever
                // Gson builds from the full body.
                return (BaseResponse) gson.fromJson(tempValue, type);
            }
        } catch (Exception e) {
            // On a decoding error the BaseResponse is still returned, with status and content_type
            // set but no result.
            e.printStackTrace();
        }
        return baseResponse;
    }
}
