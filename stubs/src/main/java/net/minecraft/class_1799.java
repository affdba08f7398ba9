// Stand-in for Minecraft's ItemStack (net.minecraft.item.ItemStack): an item, a count and its components.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public final class class_1799 {
    public static final class_1799 field_8037 = new class_1799(class_1802.field_8162, 0);

    /** ItemStack.OPTIONAL_PACKET_CODEC: VarInt count (0 = empty), item id, then the set components by raw id. */
    public static final class_9139<class_9129, class_1799> field_49268 = new class_9139<>() {
        @Override
        public class_1799 decode(class_9129 buf) {
            // The item goes as an identifier string and the components as a plain list, where the
            // game sends a registry number and a patch with removals.
            int count = buf.method_10816();
            if (count <= 0) return field_8037;
            class_1799 stack = new class_1799(class_7923.field_41178.method_10223(class_2960.method_60654(buf.method_19772())), count);
            int n = buf.method_10816();
            for (int i = 0; i < n; i++) {
                int rawId = buf.method_10816();
                if (rawId < 0 || rawId >= class_9334.ALL.size()) throw new IllegalStateException("Unknown component type " + rawId);
                putDecoded(stack, class_9334.ALL.get(rawId), buf);
            }
            return stack;
        }

        @Override
        public void encode(class_9129 buf, class_1799 stack) {
            if (stack.method_7960()) {
                buf.method_10804(0);
                return;
            }
            buf.method_10804(stack.count);
            buf.method_10814(class_7923.field_41178.method_10221(stack.item).toString());
            buf.method_10804(stack.components.size());
            for (Map.Entry<class_9331<?>, Object> e : stack.components.entrySet()) {
                buf.method_10804(class_9334.ALL.indexOf(e.getKey()));
                encodeValue(e.getKey(), buf, e.getValue());
            }
        }
    };

    private final class_1792 item;
    private final int count;
    private final Map<class_9331<?>, Object> components = new LinkedHashMap<>();

    public class_1799(class_1792 item) {
        this(item, 1);
    }

    public class_1799(class_1792 item, int count) {
        this.item = item;
        this.count = count;
    }

    private static <T> void putDecoded(class_1799 stack, class_9331<T> type, class_9129 buf) {
        stack.method_57379(type, type.codec().decode(buf));
    }

    @SuppressWarnings("unchecked")
    private static <T> void encodeValue(class_9331<T> type, class_9129 buf, Object value) {
        type.codec().encode(buf, (T) value);
    }

    public class_1792 method_7909() { return item; }

    public int method_7947() { return count; }

    public boolean method_7960() { return this == field_8037 || item == class_1802.field_8162 || count <= 0; }

    @SuppressWarnings("unchecked")
    public <T> T method_57824(class_9331<T> type) { return (T) components.get(type); }

    @SuppressWarnings("unchecked")
    public <T> T method_57379(class_9331<T> type, T value) { return (T) components.put(type, value); }

    public void method_57366(class_9326 changes) { components.putAll(changes.changes); }

    /** The custom name, else the item name component, else the item's own name. */
    public class_2561 method_7964() {
        class_2561 name = method_57824(class_9334.field_49631);
        if (name == null) name = method_57824(class_9334.field_50239);
        return name != null ? name : class_2561.method_43471(item.method_7876());
    }

    /**
     * Brackets only here; the game's hoverable text also takes the rarity colour and a hover event
     * that shows the stack.
     */
    public class_2561 method_7954() {
        return class_2561.method_43473().method_10852(class_2561.method_43470("[")).method_10852(method_7964()).method_10852(class_2561.method_43470("]"));
    }

    /**
     * Always empty in this stub; the game gives tooltip data for some items, such as bundles.
     */
    public Optional<Object> method_32347() { return Optional.empty(); }

    public class_1799 method_7972() {
        if (method_7960()) return field_8037;
        class_1799 copy = new class_1799(item, count);
        copy.components.putAll(components);
        return copy;
    }
}
