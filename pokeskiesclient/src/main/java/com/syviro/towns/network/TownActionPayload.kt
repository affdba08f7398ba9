/*
 * Carries a client request under id husktowns:town_action as an action code plus one string
 * argument. The codec writes the action and then the string, and decode reads them back in that
 * same order. The ACTION_ constants are the codes 0 to 10; CreateTownScreen sends ACTION_CREATE
 * with the town name as its argument.
 */
package com.syviro.towns.network

import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

data class TownActionPayload(
    val action: Int,
    val arg: String,
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<TownActionPayload> = TYPE

    companion object {
        /**
         * Plain ints; decode accepts any value, so unknown codes are not rejected at this layer.
         */
        const val ACTION_LEVEL_UP = 0
        const val ACTION_SPAWN = 1
        const val ACTION_PROMOTE = 2
        const val ACTION_DEMOTE = 3
        const val ACTION_EVICT = 4
        const val ACTION_DEPOSIT = 5
        const val ACTION_WITHDRAW = 6
        const val ACTION_SET_RULE = 7
        const val ACTION_CLAIM = 8
        const val ACTION_INVITE = 9
        const val ACTION_CREATE = 10

        val TYPE: class_8710.class_9154<TownActionPayload> =
            class_8710.class_9154(class_2960.method_60655("husktowns", "town_action"))

        val STREAM_CODEC: class_9139<class_2540, TownActionPayload> =
            object : class_9139<class_2540, TownActionPayload> {
                override fun decode(buf: class_2540): TownActionPayload {
                    val action = buf.method_10816()
                    val arg = buf.method_19772()
                    return TownActionPayload(action, arg)
                }

                // The write order must mirror decode, action first and then arg, or the other side
                // misreads both fields.
                override fun encode(buf: class_2540, p: TownActionPayload) {
                    buf.method_10804(p.action)
                    buf.method_10814(p.arg)
                }
            }
    }
}
