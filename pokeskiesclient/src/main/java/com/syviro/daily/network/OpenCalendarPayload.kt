/*
 * Carries the calendar state (current day, cycle length, claim flag and reward cards) under
 * dailyrewards:calendar, with a hand-written codec. decode must read in exactly the order encode
 * writes: currentDay, cycleLength, canClaim, the card count, then for each card its name, item id
 * and count. Changing the order or a length limit on one side only would desynchronise the buffer.
 */
package com.syviro.daily.network

import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * Données de l'écran du calendrier : jour courant, longueur du cycle,
 * possibilité de réclamer et cartes de récompense.
 */
data class OpenCalendarPayload(
    val currentDay: Int,
    val cycleLength: Int,
    val canClaim: Boolean,
    /** Cartes de récompense du cycle. */
    val cards: List<Card>,
) : class_8710 {

    data class Card(
        val displayName: String,
        val itemId: String,
        val count: Int,
    )

    override fun method_56479() = TYPE

    companion object {
        val TYPE: class_8710.class_9154<OpenCalendarPayload> =
            class_8710.class_9154(
                class_2960.method_60655("dailyrewards", "calendar")
            )

        val STREAM_CODEC: class_9139<class_2540, OpenCalendarPayload> =
            object : class_9139<class_2540, OpenCalendarPayload> {
                override fun decode(buf: class_2540): OpenCalendarPayload {
                    val currentDay  = buf.method_10816()
                    val cycleLength = buf.method_10816()
                    val canClaim    = buf.readBoolean()
                    // This number decides how many cards are read. A value of 0 yields an empty
                    // list.
                    val count       = buf.method_10816()
                    // map runs in index order, so each Card consumes its three fields in sequence
                    // before the next card begins.
                    val cards = (0 until count).map {
                        OpenCalendarPayload.Card(
                            displayName = buf.method_10800(256),
                            itemId      = buf.method_10800(128),
                            count       = buf.method_10816(),
                        )
                    }
                    return OpenCalendarPayload(currentDay, cycleLength, canClaim, cards)
                }

                override fun encode(buf: class_2540, value: OpenCalendarPayload) {
                    buf.method_10804(value.currentDay)
                    buf.method_10804(value.cycleLength)
                    // Written with method_52964 and read back with readBoolean.
                    buf.method_52964(value.canClaim)
                    buf.method_10804(value.cards.size)
                    value.cards.forEach { card ->
                        buf.method_10788(card.displayName, 256)
                        buf.method_10788(card.itemId, 128)
                        buf.method_10804(card.count)
                    }
                }
            }
    }
}
