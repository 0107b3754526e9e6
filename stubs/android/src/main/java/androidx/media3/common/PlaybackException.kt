// Stand-in for androidx.media3.common.PlaybackException (media3-common): an error a player reports to its listeners.
package androidx.media3.common

class PlaybackException(message: String?, cause: Throwable?, val errorCode: Int) : Exception(message, cause)
