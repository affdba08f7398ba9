/*
 * Carries one page of GTS listings from the server to the client. Decode and encode mirror each
 * other field by field, so the page totals, the listing count and each listing's nine fields must
 * be read in exactly the order they are written, with the same string caps on both sides. The
 * count goes on the wire before the listings, which tells decode how many entries to read. The
 * constructor's field order has no bearing on the wire order.
 */
package com.syviro.gts.network

import net.minecraft.class_1799
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

/**
 * Ouvre (ou met à jour) l'écran du GTS avec une page d'annonces.
 */
data class OpenGtsPayload(
    val listings: List<ListingEntry>,
    val totalListings: Int,
    val currentPage: Int,
    val pageSize: Int
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<OpenGtsPayload> = TYPE

    /** Données d'annonce sérialisables */
    data class ListingEntry(
        val id: String,
        val itemStack: class_1799,
        val isPokemon: Boolean,
        val pokemonDetails: String,
        val sellerName: String,
        val price: Double,
        val description: String,
        val endTime: Long,
        val isOwner: Boolean
    )

    companion object {
        val TYPE = class_8710.class_9154<OpenGtsPayload>(class_2960.method_60655("gts", "open"))

        /**
         * Works on class_9129, the buffer handed to class_1799.field_49268 for each listing's item
         * stack; RequestBankPagePayload has no item stack and uses class_2540.
         */
        val STREAM_CODEC: class_9139<class_9129, OpenGtsPayload> =
            object : class_9139<class_9129, OpenGtsPayload> {
                override fun decode(buf: class_9129): OpenGtsPayload {
                    val totalListings = buf.method_10816()
                    val currentPage = buf.method_10816()
                    val pageSize = buf.method_10816()

                    val listingCount = buf.method_10816()
                    // The starting capacity is clamped to the bytes left, so a huge count cannot
                    // reserve more slots than the buffer could fill, and a negative count gives 0.
                    // The loop itself still runs listingCount times, and not at all when the count
                    // is zero or negative.
                    val listings = ArrayList<ListingEntry>(listingCount.coerceIn(0, buf.readableBytes()))
                    for (i in 0 until listingCount) {
                        // The caps here (256, 512, 64, 512) are the same ones encode passes for
                        // the same fields.
                        val id = buf.method_10800(256)
                        val itemStack: class_1799 = class_1799.field_49268.decode(buf)
                        val isPokemon = buf.readBoolean()
                        val pokemonDetails = buf.method_10800(512)
                        val sellerName = buf.method_10800(64)
                        val price = buf.readDouble()
                        val description = buf.method_10800(512)
                        val endTime = buf.readLong()
                        val isOwner = buf.readBoolean()
                        listings.add(ListingEntry(id, itemStack, isPokemon, pokemonDetails, sellerName, price, description, endTime, isOwner))
                    }

                    return OpenGtsPayload(listings, totalListings, currentPage, pageSize)
                }

                // The listing count written here comes from the list's size, not from
                // totalListings, so a decoded page holds exactly as many entries as were sent,
                // whatever the total says.
                override fun encode(buf: class_9129, payload: OpenGtsPayload) {
                    buf.method_10804(payload.totalListings)
                    buf.method_10804(payload.currentPage)
                    buf.method_10804(payload.pageSize)

                    buf.method_10804(payload.listings.size)
                    for (l in payload.listings) {
                        buf.method_10788(l.id, 256)
                        class_1799.field_49268.encode(buf, l.itemStack)
                        buf.method_52964(l.isPokemon)
                        buf.method_10788(l.pokemonDetails, 512)
                        buf.method_10788(l.sellerName, 64)
                        buf.method_52940(l.price)
                        buf.method_10788(l.description, 512)
                        buf.method_52974(l.endTime)
                        buf.method_52964(l.isOwner)
                    }
                }
            }
    }
}
