// Stand-in for the JSON form of Minecraft's Text (the game's TextCodecs): text, translate/with, color, bold, italic, extra.
package net.minecraft;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

final class TextJson {
    private TextJson() {
    }

    static String toJson(class_2561 text) { return toElement(text).toString(); }

    static JsonElement toElement(class_2561 text) {
        JsonObject o = new JsonObject();
        if (!(text instanceof class_5250 m)) {
            o.addProperty("text", text.getString());
            return o;
        }
        if (m.key != null) {
            o.addProperty("translate", m.key);
            if (m.args.length > 0) {
                JsonArray with = new JsonArray();
                for (Object arg : m.args) with.add(arg instanceof class_2561 t ? toElement(t) : new JsonPrimitive(String.valueOf(arg)));
                o.add("with", with);
            }
        } else {
            o.addProperty("text", m.literal);
        }
        class_2583 style = m.method_10866();
        // Every color is written as #RRGGBB, whereas the game writes a color that matches a named
        // formatting color by its name, such as "red".
        if (style.color() != null) o.addProperty("color", String.format("#%06X", style.color()));
        if (style.bold() != null) o.addProperty("bold", style.bold());
        if (style.italic() != null) o.addProperty("italic", style.italic());
        if (!m.siblings.isEmpty()) {
            JsonArray extra = new JsonArray();
            for (class_2561 sibling : m.siblings) extra.add(toElement(sibling));
            o.add("extra", extra);
        }
        return o;
    }

    static class_5250 fromJson(String json) { return fromElement(JsonParser.parseString(json)); }

    static class_5250 fromElement(JsonElement e) {
        if (e.isJsonPrimitive()) return class_5250.literal(e.getAsString());
        if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            class_5250 first = fromElement(a.get(0));
            for (int i = 1; i < a.size(); i++) first.method_10852(fromElement(a.get(i)));
            return first;
        }
        JsonObject o = e.getAsJsonObject();
        class_5250 text;
        if (o.has("translate")) {
            JsonArray with = o.has("with") ? o.getAsJsonArray("with") : new JsonArray();
            Object[] args = new Object[with.size()];
            for (int i = 0; i < args.length; i++) {
                JsonElement arg = with.get(i);
                args[i] = arg.isJsonPrimitive() ? arg.getAsString() : fromElement(arg);
            }
            text = class_5250.translatable(o.get("translate").getAsString(), args);
        } else if (o.has("text")) {
            text = class_5250.literal(o.get("text").getAsString());
        } else {
            // Keybind, score, selector and nbt contents, which the game's codec reads, throw here.
            throw new IllegalArgumentException("Don't know how to turn " + o + " into a Component");
        }
        class_2583 style = class_2583.field_24360;
        if (o.has("color")) style = style.method_36139(parseColor(o.get("color").getAsString()));
        if (o.has("bold")) style = style.method_10982(o.get("bold").getAsBoolean());
        if (o.has("italic")) style = style.method_10978(o.get("italic").getAsBoolean());
        text.method_10862(style);
        if (o.has("extra")) for (JsonElement sibling : o.getAsJsonArray("extra")) text.method_10852(fromElement(sibling));
        return text;
    }

    private static int parseColor(String color) {
        if (color.startsWith("#")) return Integer.parseInt(color.substring(1), 16);
        return switch (color) {
            case "black" -> 0x000000; case "dark_blue" -> 0x0000AA; case "dark_green" -> 0x00AA00;
            case "dark_aqua" -> 0x00AAAA; case "dark_red" -> 0xAA0000; case "dark_purple" -> 0xAA00AA;
            case "gold" -> 0xFFAA00; case "gray" -> 0xAAAAAA; case "dark_gray" -> 0x555555;
            case "blue" -> 0x5555FF; case "green" -> 0x55FF55; case "aqua" -> 0x55FFFF;
            case "red" -> 0xFF5555; case "light_purple" -> 0xFF55FF; case "yellow" -> 0xFFFF55;
            case "white" -> 0xFFFFFF;
            default -> throw new IllegalArgumentException("Unknown color " + color);
        };
    }
}
