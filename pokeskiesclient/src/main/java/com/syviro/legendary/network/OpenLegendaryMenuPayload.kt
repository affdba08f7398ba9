/*
 * Carries a menu title, a server id and a list of legendary entries as a network payload, and
 * converts it to and from a buffer. STREAM_CODEC's encode writes the fields in a fixed order and
 * decode reads them back in exactly that order, so the two must change together. Lists travel as a
 * count followed by that many items.
 */
package com.syviro.legendary.network

import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * Payload that opens the legendary menu on the client.
 * Carries the menu title, the server id and one entry per legendary.
 */
data class OpenLegendaryMenuPayload(
    val title: String,
    val serverId: String,
    val entries: List<Entry>,
) : class_8710 {

    /**
     * Returns the shared TYPE, so every instance reports the same payload identifier.
     */
    override fun method_56479(): class_8710.class_9154<OpenLegendaryMenuPayload> = TYPE

    /**
     * The wire order of these fields is fixed by STREAM_CODEC, not by their order here.
     */
    data class Entry(
        val key: String,
        val spec: String,
        val displayName: String,
        val generation: Int,
        val weight: Double,
        val biomes: List<String>,
        val timeSpec: String,
        val weatherSpec: String,
        val underground: Boolean,
        val underwater: Boolean,
        val maxY: Int,
        val glowColor: String,
    )

    companion object {
        /**
         * Built once from the plasmalegendary namespace and the open_legendary_menu path.
         */
        val TYPE: class_8710.class_9154<OpenLegendaryMenuPayload> =
            class_8710.class_9154(class_2960.method_60655("plasmalegendary", "open_legendary_menu"))

        val STREAM_CODEC: class_9139<class_2540, OpenLegendaryMenuPayload> = object : class_9139<class_2540, OpenLegendaryMenuPayload> {
            override fun decode(buf: class_2540): OpenLegendaryMenuPayload {
                return OpenLegendaryMenuPayload(
                    title = buf.method_10800(128),
                    serverId = buf.method_10800(64),
                    entries = buildList {
                        // Reads the count that encode wrote first, then builds one Entry per
                        // count, and a count of 0 gives an empty list. Biomes are read the same
                        // way, as a count and then that many strings.
                        repeat(buf.method_10816()) {
                            add(Entry(
                                key = buf.method_10800(128), spec = buf.method_10800(128),
                                displayName = buf.method_10800(128), generation = buf.method_10816(),
                                weight = buf.readDouble(),
                                biomes = buildList { repeat(buf.method_10816()) { add(buf.method_10800(128)) } },
                                timeSpec = buf.method_10800(64), weatherSpec = buf.method_10800(32),
                                underground = buf.readBoolean(), underwater = buf.readBoolean(),
                                maxY = buf.method_10816(), glowColor = buf.method_10800(32),
                            ))
                        }
                    },
                )
            }

            // The limit passed with each string (128, 64 or 32) matches the one decode uses for
            // that field.
            override fun encode(buf: class_2540, p: OpenLegendaryMenuPayload) {
                buf.method_10788(p.title, 128)
                buf.method_10788(p.serverId, 64)
                buf.method_10804(p.entries.size)
                for (e in p.entries) {
                    buf.method_10788(e.key, 128); buf.method_10788(e.spec, 128); buf.method_10788(e.displayName, 128)
                    buf.method_10804(e.generation); buf.method_52940(e.weight)
                    // The count comes first so decode knows how many strings follow, and an empty
                    // list writes only 0.
                    buf.method_10804(e.biomes.size); e.biomes.forEach { buf.method_10788(it, 128) }
                    buf.method_10788(e.timeSpec, 64); buf.method_10788(e.weatherSpec, 32)
                    buf.method_52964(e.underground); buf.method_52964(e.underwater)
                    buf.method_10804(e.maxY); buf.method_10788(e.glowColor, 32)
                }
            }
        }
    }
}
