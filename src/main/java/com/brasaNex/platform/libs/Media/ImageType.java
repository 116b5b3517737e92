/*
 * Image formats whose constant names become file extensions through MediaManager.getImagePath.
 */
package com.brasaNex.platform.libs.Media;

public enum  ImageType {
    jpg,
    jpeg,
    png,
    webp,
    gif;

}
