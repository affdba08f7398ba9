/*
 * Describes a whole menu to open: its id, title, row count, render style and a list of keyed
 * stacks placed in slots. STREAM_CODEC works on a class_9129 buffer rather than a plain
 * class_2540, because it hands the title and each stack to their own codecs. The order on the wire
 * differs from the constructor order, since renderStyle is written before the list.
 */
package com.syviro.guis.network

import net.minecraft.class_1799
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_8824
import net.minecraft.class_9129
import net.minecraft.class_9139

data class OpenClientMenuPayload(
    val menuId: String,
    val title: class_2561,
    val rows: Int,
    val items: List<Entry>,
    val renderStyle: String = "grid"
) : class_8710 {

    /**
     * Binds one item key to a slot number and a stack.
     */
    data class Entry(val itemKey: String, val slot: Int, val stack: class_1799)

    override fun method_56479(): class_8710.class_9154<OpenClientMenuPayload> = TYPE

    companion object {
        val TYPE: class_8710.class_9154<OpenClientMenuPayload> =
            class_8710.class_9154(class_2960.method_60655("skiesguis", "open_client_menu"))

        val STREAM_CODEC: class_9139<class_9129, OpenClientMenuPayload> =
            object : class_9139<class_9129, OpenClientMenuPayload> {
                override fun decode(buf: class_9129): OpenClientMenuPayload {
                    val menuId = buf.method_10800(256)
                    val title = class_8824.field_49666.decode(buf)
                    val rows = buf.method_10816()
                    // renderStyle uses a tighter bound of 32, and encode passes the same bound.
                    val renderStyle = buf.method_10800(32)
                    // The list has a length prefix: size counts the entries that follow, and each
                    // entry is read as key, slot, stack. A size of 0 gives an empty list.
                    val size = buf.method_10816()
                    val items = ArrayList<Entry>(size)
                    repeat(size) {
                        items += Entry(
                            itemKey = buf.method_10800(256),
                            slot = buf.method_10816(),
                            stack = class_1799.field_49268.decode(buf)
                        )
                    }
                    return OpenClientMenuPayload(menuId, title, rows, items, renderStyle)
                }

                override fun encode(buf: class_9129, payload: OpenClientMenuPayload) {
                    buf.method_10788(payload.menuId, 256)
                    class_8824.field_49666.encode(buf, payload.title)
                    buf.method_10804(payload.rows)
                    buf.method_10788(payload.renderStyle, 32)
                    buf.method_10804(payload.items.size)
                    for (entry in payload.items) {
                        buf.method_10788(entry.itemKey, 256)
                        buf.method_10804(entry.slot)
                        class_1799.field_49268.encode(buf, entry.stack)
                    }
                }
            }
    }
}
