/*
 * Carries one page of a warp list to the client as a single payload value, along with paging,
 * filter, view and prestige figures. The data class holds the values, and the codec in the
 * companion writes them to a buffer in encode and reads them back in decode. The byte stream has
 * no field tags, so both methods must walk the fields in the same order and with the same string
 * limits. The header fields come first, then an entry count, then that many entries.
 */
package com.syviro.warps.network

import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * totalWarps travels as its own field and is separate from warps.size, which the codec writes as
 * the entry count.
 */
data class OpenWarpsListPayload(
    val currentPage: Int,
    val totalPages: Int,
    val filterIndex: Int,
    val filterName: String,
    val viewIndex: Int,
    val totalWarps: Int,
    // Prestige state.
    val prestigeHours: Int,
    val prestigeCost: Int,
    val prestigeUsedSlots: Int,
    val prestigeMaxSlots: Int,
    val warps: List<WarpEntry>
) : class_8710 {

    /**
     * Returns the one shared TYPE, so every instance reports the same id.
     */
    override fun method_56479(): class_8710.class_9154<OpenWarpsListPayload> = TYPE

    /**
     * Decode builds this positionally, in the same order the codec reads and writes each entry, so
     * reordering fields of the same type would silently swap their values.
     */
    data class WarpEntry(
        val name: String,
        val itemId: String,
        val ownerName: String,
        val ownerUuid: String,
        val dimension: String,
        val x: Double,
        val y: Double,
        val z: Double,
        val avgRating: Int,
        val visits: Int,
        val ratesCount: Int,
        val isOwner: Boolean,
        /** Creation timestamp of the warp. */
        val createdAt: Long,
        /** Seconds remaining on the warp's prestige. */
        val prestigeRemainingSec: Int
    )

    companion object {
        /**
         * The id is built from the namespace "ultimatewarps" and the path "open_warps", and both
         * sides must use the same one.
         */
        val TYPE: class_8710.class_9154<OpenWarpsListPayload> =
            class_8710.class_9154(class_2960.method_60655("ultimatewarps", "open_warps"))

        val STREAM_CODEC: class_9139<class_2540, OpenWarpsListPayload> =
            object : class_9139<class_2540, OpenWarpsListPayload> {
                override fun decode(buf: class_2540): OpenWarpsListPayload {
                    val currentPage = buf.method_10816()
                    val totalPages = buf.method_10816()
                    val filterIndex = buf.method_10816()
                    // This cap of 64 must stay equal to the limit encode passes for filterName.
                    val filterName = buf.method_10800(64)
                    val viewIndex = buf.method_10816()
                    val totalWarps = buf.method_10816()
                    val prestigeHours = buf.method_10816()
                    val prestigeCost = buf.method_10816()
                    val prestigeUsedSlots = buf.method_10816()
                    val prestigeMaxSlots = buf.method_10816()
                    // This count decides how many entries are read, and zero yields an empty list.
                    // A negative value makes List throw.
                    val count = buf.method_10816()
                    val warps = List(count) {
                        // The arguments follow constructor order: five strings capped at 128, 128,
                        // 64, 36 and 128, then three coordinates, three ints, the owner flag, the
                        // creation timestamp and finally the remaining prestige seconds.
                        WarpEntry(
                            buf.method_10800(128),
                            buf.method_10800(128),
                            buf.method_10800(64),
                            buf.method_10800(36),
                            buf.method_10800(128),
                            buf.readDouble(),
                            buf.readDouble(),
                            buf.readDouble(),
                            buf.method_10816(),
                            buf.method_10816(),
                            buf.method_10816(),
                            buf.readBoolean(),
                            buf.readLong(),
                            buf.method_10816()
                        )
                    }
                    return OpenWarpsListPayload(
                        currentPage, totalPages,
                        filterIndex, filterName, viewIndex, totalWarps,
                        prestigeHours, prestigeCost, prestigeUsedSlots, prestigeMaxSlots,
                        warps
                    )
                }

                override fun encode(buf: class_2540, p: OpenWarpsListPayload) {
                    buf.method_10804(p.currentPage)
                    buf.method_10804(p.totalPages)
                    buf.method_10804(p.filterIndex)
                    buf.method_10788(p.filterName, 64)
                    buf.method_10804(p.viewIndex)
                    buf.method_10804(p.totalWarps)
                    buf.method_10804(p.prestigeHours)
                    buf.method_10804(p.prestigeCost)
                    buf.method_10804(p.prestigeUsedSlots)
                    buf.method_10804(p.prestigeMaxSlots)
                    // The size is written before the entries so that decode knows how many to read
                    // back.
                    buf.method_10804(p.warps.size)
                    p.warps.forEach { e ->
                        buf.method_10788(e.name, 128)
                        buf.method_10788(e.itemId, 128)
                        buf.method_10788(e.ownerName, 64)
                        // The limit of 36 fits the standard hyphenated text form of a UUID, which
                        // is exactly 36 characters.
                        buf.method_10788(e.ownerUuid, 36)
                        buf.method_10788(e.dimension, 128)
                        // Coordinates go out in x, y, z order, which decode reads back with three
                        // readDouble calls.
                        buf.method_52940(e.x)
                        buf.method_52940(e.y)
                        buf.method_52940(e.z)
                        buf.method_10804(e.avgRating)
                        buf.method_10804(e.visits)
                        buf.method_10804(e.ratesCount)
                        buf.method_52964(e.isOwner)
                        // The creation timestamp is written as a long, which decode reads back
                        // with readLong before the final int.
                        buf.method_52974(e.createdAt)
                        buf.method_10804(e.prestigeRemainingSec)
                    }
                }
            }
    }
}
