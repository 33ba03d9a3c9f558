package io.renbeza.client.meta.protocol

import io.renbeza.client.meta.keys.RateSet

/**
 * The ids of the messages inside a config action that the config mapper builds and reads; like
 * the transaction ranges of MessageIdRegistry, the request-id and ack messages are the level
 * copies of the config table (module 20).
 */
object ConfigMessages {
    @JvmStatic fun requestReference() = RateSet.defaultRate
    @JvmStatic fun messageReference() = RateSet.firstPage
    @JvmStatic fun ack() = RateSet.overflowRate
    @JvmStatic fun done() = RateSet.retryRate
    @JvmStatic fun stores() = RateSet.syncRate
    @JvmStatic fun pin() = RateSet.smallRate
    @JvmStatic fun login() = RateSet.mediumRate
}
