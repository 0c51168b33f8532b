package com.garvetor.base;

import android.os.Environment;

import java.io.File;

/**
 * File helpers of the box link: paths on the external storage and folder creation.
 */
public class MtpFileOperate
{
	/**
	 * The path of name under the external storage root, or null when no external storage is
	 * mounted.
	 */
	public static String getExternPath(String name)
	{
		if( !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) )
			return null;
		File root = Environment.getExternalStorageDirectory();
		if( root == null )
			return null;
		return root.getAbsolutePath() + File.separator + name;
	}
	
	/**
	 * Creates the folder and its parents; true when it exists afterwards.
	 */
	public static boolean newFolder(String path)
	{
		if( path == null || path.length() == 0 )
			return false;
		File folder = new File(path);
		return folder.isDirectory() || folder.mkdirs();
	}
}
