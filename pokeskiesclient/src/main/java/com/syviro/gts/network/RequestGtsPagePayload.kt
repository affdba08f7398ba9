/*
 * Carries a client's request for one page of trade listings, with price bounds, a search text, a
 * sort key, a listing filter, an own-listings flag and a search mode. The companion holds the
 * payload type id "gts:request_page" and a stream codec. The codec's encode writes the eight
 * fields in declaration order, and decode reads them back in that same order, so the two methods
 * must always change together.
 */
package com.syviro.gts.network

import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

data class RequestGtsPagePayload(
    val page: Int,
    val priceMin: Double = 0.0,
    val priceMax: Double = Double.MAX_VALUE,
    val searchQuery: String = "",
    val sortBy: String = "newest",
    val listingType: String = "all",
    val showOwnListings: Boolean = false,
    val searchMode: String = "all"
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<RequestGtsPagePayload> = TYPE

    companion object {
        val TYPE: class_8710.class_9154<RequestGtsPagePayload> =
            class_8710.class_9154(class_2960.method_60655("gts", "request_page"))

        val STREAM_CODEC: class_9139<class_9129, RequestGtsPagePayload> =
            object : class_9139<class_9129, RequestGtsPagePayload> {
                // Each string read passes the same length cap that encode uses: 256 for the search
                // query and 32 for each of the other three strings.
                override fun decode(buf: class_9129): RequestGtsPagePayload {
                    return RequestGtsPagePayload(
                        page = buf.method_10816(),
                        priceMin = buf.readDouble(),
                        priceMax = buf.readDouble(),
                        searchQuery = buf.method_10800(256),
                        sortBy = buf.method_10800(32),
                        listingType = buf.method_10800(32),
                        showOwnListings = buf.readBoolean(),
                        searchMode = buf.method_10800(32)
                    )
                }

                override fun encode(buf: class_9129, payload: RequestGtsPagePayload) {
                    buf.method_10804(payload.page)
                    buf.method_52940(payload.priceMin)
                    buf.method_52940(payload.priceMax)
                    buf.method_10788(payload.searchQuery, 256)
                    buf.method_10788(payload.sortBy, 32)
                    buf.method_10788(payload.listingType, 32)
                    buf.method_52964(payload.showOwnListings)
                    buf.method_10788(payload.searchMode, 32)
                }
            }
    }
}
