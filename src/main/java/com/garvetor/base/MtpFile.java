/*
 * Wraps a RandomAccessFile for one file at a time: open must succeed before the other calls do
 * anything, and close resets the object so it can open again. Failures come back as return values
 * (false, -1 or 0) with the exception's stack trace printed; nothing is thrown. The access mode
 * combines an open setting in the 0x300 bits with read/write bits, and seek takes an origin of
 * begin, current or end and returns the new position.
 */
package com.garvetor.base;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class MtpFile implements MtpInput, MtpOutput {
	public static final int begin=0;
	public static final int current=1;
	public static final int end=2;
	
	/**
	 * CreateNoExisting has no bits inside the 0x300 mask, so open treats it like OpenAlways.
	 */
	public static final int CreateAlways=0x300;
	public static final int OpenAlways=0x200;
	public static final int CreateNoExisting=0x400;
	public static final int OpenExisting=0x100;

	public static final int modeRead      = 0x0001;
	public static final int modeWrite     = 0x0002;
	public static final int modeReadWrite = 0x0011;
	
	private File m_file=null;
	private RandomAccessFile m_rafile=null;
	
	
	/**
	 * With modeRead|OpenExisting (0x101) the file must already exist and is opened "r"; with
	 * modeReadWrite|CreateAlways (0x311) the file is created if missing, opened "rw" and emptied.
	 * Returns false while another file is open.
	 */
	public boolean open(String filepath, int accessMode) {
		if (m_file!=null)
			return false;

		m_file=new File(filepath);

		// Only when the 0x300 bits equal exactly OpenExisting must the file already exist.
		if (((accessMode&CreateAlways)==OpenExisting)&&(!m_file.exists())){
			m_file=null;
			return false;
		}
		if (!m_file.exists()) {
			try {
				if (!m_file.createNewFile())	{
					m_file=null;
					return false;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}		
		// modeReadWrite includes the modeRead bit, so only its other bit means writing.
		if ( (accessMode & (modeReadWrite & ~modeRead))==0
			&& (accessMode & modeWrite)==0)	{
			// No write bit is set, so the read bit is required; a mode of 0 fails here.
			if((accessMode & modeRead)==0) {
				m_file=null;
				return false;
			}
			if (!m_file.canRead())	{
				m_file=null;
				return false;
			}
			try {
				m_rafile = new RandomAccessFile(m_file,"r");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				m_file=null;
				return false;
			}
		} else {
			if (!m_file.canRead())	{
				m_file=null;
				return false;
			}
			if (!m_file.canWrite()){
				m_file=null;
				return false;
			}
			try {
				m_rafile = new RandomAccessFile(m_file,"rw");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				m_file=null;
				return false;
			}
		}
		// The 0x300 bits are one setting (OpenExisting, OpenAlways, CreateAlways); only
		// CreateAlways empties the file.
		if ((accessMode & CreateAlways) == CreateAlways) {
			try {
				m_rafile.setLength(0);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	public boolean close() {
		if (m_rafile != null) {
			try {
				m_rafile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}	
		}
		m_rafile=null;
		m_file=null;
		return true;
	}

	/**
	 * Returns the new pointer, or -1 when no file is open; a failed seek, such as one to a
	 * negative position, leaves the pointer where it was.
	 */
	public long seek(long distance, int origin) {
		
		if (m_rafile==null)
			return -1;
		// distance is turned into an offset from the current file pointer
		switch(origin){
		case begin:
		{
			try {
				distance = distance-m_rafile.getFilePointer();
			} catch (IOException e) {
				e.printStackTrace();
				distance=0;
			}
		}break;
		case current:
			break;
		// Any origin other than begin and current counts distance back from the end: with length
		// 100, pointer 30 and seek(10, end), the offset is -30+100-10 = 60 and the pointer lands
		// at 90.
		default:
		{
			try {
				distance = -m_rafile.getFilePointer()+m_rafile.length()-distance;
			} catch (IOException e) {
				e.printStackTrace();
				distance=0;
			}
		}break;
		}
		try {
			m_rafile.seek(m_rafile.getFilePointer()+distance);
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			distance=m_rafile.getFilePointer();
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
		return distance;
	}

	public  boolean truncate()
	{
		if (m_rafile != null) {
			try {
				// Cuts the file at the current pointer, dropping everything after it.
				m_rafile.setLength(m_rafile.getFilePointer());
				return true;
			} catch (IOException e) {
				e.printStackTrace();
			}	
		}
		
		return false;
	}

	public long getFileLength() {
		if (m_rafile!=null) {
			try {
				return m_rafile.length();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}		
		return 0;
	}

	public  String getFileName() {
		return (m_file!=null)? m_file.getName() : "";
	}
	public  String getPath() {
		return (m_file!=null)? m_file.getPath() : "";
	}

	public boolean isOpen() { return (m_rafile!=null); }

	public long getPosition()
	{
		if (m_rafile!=null) {
			try {
				return m_rafile.getFilePointer();
			} catch (IOException e) {
				e.printStackTrace();
				return -1;
			}
		}		
		return -1;
	}

	// returns the requested length, also when the write fails
	public int write(byte[] src, int offset, int length) {
		
		if (m_rafile!=null) {
			try {
				m_rafile.write(src, offset, length);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}	
		return length;
	}
	public void flush()
	{
		
	}

	public int read(byte[] dst, int offset, int length) {
		
		if (m_rafile!=null) {
			try {
				// RandomAccessFile.read returns -1 at end of file, and that value is passed on; 0
				// means the file is not open or an I/O error occurred.
				return m_rafile.read(dst, offset, length);
			} catch (IOException e) {
				e.printStackTrace();
				return 0;
			}
		}	
		return 0;
		
	}
}
