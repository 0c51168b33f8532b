package com.dranevex.android;

/**
 * Uploading of the usage log; debugMode marks the log as made while debugging.
 */
public class LogUploader {

    public static boolean debugMode = false;
}
