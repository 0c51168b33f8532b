package com.garvetor.base;

/**
 * A source of bytes, read in order.
 */
public interface MtpInput {
	/**
	 * Reads up to length bytes into dst from dst[offset]; returns the count read, or a value below
	 * 1 when nothing is left.
	 */
	int read(byte[] dst, int offset, int length);
}
