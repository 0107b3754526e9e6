// Stand-in for androidx.media3.exoplayer.ExoPlayer and ExoPlayer.Builder (media3-exoplayer). A media player is a
// device: this one accepts the calls and keeps the player state (media item, ready/idle, playing) without playing
// sound or video.
package androidx.media3.exoplayer

import android.content.Context
import androidx.media3.common.MediaItem
import androidx.media3.common.Player

interface ExoPlayer : Player {
    class Builder(@Suppress("UNUSED_PARAMETER") context: Context) {
        fun build(): ExoPlayer = SilentExoPlayer()
    }
}

private class SilentExoPlayer : ExoPlayer {
    private val listeners = ArrayList<Player.Listener>()
    private var mediaItem: MediaItem? = null
    private var playbackState = Player.STATE_IDLE

    override var playWhenReady = false
    override var repeatMode = 0
    override val currentMediaItem get() = mediaItem

    override fun addListener(listener: Player.Listener) {
        listeners += listener
    }

    override fun setMediaItem(mediaItem: MediaItem) {
        this.mediaItem = mediaItem
    }

    override fun clearMediaItems() {
        mediaItem = null
        setState(Player.STATE_IDLE)
    }

    override fun prepare() {
        if (mediaItem != null) setState(Player.STATE_READY)
    }

    override fun play() {
        playWhenReady = true
    }

    override fun pause() {
        playWhenReady = false
    }

    override fun release() {
        listeners.clear()
        mediaItem = null
        playbackState = Player.STATE_IDLE
    }

    private fun setState(state: Int) {
        if (state == playbackState) return
        playbackState = state
        listeners.toList().forEach { it.onPlaybackStateChanged(state) }
    }
}
