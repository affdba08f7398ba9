/*
 * Packs a server timestamp and a list of contracts, each with nested objectives, into one network
 * payload and rebuilds it from bytes. STREAM_CODEC's encode and decode walk the fields in the same
 * order, so changing one side alone shifts every later read.
 */
package com.syviro.contract.network

import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

data class ContractHudPayload(
    val serverNowMs: Long,
    val contracts: List<Entry>
) : class_8710 {

    data class Entry(
        val title: String,
        val expirationEpochMs: Long,
        val completed: Boolean,
        val objectives: List<Obj>
    )

    data class Obj(
        val desc: String,
        val current: Int,
        val target: Int,
        val completed: Boolean
    )

    /**
     * Returns the shared TYPE from the companion, so every instance reports the
     * plasmacontract:hud_progress identifier.
     */
    override fun method_56479(): class_8710.class_9154<ContractHudPayload> = TYPE

    companion object {
        val TYPE = class_8710.class_9154<ContractHudPayload>(
            class_2960.method_60655("plasmacontract", "hud_progress")
        )

        val STREAM_CODEC = object : class_9139<class_2540, ContractHudPayload> {
            override fun encode(
                buf: class_2540,
                p: ContractHudPayload
            ) {
                buf.method_52974(p.serverNowMs)
                // Each list's size is written ahead of its items so decode knows how many to read
                // back.
                buf.method_10804(p.contracts.size)
                for (entry in p.contracts) {
                    // Titles use a 128 limit and objective descriptions 256, and decode passes the
                    // same limits, so each pair must stay equal.
                    buf.method_10788(entry.title, 128)
                    buf.method_52974(entry.expirationEpochMs)
                    buf.method_52964(entry.completed)
                    buf.method_10804(entry.objectives.size)
                    for (o in entry.objectives) {
                        buf.method_10788(o.desc, 256)
                        buf.method_10804(o.current)
                        buf.method_10804(o.target)
                        buf.method_52964(o.completed)
                    }
                }
            }

            override fun decode(buf: class_2540): ContractHudPayload {
                val now = buf.readLong()
                val count = buf.method_10816()
                // Capacity is clamped to the readable byte count: a count of 1000000 with 40 bytes
                // left reserves 40 slots, and a negative count reserves 0, after which repeat runs
                // zero times and the list stays empty.
                val list = ArrayList<Entry>(count.coerceIn(0, buf.readableBytes()))
                repeat(count) {
                    val title = buf.method_10800(128)
                    val exp = buf.readLong()
                    val completed = buf.readBoolean()
                    val objCount = buf.method_10816()
                    val objs = ArrayList<Obj>(objCount.coerceIn(0, buf.readableBytes()))
                    repeat(objCount) {
                        val d = buf.method_10800(256)
                        val cur = buf.method_10816()
                        val tgt = buf.method_10816()
                        val oc = buf.readBoolean()
                        objs.add(Obj(d, cur, tgt, oc))
                    }
                    list.add(Entry(title, exp, completed, objs))
                }
                return ContractHudPayload(now, list)
            }
        }
    }
}
