// Stand-in for Minecraft's ComponentChanges (net.minecraft.component.ComponentChanges): components to set on a stack.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public final class class_9326 {
    final Map<class_9331<?>, Object> changes;

    private class_9326(Map<class_9331<?>, Object> changes) {
        this.changes = changes;
    }

    public static class_9327 method_57841() { return new class_9327(); }

    /** ComponentChanges.Builder. */
    public static final class class_9327 {
        private final Map<class_9331<?>, Object> changes = new LinkedHashMap<>();

        /**
         * This stub's builder only sets values; Minecraft's can also mark a component removed.
         */
        public <T> class_9327 method_57854(class_9331<T> type, T value) {
            changes.put(type, value);
            return this;
        }

        public class_9326 method_57852() { return new class_9326(new LinkedHashMap<>(changes)); }
    }
}
