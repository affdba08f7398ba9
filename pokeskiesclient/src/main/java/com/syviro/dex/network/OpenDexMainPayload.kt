/*
 * Sends the per-category progress for the main dex screen as a custom payload identified by
 * cobbledex:open_main, with a hand-written codec. Encode writes the category count and then each
 * category and its milestones in list order, and decode reads them back in that same sequence.
 * Because the fields are positional, any field added, removed or reordered on one side must be
 * mirrored on the other, or every later value in the buffer is misread.
 */
package com.syviro.dex.network

import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * Payload that opens the main dex screen. Carries one entry per category.
 */
data class OpenDexMainPayload(
    val categories: List<Category>,
) : class_8710 {

    /**
     * Returns the shared TYPE, so every instance reports the same payload id.
     */
    override fun method_56479(): class_8710.class_9154<OpenDexMainPayload> = TYPE

    data class Category(
        val id: String,
        val displayName: String,
        val color: String,
        val iconSpecies: String,
        val iconShiny: Boolean,
        val iconAspect: String,
        val slot: Int,
        val captured: Int,
        val total: Int,
        val totalKnown: Boolean,
        val completion: Int,
        val milestones: List<Milestone>,
    )

    data class Milestone(
        val percentage: Int,
        val description: String,
        val claimed: Boolean,
        val canClaim: Boolean,
    )

    companion object {
        /**
         * Sender and receiver must agree on this namespace and path for the payload to reach this
         * codec.
         */
        val TYPE: class_8710.class_9154<OpenDexMainPayload> = class_8710.class_9154(
            class_2960.method_60655("cobbledex", "open_main"),
        )

        val STREAM_CODEC: class_9139<class_2540, OpenDexMainPayload> = object : class_9139<class_2540, OpenDexMainPayload> {

            // Reads a count first and then that many categories, so a count of zero gives an empty
            // list.
            override fun decode(buf: class_2540): OpenDexMainPayload {
                val catSize = buf.method_10816()
                val cats = ArrayList<Category>(catSize)
                repeat(catSize) { cats.add(decodeCategory(buf)) }
                return OpenDexMainPayload(cats)
            }

            override fun encode(buf: class_2540, payload: OpenDexMainPayload) {
                // The size goes first so decode knows how many categories follow before reading
                // any of them.
                buf.method_10804(payload.categories.size)
                for (c in payload.categories) encodeCategory(buf, c)
            }

            // Reads fields in exactly the order encodeCategory writes them, and each string uses
            // the same cap as its writer: 64, 128, 32, 64, 64, and 256 for milestone descriptions.
            private fun decodeCategory(buf: class_2540): Category {
                val id = buf.method_10800(64)
                val name = buf.method_10800(128)
                val color = buf.method_10800(32)
                val sp = buf.method_10800(64)
                val shiny = buf.readBoolean()
                val aspect = buf.method_10800(64)
                val slot = buf.method_10816()
                val captured = buf.method_10816()
                val total = buf.method_10816()
                val totalKnown = buf.readBoolean()
                val completion = buf.method_10816()
                // nm is the milestone count written just before the milestone entries, and it also
                // sets the list capacity.
                val nm = buf.method_10816()
                val ms = ArrayList<Milestone>(nm)
                repeat(nm) {
                    // Named arguments are evaluated in source order, so percentage, description,
                    // claimed and canClaim are read in the order encodeCategory writes them.
                    ms.add(
                        Milestone(
                            percentage = buf.method_10816(),
                            description = buf.method_10800(256),
                            claimed = buf.readBoolean(),
                            canClaim = buf.readBoolean(),
                        ),
                    )
                }
                return Category(
                    id = id,
                    displayName = name,
                    color = color,
                    iconSpecies = sp,
                    iconShiny = shiny,
                    iconAspect = aspect,
                    slot = slot,
                    captured = captured,
                    total = total,
                    totalKnown = totalKnown,
                    completion = completion,
                    milestones = ms,
                )
            }

            // Writes the fields in the sequence decodeCategory expects; displayName, for example,
            // is capped at 128 on both sides.
            private fun encodeCategory(buf: class_2540, c: Category) {
                buf.method_10788(c.id, 64)
                buf.method_10788(c.displayName, 128)
                buf.method_10788(c.color, 32)
                buf.method_10788(c.iconSpecies, 64)
                buf.method_52964(c.iconShiny)
                buf.method_10788(c.iconAspect, 64)
                buf.method_10804(c.slot)
                buf.method_10804(c.captured)
                buf.method_10804(c.total)
                buf.method_52964(c.totalKnown)
                buf.method_10804(c.completion)
                // The milestone count comes before the milestones so decode can size its loop, and
                // an empty list writes only 0.
                buf.method_10804(c.milestones.size)
                for (m in c.milestones) {
                    buf.method_10804(m.percentage)
                    buf.method_10788(m.description, 256)
                    buf.method_52964(m.claimed)
                    buf.method_52964(m.canClaim)
                }
            }
        }
    }
}
