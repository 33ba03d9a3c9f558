/*
 * Maps a server timestamp to device time by subtracting the skew in milliseconds; a null receiver
 * means zero skew, and a null timestamp gives null.
 */
package io.renbeza.client.meta.util

fun ServerTime?.toDeviceTime(serverTime: Long?): Long? {
    return serverTime?.let { it - (this?.skewIn() ?: 0L) }
}
