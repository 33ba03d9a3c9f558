/*
 * Implements ClientRegistry by forwarding each property read and getLogAtLevel call to the wrapped
 * delegate, so subclasses can override single members and inherit the rest.
 */
package io.renbeza.client.meta.util

import android.app.Application
import io.renbeza.client.meta.logging2.Log2

open class OptionsDelegate(val delegate: ClientRegistry) : ClientRegistry {

    override val version: Int? by delegate::version
    override val tag: String by delegate::tag
    override val value: Int by delegate::value
    override val log: Log2 by delegate::log
    override val application2: Application by delegate::application2

    override fun getLogAtLevel(level: Int?): Log2? = delegate.getLogAtLevel(level)

}
