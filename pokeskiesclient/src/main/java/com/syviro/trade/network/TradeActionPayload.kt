package com.syviro.trade.network

import java.util.UUID

import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * Generic action during an active trade.
 *
 * Wire fields are loosely typed:
 * - [actionId] is one of the action constants in the companion.
 * - [longArg] carries the numeric argument of the action; [simple] defaults it to 0.
 * - [uuidArg] carries a UUID argument; [simple] sets it to [ZERO_UUID].
 */
data class TradeActionPayload(
    val sessionId: UUID,
    val actionId: Int,
    val longArg: Long,
    val uuidArg: UUID,
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<TradeActionPayload> = TYPE

    companion object {
        /**
         * These are the wire values of actionId, and both sides must agree on each number, so
         * existing values should not be renumbered.
         */
        const val ADD_ITEM = 0
        const val REMOVE_ITEM = 1
        const val ADD_POKEMON = 2
        const val REMOVE_POKEMON = 3
        const val SET_MONEY = 4
        const val SET_TOKENS = 5
        const val CONFIRM = 6
        const val UNCONFIRM = 7
        const val CANCEL = 8
        const val SET_GEMS = 9

        /**
         * Every packet carries a UUID, so actions without a UUID argument fill that slot with this
         * constant.
         */
        val ZERO_UUID: UUID = UUID(0L, 0L)

        /**
         * For actions needing at most a number, e.g. simple(id, SET_MONEY, 500) sends 500 with
         * ZERO_UUID.
         */
        fun simple(sessionId: UUID, actionId: Int, longArg: Long = 0L): TradeActionPayload =
            TradeActionPayload(sessionId, actionId, longArg, ZERO_UUID)

        val TYPE: class_8710.class_9154<TradeActionPayload> =
            class_8710.class_9154(class_2960.method_60655("cobblemontrade", "action"))

        val STREAM_CODEC: class_9139<class_2540, TradeActionPayload> =
            object : class_9139<class_2540, TradeActionPayload> {
                // The read order must mirror encode: session, action id, long argument, UUID
                // argument.
                override fun decode(buf: class_2540): TradeActionPayload {
                    val sessionId = buf.method_10790()
                    val actionId = buf.method_10816()
                    val longArg = buf.method_10792()
                    val uuidArg = buf.method_10790()
                    return TradeActionPayload(sessionId, actionId, longArg, uuidArg)
                }

                override fun encode(buf: class_2540, v: TradeActionPayload) {
                    buf.method_10797(v.sessionId)
                    buf.method_10804(v.actionId)
                    buf.method_10791(v.longArg)
                    buf.method_10797(v.uuidArg)
                }
            }
    }
}
