/*
 * Describes a crate opening: the crate name, a win index and an ordered list of rewards, each with
 * an item id, a name and a colour int. TYPE ties the payload to the "cobbleitems" / "crate_open"
 * id that method_56479 returns. STREAM_CODEC moves the payload through a buffer, and decode reads
 * the fields in exactly the order that encode writes them.
 */
package com.syviro.items.network

import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

data class CrateOpenPayload(
    val crateName: String,
    val winIndex: Int,
    val rewards: List<RewardEntry>
) : class_8710 {

    data class RewardEntry(
        val itemId: String,
        val name: String,
        val rarityColor: Int
    )

    override fun method_56479(): class_8710.class_9154<CrateOpenPayload> = TYPE

    companion object {
        val TYPE = class_8710.class_9154<CrateOpenPayload>(
            class_2960.method_60655("cobbleitems", "crate_open")
        )

        val STREAM_CODEC = object : class_9139<class_2540, CrateOpenPayload> {
            override fun decode(buf: class_2540): CrateOpenPayload {
                val crateName = buf.method_19772()
                val winIndex = buf.method_10816()
                // The entry count is read before the entries, and a count of zero gives an empty
                // list.
                val size = buf.method_10816()
                val rewards = ArrayList<RewardEntry>(size)
                repeat(size) {
                    // Each entry is read as item id, then name, then colour, matching encode, so
                    // reordering either side would put values into the wrong fields.
                    rewards.add(RewardEntry(buf.method_19772(), buf.method_19772(), buf.readInt()))
                }
                return CrateOpenPayload(crateName, winIndex, rewards)
            }

            override fun encode(buf: class_2540, payload: CrateOpenPayload) {
                buf.method_10814(payload.crateName)
                buf.method_10804(payload.winIndex)
                buf.method_10804(payload.rewards.size)
                payload.rewards.forEach { e ->
                    buf.method_10814(e.itemId)
                    buf.method_10814(e.name)
                    buf.method_53002(e.rarityColor)
                }
            }
        }
    }
}
