/*
 * Marks a server signal with id husktowns:open_create that carries no fields. Decoding ignores any
 * bytes still in the buffer and returns a new instance, and encoding always throws, so the client
 * can only receive this payload.
 */
package com.syviro.towns.network

import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

class OpenCreateTownPayload : class_8710 {
    override fun method_56479(): class_8710.class_9154<OpenCreateTownPayload> = TYPE

    companion object {
        val TYPE: class_8710.class_9154<OpenCreateTownPayload> =
            class_8710.class_9154(class_2960.method_60655("husktowns", "open_create"))

        val STREAM_CODEC: class_9139<class_2540, OpenCreateTownPayload> =
            object : class_9139<class_2540, OpenCreateTownPayload> {
                override fun decode(buf: class_2540): OpenCreateTownPayload {
                    // Passes every remaining byte to method_52994 and discards the result, so
                    // stray trailing bytes never affect the empty payload.
                    if (buf.isReadable) buf.method_52994(buf.readableBytes())
                    return OpenCreateTownPayload()
                }

                override fun encode(buf: class_2540, p: OpenCreateTownPayload) {
                    throw UnsupportedOperationException("OpenCreateTownPayload is receive-only on the client")
                }
            }
    }
}
