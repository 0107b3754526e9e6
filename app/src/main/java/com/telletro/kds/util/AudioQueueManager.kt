/*
 * Plays a short audio alert for kitchen events, where type 0 means a new order and any other value
 * means a new dish. add launches on an IO scope that emits into a shared flow whose one-slot
 * buffer drops the oldest value. A collector started in init filters those events and plays them.
 * The voice-notification and start-voice settings are checked again at add, at emit and at play.
 * release cancels the scope, then frees the player.
 */
package com.telletro.kds.util

import android.content.Context

import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

import com.telletro.kds.global.kit
import com.telletro.kds.util.log.LocalLog

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onEach

class AudioQueueManager(context: Context) : Player.Listener {
    val TAG by lazy { "AudioQueueManager" }

    /**
     * Built on first play, registering this object as its listener.
     */
    private val exoPlayer by lazy { ExoPlayer.Builder(context).build().also { it.addListener(this) } }
    private var exoPlayerLastTime = 0L
    override fun onPlaybackStateChanged(playbackState: Int) {
    }

    override fun onPlayerError(error: PlaybackException) {
    }

    //0是新单，其他是新菜
    private val queue = MutableSharedFlow<Int>(0, 1, BufferOverflow.DROP_OLDEST)
    private val scope by lazy {
        CoroutineScope(Dispatchers.IO + SupervisorJob() + CoroutineExceptionHandler { _, exception ->
            LocalLog.e(TAG, "Unhandled exception: ${exception.message}\n${exception.stackTraceToString()}")
        })
    }
    private val newOrderVoice = MediaItem.fromUri("asset:///new_order_voice.mp3")
    private val newDishVoice = MediaItem.fromUri("asset:///new_dish_voice.mp3")
    private suspend fun queueAdd(types: Int) {
        if (true == kit().account().settings.isVoiceNotification.value && true ==
            kit().account().settings.isStartVoiceNotification.value
        )
            queue.emit(types)
    }

    init {
        queue
            // 距上次播放不足 5 秒的提示音丢弃
            .mapNotNull {
                // Example: an event 3000 ms after the last accepted one is dropped, while one 6000
                // ms after passes and restarts the window.
                if (System.currentTimeMillis() - exoPlayerLastTime < 5000) {
                    return@mapNotNull null
                } else {
                    exoPlayerLastTime = System.currentTimeMillis()
                    return@mapNotNull it
                }
            }
            .flowOn(Dispatchers.IO)
            .onEach {
                // Runs on the main thread because of the following flowOn, so the player is
                // created and driven there.
                if (true == kit().account().settings.isVoiceNotification.value && true ==
                    kit().account().settings.isStartVoiceNotification.value
                ) {
                    play(it)
                    // Restarts the 5-second window from the moment playback starts.
                    exoPlayerLastTime = System.currentTimeMillis()
                }
            }
            .flowOn(Dispatchers.Main)
            .launchIn(scope)
    }

    suspend fun add(types: Int) {
        if (true == kit().account().settings.isVoiceNotification.value && true ==
            kit().account().settings.isStartVoiceNotification.value
        )
            scope.launch {
                queueAdd(types)
            }
    }

    private fun play(types: Int) {
        // 0 picks the new-order asset; every other value picks the new-dish asset.
        exoPlayer.setMediaItem(if (types == 0) newOrderVoice else newDishVoice)
        exoPlayer.prepare()
        exoPlayer.play()
    }

    fun release() {
        // Cancelling stops the collector and pending emits before the player is freed.
        scope.cancel()
        exoPlayer.release()
    }
}
