package com.syviro.factory.network

import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * État de la run Battle Factory du joueur, envoyé par le serveur : run en cours ou non et, pendant
 * la run, son palier, sa manche et la série de victoires.
 */
data class BattleFactoryHudPayload(
    val active: Boolean,
    val tier: String,
    val round: Int,
    val streak: Int
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<BattleFactoryHudPayload> = TYPE

    companion object {
        /**
         * Channel id "cobblemonbattlefactory:hud". The sender must register the same id.
         */
        val TYPE = class_8710.class_9154<BattleFactoryHudPayload>(
            class_2960.method_60655("cobblemonbattlefactory", "hud")
        )

        val STREAM_CODEC = object : class_9139<class_2540, BattleFactoryHudPayload> {
            override fun encode(
                buf: class_2540,
                p: BattleFactoryHudPayload
            ) {
                // The field order and the 64 limit on tier must match decode exactly: boolean,
                // string, round, streak.
                buf.method_52964(p.active)
                buf.method_10788(p.tier, 64)
                buf.method_10804(p.round)
                buf.method_10804(p.streak)
            }

            override fun decode(buf: class_2540): BattleFactoryHudPayload {
                // Reads in the same order as encode. Any change to one side must be mirrored on
                // the other.
                val active = buf.readBoolean()
                val tier = buf.method_10800(64)
                val round = buf.method_10816()
                val streak = buf.method_10816()
                return BattleFactoryHudPayload(active, tier, round, streak)
            }
        }
    }
}
