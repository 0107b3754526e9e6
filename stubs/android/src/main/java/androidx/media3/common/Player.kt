// Stand-in for androidx.media3.common.Player and Player.Listener (media3-common): the calls the app makes on a player.
package androidx.media3.common

interface Player {
    var playWhenReady: Boolean
    var repeatMode: Int
    val currentMediaItem: MediaItem?

    fun addListener(listener: Listener)
    fun setMediaItem(mediaItem: MediaItem)
    fun clearMediaItems()
    fun prepare()
    fun play()
    fun pause()
    fun release()

    interface Listener {
        fun onPlaybackStateChanged(playbackState: Int) {}
        fun onPlayerError(error: PlaybackException) {}
    }

    companion object {
        const val STATE_IDLE = 1
        const val STATE_READY = 3
        const val REPEAT_MODE_ALL = 2
    }
}
