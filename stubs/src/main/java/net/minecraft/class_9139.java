// Stand-in for Minecraft's PacketCodec (net.minecraft.network.codec.PacketCodec): decodes a value from a buffer and encodes it back.
package net.minecraft;

public interface class_9139<B, V> {
    V decode(B buf);

    void encode(B buf, V value);
}
