/*
 * Options a logger reads, where only isEnabled, defaultLevel and levelRange lack defaults;
 * minLevel and maxLevel come from levelRange.
 */
package io.renbeza.client.meta.logging2

interface LogOptions2 {

    val isEnabled: Boolean
    val defaultLevel: Int?
    val minLevel: Int
        get() = levelRange.min
    val maxLevel: Int
        get() = levelRange.max
    val levelRange: LevelScale
    val separator: String
        get() = TAG_SEPARATOR
    val formatter: TagFormatter?
        get() = null
    val stackDepth: Int
        get() = 1
    val callerDepth: Int
        get() = 1
    val timestampSource: () -> Pair<Long?, Long>
        get() = { null to System.currentTimeMillis() }
    val fixedLevel: Int?
        get() = null

    /**
     * Returns this options object cast to type when it is an instance, otherwise null;
     * get(LogOptions2::class.java) therefore always returns this.
     */
    operator fun <T : LogOptions2> get(type: Class<T>): T? = if (type.isInstance(this)) type.cast(this) else null
}
