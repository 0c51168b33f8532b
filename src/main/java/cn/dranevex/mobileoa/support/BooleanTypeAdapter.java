/*
 * Gson adapter for Boolean that writes plain JSON booleans or null but reads leniently, accepting
 * JSON booleans, numbers and strings.
 */
package cn.dranevex.mobileoa.support;

import android.text.TextUtils;

import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class BooleanTypeAdapter extends TypeAdapter<Boolean> {

    @Override
    public void write(JsonWriter out, Boolean value) throws IOException {
        if (value == null)
            out.nullValue();
        else
            out.value(value.booleanValue());
    }

    @Override
    public Boolean read(JsonReader in) throws IOException {
        // Dispatches on the next token without consuming it; arrays, objects and any other token
        // raise JsonParseException.
        JsonToken peek = in.peek();
        switch (peek) {
            case BOOLEAN:
                return in.nextBoolean();
            case NULL:
                in.nextNull();
                return null;
            case NUMBER:
                // Any nonzero integer is true: 2 gives true and 0 gives false. nextInt throws on a
                // number that is not an integer, such as 1.5.
                return in.nextInt() != 0;
            case STRING:
                return toBoolean(in.nextString());
            default:
                throw new JsonParseException("Expected BOOLEAN or NUMBER but was " + peek);
        }
    }


    /**
     * Null or empty strings are false, as are "0" and "false" in any letter case; every other
     * string, including "1", "yes" or "no", is true.
     */
    public static boolean toBoolean(String value) {
        boolean bFlag = true;
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        else if (value.equalsIgnoreCase("true")) {
            return true;
        }
        else if (value.equals("0") || value.equalsIgnoreCase("false")) {
            bFlag = false;
        }
        return bFlag;
    }
}
