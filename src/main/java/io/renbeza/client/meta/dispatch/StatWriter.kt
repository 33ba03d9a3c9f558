/*
 * Lets a stat append its fields to any StatsBuilder.
 */
package io.renbeza.client.meta.dispatch

import io.renbeza.client.Output

interface StatWriter : Output {

    fun <T> addTo(builder: StatsBuilder<T>, alternate: Boolean, index: Int?): StatsBuilder<T>

}
