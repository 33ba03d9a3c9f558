package io.renbeza.client.meta.format

import io.renbeza.client.meta.format2.ReceiptLayout
import io.renbeza.client.meta.text.TextFormatter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.text.DateFormat
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone

/**
 * A receipt rendered the way ReceiptImpl.render does it: a layout and its field data through
 * TemplateFormatter into text columns.
 */
class ReceiptFormatTest {

    private fun data(state: BatchStatus) = FieldMap(Locale.UK, state)
        .withText("STORE_NAME", "Corner Shop")
        .withText("DATE", "13/12/2026")
        .withText("TIME", "10:15")
        .withText("TYPE", "SALE")
        .withText("AMOUNT", "12.50")
        .withText("PARTIAL_PAN", "************1234")
        .withText("TERM", "T1")
        .withText("STAN", "123")
        .withText("SEPARATOR", "-")

    @Test
    fun presetLayoutRendersAlignedPaddedRowsAndSkipsMissingOptionalOnes() {
        val lines = TemplateFormatter(ReceiptLayout.reducedLayout(), TextFormatter()).format(data(BatchStatus.COMPLETED)).lines()

        assertTrue(lines.filter { it.isNotEmpty() }.all { it.length == 24 })
        assertEquals("Corner Shop             ", lines[0])
        assertTrue("13/12/2026         10:15" in lines)
        assertTrue("SALE               12.50" in lines)
        // STAN is padded with zeros to 6 and the group is right aligned after the label
        assertTrue("TERM:          T1-000123" in lines)
        assertTrue("------------------------" in lines)
        // optional rows whose field has no value (STORE_ADDRESS, AMOUNT_SURCHARGE) leave no line
        assertEquals(1, lines.count { it.contains("Corner Shop") })
        assertFalse(lines.any { it.contains("SURCHARGE") })
    }

    @Test
    fun addressWithAFullLineBeforeAWordLongerThanTheWidthWrapsIntoLines() {
        val data = data(BatchStatus.COMPLETED).withText("STORE_ADDRESS", "12 High Street, Old Town orders@cornershopoldtown.example")
        val lines = TemplateFormatter(ReceiptLayout.reducedLayout(), TextFormatter()).format(data).lines()

        assertEquals(listOf("12 High Street, Old Town", "orders@cornershopoldtown", ".example                "), lines.subList(1, 4))
    }

    @Test
    fun parsedTemplateKeepsItsTextAndRendersOnlyRowsForTheTransactionState() {
        val text = "::minWidth=24\n" +
            "<A>{TYPE}(lowercase) {AMOUNT}(right)\n" +
            "{@STAN}:{STAN}(padstart='0'6,right)\n" +
            "<B:DECLINED>{TYPE}(centre)\n"
        val layout = parseText(text, keepParsedRows = true).defaultTemplate

        assertEquals(text, layout.toText())
        assertEquals(
            "sale               12.50\nSTAN:             000123\n",
            TemplateFormatter(layout, TextFormatter()).format(data(BatchStatus.COMPLETED))
        )
        assertTrue(TemplateFormatter(layout, TextFormatter()).format(data(BatchStatus.DECLINED)).endsWith("          SALE          \n"))
    }

    @Test
    fun dateAndTimeInTheSameStyleEachKeepTheirOwnFormat() {
        val localiser = Localiser(FormatOptions(Locale.UK))
        val time = GregorianCalendar(2026, Calendar.DECEMBER, 13, 10, 15).timeInMillis

        assertEquals("13/12/2026", localiser.formatDate(time, DateFormat.SHORT))
        assertEquals("10:15", localiser.formatTime(time, DateFormat.SHORT))
    }

    /** A German layout with a long date style, given a UK localiser: the date is written in German. */
    @Test
    fun layoutLocaleWithADateStyleWritesTheDateInThatLocale() {
        val layout = parseText("::locale=de-DE|dateFormat=1|minWidth=24\n{DATE}\n").defaultTemplate
        val data = FieldMap(Locale.GERMANY, BatchStatus.COMPLETED).withValue("DATE", GregorianCalendar(2026, Calendar.DECEMBER, 13).timeInMillis)

        assertEquals("13. Dezember 2026       \n", TemplateFormatter(layout, TextFormatter()).format(data, localiser = Localiser.forLocale(Locale.UK)))
    }

    /** A zone far from the machine's: the derived time pattern still finds the hour and its separator. */
    @Test
    fun timePatternForAnotherZoneFindsTheHourAndItsSeparator() {
        val pattern = Localiser.timePatternFor(Locale.UK, DateFormat.SHORT, TimeZone.getTimeZone("Pacific/Kiritimati"))

        assertEquals("H", pattern.descriptor)
        assertEquals(":", pattern.timeSeparator)
    }
}
