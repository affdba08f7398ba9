/*
 * Carries a cosmetic id and an integer action code under servercosmetics:cosmetic_action, with a
 * codec that writes the id, then the action, and reads them back in that order.
 */
package com.syviro.cosmetics.network

import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

data class CosmeticActionPayload(
    val cosmeticId: String,
    val action: Int // 0 = equip, 1 = unequip
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<CosmeticActionPayload> = TYPE

    companion object {
        const val ACTION_EQUIP = 0
        const val ACTION_UNEQUIP = 1

        val TYPE = class_8710.class_9154<CosmeticActionPayload>(
            class_2960.method_60655("servercosmetics", "cosmetic_action")
        )

        val STREAM_CODEC: class_9139<class_2540, CosmeticActionPayload> =
            object : class_9139<class_2540, CosmeticActionPayload> {
                override fun decode(buf: class_2540): CosmeticActionPayload {
                    val id = buf.method_10800(256)
                    // The action comes back as whatever integer was sent; only ACTION_EQUIP and
                    // ACTION_UNEQUIP have a named meaning here.
                    val action = buf.method_10816()
                    return CosmeticActionPayload(id, action)
                }

                override fun encode(buf: class_2540, payload: CosmeticActionPayload) {
                    // This 256 limit matches the one decode passes, so the two must change
                    // together.
                    buf.method_10788(payload.cosmeticId, 256)
                    buf.method_10804(payload.action)
                }
            }
    }
}
