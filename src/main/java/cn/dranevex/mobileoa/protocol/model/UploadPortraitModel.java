/*
 * Request model for a portrait upload that carries a File along with the token fields. With the
 * one-argument constructor, the file stays null until setFile is called.
 */
package cn.dranevex.mobileoa.protocol.model;

import android.content.Context;

import java.io.File;

public class UploadPortraitModel extends ProtTokenModel {

	private File file;

	public UploadPortraitModel(Context context, File file) {
		super(context);
		this.file = file;
	}

	public UploadPortraitModel(Context context) {
		super(context);
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

}
