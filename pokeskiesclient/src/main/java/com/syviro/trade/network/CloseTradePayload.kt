/*
 * Carries only a trade session UUID under the "cobblemontrade"/"close" type. The codec writes that
 * single UUID on encode and reads it back on decode, so both sides must agree on this one-field
 * layout.
 */
package com.syviro.trade.network

import java.util.UUID

import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * As a data class, two payloads for the same session compare equal.
 */
data class CloseTradePayload(val sessionId: UUID) : class_8710 {
    override fun method_56479(): class_8710.class_9154<CloseTradePayload> = TYPE

    companion object {
        val TYPE: class_8710.class_9154<CloseTradePayload> =
            class_8710.class_9154(class_2960.method_60655("cobblemontrade", "close"))

        val STREAM_CODEC: class_9139<class_2540, CloseTradePayload> =
            object : class_9139<class_2540, CloseTradePayload> {
                override fun decode(buf: class_2540): CloseTradePayload {
                    return CloseTradePayload(buf.method_10790())
                }

                override fun encode(buf: class_2540, v: CloseTradePayload) {
                    buf.method_10797(v.sessionId)
                }
            }
    }
}
