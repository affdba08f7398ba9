/*
 * Defines a message type under dailyrewards:claim that carries no fields. Its codec writes nothing
 * and decodes a fresh instance, so receiving the type is the whole signal.
 */
package com.syviro.daily.network

import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Client → Serveur : le joueur réclame le cadeau du jour. */
class DailyClaimPayload : class_8710 {

    override fun method_56479() = TYPE

    companion object {
        val TYPE: class_8710.class_9154<DailyClaimPayload> =
            class_8710.class_9154(class_2960.method_60655("dailyrewards", "claim"))

        val STREAM_CODEC: class_9139<class_2540, DailyClaimPayload> =
            object : class_9139<class_2540, DailyClaimPayload> {
                // Reads no bytes, matching the empty encode.
                override fun decode(buf: class_2540) = DailyClaimPayload()
                override fun encode(buf: class_2540, value: DailyClaimPayload) {}
            }
    }
}
