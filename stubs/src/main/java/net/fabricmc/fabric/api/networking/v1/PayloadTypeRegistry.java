// Stand-in for Fabric API's PayloadTypeRegistry (net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry): each payload id with its codec, per direction.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public final class PayloadTypeRegistry<B> {
    private static final PayloadTypeRegistry<class_9129> PLAY_S2C = new PayloadTypeRegistry<>("play_s2c");
    private static final PayloadTypeRegistry<class_9129> PLAY_C2S = new PayloadTypeRegistry<>("play_c2s");

    private final String side;
    private final Map<class_2960, class_9139<? super B, ? extends class_8710>> codecs = new HashMap<>();

    private PayloadTypeRegistry(String side) {
        this.side = side;
    }

    public static PayloadTypeRegistry<class_9129> playS2C() { return PLAY_S2C; }

    public static PayloadTypeRegistry<class_9129> playC2S() { return PLAY_C2S; }

    /** Registers the codec of a payload id; a second registration of one id fails, as in Fabric. */
    public synchronized <T extends class_8710> void register(class_8710.class_9154<T> id, class_9139<? super B, T> codec) {
        if (codecs.containsKey(id.id())) {
            throw new IllegalArgumentException(String.format("Packet type %s is already registered in %s!", id.id(), side));
        }
        codecs.put(id.id(), codec);
    }

    /** The codec of an id, or null where it was never registered. */
    public synchronized class_9139<? super B, ? extends class_8710> get(class_2960 id) { return codecs.get(id); }

    /** The ids registered in this direction. */
    public synchronized java.util.Set<class_2960> ids() { return new java.util.TreeSet<>(codecs.keySet()); }

    /** The host's fresh start: both directions forget their ids. */
    public static void clearAll() {
        synchronized (PLAY_S2C) { PLAY_S2C.codecs.clear(); }
        synchronized (PLAY_C2S) { PLAY_C2S.codecs.clear(); }
    }
}
