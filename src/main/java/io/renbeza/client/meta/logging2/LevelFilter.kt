package io.renbeza.client.meta.logging2

/**
 * A [Level] used as a threshold: messages at or above its [value] pass.
 */
interface LevelFilter : Level
