package com.sellelor.external.common;

/**
 * The file storage downloader interface of the base library (result header, error codes,
 * download calls) under the name the IM screens use.
 */
public interface FSDownloader extends com.sellelor.base.local.FSDownloader {
}
