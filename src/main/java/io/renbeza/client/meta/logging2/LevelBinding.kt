package io.renbeza.client.meta.logging2

/**
 * A [LogScope] whose [levelable] can be attached.
 */
interface LevelBinding : LogScope {

    /**
     * Accepts null, so an attached level can be cleared.
     */
    fun attach(levelable: Level?)

    override val levelable: Level?
}
