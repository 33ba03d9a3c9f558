/*
 * Starts a raw sound resource. Returns null when there is no sound or no player, true once
 * started, and false after releasing a player that failed to start.
 */
package io.renbeza.client.meta.util

import android.content.Context
import android.media.MediaPlayer
import androidx.annotation.AnyThread
import androidx.annotation.RawRes

@AnyThread
fun playSound(context: Context, @RawRes sound: Int?): Boolean? {
    return sound?.let { MediaPlayer.create(context, it) }?.let { player ->
        runCatching {
            player.setOnCompletionListener { releasePlayer(it) }
            player.start()
            true
        }.getOrElse {
            player.release()
            false
        }
    }
}

private fun releasePlayer(player: MediaPlayer) = player.release()
