/*
 * Announces a trade session to open with a named partner, under the "cobblemontrade"/"open" type.
 * The codec writes the session UUID and then the partner name. Decode reads them in that same
 * order, so reordering either side would swap or corrupt the fields.
 */
package com.syviro.trade.network

import java.util.UUID

import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

data class OpenTradePayload(
    val sessionId: UUID,
    val partnerName: String,
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<OpenTradePayload> = TYPE

    companion object {
        val TYPE: class_8710.class_9154<OpenTradePayload> =
            class_8710.class_9154(class_2960.method_60655("cobblemontrade", "open"))

        val STREAM_CODEC: class_9139<class_2540, OpenTradePayload> =
            object : class_9139<class_2540, OpenTradePayload> {
                override fun decode(buf: class_2540): OpenTradePayload {
                    val sessionId = buf.method_10790()
                    // Keep this 64 equal to the bound passed in encode below, so the two sides
                    // stay in step.
                    val partnerName = buf.method_10800(64)
                    return OpenTradePayload(sessionId, partnerName)
                }

                override fun encode(buf: class_2540, v: OpenTradePayload) {
                    buf.method_10797(v.sessionId)
                    buf.method_10788(v.partnerName, 64)
                }
            }
    }
}
