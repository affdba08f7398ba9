/*
 * Describes a preview placement under the place_preview identifier: a position, a species name and
 * an aspect list. STREAM_CODEC writes the position, then the species, then the count, then the
 * aspects, and decode reads them back in exactly that sequence.
 */
package com.syviro.skin.network

import net.minecraft.class_2338
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** A preview pokemon placed into the world with these aspects. */
data class PlacePreviewPayload(
    val pos: class_2338,
    val species: String,
    val aspects: List<String>,
) : class_8710 {

    companion object {
        val TYPE: class_8710.class_9154<PlacePreviewPayload> =
            class_8710.class_9154(class_2960.method_60655("plasmaskin-lookup", "place_preview"))

        val STREAM_CODEC: class_9139<class_2540, PlacePreviewPayload> =
            object : class_9139<class_2540, PlacePreviewPayload> {
                override fun decode(buf: class_2540): PlacePreviewPayload {
                    val pos = buf.method_10811()
                    val species = buf.method_19772()
                    val n = buf.method_10816()
                    // As in the other aspect payloads, the reserved capacity never exceeds the
                    // remaining readable bytes, so a large count cannot preallocate a huge list.
                    val list = ArrayList<String>(n.coerceIn(0, buf.readableBytes()))
                    repeat(n) { list.add(buf.method_19772()) }
                    return PlacePreviewPayload(pos, species, list)
                }
                override fun encode(buf: class_2540, payload: PlacePreviewPayload) {
                    buf.method_10807(payload.pos)
                    buf.method_10814(payload.species)
                    buf.method_10804(payload.aspects.size)
                    payload.aspects.forEach { buf.method_10814(it) }
                }
            }
    }

    /**
     * Returns the shared TYPE, so every instance reports the same identifier.
     */
    override fun method_56479() = TYPE
}
