/*
 * Describes a breed menu as a title plus a list of tier entries, each carrying its own reward
 * list, and serializes it through a stream codec. The encoder writes a count before each list, and
 * the decoder reads that count back to know how many entries follow. Because of this, the field
 * order and the length limits passed in encode and decode must stay identical.
 */
package com.syviro.hunts.network

import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

data class OpenBreedMenuPayload(
    val title: String,
    val tiers: List<TierEntry>,
) : class_8710 {

    /**
     * One tier row: state holds one of the STATE_ codes, and rewards reuse the reward display type
     * from the hunts menu payload.
     */
    data class TierEntry(
        val difficulty: String,
        val state: Int,
        val remainingSeconds: Long,
        val species: String,
        val eggGroup: String,
        val nature: String,
        val iv31Required: Int,
        val requireShiny: Boolean,
        val coinReward: Int,
        val rewards: List<OpenHuntsMenuPayload.RewardDisplay>,
    )

    override fun method_56479(): class_8710.class_9154<OpenBreedMenuPayload> = TYPE

    companion object {
        /**
         * States are sent as plain ints, and decode accepts any int without checking that it is
         * one of these four values.
         */
        const val STATE_READY = 0
        const val STATE_ACTIVE = 1
        const val STATE_COOLDOWN = 2
        const val STATE_LOCKED = 3

        val TYPE: class_8710.class_9154<OpenBreedMenuPayload> =
            class_8710.class_9154(class_2960.method_60655("cobblehunts", "open_breed_menu"))

        val STREAM_CODEC: class_9139<class_2540, OpenBreedMenuPayload> = object : class_9139<class_2540, OpenBreedMenuPayload> {
            override fun decode(buf: class_2540): OpenBreedMenuPayload {
                val title = buf.method_10800(256)
                val size = buf.method_10816()
                // The capacity is clamped to the readable bytes so a bogus count cannot force a
                // large allocation. A declared size of 1000000 with 40 bytes left gives capacity
                // 40, and a negative size gives 0, after which repeat runs no iterations.
                val tiers = ArrayList<TierEntry>(size.coerceIn(0, buf.readableBytes()))
                repeat(size) {
                    val difficulty = buf.method_10800(32)
                    val state = buf.method_10816()
                    val remaining = buf.method_10792()
                    val species = buf.method_10800(128)
                    val eggGroup = buf.method_10800(64)
                    val nature = buf.method_10800(32)
                    val iv31 = buf.method_10816()
                    val shiny = buf.readBoolean()
                    val coinReward = buf.method_10816()
                    val rewardSize = buf.method_10816()
                    // The same clamp applies to the nested reward list, whose count is read per
                    // tier right after the coin reward.
                    val rewards = ArrayList<OpenHuntsMenuPayload.RewardDisplay>(rewardSize.coerceIn(0, buf.readableBytes()))
                    repeat(rewardSize) {
                        val name = buf.method_10800(256)
                        val count = buf.method_10816()
                        val chance = buf.readDouble()
                        rewards += OpenHuntsMenuPayload.RewardDisplay(name, count, chance)
                    }
                    tiers += TierEntry(
                        difficulty, state, remaining, species, eggGroup, nature, iv31, shiny, coinReward, rewards,
                    )
                }
                return OpenBreedMenuPayload(title, tiers)
            }

            // Field order here mirrors decode one to one: a missing, extra or reordered write
            // makes every later field in the stream read wrong.
            override fun encode(buf: class_2540, payload: OpenBreedMenuPayload) {
                buf.method_10788(payload.title, 256)
                buf.method_10804(payload.tiers.size)
                payload.tiers.forEach { t ->
                    buf.method_10788(t.difficulty, 32)
                    buf.method_10804(t.state)
                    buf.method_10791(t.remainingSeconds)
                    buf.method_10788(t.species, 128)
                    buf.method_10788(t.eggGroup, 64)
                    buf.method_10788(t.nature, 32)
                    buf.method_10804(t.iv31Required)
                    buf.method_52964(t.requireShiny)
                    buf.method_10804(t.coinReward)
                    buf.method_10804(t.rewards.size)
                    t.rewards.forEach {
                        buf.method_10788(it.name, 256)
                        buf.method_10804(it.count)
                        buf.method_52940(it.chance)
                    }
                }
            }
        }
    }
}
