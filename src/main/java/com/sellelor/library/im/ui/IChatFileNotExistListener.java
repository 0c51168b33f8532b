/*
 * A single callback taking a context, server URL, local path and extra arguments.
 */
package com.sellelor.library.im.ui;

import android.content.Context;

public interface IChatFileNotExistListener {
    void onChatFileDownload(Context context, String serverUrl, String localPath, Object... objects);
}
