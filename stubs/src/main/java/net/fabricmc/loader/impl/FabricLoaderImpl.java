// Stand-in for Fabric Loader itself (net.fabricmc.loader.impl.FabricLoaderImpl): reads every fabric.mod.json on the classpath and calls its client entrypoints.
package net.fabricmc.loader.impl;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;

public final class FabricLoaderImpl implements FabricLoader {
    public static final FabricLoaderImpl INSTANCE = new FabricLoaderImpl();

    private Path configDir = Path.of("config").toAbsolutePath();
    private final List<String> modIds = new ArrayList<>();

    private FabricLoaderImpl() {
    }

    @Override
    public Path getConfigDir() { return configDir; }

    public void setConfigDir(Path configDir) { this.configDir = configDir.toAbsolutePath(); }

    public List<String> modIds() { return List.copyOf(modIds); }

    /** Reads each fabric.mod.json on the classpath and runs its "client" entrypoints, mod after mod. */
    public void loadClientMods() throws IOException, ReflectiveOperationException {
        modIds.clear();
        Enumeration<URL> descriptors = Thread.currentThread().getContextClassLoader().getResources("fabric.mod.json");
        while (descriptors.hasMoreElements()) {
            JsonObject mod;
            try (InputStreamReader in = new InputStreamReader(descriptors.nextElement().openStream(), StandardCharsets.UTF_8)) {
                mod = JsonParser.parseReader(in).getAsJsonObject();
            }
            String env = mod.has("environment") ? mod.get("environment").getAsString() : "*";
            if (!env.equals("*") && !env.equals("client")) continue;
            modIds.add(mod.get("id").getAsString());
            if (!mod.has("entrypoints") || !mod.getAsJsonObject("entrypoints").has("client")) continue;
            // Only "client" entrypoints run here, whereas Fabric Loader runs every mod's "main"
            // entrypoints before any client one.
            for (JsonElement entry : mod.getAsJsonObject("entrypoints").getAsJsonArray("client")) {
                String adapter = "default";
                String value;
                if (entry.isJsonObject()) {
                    adapter = entry.getAsJsonObject().has("adapter") ? entry.getAsJsonObject().get("adapter").getAsString() : adapter;
                    value = entry.getAsJsonObject().get("value").getAsString();
                } else {
                    value = entry.getAsString();
                }
                ((ClientModInitializer) instantiate(adapter, value)).onInitializeClient();
            }
        }
    }

    /** The "kotlin" adapter hands out an object's instance; the default one makes a new instance. */
    private static Object instantiate(String adapter, String value) throws ReflectiveOperationException {
        // The whole value is taken as a class name, so a "Class::member" reference, which Fabric's
        // default adapter accepts, fails here.
        Class<?> type = Class.forName(value, true, Thread.currentThread().getContextClassLoader());
        if (adapter.equals("kotlin")) {
            try {
                return type.getField("INSTANCE").get(null);
            } catch (NoSuchFieldException notAnObject) {
                return type.getConstructor().newInstance();
            }
        }
        if (!adapter.equals("default")) throw new IllegalStateException("Unknown language adapter " + adapter);
        return type.getConstructor().newInstance();
    }
}
