package com.garvetor.base;

/**
 * An in-memory byte buffer that {@link MtpTinyXml} saves to (growing as needed) or loads from
 * (reading given data in order).
 */
public class MtpIOMemory implements MtpInput, MtpOutput {
	private byte[] data = new byte[0];
	private int start;
	private int length;
	private int readPos;

	public MtpIOMemory() {
	}

	/** Reads the length bytes of data from data[offset] (no copy). */
	public MtpIOMemory(byte[] data, int offset, int length) {
		this.data = data;
		this.start = offset;
		this.length = length;
	}

	/** Empties the buffer and reserves capacity bytes for writing. */
	public void init(int capacity) {
		data = new byte[Math.max(capacity, 0)];
		start = 0;
		length = 0;
		readPos = 0;
	}

	/** The buffer; the data is its getDataLen() bytes (from offset 0 after writing). */
	public byte[] getData() {
		return data;
	}

	public int getDataLen() {
		return length;
	}

	@Override
	public int read(byte[] dst, int offset, int count) {
		int n = Math.min(count, length - readPos);
		if (n <= 0)
			return 0;
		System.arraycopy(data, start + readPos, dst, offset, n);
		readPos += n;
		return n;
	}

	@Override
	public int write(byte[] src, int offset, int count) {
		if (start != 0 || start + length + count > data.length) {
			byte[] grown = new byte[Math.max((length + count) * 2, 64)];
			System.arraycopy(data, start, grown, 0, length);
			data = grown;
			start = 0;
		}
		System.arraycopy(src, offset, data, length, count);
		length += count;
		return count;
	}
}
