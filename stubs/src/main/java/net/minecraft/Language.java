// Stand-in for Minecraft's Language (net.minecraft.util.Language): translations from the small file stubs/…/lang.json; the key itself where none.
package net.minecraft;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class Language {
    private static Map<String, String> translations;

    private Language() {
    }

    public static synchronized String get(String key) {
        if (translations == null) {
            translations = new HashMap<>();
            // Minecraft loads language assets; this stub reads only /stubs/lang.json, and without
            // it every key returns itself.
            try (InputStream in = Language.class.getResourceAsStream("/stubs/lang.json")) {
                if (in != null) {
                    translations = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
                            new TypeToken<Map<String, String>>() { }.getType());
                }
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return translations.getOrDefault(key, key);
    }
}
