/*
 * Plays video in Compose in two ways: a platform MediaPlayer drawn onto a TextureView, or a player
 * view built by MediaModel. The MediaPlayer path prepares and starts looping playback on first
 * composition, attaches the view's surface once it exists, detaches it when the surface is
 * destroyed, and releases the player when the call leaves composition. The ExoMediaPlayer
 * overloads turn a file path or raw resource id into a MediaItem and pass it to one overload. That
 * overload reuses a single remembered view and loads the item only when it differs from the one
 * already current.
 */
package com.telletro.kds.ui.widget.media

import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.net.Uri
import android.view.Surface
import android.view.TextureView
import androidx.annotation.RawRes
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import com.telletro.kds.control.viewmodel.MediaModel
import com.telletro.kds.util.log.LocalLog
import java.io.File

private const val TAG = "WidgetMediaPlayer"

@Composable
private fun WidgetMediaPlayer() {

}

@Composable
fun WidgetMediaPlayer(modifier: Modifier = Modifier, path: String) {

    // Created once per composition and never rebuilt, so a later path is ignored. prepare() is
    // synchronous, so composition waits for the source; on failure the unprepared player is still
    // returned.
    val player = remember {
        val player = MediaPlayer()
        // apply returns the MediaPlayer itself, so remember keeps the player even when the try
        // block fails partway.
        player.apply {
            try {
                player.isLooping = true
                player.setDataSource(path)
                player.prepare()
                player.start()
            } catch (e: Exception) {
                // A failure in setDataSource, prepare or start is only printed, so the view
                // renders nothing and no error reaches the caller.
                e.printStackTrace()
            }
        }
    }

    // With the Unit key, release happens only when this call leaves composition.
    DisposableEffect(Unit) {
        onDispose {
            player.release()
        }
    }
    // The caller's modifier sizes the Box, and the TextureView fills whatever space the Box gets.
    Box(modifier = modifier) {
        AndroidView(
            factory = {context ->
                TextureView(context).apply {
                    surfaceTextureListener = object : TextureView.SurfaceTextureListener{
                        override fun onSurfaceTextureAvailable(
                            surface: SurfaceTexture,
                            width: Int,
                            height: Int
                        ) {
                            LocalLog.d(TAG, "onSurfaceTextureAvailable: width=$width;height=$height")
                            // Playback already started in remember, so video frames reach this
                            // view only from here on.
                            player.setSurface(Surface(surface))
                        }

                        override fun onSurfaceTextureSizeChanged(
                            surface: SurfaceTexture,
                            width: Int,
                            height: Int
                        ) {
                            LocalLog.d(TAG, "onSurfaceTextureSizeChanged: width=$width;height=$height")
                        }

                        // Clearing the player's surface before the texture goes away stops it from
                        // drawing into a released surface.
                        override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                            player.setSurface(null)
                            // Returning true lets TextureView release the SurfaceTexture itself.
                            return true
                        }

                        override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
                        }

                    }
                }
            },
            modifier = Modifier.fillMaxSize()
        )
    }
}

@Composable
fun ExoMediaPlayer(modifier: Modifier, path: String) {
    // Uri.fromFile produces a file URI, so path must be a local filesystem path, not a content or
    // network URI.
    val item = MediaItem.fromUri(Uri.fromFile(File(path)))
    ExoMediaPlayer(modifier, mediaItem = item)
}
@Composable
fun ExoMediaPlayer(modifier: Modifier, @RawRes rid: Int) {
    val context = LocalContext.current
    // The android.resource scheme with the package name and numeric id lets the player open the
    // raw resource without copying it to a file.
    val item = MediaItem.fromUri(Uri.parse("android.resource://${context.packageName}/${rid}"))
    ExoMediaPlayer(modifier, mediaItem = item)
}

@Composable
fun ExoMediaPlayer(
    modifier: Modifier,
    mediaItem: MediaItem
) {
    val context = LocalContext.current
    // Remembered so that factory hands AndroidView the same view on every composition.
    val view = remember {
        // Only the context from the first composition is used to build the view.
        MediaModel.createPlayerView(context)
    }
    AndroidView(
        factory = {
            LocalLog.d(TAG, "factory: ")
            view
        },
        update = { playerView ->
            LocalLog.d(TAG, "update: ")
            playerView.player?.takeIf { it.currentMediaItem != mediaItem }?.let { player ->
                player.clearMediaItems()
                // This runs only when the view has a player and its current item differs, so a
                // recomposition with the same item leaves playback untouched. Clearing first drops
                // any earlier items before the new one is set, prepared and played.
                player.setMediaItem(mediaItem)
                player.prepare()
                player.play()
            }
        },
        modifier = modifier
    )
}
