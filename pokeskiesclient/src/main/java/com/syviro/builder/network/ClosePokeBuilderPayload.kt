/*
 * Carries one session UUID in a custom payload registered as pokebuilder:close. The codec writes
 * and reads only that UUID.
 */
package com.syviro.builder.network

import java.util.UUID

import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

data class ClosePokeBuilderPayload(val sessionId: UUID) : class_8710 {
    override fun method_56479(): class_8710.class_9154<ClosePokeBuilderPayload> = TYPE

    companion object {
        val TYPE: class_8710.class_9154<ClosePokeBuilderPayload> = class_8710.class_9154(
            class_2960.method_60655("pokebuilder", "close")
        )

        /**
         * Decode must read exactly what encode writes, in the same order. Here that is the single
         * UUID.
         */
        val STREAM_CODEC: class_9139<class_2540, ClosePokeBuilderPayload> = object : class_9139<class_2540, ClosePokeBuilderPayload> {
            override fun decode(buf: class_2540): ClosePokeBuilderPayload =
                ClosePokeBuilderPayload(
                    sessionId = buf.method_10790()
                )

            override fun encode(buf: class_2540, v: ClosePokeBuilderPayload) {
                buf.method_10797(v.sessionId)
            }
        }
    }
}
