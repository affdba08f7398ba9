/*
 * Reports a click on a ranking category tab as the menu id plus the chosen category key, under the
 * skiesguis:ranking_category_click identifier. Its codec writes the two strings in that order with
 * caps of 256 and 128, and decode reads them back in the same order.
 */
package com.syviro.guis.network

import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * Sent when a category tab in the ranking GUI is clicked.
 */
data class RankingCategoryClickPayload(
    val menuId: String,
    val category: String,
) : class_8710 {

    override fun method_56479() = TYPE

    companion object {
        val TYPE = class_8710.class_9154<RankingCategoryClickPayload>(
            class_2960.method_60655("skiesguis", "ranking_category_click")
        )

        val STREAM_CODEC: class_9139<class_2540, RankingCategoryClickPayload> =
            object : class_9139<class_2540, RankingCategoryClickPayload> {
                override fun decode(buf: class_2540): RankingCategoryClickPayload {
                    val menuId = buf.method_10800(256)
                    // This is read second because encode writes it after menuId, and the 128 cap
                    // matches encode.
                    val category = buf.method_10800(128)
                    return RankingCategoryClickPayload(menuId, category)
                }

                override fun encode(buf: class_2540, payload: RankingCategoryClickPayload) {
                    buf.method_10788(payload.menuId, 256)
                    buf.method_10788(payload.category, 128)
                }
            }
    }
}
