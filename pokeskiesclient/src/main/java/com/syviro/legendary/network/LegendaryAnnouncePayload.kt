/*
 * Carries one Legendary announcement from server to client as a single record, under the
 * plasmalegendary:announce id that TYPE holds. STREAM_CODEC turns the record into bytes and back.
 * Encode writes the seven fields in declaration order and decode reads them in that same order, so
 * the two must change together or each later field is read from the wrong offset.
 */
package com.syviro.legendary.network

import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * S2C broadcast announcing a Legendary.
 */
data class LegendaryAnnouncePayload(
    val displayName: String,
    val playerName: String,
    val serverId: String,
    val biomeId: String,
    val shinyTier: Int,
    val isRemote: Boolean,
    val timestampMillis: Long
) : class_8710 {
    /**
     * Returns the shared companion TYPE, so every instance reports the same id.
     */
    override fun method_56479(): class_8710.class_9154<LegendaryAnnouncePayload> = TYPE

    companion object {
        val TYPE = class_8710.class_9154<LegendaryAnnouncePayload>(
            class_2960.method_60655("plasmalegendary", "announce")
        )

        val STREAM_CODEC: class_9139<class_2540, LegendaryAnnouncePayload> =
            object : class_9139<class_2540, LegendaryAnnouncePayload> {
                // Each string limit here matches the one encode passes for the same field.
                // shinyTier comes back through the signed readByte, so a tier above 127 decodes
                // negative: 200 reads as -56.
                override fun decode(buf: class_2540): LegendaryAnnouncePayload =
                    LegendaryAnnouncePayload(
                        displayName = buf.method_10800(128),
                        playerName = buf.method_10800(64),
                        serverId = buf.method_10800(64),
                        biomeId = buf.method_10800(128),
                        shinyTier = buf.readByte().toInt(),
                        isRemote = buf.readBoolean(),
                        timestampMillis = buf.readLong()
                    )

                override fun encode(buf: class_2540, p: LegendaryAnnouncePayload) {
                    buf.method_10788(p.displayName, 128)
                    buf.method_10788(p.playerName, 64)
                    buf.method_10788(p.serverId, 64)
                    buf.method_10788(p.biomeId, 128)
                    // shiny tier goes over the wire as a single byte
                    buf.method_52997(p.shinyTier)
                    buf.method_52964(p.isRemote)
                    buf.method_52974(p.timestampMillis)
                }
            }
    }
}
