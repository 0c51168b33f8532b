/*
 * Helpers for the meeting client: phone number clean-up, meeting time labels, log archiving,
 * avatar selection and small bitmap and string conversions. The methods share no mutable state;
 * they only read the static avatar tables and precompiled number patterns. getMeetingPeriod relies
 * on daysBetween for its day label, and the avatar pickers rely on hashCode so that the same
 * string always maps to the same picture.
 */
package com.cydelix.tangmeeting.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.cydelix.TangSdkApp;
import com.cydelix.net.utils.LogUtil;
import org.apache.commons.lang3.StringUtils;
import com.cydelix.tangmeeting.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Util {
    public static String TAG = "tangphone";
    /**
     * The first ten entries are the normal set and the last ten the b set; getRandomAvatarBigRef
     * indexes 10 to 19 and getRandomAvatarRef 0 to 9.
     */
    private static final int[] avatars = new int[]{R.drawable.gnet_avatar_1, R.drawable.gnet_avatar_2, R.drawable.gnet_avatar_3, R.drawable.gnet_avatar_4, R.drawable.gnet_avatar_5, R.drawable.gnet_avatar_6, R.drawable.gnet_avatar_7, R.drawable.gnet_avatar_8, R.drawable.gnet_avatar_9, R.drawable.gnet_avatar_10, R.drawable.gnet_avatar_b_1, R.drawable.gnet_avatar_b_2, R.drawable.gnet_avatar_b_3, R.drawable.gnet_avatar_b_4, R.drawable.gnet_avatar_b_5, R.drawable.gnet_avatar_b_6, R.drawable.gnet_avatar_b_7, R.drawable.gnet_avatar_b_8, R.drawable.gnet_avatar_b_9, R.drawable.gnet_avatar_b_10};
    private static final int[] avatars_s = new int[]{R.drawable.gnet_avatar_s_1, R.drawable.gnet_avatar_s_2, R.drawable.gnet_avatar_s_3, R.drawable.gnet_avatar_s_4, R.drawable.gnet_avatar_s_5, R.drawable.gnet_avatar_s_6, R.drawable.gnet_avatar_s_7, R.drawable.gnet_avatar_s_8, R.drawable.gnet_avatar_s_9, R.drawable.gnet_avatar_s_10};
    private static final int BUFFER = 2048;
    /**
     * Matches any parenthesised text, such as "(86)".
     */
    private static final Pattern patternCountryCode1 = Pattern.compile("\\([^\\)]+\\)");
    /**
     * Not anchored, so a match can be found anywhere in the value.
     */
    private static final Pattern patternCountryCode2 = Pattern.compile("(\\+213|\\+54|\\+971|\\+20|\\+353|\\+43|\\+61|\\+853|\\+595|\\+973|\\+55|\\+375|\\+359|\\+32|\\+387|\\+48|\\+850|\\+45|\\+49|\\+7|\\+33|\\+63|\\+358|\\+57|\\+506|\\+53|\\+509|\\+82|\\+31|\\+504|\\+1|\\+420|\\+974|\\+965|\\+385|\\+371|\\+218|\\+4175|\\+352|\\+40|\\+60|\\+1|\\+51|\\+212|\\+52|\\+27|\\+381|\\+47|\\+351|\\+81|\\+46|\\+41|\\+966|\\+42|\\+386|\\+249|\\+886|\\+66|\\+216|\\+58|\\+380|\\+598|\\+34|\\+30|\\+852|\\+65|\\+64|\\+36|\\+1876|\\+355|\\+964|\\+98|\\+972|\\+39|\\+91|\\+62|\\+44|\\+84|\\+56|\\+86)");
    /**
     * Anchored at the start, so at most one match is found.
     */
    private static final Pattern patternCountryCode3 = Pattern.compile("^(00213|0054|00971|0020|00353|0043|0061|00853|00595|00973|0055|00375|00359|0032|00387|0048|00850|0045|0049|007|0033|0063|00358|0057|00506|0053|00509|0082|0031|00504|001|00420|00974|00965|00385|00371|00218|004175|00352|0040|0060|001|0051|00212|0052|0027|00381|0047|00351|0081|0046|0041|00966|0042|00386|00249|00886|0066|00216|0058|00380|00598|0034|0030|00852|0065|0064|0036|001876|00355|00964|0098|00972|0039|0091|0062|0044|0084|0056|0086)");

    /**
     * Blank values and numbers of 11 characters or fewer come back unchanged; longer numbers lose
     * their first five characters when they start with one of the listed prefixes. E.g. "17951"
     * followed by 11 digits yields just the 11 digits.
     */
    public static String removeLongNumberPrefix(String value) {
        if (!StringUtils.isNotBlank(value)) {
            return value;
        } else if (value.length() <= 11) {
            return value;
        } else {
            String[] areaCodeList = new String[]{"17951", "11808", "17909", "17969"};

            for (int i = 0; i < areaCodeList.length; ++i) {
                if (StringUtils.startsWith(value, areaCodeList[i])) {
                    return StringUtils.substring(value, 5);
                }
            }

            return value;
        }
    }

    /**
     * The leading characters pick the pattern: "(" for parenthesised text, "+" for plus codes,
     * "00" for 00 codes; any other input, including null, is returned as is.
     */
    public static String removeCountryCode(String value) {
        Pattern pattern = null;
        if (StringUtils.startsWith(value, "(")) {
            pattern = patternCountryCode1;
        } else if (StringUtils.startsWith(value, "+")) {
            pattern = patternCountryCode2;
        } else if (StringUtils.startsWith(value, "00")) {
            pattern = patternCountryCode3;
        }

        if (pattern != null) {
            Matcher m = pattern.matcher(value);

            String group;
            String countryCode;
            // Keeps the last match found; with no match the default "(86)" is used, which is
            // removed only if it appears in the value.
            for (countryCode = "(86)"; m.find(); countryCode = group) {
                group = m.group();
            }

            if (StringUtils.contains(value, countryCode)) {
                // Removes every occurrence, not just the first, then trims. E.g. "(86)
                // 13800000000" becomes "13800000000".
                value = StringUtils.remove(value, countryCode).trim();
            }
        }

        return value;
    }

    /**
     * Formats the start date, weekday and both clock times; when the end falls on a later calendar
     * day, a day label is placed before the end time.
     */
    public static String getMeetingPeriod(Date start, Date end) {
        Calendar _calendar = Calendar.getInstance();
        _calendar.setTime(start);

        int year = _calendar.get(Calendar.YEAR);
        int month = _calendar.get(Calendar.MONTH);
        int day = _calendar.get(Calendar.DAY_OF_MONTH);
        int dayOfWeek = _calendar.get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 and is used directly as the array index.
        String t1Temp = Constant.WEEK_DAYS[dayOfWeek];
        String t1 = checkTime(_calendar.get(Calendar.HOUR_OF_DAY)) + "：" + checkTime(_calendar.get(Calendar.MINUTE));
        Calendar _calendar2 = Calendar.getInstance();
        _calendar2.setTime(end);
        String t2 = checkTime(_calendar2.get(Calendar.HOUR_OF_DAY)) + "：" + checkTime(_calendar2.get(Calendar.MINUTE));
        String startDateTemp = year + "Year" + (month + 1) + "Mouth" + day + "Day";
        int daysBetween = daysBetween(start, end);
        String dayBetween;
        // One and two days have their own words; other counts use the number followed by a suffix,
        // and a difference of 0 drops the label in the return below.
        if (daysBetween == 1) {
            dayBetween = "明天";
        } else if (daysBetween == 2) {
            dayBetween = "后天";
        } else {
            dayBetween = daysBetween + "天后";
        }

        return daysBetween == 0 ? startDateTemp + " " + t1Temp + "(" + t1 + " - " + t2 + ")" : startDateTemp + " " + t1Temp + "(" + t1 + " - " + dayBetween + t2 + ")";
    }

    /**
     * Returns an empty string if any step throws. An end of 0 means the meeting is still running,
     * so the current time is used as the end.
     */
    public static String getMeetingTimeString(Context context, long startLong, long endLong) {
        String result = "";
        Calendar calendar = Calendar.getInstance();

        try {
            Date startTime = new Date(startLong);
            Date endTime = endLong == 0L ? new Date() : new Date(endLong);
            calendar.setTime(startTime);
            String t1 = checkTime(calendar.get(Calendar.HOUR_OF_DAY)) + ":" + checkTime(calendar.get(Calendar.MINUTE));
            Calendar _calendar2 = Calendar.getInstance();
            _calendar2.setTime(endTime);
            boolean isZh = SystemUtils.isZh(context);
            String t3 = "";
            // year * 366 + day of year grows with each calendar day because no year has more than
            // 366 days, so this holds exactly when the end is on a later date; any later date, not
            // only the next day, gets the same label.
            if (_calendar2.get(Calendar.YEAR) * 366 + _calendar2.get(Calendar.DAY_OF_YEAR) > calendar.get(Calendar.YEAR) * 366 + calendar.get(Calendar.DAY_OF_YEAR)) {
                t3 = isZh ? "明天" : "tommorow";
            }

            String t2 = checkTime(_calendar2.get(Calendar.HOUR_OF_DAY)) + ":" + checkTime(_calendar2.get(Calendar.MINUTE));
            // The printed date is the start date, in Chinese or English form depending on the
            // device language.
            String endDateTemp = isZh ? (new SimpleDateFormat("yyyy年MM月d日 E", Locale.CHINA)).format(startTime) : (new SimpleDateFormat("MMM.d,yyyy", Locale.ENGLISH)).format(startTime);
            StringBuffer sb = new StringBuffer();
            sb.append(endDateTemp);
            sb.append(" (");
            sb.append(t1);
            sb.append(" - ");
            sb.append(t3);
            sb.append(t2);
            sb.append(")");
            result = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Pads to two digits: 7 gives "07", 12 stays "12".
     */
    private static String checkTime(int _time) {
        return _time < 10 ? "0" + _time : "" + _time;
    }

    /**
     * Truncates both dates to local midnight and divides by a day's milliseconds, rounding so that
     * a 23- or 25-hour day around a daylight saving change still counts as one. E.g. Monday 23:00
     * to Tuesday 01:00 gives 1, the same day gives 0, and an earlier end gives a negative count.
     */
    public static int daysBetween(Date smdate, Date bdate) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(smdate);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        long time1 = cal.getTimeInMillis();
        cal.setTime(bdate);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        long time2 = cal.getTimeInMillis();
        long between_days = Math.round((time2 - time1) / 86400000.0D);
        return Integer.parseInt(String.valueOf(between_days));
    }

    /**
     * Deletes every entry in srcPath last modified more than seven days ago and zips the remaining
     * plain files into dest, newest first, stopping once the archive on disk reaches maxSize. The
     * size check follows each added file, so the archive can exceed maxSize by up to one file.
     * Returns false if any I/O step throws; a missing or unreadable folder returns true with no
     * entries added.
     */
    public static boolean zipLogFiles(String srcPath, String dest, long maxSize) {
        FileOutputStream dest2 = null;
        try {
            dest2 = new FileOutputStream(dest);
            File destFile = new File(dest);
            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest2));
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            // Calendar is lenient, so going below day 1 rolls back into the previous month.
            calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - 7);
            long daysEarlier = calendar.getTime().getTime();
            File srcFd = new File(srcPath);
            File[] files = srcFd.listFiles();
            if (files == null) {
                return true;
            }
            // newest files first
            List<File> filesList = Arrays.asList(files);
            // Arrays.asList is backed by the files array, so sorting the list reorders files
            // itself, which is what the loop below walks.
            Collections.sort(filesList, new Comparator<File>() {
                public int compare(File obj, File another) {
                    long t1 = obj.lastModified();
                    long t2 = another.lastModified();
                    return t1 > t2 ? -1 : (t1 == t2 ? 0 : 1);
                }
            });
            byte[] data = new byte[2048];
            File[] fileArray = files;
            int fileCount = files.length;

            for (int index = 0; index < fileCount; ++index) {
                File file = fileArray[index];
                if (file.lastModified() < daysEarlier) {
                    file.delete();
                } else if (!file.isDirectory()) {
                    Log.d("tangphone", "zip adding: " + file.getName());
                    FileInputStream sdcardFileStream = new FileInputStream(file);
                    BufferedInputStream bufferInput = new BufferedInputStream(sdcardFileStream, 2048);
                    try {
                        out.putNextEntry(new ZipEntry(file.getName()));

                        int count;
                        while ((count = bufferInput.read(data, 0, 2048)) != -1) {
                            out.write(data, 0, count);
                        }
                    } finally {
                        bufferInput.close();
                    }
                    // Pushes buffered bytes to the file so that destFile.length() reflects what
                    // has been written so far.
                    out.flush();
                    if (destFile.length() >= maxSize) {
                        break;
                    }
                }
            }

            out.close();
            LogUtil.i("Tangphone", "zip file size:" + destFile.length());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (dest2 != null) {
                try {
                    dest2.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Uses the same formula as String.hashCode, 31 * h + c with int overflow wrapping, so results
     * match s.hashCode(); a null s throws. E.g. "ab" gives 97 * 31 + 98 = 3105.
     */
    public static int hashCode(String s) {
        int h = 0;
        int len = s.length();

        for (int i = 0; i < len; ++i) {
            h = 31 * h + s.charAt(i);
            if (h > 2147483647 || h < -2147483648) {
                h &= -1;
            }
        }

        return h;
    }

    public static int getRandomAvatarBigRef(String s) {
        // The remainder lies in -9 to 9, so abs gives 0 to 9 and the index 10 to 19; taking abs
        // after the remainder avoids abs of Integer.MIN_VALUE. E.g. "ab" gives 3105 % 10 = 5,
        // index 15.
        int hashCode = Math.abs(hashCode(s) % 10);
        return avatars[10 + hashCode];
    }

    public static int getRandomAvatar() {
        Random r = new Random();
        // Draws from all twenty entries of both sets and can differ on each call.
        return avatars[r.nextInt(avatars.length)];
    }

    public static int getRandomAvatarRef(String s) {
        // The command line setting chooses between the first ten normal avatars and the small set;
        // both use the same 0 to 9 index derived from the string.
        return TangSdkApp.getmCmdLine().isAvatarStyle() ? avatars[Math.abs(hashCode(s) % 10)] : avatars_s[Math.abs(hashCode(s) % 10)];
    }

    /**
     * Greys each pixel with weights 0.3, 0.59 and 0.11 and forces full alpha. E.g. 0xFFFF0000: red
     * 255 gives 76, so the pixel becomes 0xFF4C4C4C. The result is a new RGB_565 bitmap; the input
     * is left unchanged.
     */
    public static Bitmap convertToBlackWhite(Bitmap bmp) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int[] pixels = new int[width * height];
        bmp.getPixels(pixels, 0, width, 0, 0, width, height);
        int alpha = -16777216;

        for (int i = 0; i < height; ++i) {
            for (int j = 0; j < width; ++j) {
                int grey = pixels[width * i + j];
                int red = (grey & 16711680) >> 16;
                int green = (grey & '\uff00') >> 8;
                int blue = grey & 255;
                grey = (int) ((double) red * 0.3D + (double) green * 0.59D + (double) blue * 0.11D);
                grey = alpha | grey << 16 | grey << 8 | grey;
                pixels[width * i + j] = grey;
            }
        }

        Bitmap newBmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        newBmp.setPixels(pixels, 0, width, 0, 0, width, height);
        return newBmp;
    }

    public static boolean isEmail(String strEmail) {
        if (TextUtils.isEmpty(strEmail)) {
            return false;
        } else {
            // Accepts a local part of letters, digits, underscores, dashes and dots, then either
            // dotted domain labels or a bracketed three-number prefix, ending in a 2 to 4 letter
            // suffix or 1 to 3 digits.
            String strPattern = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
            Pattern p = Pattern.compile(strPattern);
            Matcher m = p.matcher(strEmail);
            return m.matches();
        }
    }

    /**
     * Keeps the device name up to its last underscore: "abc_123" with mode "x" gives
     * "qseye:abc:x". A non-empty name without an underscore makes substring throw
     * StringIndexOutOfBoundsException.
     */
    public static String getQsEyeDeviceInfo(String bindMode, String deviceName) {
        if (TextUtils.isEmpty(deviceName)) {
            return "";
        } else {
            int lastIndexOf = deviceName.lastIndexOf("_");
            String userUid = deviceName.substring(0, lastIndexOf);
            StringBuffer sb = new StringBuffer();
            sb.append("qseye");
            sb.append(":");
            sb.append(userUid);
            sb.append(":");
            sb.append(bindMode);
            return sb.toString();
        }
    }

    /**
     * Encodes as PNG; when needRecycle is true the bitmap is recycled after encoding and must not
     * be used by the caller afterwards.
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();

        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
