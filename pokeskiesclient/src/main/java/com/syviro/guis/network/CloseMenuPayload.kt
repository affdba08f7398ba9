/*
 * Carries one menu id through a buffer under the identifier built from "skiesguis" and
 * "close_menu". method_56479 returns the shared TYPE, and STREAM_CODEC does the reading and
 * writing.
 */
package com.syviro.guis.network

import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

data class CloseMenuPayload(val menuId: String) : class_8710 {
    override fun method_56479(): class_8710.class_9154<CloseMenuPayload> = TYPE
    companion object {
        val TYPE: class_8710.class_9154<CloseMenuPayload> = class_8710.class_9154(class_2960.method_60655("skiesguis", "close_menu"))
        val STREAM_CODEC: class_9139<class_2540, CloseMenuPayload> = object : class_9139<class_2540, CloseMenuPayload> {
            // Decode passes the same 256 bound that encode uses, so both sides agree on the
            // longest id.
            override fun decode(buf: class_2540) = CloseMenuPayload(buf.method_10800(256))
            override fun encode(buf: class_2540, p: CloseMenuPayload) { buf.method_10788(p.menuId, 256) }
        }
    }
}
