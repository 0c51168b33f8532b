/*
 * Stand-in for the it.sauronsoftware Base64 library (not served by any registry): the one member
 * the IM calls, decoding a Base64 text to a string in a given charset, done with java.util.Base64.
 */
package it.sauronsoftware.base64;

import java.io.UnsupportedEncodingException;

public class Base64 {
    /**
     * Decodes Base64 text (line breaks allowed) and reads the bytes in the given charset.
     *
     * @throws RuntimeException when the text is not Base64 or the charset is unknown
     */
    public static String decode(String text, String charset) {
        try {
            return new String(java.util.Base64.getMimeDecoder().decode(text), charset);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}
