/*
 * Carries a shop's full contents from server to client as one payload and turns it into bytes and
 * back again. Top-level fields hold the shop id, title, balance text and currency symbol, followed
 * by the product entries, the sub-shop entries and the paging numbers. The two nested classes
 * shape each list element. The companion holds the payload TYPE and a codec whose encode and
 * decode must touch the fields in exactly the same order with the same numeric limits, or the
 * reader falls out of step with the writer.
 */
package com.syviro.shop.network

import net.minecraft.class_1799
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

/**
 * S2C: Instructs the client to open the shop UI.
 * Sends complete shop data (products, sub-shops, balance).
 */
data class OpenShopPayload(
    val shopId: String,
    val title: String,
    val balance: String,            // Formatted balance string for display
    val currencySymbol: String,
    val products: List<ShopProductEntry>,
    val subShops: List<SubShopEntry>,
    val currentPage: Int,
    val totalPages: Int
) : class_8710 {

    /**
     * Prices and discount are carried as ready-made strings, so any formatting happens before the
     * payload is built, and the client only shows them.
     */
    data class ShopProductEntry(
        val id: String,
        val displayName: String,
        val stack: class_1799,
        val buyPrice: String,
        val sellPrice: String,
        val canBuy: Boolean,
        val canSell: Boolean,
        val discount: String,
        val lore: List<String>
    )

    /**
     * Only an id, a display name and an item stack are sent for each sub-shop, so nothing else
     * about it reaches the client in this payload.
     */
    data class SubShopEntry(
        val id: String,
        val displayName: String,
        val stack: class_1799
    )

    /**
     * Returns the single shared TYPE, so every instance reports the same identifier.
     */
    override fun method_56479(): class_8710.class_9154<OpenShopPayload> = TYPE

    companion object {
        /**
         * Built once from the "ultrashop" namespace and the "open_shop" path, and reused by every
         * payload instance.
         */
        val TYPE: class_8710.class_9154<OpenShopPayload> =
            class_8710.class_9154(
                class_2960.method_60655("ultrashop", "open_shop")
            )

        val STREAM_CODEC: class_9139<class_9129, OpenShopPayload> =
            object : class_9139<class_9129, OpenShopPayload> {

                // Each read here pairs with the write at the same position in encode, with the
                // same limit.
                override fun decode(buf: class_9129): OpenShopPayload {
                    val shopId = buf.method_10800(256)
                    val title = buf.method_10800(256)
                    val balance = buf.method_10800(64)
                    val currencySymbol = buf.method_10800(64)

                    // A count comes before the list, so a count of 2 means two product records
                    // follow back to back, and 0 means none.
                    val productCount = buf.method_10816()
                    val products = (0 until productCount).map {
                        // The lore count is read inside each product, right after discount, so
                        // every product carries its own lore list.
                        ShopProductEntry(
                            id = buf.method_10800(256),
                            displayName = buf.method_10800(512),
                            stack = class_1799.field_49268.decode(buf),
                            buyPrice = buf.method_10800(64),
                            sellPrice = buf.method_10800(64),
                            canBuy = buf.readBoolean(),
                            canSell = buf.readBoolean(),
                            discount = buf.method_10800(32),
                            lore = (0 until buf.method_10816()).map { buf.method_10800(512) }
                        )
                    }

                    val subShopCount = buf.method_10816()
                    val subShops = (0 until subShopCount).map {
                        SubShopEntry(
                            id = buf.method_10800(256),
                            displayName = buf.method_10800(256),
                            stack = class_1799.field_49268.decode(buf)
                        )
                    }

                    // Kotlin evaluates arguments left to right, so the first trailing read becomes
                    // currentPage and the second becomes totalPages, matching the order of
                    // encode's last two writes.
                    return OpenShopPayload(
                        shopId, title, balance, currencySymbol,
                        products, subShops,
                        buf.method_10816(), buf.method_10816()
                    )
                }

                override fun encode(buf: class_9129, p: OpenShopPayload) {
                    buf.method_10788(p.shopId, 256)
                    buf.method_10788(p.title, 256)
                    buf.method_10788(p.balance, 64)
                    buf.method_10788(p.currencySymbol, 64)

                    // The size is written first so that decode knows how many product records to
                    // read. An empty list writes 0 and no records.
                    buf.method_10804(p.products.size)
                    p.products.forEach { e ->
                        buf.method_10788(e.id, 256)
                        buf.method_10788(e.displayName, 512)
                        class_1799.field_49268.encode(buf, e.stack)
                        buf.method_10788(e.buyPrice, 64)
                        buf.method_10788(e.sellPrice, 64)
                        buf.method_52964(e.canBuy)
                        buf.method_52964(e.canSell)
                        buf.method_10788(e.discount, 32)
                        buf.method_10804(e.lore.size)
                        // Each lore line is written with the same 512 limit that decode uses when
                        // it reads it.
                        e.lore.forEach { buf.method_10788(it, 512) }
                    }

                    // Sub-shops follow all the product records, with their own count written
                    // first.
                    buf.method_10804(p.subShops.size)
                    p.subShops.forEach { s ->
                        buf.method_10788(s.id, 256)
                        buf.method_10788(s.displayName, 256)
                        class_1799.field_49268.encode(buf, s.stack)
                    }

                    // The page numbers come after both lists, in the order currentPage then
                    // totalPages.
                    buf.method_10804(p.currentPage)
                    buf.method_10804(p.totalPages)
                }
            }
    }
}
