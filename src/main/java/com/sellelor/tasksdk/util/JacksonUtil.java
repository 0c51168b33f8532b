/*
 * Holds one shared Jackson ObjectMapper for writing and one for reading. The serialize and
 * deserialize helpers log failures and return null instead of throwing. The nested classes are
 * field-level converters for URL-encoded strings and for booleans sent as numbers.
 */
package com.sellelor.tasksdk.util;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.StrUtil;

import java.io.IOException;

public class JacksonUtil {
    private static final String TAG = "JacksonUtil";

    private static ObjectMapper JSON_SERIALIZE_MAPPER = new ObjectMapper();
    private static ObjectMapper JSON_DESERIALIZE_MAPPER = new ObjectMapper();

    static {
        JSON_SERIALIZE_MAPPER.getSerializationConfig();
        // BigDecimal values are written in plain notation, so 1E+3 is written as 1000.
        JSON_SERIALIZE_MAPPER.configure(SerializationFeature.WRITE_BIGDECIMAL_AS_PLAIN, true);
    }

    public static ObjectMapper getJsonSerializeMapper() {
        return JSON_SERIALIZE_MAPPER;
    }

    public static ObjectMapper getJsonDeserializeMapper() {
        return JSON_DESERIALIZE_MAPPER;
    }


    /**
     * Any IOException, including malformed JSON or a type mismatch, is logged and turned into
     * null. Callers such as ImDataUtil treat null as a parse failure.
     */
    public static <T> T deserialize(String json, Class<T> clazz) {
        ObjectMapper mapper = getJsonDeserializeMapper();
        try {
            return mapper.readValue(json, clazz);
        } catch (IOException e) {
            LogUtil.e(TAG, "json deserialize exception: %s, json: %s", e.getMessage(), json);
            return null;
        }
    }

    /**
     * Returns null when Jackson cannot write the object, after logging the data's string form.
     */
    public static <T> String serialize(T data) {
        ObjectMapper mapper = getJsonSerializeMapper();
        try {
            return mapper.writeValueAsString(data);

        } catch (JsonProcessingException e) {
            LogUtil.e(TAG, "json deserialize exception: %s, data: %s", e.getMessage(), String.valueOf(data));
            return null;
        }
    }

    public static class StringUrlDecodeDeserializer extends JsonDeserializer<String> {

        @Override
        public String deserialize(JsonParser p, DeserializationContext ctxt) throws IOException, JsonProcessingException {
            String content = p.getText();
            // The token's raw text is passed through StrUtil.urlDecode before it becomes the field
            // value.
            return StrUtil.urlDecode(content);
        }
    }

    public static class NumericBooleanDeserializer extends JsonDeserializer<Boolean> {
        @Override
        public Boolean deserialize(JsonParser p, DeserializationContext ctxt) throws IOException, JsonProcessingException {
            String content = p.getText();
            // Only the exact text "0" maps to false; any other token, such as 1 or 2, maps to
            // true.
            return "0".equals(content) ? false : true;
        }
    }

    public static class NumericBooleanSerializer extends JsonSerializer<Boolean> {

        @Override
        public void serialize(Boolean value, JsonGenerator gen, SerializerProvider serializers) throws IOException, JsonProcessingException {
            // The reverse of NumericBooleanDeserializer: true is written as the number 1 and false
            // as 0.
            gen.writeNumber(value ? 1 : 0);
        }
    }

}
