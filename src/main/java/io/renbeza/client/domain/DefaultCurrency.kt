/*
 * Functional interface that supplies a currency on demand, possibly null.
 */
package io.renbeza.client.domain

import androidx.annotation.AnyThread
import java.util.Currency

fun interface DefaultCurrency {

    @AnyThread operator fun invoke(): Currency?

}
