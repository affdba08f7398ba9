/*
 * Carries one listing ID string as a custom network payload under the identifier gts:buy_listing,
 * with a codec that writes and reads that single string so both sides rebuild an equal payload.
 */
package com.syviro.gts.network

import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

data class BuyGtsListingPayload(val listingId: String) : class_8710 {

    override fun method_56479(): class_8710.class_9154<BuyGtsListingPayload> = TYPE

    companion object {
        val TYPE = class_8710.class_9154<BuyGtsListingPayload>(class_2960.method_60655("gts", "buy_listing"))

        val STREAM_CODEC: class_9139<class_9129, BuyGtsListingPayload> = object : class_9139<class_9129, BuyGtsListingPayload> {
            override fun decode(buf: class_9129): BuyGtsListingPayload {
                // The 256 cap matches the encoder's limit, and a longer incoming string fails to
                // read rather than being cut short.
                val listingId = buf.method_10800(256)
                return BuyGtsListingPayload(listingId)
            }

            override fun encode(buf: class_9129, payload: BuyGtsListingPayload) {
                buf.method_10788(payload.listingId, 256)
            }
        }
    }
}
