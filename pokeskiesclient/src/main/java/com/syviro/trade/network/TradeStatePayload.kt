/*
 * Carries a full snapshot of one trade session as a custom payload: both sides' offered items,
 * Pokemon, three currency amounts and confirmation flags, plus the client's balances, pickable
 * Pokemon, a status byte, a message and a countdown. STREAM_CODEC turns a snapshot into bytes and
 * back, and TYPE tags it with the "cobblemontrade:state" id that method_56479 hands out. Fields
 * carry no labels on the wire, so encode and decode must visit them in the same order, and any
 * added or moved field has to change both together.
 */
package com.syviro.trade.network

import java.util.UUID

import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * Full trade state snapshot.
 *
 * "my*" fields are the client's own items/money.
 * "their*" fields are the partner's items/money.
 */
data class TradeStatePayload(
    val sessionId: UUID,
    val partnerName: String,
    val partnerOnline: Boolean,

    val myItems: List<TradeItemView>,
    val myPokemon: List<TradePokemonView>,
    val myMoney: Long,
    val myTokens: Long,
    val myGems: Long,
    val myConfirmed: Boolean,

    val theirItems: List<TradeItemView>,
    val theirPokemon: List<TradePokemonView>,
    val theirMoney: Long,
    val theirTokens: Long,
    val theirGems: Long,
    val theirConfirmed: Boolean,

    // Client's current balances
    val myMoneyBalance: Long,
    val myTokensBalance: Long,
    val myGemsBalance: Long,

    // Pokemon the player can pick from
    val availablePokemon: List<TradePokemonView>,

    val status: Byte,              // STATUS_* constants
    val message: String,
    val countdown: Int,
) : class_8710 {

    companion object {
        /**
         * One shared identifier object, built once, that every instance returns from method_56479.
         */
        val TYPE: class_8710.class_9154<TradeStatePayload> = class_8710.class_9154<TradeStatePayload>(
            class_2960.method_60655("cobblemontrade", "state")
        )

        /**
         * Values meant for the status byte; decode never checks the byte against them, so any
         * other value passes through as read.
         */
        const val STATUS_ACTIVE: Byte = 0
        const val STATUS_COMPLETED: Byte = 1
        const val STATUS_CANCELLED: Byte = 2

        val STREAM_CODEC: class_9139<class_2540, TradeStatePayload> =
            object : class_9139<class_2540, TradeStatePayload> {
                // Kotlin evaluates named arguments in the order they are written, so this list is
                // the read order and must line up one for one with the writes in encode.
                override fun decode(buf: class_2540): TradeStatePayload {
                    return TradeStatePayload(
                        sessionId = buf.method_10790(),
                        partnerName = buf.method_10800(64),
                        partnerOnline = buf.readBoolean(),
                        myItems = TradeItemView.decodeList(buf),
                        myPokemon = TradePokemonView.decodeList(buf),
                        myMoney = buf.method_10792(),
                        myTokens = buf.method_10792(),
                        myGems = buf.method_10792(),
                        myConfirmed = buf.readBoolean(),
                        theirItems = TradeItemView.decodeList(buf),
                        theirPokemon = TradePokemonView.decodeList(buf),
                        theirMoney = buf.method_10792(),
                        theirTokens = buf.method_10792(),
                        theirGems = buf.method_10792(),
                        theirConfirmed = buf.readBoolean(),
                        myMoneyBalance = buf.method_10792(),
                        myTokensBalance = buf.method_10792(),
                        myGemsBalance = buf.method_10792(),
                        availablePokemon = TradePokemonView.decodeList(buf),
                        status = buf.readByte(),
                        message = buf.method_10800(256),
                        countdown = buf.method_10816()
                    )
                }

                // Writes in exactly the sequence decode reads; swapping two lines of the same kind
                // would silently exchange their values, and a mismatch of kinds would misread
                // every later field.
                override fun encode(buf: class_2540, v: TradeStatePayload) {
                    buf.method_10797(v.sessionId)
                    // The limit of 64 here must equal the 64 given on decode, just as 256 must
                    // match for the message.
                    buf.method_10788(v.partnerName, 64)
                    buf.method_52964(v.partnerOnline)
                    TradeItemView.encodeList(buf, v.myItems)
                    TradePokemonView.encodeList(buf, v.myPokemon)
                    buf.method_10791(v.myMoney)
                    buf.method_10791(v.myTokens)
                    buf.method_10791(v.myGems)
                    buf.method_52964(v.myConfirmed)
                    TradeItemView.encodeList(buf, v.theirItems)
                    TradePokemonView.encodeList(buf, v.theirPokemon)
                    buf.method_10791(v.theirMoney)
                    buf.method_10791(v.theirTokens)
                    buf.method_10791(v.theirGems)
                    buf.method_52964(v.theirConfirmed)
                    buf.method_10791(v.myMoneyBalance)
                    buf.method_10791(v.myTokensBalance)
                    buf.method_10791(v.myGemsBalance)
                    TradePokemonView.encodeList(buf, v.availablePokemon)
                    // Status is widened with toInt for this call, and decode reads it back with
                    // readByte.
                    buf.method_52997(v.status.toInt())
                    buf.method_10788(v.message, 256)
                    buf.method_10804(v.countdown)
                }
            }
    }

    /**
     * Returns the shared TYPE, so every snapshot carries the same id.
     */
    override fun method_56479(): class_8710.class_9154<TradeStatePayload> = TYPE
}
