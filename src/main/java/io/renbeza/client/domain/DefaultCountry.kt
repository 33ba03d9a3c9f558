/*
 * Functional interface that supplies a country on demand, possibly null.
 */
package io.renbeza.client.domain

import androidx.annotation.AnyThread

fun interface DefaultCountry {

    @AnyThread operator fun invoke(): Country?

}
