// Stand-in for Fabric API's ClientPlayNetworking (net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking): receivers of server payloads, and sending to the server.
package net.fabricmc.fabric.api.client.networking.v1;

import io.netty.buffer.Unpooled;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_746;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public final class ClientPlayNetworking {
    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();
    private static final List<Sent> SENT = new ArrayList<>();

    private ClientPlayNetworking() {
    }

    /** Registers the receiver of a server payload; false where the id already has one. Its type must be registered first. */
    public static synchronized <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        if (PayloadTypeRegistry.playS2C().get(type.id()) == null) {
            throw new IllegalArgumentException("Cannot register handler as no payload type has been registered with name \"" + type.id() + "\" for play_s2c");
        }
        if (RECEIVERS.containsKey(type.id())) return false;
        RECEIVERS.put(type.id(), handler);
        return true;
    }

    /** Encodes the payload with its registered client-to-server codec and sends it. */
    @SuppressWarnings("unchecked")
    public static void send(class_8710 payload) {
        class_2960 id = payload.method_56479().id();
        class_9139<? super class_9129, ? extends class_8710> codec = PayloadTypeRegistry.playC2S().get(id);
        if (codec == null) throw new IllegalArgumentException("Payload " + id + " is not registered for play_c2s");
        class_9129 buf = new class_9129(Unpooled.buffer());
        ((class_9139<class_9129, class_8710>) codec).encode(buf, payload);
        byte[] bytes = new byte[buf.readableBytes()];
        buf.unwrap().readBytes(bytes);
        synchronized (ClientPlayNetworking.class) {
            SENT.add(new Sent(id, bytes));
        }
    }

    /** What the client sent, as the server gets it: the id and the bytes. */
    public record Sent(class_2960 id, byte[] bytes) {
    }

    /** The host's side of the connection: the payloads sent so far. */
    public static synchronized List<Sent> sentForHost() { return new ArrayList<>(SENT); }

    /** The host's side of the connection: the receiver of an id, or null. */
    public static synchronized PlayPayloadHandler<?> receiverForHost(class_2960 id) { return RECEIVERS.get(id); }

    /** The host's fresh start. */
    public static synchronized void clearAll() {
        RECEIVERS.clear();
        SENT.clear();
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public interface Context {
        class_310 client();

        class_746 player();
    }
}
