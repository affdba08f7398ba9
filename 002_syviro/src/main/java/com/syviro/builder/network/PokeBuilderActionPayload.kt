/*
 * Defines a message that carries a session UUID, a numeric action code, two integer arguments and
 * a string argument. The companion holds the action codes, a type keyed to namespace "pokebuilder"
 * and path "action", and the codec that writes and reads the message.
 */
package com.syviro.builder.network

import java.util.UUID

import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

data class PokeBuilderActionPayload(
    val sessionId: UUID,
    val actionId: Int,
    val intArg: Int,
    val intArg2: Int,
    val strArg: String
) : class_8710 {

    /**
     * Returns the shared TYPE, so every instance reports the same identifier.
     */
    override fun method_56479(): class_8710.class_9154<PokeBuilderActionPayload> = TYPE

    companion object {
        /**
         * Action codes are plain ints matched against actionId, so each value must stay distinct
         * and must not be renumbered.
         */
        const val ACTION_TOGGLE_SHINY = 0
        const val ACTION_INC_IV = 1
        const val ACTION_DEC_IV = 2
        const val ACTION_MAX_IV = 3
        const val ACTION_INC_EV = 4
        const val ACTION_DEC_EV = 5
        const val ACTION_LEVEL_UP = 6
        const val ACTION_CHANGE_NATURE = 7
        const val ACTION_CHANGE_ABILITY = 8
        const val ACTION_CHANGE_GENDER = 9
        const val ACTION_CHANGE_BALL = 10

        // Navigation
        const val ACTION_BACK_TO_LIST = 11

        val TYPE: class_8710.class_9154<PokeBuilderActionPayload> =
            class_8710.class_9154(class_2960.method_60655("pokebuilder", "action"))

        val STREAM_CODEC: class_9139<class_2540, PokeBuilderActionPayload> =
            PokeBuilderActionPayloadCodec()
    }
}
