/*
 * Shared string constants; AppLogger records its log and err messages under APP_TAG.
 */
package io.renbeza.client.meta.logging

object LogConstants {
    const val PRODUCT_NAME = "acme"
    const val APP_TAG = "app"
}
