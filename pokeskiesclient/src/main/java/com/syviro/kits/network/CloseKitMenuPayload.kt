/*
 * Carries only a menu id in a custom payload identified by skieskits:close_kit_menu. The codec
 * writes and reads that single string with the same cap of 256, so both sides agree on the wire
 * format.
 */
package com.syviro.kits.network

import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

data class CloseKitMenuPayload(val menuId: String) : class_8710 {
    override fun method_56479(): class_8710.class_9154<CloseKitMenuPayload> {
        return TYPE
    }

    companion object {
        val TYPE: class_8710.class_9154<CloseKitMenuPayload> =
            class_8710.class_9154(class_2960.method_60655("skieskits", "close_kit_menu"))

        /**
         * Decode must stay the exact mirror of encode, so any added field has to be written and
         * read at the same position.
         */
        val STREAM_CODEC: class_9139<class_2540, CloseKitMenuPayload> = object : class_9139<class_2540, CloseKitMenuPayload> {
            override fun decode(buf: class_2540): CloseKitMenuPayload {
                val menuId = buf.method_10800(256)
                return CloseKitMenuPayload(menuId)
            }

            override fun encode(buf: class_2540, payload: CloseKitMenuPayload) {
                buf.method_10788(payload.menuId, 256)
            }
        }
    }
}
