/*
 * Converts an I420 frame into an int array of interleaved RGB values, three ints per pixel, placed
 * by the red, green and blue offset fields. The input holds a width*height Y plane, then a
 * quarter-size U plane, then a quarter-size V plane. Each 2x2 block of pixels shares one U and one
 * V sample. yuvTorgb converts and clamps each pixel.
 */
package com.tang.gnettangsdkui.utils;

public class YuvToRGBUtil {

	private static int greenOffset = 0x01;
	private static int blueOffset = 0x02;
	private static int redOffset = 0x00;
	
	public static int[] I420ToRGB(byte bytes[], int width, int height) {     
		int rowStart;
		int frameSize = width * height;
		int offset;
		int index = 0;
		int pixelOffset = 0;
		// First holds the result length, then is reused below as the chroma column.
		int halfX = (width * height) * 3;
		int[] result = new int[halfX];
		byte y, u, v;
		RGB rgb;

		for (int y_index = 0; y_index < height; y_index++) {
			rowStart = y_index * width;
			// Chroma row start, e.g. width 4, row 3 gives (3/2)*(4/2) = 2.
			offset = (y_index / 2) * (width / 2);
			// U plane follows the Y plane, V plane follows the U plane
			index = frameSize + offset;
			// Width 4, height 2: frameSize 8, so for row 0 the U row starts at 8 and the V row at
			// 10.
			pixelOffset = frameSize + offset + frameSize / 4;
			for (int x_index = 0; x_index < width; x_index++) {
				offset = rowStart + x_index;
				halfX = x_index / 2;
				y = bytes[offset];
				u = bytes[index + halfX];
				v = bytes[pixelOffset + halfX];

				rgb = yuvTorgb(y, u, v);
				offset = (rowStart + x_index) * 3;
				result[redOffset + offset] = rgb.red;
				result[greenOffset + offset] = rgb.green;
				result[offset + blueOffset] = rgb.blue;
			}
		}
		return result;

	}

	private static RGB yuvTorgb(byte y0, byte u, byte v)
	{
		RGB rgb = new RGB();

		// Bytes are masked with 0xff because Java bytes are signed. Example: Y 100, V 200 gives
		// 100 + 1.4075*72 = 201.3, which becomes 201.
		rgb.red = (int)((y0&0xff) + 1.4075 *((v&0xff)-128)); 
		rgb.green = (int)((y0&0xff) - 0.3455 * ((u&0xff) - 128) 
				- 0.7169*((v&0xff)-128)); 
		rgb.blue = (int)((y0&0xff) + 1.779 * ((u&0xff) - 128)); 

		// Clamps to 0..255, e.g. Y 250, V 255 gives red 428, which is stored as 255.
		rgb.red = (rgb.red<0) ? 0 : ((rgb.red>255)?255:rgb.red);
		rgb.green = (rgb.green<0) ? 0 : ((rgb.green>255)?255:rgb.green);
		rgb.blue = (rgb.blue<0) ? 0 : ((rgb.blue>255)? 255:rgb.blue);		

		return rgb;
	}

	private static class RGB{
		public int red;
		public int green;
		public int blue;
	}
}
