/*
 * Holds costs for shiny, nature, level, ball, gender, ability, IV, EV and mark edits plus a price
 * multiplier, and moves them to and from a class_2540 buffer. encode writes the fields one after
 * another, and decode rebuilds them by reading in that same sequence. Adding, removing or
 * reordering a field in one method but not the other shifts every later value onto the wrong
 * field.
 */
package com.syviro.builder.network

import net.minecraft.class_2540

/**
 * Only priceMultiplier is a Float; the other 24 fields are Int costs, and the multiplier sits
 * between twentyFiveEVDecCost and markCost.
 */
data class PriceGrid(
    val shinyCost: Int, val unsetShinyCost: Int, val natureCost: Int,
    val oneLevelCost: Int, val fiveLevelCost: Int, val tenLevelCost: Int,
    val ballCost: Int, val genderCost: Int, val abilityCost: Int, val hiddenAbilityCost: Int,
    val maxIVCost: Int,
    val oneIVIncCost: Int, val tenIVIncCost: Int, val twentyFiveIVIncCost: Int,
    val oneIVDecCost: Int, val tenIVDecCost: Int, val twentyFiveIVDecCost: Int,
    val oneEVIncCost: Int, val tenEVIncCost: Int, val twentyFiveEVIncCost: Int,
    val oneEVDecCost: Int, val tenEVDecCost: Int, val twentyFiveEVDecCost: Int,
    val priceMultiplier: Float,
    val markCost: Int,
) {
    companion object {
        // Costs go over the wire as var-ints and the multiplier as a float, in constructor order.
        fun encode(buf: class_2540, v: PriceGrid) {
            buf.method_10804(v.shinyCost); buf.method_10804(v.unsetShinyCost); buf.method_10804(v.natureCost)
            buf.method_10804(v.oneLevelCost); buf.method_10804(v.fiveLevelCost); buf.method_10804(v.tenLevelCost)
            buf.method_10804(v.ballCost); buf.method_10804(v.genderCost)
            buf.method_10804(v.abilityCost); buf.method_10804(v.hiddenAbilityCost)
            buf.method_10804(v.maxIVCost)
            buf.method_10804(v.oneIVIncCost); buf.method_10804(v.tenIVIncCost); buf.method_10804(v.twentyFiveIVIncCost)
            buf.method_10804(v.oneIVDecCost); buf.method_10804(v.tenIVDecCost); buf.method_10804(v.twentyFiveIVDecCost)
            buf.method_10804(v.oneEVIncCost); buf.method_10804(v.tenEVIncCost); buf.method_10804(v.twentyFiveEVIncCost)
            buf.method_10804(v.oneEVDecCost); buf.method_10804(v.tenEVDecCost); buf.method_10804(v.twentyFiveEVDecCost)
            // The multiplier goes after twentyFiveEVDecCost and before markCost, and decode reads
            // it with readFloat at that same position.
            buf.method_52941(v.priceMultiplier)
            buf.method_10804(v.markCost)
        }

        /**
         * Kotlin evaluates constructor arguments left to right, so each method_10816 call takes
         * the next value in the order encode wrote it; the eleventh read, for example, fills
         * maxIVCost.
         */
        fun decode(buf: class_2540) = PriceGrid(
            buf.method_10816(), buf.method_10816(), buf.method_10816(),
            buf.method_10816(), buf.method_10816(), buf.method_10816(),
            buf.method_10816(), buf.method_10816(),
            buf.method_10816(), buf.method_10816(),
            buf.method_10816(),
            buf.method_10816(), buf.method_10816(), buf.method_10816(),
            buf.method_10816(), buf.method_10816(), buf.method_10816(),
            buf.method_10816(), buf.method_10816(), buf.method_10816(),
            buf.method_10816(), buf.method_10816(), buf.method_10816(),
            buf.readFloat(),
            buf.method_10816(),
        )
    }
}
