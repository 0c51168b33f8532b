/*
 * Holds one process-wide flag BTWebView uses to block overlapping BRT starts.
 */
package com.brideria.bluetooth;

public class Contants {
    public static boolean isCollectting = false;
}
