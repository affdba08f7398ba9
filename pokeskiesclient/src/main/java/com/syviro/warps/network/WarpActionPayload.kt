/*
 * Defines a network payload that carries an action code, a warp name and an integer argument under
 * one fixed type id. Its stream codec writes and reads the three fields in the same order.
 */
package com.syviro.warps.network

import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

data class WarpActionPayload(
    val action: Int,
    val warpName: String,
    val intArg: Int
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<WarpActionPayload> = TYPE

    companion object {
        val TYPE: class_8710.class_9154<WarpActionPayload> =
            class_8710.class_9154(class_2960.method_60655("ultimatewarps", "warp_action"))

        val STREAM_CODEC: class_9139<class_2540, WarpActionPayload> = object : class_9139<class_2540, WarpActionPayload> {
            // Fields are read in exactly the order encode writes them, with the same 128 bound on
            // the name; changing the order on one side alone would give the values to the wrong
            // fields.
            override fun decode(buf: class_2540) = WarpActionPayload(
                buf.method_10816(),
                buf.method_10800(128),
                buf.method_10816()
            )
            override fun encode(buf: class_2540, p: WarpActionPayload) {
                buf.method_10804(p.action)
                buf.method_10788(p.warpName, 128)
                buf.method_10804(p.intArg)
            }
        }

        /**
         * Action codes run from 0 to 7, one code for each constant.
         */
        const val ACTION_TELEPORT   = 0
        const val ACTION_EDIT       = 1
        const val ACTION_PAGE       = 2
        const val ACTION_FILTER     = 3
        const val ACTION_CLOSE      = 4
        const val ACTION_SEARCH     = 5
        const val ACTION_VIEW       = 6
        const val ACTION_PRESTIGE   = 7
    }
}
