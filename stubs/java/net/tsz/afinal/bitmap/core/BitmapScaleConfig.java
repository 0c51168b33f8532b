/*
 * Stand-in for afinal's net.tsz.afinal.bitmap.core.BitmapScaleConfig: the project's own copy
 * (com.sellelor.afinal.bitmap.core.BitmapScaleConfig) under the library's name.
 */
package net.tsz.afinal.bitmap.core;

public class BitmapScaleConfig extends com.sellelor.afinal.bitmap.core.BitmapScaleConfig {
}
