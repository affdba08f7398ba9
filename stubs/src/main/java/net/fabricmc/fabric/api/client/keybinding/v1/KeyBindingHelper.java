// Stand-in for Fabric API's KeyBindingHelper (net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper): the mod's key bindings, kept by translation key.
package net.fabricmc.fabric.api.client.keybinding.v1;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.class_304;

public final class KeyBindingHelper {
    private static final Map<String, class_304> REGISTERED = new LinkedHashMap<>();

    private KeyBindingHelper() {
    }

    /** Registers the binding under its translation key (a fresh start's registration replaces the old one). */
    public static synchronized class_304 registerKeyBinding(class_304 keyBinding) {
        REGISTERED.put(keyBinding.method_1431(), keyBinding);
        return keyBinding;
    }

    /** The host's view: every binding registered so far, in registration order. */
    public static synchronized Collection<class_304> registered() {
        return Collections.unmodifiableCollection(new java.util.ArrayList<>(REGISTERED.values()));
    }
}
