/*
 * Carries a hunt request made of a difficulty string and an integer action code, and serializes it
 * with a stream codec whose decoder reads the two fields in the same order and with the same
 * length limit the encoder writes them.
 */
package com.syviro.hunts.network

import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

data class HuntActionPayload(val difficulty: String, val action: Int) : class_8710 {

    override fun method_56479(): class_8710.class_9154<HuntActionPayload> = TYPE

    companion object {
        /**
         * Action codes travel as plain ints, so each value must stay unique and both sides must
         * agree on the numbering; decode does not check that an action falls in 0 to 6.
         */
        const val ACTION_ACTIVATE = 0
        const val ACTION_TURN_IN = 1
        const val ACTION_VIEW_LOOT = 2
        const val ACTION_OPEN_HUNTS = 3
        const val ACTION_OPEN_BREEDS = 4
        const val ACTION_ACTIVATE_BREED = 5
        const val ACTION_TURN_IN_BREED = 6

        val TYPE: class_8710.class_9154<HuntActionPayload> =
            class_8710.class_9154(class_2960.method_60655("cobblehunts", "hunt_action"))

        val STREAM_CODEC: class_9139<class_2540, HuntActionPayload> = object : class_9139<class_2540, HuntActionPayload> {
            override fun decode(buf: class_2540): HuntActionPayload {
                val difficulty = buf.method_10800(32)
                val action = buf.method_10816()
                return HuntActionPayload(difficulty, action)
            }

            override fun encode(buf: class_2540, payload: HuntActionPayload) {
                buf.method_10788(payload.difficulty, 32)
                buf.method_10804(payload.action)
            }
        }
    }
}
