/*
 * Sends the hunts menu, a title plus a list of hunt tiers, as one packet registered under the
 * cobblehunts:open_hunts_menu id, which method_56479 exposes through TYPE. STREAM_CODEC's encode
 * writes every field of every tier in a fixed order, and decode reads them back in exactly that
 * order with the same string length limits. The two methods must therefore change together,
 * because any field added, dropped or moved on one side shifts every later read. Each list travels
 * as a count followed by its elements.
 */
package com.syviro.hunts.network

import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

data class OpenHuntsMenuPayload(
    val title: String,
    val tiers: List<TierEntry>
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<OpenHuntsMenuPayload> = TYPE

    companion object {
        /**
         * These are the intended values of TierEntry.state, but the codec writes and reads the int
         * unchecked, so any other number passes through unchanged.
         */
        const val STATE_READY = 0
        const val STATE_ACTIVE = 1
        const val STATE_COOLDOWN = 2
        const val STATE_LOCKED = 3

        // Every encoded element takes at least one byte, so the remaining bytes bound the count.
        private fun initialCapacity(count: Int, buf: class_2540): Int =
            count.coerceIn(0, buf.readableBytes())

        val TYPE = class_8710.class_9154<OpenHuntsMenuPayload>(
            class_2960.method_60655("cobblehunts", "open_hunts_menu")
        )

        val STREAM_CODEC: class_9139<class_2540, OpenHuntsMenuPayload> =
            object : class_9139<class_2540, OpenHuntsMenuPayload> {
                override fun decode(buf: class_2540): OpenHuntsMenuPayload {
                    val title = buf.method_10800(256)
                    val tierCount = buf.method_10816()
                    // A hostile count is capped by the bytes left, so a count of 1,000,000 with 40
                    // bytes remaining preallocates only 40 slots. A negative count gives capacity
                    // 0 and the loop runs zero times.
                    val tiers = ArrayList<TierEntry>(initialCapacity(tierCount, buf))
                    // Per tier, the fields are read in the order encode writes them: header,
                    // aspects, constraints, then rewards.
                    for (i in 0 until tierCount) {
                        val difficulty = buf.method_10800(32)
                        val state = buf.method_10816()
                        // This is a Long, paired with method_10791 on the encode side rather than
                        // the int read used for state.
                        val remainingSeconds = buf.method_10792()
                        val speciesName = buf.method_10800(128)
                        val formName = buf.method_10800(128)
                        val shiny = buf.readBoolean()
                        // Aspects
                        val aspectCount = buf.method_10816()
                        val aspects = ArrayList<String>(initialCapacity(aspectCount, buf))
                        for (j in 0 until aspectCount) {
                            aspects.add(buf.method_10800(64))
                        }
                        // Constraints
                        val requiredGender = buf.method_10800(32)
                        val requiredNature = buf.method_10800(32)
                        val ivCount = buf.method_10816()
                        val requiredIVs = ArrayList<String>(initialCapacity(ivCount, buf))
                        for (j in 0 until ivCount) {
                            requiredIVs.add(buf.method_10800(32))
                        }
                        val requiredBall = buf.method_10800(64)
                        // Rewards
                        val coinReward = buf.method_10816()
                        val rewardCount = buf.method_10816()
                        val rewards = ArrayList<RewardDisplay>(initialCapacity(rewardCount, buf))
                        for (j in 0 until rewardCount) {
                            val rewardName = buf.method_10800(256)
                            // This is named rewardCountVal so it doesn't shadow rewardCount, which
                            // holds the list size.
                            val rewardCountVal = buf.method_10816()
                            val rewardChance = buf.readDouble()
                            rewards.add(RewardDisplay(rewardName, rewardCountVal, rewardChance))
                        }
                        // speciesName fills TierEntry.species, the field encode later writes with
                        // the same 128 limit.
                        tiers.add(TierEntry(
                            difficulty, state, remainingSeconds, speciesName, formName, shiny,
                            aspects, requiredGender, requiredNature, requiredIVs, requiredBall,
                            coinReward, rewards
                        ))
                    }
                    return OpenHuntsMenuPayload(title, tiers)
                }

                override fun encode(buf: class_2540, payload: OpenHuntsMenuPayload) {
                    // Each string limit here must equal the one decode passes for the same field,
                    // for example 256 for the title and 32 for difficulty.
                    buf.method_10788(payload.title, 256)
                    // An empty tier list writes just 0, which decode turns back into an empty
                    // list.
                    buf.method_10804(payload.tiers.size)
                    for (t in payload.tiers) {
                        buf.method_10788(t.difficulty, 32)
                        buf.method_10804(t.state)
                        buf.method_10791(t.remainingSeconds)
                        buf.method_10788(t.species, 128)
                        buf.method_10788(t.formName, 128)
                        buf.method_52964(t.shiny)
                        // Aspects
                        buf.method_10804(t.aspects.size)
                        for (a in t.aspects) buf.method_10788(a, 64)
                        // Constraints
                        buf.method_10788(t.requiredGender, 32)
                        buf.method_10788(t.requiredNature, 32)
                        buf.method_10804(t.requiredIVs.size)
                        for (iv in t.requiredIVs) buf.method_10788(iv, 32)
                        buf.method_10788(t.requiredBall, 64)
                        // Rewards
                        buf.method_10804(t.coinReward)
                        buf.method_10804(t.rewards.size)
                        for (r in t.rewards) {
                            buf.method_10788(r.name, 256)
                            buf.method_10804(r.count)
                            // Chance is sent as a full double and read back with readDouble, so
                            // its value is not rounded in transit.
                            buf.method_52940(r.chance)
                        }
                    }
                }
            }
    }

    /**
     * This is one row of the menu. The three lists are each sent as a size followed by their
     * items, and remainingSeconds is a Long while state and coinReward are ints.
     */
    data class TierEntry(
        val difficulty: String,
        val state: Int,
        val remainingSeconds: Long,
        val species: String,
        val formName: String,
        val shiny: Boolean,
        val aspects: List<String>,
        val requiredGender: String,
        val requiredNature: String,
        val requiredIVs: List<String>,
        val requiredBall: String,
        val coinReward: Int,
        val rewards: List<RewardDisplay>
    )

    /**
     * This is one reward line, written per reward as name (limit 256), count, then chance, the
     * same order decode uses to rebuild it.
     */
    data class RewardDisplay(
        val name: String,
        val count: Int,
        val chance: Double
    )
}
