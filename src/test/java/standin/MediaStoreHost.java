package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Host stand-in: the device's media store (content://media), which StandInRunner gives every run.
 * It lists the pictures and videos on the mounted external storage as they are at each query (a
 * folder holding .nomedia, or a hidden one, is skipped, as by the device's scanner, and so are the
 * apps' private folders, Android/ under the root), in the
 * columns the app asks for, and answers the app's selection and sort order in SQL, as the
 * device's provider does. Files (external/file), images and video (…/media) have rows, an item
 * URI (…/ID) its one row and its file; thumbnails none. A new image or video (insert) is a file in
 * its public folder, which the caller writes through its item URI.
 */
public class MediaStoreHost extends ContentProvider {
    private static final String COLUMNS = "_id INTEGER PRIMARY KEY, _data TEXT, _size INTEGER, _display_name TEXT,"
            + " title TEXT, mime_type TEXT, media_type INTEGER, bucket_id INTEGER, bucket_display_name TEXT,"
            + " datetaken INTEGER, date_added INTEGER, date_modified INTEGER, duration INTEGER, picasa_id TEXT";
    private static final Map<String, String> TYPES = new HashMap<String, String>();

    static {
        for (String ext : new String[]{"jpg", "jpeg", "png", "gif", "bmp", "webp"}) {
            TYPES.put(ext, "image/" + (ext.equals("jpg") ? "jpeg" : ext));
        }
        TYPES.put("mp4", "video/mp4");
        TYPES.put("3gp", "video/3gpp");
    }

    /** each file's _id, kept for the run: the first query or insert that meets a file numbers it */
    private final Map<String, Long> ids = new HashMap<String, Long>();

    /** The media store of this run, in place of Robolectric's empty one. */
    public static void register() {
        Robolectric.setupContentProvider(MediaStoreHost.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        String scope = scope(uri);
        String item = uri.getLastPathSegment();
        if (scope == null) {
            return null;
        }
        SQLiteDatabase db = SQLiteDatabase.create(null);
        try {
            db.execSQL("CREATE TABLE files (" + COLUMNS + ")");
            db.execSQL("CREATE TABLE thumbnails (_id INTEGER, image_id INTEGER, video_id INTEGER, _data TEXT, kind INTEGER)");
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                scan(db, Environment.getExternalStorageDirectory()); // the public folders (DCIM, Pictures...) are inside
            }
            String sql = "SELECT " + (projection == null ? "*" : String.join(", ", projection)) + " FROM " + scope
                    + (selection == null || selection.isEmpty() ? "" : " AND (" + selection + ")")
                    + (sortOrder == null || sortOrder.isEmpty() ? "" : " ORDER BY " + sortOrder);
            if (scope.endsWith("?)")) { // an item URI: its id is the first parameter
                args = withItem(item, args);
            }
            try (Cursor rows = db.rawQuery(sql, args)) {
                return copy(rows);
            }
        } finally {
            db.close();
        }
    }

    /** The arguments with an item URI's id before them. */
    static String[] withItem(String item, String[] args) {
        String[] all = new String[(args == null ? 0 : args.length) + 1];
        all[0] = item;
        if (args != null) {
            System.arraycopy(args, 0, all, 1, args.length);
        }
        return all;
    }

    /** The rows as they come across from a provider's process: a copy, its columns found in any case. */
    static MatrixCursor copy(Cursor rows) {
        MatrixCursor copy = new MatrixCursor(rows.getColumnNames(), rows.getCount());
        while (rows.moveToNext()) {
            Object[] row = new Object[rows.getColumnCount()];
            for (int i = 0; i < row.length; i++) {
                row[i] = rows.getType(i) == Cursor.FIELD_TYPE_INTEGER ? (Object) rows.getLong(i) : rows.getString(i);
            }
            copy.addRow(row);
        }
        return copy;
    }

    /** The table and the rows that the URI covers ("files WHERE ..."); null for a URI it has none for. */
    private static String scope(Uri uri) {
        List<String> path = uri.getPathSegments();
        String scope;
        int item;
        if (path.size() >= 2 && path.get(1).equals("file")) {
            scope = "files WHERE (1)";
            item = 2;
        } else if (path.size() >= 3 && Arrays.asList("images", "video").contains(path.get(1))) {
            if (path.get(2).equals("thumbnails")) {
                scope = "thumbnails WHERE (1)";
            } else if (path.get(2).equals("media")) {
                scope = "files WHERE (media_type = " + (path.get(1).equals("images") ? 1 : 3) + ")";
            } else {
                return null;
            }
            item = 3;
        } else {
            return null;
        }
        if (path.size() == item + 1 && path.get(item).matches("\\d+")) {
            return scope + " AND (_id = ?)";
        }
        return path.size() == item ? scope : null;
    }

    /** Rows for the pictures and videos in the folder and the folders below it. */
    private void scan(SQLiteDatabase db, File dir) {
        if (new File(dir, ".nomedia").exists()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            String name = file.getName();
            if (name.startsWith(".") || name.equals("Android") && dir.equals(Environment.getExternalStorageDirectory())) {
                continue;
            }
            if (file.isDirectory()) {
                scan(db, file);
                continue;
            }
            int dot = name.lastIndexOf('.');
            String type = dot < 0 ? null : TYPES.get(name.substring(dot + 1).toLowerCase(Locale.ROOT));
            if (type == null) {
                continue;
            }
            String data = file.getAbsolutePath();
            ContentValues row = new ContentValues();
            row.put("_id", id(data));
            row.put("_data", data);
            row.put("_size", file.length());
            row.put("_display_name", name);
            row.put("title", name.substring(0, dot));
            row.put("mime_type", type);
            row.put("media_type", type.startsWith("image/") ? 1 : 3);
            // as the device's scanner: the folder's path, lower case, hashed
            row.put("bucket_id", dir.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode());
            row.put("bucket_display_name", dir.getName());
            row.put("datetaken", file.lastModified());
            row.put("date_added", file.lastModified() / 1000);
            row.put("date_modified", file.lastModified() / 1000);
            row.put("duration", type.startsWith("video/") ? duration(data) : 0);
            db.insert("files", null, row);
        }
    }

    /** The file's _id, numbered when it is first met. */
    private long id(String data) {
        Long id = ids.get(data);
        if (id == null) {
            id = (long) ids.size() + 1;
            ids.put(data, id);
        }
        return id;
    }

    /** A video's length in ms, as the device's media retriever reads it (0 when it reads none). */
    private static long duration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return ms == null ? 0 : Long.parseLong(ms);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // released already
            }
        }
    }

    /** An item's mime type (null for a list). */
    @Override
    public String getType(Uri uri) {
        return item(uri, "mime_type");
    }

    /** An item's file, opened in the mode asked for ("r", "w", "rw", "wa", ...). */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String data = item(uri, "_data");
        if (data == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(new File(data), ParcelFileDescriptor.parseMode(mode));
    }

    /** The column of the file that an item URI (…/media/ID, …/file/ID) names; null for another URI. */
    private String item(Uri uri, String column) {
        String last = uri.getLastPathSegment();
        if (last == null || !last.matches("\\d+") || uri.getPathSegments().contains("thumbnails")) {
            return null;
        }
        try (Cursor row = query(uri, new String[]{column}, null, null, null)) {
            return row != null && row.moveToFirst() ? row.getString(0) : null;
        }
    }

    /**
     * A new image or video, as the device's store adds it: an empty file named by its DISPLAY_NAME in
     * the public folder of its kind (Pictures, Movies), listed from then on; its item URI, which the
     * caller opens to write the file (null for another URI, or with the storage not mounted).
     */
    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        String name = values == null ? null : values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
        if (scope(uri) == null || !"media".equals(uri.getLastPathSegment()) || name == null // …/images/media, …/video/media
                || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        String folder = uri.getPathSegments().get(1).equals("video") ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES;
        File file = new File(Environment.getExternalStoragePublicDirectory(folder), name);
        try {
            file.getParentFile().mkdirs();
            file.createNewFile();
        } catch (IOException e) {
            return null;
        }
        Uri item = ContentUris.withAppendedId(uri, id(file.getAbsolutePath()));
        getContext().getContentResolver().notifyChange(item, null);
        return item;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
