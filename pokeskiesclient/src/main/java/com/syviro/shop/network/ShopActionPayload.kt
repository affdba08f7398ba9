/*
 * Carries one action from the shop screen to the server as a packet payload. The companion holds
 * the action codes, the AMOUNT_MAX marker, the "ultrashop" type id and the codec. method_56479
 * returns that type so the payload is paired with its codec.
 */
package com.syviro.shop.network

import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * Client → serveur : l'action effectuée depuis l'UI du shop.
 */
data class ShopActionPayload(
    val shopId: String,
    val productId: String,
    val action: Int,
    /** Nombre d'items demandé, ou AMOUNT_MAX. */
    val amount: Int,
) : class_8710 {

    companion object {
        const val ACTION_BUY = 0
        const val ACTION_SELL = 1
        const val ACTION_OPEN_SUB_SHOP = 2
        const val ACTION_BACK = 3
        const val ACTION_PAGE = 4

        /**
         * At -1 it cannot collide with a real item count.
         */
        const val AMOUNT_MAX: Int = -1

        val TYPE = class_8710.class_9154<ShopActionPayload>(
            class_2960.method_60655("ultrashop", "shop_action"),
        )

        /**
         * decode reads the fields in the same order encode writes them: shopId, productId, action,
         * then amount. Changing the order on only one side would misread every packet.
         */
        val STREAM_CODEC: class_9139<class_2540, ShopActionPayload> = object : class_9139<class_2540, ShopActionPayload> {
            override fun decode(buf: class_2540): ShopActionPayload =
                ShopActionPayload(
                    buf.method_10800(256),
                    buf.method_10800(256),
                    buf.method_10816(),
                    buf.method_10816(),
                )

            override fun encode(buf: class_2540, p: ShopActionPayload) {
                // Each string uses the same 256 limit as the matching read in decode.
                buf.method_10788(p.shopId, 256)
                buf.method_10788(p.productId, 256)
                buf.method_10804(p.action)
                buf.method_10804(p.amount)
            }
        }
    }

    override fun method_56479(): class_8710.class_9154<ShopActionPayload> = TYPE
}
