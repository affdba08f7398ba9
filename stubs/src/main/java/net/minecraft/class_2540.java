// Stand-in for Minecraft's PacketByteBuf (net.minecraft.network.PacketByteBuf): the game's wire format over a netty ByteBuf.
package net.minecraft;

import io.netty.buffer.ByteBuf;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Unlike Minecraft's PacketByteBuf, which is itself a netty ByteBuf, this stub extends nothing and
 * only wraps one, so it has just the reads and writes declared below and forwards each of them to
 * the wrapped buffer.
 */
public class class_2540 {
    private static final int DEFAULT_MAX_STRING_LENGTH = 32767;
    private final ByteBuf parent;

    public class_2540(ByteBuf parent) {
        this.parent = parent;
    }

    public ByteBuf unwrap() { return parent; }

    // ── VarInt / VarLong ─────────────────────────────────────────────────
    public int method_10816() {
        int value = 0;
        int shift = 0;
        byte b;
        do {
            b = parent.readByte();
            value |= (b & 0x7F) << shift;
            shift += 7;
            if (shift > 35) throw new IllegalStateException("VarInt too big");
        } while ((b & 0x80) != 0);
        return value;
    }

    public class_2540 method_10804(int value) {
        while ((value & ~0x7F) != 0) {
            parent.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        parent.writeByte(value);
        return this;
    }

    public long method_10792() {
        long value = 0;
        int shift = 0;
        byte b;
        do {
            b = parent.readByte();
            value |= (long) (b & 0x7F) << shift;
            shift += 7;
            if (shift > 70) throw new IllegalStateException("VarLong too big");
        } while ((b & 0x80) != 0);
        return value;
    }

    public class_2540 method_10791(long value) {
        while ((value & ~0x7FL) != 0) {
            parent.writeByte((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        parent.writeByte((int) value);
        return this;
    }

    // ── Strings: VarInt byte length, then UTF-8 ─────────────────────────
    public String method_10800(int maxLength) {
        int maxBytes = maxLength * 3;
        int length = method_10816();
        // A string that is too long, has a negative length or runs past the buffer fails with
        // IllegalStateException here, where Minecraft's string decoding throws netty's
        // DecoderException.
        if (length > maxBytes) {
            throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed (" + length + " > " + maxBytes + ")");
        }
        if (length < 0) throw new IllegalStateException("The received encoded string buffer length is less than zero! Weird string!");
        if (length > parent.readableBytes()) {
            throw new IllegalStateException("Not enough bytes in buffer, expected " + length + ", but got " + parent.readableBytes());
        }
        String s = parent.toString(parent.readerIndex(), length, StandardCharsets.UTF_8);
        parent.skipBytes(length);
        if (s.length() > maxLength) {
            throw new IllegalStateException("The received string length is longer than maximum allowed (" + s.length() + " > " + maxLength + ")");
        }
        return s;
    }

    public String method_19772() { return method_10800(DEFAULT_MAX_STRING_LENGTH); }

    public class_2540 method_10788(String s, int maxLength) {
        // A string that is too long to write fails with IllegalStateException here, where
        // Minecraft throws netty's EncoderException.
        if (s.length() > maxLength) {
            throw new IllegalStateException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        }
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        if (bytes.length > maxLength * 3) {
            throw new IllegalStateException("String too big (was " + bytes.length + " bytes encoded, max " + maxLength * 3 + ")");
        }
        method_10804(bytes.length);
        parent.writeBytes(bytes);
        return this;
    }

    public class_2540 method_10814(String s) { return method_10788(s, DEFAULT_MAX_STRING_LENGTH); }

    // ── UUID and BlockPos ────────────────────────────────────────────────
    public UUID method_10790() { return new UUID(parent.readLong(), parent.readLong()); }

    public class_2540 method_10797(UUID uuid) {
        parent.writeLong(uuid.getMostSignificantBits());
        parent.writeLong(uuid.getLeastSignificantBits());
        return this;
    }

    public class_2338 method_10811() { return class_2338.method_10092(parent.readLong()); }

    public class_2540 method_10807(class_2338 pos) {
        parent.writeLong(pos.method_10063());
        return this;
    }

    // ── ByteBuf reads and writes ─────────────────────────────────────────
    public boolean readBoolean() { return parent.readBoolean(); }
    public byte readByte() { return parent.readByte(); }
    public int readInt() { return parent.readInt(); }
    public long readLong() { return parent.readLong(); }
    public float readFloat() { return parent.readFloat(); }
    public double readDouble() { return parent.readDouble(); }
    public int readableBytes() { return parent.readableBytes(); }
    public boolean isReadable() { return parent.isReadable(); }

    public class_2540 method_52964(boolean value) { parent.writeBoolean(value); return this; }
    public class_2540 method_52997(int value) { parent.writeByte(value); return this; }
    public class_2540 method_53002(int value) { parent.writeInt(value); return this; }
    public class_2540 method_52974(long value) { parent.writeLong(value); return this; }
    public class_2540 method_52941(float value) { parent.writeFloat(value); return this; }
    public class_2540 method_52940(double value) { parent.writeDouble(value); return this; }
    public class_2540 method_52994(int length) { parent.skipBytes(length); return this; }
}
