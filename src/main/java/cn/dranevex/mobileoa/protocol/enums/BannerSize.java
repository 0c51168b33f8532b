/*
 * Two banner image sizes: the original image or a thumbnail.
 */
package cn.dranevex.mobileoa.protocol.enums;

public enum BannerSize {
    ORIGINAL, THUMBNAIL
}
