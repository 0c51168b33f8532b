package com.sellelor.base.local;

import java.io.File;

/**
 * @description: Android本地文件帮助类
 */
public class LocalFileHelper {
	
	/**
	 * 获取临时目录
	 *
	 * @return 临时目录
	 */
	public static String getTempDir() {
		String privateStorage = DeviceUtil.getInternalFilesDir(ContextHolder.getContext());
		File tempDir = new File(FileUtil.join(privateStorage, "tmp"));

		// A plain file sitting at the path is deleted and replaced by a directory. The path is
		// returned whatever mkdirs reports.
		if (!tempDir.exists()) {
			tempDir.mkdirs();
		}
		else if (!tempDir.isDirectory()) {
			tempDir.delete();
			tempDir.mkdirs();
		}

		return tempDir.getAbsolutePath();
	}

	/**
	 * 获取下载目录
	 *
	 * @return 下载目录
	 */
	public static String getDownloadDir() {
		// Unlike the temp directory, this lives under external storage.
		File tempDir = new File(FileUtil.join(DeviceUtil.getExternalStorage(), "download"));

		if (!tempDir.exists()) {
			tempDir.mkdirs();
		}
		else if (!tempDir.isDirectory()) {
			tempDir.delete();
			tempDir.mkdirs();
		}

		return tempDir.getAbsolutePath();
	}

	/**
	 * 根据指定后缀名获取临时文件路径
	 *
	 * @param ext 文件后缀
	 * @return 临时文件路径
	 */
	public static String getTempFilePathWithSuffix(String ext) {
		// The name is the current milliseconds, so two calls in the same millisecond with the same
		// suffix give the same path, e.g. 123.jpg.
		String name = System.currentTimeMillis() + "." + ext;
		return FileUtil.join(getTempDir(), name);
	}

	/**
	 * 根据指定文件名获取临时文件路径
	 *
	 * @param name 文件名
	 * @return 临时文件路径
	 */
	public static String getTempFilePath(String name) {
		return FileUtil.join(getTempDir(), name);
	}

	/**
	 * 根据指定文件名获取下载文件路径
	 *
	 * @param name 文件名
	 * @return 下载文件路径
	 */
	public static String getDownloadFilePath(String name) {
		return FileUtil.join(getDownloadDir(), name);
	}

	/**
	 * 根据指定后缀名获取下载文件路径
	 *
	 * @param ext 文件后缀
	 * @return 下载文件路径
	 */
	public static String getDownloadFilePathWithSuffix(String ext) {
		String name = System.currentTimeMillis() + "." + ext;
		return FileUtil.join(getDownloadDir(), name);
	}
}
