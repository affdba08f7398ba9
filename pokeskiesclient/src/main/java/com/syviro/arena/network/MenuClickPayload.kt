/*
 * Carries one menu click (menu id, item key and click type) as a network payload under the
 * cobblemonarena:menu_click id. The companion codec writes the two strings, each with a 256
 * argument, and then the int. It reads them back in that same order.
 */
package com.syviro.arena.network

import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

data class MenuClickPayload(
    val menuId: String,
    val itemKey: String,
    val clickType: Int
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<MenuClickPayload> = TYPE

    companion object {
        val TYPE = class_8710.class_9154<MenuClickPayload>(class_2960.method_60655("cobblemonarena", "menu_click"))

        val STREAM_CODEC: class_9139<class_2540, MenuClickPayload> = object : class_9139<class_2540, MenuClickPayload> {
            override fun decode(buf: class_2540): MenuClickPayload {
                // Reads follow exactly the order encode writes. Reordering either side alone would
                // misread every field after the change.
                val menuId = buf.method_10800(256)
                val itemKey = buf.method_10800(256)
                val click  = buf.method_10816()
                return MenuClickPayload(menuId, itemKey, click)
            }

            override fun encode(buf: class_2540, payload: MenuClickPayload) {
                buf.method_10788(payload.menuId, 256)
                buf.method_10788(payload.itemKey, 256)
                buf.method_10804(payload.clickType)
            }
        }
    }
}
