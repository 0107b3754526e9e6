/*
 * Keeps one shared PlayerView whose ExoPlayer autoplays and loops, and reuses it only when the
 * same Context asks again. Activity lifecycle events reach the player through onLifeCycleChange,
 * which acts only when the event's context owns the held view. When a view detaches from its
 * window it releases its own player and clears the shared reference if that view is still the one
 * held.
 */
package com.telletro.kds.control.viewmodel

import android.content.Context
import android.view.View
import androidx.annotation.MainThread
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import com.telletro.kds.R
import com.telletro.kds.util.ext.loadView
import com.telletro.kds.util.log.LocalLog

// 这里采用全局单例的PlayerView,由我们自己控制生命周期,不再使用框架自动的生命周期回调
object MediaModel {
    private const val TAG = "MediaModel"

    private var playerView: PlayerView? = null

    @MainThread
    fun createPlayerView(context: Context): PlayerView {
        LocalLog.d(TAG, "createPlayerView: context=${context.hashCode()}")
        // Reuse needs the exact same Context, so a different Activity gets a new view and the old
        // reference is replaced.
        playerView?.let {
            if (it.context == context) return it
        }

        val playerView = context.loadView<PlayerView>(R.layout.layout_player_view)
        playerView.player = createExoPlayer(context)
        playerView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
            }

            override fun onViewDetachedFromWindow(v: View) {
                // Each view releases its own player; only the view currently held clears the
                // field, so a stale view detaching cannot drop a newer one.
                playerView.player?.release()
                if (MediaModel.playerView == v) {
                    MediaModel.playerView = null
                }
            }
        })

        MediaModel.playerView = playerView
        return playerView
    }

    @MainThread
    fun onLifeCycleChange(event: EventActivityLife) {
        LocalLog.d(TAG, "onLifeCycleChange: context=${event.context.hashCode()} $event")
        event.context.doSomething {
            when (event) {
                is EventActivityLife.Resume -> it.play()
                is EventActivityLife.Pause -> it.pause()
                is EventActivityLife.Destroy -> {
                    it.release()
                    // Clearing the field means the next createPlayerView call builds a fresh view
                    // and player, even for the same context.
                    MediaModel.playerView = null
                }
            }
        }
    }

    private fun createExoPlayer(context: Context): ExoPlayer {
        val player = ExoPlayer.Builder(context).build()
        // The player starts as soon as media is ready and loops the whole playlist without
        // stopping.
        player.playWhenReady = true
        player.repeatMode = Player.REPEAT_MODE_ALL
        return player
    }

    /**
     * Does nothing unless the held view belongs to this context and has a player, so events from
     * other activities are ignored.
     */
    private fun Context.doSomething(block: (Player) -> Unit) {
        playerView?.let { video ->
            if (video.context == this && video.player != null){
                block(video.player!!)
            }
        }
    }
}
