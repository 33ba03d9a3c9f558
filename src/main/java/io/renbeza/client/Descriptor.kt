package io.renbeza.client

interface Descriptor : Output {

    val app: String
    val sdk: String
    val sdkName: String
    val appName: String
    val appPackage: String
    val appVersion: String
    val sdkVersion: String
    /**
     * Null when the build time is not known.
     */
    val buildTime: Long?
    val buildNumber: String

    /** The [Tier] this descriptor originates from. */
    val origin: Tier

    /**
     * Null when no merchant is known.
     */
    val merchant: String?

    /** The app ID, if any. */
    val appId: String?

    /**
     * Tells whether the app version is at least the given [major].[minor].[patch] version.
     */
    fun appVersionAtLeast(major: Int, minor: Int, patch: Int): Boolean?

    /**
     * Tells whether the SDK version is at least the given [major].[minor].[patch] version.
     */
    fun sdkVersionAtLeast(major: Int, minor: Int, patch: Int): Boolean

    override fun <T> toOutput(
        type: OutputType<T>,
        alternate: Boolean,
        index: Int?,
        logLevel: Int?,
        tag: String?
    ): T?
}
