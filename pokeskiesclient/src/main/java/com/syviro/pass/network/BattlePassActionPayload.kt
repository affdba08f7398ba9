/*
 * Sends a numeric action code and a tier level as a custom network payload; the codec writes
 * action then tier, and decode reads them back in that order.
 */
package com.syviro.pass.network

import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * action: CLAIM_FREE=0, CLAIM_PREMIUM=1,
 * OPEN_REWARDS=2, OPEN_QUESTS=3, OPEN_SHOP=4
 */
data class BattlePassActionPayload(val action: Int, val tierLevel: Int) : class_8710 {

    companion object {
        val TYPE: class_8710.class_9154<BattlePassActionPayload> =
            class_8710.class_9154(class_2960.method_60655("cobblepass", "action"))

        /**
         * decode must read action before tierLevel to match encode, or the two values swap.
         */
        val STREAM_CODEC: class_9139<class_2540, BattlePassActionPayload> = object : class_9139<class_2540, BattlePassActionPayload> {
            override fun decode(buf: class_2540) = BattlePassActionPayload(buf.method_10816(), buf.method_10816())
            override fun encode(buf: class_2540, v: BattlePassActionPayload) {
                buf.method_10804(v.action); buf.method_10804(v.tierLevel)
            }
        }

        /**
         * The codec accepts any Int, so codes outside 0–4 are not rejected here.
         */
        const val ACTION_CLAIM_FREE        = 0
        const val ACTION_CLAIM_PREMIUM     = 1
        const val ACTION_OPEN_REWARDS    = 2
        const val ACTION_OPEN_QUESTS      = 3
        const val ACTION_OPEN_SHOP = 4
    }

    /**
     * Every instance returns the shared TYPE identifier.
     */
    override fun method_56479() = TYPE
}
