/*
 * Describes the SDK of a remote target app at the REMOTE tier. Construction checks that the
 * reported package matches the target app and builds a readable SDK label, and version checks
 * compare against the stored Version.
 */
package io.renbeza.client.meta.dispatch

import io.renbeza.client.RenbezaTargetApp
import io.renbeza.client.Tier
import io.renbeza.client.meta.util.Version
import io.renbeza.client.meta.util.createFromPatch

/** SDK metadata of a remote Renbeza target app. */
internal class RemoteSdkMeta(
  version: Version,
  merchant: String?,
  override val sdkName: String,
  override val sdkVersion: String,
  val sdkBuild: Int,
  override val buildTime: Long?,
  override val appPackage: String,
  override val appId: String?,
  override val appName: String,
  override val appVersion: String,
  val targetApp: RenbezaTargetApp
) : BaseDescriptor(Tier.REMOTE, merchant) {

  val version = version
  override val sdk: String

  init {
    // Throws IllegalArgumentException when appPackage differs from the target app's packageName.
    require(appPackage == targetApp.packageName) { "!$appPackage != $targetApp" }
    val name = sdkName
    val version = sdkVersion
    // With name "Kit" and version "2.1.0", build 0 gives "Kit: 2.1.0" and build 7 gives "Kit:
    // 2.1.0 (7)".
    sdk = if (sdkBuild == 0) "$name: $version" else "$name: $version ($sdkBuild)"
  }

  override fun sdkVersionAtLeast(major: Int, minor: Int, patch: Int): Boolean {
    // Builds a Version from the three parts and compares the stored version against it.
    return version >= createFromPatch(major, minor, patch)
  }
}
