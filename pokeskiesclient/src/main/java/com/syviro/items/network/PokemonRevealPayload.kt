/*
 * Carries a Pokémon species name and a shiny flag under the "cobbleitems" / "pokemon_reveal" TYPE.
 * STREAM_CODEC writes the string and then the boolean, and reads them back in that same order.
 */
package com.syviro.items.network

import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

data class PokemonRevealPayload(
    val species: String,
    val shiny: Boolean
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<PokemonRevealPayload> = TYPE

    companion object {
        val TYPE = class_8710.class_9154<PokemonRevealPayload>(
            class_2960.method_60655("cobbleitems", "pokemon_reveal")
        )

        val STREAM_CODEC = object : class_9139<class_2540, PokemonRevealPayload> {
            override fun decode(buf: class_2540) = PokemonRevealPayload(
                species = buf.method_19772(),
                shiny = buf.readBoolean()
            )

            override fun encode(buf: class_2540, payload: PokemonRevealPayload) {
                // Species must go before shiny here, matching the order that decode reads them.
                buf.method_10814(payload.species)
                buf.method_52964(payload.shiny)
            }
        }
    }
}
