/*
 * Carries one listing ID string as a custom payload under gts:cancel_listing, and its codec works
 * on a plain packet buffer rather than the registry-aware one, because a lone string needs no
 * registry lookup.
 */
package com.syviro.gts.network

import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

data class CancelListingPayload(val listingId: String) : class_8710 {

    override fun method_56479(): class_8710.class_9154<CancelListingPayload> = TYPE

    companion object {
        val TYPE = class_8710.class_9154<CancelListingPayload>(class_2960.method_60655("gts", "cancel_listing"))

        val STREAM_CODEC: class_9139<class_2540, CancelListingPayload> = object : class_9139<class_2540, CancelListingPayload> {
            override fun decode(buf: class_2540): CancelListingPayload {
                val listingId = buf.method_10800(256)
                return CancelListingPayload(listingId)
            }

            override fun encode(buf: class_2540, payload: CancelListingPayload) {
                // An ID longer than 256 characters throws here instead of being truncated, so
                // callers must keep IDs within that cap.
                buf.method_10788(payload.listingId, 256)
            }
        }
    }
}
