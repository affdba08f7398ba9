/*
 * Carries a single integer action under plasmateam:action. STREAM_CODEC writes that integer and
 * reads it back, with no other fields in the body.
 */
package com.syviro.team.network

import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Team action; one of the ACTION_ constants. */
data class PlasmaTeamActionPayload(val action: Int) : class_8710 {

    override fun method_56479(): class_8710.class_9154<PlasmaTeamActionPayload> = TYPE

    companion object {
        /**
         * The codes are plain ints, and decode does not check that a received value matches one of
         * them.
         */
        const val ACTION_CHOOSE_WHITE = 0
        const val ACTION_CHOOSE_BLACK = 1
        const val ACTION_CLAIM_KIT = 2

        val TYPE: class_8710.class_9154<PlasmaTeamActionPayload> =
            class_8710.class_9154(class_2960.method_60655("plasmateam", "action"))

        val STREAM_CODEC: class_9139<class_2540, PlasmaTeamActionPayload> =
            object : class_9139<class_2540, PlasmaTeamActionPayload> {
                // Any integer read here becomes the action unchanged, so callers receiving this
                // payload must handle values outside 0 to 2.
                override fun decode(buf: class_2540) = PlasmaTeamActionPayload(buf.method_10816())
                override fun encode(buf: class_2540, v: PlasmaTeamActionPayload) { buf.method_10804(v.action) }
            }
    }
}
