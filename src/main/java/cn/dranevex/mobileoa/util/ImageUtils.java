package cn.dranevex.mobileoa.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {

    /** Where saved portraits go, beside the camera and crop files of the Mine page. */
    private static final String IMAGE_DIR = Environment.getExternalStorageDirectory().getPath() + "/dranevex";

    /** Shows the portrait at url over the view's current picture; no url keeps the picture. */
    public static void displayHeadImage(Activity activity, String url, ImageView imageView) {
        if (activity == null || imageView == null || TextUtils.isEmpty(url)) {
            return;
        }
        Picasso.with(activity).load(url).into(imageView);
    }

    /** Draws the view (laid out at its own size when it has none yet) into a new bitmap. */
    public static Bitmap getCacheBitmapFromView(View view) {
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Saves the bitmap as a JPEG under the given name and returns the file's path. */
    public static String saveImage(String name, Bitmap bitmap) {
        File dir = new File(IMAGE_DIR);
        dir.mkdirs();
        File file = new File(dir, name);
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file.getAbsolutePath();
    }

    public static Bitmap decodeUriToBitmap(Context context, Uri uri) {
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                if (in != null) {
                    in.close();
                }
            }
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    /** Tells the media scanner of a new picture file. */
    public static void sendImageBroadcast(Context context, File file) {
        sendImageBroadcastUri(context, Uri.fromFile(file));
    }

    public static void sendImageBroadcastUri(Context context, Uri uri) {
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
    }
}
