/*
 * Carries one dex category's milestone data as a custom payload registered under the
 * cobbledex:open_milestones identifier. method_56479 returns the shared TYPE to identify the
 * payload, and STREAM_CODEC converts it to and from a packet buffer. encode writes the header
 * fields, then a milestone count, then each milestone. decode reads them back in the same order,
 * so the two methods must always change together.
 */
package com.syviro.dex.network

import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Payload that opens the milestones screen for one category. */
data class OpenDexMilestonesPayload(
    val categoryId: String,
    val displayName: String,
    val color: String,
    val iconSpecies: String,
    val iconShiny: Boolean,
    val iconAspect: String,
    val completion: Int,
    val captured: Int,
    val total: Int,
    val totalKnown: Boolean,
    val milestones: List<Milestone>,
) : class_8710 {
    /**
     * One row of the milestone list, carried as a percentage, a description capped at 256, and two
     * flags.
     */
    data class Milestone(
        val percentage: Int,
        val description: String,
        val claimed: Boolean,
        val canClaim: Boolean,
    )

    override fun method_56479(): class_8710.class_9154<OpenDexMilestonesPayload> = TYPE

    companion object {
        /**
         * Held in the companion, so every instance of this payload reports the same identifier.
         */
        val TYPE: class_8710.class_9154<OpenDexMilestonesPayload> =
            class_8710.class_9154(
                class_2960.method_60655("cobbledex", "open_milestones")
            )

        val STREAM_CODEC: class_9139<class_2540, OpenDexMilestonesPayload> =
            object : class_9139<class_2540, OpenDexMilestonesPayload> {
                override fun decode(buf: class_2540): OpenDexMilestonesPayload {
                    // Each string read uses the same cap as the matching write in encode, field by
                    // field: 64, 128, 32, 64 and 64.
                    val id = buf.method_10800(64)
                    val name = buf.method_10800(128)
                    val color = buf.method_10800(32)
                    val sp = buf.method_10800(64)
                    val shiny = buf.readBoolean()
                    val aspect = buf.method_10800(64)
                    val completion = buf.method_10816()
                    val captured = buf.method_10816()
                    val total = buf.method_10816()
                    val totalKnown = buf.readBoolean()
                    // Milestone count that encode writes just before the entries; it also sets the
                    // list's starting capacity.
                    val n = buf.method_10816()
                    val ms = ArrayList<Milestone>(n)
                    // Named arguments are evaluated in the order written, which keeps the reads in
                    // the write order: percentage, description, claimed, canClaim.
                    repeat(n) {
                        ms.add(
                            Milestone(
                                percentage = buf.method_10816(),
                                description = buf.method_10800(256),
                                claimed = buf.readBoolean(),
                                canClaim = buf.readBoolean(),
                            )
                        )
                    }
                    return OpenDexMilestonesPayload(
                        id,
                        name,
                        color,
                        sp,
                        shiny,
                        aspect,
                        completion,
                        captured,
                        total,
                        totalKnown,
                        ms,
                    )
                }

                // Writes fields in exactly the order decode reads them, so any reordered or added
                // field needs the same change there.
                override fun encode(buf: class_2540, v: OpenDexMilestonesPayload) {
                    buf.method_10788(v.categoryId, 64)
                    buf.method_10788(v.displayName, 128)
                    buf.method_10788(v.color, 32)
                    buf.method_10788(v.iconSpecies, 64)
                    buf.method_52964(v.iconShiny)
                    buf.method_10788(v.iconAspect, 64)
                    buf.method_10804(v.completion)
                    buf.method_10804(v.captured)
                    buf.method_10804(v.total)
                    buf.method_52964(v.totalKnown)
                    // With two milestones, the buffer holds 2, then the four fields of the first
                    // entry, then the four fields of the second.
                    buf.method_10804(v.milestones.size)
                    v.milestones.forEach {
                        buf.method_10804(it.percentage)
                        buf.method_10788(it.description, 256)
                        buf.method_52964(it.claimed)
                        buf.method_52964(it.canClaim)
                    }
                }
            }
    }
}
