// Stand-in for androidx.media3.common.MediaItem (media3-common): the URI of a piece of media.
package androidx.media3.common

import android.net.Uri

class MediaItem private constructor(val uri: Uri) {
    override fun equals(other: Any?) = other is MediaItem && other.uri == uri

    override fun hashCode() = uri.hashCode()

    companion object {
        @JvmStatic
        fun fromUri(uri: Uri): MediaItem = MediaItem(uri)

        @JvmStatic
        fun fromUri(uri: String): MediaItem = MediaItem(Uri.parse(uri))
    }
}
