/*
 * Carries a menu layout from server to client, and toSkiesPayload converts it into the guis
 * module's own OpenClientMenuPayload. The stream codec writes the id, title, rows and render
 * style. It then writes an item count followed by each entry's key, slot and stack, and decode
 * rebuilds the payload by reading them in that order.
 */
package com.syviro.rankup.network

import net.minecraft.class_1799
import net.minecraft.class_2561
import net.minecraft.class_8824
import net.minecraft.class_9129
import net.minecraft.class_8710
import net.minecraft.class_9139
import net.minecraft.class_2960

/** Server → client: open the given item layout as a Skies client menu. */
data class OpenClientMenuPayload(
    val menuId: String,
    val title: class_2561,
    val rows: Int,
    val items: List<com.syviro.guis.network.OpenClientMenuPayload.Entry>,
    val renderStyle: String = "grid",
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<OpenClientMenuPayload> = TYPE

    /**
     * Passes every field through unchanged, renderStyle included, to the guis payload constructor.
     */
    fun toSkiesPayload(): com.syviro.guis.network.OpenClientMenuPayload =
        com.syviro.guis.network.OpenClientMenuPayload(menuId, title, rows, items, renderStyle)
    companion object {
        val TYPE: class_8710.class_9154<OpenClientMenuPayload> =
            class_8710.class_9154(class_2960.method_60655("wynautrankup", "open_client_menu"))
        val STREAM_CODEC: class_9139<class_9129, OpenClientMenuPayload> = object : class_9139<class_9129, OpenClientMenuPayload> {
            override fun decode(buf: class_9129): OpenClientMenuPayload {
                val id = buf.method_10800(256)
                val title = class_8824.field_49666.decode(buf)
                val rows = buf.method_10816()
                // The style string uses a bound of 32 rather than the 256 used for ids and keys,
                // matching the bound encode applies.
                val style = buf.method_10800(32)
                val count = buf.method_10816()
                // Builds exactly count entries; when count is 0 the list is empty and nothing
                // further is read.
                val items = List(count) {
                    com.syviro.guis.network.OpenClientMenuPayload.Entry(
                        itemKey = buf.method_10800(256),
                        slot = buf.method_10816(),
                        stack = class_1799.field_49268.decode(buf),
                    )
                }
                // The decoded style is always passed in, so the "grid" default only takes effect
                // for payloads built in code.
                return OpenClientMenuPayload(id, title, rows, items, style)
            }

            override fun encode(buf: class_9129, payload: OpenClientMenuPayload) {
                buf.method_10788(payload.menuId, 256)
                class_8824.field_49666.encode(buf, payload.title)
                buf.method_10804(payload.rows)
                buf.method_10788(payload.renderStyle, 32)
                // The size is written before the entries so decode knows how many to read. For
                // three items it writes 3, then three key, slot and stack triples.
                buf.method_10804(payload.items.size)
                for (e in payload.items) {
                    buf.method_10788(e.itemKey, 256)
                    buf.method_10804(e.slot)
                    class_1799.field_49268.encode(buf, e.stack)
                }
            }
        }
    }
}
