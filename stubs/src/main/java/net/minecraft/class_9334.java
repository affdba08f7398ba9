// Stand-in for Minecraft's DataComponentTypes (net.minecraft.component.DataComponentTypes): the components the mod reads, with their wire codecs.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

public final class class_9334 {
    /** In the order of their raw ids on the wire. */
    static final List<class_9331<?>> ALL = new ArrayList<>();

    /**
     * ALL holds only these five types, so their list positions are not the game's raw component
     * ids.
     */
    public static final class_9331<class_2561> field_49631 = register("custom_name", class_8824.field_49666);

    public static final class_9331<class_2561> field_50239 = register("item_name", class_8824.field_49666);

    public static final class_9331<class_9280> field_49637 = register("custom_model_data", new class_9139<>() {
        @Override
        public class_9280 decode(class_9129 buf) { return new class_9280(buf.method_10816()); }

        @Override
        public void encode(class_9129 buf, class_9280 value) { buf.method_10804(value.comp_2382()); }
    });

    public static final class_9331<class_9290> field_49632 = register("lore", new class_9139<>() {
        @Override
        public class_9290 decode(class_9129 buf) {
            // The line count has no cap here, unlike the game's lore codec, which refuses more
            // than 256 lines.
            int n = buf.method_10816();
            List<class_2561> lines = new ArrayList<>(n);
            for (int i = 0; i < n; i++) lines.add(class_8824.field_49666.decode(buf));
            return new class_9290(lines);
        }

        @Override
        public void encode(class_9129 buf, class_9290 value) {
            buf.method_10804(value.comp_2400().size());
            for (class_2561 line : value.comp_2400()) class_8824.field_49666.encode(buf, line);
        }
    });

    public static final class_9331<class_9296> field_49617 = register("profile", new class_9139<>() {
        @Override
        public class_9296 decode(class_9129 buf) {
            // Only the name and id travel here; the game's profile codec also carries the property
            // map.
            Optional<String> name = buf.readBoolean() ? Optional.of(buf.method_10800(16)) : Optional.empty();
            Optional<UUID> id = buf.readBoolean() ? Optional.of(buf.method_10790()) : Optional.empty();
            return new class_9296(name, id);
        }

        @Override
        public void encode(class_9129 buf, class_9296 value) {
            buf.method_52964(value.comp_2410().isPresent());
            value.comp_2410().ifPresent(name -> buf.method_10788(name, 16));
            buf.method_52964(value.comp_2411().isPresent());
            value.comp_2411().ifPresent(buf::method_10797);
        }
    });

    private class_9334() {
    }

    private static <T> class_9331<T> register(String name, class_9139<class_9129, T> codec) {
        class_9331<T> type = new class_9331<>("minecraft:" + name, codec);
        ALL.add(type);
        return type;
    }
}
