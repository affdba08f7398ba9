/*
 * Carries builder session state over the pokebuilder:state channel: session id, token balance, a
 * feedback message with its kind byte, an optional selected Pokémon detail and a clear-selection
 * flag. The codec writes these in a fixed order and reads them back in the same order. It hands
 * the optional detail to PokemonDetail's own encode and decode, behind a presence flag. The byte
 * constants name the feedback kinds.
 */
package com.syviro.builder.network

import java.util.UUID

import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

data class PokeBuilderStatePayload(
    val sessionId: UUID,
    val tokenBalance: Long,
    val feedback: String,
    val feedbackKind: Byte,
    val selected: PokemonDetail?,
    val clearSelection: Boolean
) : class_8710 {

    companion object {
        val TYPE: class_8710.class_9154<PokeBuilderStatePayload> =
            class_8710.class_9154(class_2960.method_60655("pokebuilder", "state"))

        val STREAM_CODEC: class_9139<class_2540, PokeBuilderStatePayload> =
            object : class_9139<class_2540, PokeBuilderStatePayload> {
                // Must mirror encode field for field; the boolean read before the detail decides
                // whether PokemonDetail.decode runs at all, so a null selection costs one flag.
                override fun decode(buf: class_2540): PokeBuilderStatePayload =
                    PokeBuilderStatePayload(
                        sessionId = buf.method_10790(),
                        tokenBalance = buf.readLong(),
                        feedback = buf.method_10800(256),
                        feedbackKind = buf.readByte(),
                        selected = if (buf.readBoolean()) PokemonDetail.decode(buf) else null,
                        clearSelection = buf.readBoolean()
                    )

                override fun encode(buf: class_2540, v: PokeBuilderStatePayload) {
                    buf.method_10797(v.sessionId)
                    buf.method_52974(v.tokenBalance)
                    buf.method_10788(v.feedback, 256)
                    // Widened to Int only for the write call; decode takes it back with readByte.
                    buf.method_52997(v.feedbackKind.toInt())
                    // Writes true followed by the detail, or a lone false for null, matching the
                    // flag check in decode.
                    if (v.selected != null) {
                        buf.method_52964(true)
                        PokemonDetail.encode(buf, v.selected)
                    } else {
                        buf.method_52964(false)
                    }
                    // Written after the optional detail and read last, so clearSelection travels
                    // independently of whether selected is present.
                    buf.method_52964(v.clearSelection)
                }
            }

        /**
         * Feedback kinds are single bytes 0 to 2, carried in feedbackKind.
         */
        const val FEEDBACK_INFO: Byte = 0
        const val FEEDBACK_SUCCESS: Byte = 1
        const val FEEDBACK_ERROR: Byte = 2
    }

    override fun method_56479(): class_8710.class_9154<PokeBuilderStatePayload> = TYPE
}
