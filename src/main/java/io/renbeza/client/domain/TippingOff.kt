package io.renbeza.client.domain

/**
 * Tipping switched off: no origin and no employee reference, so its name is "OFF". There is one
 * shared instance, handed out by [Tipping.Factory.off].
 */
object TippingOff : Tipping(null, null)
