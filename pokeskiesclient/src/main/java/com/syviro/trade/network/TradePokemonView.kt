/*
 * Holds one Pokemon's trade details as a plain value and converts lists of them to and from a
 * class_2540 buffer. encodeList writes a count and then each entry's fields in a fixed order.
 * decodeList reads the count and then the same fields in the same order, so any change to one
 * method must be made in the other. The limit passed with each string (128, 64 or 256) is the same
 * on both sides.
 */
package com.syviro.trade.network

import java.util.UUID

import net.minecraft.class_2540

// Snapshot of one Pokemon as sent over the network for trading.
data class TradePokemonView(
    val pokemonUuid: UUID,
    val species: String,
    val formName: String,
    val nickname: String,
    val level: Int,
    val shiny: Boolean,
    val gender: Byte,
    // Aspects joined into one comma-separated string.
    val aspectsCsv: String,
    // Whether this Pokemon may be traded.
    val tradeable: Boolean,
    // Individual IVs in the order HP/Atk/Def/SpAtk/SpDef/Speed.
    val ivHp: Int,
    val ivAtk: Int,
    val ivDef: Int,
    val ivSpa: Int,
    val ivSpd: Int,
    val ivSpe: Int,
    // Name of the Pokemon's nature.
    val nature: String,
    // Name of the Pokemon's ability.
    val ability: String,
) {
    /**
     * The companion holds the gender codes and the list codec, so no instance is needed to encode
     * or decode.
     */
    companion object {
        // Values for the gender byte.
        const val GENDER_MALE: Byte = 0
        const val GENDER_FEMALE: Byte = 1
        const val GENDER_NONE: Byte = 2

        /**
         * The list size is written first so decodeList knows how many entries follow; an empty
         * list writes only a count of zero.
         */
        fun encodeList(buf: class_2540, list: List<TradePokemonView>) {
            buf.method_10804(list.size)
            list.forEach {
                buf.method_10797(it.pokemonUuid)
                buf.method_10788(it.species, 128)
                buf.method_10788(it.formName, 64)
                buf.method_10788(it.nickname, 64)
                buf.method_10804(it.level)
                buf.method_52964(it.shiny)
                // The byte is widened to Int for this call, and decodeList reads it back with
                // readByte, so the value should fit in one byte.
                buf.method_52997(it.gender.toInt())
                buf.method_10788(it.aspectsCsv, 256)
                buf.method_52964(it.tradeable)
                // The IVs go in the same HP, Atk, Def, SpAtk, SpDef, Speed order that decodeList
                // reads them.
                buf.method_10804(it.ivHp); buf.method_10804(it.ivAtk); buf.method_10804(it.ivDef)
                buf.method_10804(it.ivSpa); buf.method_10804(it.ivSpd); buf.method_10804(it.ivSpe)
                buf.method_10788(it.nature, 64)
                buf.method_10788(it.ability, 64)
            }
        }

        /**
         * Reads the leading count, sizes the result list with it, then builds one view per entry;
         * a count of zero returns an empty list.
         */
        fun decodeList(buf: class_2540): List<TradePokemonView> {
            val n = buf.method_10816()
            val out = ArrayList<TradePokemonView>(n)
            repeat(n) {
                // Kotlin evaluates named arguments in the order they are written, so the order
                // listed here sets the order of reads from buf.
                out.add(
                    TradePokemonView(
                        pokemonUuid = buf.method_10790(),
                        species = buf.method_10800(128),
                        formName = buf.method_10800(64),
                        nickname = buf.method_10800(64),
                        level = buf.method_10816(),
                        shiny = buf.readBoolean(),
                        gender = buf.readByte(),
                        aspectsCsv = buf.method_10800(256),
                        tradeable = buf.readBoolean(),
                        ivHp = buf.method_10816(), ivAtk = buf.method_10816(), ivDef = buf.method_10816(),
                        ivSpa = buf.method_10816(), ivSpd = buf.method_10816(), ivSpe = buf.method_10816(),
                        nature = buf.method_10800(64),
                        ability = buf.method_10800(64),
                    )
                )
            }
            // The result is a new ArrayList that is not shared with buf or any other caller.
            return out
        }
    }
}
