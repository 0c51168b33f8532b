/*
 * Maps download URLs to local file paths and records each choice in the file table. getUrlPath
 * reuses the path stored for a URL when that file exists or its directory is writable. Otherwise
 * it places the file in the download directory under the given name, with a counter one above the
 * highest stored for that name, and stores the new row. saveUrlPath records where an existing file
 * was saved for a URL.
 */
package com.sellelor.base.data;

import android.text.TextUtils;

import com.sellelor.base.local.ContextHolder;
import com.sellelor.base.local.DeviceUtil;
import com.sellelor.base.local.FileUtil;
import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.SecurityUtil;

import java.io.File;

/**
 * 用于将URL与文件路径入库
 */
public class UrlPathHelper {
	private static final String TAG = UrlPathHelper.class.getSimpleName();

	/**
	 * Empty means unset, and getDefaultDownloadPath then uses the app's internal files directory.
	 */
	private static String DEFAULT_DOWNLOAD_PATH = ""; // 默认文件下载路径

	public static void configDownloadPath(String downloadPath) {
		// The directory must exist or be creatable; otherwise an exception is thrown and the
		// earlier setting stays.
		if (!FileUtil.fileExists(downloadPath) && !FileUtil.mkdirs(downloadPath)) {
			throw new IllegalArgumentException("parma of downloadPath invalid: " + downloadPath);
		}

		DEFAULT_DOWNLOAD_PATH = downloadPath;
		LogUtil.i(TAG, "config download path: %s", downloadPath);
	}

	private static String getDefaultDownloadPath() {
		if (!TextUtils.isEmpty(DEFAULT_DOWNLOAD_PATH)) {
			return DEFAULT_DOWNLOAD_PATH;
		} else {
			return DeviceUtil.getInternalFilesDir(ContextHolder.getContext());
		}
	}

	// url本地文件名由：[filePath][url md5].[suffix]
	private static String getDefaultLocalPath(String url, String suffix){
		// A separator is added between the directory and the hash when the directory lacks one.
		// For example, "/dl/" + md5 + ".pdf".
		String dir = getDefaultDownloadPath();
		if (!dir.endsWith(File.separator)) {
			dir += File.separator;
		}
		String urlPath = dir + SecurityUtil.generateMD5(url);
		if (!TextUtils.isEmpty(suffix)){
			urlPath += '.' + suffix;
		}

		return urlPath;
	}

	/**
	 * url对应本地path存入数据库（注意：如果本地文件不存在，则不会保存到数据库）
	 * @param url 网络地址
	 * @param localSavePath 网络地址对应的本地存储路径
	 * @return true: 成功; false: 失败
	 */
	public static boolean saveUrlPath(String url, String localSavePath) {
		// 判断本地文件是否存在，若不存在则不保存到数据库
		if (!FileUtil.fileExists(localSavePath)) {
			LogUtil.w(TAG, "save url path failed, param of localSavePath not exist: %s", localSavePath);
			return false;
		}

		// The row splits the saved path into directory, base name and suffix with a counter of 0,
		// so getUrlPath(FileUrlPath) joins them back with no counter.
		String path = FileUtil.getFileDir(localSavePath);
		String fileName = FileUtil.getFullFileName(localSavePath);
		String name = FileUtil.getFileName(fileName);
		String suffix = FileUtil.getFileSuffix(fileName);

		FileUrlPath target = new FileUrlPath(0, url, path, name, suffix, 0);
		int ret = BaseDBManager.instance().getFileDAO().insert(target);
		LogUtil.i(TAG,"save url path result: %d, url = %s, path: %s", ret, url, localSavePath);
		return ret == 0;
	}

	/**
	 * 获取url对应的本地path
	 * @param url 传入的url
	 * @return 如果找到，则返回对应的path; 否则，返回默认的下载path
	 */
	public static String getUrlPath(String extensionName, String url) {

		// The suffix is lowercased for storage and lookup, and a null suffix becomes empty so no
		// dot is added later.
		String suffix = FileUtil.getFileSuffix(extensionName);
		if (suffix != null){
			suffix = suffix.toLowerCase();
		}
		else{
			suffix = "";
		}
		String name = FileUtil.getFileName(extensionName);

		// url表中获取path不为空，则尝试复用
		FileUrlPath path1 = BaseDBManager.instance().getFileDAO().queryByFileUrl(url);
		if (path1 != null) {
			String filePath = getUrlPath(path1);
			// 本地文件存在，则返回该路径
			if (FileUtil.fileExists(filePath)) {
				return filePath;
			}

			// 判断该路径是否可写，如果可写，则返回该路径
			File file = new File(FileUtil.getFileDir(filePath));
			// A missing file's path is still reused when its directory is writable, so the
			// download can be written there.
			if(file.canWrite()){
				return filePath;
			}
		}

		// url未查找到，或对应的文件不存在，则按文件名称查找，自动递增
		String filePathDefault = getDefaultDownloadPath();

		// Fetches the row with the highest counter for this name and suffix; if report(2).pdf is
		// the top entry, the new row gets count 3 and the path ends in report(3).pdf.
		FileUrlPath path2 = BaseDBManager.instance().getFileDAO().queryByFileName(filePathDefault, name, suffix);
		FileUrlPath copy;
		if(path2 == null){
			copy = new FileUrlPath(0, url, filePathDefault, name, suffix, 0);
		} else {
			int count = path2.getCount();
			copy = new FileUrlPath(0, url, filePathDefault, name, suffix, count + 1);
		}

		int ret = BaseDBManager.instance().getFileDAO().insert(copy);
		// If the insert fails, the path becomes the download directory plus the URL's MD5 and the
		// suffix, which needs no stored row.
		if (ret != 0){
			return getDefaultLocalPath(url, suffix);
		}
		return getUrlPath(copy);
	}

	private static String getUrlPath(FileUrlPath path) {
		StringBuffer sb = new StringBuffer();
		sb.append(path.getFilePath());
		if (sb.charAt(sb.length() - 1) != File.separatorChar) {
			sb.append(File.separatorChar);
		}
		sb.append(path.getFileName());
		// Count 0 adds nothing, so the first file with a name stays plain, like a.txt, and later
		// ones become a(1).txt, a(2).txt.
		if (path.getCount() > 0){
			sb.append("(" + path.getCount() + ")");
		}
		if (!TextUtils.isEmpty(path.getFileSuffix())) {
			sb.append('.');
			sb.append(path.getFileSuffix());
		}
		return sb.toString();
	}
}
