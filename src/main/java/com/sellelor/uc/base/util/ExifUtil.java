/*
 * Reads GPS coordinates and the capture time from an image's EXIF tags through ExifInterface.
 * getLatLng fetches the four GPS tags and hands each rational triple with its hemisphere reference
 * to convertRationalLatLng, which folds degrees, minutes and seconds into signed decimal degrees.
 * Both public methods log their result and return -1 when data is missing or cannot be read.
 */
package com.sellelor.uc.base.util;

import android.media.ExifInterface;

import com.sellelor.uc.base.log.LogUtil;

import java.io.IOException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ExifUtil {
    private static final String TAG = ExifUtil.class.getSimpleName();

    /**
     * get (latitude, longitude) from image path
     *
     * @param imagePath
     * @return [latitude, longitude]
     */
    public static Double[] getLatLng(String imagePath) {
        // Stays -1 unless all four GPS tags are present.
        double lat = -1, lng = -1;
        try {
            ExifInterface exifInterface = new ExifInterface(imagePath);
            String latitude = exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
            String longitude = exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
            String latitudeRef = exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
            String longitudeRef = exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
            if (latitude != null && latitudeRef != null && longitude != null && longitudeRef != null) {
                lat = convertRationalLatLng(latitude, latitudeRef);
                lng = convertRationalLatLng(longitude, longitudeRef);
            }
        } catch (IllegalArgumentException e) {
            // A malformed rational throws NumberFormatException, which is an
            // IllegalArgumentException and so lands here.
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();
        }
        LogUtil.i(TAG, "getLatLng: imagePath = " + imagePath + ", lat = " + lat + ", lng = " + lng);
        return new Double[] {lat, lng};
    }
    
    public static long getDateTime(String imagePath) {
        long time = -1;
        try {
            ExifInterface exifInterface = new ExifInterface(imagePath);
            String datetime = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
            // EXIF date-times use colons in the date part; the text is read in the device's
            // default time zone.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
            ParsePosition pos = new ParsePosition(0);
            // This ParsePosition form returns null rather than throwing on text it cannot parse; a
            // missing tag gives null text, and the resulting exception is caught below.
            Date strDate = formatter.parse(datetime, pos);
            if (strDate != null) {
                time = strDate.getTime();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.i(TAG, "getDateTime: imagePath = " + imagePath + ", time = " + time);
        return time;
    }
    
    private static double convertRationalLatLng(String latLong, String latLongRef) {
        String[] latLongArr = latLong.split(",");
        String[] latDegreeArr = latLongArr[0].split("/");
        // For "30/1,15/1,3600/100" with ref "S" this yields 30 + 15/60 + 36/3600 = 30.26, negated
        // to -30.26.
        double degree = Double.parseDouble(latDegreeArr[0].trim()) / Double.parseDouble(latDegreeArr[1].trim());

        String[] latMinArr = latLongArr[1].split("/");
        double min = Double.parseDouble(latMinArr[0].trim()) / Double.parseDouble(latMinArr[1].trim());

        String[] latSecondArr = latLongArr[2].split("/");
        double second = Double.parseDouble(latSecondArr[0].trim()) / Double.parseDouble(latSecondArr[1].trim());

        double latOrLong = degree + (min / 60) + (second / 3600);
        if ("S".equals(latLongRef) || "W".equals(latLongRef)) {
            latOrLong = -latOrLong;
        }

        return latOrLong;
    }
}
