/*
 * Carries a request to withdraw one bank entry, named by its id string, under the payload type
 * "gts:withdraw_bank". Its codec writes and reads only that string, with a cap of 256 on both
 * sides.
 */
package com.syviro.gts.network

import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

data class WithdrawBankPayload(
    val entryId: String
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<WithdrawBankPayload> = TYPE

    companion object {
        val TYPE: class_8710.class_9154<WithdrawBankPayload> =
            class_8710.class_9154(class_2960.method_60655("gts", "withdraw_bank"))

        val STREAM_CODEC: class_9139<class_2540, WithdrawBankPayload> =
            object : class_9139<class_2540, WithdrawBankPayload> {
                // The 256 cap here must stay equal to the one in encode, or an id that encode
                // accepts could fail to read on the other side.
                override fun decode(buf: class_2540): WithdrawBankPayload {
                    return WithdrawBankPayload(buf.method_10800(256))
                }

                override fun encode(buf: class_2540, payload: WithdrawBankPayload) {
                    buf.method_10788(payload.entryId, 256)
                }
            }
    }
}
