/*
 * Marks a type that carries the ProcessInfo of its owning process.
 */
package io.renbeza.client.meta.util

interface HasProcessInfo {
    val processInfo: ProcessInfo
}
