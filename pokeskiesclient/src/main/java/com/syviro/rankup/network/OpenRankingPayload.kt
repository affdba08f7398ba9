/*
 * Carries a ranking menu's title, category tabs, selected category, ranked entries and the
 * viewer's own rank and value, and converts itself into the GUIs module's payload of the same
 * shape. STREAM_CODEC writes the fields in a fixed order, with a count before each list, and
 * decode reads them back in that same order, so the two methods must change together.
 */
package com.syviro.rankup.network

import com.syviro.guis.network.OpenRankingPayload.Category
import com.syviro.guis.network.OpenRankingPayload.Entry

import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_8824
import net.minecraft.class_9129
import net.minecraft.class_9139

/**
 * Rankup-side counterpart of [com.syviro.guis.network.OpenRankingPayload],
 * registered under its own payload id with the same fields.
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
     * Returns the shared TYPE, so every instance reports the same id.
     */
    override fun method_56479(): class_8710.class_9154<OpenRankingPayload> = TYPE

    /** GUIs-module representation of this payload. */
    fun toSkiesPayload(): com.syviro.guis.network.OpenRankingPayload =
        com.syviro.guis.network.OpenRankingPayload(
            menuId, title, categories, selectedCategory, entries, selfRank, selfValue,
        )

    companion object {
        // This id differs from the GUIs-module payload's id even though the fields match.
        val TYPE: class_8710.class_9154<OpenRankingPayload> =
            class_8710.class_9154(class_2960.method_60655("wynautrankup", "open_ranking"))

        val STREAM_CODEC: class_9139<class_9129, OpenRankingPayload> =
            object : class_9139<class_9129, OpenRankingPayload> {
                // The length limits here match those that encode passes: 256 for menuId, 128 for
                // category keys and selectedCategory, and 64 for entry names.
                override fun decode(buf: class_9129): OpenRankingPayload {
                    val menuId = buf.method_10800(256)
                    val title = class_8824.field_49666.decode(buf)
                    val catCount = buf.method_10816()
                    // The initial capacity is clamped to the bytes still readable. A count of
                    // 1,000,000 with 40 bytes left gives a capacity of 40, and a negative count
                    // gives 0.
                    val categories = ArrayList<Category>(catCount.coerceIn(0, buf.readableBytes()))
                    // A zero or negative count runs no iterations and leaves the list empty.
                    repeat(catCount) {
                        val k = buf.method_10800(128)
                        val n = class_8824.field_49666.decode(buf)
                        categories.add(Category(k, n))
                    }
                    val selectedCategory = buf.method_10800(128)
                    val entryCount = buf.method_10816()
                    // This uses the same clamp as the categories: entryCount bounds the loop, and
                    // the remaining readable bytes bound the preallocation.
                    val entries = ArrayList<Entry>(entryCount.coerceIn(0, buf.readableBytes()))
                    repeat(entryCount) {
                        val rank = buf.method_10816()
                        val uuid = buf.method_10790()
                        val name = buf.method_10800(64)
                        val value = buf.readLong()
                        entries.add(Entry(rank, uuid, name, value))
                    }
                    // selfRank and selfValue come after all entries, where encode writes them.
                    val selfRank = buf.method_10816()
                    val selfValue = buf.readLong()
                    return OpenRankingPayload(menuId, title, categories, selectedCategory, entries, selfRank, selfValue)
                }

                override fun encode(buf: class_9129, value: OpenRankingPayload) {
                    buf.method_10788(value.menuId, 256)
                    class_8824.field_49666.encode(buf, value.title)
                    // The count goes first so that decode knows how many key and name pairs
                    // follow.
                    buf.method_10804(value.categories.size)
                    for (c in value.categories) {
                        buf.method_10788(c.key, 128)
                        class_8824.field_49666.encode(buf, c.displayName)
                    }
                    buf.method_10788(value.selectedCategory, 128)
                    buf.method_10804(value.entries.size)
                    for (e in value.entries) {
                        buf.method_10804(e.rank)
                        buf.method_10797(e.uuid)
                        buf.method_10788(e.name, 64)
                        buf.method_52974(e.value)
                    }
                    buf.method_10804(value.selfRank)
                    buf.method_52974(value.selfValue)
                }
            }
    }
}
