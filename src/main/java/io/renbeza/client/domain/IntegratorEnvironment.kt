package io.renbeza.client.domain

import io.renbeza.client.ifNotAvailable
import io.renbeza.client.meta.InternalRenbezaApi
import java.util.Locale
import java.util.Objects

/**
 * An abstract declaration of something that describes the integrator environment.
 *
 * @property description A free-form description of the integrator environment.
 * @param appId The identification of the app, converted to its trimmed textual form.
 */
sealed class IntegratorEnvironment(
  val description: String,
  appId: Any?,
) {

  /**
   * The trimmed textual form of the given app ID, or null if that is null or blank.
   */
  val appId: String? = appId?.toString()?.trim()?.takeUnless(String::isBlank)

  /**
   * Compares to the given instance for equality.
   *
   * @return true if classes, [appId]s and [description]s (in a case-insensitive manner) are
   * equivalent.
   */
  override fun equals(other: Any?): Boolean = when {
    // An exact class match is required, so Kotlin and Java environments with equal values differ.
    other == null -> false
    other.javaClass != javaClass -> false
    // The app ID is compared exactly, but the description ignores case; hashCode lowercases the
    // description to match.
    appId == (other as IntegratorEnvironment).appId &&
      description.equals(other.description, ignoreCase = true) -> true
    else -> false
  }

  /**
   * Provides a hash code compatible with [equals].
   */
  override fun hashCode(): Int = Objects.hash(javaClass, appId, description.lowercase(Locale.US))

  /**
   * Provides a textual presentation for [appId] and [description].
   *
   * @return appID and description, or only the description (if the app ID is null or blank).
   */
  override fun toString(): String = when {
    // appId is already null or non-blank, since blanks are turned into null at construction.
    appId.isNullOrBlank() -> description
    else -> "$appId $description"
  }

  /**
   * The description falls back to "kotlin" when not available.
   */
  class KotlinEnvironment(
    description: String? = null,
    appId: Any?,
  ) : IntegratorEnvironment(description.ifNotAvailable { "kotlin" }, appId) {

    // HardwareAppId is the default app ID, and its textual form "androidId" becomes appId.
    constructor(description: String? = null) : this(description, HardwareAppId)

  }

  class JavaEnvironment(
    description: String?,
    appId: Any?,
  ) : IntegratorEnvironment(description.ifNotAvailable { "java" }, appId) {

    // JvmOverloads gives Java callers a no-argument constructor too.
    @JvmOverloads
    constructor(description: String? = null) : this(description, HardwareAppId)

  }

  /**
   * Unlike Kotlin and Java, there is no constructor with a default app ID.
   */
  class MauiEnvironment @InternalRenbezaApi constructor(
    description: String?,
    appId: Any?,
  ) : IntegratorEnvironment(description.ifNotAvailable { "maui" }, appId)

  class XamarinEnvironment @InternalRenbezaApi constructor(
    description: String?,
    appId: Any?,
  ) : IntegratorEnvironment(description.ifNotAvailable { "xamarin" }, appId)

  /**
   * The default designator for the appId; its textual form is [ANDROID_ID].
   */
  companion object HardwareAppId {

    const val ANDROID_ID = "androidId"

    const val BUILD_NUMBER = "buildNumber"

    // The base class stores this text as appId.
    override fun toString(): String = ANDROID_ID

  }

}
