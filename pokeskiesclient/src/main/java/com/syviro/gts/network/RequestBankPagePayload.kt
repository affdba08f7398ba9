/*
 * Asks the server for one page of the GTS bank, sent under gts:request_bank_page. The codec writes
 * the page number alone and reads it back the same way, so that single int is the whole payload on
 * the wire.
 */
package com.syviro.gts.network

import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

data class RequestBankPagePayload(
    val page: Int
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<RequestBankPagePayload> = TYPE

    companion object {
        val TYPE: class_8710.class_9154<RequestBankPagePayload> =
            class_8710.class_9154(class_2960.method_60655("gts", "request_bank_page"))

        val STREAM_CODEC: class_9139<class_2540, RequestBankPagePayload> =
            object : class_9139<class_2540, RequestBankPagePayload> {
                override fun decode(buf: class_2540): RequestBankPagePayload {
                    return RequestBankPagePayload(buf.method_10816())
                }

                override fun encode(buf: class_2540, payload: RequestBankPagePayload) {
                    buf.method_10804(payload.page)
                }
            }
    }
}
