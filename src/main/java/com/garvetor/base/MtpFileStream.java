/*
 * Streams bytes to or from a file through one 4 KB page, buffer, which mirrors the file bytes from
 * bufferStart up to getBufferEnd(). init opens the file for reading, loading the first page, or
 * for writing, creating or emptying it. transfer moves count bytes between a caller's array and
 * the page at position plus offset, reading or writing whole pages when the page boundary is
 * crossed. close writes out any bytes still pending, and init fails while a buffer is held.
 */
package com.garvetor.base;

import java.io.IOException;

public class MtpFileStream extends MtpByteStream
{
	public static final int _LMAX = 0x7fffffff;
	public static final int _MEMPAGESIZE		= 0x1000;								//4k
	public static final int _NEWMAXBUFSIZE		= 0x100000;
	
	///////////////////////////////////////////////////////////////////////
	// protected members
	///////////////////////////////////////////////////////////////////////
	protected MtpFile file = new MtpFile();
	protected int
		fileLength,
		bufferStart=0;
	
	///////////////////////////////////////////////////////////////////////
	// public methods
	///////////////////////////////////////////////////////////////////////
	public MtpFileStream()
	{
	}
	public MtpFileStream(String filePath, boolean read) {
		init(filePath, read);
	}
	/**
	 * Streams here are backed only by a file, so this overload asserts.
	 */
	@Override
	public void init(byte[] data, int dataLength, int maxLength, boolean read) {
		//file stream is not support this method
		MtpAssert.isTrue(false);
	}
	public boolean init(String filePath, boolean read)
	{
		if (buffer!=null)
			return false;
		int mode=(read) ? MtpFile.modeRead|MtpFile.OpenExisting : MtpFile.modeReadWrite|MtpFile.CreateAlways;
		if (!file.open(filePath, mode))
			return false;
		reading = read;
		// When writing, the length is _LMAX, so end does not cut the page short.
		fileLength = (int)((reading)? file.getFileLength() : _LMAX);
		end = fileLength;	//_LMAX

		buffer=new byte[_MEMPAGESIZE];

		if (reading) {
			// If the first read comes back short, the file is closed and init fails.
			long count=Math.min(fileLength, _MEMPAGESIZE);
			if (file.read(buffer, 0, (int)count)!=count)
			{
				close();
				return false;
			}
		}
		return true;
	}

	public boolean close()
	{
		if( buffer == null )
			return false;
	
		if (isStoring()) {
			// Pending bytes run from bufferStart to position and are written before the file
			// closes.
			int writeCount=position-bufferStart;
			file.write(buffer, 0, writeCount);
		}
		position=0;
		end=0;
		fileLength=0;
		reading=false;
		bufferStart=0;
		buffer=null;
		file.close();
		return true;
	}

	@Override
	protected void transfer(int offset, int count, byte[] otherBuffer, int otherBufferPos)
	{
		int orgPos = position+offset;
		
		try {
			//位置不在范围内
			prepare(orgPos, count);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		
		if ( isStoring() )	{
			// While storing, the file pointer stays equal to bufferStart, since every byte before
			// bufferStart has already been written.
			MtpAssert.isTrue(file.getPosition()==bufferStart);
			// A nonzero offset moves the write point, so pending bytes are written first and the
			// page restarts empty at the new position.
			if ( offset!=0 )	{
				//如果需要移动位置，则先将此时bufferStart之前的buffer数据写到文件
				if (position!=bufferStart) {
					//位置是否在范围内，否则也不能写到文件的
					MtpAssert.isTrue((position>bufferStart)&&(position<=getBufferEnd()));
					int writeCount=position-bufferStart;
					file.write(buffer, 0, writeCount);
				}
				position = orgPos;
				bufferStart = orgPos;
				file.seek(orgPos, MtpFile.begin);
			}
			if ( otherBuffer!=null&&count>0 )	{
				if ((getBufferEnd()-position)>=count) {
					System.arraycopy(otherBuffer, otherBufferPos, buffer, position-bufferStart, count);
				} else {
					// With bufferStart 0, position 4000 and count 200, only 96 bytes fit; 4200 <
					// 8192, so those 96 fill the page, the full page is written, bufferStart
					// becomes 4096 and the other 104 bytes start the next page. Below two pages
					// the remainder always fits one page.
					if (position-bufferStart+count>=_MEMPAGESIZE*2) {
						int writeCount=position-bufferStart;
						file.write(buffer, 0, writeCount);
						file.write(otherBuffer, otherBufferPos, count);
						// position still holds its old value here, so bufferStart becomes the new
						// position, matching the file pointer.
						bufferStart=position+count;
					} else {
						int copyCount=getBufferEnd()-position;
						System.arraycopy(otherBuffer, otherBufferPos, buffer, position-bufferStart, copyCount);
						int writeCount=_MEMPAGESIZE;
						file.write(buffer, 0, writeCount);
						bufferStart += writeCount;
						System.arraycopy(otherBuffer, otherBufferPos+copyCount, buffer, 0, count-copyCount);
					}
				}
			}
			position = orgPos+count;
		} else {
			// Position advances even when nothing is copied.
			position = orgPos+count;

			//如果没有需要读取和设定的数据，则返回
			if (count==0||otherBuffer==null)
				return;

			if (orgPos>=bufferStart&&position<=getBufferEnd()) {
				System.arraycopy(buffer, orgPos-bufferStart, otherBuffer, otherBufferPos, count);
			} else {
				// Copies the part that lies in the page, then continues with the rest from the
				// page end.
				if (orgPos>=bufferStart&&orgPos<getBufferEnd()) {
					int copyCount=getBufferEnd()-orgPos;
					System.arraycopy(buffer, orgPos-bufferStart, otherBuffer, otherBufferPos, copyCount);
					orgPos += copyCount;
					count -= copyCount;
					otherBufferPos += copyCount;
				}
				// Skipping the seek relies on the file pointer standing at the page end, where the
				// last page read left it.
				if (orgPos!=getBufferEnd())
					file.seek(orgPos, MtpFile.begin);
				if (count>_MEMPAGESIZE) {
					file.read(otherBuffer, otherBufferPos, count);
					bufferStart=orgPos+count-_MEMPAGESIZE;
					// keep the last page that was read in the buffer
					System.arraycopy(otherBuffer, otherBufferPos+count-_MEMPAGESIZE, buffer, 0, _MEMPAGESIZE);
				} else {
					// With fileLength 10000, page [0,4096) and 200 bytes read at 4000, 96 bytes
					// come from the page; then min(4096, 10000-4096) = 4096 bytes are read at 4096
					// and the first 104 are copied.
					int readCount=Math.min(_MEMPAGESIZE, fileLength-orgPos);
					file.read(buffer, 0, readCount);
					bufferStart=orgPos;
					System.arraycopy(buffer, 0, otherBuffer, otherBufferPos, count);
				}
			}
		}
	}
	/**
	 * When reading, end is the file length, so the last page can be shorter than 4 KB.
	 */
	protected int getBufferEnd()
	{
		return Math.min(end, bufferStart+_MEMPAGESIZE);
	}

	@Override
	public byte[] getData() {
		return null;
	}

}
