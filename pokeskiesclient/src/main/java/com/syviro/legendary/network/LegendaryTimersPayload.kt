/*
 * Carries a snapshot of timers, one per server, from server to client, under the
 * plasmalegendary:timers id. The codec frames the list as a count followed by that many records.
 * Each record holds two strings, two longs and a boolean in fixed order, and decode must mirror
 * encode's field order and string limits exactly.
 */
package com.syviro.legendary.network

import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * S2C payload carrying a list of per-server timers.
 */
data class LegendaryTimersPayload(
    val timers: List<Timer>
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<LegendaryTimersPayload> = TYPE

    data class Timer(
        val serverId: String,
        val serverDisplay: String,
        val nextAttemptEpochMs: Long,
        val updatedAtEpochMs: Long,
        val isLocal: Boolean
    )

    companion object {
        val TYPE = class_8710.class_9154<LegendaryTimersPayload>(
            class_2960.method_60655("plasmalegendary", "timers")
        )

        val STREAM_CODEC: class_9139<class_2540, LegendaryTimersPayload> =
            object : class_9139<class_2540, LegendaryTimersPayload> {
                override fun decode(buf: class_2540): LegendaryTimersPayload {
                    val n = buf.method_10816()
                    // Initial capacity is clamped to the bytes still readable, so a count of
                    // 1,000,000 with 200 bytes left reserves only 200 slots. A negative count
                    // gives capacity 0, and repeat then runs zero times.
                    val list = ArrayList<Timer>(n.coerceIn(0, buf.readableBytes()))
                    repeat(n) {
                        list.add(
                            Timer(
                                serverId = buf.method_10800(64),
                                serverDisplay = buf.method_10800(64),
                                nextAttemptEpochMs = buf.readLong(),
                                updatedAtEpochMs = buf.readLong(),
                                isLocal = buf.readBoolean()
                            )
                        )
                    }
                    return LegendaryTimersPayload(list)
                }

                override fun encode(buf: class_2540, p: LegendaryTimersPayload) {
                    // The size goes first because decode reads this count to know how many records
                    // follow.
                    buf.method_10804(p.timers.size)
                    p.timers.forEach {
                        buf.method_10788(it.serverId, 64)
                        buf.method_10788(it.serverDisplay, 64)
                        buf.method_52974(it.nextAttemptEpochMs)
                        buf.method_52974(it.updatedAtEpochMs)
                        buf.method_52964(it.isLocal)
                    }
                }
            }
    }
}
