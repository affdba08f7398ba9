/*
 * Sends the info menu's data as one packet: a rank, an XP total, a boss bonus, then two counted
 * lists of rank levels and HQ entries. TYPE tags the packet with the id
 * "pokesololeveling:info_menu", and STREAM_CODEC writes a payload to a buffer and reads it back.
 * Decode must read fields in exactly the order encode writes them.
 */
package com.syviro.psl.network

import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * Info menu data: current rank, total XP, boss bonus, rank levels and HQs.
 */
data class PslInfoPayload(
    val currentRank: String,
    val totalXp: Long,
    val bossBonus: Int,
    val rankLevels: List<RankInfo>,
    val hqs: List<HQEntry>,
) : class_8710 {

    data class RankInfo(val rank: String, val targetLevel: Int, val rewardLabel: String)
    data class HQEntry(
        val id: String,
        val displayName: String,
        val requiredRank: String,
        val completedCount: Int,
        val configured: Boolean,
    )

    /**
     * Returns the shared TYPE, so every instance reports the same packet id.
     */
    override fun method_56479(): class_8710.class_9154<PslInfoPayload> = TYPE

    companion object {
        val TYPE: class_8710.class_9154<PslInfoPayload> = class_8710.class_9154<PslInfoPayload>(
            class_2960.method_60655("pokesololeveling", "info_menu")
        )

        val STREAM_CODEC: class_9139<class_2540, PslInfoPayload> = object : class_9139<class_2540, PslInfoPayload> {
            override fun decode(buf: class_2540): PslInfoPayload {
                val currentRank = buf.method_19772()
                val totalXp = buf.method_10792()
                val bossBonus = buf.method_10816()
                // The count comes before the entries, and map runs once per entry: a count of 2
                // reads two groups of three fields, and 0 gives an empty list.
                val rankCount = buf.method_10816()
                val ranks = (0 until rankCount).map { RankInfo(buf.method_19772(), buf.method_10816(), buf.method_19772()) }
                val hqCount = buf.method_10816()
                // Each entry reads three strings, a number and a boolean, in the order encode
                // writes them.
                val hqs = (0 until hqCount).map { HQEntry(buf.method_19772(), buf.method_19772(), buf.method_19772(), buf.method_10816(), buf.readBoolean()) }
                return PslInfoPayload(currentRank, totalXp, bossBonus, ranks, hqs)
            }

            override fun encode(buf: class_2540, p: PslInfoPayload) {
                buf.method_10814(p.currentRank)
                buf.method_10791(p.totalXp)
                buf.method_10804(p.bossBonus)
                // The size goes before the items so that decode knows how many to read.
                buf.method_10804(p.rankLevels.size)
                p.rankLevels.forEach { buf.method_10814(it.rank); buf.method_10804(it.targetLevel); buf.method_10814(it.rewardLabel) }
                buf.method_10804(p.hqs.size)
                // Any change to this field order needs the same change in decode.
                p.hqs.forEach { buf.method_10814(it.id); buf.method_10814(it.displayName); buf.method_10814(it.requiredRank); buf.method_10804(it.completedCount); buf.method_52964(it.configured) }
            }
        }
    }
}
