/*
 * Carries a session id and a Pokémon UUID as a custom payload registered under
 * pokebuilder:select_pokemon. Its codec writes both UUIDs in field order and reads them back in
 * that order.
 */
package com.syviro.builder.network

import java.util.UUID

import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

data class SelectPokemonPayload(val sessionId: UUID, val pokemonUuid: UUID) : class_8710 {
    override fun method_56479(): class_8710.class_9154<SelectPokemonPayload> = TYPE
    companion object {
        val TYPE = class_8710.class_9154<SelectPokemonPayload>(
            class_2960.method_60655("pokebuilder", "select_pokemon")
        )
        val STREAM_CODEC: class_9139<class_2540, SelectPokemonPayload> = object : class_9139<class_2540, SelectPokemonPayload> {
            // sessionId is read first and pokemonUuid second, which matches the write order in
            // encode; swapping either side would exchange the two ids.
            override fun decode(buf: class_2540): SelectPokemonPayload = SelectPokemonPayload(buf.method_10790(), buf.method_10790())
            override fun encode(buf: class_2540, v: SelectPokemonPayload) {
                buf.method_10797(v.sessionId); buf.method_10797(v.pokemonUuid)
            }
        }
    }
}
