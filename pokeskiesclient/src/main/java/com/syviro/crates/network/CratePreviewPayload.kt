/*
 * Carries a crate's name and its possible rewards as a network payload, with a codec that writes
 * and reads it field by field. Encode writes the name, a reward count, then for each reward its
 * scalar fields, an aspect count and aspects, the model data, and a lore count and lore lines.
 * Decode reads the same values back in the same order. The two sides share no state, so they must
 * stay in lockstep: a field added, removed or reordered on one side has to change on the other
 * too.
 */
package com.syviro.crates.network

import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Crate preview data: the crate name and its possible rewards. */
data class CratePreviewPayload(
    val crateName: String,
    val rewards: List<RewardEntry>
) : class_8710 {
    /**
     * Returns the shared TYPE, so every instance reports the same skiescrates:crate_preview
     * identifier.
     */
    override fun method_56479(): class_8710.class_9154<out class_8710> = TYPE

    /**
     * One reward row. The species, aspects, customModelData and lore fields have defaults, so an
     * entry can be built with fewer arguments. Weight and percent are both carried as given, and
     * nothing here derives one from the other.
     */
    data class RewardEntry(
        val itemId: String,
        val name: String,
        val rarityColor: Int,
        val weight: Double,
        val percent: Float,
        val species: String = "",
        val aspects: List<String> = emptyList(),
        val customModelData: Int = 0,
        val lore: List<String> = emptyList()
    )

    companion object {
        val TYPE: class_8710.class_9154<CratePreviewPayload> =
            class_8710.class_9154(class_2960.method_60655("skiescrates", "crate_preview"))

        val STREAM_CODEC: class_9139<class_2540, CratePreviewPayload> =
            object : class_9139<class_2540, CratePreviewPayload> {
                override fun decode(buf: class_2540): CratePreviewPayload {
                    val crateName = buf.method_10800(256)
                    // The count read first sets how many rewards the loop reads, and a count of
                    // zero gives an empty rewards list.
                    val size = buf.method_10816()
                    val rewards = mutableListOf<RewardEntry>()
                    for (i in 0 until size) {
                        val itemId = buf.method_10800(256)
                        val name = buf.method_10800(256)
                        val rarityColor = buf.readInt()
                        val weight = buf.readDouble()
                        val percent = buf.readFloat()
                        val species = buf.method_10800(256)
                        // Each reward carries its own aspect count, so entries with, say, 0 and 3
                        // aspects decode one after another with no separators.
                        val aspectSize = buf.method_10816()
                        val aspects = mutableListOf<String>()
                        for (j in 0 until aspectSize) {
                            aspects += buf.method_10800(256)
                        }
                        val customModelData = buf.method_10816()
                        val loreSize = buf.method_10816()
                        val lore = mutableListOf<String>()
                        for (k in 0 until loreSize) {
                            // Lore lines use 512 as their length argument while every other string
                            // uses 256, and encode passes the same values.
                            lore += buf.method_10800(512)
                        }
                        rewards += RewardEntry(
                            itemId, name, rarityColor, weight, percent, species, aspects,
                            customModelData, lore
                        )
                    }
                    return CratePreviewPayload(crateName, rewards)
                }

                override fun encode(buf: class_2540, payload: CratePreviewPayload) {
                    buf.method_10788(payload.crateName, 256)
                    // Each list size is written before its items so decode knows how many to read.
                    buf.method_10804(payload.rewards.size)
                    for (reward in payload.rewards) {
                        buf.method_10788(reward.itemId, 256)
                        buf.method_10788(reward.name, 256)
                        buf.method_53002(reward.rarityColor)
                        buf.method_52940(reward.weight)
                        buf.method_52941(reward.percent)
                        buf.method_10788(reward.species, 256)
                        buf.method_10804(reward.aspects.size)
                        for (aspect in reward.aspects) {
                            buf.method_10788(aspect, 256)
                        }
                        // customModelData goes through the same call as the counts, matching how
                        // decode reads it.
                        buf.method_10804(reward.customModelData)
                        buf.method_10804(reward.lore.size)
                        for (line in reward.lore) {
                            buf.method_10788(line, 512)
                        }
                    }
                }
            }
    }
}
