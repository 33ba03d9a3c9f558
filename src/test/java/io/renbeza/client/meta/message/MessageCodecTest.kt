package io.renbeza.client.meta.message

import android.os.PersistableBundle
import io.renbeza.client.meta.bundle2.BundleReader
import io.renbeza.client.meta.keys.MessageIdCodec
import io.renbeza.client.meta.keys.Modules
import io.renbeza.client.meta.protocol.keys.data.SchemeKeys
import io.renbeza.client.meta.terminal.AidValue
import io.renbeza.client.toCsv
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.UUID

/** The request envelope and values of a message bundle, as the client writes and the app reads them. */
@RunWith(RobolectricTestRunner::class)
class MessageCodecTest {

    private val protocol = ProtocolVersion(21)

    @Test
    fun envelopeWithChunkSurvivesTheBundle() {
        val chunk = ChunkList.Chunk(2, 10, 20, capped = false, last = false, volume = Kind.LARGE, increasing = false)
        val envelope = Envelope("pos", ModuleId(1000, 10), UUID.randomUUID(), "sale-1", 42L, 1, chunk, 1234L, Category2.PARTIAL)

        val read = envelope.encodeMessage(protocol).decodeMessage(protocol)!!

        assertEquals(envelope.entity, read.entity)
        assertEquals(envelope.messageId, read.messageId)
        assertEquals(envelope.id, read.id)
        assertEquals(envelope.identifier, read.identifier)
        assertEquals(42L, read.requestCode)
        assertEquals(1, read.retry)
        assertEquals(1234L, read.created)
        assertEquals(Category2.PARTIAL, read.compatibility)
        assertEquals(chunk, read.chunk)
        assertEquals(20, read.chunk!!.endValue)
        assertEquals(Kind.LARGE, read.chunk!!.volume)
        assertEquals(false, read.chunk!!.increasing)
    }

    @Test
    fun bundleWithoutIdTextHasNoEnvelopeAndUnknownKindIsDropped() {
        assertNull(PersistableBundle().decodeMessage(protocol))

        val bundle = PersistableBundle()
        bundle.putValue(Modules.PrefKeys.AmountKeys.chunk, 1)
        bundle.putValue(Modules.PrefKeys.AmountKeys.kind, 99)
        val chunk = bundle.decodeChunk(protocol)
        assertNotNull(chunk)
        assertNull(chunk!!.volume)
    }

    @Test
    fun secretsAndBytesTravelAsIntArraysAndComeBackTyped() {
        val key = io.renbeza.client.meta.keys.createKey("s", null, CharArray::class.java)
        val bytes = io.renbeza.client.meta.keys.createKey("b", null, ByteArray::class.java)
        val bundle = PersistableBundle()
        bundle.putValue(key, charArrayOf('p', 'w'))
        bundle.putValue(bytes, byteArrayOf(-1, 7))

        assertArrayEquals(charArrayOf('p', 'w'), bundle.getValue(key))
        assertArrayEquals(byteArrayOf(-1, 7), bundle.getValue(bytes))
    }

    @Test
    fun moduleIdsKeepBothPartsAsIntAndAsText() {
        val id = ModuleId(2100, 10)
        assertEquals(id, id.toInt().toModuleId())
        assertEquals(id, MessageIdCodec.parse(MessageIdCodec.format(id)))
        assertNull(MessageIdCodec.parse("1-2-3"))
    }

    @Test
    fun cardSchemeReadAsOptionalKeepsItsId() {
        val card = PersistableBundle()
        card.putValue(SchemeKeys.ID, 1)
        card.putValue(SchemeKeys.NAME, "VISA")

        val scheme = BundleReader.readScheme(card, protocol, null, optional = true)

        assertEquals(1, scheme?.id)
        assertEquals("VISA", scheme?.name)
    }

    @Test
    fun rowsWithAMissingValueStayUnderTheTableHeader() {
        val aids = listOf(AidValue("A0000000031010", "VISA", null), AidValue("A0000000041010", "MASTERCARD", "MC"))

        assertEquals("aid,name,scheme\nA0000000031010,VISA,\nA0000000041010,MASTERCARD,MC", aids.toCsv())
    }
}
