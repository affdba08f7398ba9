/*
 * Runs the menu payload codecs directly on a buffer, with no game host. One test writes a menu in
 * the server's field order and decodes it. The other checks that a 257-character menu id fails
 * both encoding and decoding.
 */
package com.syviro.guis.network

import io.netty.buffer.Unpooled
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_2561
import net.minecraft.class_8824
import net.minecraft.class_9129
import net.minecraft.class_9280
import net.minecraft.class_9290
import net.minecraft.class_9334
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Test

class OpenClientMenuPayloadTest {

    @Test
    fun `decodes the menu a server writes, item stacks included`() {
        val buf = class_9129(Unpooled.buffer())
        buf.method_10788("shop", 256)
        class_8824.field_49666.encode(buf, class_2561.method_43470("Boutique"))
        buf.method_10804(3)
        buf.method_10788("cards", 32)
        buf.method_10804(2)
        buf.method_10788("buy_diamond", 256)
        buf.method_10804(4)
        // The count of 5, the name, the lore and the model data must each survive the round trip.
        val diamond = class_1799(class_1802.field_8137, 5)
        diamond.method_57379(class_9334.field_50239, class_2561.method_43470("Étoile"))
        diamond.method_57379(class_9334.field_49632, class_9290(listOf(class_2561.method_43470("100 PokéDollars"))))
        diamond.method_57379(class_9334.field_49637, class_9280(100080))
        class_1799.field_49268.encode(buf, diamond)
        buf.method_10788("empty", 256)
        buf.method_10804(8)
        // An empty stack must decode as well, and it reads back as isEmpty on the second item.
        class_1799.field_49268.encode(buf, class_1799.field_8037)

        val payload = OpenClientMenuPayload.STREAM_CODEC.decode(buf)

        assertEquals("shop", payload.menuId)
        assertEquals("Boutique", payload.title.string)
        assertEquals(3, payload.rows)
        assertEquals("cards", payload.renderStyle)
        assertEquals(listOf("buy_diamond", "empty"), payload.items.map { it.itemKey })
        assertEquals(listOf(4, 8), payload.items.map { it.slot })
        val stack = payload.items[0].stack
        assertEquals(class_1802.field_8137, stack.method_7909())
        assertEquals(5, stack.method_7947())
        assertEquals("Étoile", stack.method_7964().string)
        assertEquals("100 PokéDollars", stack.method_57824(class_9334.field_49632)!!.comp_2400()[0].string)
        assertEquals(100080, stack.method_57824(class_9334.field_49637)!!.comp_2382())
        assertEquals(true, payload.items[1].stack.method_7960())
        // No bytes left means the decoder read every field that was written and nothing more.
        assertEquals(0, buf.readableBytes())
    }

    @Test
    fun `a menu id longer than its limit is refused on both sides`() {
        // This is one character past the 256 limit used when writing the menu id.
        val tooLong = "x".repeat(257)
        // The client's own click payload refuses the id when encoding.
        assertThrows(IllegalStateException::class.java) { MenuClickPayload.STREAM_CODEC.encode(class_9129(Unpooled.buffer()), MenuClickPayload(tooLong, "k", 0)) }
        val buf = class_9129(Unpooled.buffer())
        // The id is written with a 1000 limit, so the buffer holds it and only the decoder refuses
        // it.
        buf.method_10788(tooLong, 1000)
        assertThrows(IllegalStateException::class.java) { OpenClientMenuPayload.STREAM_CODEC.decode(buf) }
    }
}
