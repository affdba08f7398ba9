/*
 * Carries the contents of the ranking screen in one payload: a menu id, a title, the category tabs
 * with the selected key, the ranked entries, and the viewer's own rank and value. STREAM_CODEC
 * converts it to and from the buffer one field at a time. decode must read fields in exactly the
 * order that encode writes them, and each list is preceded by its size. Adding or moving a field
 * therefore means changing both methods together. TYPE ties the payload to the
 * skiesguis:open_ranking identifier.
 */
package com.syviro.guis.network

import java.util.UUID
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_8824
import net.minecraft.class_9129
import net.minecraft.class_9139

/**
 * Opens the ranking GUI with its categories, the selected category
 * and the entries sent along with it.
 */
data class OpenRankingPayload(
    val menuId: String,
    val title: class_2561,
    val categories: List<Category>,
    val selectedCategory: String,
    val entries: List<Entry>,
    val selfRank: Int,
    val selfValue: Long,
) : class_8710 {

    /**
     * Returns the shared companion TYPE, so every instance reports the same identifier.
     */
    override fun method_56479() = TYPE

    data class Category(
        val key: String,
        val displayName: class_2561,
    )

    data class Entry(
        val rank: Int,
        val uuid: UUID,
        val name: String,
        val value: Long,
    )

    companion object {
        val TYPE = class_8710.class_9154<OpenRankingPayload>(
            class_2960.method_60655("skiesguis", "open_ranking")
        )

        val STREAM_CODEC: class_9139<class_9129, OpenRankingPayload> =
            object : class_9139<class_9129, OpenRankingPayload> {
                override fun decode(buf: class_9129): OpenRankingPayload {
                    // The length caps passed here (256, 128 and 64 below) must stay equal to the
                    // ones encode passes for the same fields.
                    val menuId = buf.method_10800(256)
                    val title = class_8824.field_49666.decode(buf)

                    val catCount = buf.method_10816()
                    // Capacity comes straight from the count just read, so a count of 0 gives an
                    // empty list and the loop body never runs.
                    val categories = ArrayList<Category>(catCount)
                    for (i in 0 until catCount) {
                        val key = buf.method_10800(128)
                        val displayName = class_8824.field_49666.decode(buf)
                        categories.add(Category(key, displayName))
                    }

                    val selectedCategory = buf.method_10800(128)

                    val entryCount = buf.method_10816()
                    val entries = ArrayList<Entry>(entryCount)
                    for (i in 0 until entryCount) {
                        // Each entry is read as rank, uuid, name and value, in the same four steps
                        // encode writes.
                        val rank = buf.method_10816()
                        val uuid = buf.method_10790()
                        val name = buf.method_10800(64)
                        val value = buf.readLong()
                        entries.add(Entry(rank, uuid, name, value))
                    }

                    // selfRank and selfValue come after both lists, so they can only be read once
                    // every category and entry has been consumed.
                    val selfRank = buf.method_10816()
                    val selfValue = buf.readLong()

                    return OpenRankingPayload(menuId, title, categories, selectedCategory, entries, selfRank, selfValue)
                }

                override fun encode(buf: class_9129, payload: OpenRankingPayload) {
                    buf.method_10788(payload.menuId, 256)
                    class_8824.field_49666.encode(buf, payload.title)

                    // The size is written before the items so that decode knows how many
                    // categories to read back.
                    buf.method_10804(payload.categories.size)
                    for (c in payload.categories) {
                        buf.method_10788(c.key, 128)
                        class_8824.field_49666.encode(buf, c.displayName)
                    }

                    buf.method_10788(payload.selectedCategory, 128)

                    buf.method_10804(payload.entries.size)
                    for (e in payload.entries) {
                        buf.method_10804(e.rank)
                        buf.method_10797(e.uuid)
                        buf.method_10788(e.name, 64)
                        // The value written with method_52974 is read back with readLong in
                        // decode.
                        buf.method_52974(e.value)
                    }

                    buf.method_10804(payload.selfRank)
                    buf.method_52974(payload.selfValue)
                }
            }
    }
}
