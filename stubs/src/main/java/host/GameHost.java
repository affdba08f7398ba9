// The stand-in host: starts the mods as Fabric would, then plays the game's part (server bytes in, ticks, frames, input) for the example and the tests.
package host;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import io.netty.buffer.Unpooled;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import javax.imageio.ImageIO;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_304;
import net.minecraft.class_3414;
import net.minecraft.class_3965;
import net.minecraft.class_3966;
import net.minecraft.class_437;
import net.minecraft.class_746;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public final class GameHost {
    /** One config folder a run: the mods read it once, at their first use. */
    private static Path configDir;

    private final class_310 client;
    private CommandDispatcher<FabricClientCommandSource> commands;
    private double mouseX = -1;
    private double mouseY = -1;
    private class_332 lastFrame;

    private GameHost(class_310 client) {
        this.client = client;
    }

    /** Starts the game with an 854×480 window (the game's default). */
    public static GameHost start() { return start(854, 480); }

    /** A fresh game: empty registries and events, a new client with its world and player, then every mod's client entrypoints. */
    public static synchronized GameHost start(int framebufferWidth, int framebufferHeight) {
        System.setProperty("java.awt.headless", "true");
        Event.clearAll();
        PayloadTypeRegistry.clearAll();
        ClientPlayNetworking.clearAll();
        FabricLoaderImpl.INSTANCE.setConfigDir(configDir());
        GameHost host = new GameHost(class_310.createForHost(framebufferWidth, framebufferHeight));
        try {
            FabricLoaderImpl.INSTANCE.loadClientMods();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("A client entrypoint could not be started", e);
        }
        // Fabric registers client commands once the player joins.
        host.commands = new CommandDispatcher<>();
        ClientCommandRegistrationCallback.EVENT.invoker().register(host.commands, null);
        return host;
    }

    /** The loader's config folder for this run (a temporary folder unless -Dhost.configDir names one). */
    public static synchronized Path configDir() {
        if (configDir == null) {
            try {
                String named = System.getProperty("host.configDir");
                configDir = named != null ? Files.createDirectories(Path.of(named)) : Files.createTempDirectory("pokeskies-config");
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return configDir;
    }

    public class_310 client() { return client; }

    public class_437 screen() { return client.field_1755; }

    public List<String> modIds() { return FabricLoaderImpl.INSTANCE.modIds(); }

    // ── The connection ───────────────────────────────────────────────────

    /** The server sends a payload: the bytes it wrote are decoded by the registered S2C codec and handed to the receiver. */
    public void receive(String id, Consumer<class_9129> serverWrites) {
        class_9129 buf = new class_9129(Unpooled.buffer());
        serverWrites.accept(buf);
        byte[] bytes = new byte[buf.readableBytes()];
        buf.unwrap().readBytes(bytes);
        receive(id, bytes);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void receive(String id, byte[] bytes) {
        class_2960 identifier = class_2960.method_60654(id);
        class_9139<? super class_9129, ? extends class_8710> codec = PayloadTypeRegistry.playS2C().get(identifier);
        if (codec == null) throw new IllegalArgumentException("Unknown custom payload " + identifier + " (not registered for play_s2c)");
        class_9129 buf = new class_9129(Unpooled.wrappedBuffer(bytes));
        class_8710 payload = codec.decode(buf);
        if (buf.readableBytes() > 0) {
            throw new IllegalStateException("Payload " + identifier + " was larger than expected, found " + buf.readableBytes() + " bytes extra");
        }
        ClientPlayNetworking.PlayPayloadHandler handler = ClientPlayNetworking.receiverForHost(identifier);
        if (handler == null) return; // no receiver: the game drops it
        handler.receive(payload, new ClientPlayNetworking.Context() {
            @Override
            public class_310 client() { return client; }

            @Override
            public class_746 player() { return client.field_1724; }
        });
    }

    /** Every payload the client sent, decoded as the server reads it. */
    public List<class_8710> sent() {
        List<class_8710> out = new ArrayList<>();
        for (ClientPlayNetworking.Sent sent : ClientPlayNetworking.sentForHost()) {
            class_9139<? super class_9129, ? extends class_8710> codec = PayloadTypeRegistry.playC2S().get(sent.id());
            out.add(codec.decode(new class_9129(Unpooled.wrappedBuffer(sent.bytes()))));
        }
        return out;
    }

    /** The sent payloads of one kind. */
    public <T extends class_8710> List<T> sent(Class<T> type) {
        List<T> out = new ArrayList<>();
        for (class_8710 payload : sent()) if (type.isInstance(payload)) out.add(type.cast(payload));
        return out;
    }

    /** The ids of the sent payloads, in order. */
    public List<String> sentIds() {
        List<String> out = new ArrayList<>();
        for (ClientPlayNetworking.Sent sent : ClientPlayNetworking.sentForHost()) out.add(sent.id().toString());
        return out;
    }

    /** Chat commands the player sent to the server (without the slash). */
    public List<String> chatCommands() { return client.method_1562().chatCommands; }

    /** Sounds played, in order. */
    public List<class_3414> sounds() { return client.method_1483().played; }

    /** Messages shown above the hotbar. */
    public List<String> actionBar() {
        List<String> out = new ArrayList<>();
        for (class_2561 text : client.field_1724.actionBar) out.add(text.getString());
        return out;
    }

    // ── Time and frames ──────────────────────────────────────────────────

    public void tick() { client.tick(); }

    public void tick(int times) { for (int i = 0; i < times; i++) client.tick(); }

    /** Draws one frame at the mouse's place. */
    public class_332 frame() {
        lastFrame = client.renderFrame((int) mouseX, (int) mouseY, 0f);
        return lastFrame;
    }

    /** The strings of a newly drawn frame. */
    public List<String> frameStrings() { return frame().strings(); }

    /** The newly drawn frame's strings as one text, a line each. */
    public String frameText() { return String.join("\n", frameStrings()); }

    public void saveFrame(Path png) {
        BufferedImage image = (lastFrame != null ? lastFrame : frame()).image();
        try {
            if (png.getParent() != null) Files.createDirectories(png.getParent());
            ImageIO.write(image, "png", png.toFile());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // ── Input, in the GUI's scaled coordinates ───────────────────────────

    /** The mouse moves: the game draws frames meanwhile, so the screen sees where it is (hover) before any click. */
    public void moveMouse(double x, double y) {
        mouseX = x;
        mouseY = y;
        frame();
    }

    /** A press and a release of a mouse button at (x, y): 0 left, 1 right, 2 middle. */
    public void click(double x, double y, int button) {
        press(x, y, button);
        release(x, y, button);
    }

    public void click(double x, double y) { click(x, y, 0); }

    /** Where a string is drawn in a new frame: the first drawn exactly so, else the first that contains it. */
    public class_332.DrawnText find(String label) {
        List<class_332.DrawnText> texts = frame().texts();
        for (class_332.DrawnText t : texts) if (t.text().trim().equals(label)) return t;
        for (class_332.DrawnText t : texts) if (t.text().contains(label)) return t;
        throw new IllegalStateException("\"" + label + "\" is not drawn; drawn: " + frame().strings());
    }

    /** Clicks the middle of a drawn string (a button's label, a card's name). */
    public void clickText(String label, int button) {
        class_332.DrawnText t = find(label);
        click(t.x() + t.width() / 2.0, t.y() + t.height() / 2.0, button);
    }

    public void clickText(String label) { clickText(label, 0); }

    /** Moves the mouse over the middle of a drawn string. */
    public void hoverText(String label) {
        class_332.DrawnText t = find(label);
        moveMouse(t.x() + t.width() / 2.0, t.y() + t.height() / 2.0);
    }

    public void press(double x, double y, int button) {
        moveMouse(x, y);
        if (screen() != null) screen().method_25402(x, y, button);
    }

    public void release(double x, double y, int button) {
        moveMouse(x, y);
        if (screen() != null) screen().method_25406(x, y, button);
    }

    /** Press at (x, y), drag to (toX, toY) in one step, release. */
    public void drag(double x, double y, double toX, double toY, int button) {
        press(x, y, button);
        moveMouse(toX, toY);
        if (screen() != null) screen().method_25403(toX, toY, button, toX - x, toY - y);
        release(toX, toY, button);
    }

    public void scroll(double x, double y, double amount) {
        moveMouse(x, y);
        if (screen() != null) screen().method_25401(x, y, 0, amount);
    }

    /** A key press (GLFW key code) with the modifiers held (GLFW mod bits). */
    public void key(int keyCode, int modifiers) {
        if (screen() != null) screen().method_25404(keyCode, 0, modifiers);
    }

    public void key(int keyCode) { key(keyCode, 0); }

    /** A key held down or let go (GLFW key code), as Screen.hasShiftDown reads it from the window. */
    public void holdKey(int keyCode, boolean down) { client.method_22683().setKeyDown(keyCode, down); }

    /** The key of a registered key binding is pressed once (bindings are named by their translation key). */
    public void pressKeyBinding(String translationKey) {
        for (class_304 binding : KeyBindingHelper.registered()) {
            if (binding.method_1431().equals(translationKey)) {
                binding.press();
                return;
            }
        }
        throw new IllegalArgumentException("No key binding " + translationKey);
    }

    /** The crosshair rests on an entity (null: on nothing). */
    public void aimAt(class_1297 entity) { client.field_1692 = entity; }

    /** A right-click on an entity with the main hand: Fabric's use-entity callbacks answer. */
    public class_1269 useEntity(class_1297 entity) {
        return UseEntityCallback.EVENT.invoker().interact(client.field_1724, client.field_1687, class_1268.field_5808, entity, new class_3966(entity));
    }

    /** A right-click on a block's face with the main hand: Fabric's use-block callbacks answer. */
    public class_1269 useBlock(class_2338 pos, class_2350 side) {
        return UseBlockCallback.EVENT.invoker().interact(client.field_1724, client.field_1687, class_1268.field_5808, new class_3965(pos, side));
    }

    /** Characters typed, one after the other. */
    public void type(String text) {
        if (screen() == null) return;
        for (char c : text.toCharArray()) screen().method_25400(c, 0);
    }

    /** A chat line typed as "/command …": a client command runs here; any other goes to the server. */
    public void command(String line) {
        String input = line.startsWith("/") ? line.substring(1) : line;
        String root = input.split(" ", 2)[0];
        if (commands.getRoot().getChild(root) == null) {
            client.method_1562().method_45730(input);
            return;
        }
        try {
            commands.execute(input, client.commandSourceForHost());
        } catch (CommandSyntaxException e) {
            client.field_1724.chat.add(class_2561.method_43470(e.getMessage()));
        }
    }
}
