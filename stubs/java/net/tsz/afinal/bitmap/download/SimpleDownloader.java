/*
 * Stand-in for afinal's net.tsz.afinal.bitmap.download.SimpleDownloader: the project's own
 * downloader (com.sellelor.afinal.bitmap.download.SimpleDownloader) under the library's name.
 */
package net.tsz.afinal.bitmap.download;

public class SimpleDownloader extends com.sellelor.afinal.bitmap.download.SimpleDownloader {
}
