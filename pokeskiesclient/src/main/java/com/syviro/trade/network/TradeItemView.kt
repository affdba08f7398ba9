/*
 * Sends a list of trade item views as a count followed by each entry's item id, count and display
 * name. decodeList reads the fields in exactly the order encodeList writes them, and both sides
 * cap each string at 256.
 */
package com.syviro.trade.network

import net.minecraft.class_2540

/**
 * A view of a single stack in a trade offer, sent across the wire as
 * its [itemId], [count] and [displayName].
 */
data class TradeItemView(
    val itemId: String,
    val count: Int,
    val displayName: String,
) {
    companion object {
        fun encodeList(buf: class_2540, list: List<TradeItemView>) {
            buf.method_10804(list.size)
            for (item in list) {
                buf.method_10788(item.itemId, 256)
                buf.method_10804(item.count)
                buf.method_10788(item.displayName, 256)
            }
        }

        fun decodeList(buf: class_2540): List<TradeItemView> {
            val size = buf.method_10816()
            // A negative count, or one larger than the bytes left, fails before the list is
            // presized; for example, a size of 500 with 40 readable bytes throws.
            require(size >= 0 && size <= buf.readableBytes()) { "Invalid item list size: $size" }
            val list = ArrayList<TradeItemView>(size)
            for (i in 0 until size) {
                val itemId = buf.method_10800(256)
                val count = buf.method_10816()
                val displayName = buf.method_10800(256)
                list.add(TradeItemView(itemId, count, displayName))
            }
            return list
        }
    }
}
