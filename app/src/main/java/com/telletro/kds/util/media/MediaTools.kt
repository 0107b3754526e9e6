/*
 * Grabs the frame nearest the start of a video, either from a content Uri with a Context or from a
 * file path. It returns null instead of throwing when the source can't be read.
 */
package com.telletro.kds.util.media

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import java.io.IOException

object MediaTools {

    /**
     * 提取视频资源的第一帧
     */
    @Throws(IOException::class)
    fun extractFirstFrame(context: Context, uri: Uri): Bitmap? {
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(context, uri)
            // OPTION_CLOSEST_SYNC takes the sync frame closest to time 0, and getFrameAtTime may
            // itself return null.
            return retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Runs even after a successful return, so the native retriever is freed on every path.
            retriever.release()
        }
        return null
    }
    
    /**
     * 提取视频资源的第一帧
     */
    @Throws(IOException::class)
    fun extractFirstFrame(path: String): Bitmap? {
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(path)
            return retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            retriever.release()
        }
        return null
    }
}
