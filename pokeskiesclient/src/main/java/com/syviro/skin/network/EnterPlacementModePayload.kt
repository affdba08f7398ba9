/*
 * Carries a list of aspect strings under the "plasmaskin-lookup" enter_placement_mode identifier
 * and converts it to bytes and back through STREAM_CODEC. decode must read the fields in the same
 * order that encode writes them.
 */
package com.syviro.skin.network

import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

data class EnterPlacementModePayload(val aspects: List<String>) : class_8710 {

    companion object {
        val TYPE: class_8710.class_9154<EnterPlacementModePayload> =
            class_8710.class_9154(class_2960.method_60655("plasmaskin-lookup", "enter_placement_mode"))

        // Aspect count as a VarInt, followed by each aspect string
        val STREAM_CODEC: class_9139<class_2540, EnterPlacementModePayload> = object : class_9139<class_2540, EnterPlacementModePayload> {
            override fun decode(buf: class_2540): EnterPlacementModePayload {
                val n = buf.method_10816()
                // Capacity is clamped to the bytes still readable, so a count of 1,000,000 with 40
                // bytes left reserves only 40 slots. A negative count gives capacity 0, and the
                // loop then runs zero times.
                val list = ArrayList<String>(n.coerceIn(0, buf.readableBytes()))
                repeat(n) { list.add(buf.method_19772()) }
                return EnterPlacementModePayload(list)
            }
            override fun encode(buf: class_2540, payload: EnterPlacementModePayload) {
                buf.method_10804(payload.aspects.size)
                payload.aspects.forEach { buf.method_10814(it) }
            }
        }
    }

    override fun method_56479() = TYPE
}
