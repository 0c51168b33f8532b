/*
 * Maps integer method codes to HTTP method names: 0 gives GET, 1 gives POST, and any other code
 * falls back to GET.
 */
package com.sellelor.uc.base.channel;

/**
 * Http request method
 */
enum HttpMethod {

    GET(0, "GET"),
    POST(1, "POST");

    /**
     * Method in int type
     */
    private final int type;

    /**
     * string method
     */
    private final String method;

    HttpMethod(int type, String method) {
        this.type = type;
        this.method = method;
    }

    public int getType() {
        return type;
    }

    public String getMethod() {
        return method;
    }

    /**
     * Overloads the enum's generated valueOf(String), keyed by the integer code instead.
     */
    public static HttpMethod valueOf(int type) {
        HttpMethod method;
        switch (type) {
            case 0:
                method = GET;
                break;
            case 1:
                method = POST;
                break;
            default:
                method = GET;
                break;
        }
        return method;
    }
}
