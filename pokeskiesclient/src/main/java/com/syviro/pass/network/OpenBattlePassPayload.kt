/*
 * Carries the Battle Pass state sent to open the pass screen: tier and star counts, premium flag,
 * season and reset timestamps, daily and weekly quest lists, and per-tier free and premium
 * rewards. The nested data classes hold the quest and tier rows. TYPE tags the payload as
 * cobblepass:open_pass, and STREAM_CODEC hands the conversion to and from a class_2540 buffer to
 * OpenBattlePassPayloadCodec.
 */
package com.syviro.pass.network

import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * Full pass state used to open the Battle Pass UI.
 */
data class OpenBattlePassPayload(
    val tier: Int,
    val stars: Int,
    val totalStars: Int,
    val isPremium: Boolean,
    val seasonName: String,
    val seasonEndMs: Long,
    val dailyResetMs: Long,
    val weeklyResetMs: Long,
    val dailyQuests: List<QuestData>,
    val weeklyQuests: List<QuestData>,
    val tiers: List<TierData>
) : class_8710 {

    data class QuestData(
        val description: String,
        val targetAmount: Int,
        val currentProgress: Int,
        val completed: Boolean,
        val starsReward: Int,
        val premiumOnly: Boolean
    )

    data class RewardInfo(
        val kind: Int,
        val name: String,
        val iconItemId: String,
        val count: Int
    ) {
        companion object {
            /**
             * Shared instance with kind 0, count 0 and blank strings; as a data class it equals
             * any RewardInfo built with those same values.
             */
            val EMPTY = RewardInfo(0, "", "", 0)
        }
    }

    data class TierData(
        val level: Int,
        val freeReward: RewardInfo,
        val premiumReward: RewardInfo,
        val freeClaimed: Boolean,
        val premiumClaimed: Boolean,
        val unlocked: Boolean
    )

    /**
     * Returns the companion's single TYPE, so every instance reports the same identifier.
     */
    override fun method_56479(): class_8710.class_9154<OpenBattlePassPayload> = TYPE

    companion object {
        val TYPE = class_8710.class_9154<OpenBattlePassPayload>(
            class_2960.method_60655("cobblepass", "open_pass")
        )
        /**
         * One codec instance is shared by all payloads, and the field-by-field work happens in
         * OpenBattlePassPayloadCodec.
         */
        val STREAM_CODEC: class_9139<class_2540, OpenBattlePassPayload> = OpenBattlePassPayloadCodec()
    }
}
