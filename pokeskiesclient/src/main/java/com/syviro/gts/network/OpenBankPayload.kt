/*
 * Carries one page of bank entries, each holding an ID, an item stack, a Pokémon flag, a reason
 * and a description, plus the total entry count, page number and page size, under gts:open_bank.
 * The codec writes three paging varints, then the entry count, then each entry's fields in a fixed
 * order. Decoding reads them back in exactly that order, so a change on one side must be mirrored
 * on the other.
 */
package com.syviro.gts.network

import net.minecraft.class_1799
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

/**
 * Ouvre l'écran de la banque Pokémon.
 */
data class OpenBankPayload(
    val entries: List<BankEntryData>,
    val totalEntries: Int,
    val currentPage: Int,
    val pageSize: Int
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<OpenBankPayload> = TYPE

    /** Données d'entrée sérialisables */
    data class BankEntryData(
        val entryId: String,
        val itemStack: class_1799,
        val isPokemon: Boolean,
        val reason: String,
        val description: String
    )

    companion object {
        val TYPE = class_8710.class_9154<OpenBankPayload>(class_2960.method_60655("gts", "open_bank"))

        val STREAM_CODEC: class_9139<class_9129, OpenBankPayload> =
            object : class_9139<class_9129, OpenBankPayload> {
                override fun decode(buf: class_9129): OpenBankPayload {
                    val totalEntries = buf.method_10816()
                    val currentPage = buf.method_10816()
                    val pageSize = buf.method_10816()

                    // The count comes before the entries so the list can be presized, and a
                    // negative count makes the ArrayList constructor throw.
                    val entryCount = buf.method_10816()
                    val entries = ArrayList<BankEntryData>(entryCount)
                    for (i in 0 until entryCount) {
                        val entryId = buf.method_10800(256)
                        // Item stacks go through the ItemStack codec, which needs the
                        // registry-aware buffer this codec is typed on.
                        val itemStack: class_1799 = class_1799.field_49268.decode(buf)
                        val isPokemon = buf.readBoolean()
                        // Each string cap here (256, 32, 512) mirrors the encoder's cap for the
                        // same field, and a string longer than its cap fails to read.
                        val reason = buf.method_10800(32)
                        val description = buf.method_10800(512)
                        entries.add(BankEntryData(entryId, itemStack, isPokemon, reason, description))
                    }

                    return OpenBankPayload(entries, totalEntries, currentPage, pageSize)
                }

                override fun encode(buf: class_9129, payload: OpenBankPayload) {
                    buf.method_10804(payload.totalEntries)
                    buf.method_10804(payload.currentPage)
                    buf.method_10804(payload.pageSize)

                    buf.method_10804(payload.entries.size)
                    for (e in payload.entries) {
                        buf.method_10788(e.entryId, 256)
                        class_1799.field_49268.encode(buf, e.itemStack)
                        buf.method_52964(e.isPokemon)
                        buf.method_10788(e.reason, 32)
                        buf.method_10788(e.description, 512)
                    }
                }
            }
    }
}
