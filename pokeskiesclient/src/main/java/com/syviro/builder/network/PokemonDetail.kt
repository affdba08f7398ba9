/*
 * Holds one Pokémon's current state, the edits allowed on it and the choices offered for each
 * edit, and moves it into and out of a class_2540 buffer. encode writes every field in a fixed
 * order, and decode reads them back in that same order into a new instance. The two methods must
 * change together: a field added, removed or moved in one but not the other shifts every later
 * read. Each choice list goes on the wire as a count followed by that many entries.
 */
package com.syviro.builder.network

import net.minecraft.class_2540
import java.util.UUID

/**
 * Full Pokémon read-side data plus edit capability flags.
 */
data class PokemonDetail(
    val pokemonUuid: UUID,

    val species: String,
    val formName: String,
    val nickname: String,
    val level: Int,
    val maxLevel: Int,

    val shiny: Boolean,
    val gender: Byte,
    val aspectsCsv: String,
    val ivs: IntArray,      // size 6
    val evs: IntArray,      // size 6

    val natureId: String,
    val natureDisplayName: String,
    val mintedNatureId: String,
    val mintedNatureDisplayName: String,
    val abilityId: String,
    val abilityDisplayName: String,
    val abilityIsHA: Boolean,
    val ballId: String,
    val ballDisplayName: String,

    val costMultiplied: Boolean,

    // Capability flags.
    val canShiny: Boolean,
    val canUnsetShiny: Boolean,
    val canChangeNature: Boolean,
    val canChangeLevel: Boolean,
    val canChangeBall: Boolean,
    val canChangeIv: Boolean,
    val canChangeEv: Boolean,
    val canChangeGender: Boolean,
    val canChangeAbility: Boolean,

    // Bitmask: bit 0 = male, bit 1 = female, bit 2 = genderless.
    val validGendersBitmask: Byte,

    val availableAbilities: List<AbilityChoice>,
    val availableNatures: List<NatureChoice>,
    val availableBalls: List<BallChoice>,

    // Marks: edit flag, the active mark and the per-mark choices.
    val canChangeMark: Boolean,
    val activeMarkId: String,
    val availableMarks: List<MarkChoice>,
) {
    /**
     * Entry of availableAbilities; like the other choice classes, its fields are written and read
     * in declaration order inside the matching loop of encode and decode.
     */
    data class AbilityChoice(val id: String, val displayName: String, val isHA: Boolean)
    /**
     * decode reads both stat indices back with readByte, and customCost goes through method_10804
     * like the level and the list counts.
     */
    data class NatureChoice(
        val id: String,
        val displayName: String,
        val plusStatIndex: Byte,
        val minusStatIndex: Byte,
        val customCost: Int,
    )
    data class BallChoice(val id: String, val displayName: String, val customCost: Int)
    /**
     * owned is kept per mark, while the single activeMarkId is sent outside the list, just before
     * it.
     */
    data class MarkChoice(val id: String, val owned: Boolean, val customCost: Int)

    companion object {
        /**
         * The bits are combined with or: a species that may be male or female gives 1 or 2 = 3,
         * and a genderless-only one gives 4.
         */
        const val BIT_MALE: Byte = 1
        const val BIT_FEMALE: Byte = 2
        const val BIT_GENDERLESS: Byte = 4

        /**
         * Precondition: ivs and evs need at least six entries each, because the loops index 0 to 5
         * directly. Fewer entries throw mid-write, and any extra entries are never sent.
         */
        fun encode(buf: class_2540, v: PokemonDetail) {
            buf.method_10797(v.pokemonUuid)
            buf.method_10788(v.species, 64)
            buf.method_10788(v.formName, 64)
            buf.method_10788(v.nickname, 64)
            buf.method_10804(v.level)
            buf.method_10804(v.maxLevel)
            buf.method_52964(v.shiny)
            // Like validGendersBitmask below, gender is widened with toInt for method_52997, and
            // decode reads it back with readByte.
            buf.method_52997(v.gender.toInt())
            buf.method_10788(v.aspectsCsv, 256)
            // All six IVs go out before any EV, and decode relies on that order.
            for (i in 0 until 6) buf.method_10804(v.ivs[i])
            for (i in 0 until 6) buf.method_10804(v.evs[i])
            buf.method_10788(v.natureId, 128)
            buf.method_10788(v.natureDisplayName, 64)
            buf.method_10788(v.mintedNatureId, 128)
            buf.method_10788(v.mintedNatureDisplayName, 64)
            buf.method_10788(v.abilityId, 128)
            buf.method_10788(v.abilityDisplayName, 64)
            buf.method_52964(v.abilityIsHA)
            buf.method_10788(v.ballId, 128)
            buf.method_10788(v.ballDisplayName, 64)
            buf.method_52964(v.costMultiplied)

            buf.method_52964(v.canShiny)
            buf.method_52964(v.canUnsetShiny)
            buf.method_52964(v.canChangeNature)
            buf.method_52964(v.canChangeLevel)
            buf.method_52964(v.canChangeBall)
            buf.method_52964(v.canChangeIv)
            buf.method_52964(v.canChangeEv)
            buf.method_52964(v.canChangeGender)
            buf.method_52964(v.canChangeAbility)

            buf.method_52997(v.validGendersBitmask.toInt())

            // The size comes first so decode knows how many entries follow. An empty list costs
            // only the count and comes back as an empty list.
            buf.method_10804(v.availableAbilities.size)
            for (a in v.availableAbilities) {
                buf.method_10788(a.id, 128); buf.method_10788(a.displayName, 64); buf.method_52964(a.isHA)
            }
            buf.method_10804(v.availableNatures.size)
            for (n in v.availableNatures) {
                buf.method_10788(n.id, 128); buf.method_10788(n.displayName, 64)
                buf.method_52997(n.plusStatIndex.toInt()); buf.method_52997(n.minusStatIndex.toInt())
                buf.method_10804(n.customCost)
            }
            buf.method_10804(v.availableBalls.size)
            for (b in v.availableBalls) {
                buf.method_10788(b.id, 128); buf.method_10788(b.displayName, 64); buf.method_10804(b.customCost)
            }

            // The mark block is the last part of the payload, after the three choice lists, and
            // decode reads it last as well.
            buf.method_52964(v.canChangeMark)
            buf.method_10788(v.activeMarkId, 128)
            buf.method_10804(v.availableMarks.size)
            for (m in v.availableMarks) {
                buf.method_10788(m.id, 128); buf.method_52964(m.owned); buf.method_10804(m.customCost)
            }
        }

        /**
         * Each value is read into a local in wire order, then all of them are passed to the
         * constructor at the end. Reading past the end of the buffer or a mismatched layout fails
         * here rather than in encode.
         */
        fun decode(buf: class_2540): PokemonDetail {
            val uuid = buf.method_10790()
            val species = buf.method_10800(64)
            val formName = buf.method_10800(64)
            val nickname = buf.method_10800(64)
            val level = buf.method_10816()
            val maxLevel = buf.method_10816()
            val shiny = buf.readBoolean()
            val gender = buf.readByte()
            val aspects = buf.method_10800(256)
            // The IntArray initializer runs for indices 0 to 5 in order, so both arrays always
            // come back with exactly six values.
            val ivs = IntArray(6) { buf.method_10816() }
            val evs = IntArray(6) { buf.method_10816() }
            val natureId = buf.method_10800(128)
            val natureName = buf.method_10800(64)
            val mintedId = buf.method_10800(128)
            val mintedName = buf.method_10800(64)
            val abilityId = buf.method_10800(128)
            val abilityName = buf.method_10800(64)
            val abilityIsHA = buf.readBoolean()
            val ballId = buf.method_10800(128)
            val ballName = buf.method_10800(64)
            val costMultiplied = buf.readBoolean()

            val canShiny = buf.readBoolean()
            val canUnsetShiny = buf.readBoolean()
            val canChangeNature = buf.readBoolean()
            val canChangeLevel = buf.readBoolean()
            val canChangeBall = buf.readBoolean()
            val canChangeIv = buf.readBoolean()
            val canChangeEv = buf.readBoolean()
            val canChangeGender = buf.readBoolean()
            val canChangeAbility = buf.readBoolean()

            val validGenders = buf.readByte()

            // The count is read first, then List runs the lambda that many times in order; a count
            // of 0 gives an empty list. Constructor arguments are evaluated left to right, so the
            // three reads match the write order of id, displayName and isHA.
            val abilities = List(buf.method_10816()) {
                AbilityChoice(buf.method_10800(128), buf.method_10800(64), buf.readBoolean())
            }
            val natures = List(buf.method_10816()) {
                NatureChoice(buf.method_10800(128), buf.method_10800(64),
                    buf.readByte(), buf.readByte(), buf.method_10816())
            }
            val balls = List(buf.method_10816()) {
                BallChoice(buf.method_10800(128), buf.method_10800(64), buf.method_10816())
            }

            val canChangeMark = buf.readBoolean()
            val activeMarkId = buf.method_10800(128)
            // Same count-then-entries pattern as above, read after activeMarkId just as encode
            // writes it.
            val marks = List(buf.method_10816()) {
                MarkChoice(buf.method_10800(128), buf.readBoolean(), buf.method_10816())
            }

            // The arguments are positional and follow the declaration order. Swapping two
            // neighbours of the same type, such as two Boolean flags, would still compile. The
            // generated equals compares ivs and evs by reference, not by content.
            return PokemonDetail(
                uuid, species, formName, nickname, level, maxLevel,
                shiny, gender, aspects, ivs, evs,
                natureId, natureName, mintedId, mintedName,
                abilityId, abilityName, abilityIsHA, ballId, ballName,
                costMultiplied,
                canShiny, canUnsetShiny, canChangeNature, canChangeLevel, canChangeBall,
                canChangeIv, canChangeEv, canChangeGender, canChangeAbility,
                validGenders,
                abilities, natures, balls,
                canChangeMark, activeMarkId, marks,
            )
        }
    }
}
