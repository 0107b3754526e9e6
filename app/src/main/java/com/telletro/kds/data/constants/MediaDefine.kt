/*
 * Holds the accepted image and video file extensions, default file names and size limits for
 * media. It also has a helper that picks a power-of-two bitmap decode sample size.
 */
package com.telletro.kds.data.constants

import android.graphics.BitmapFactory

val SUPPORT_IMAGE_TYPES = listOf("png", "jpg", "webp", "jpeg", "heic")
val SUPPORT_VIDEO_TYPES = listOf("mp4")
val DEFAULT_SAVE_NAME = "merchant_closed"
val DEFAULT_VIDEO_NAME = "merchant_banner"
const val DEFAULT_IMAGE_PATH = "--"

/**
 * 2 MiB is 2,097,152 bytes; the maximum below is ten times this, 20,971,520 bytes.
 */
const val CLOSED_IMAGE_SIZE_EXPECT = 1024 * 1024 * 2
const val CLOSED_IMAGE_SIZE_MAX = 10 * CLOSED_IMAGE_SIZE_EXPECT //1024*1024*20
const val MAX_CLOSED_IMAGE_SIZE_TEXT = "2MB"

/**
 * Reads outWidth and outHeight, so options must already hold the image bounds; returns 1 when the
 * image fits.
 */
fun calculateSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
    val height = options.outHeight
    val width = options.outWidth
    var inSampleSize = 1

    if (height > reqHeight || width > reqWidth) {
        val halfHeight = height / 2
        val halfWidth = width / 2
        // For 4000x3000 at 1000x1000, halves are 2000 and 1500: 1500/1 > 1000 gives 2, then 750
        // and 1000 stop, returning 2.
        while (halfHeight / inSampleSize > reqHeight || halfWidth / inSampleSize > reqWidth) {
            inSampleSize *= 2
        }
    }
    return inSampleSize
}
