package com.syviro.dex.network

import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * An action from the Pokédex UI: open a category, open the milestone board,
 * claim a reward, or go back to the main view.
 */
data class DexActionPayload(
    val action: Int,
    val categoryId: String,
    val intArg: Int
) : class_8710 {

    companion object {
        val TYPE: class_8710.class_9154<DexActionPayload> =
            class_8710.class_9154(class_2960.method_60655("cobbledex", "action"))

        /**
         * These codes are sent as the plain action int. decode accepts any value, not only these.
         */
        const val ACTION_OPEN_CATEGORY = 0
        const val ACTION_OPEN_MILESTONES = 1
        const val ACTION_CLAIM = 2
        /** Claim every reachable milestone in one shot. */
        const val ACTION_CLAIM_ALL = 3
        /** Go back to the root Pokédex (category list) view. */
        const val ACTION_BACK_MAIN = 4

        /**
         * decode must read action, categoryId and intArg in the same order, with the same
         * 64-character limit, that encode writes them. Changing one side alone shifts every later
         * field.
         */
        val STREAM_CODEC: class_9139<class_2540, DexActionPayload> =
            object : class_9139<class_2540, DexActionPayload> {
                override fun decode(buf: class_2540) = DexActionPayload(
                    buf.method_10816(),
                    buf.method_10800(64),
                    buf.method_10816()
                )

                override fun encode(buf: class_2540, payload: DexActionPayload) {
                    buf.method_10804(payload.action)
                    buf.method_10788(payload.categoryId, 64)
                    buf.method_10804(payload.intArg)
                }
            }
    }

    override fun method_56479(): class_8710.class_9154<DexActionPayload> = TYPE
}
