/*
 * Carries a titled list of cosmetic entries as a network payload and converts it to and from a
 * buffer. The companion's TYPE, keyed by servercosmetics and open_cosmetics, is what method_56479
 * returns for every instance. STREAM_CODEC pairs decode with encode, and both handle the same
 * fields in the same order: the title, an entry count, then for each entry its three strings,
 * stack, two flags and a counted lore list.
 */
package com.syviro.cosmetics.network

import net.minecraft.class_1799
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

data class OpenCosmeticsPayload(
    val title: String,
    val cosmetics: List<CosmeticEntry>
) : class_8710 {

    data class CosmeticEntry(
        val id: String,
        val displayName: String,
        val category: String,
        val stack: class_1799,
        val locked: Boolean,
        val equipped: Boolean,
        val lore: List<String>
    )

    override fun method_56479(): class_8710.class_9154<OpenCosmeticsPayload> = TYPE

    companion object {
        val TYPE: class_8710.class_9154<OpenCosmeticsPayload> =
            class_8710.class_9154(class_2960.method_60655("servercosmetics", "open_cosmetics"))

        val STREAM_CODEC: class_9139<class_9129, OpenCosmeticsPayload> =
            object : class_9139<class_9129, OpenCosmeticsPayload> {
                override fun decode(buf: class_9129): OpenCosmeticsPayload {
                    val title = buf.method_10800(256)
                    val count = buf.method_10816()
                    // The count read just before sets how many entries are built, so a count of
                    // zero gives an empty list and no per-entry reads.
                    val cosmetics = List(count) {
                        val id = buf.method_10800(256)
                        val name = buf.method_10800(512)
                        val category = buf.method_10800(64)
                        // The stack sits between the category and the flags, matching encode, so
                        // any field change must be made on both sides.
                        val stack = class_1799.field_49268.decode(buf)
                        val locked = buf.readBoolean()
                        val equipped = buf.readBoolean()
                        val loreCount = buf.method_10816()
                        val lore = List(loreCount) { buf.method_10800(512) }
                        CosmeticEntry(id, name, category, stack, locked, equipped, lore)
                    }
                    return OpenCosmeticsPayload(title, cosmetics)
                }

                override fun encode(buf: class_9129, payload: OpenCosmeticsPayload) {
                    buf.method_10788(payload.title, 256)
                    // This size must come before the entries, because decode reads it back as
                    // count.
                    buf.method_10804(payload.cosmetics.size)
                    payload.cosmetics.forEach { entry ->
                        buf.method_10788(entry.id, 256)
                        buf.method_10788(entry.displayName, 512)
                        buf.method_10788(entry.category, 64)
                        class_1799.field_49268.encode(buf, entry.stack)
                        buf.method_52964(entry.locked)
                        buf.method_52964(entry.equipped)
                        buf.method_10804(entry.lore.size)
                        entry.lore.forEach { buf.method_10788(it, 512) }
                    }
                }
            }
    }
}
