package com.sellelor.external.touchgallery.TouchView;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 可统计流累计读取进度的输入流实现类
 */
public class InputStreamWrapper extends BufferedInputStream {

	protected long totalLength;
	protected long bytesRead;
	protected InputStreamProgressListener progressListener;
	
	public InputStreamWrapper(InputStream in, int size, long totalLength) {
		super(in, size);
		this.totalLength=totalLength;
		bytesRead = 0;
	}
	
	/**
	 * Only reads through this overload are counted, and bytesRead grows by the number of bytes
	 * actually read. If totalLength is 0, the ratio is NaN or Infinity.
	 */
	@Override
	public synchronized int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
		  //wrap input stream and calculate how much bytes were read
		int count = super.read(buffer, byteOffset, byteCount);
		if (count > 0) bytesRead += count;
		//deliver current read progress
		if(progressListener !=null){
		//percent
		progressListener.onProgress(bytesRead*1.0f / totalLength, bytesRead, totalLength);
		}
		
		return count;
	  }
	
	public void setProgressListener(InputStreamProgressListener listener){
		this.progressListener =listener;
	}
	
	//listener used for deliver current progress
	public interface InputStreamProgressListener{
		public void onProgress(float progressPercent, long bytesRead, long totalBytes);
	}

}
