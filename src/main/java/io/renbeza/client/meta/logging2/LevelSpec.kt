/*
 * A LevelScale that also exposes a value for each severity threshold, any of which may be null.
 */
package io.renbeza.client.meta.logging2

interface LevelSpec : LevelScale {

    val thresholds: LevelThresholds

    interface LevelThresholds {
        val trace: Int?
        val debug: Int?
        val info: Int?
        val warn: Int?
        val error: Int?
        val assert: Int?
    }
}
