/*
 * Describes one crate opening as a crate name, a winning index, a list of reward entries and five
 * tick timings with defaults. STREAM_CODEC writes and reads these fields by hand in one fixed
 * order, so decode must mirror encode step for step. TYPE binds the payload to the
 * skiescrates:crate_open id.
 */
package com.syviro.crates.network

import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

data class CrateOpenPayload(
    val crateName: String,
    val winIndex: Int,
    val rewards: List<RewardEntry>,
    val introTicks: Int = 20,
    val spinDuration: Int = 120,
    val settleTicks: Int = 30,
    val resultDelay: Int = 15,
    val autoCloseTicks: Int = 300
) : class_8710 {
    /**
     * species defaults to an empty string, for which CratePokemonPreviewCache.get returns null
     * without building anything.
     */
    data class RewardEntry(
        val itemId: String,
        val name: String,
        val rarityColor: Int,
        val species: String = "",
        val aspects: List<String> = emptyList(),
        val customModelData: Int = 0,
        val lore: List<String> = emptyList()
    )

    override fun method_56479(): class_8710.class_9154<CrateOpenPayload> = TYPE

    companion object {
        val TYPE = class_8710.class_9154<CrateOpenPayload>(class_2960.method_60655("skiescrates", "crate_open"))

        val STREAM_CODEC: class_9139<class_2540, CrateOpenPayload> = object : class_9139<class_2540, CrateOpenPayload> {
            override fun decode(buf: class_2540): CrateOpenPayload {
                val name = buf.method_10800(256)
                val winIndex = buf.method_10816()
                // The five timings come right after winIndex and before the rewards, unlike the
                // constructor order, and are passed back in constructor order at the end.
                val introTicks = buf.method_10816()
                val spinDuration = buf.method_10816()
                val settleTicks = buf.method_10816()
                val resultDelay = buf.method_10816()
                val autoCloseTicks = buf.method_10816()
                val size = buf.method_10816()
                // Per reward the order is itemId, name, rarityColor, species, counted aspects,
                // customModelData, then counted lore lines read with a 512 limit; a negative count
                // gives an empty list because 0 until a negative number is empty.
                val rewards = (0 until size).map {
                    val itemId = buf.method_10800(256)
                    val rewardName = buf.method_10800(256)
                    val rarityColor = buf.readInt()
                    val species = buf.method_10800(256)
                    val aspectCount = buf.method_10816()
                    val aspects = (0 until aspectCount).map { buf.method_10800(256) }
                    val customModelData = buf.method_10816()
                    val loreCount = buf.method_10816()
                    val lore = (0 until loreCount).map { buf.method_10800(512) }
                    RewardEntry(itemId, rewardName, rarityColor, species, aspects, customModelData, lore)
                }
                return CrateOpenPayload(name, winIndex, rewards, introTicks, spinDuration, settleTicks, resultDelay, autoCloseTicks)
            }

            // Writes fields in exactly the order decode reads them, with the same per-string
            // limits; each method_10804 here pairs with a method_10816 read there.
            override fun encode(buf: class_2540, value: CrateOpenPayload) {
                buf.method_10788(value.crateName, 256)
                buf.method_10804(value.winIndex)
                buf.method_10804(value.introTicks)
                buf.method_10804(value.spinDuration)
                buf.method_10804(value.settleTicks)
                buf.method_10804(value.resultDelay)
                buf.method_10804(value.autoCloseTicks)
                buf.method_10804(value.rewards.size)
                for (r in value.rewards) {
                    buf.method_10788(r.itemId, 256)
                    buf.method_10788(r.name, 256)
                    // rarityColor is written with method_53002, paired with readInt in decode
                    // rather than the method_10816 reads used for the other integers.
                    buf.method_53002(r.rarityColor)
                    buf.method_10788(r.species, 256)
                    buf.method_10804(r.aspects.size)
                    for (aspect in r.aspects) buf.method_10788(aspect, 256)
                    buf.method_10804(r.customModelData)
                    buf.method_10804(r.lore.size)
                    for (line in r.lore) buf.method_10788(line, 512)
                }
            }
        }
    }
}
