@file:JvmName("WildcardTarget")

package io.renbeza.client.meta.bridge

/**
 * The package name wildcard represents any package name.
 */
val WILDCARD: PackageTarget = PackageTarget("*")
