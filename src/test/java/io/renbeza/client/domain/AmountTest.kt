package io.renbeza.client.domain

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.math.BigDecimal

/** The amount a sale is made for, built the way PepSoftPosConnectionUtils builds it. */
@RunWith(RobolectricTestRunner::class)
class AmountTest {

    @Test
    fun addsAndSubtractsMinorUnitsOfItsCurrency() {
        val total = Amount(0L, "PLN").plus(1250L)

        assertEquals(Amount(1250L, "PLN"), total)
        assertEquals(BigDecimal("12.50"), total.major)
        assertEquals(Amount(1000L, "PLN"), total.minus(Amount(250L, "PLN")))
        assertEquals(Amount(1500L, "PLN"), total + Amount(250L, "PLN"))
        // Adding nothing keeps the same instance.
        assertSame(total, total.plus(0L))
    }

    @Test
    fun percentRoundsHalfUpToTheCurrencyDigits() {
        // 15% of 12.50 is 1.875, which rounds to 1.88.
        assertEquals(Amount(188L, "EUR"), Amount(1250L, "EUR").percent(15.0))
        // A currency without minor units keeps whole units: 15% of 1250 JPY is 187.5, rounded to 188.
        assertEquals(Amount(188L, "JPY"), Amount(1250L, "JPY").percent(15.0))
    }
}
