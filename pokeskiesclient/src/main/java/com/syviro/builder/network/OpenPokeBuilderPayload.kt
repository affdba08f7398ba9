/*
 * Carries the state a builder session opens with: the session UUID, token balance, a price grid,
 * party and PC snapshot lists, and an optional selected detail. The codec writes these in a fixed
 * order and reads them back in that same order. It hands the grid to PriceGrid, the detail to
 * PokemonDetail and both lists to the shared encodeList and decodeList helpers.
 */
package com.syviro.builder.network

import java.util.ArrayList
import java.util.UUID

import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

data class OpenPokeBuilderPayload(
    val sessionId: UUID,
    val tokenBalance: Long,
    val prices: PriceGrid,
    val party: List<PokemonSnapshot>,
    val pc: List<PokemonSnapshot>,
    val selected: PokemonDetail?
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<OpenPokeBuilderPayload> = TYPE

    /**
     * One row of the party or PC list. Gender holds one of the GENDER_ constants below, and
     * aspectsCsv travels as one string capped at 256 characters.
     */
    data class PokemonSnapshot(
        val pokemonUuid: UUID,
        val slotIndex: Int,
        val species: String,
        val formName: String,
        val nickname: String,
        val level: Int,
        val shiny: Boolean,
        val gender: Byte,
        val aspectsCsv: String,
        val blacklisted: Boolean
    )

    companion object {
        val TYPE: class_8710.class_9154<OpenPokeBuilderPayload> = class_8710.class_9154(
            class_2960.method_60655("pokebuilder", "open")
        )

        /**
         * Each snapshot sends its gender as a single byte, and decodeList reads that byte back as
         * the same value.
         */
        const val GENDER_MALE: Byte = 0
        const val GENDER_FEMALE: Byte = 1
        const val GENDER_NONE: Byte = 2

        /**
         * Writes a varint count and then each snapshot's ten fields in a fixed order. decodeList
         * reads that exact sequence, so any added, removed or reordered field needs the same
         * change there, and the 64 and 256 string caps must match on both sides. For a party of
         * two, the buffer holds 2 followed by two ten-field records.
         */
        internal fun encodeList(buf: class_2540, list: List<PokemonSnapshot>) {
            buf.method_10804(list.size)
            for (s in list) {
                buf.method_10797(s.pokemonUuid)
                buf.method_10804(s.slotIndex)
                buf.method_10788(s.species, 64)
                buf.method_10788(s.formName, 64)
                buf.method_10788(s.nickname, 64)
                buf.method_10804(s.level)
                buf.method_52964(s.shiny)
                buf.method_52997(s.gender.toInt())
                buf.method_10788(s.aspectsCsv, 256)
                buf.method_52964(s.blacklisted)
            }
        }

        internal fun decodeList(buf: class_2540): List<PokemonSnapshot> {
            val size = buf.method_10816()
            // The count read first sizes the list up front. A count of 0 gives an empty list and
            // reads no records.
            val list = ArrayList<PokemonSnapshot>(size)
            for (i in 0 until size) {
                list.add(
                    PokemonSnapshot(
                        pokemonUuid = buf.method_10790(),
                        slotIndex = buf.method_10816(),
                        species = buf.method_10800(64),
                        formName = buf.method_10800(64),
                        nickname = buf.method_10800(64),
                        level = buf.method_10816(),
                        shiny = buf.readBoolean(),
                        gender = buf.readByte(),
                        aspectsCsv = buf.method_10800(256),
                        blacklisted = buf.readBoolean()
                    )
                )
            }
            return list
        }

        val STREAM_CODEC: class_9139<class_2540, OpenPokeBuilderPayload> =
            object : class_9139<class_2540, OpenPokeBuilderPayload> {
                override fun decode(buf: class_2540): OpenPokeBuilderPayload =
                    OpenPokeBuilderPayload(
                        sessionId = buf.method_10790(),
                        tokenBalance = buf.readLong(),
                        prices = PriceGrid.decode(buf),
                        party = decodeList(buf),
                        pc = decodeList(buf),
                        selected = if (buf.readBoolean()) PokemonDetail.decode(buf) else null
                    )

                override fun encode(buf: class_2540, v: OpenPokeBuilderPayload) {
                    buf.method_10797(v.sessionId)
                    buf.method_52974(v.tokenBalance)
                    PriceGrid.encode(buf, v.prices)
                    encodeList(buf, v.party)
                    encodeList(buf, v.pc)
                    if (v.selected != null) {
                        buf.method_52964(true)
                        PokemonDetail.encode(buf, v.selected)
                    } else {
                        buf.method_52964(false)
                    }
                }
            }
    }
}
