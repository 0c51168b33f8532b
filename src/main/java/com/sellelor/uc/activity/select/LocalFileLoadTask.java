package com.sellelor.uc.activity.select;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.activity.chat.MediaInfo;
import com.sellelor.uc.base.common.Configuration;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.FileUtil;
import com.sellelor.uc.base.util.MediaType;
import com.sellelor.uc.base.util.StringUtil;
import com.sellelor.uc.base.util.UniqueKeyUtil;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.biz.msgmgr.DocumentInfo;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocalFileLoadTask extends AsyncTask<Object, Integer, ReturnMessage> {
    private String TAG = LocalFileLoadTask.class.getSimpleName();
    private Context instance;
    /**
     * Column order matters: doInBackground reads these by index, so 0 is id, 1 size, 2 display
     * name and 3 data path.
     */
    private final String[] queryColumns = { MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.SIZE,
            MediaStore.Files.FileColumns.DISPLAY_NAME, MediaStore.Files.FileColumns.DATA };

    /**
     * A null selection means the query does not filter rows.
     */
    private final String selection = null;

    private OnTaskFinishListener<ReturnMessage> onTaskFinishListener;

    public LocalFileLoadTask(Context context, OnTaskFinishListener<ReturnMessage> listener) {
        this.instance = context;
        this.onTaskFinishListener = listener;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected ReturnMessage doInBackground(Object... params) {
        // The first argument must be a List of String; executing with no arguments throws when
        // params[0] is read.
        List<String> urlStrings = (List<String>) params[0];
        LogUtil.d(TAG, "dataLoadTask->background");
        ReturnMessage response = new ReturnMessage();
        // Only a missing context or an empty input list gives errorCode -1; every other outcome,
        // even with every URI skipped, returns 0.
        if (this.instance == null) {
            response.errorCode = -1;
            return response;
        }

        if (VerifyUtil.isNullOrEmpty(urlStrings)) {
            response.errorCode = -1;
            return response;
        }

        // The list holds both MediaInfo and DocumentInfo, so consumers must check each element's
        // type.
        List<Object> files = new CopyOnWriteArrayList<Object>();
        for (String uri : urlStrings) {
            if (TextUtils.isEmpty(uri)) {
                LogUtil.w(TAG, " doInBackground-> uriString is null");
                continue;
            }

            boolean UriForFile = uri.startsWith("file://");
            if (uri.startsWith("content://") && !UriForFile) {
                Cursor cursor = null;
                try {
                    cursor = instance.getContentResolver().query(Uri.parse(uri), queryColumns, selection, null, null);
                    // With no row, the bytes are read through the provider instead; the continue
                    // still runs the finally block, so the cursor is closed.
                    if (cursor == null || !cursor.moveToFirst()) {
                        DocumentInfo documentInfo = readFileProvider(Uri.parse(uri));
                        if (documentInfo != null) {
                            files.add(documentInfo);
                        }

                        continue;
                    }

                    MediaInfo info = new MediaInfo();
                    info.id = cursor.getInt(0);
                    info.size = (int) cursor.getLong(1);
                    info.fileName = cursor.getString(2);
                    info.data = cursor.getString(3);

                    // When the display name is empty the name comes from the data path, for
                    // example "/sdcard/a/b.jpg" gives "b.jpg".
                    if (TextUtils.isEmpty(info.fileName) && !TextUtils.isEmpty(info.data)) {
                        info.fileName = info.data.substring(info.data.lastIndexOf("/") + 1);
                    }

                    if (info.size == 0) {
                        LogUtil.w(TAG, " doInBackground-> filesize = 0. %s", info.fileName);
                        continue;
                    }

                    // Non-images are added with the data path as url, without the on-disk check
                    // that images get below.
                    if (!MediaType.isImageFileType(info.fileName)) {
                        LogUtil.d(TAG, " doInBackground-> not image type file.%s", info.fileName);
                        DocumentInfo documentInfo = new DocumentInfo();
                        documentInfo.size = info.size;
                        documentInfo.title = info.fileName;
                        documentInfo.url = info.data;
                        files.add(documentInfo);
                        continue;
                    }

                    if (!FileUtil.fileExistsDICM(info.data)) {
                        LogUtil.w(TAG, " doInBackground-> file not exist .%s", info.fileName);
                        continue;
                    }

                    // mediaType 1 marks an image entry; the local-path branch sets the same value.
                    info.mediaType = 1;
                    files.add(info);
                } catch (Exception ex) {
                    try {
                        LogUtil.w(TAG, " doInBackground-> enter SecurityException, filePath = %s", uri);
                        DocumentInfo documentInfo = readFileProvider(Uri.parse(uri));
                        if (documentInfo != null) {
                            files.add(documentInfo);
                        } else {
                            LogUtil.w(TAG, " doInBackground-> readFileProvider failed, try special case", uri);
                            String[] prefixArray = new String[] { "content://cn.wps.moffice_eng.fileprovider/external/",
                                    "content://com.android.fileexplorer.myprovider/external_files/" };
                            // A fixed trailing segment is removed from the app root path, and the
                            // result is the base for the reconstructed paths.
                            String rootDir = Configuration.getRootPath().replace("G-Net/uc/", "");
                            // Each prefix is tried in turn, and every candidate that exists and
                            // passes the directory check is added.
                            for (String prefix : prefixArray) {
                                // Example: ".../external/Download/a%20b.pdf" gives path rootDir +
                                // "Download/a%20b.pdf" and tmpString = urlDecode("a%20b.pdf").
                                String path = rootDir + uri.replace(prefix, "");
                                String tmpString = path.substring(path.lastIndexOf("/") + 1);
                                tmpString = StringUtil.urlDecode(tmpString);
                                String filePath = path.replace(path.substring(path.lastIndexOf("/") + 1), tmpString);
                                LogUtil.i(TAG, "filePath = %s", filePath);
                                File file = new File(filePath);
                                if (!file.exists()) {
                                    // If the file is not found, the path is cut back to its last
                                    // "/storage" part, for example rootDir +
                                    // "/storage/emulated/0/x.pdf" becomes
                                    // "/storage/emulated/0/x.pdf". A whole-path decode is tried
                                    // after that.
                                    int index = filePath.lastIndexOf("/storage");
                                    if (index != -1) {
                                        filePath = filePath.substring(index);
                                        file = new File(filePath);
                                    }

                                    if (!file.exists()) {
                                        LogUtil.w(TAG, "file isn't exist, path = %s", filePath);
                                        filePath = StringUtil.urlDecode(filePath);
                                        file = new File(filePath);
                                        if (!file.exists()) {
                                            LogUtil.w(TAG, "file isn't exist, url decode path = %s", filePath);
                                            continue;
                                        }
                                    }
                                }

                                // Canonical paths resolve ".." and symlinks, so a path such as
                                // "/storage/../data/x" is rejected. An IOException here falls to
                                // the outer catch, which ends handling of this URI.
                                if (!isUnderDirectory(file, rootDir) && !isUnderDirectory(file, "/storage")) {
                                    LogUtil.w(TAG, "file is outside storage, path = %s", filePath);
                                    continue;
                                }

                                DocumentInfo dinfo = new DocumentInfo();
                                dinfo.size = FileUtil.getFileSize(filePath);
                                // The title is the decoded last segment, even when the file was
                                // found through a later rewrite of the path.
                                dinfo.title = tmpString;
                                dinfo.url = file.getAbsolutePath();
                                files.add(dinfo);
                            }
                        }
                    } catch (Exception e) {
                        LogUtil.w(TAG, " doInBackground-> query Exception.%s", uri + e.toString());
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } else {
                String filePath = uri;
                if (UriForFile) {
                    // Only the leading scheme is removed, and Uri.decode then turns percent
                    // escapes such as %20 into characters.
                    filePath = uri.replaceFirst("file://", "");
                }

                filePath = Uri.decode(filePath);
                if (!FileUtil.fileExistsDICM(filePath)) {
                    LogUtil.w(TAG, " doInBackground-> file not exist .%s", filePath);
                    continue;
                }

                if (FileUtil.getFileSize(filePath) == 0) {
                    LogUtil.w(TAG, " doInBackground-> filesize = 0. %s", filePath);
                    continue;
                }

                if (!MediaType.isImageFileType(filePath)) {
                    LogUtil.d(TAG, " doInBackground-> not image type file.%s", filePath);
                    DocumentInfo info = new DocumentInfo();
                    info.size = FileUtil.getFileSize(filePath);
                    info.title = FileUtil.getFullFileName(filePath);
                    info.url = filePath;
                    files.add(info);
                } else {
                    MediaInfo info = new MediaInfo();
                    info.mediaType = 1;
                    info.size = FileUtil.getFileSize(filePath);
                    info.fileName = FileUtil.getFullFileName(filePath);
                    info.data = filePath;
                    files.add(info);
                }
            }
        }

        response.errorCode = 0;
        response.body = files;
        return response;
    }

    /**
     * Adding a trailing separator to the base keeps "/storage2/x" from counting as inside
     * "/storage"; both sides are canonicalised first.
     */
    private static boolean isUnderDirectory(File file, String dirPath) throws IOException {
        String base = new File(dirPath).getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Null is ignored and a close failure is only printed, so callers can use it on any exit path.
     */
    private static void closeDescriptor(ParcelFileDescriptor descriptor) {
        if (descriptor == null) {
            return;
        }
        try {
            descriptor.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the URI read-only, reads the name and size from the provider's first row, and copies
     * the bytes into a uniquely named temp file. It returns a DocumentInfo that points at the
     * copy, or null when opening, querying or copying fails. A RuntimeException from the query is
     * rethrown after the descriptor is closed.
     */
    private DocumentInfo readFileProvider(Uri uri) {
        if (uri == null) {
            LogUtil.w(TAG, "readFile -> uri is null");
            return null;
        }

        // The application context is used here, not the task's stored context.
        Context context = MyApplication.getInstance();
        // 以只读的方式打开文件的FileDescriptor
        ParcelFileDescriptor parcelFileDescriptor = null;
        try {
            // 通过URI得到FileDescriptor
            parcelFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r");
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "readFile -> ", e);
            return null;
        }

        // 通过URI得到文件的属性
        String fileName = null;
        // -1 marks an unknown size, which the copy step replaces with the length of the copied
        // file.
        long size = -1;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor == null) {
                LogUtil.w(TAG, "cursor is null");
                closeDescriptor(parcelFileDescriptor);
                return null;
            }

            int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
            // The first row supplies the name and size when present. The size is the provider's
            // declared value if it has one, else the length of the copied file.
            if (cursor.moveToFirst()) {
                if (nameIndex != -1) {
                    fileName = cursor.getString(nameIndex);
                }
                if (sizeIndex != -1) {
                    size = cursor.getLong(sizeIndex);
                }
            }
        } catch (RuntimeException e) {
            closeDescriptor(parcelFileDescriptor);
            throw e;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (fileName == null) {
            // If the provider gives no display name, the last path segment is used; it may still
            // be null.
            fileName = uri.getLastPathSegment();
        }

        FileInputStream is = null;
        BufferedOutputStream bos = null;

        try {
            // 只取文件名部分，避免提供方返回的名称跳出临时目录
            String safeName = fileName == null ? null : new File(fileName).getName();
            // A random UUID prefix keeps copies apart when names repeat. When safeName is null,
            // string concatenation puts the text "null" at the end of the file name.
            File file = new File(Configuration.getTempDirectoryPath() + UniqueKeyUtil.generateRandomUUID() + safeName);
            file.createNewFile();
            bos = new BufferedOutputStream(new FileOutputStream(file));

            is = new FileInputStream(parcelFileDescriptor.getFileDescriptor());

            // Bytes are copied in 1 KB chunks until read returns -1 at end of stream.
            byte[] buffer = new byte[1024];
            int length = 0;
            while ((length = is.read(buffer)) != -1) {
                bos.write(buffer, 0, length);
            }
            bos.flush();
            is.close();
            if (size < 0) {
                size = file.length();
            }

            DocumentInfo documentInfo = new DocumentInfo();
            documentInfo.size = size;
            // The title keeps the provider's full name, while the copy on disk uses only its last
            // component.
            documentInfo.title = fileName;
            documentInfo.url = file.getAbsolutePath();
            return documentInfo;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "readFile -> ", e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            closeDescriptor(parcelFileDescriptor);
        }

        // Reached only after an exception in the copy block, once the finally block has released
        // the streams and descriptor.
        return null;
    }

    @Override
    protected void onPostExecute(ReturnMessage result) {
        dispatchResult(result);
    }

    /**
     * Runs on the main thread through onPostExecute. The listener is skipped when the result is
     * not successful or has no body, but a successful run whose URIs were all skipped still
     * delivers an empty list.
     */
    protected void dispatchResult(ReturnMessage result) {
        super.onPostExecute(result);
        if (!result.isSuccessFul()) {
            return;
        }
        if (null == result.body) {
            return;
        }

        if (onTaskFinishListener != null) {
            onTaskFinishListener.onFinish(result);
        }
    }
}
