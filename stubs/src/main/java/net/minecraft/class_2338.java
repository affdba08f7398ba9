// Stand-in for Minecraft's BlockPos (net.minecraft.util.math.BlockPos): a block's integer coordinates.
package net.minecraft;

public record class_2338(int x, int y, int z) {
    private static final int XZ_BITS = 26;
    private static final int Y_BITS = 12;

    /** BlockPos.asLong: x and z in 26 bits, y in 12, as the game packs them. */
    public long method_10063() {
        return ((long) x & ((1L << XZ_BITS) - 1)) << (XZ_BITS + Y_BITS)
                | ((long) z & ((1L << XZ_BITS) - 1)) << Y_BITS
                | ((long) y & ((1L << Y_BITS) - 1));
    }

    /** BlockPos.fromLong. */
    public static class_2338 method_10092(long packed) {
        int x = (int) (packed << 64 - XZ_BITS - Y_BITS - XZ_BITS >> 64 - XZ_BITS);
        int y = (int) (packed << 64 - Y_BITS >> 64 - Y_BITS);
        int z = (int) (packed << 64 - Y_BITS - XZ_BITS >> 64 - XZ_BITS);
        return new class_2338(x, y, z);
    }

    /** BlockPos.offset: the neighbour on that side. */
    public class_2338 method_10093(class_2350 direction) {
        return new class_2338(x + direction.offsetX, y + direction.offsetY, z + direction.offsetZ);
    }
}
