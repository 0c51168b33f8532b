package com.garvetor.base;

/**
 * The file that {@link MtpTinyXml} saves a document to: a {@link MtpFile} opened with the
 * MtpFile access flags (e.g. CreateAlways|modeWrite to replace the file).
 */
public class BlockSaveFile extends MtpFile {

	public boolean Open(String filePath, int accessMode) {
		return open(filePath, accessMode);
	}
}
