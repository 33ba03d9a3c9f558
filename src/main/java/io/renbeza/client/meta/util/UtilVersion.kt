package io.renbeza.client.meta.util

internal object UtilVersion : BaseModule(name = "utl") {

    override val version by lazy(LazyThreadSafetyMode.NONE) {
        // Empty for release builds, else the build type.
        versionOf(0, 162, "6", if (BuildConfig.BUILD_TYPE == "release") "" else BuildConfig.BUILD_TYPE)
    }

    /**
     * Build time in epoch milliseconds, used by BaseModule.compareTo(time, unit).
     */
    override val time = 1751629973477L

}
