/*
 * Carries one Pokédex category as a network payload: header values plus a list of species entries.
 * The companion's codec writes the header fields, then the entry count, then each entry's six
 * fields, and decode reads them back in that exact order. Each string's length cap and the field
 * order must match on both sides, or every later field is misread. TYPE ties the payload to its
 * channel id, and method_56479 returns it.
 */
package com.syviro.dex.network

import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * One category of the player's Pokédex, with its progress and entries.
 */
data class OpenDexCategoryPayload(
    val categoryId: String,
    val displayName: String,
    val color: String,
    val captured: Int,
    val total: Int,
    val totalKnown: Boolean,
    val completion: Int,
    val entries: List<Entry>
) : class_8710 {

    data class Entry(
        val species: String,
        val form: String,
        val shiny: Boolean,
        val aspects: String,
        val capturedAt: Long,
        val captured: Boolean,
    )

    companion object {
        val TYPE: class_8710.class_9154<OpenDexCategoryPayload> =
            class_8710.class_9154(class_2960.method_60655("cobbledex", "open_category"))

        val STREAM_CODEC: class_9139<class_2540, OpenDexCategoryPayload> =
            object : class_9139<class_2540, OpenDexCategoryPayload> {
                // Each read mirrors one write in encode, with the same cap for each string field.
                override fun decode(buf: class_2540): OpenDexCategoryPayload {
                    val id = buf.method_10800(64)
                    val name = buf.method_10800(128)
                    val color = buf.method_10800(32)
                    val captured = buf.method_10816()
                    val total = buf.method_10816()
                    val known = buf.readBoolean()
                    val completion = buf.method_10816()
                    // The count is read before any entry so the list can be sized up front; a
                    // count of zero gives an empty list.
                    val count = buf.method_10816()
                    val list = ArrayList<Entry>(count)
                    repeat(count) {
                        list.add(
                            Entry(
                                species = buf.method_10800(64),
                                form = buf.method_10800(64),
                                shiny = buf.readBoolean(),
                                aspects = buf.method_10800(128),
                                capturedAt = buf.readLong(),
                                captured = buf.readBoolean()
                            )
                        )
                    }
                    // Arguments follow constructor order by position, and captured, total and
                    // completion are all Int, so swapping them would still compile but would give
                    // wrong values.
                    return OpenDexCategoryPayload(id, name, color, captured, total, known, completion, list)
                }

                override fun encode(buf: class_2540, v: OpenDexCategoryPayload) {
                    buf.method_10788(v.categoryId, 64)
                    buf.method_10788(v.displayName, 128)
                    buf.method_10788(v.color, 32)
                    buf.method_10804(v.captured)
                    buf.method_10804(v.total)
                    buf.method_52964(v.totalKnown)
                    buf.method_10804(v.completion)
                    // The size goes first so that decode knows how many six-field entries follow.
                    buf.method_10804(v.entries.size)
                    v.entries.forEach {
                        buf.method_10788(it.species, 64)
                        buf.method_10788(it.form, 64)
                        buf.method_52964(it.shiny)
                        buf.method_10788(it.aspects, 128)
                        buf.method_52974(it.capturedAt)
                        buf.method_52964(it.captured)
                    }
                }
            }
    }

    override fun method_56479(): class_8710.class_9154<OpenDexCategoryPayload> = TYPE
}
