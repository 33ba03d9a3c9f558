/*
 * Exposes Privilege's name and unknown flag as extension properties.
 */
@file:JvmName("ClientUtil")
@file:JvmMultifileClass

package io.renbeza.client

val Privilege.name get() = name

val Privilege.isUnknown get() = unknown
