/*
 * Static helpers for local files: path string handling (joining, and splitting out name, folder
 * and suffix), existence and size checks, saving bytes or streams, copying, moving and deleting,
 * and picking icons and MIME types from a file's suffix. The methods build on each other. moveFile
 * tries a rename and falls back to copyFile plus deleteFile. The stream saveFile creates parent
 * folders through mkdirs. show checks fileExists, reads the suffix with getFileFormat, sends APK
 * files to installUpgrade, and sends other files through getMimeType into a chooser from
 * showFileViewIntent. Icon selection tests suffixes in a fixed order, consulting MediaType and the
 * code_suffix_array resource.
 */
package com.sellelor.base.local;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.base.R;
import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.DialogUtil;
import com.sellelor.base.util.ToastUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Introduction: 文件工具类
 */
public class FileUtil {
	private static final String TAG = FileUtil.class.getSimpleName();

	/**
	 * 将字符串拼接成文件路径
	 * @param dir
	 * @param file
	 * @return
	 */
	public static String join(String dir, String file) {
		// Only the boundary characters are checked, so at most one separator is inserted.
		// join("/mnt", "a.txt") gives "/mnt/a.txt", while join("/mnt/", "/a.txt") keeps both and
		// gives "/mnt//a.txt". An empty dir gives "/a.txt".
		boolean dirSep = dir.length() > 0 && dir.charAt(dir.length() - 1) == File.separatorChar;
		boolean fileSep = file.length() > 0 && file.charAt(0) == File.separatorChar;

		if ( dirSep || fileSep ) {
			return dir + file;
		}

		return dir + File.separatorChar + file;
	}

	/**
	 * 判断此文件(文件夹)是否存在
	 * @param path
	 * @return
	 */
	public static boolean fileExists(String path) {
		if ( path == null ) {
			return false;
		}

		File file = new File(path);
		return file.exists();
	}

	/**
	 * 是否是本地路径
	 * @param path
	 * @return
	 */
	public static boolean isLocalPath(String path) {
		if (TextUtils.isEmpty(path)) {
			return false;
		}

		return path.startsWith("file://") || path.startsWith("/");
	}

	/**
	 * 根据文件路径获取文件大小
	 * @param path
	 * @return long
	 */
	public static long getFileSize(String path) {
		if ( path == null ) {
			return 0;
		}

		File file = new File(path);

		// A missing file and a null path both report 0, so 0 does not tell an empty file from an
		// absent one.
		if ( file.exists() ) {
			return file.length();
		}

		return 0;
	}

	/**
	 * 删除文件(文件夹)
	 * @param strFile 文件(文件夹)路径
	 */
	public static void deleteFile(String strFile) {
		if ( strFile == null ) {
			return;
		}

		File file = new File(strFile);

		if ( file.exists() ) {
			// File.delete fails for a non-empty directory, among other cases, and the fallback
			// then runs rm -r -f on the raw path. exec only starts the process and its result is
			// not awaited, so the file may still exist when this method returns.
			if(!file.delete()) {
				//使用Java删除文件失败再使用linux命令删除
				try {
					Runtime.getRuntime().exec( new String[] { "rm", "-r", "-f", strFile } );
				} catch (IOException e) {
					Log.w(TAG, "deleteFile->delete file by rm: " + e.getMessage());
				}
			}
		}
	}

	/**
	 * 获取文件夹下所有文件对象
	 * @param strDir
	 * 			文件夹路径
	 * @return File[]
	 */
	public static File[] listFiles(String strDir) {
		return listFiles(strDir, null);
	}

	/**
	 * 获取文件夹下所有文件对象
	 * @param strDir
	 * 			文件夹路径
	 * @return File[]
	 */
	public static File[] listFiles(String strDir, FilenameFilter filter) {
		// Returns null for a null or missing path; File.listFiles also returns null when the path
		// is not a directory or cannot be read, so callers must null-check the result.
		if(strDir == null) {
			return null;
		}

		File dir = new File(strDir);

		if(!dir.exists()) {
			return null;
		}

		return filter == null ? dir.listFiles() : dir.listFiles(filter);
	}

	/**
	 * 判断文件路径是否为绝对路径
	 * @param path 文件路径
	 * @return 若为绝对路径返回true, 否则返回false.
	 */
	public static boolean isAbsolutePath(String path) {
		if ( path == null ) {
			return false;
		}

		File file = new File(path);
		return file.isAbsolute();
	}

	/**
	 * 根据文件路径，获取无后缀的文件名
	 * @param strFile
	 * @return String
	 */
	public static String getFileName(String strFile) {
		if (strFile == null) {
			return null;
		}

		// Cuts at the last dot anywhere in the string and keeps any folder part: "/mnt/a.tar.gz"
		// gives "/mnt/a.tar", and a string with no dot comes back unchanged.
		int index = strFile.lastIndexOf('.');

        if ( index < 0 ) {
            return strFile;
        }

        return strFile.substring(0, index);
	}
	
	/**
	 * 通过文件全路径获取文件所在目录
	 * @param filePath 文件全路径
	 * @return 文件所在目录路径,取文件路径从开始位置到最后一个路径分隔符的位置
	 *         <p>exp:
	 *         1. getFileDir("/mnt/110.rar") ===> "/mnt"
	 *         2. getFileDir("/110.rar") ===> ""
	 */
	public static String getFileDir(String filePath) {
		// For "/mnt/110.rar" the last separator is at index 4 and substring(0, 4) is "/mnt"; for
		// "/110.rar" the index is 0, giving an empty string.
		return filePath.substring(0, filePath.lastIndexOf(File.separatorChar));
	}
	
	/**
	 * 通过文件全路径获取带后缀名的文件名
	 * @param filePath 文件全路径
	 * @return 带后缀名的文件名;如果文件全路径中未出现路径分隔符,将直接返回filePath
	 */
	public static String getFullFileName(String filePath) {
		// lastIndexOf returns -1 when there is no separator, so the +1 turns it into 0 and the
		// whole string is returned; "/mnt/110.rar" gives "110.rar".
		return filePath.substring(filePath.lastIndexOf(File.separatorChar) + 1);
	}

	/**
	 * 根据文件路径获取文件后缀名
	 * @param filePath String
	 * @return String
	 */
	public static String getFileSuffix(String filePath) {
		if(filePath == null) {
			return null;
		}

		int index = filePath.lastIndexOf('.');

		if(index < 0) {
			return null;
		}

		// The pre-increment moves index past the dot, so "a.txt" yields "txt" with no dot. If the
		// dot is the last character, as in "a.", index equals the length and null is returned.
		return ++index < filePath.length() ? filePath.substring(index) : null;
	}

	/**
	 * 根据文件路径保存文件内容
	 * @param bytes
	 *          文件内容(二进制流)
	 * @param strFile
	 *          文件路径
	 * @return true--保存成功， false--保存失败
	 */
	public static boolean saveFile(byte[] bytes, String strFile) {
		FileOutputStream fos = null;

		try {
			// Opens in overwrite mode, so existing content is replaced. The parent folder is not
			// created here; a missing folder ends in FileNotFoundException and false.
			fos = new FileOutputStream(strFile);
			fos.write(bytes);
			fos.flush();
			// The finally block still runs after this return, so the stream is closed before the
			// caller sees true. A failure while closing is swallowed and does not change the
			// result.
			return true;
		} catch (FileNotFoundException e) {
			Log.e(TAG, e.getMessage());
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
		} finally {
			try {
				if ( fos != null ) {
					fos.close();
				}
			} catch (IOException e) {
			}
		}

		return false;
	}
	
	/**
	 * 保存流数据到文件
	 * @param is
	 *          输入流
	 * @param strFile
	 *          文件路径
	 * @return long
	 *          写入字节数
	 */
	public static long saveFile(InputStream is, String strFile){
		return saveFile(is, strFile, -1f);
	}

	/**
	 * 保存流数据到文件
	 * @param is
	 *          输入流
	 * @param strFile
	 *          文件路径
	 * @param fileLen
	 *          文件大小
	 * @return long
	 *          写入字节数
	 */
	public static long saveFile(InputStream is, String strFile, float fileLen){
		if ( is == null ) {
			return 0;
		}

		//同步保存使用流长度(字节数)
		long contentLen = 0;

		// create file output stream to save
		FileOutputStream fos = null;

		// 写入文件时, 确保父文件路径存在
		File file = new File(strFile);
		// getParent is null for a bare file name; mkdirs then returns false and the write goes to
		// the relative path. The mkdirs result is not checked, so a folder that cannot be made
		// shows up as FileNotFoundException below.
		String folder = file.getParent();
		mkdirs(folder);

		try {
			fos = new FileOutputStream(strFile);
			byte[] buf = new byte[1024];
			int numread = 0;

			// Copies in chunks of up to 1024 bytes until read returns -1, flushing after each
			// chunk and summing the bytes written. For example, a 2500-byte stream read as 1024 +
			// 1024 + 452 returns 2500.
			while (  ( numread = is.read( buf ) )  != -1 ) {
				fos.write( buf, 0, numread );
				fos.flush();
				contentLen += numread;
			}
			// The input stream is never closed here, so the caller keeps ownership of it. An empty
			// stream and a failure both return 0.
			return contentLen;
		} catch (FileNotFoundException e) {
			Log.e(TAG, e.getMessage());
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
		} finally {
			try {
				if ( fos != null ) {
					fos.close();
				}
			} catch (IOException e) {
			}
		}

		return 0;
	}
	
	/**
	 * 将源文件重命名为目标文件或移动文件
	 * @param sourcePath
	 * 			源文件路径,不能为空
	 * @param targetPath
	 * 			目标文件路径,不能为空
	 * @return 移动成功则返回true,失败返回false
	 */
	public static boolean moveFile(String sourcePath, String targetPath) {
	    if(sourcePath == null || targetPath == null) {
	        Log.w(TAG, String.format("copyFile->Invalid param of sourceFile %s or targetFile %s", sourcePath, targetPath));
            return false;    
	    }
	    
	    File sourceFile = new File(sourcePath);
	    File targetFile = new File(targetPath);
	    if(sourceFile.exists()) {
	    	// renameTo is tried first because it moves the file without copying. When it fails,
	    	// for example across mount points, the file is copied in overwrite mode. The source is
	    	// deleted only after the copy reports success.
	    	if(sourceFile.renameTo(targetFile)) {
	    		return true;
	    	} else if(copyFile(sourceFile, targetFile, false)) {
	    		deleteFile(sourcePath);
	    		return true;
	    	} else {
	    		Log.i(TAG, String.format("moveFile->%s to %s failed", sourcePath, targetPath));
	    	}
	    }
	    
	    // Also reached when the source file does not exist.
	    return false;
	}
	
	/**
	 * 复制源文件至目标文件
	 * @param sourceFile
	 * 			源文件路径,不能为空
	 * @param targetFile
	 * 			目标文件路径,不能为空
	 * @param append
	 * 			是否在原文件后添加
	 * @return true--复制成功， false--复制失败
	 */
	public static boolean copyFile(String sourceFile, String targetFile, boolean append) {
	    if(sourceFile == null || targetFile == null) {
            LogUtil.w(TAG, "copyFile->Invalid param of sourceFile %s or targetFile %s", sourceFile, targetFile);
            return false;    
	    }
	    
	    return copyFile(new File(sourceFile), new File(targetFile), append);
	}

	/**
	 * 复制源文件至目标文件
	 * @param sourceFile
	 *            源文件
	 * @param targetFile
	 *            目标文件
	 * @param append
	 *            是否在原文件后添加
	 * @return true--复制成功， false--复制失败
	 */
	public static boolean copyFile(File sourceFile, File targetFile, boolean append) {
		if (!sourceFile.exists()) {
			Log.e(TAG, "Copy file failure, sourceFile " + sourceFile.getAbsolutePath() + " not exist!");
			return false;
		}

		Log.i(TAG, "targetPath: " + targetFile.getAbsolutePath());

		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;

		try {
			bis = new BufferedInputStream(new FileInputStream(sourceFile));
			// With append true the bytes go after any existing target content; with false the
			// target is truncated first. The target's folder must already exist.
			bos = new BufferedOutputStream(new FileOutputStream(targetFile, append));

			byte[] buffer = new byte[1024];
			long contentLen = 0;

			Log.d(TAG, "Begin copy ...");
			// Only len bytes are written, because the last read may fill the buffer only partly.
			for (int len = 0; (len = bis.read(buffer)) != -1;) {
				bos.write(buffer, 0, len);
				contentLen += len;
			}
			// 刷新此缓冲的输出流
			bos.flush();

			Log.d(TAG, "copyFile->copy successful1! Total bytes of copy Content: " + contentLen + "B");
			return true;
		} catch (IOException e) {
			Log.e(TAG, "copyFile->Exception in copy file method. " + e);
			return false;
		} finally {
			// Each stream is closed in its own try, so a failure closing the input still lets the
			// output close, which also flushes its buffer.
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
					Log.w(TAG, e.getMessage());
				}
			}

			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					Log.w(TAG, e.getMessage());
				}
			}
		}
	}

	/**
	 * 创建多级文件夹
	 * @param strDir 要创建的文件夹路径
	 * @return true--创建成功或已存在， false--创建失败
	 */
	public static boolean mkdirs(String strDir) {
		if (strDir == null) {
			return false;
		}

		File file = new File(strDir);

		// An existing path returns true at once. Otherwise File.mkdirs creates every missing
		// parent and reports whether creation succeeded.
		if (!file.exists()) {
			return file.mkdirs();
		}
		return true;
	}
	
	/**
	 * Tells whether a suffix is listed in the code_suffix_array resource. The suffix gets a
	 * leading dot and is lowercased, so "Java" and ".JAVA" both become ".java".
	 * Arrays.binarySearch only finds entries if that resource array is sorted and holds lowercase,
	 * dotted values. A null suffix returns false.
	 */
	public static boolean isCode(Context context, String suffix) {
		if(suffix == null) {
			return false;
		}
		
		if(!suffix.startsWith(".")) {
			suffix = "." + suffix;
		}
		return Arrays.binarySearch(context.getResources().getStringArray(R.array.code_suffix_array), suffix.toLowerCase()) >= 0;
	}

	/**
	 * 根据文件路径设置文件缩略图
	 * @param iv ImageView
	 * @param filePath String
	 */
	public static void setFileIcon(final ImageView iv, final String filePath) {
		setFileIcon(iv, null, filePath);
	}

	/**
	 * Picks a large type icon from the text after the last dot, and the order of checks settles
	 * overlaps: Office suffixes are tested before MediaType and code checks. The optional TextView
	 * shows the uppercased suffix only for image, video, audio and unrecognised types, and is
	 * hidden for the rest.
	 */
	public static void setFileIcon(final ImageView iv, final TextView tv, final String filePath) {
		Context context = iv.getContext();

		// Stays empty when the path has no dot, so the label is blank and only the MediaType
		// checks can still match.
		String suffix = "";

		if(!TextUtils.isEmpty(filePath)) {
			int index = filePath.lastIndexOf('.');
	
			if(index >= 0) {
				suffix = filePath.substring(index + 1);
			}
		}

		int resId = R.drawable.file_type_default; // default icon
		boolean showTxt = false;

		if ("DOC".equalsIgnoreCase(suffix) || "DOCX".equalsIgnoreCase(suffix) || "RTF".equalsIgnoreCase(suffix) ) {
			resId = R.drawable.file_type_word;
		} else if ("XLS".equalsIgnoreCase(suffix) || "XLSX".equalsIgnoreCase(suffix)) {
			resId = R.drawable.file_type_xls;
		} else if ("PPT".equalsIgnoreCase(suffix) || "PPTX".equalsIgnoreCase(suffix)) {
			resId = R.drawable.file_type_ppt;
		} else if (MediaType.isImageFileType(filePath)) {
			resId = R.drawable.file_type_image;
			showTxt = true;
		} else if (MediaType.isVideoFileType(filePath)) { // 视频(RMVB/RM/MP4/3GP/AVI/MKV等)
			resId = R.drawable.file_type_video;
			showTxt = true;
		} else if (MediaType.isAudioFileType(filePath)) { // 音频(MP3/WAV/WMA/APE/M4A/FLAC等)
			resId = R.drawable.file_type_audio;
			showTxt = true;
		} else if (isCode(context, suffix)) {
			resId = R.drawable.file_type_code;
		} else if ("TXT".equalsIgnoreCase(suffix)) {
			resId = R.drawable.file_type_txt;
		} else if ("PDF".equalsIgnoreCase(suffix)) {
			resId = R.drawable.file_type_pdf;
		} else if ("DMG".equalsIgnoreCase(suffix)) {
			resId = R.drawable.file_type_dmg;
		} else if ("ISO".equalsIgnoreCase(suffix)) {
			resId = R.drawable.file_type_iso;
		} else if ("IPA".equalsIgnoreCase(suffix)) {
			resId = R.drawable.file_type_ipa;
		} else if ("APK".equalsIgnoreCase(suffix)) {
			resId = R.drawable.file_type_apk;
		}  else if ("MD".equalsIgnoreCase(suffix)) {
			resId = R.drawable.file_type_markdown;
		} else if ("CDR".equalsIgnoreCase(suffix)) {
			resId = R.drawable.file_type_cdr;
		} else if ("GKNOTE".equalsIgnoreCase(suffix)) {
			resId = R.drawable.file_type_gknote;
		} else if ("AI".equalsIgnoreCase(suffix)) {
			resId = R.drawable.file_type_ai;
		} else if ("PSD".equalsIgnoreCase(suffix)) {
			resId = R.drawable.file_type_psd;
		} else {
			resId = R.drawable.file_type_default;
			showTxt = true;
		}

		if(tv != null) {
			tv.setVisibility(showTxt ? View.VISIBLE : View.GONE);
			tv.setText(suffix.toUpperCase());
		}
		iv.setImageResource(resId);
	}

	/**
	 * 根据文件路径设置文件(小)缩略图
	 * @param iv ImageView
	 * @param filePath String
	 */
	public static void setFileSmallIcon(final ImageView iv, final String filePath) {
		Context context = iv.getContext();

		// Unlike setFileIcon, the suffix stays null when there is no dot. equalsIgnoreCase(null)
		// is false and isCode returns false for null, so such paths fall through to the default
		// unless MediaType matches.
		String suffix = null;

		if (!TextUtils.isEmpty(filePath)) {
			int index = filePath.lastIndexOf('.');

			if ( index >= 0 ) {
				suffix = filePath.substring(index + 1);
			}
		}

		int resId = R.drawable.file_type_default_small; // default icon

		if ("DOC".equalsIgnoreCase(suffix) || "DOCX".equalsIgnoreCase(suffix) || "RTF".equalsIgnoreCase(suffix)) {
			resId = R.drawable.file_type_word_small;
		} else if ("XLS".equalsIgnoreCase(suffix) || "XLSX".equalsIgnoreCase(suffix)) {
			resId = R.drawable.file_type_xls_small;
		} else if ("PPT".equalsIgnoreCase(suffix) || "PPTX".equalsIgnoreCase(suffix)) {
			resId = R.drawable.file_type_ppt_small;
		} else if (MediaType.isImageFileType(filePath)) { // 图片
			resId = R.drawable.file_type_image_small;
		} else if (MediaType.isVideoFileType(filePath)) { // 视频(RMVB/RM/MP4/3GP/AVI/MKV等)
			resId = R.drawable.file_type_video_small;
		} else if ("TXT".equalsIgnoreCase(suffix)) {
			resId = R.drawable.file_type_txt_small;
		} else if ("PDF".equalsIgnoreCase(suffix)) {
			resId = R.drawable.file_type_pdf_small;
		} else if (isCode(context, suffix)) {
			resId = R.drawable.file_type_code_small;
		} else {
			resId = R.drawable.file_type_default_small;
		}

		// Sets the background rather than the image source, unlike setFileIcon.
		iv.setBackgroundResource(resId);
	}

	/**
	 * 显示文件
	 * @param context 应用上下文
	 * @param filePath 文件(绝对路径)
	 */
	public static void show(Context context, String filePath) {
		// A missing file or a null path shows a toast and stops before any intent is built.
		if(!fileExists(filePath)) {
			ToastUtil.showToast(context, context.getString(R.string.chat_file_notexist_msg));
			return;
		}

		String fileFormat = getFileFormat(filePath);

		// APK files go straight to the package installer instead of a chooser.
		if ("apk".equalsIgnoreCase(fileFormat)) {
			installUpgrade(context, filePath);
			return;
		}

		String mimeType = getMimeType(fileFormat);

		showFileViewIntent(context, filePath, mimeType);
	}

	/**
	 * 显示文件查看的意图
	 * @param context
	 * 			应用上下文
	 * @param filePath
	 *          本地文件路径
	 * @param mineType
	 *          文件MIME类型
	 */
	public static void showFileViewIntent(Context context, String filePath, String mineType) {
		LogUtil.i(TAG, "showFileViewIntent->localPath = %s, mimeType = %s", filePath, mineType);

		// The chooser lets the user pick an app. If no app can handle the intent, startActivity
		// throws ActivityNotFoundException and an alert dialog is shown instead.
		Intent intentChoose = Intent.createChooser(getFileViewIntent(filePath, mineType), context.getString(R.string.common_choose_open_mode));

		try {
			context.startActivity(intentChoose);
		} catch (ActivityNotFoundException e) {
			LogUtil.w(TAG, "showFileViewIntent->exception: %s", e.getMessage());
			String title = context.getString(R.string.common_prompt_dialog_title);
			String msg = context.getString(R.string.common_choose_open_failure_msg);
			DialogUtil.showAlertMessage(title, msg, context);
		}
	}

	/**
	 * 创建查看文件的意图
	 * @param filePath
	 *          本地文件路径
	 * @param mineType
	 *          文件MIME类型
	 * @return 若<code>mineType</code>为空，只设置文件路径;
	 *         否则设置文件路径及对应的MIME类型
	 */
	public static Intent getFileViewIntent(String filePath, String mineType) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// NEW_TASK lets the intent be started from a non-Activity context such as the application
		// context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		Uri fileUri = Uri.fromFile(new File(filePath));

		if(TextUtils.isEmpty(mineType)) {
			intent.setData(fileUri);
		} else {
			intent.setDataAndType(fileUri, mineType);
		}

		return intent;
	}

	/**
	 * 根据文件路径获取文件后缀名
	 * @param filePath String
	 * @return String
	 */
	public static String getFileFormat(String filePath) {
		if(filePath == null) {
			return null;
		}

		int index = filePath.lastIndexOf('.');

		if(index < 0) {
			return null;
		}

		// Same rule as getFileSuffix: "doc.pdf" gives "pdf", while "doc." and names with no dot
		// give null.
		return ++index < filePath.length() ? filePath.substring(index) : null; 
	}

	/**
	 * 安装应用
	 * @param context
	 * 			通过应用上下文显示安装界面
	 * @param upgradeUrl
	 * 			apk文件的本地路径
	 */
	public static void installUpgrade(Context context, String upgradeUrl) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(upgradeUrl)), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// ActivityNotFoundException is not caught here, unlike in showFileViewIntent, so a missing
		// installer propagates to the caller.
		context.startActivity(intent);
	}

	/**
	 * 通过文件后缀获取文件MIME类型
	 * @param suffix 文件后缀
	 * @return String
	 */
	public static String getMimeType(String suffix) {
		// Matching ignores case. DOCX, XLSX and PPTX map to the same types as DOC, XLS and PPT,
		// and RTF shares the Word type.
		if ("DOC".equalsIgnoreCase(suffix) || "DOCX".equalsIgnoreCase(suffix)) {
			return "application/msword";
		} else if ("XLS".equalsIgnoreCase(suffix)  || "XLSX".equalsIgnoreCase(suffix)) {
			return "application/vnd.ms-excel";
		} else if ("PPT".equalsIgnoreCase(suffix) || "PPTX".equalsIgnoreCase(suffix)) {
			return "application/vnd.ms-powerpoint";
		} else if ("PDF".equalsIgnoreCase(suffix)) {
			return "application/pdf";
		} else if ("RTF".equalsIgnoreCase(suffix)) {
			return "application/msword";
		} else if ("HTML".equalsIgnoreCase(suffix)) {
			return "text/html";
		} else if ("APK".equalsIgnoreCase(suffix)) {
			return "application/vnd.android.package-archive";
		} else if ("TXT".equalsIgnoreCase(suffix)) {
			return "text/plain";
		} else if ("GKNOTE".equalsIgnoreCase(suffix)) {
			return "text/gknote";
		} else {
			// Other suffixes are looked up in MediaType with a leading dot added, so "mp3" becomes
			// ".mp3". Anything MediaType does not know gets the generic binary type.
			MediaType.MediaFileType fileType = MediaType.getFileType("." + suffix);

			if (fileType != null) {
				return fileType.mimeType;
			} else {
				return "application/octet-stream";
			}
		}
	}

}
