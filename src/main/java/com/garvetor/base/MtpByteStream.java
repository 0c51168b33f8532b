package com.garvetor.base;

import java.io.IOException;

/**
 * A binary stream of fixed-size values over a byte buffer; subclasses decide where the bytes live
 * (memory, file) through {@link #transfer}. Values are little-endian, as the box's native side
 * writes them. A stream either stores (writes) or loads (reads), never both.
 */
public abstract class MtpByteStream {
	/** The bytes; data starts at buffer[offset]. */
	protected byte[] buffer;
	/** Read/write position, relative to offset. */
	protected int position;
	protected int offset;
	/** Usable bytes of buffer from offset. */
	protected int size;
	/** Position limit checked by the default {@link #checkRange}. */
	protected int end;
	/** A memory stream over given data that may only be read. */
	protected boolean readOnly;
	/** A stream opened for reading (file streams). */
	protected boolean reading;

	public abstract void init(byte[] data, int dataLength, int maxLength, boolean read);

	/**
	 * Moves count bytes between the stream at position+offset and otherBuffer[otherBufferPos]
	 * (written when storing, read otherwise), and leaves position after them. A null otherBuffer
	 * only moves the position.
	 */
	protected abstract void transfer(int offset, int count, byte[] otherBuffer, int otherBufferPos);

	/**
	 * Throws when the count bytes at position fall outside the stream.
	 */
	protected void checkRange(int position, int count) throws IOException {
		if (position < 0 || count < 0 || (long) position + count > end)
			throw new IOException(isStoring() ? "ERROR_WRITE_BUF" : "ERROR_READ_BUF");
	}

	/**
	 * Checked before a transfer of count bytes at position.
	 */
	protected void prepare(int position, int count) throws IOException {
		checkRange(position, count);
	}

	public boolean isStoring() {
		return !(readOnly || reading);
	}

	public byte[] getData() {
		return buffer;
	}

	public int readInt() {
		byte[] b = new byte[4];
		transfer(0, 4, b, 0);
		return (b[0] & 0xff) | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16 | (b[3] & 0xff) << 24;
	}

	public void writeInt(int value) {
		byte[] b = {(byte) value, (byte) (value >>> 8), (byte) (value >>> 16), (byte) (value >>> 24)};
		transfer(0, 4, b, 0);
	}

	public void readStreamObject(MtpStreamObject object) {
		object.serializeFrom(this);
	}

	public void writeStreamObject(MtpStreamObject object) {
		object.serializeTo(this);
	}
}
