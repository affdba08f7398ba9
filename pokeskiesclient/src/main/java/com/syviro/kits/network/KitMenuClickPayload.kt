/*
 * Reports a click on one item of a kit menu as a custom payload under skieskits:kit_menu_click. It
 * holds the menu id, the item key and a numeric click code. The codec writes the two strings, each
 * capped at 256, and then the code as a variable-length int. Decoding reads them back in that same
 * order.
 */
package com.syviro.kits.network

import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

data class KitMenuClickPayload(
    val menuId: String,
    val itemKey: String,
    val clickType: Int
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<KitMenuClickPayload> {
        return TYPE
    }

    companion object {
        /**
         * These are the codes expected in clickType, but neither the constructor nor the codec
         * checks that a value lies between 0 and 4.
         */
        const val CLICK_LEFT = 0
        const val CLICK_RIGHT = 1
        const val CLICK_MIDDLE = 2
        const val CLICK_SHIFT_LEFT = 3
        const val CLICK_SHIFT_RIGHT = 4

        val TYPE: class_8710.class_9154<KitMenuClickPayload> =
            class_8710.class_9154(class_2960.method_60655("skieskits", "kit_menu_click"))

        val STREAM_CODEC: class_9139<class_2540, KitMenuClickPayload> = object : class_9139<class_2540, KitMenuClickPayload> {
            override fun decode(buf: class_2540): KitMenuClickPayload {
                val menuId = buf.method_10800(256)
                val itemKey = buf.method_10800(256)
                val click = buf.method_10816()
                return KitMenuClickPayload(menuId, itemKey, click)
            }

            override fun encode(buf: class_2540, payload: KitMenuClickPayload) {
                buf.method_10788(payload.menuId, 256)
                buf.method_10788(payload.itemKey, 256)
                buf.method_10804(payload.clickType)
            }
        }
    }
}
