// Stand-in for Minecraft's MinecraftClient (net.minecraft.client.MinecraftClient): the one client, with its window, options, world, player and connection; the host ticks it and renders frames.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.minecraft.MinecraftSessionService;
import java.awt.image.BufferedImage;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.Executor;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;

public class class_310 implements Executor, class_3678 {
    private static class_310 instance;

    /** world */
    public class_638 field_1687;
    /** options */
    public final class_315 field_1690;
    /** targetedEntity */
    public class_1297 field_1692;
    /** player */
    public class_746 field_1724;
    /** currentScreen */
    public class_437 field_1755;
    /** textRenderer */
    public final class_327 field_1772;
    private final class_1041 window;
    private final class_1071 skinProvider = new class_1071();
    /** Offline: the session server is never reached, so no profile is found. */
    private final MinecraftSessionService sessionService = (profileId, requireSecure) -> null;
    private class_634 networkHandler;
    private class_1144 soundManager;

    private class_310(int framebufferWidth, int framebufferHeight) {
        this.window = new class_1041(framebufferWidth, framebufferHeight);
        this.field_1690 = new class_315(this);
        this.field_1772 = new class_327();
    }

    /**
     * A fresh client becomes the instance: the window at the GUI scale the options give (auto), a world, a network
     * handler and the player "Player" (offline UUID) in the world.
     */
    public static class_310 createForHost(int framebufferWidth, int framebufferHeight) {
        class_310 client = new class_310(framebufferWidth, framebufferHeight);
        instance = client;
        client.window.method_15997(client.window.method_4476(client.field_1690.method_42474().method_41753(), client.method_1573()));
        client.field_1687 = new class_638();
        client.networkHandler = new class_634(client);
        String name = "Player";
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        client.field_1724 = new class_746(client.field_1687, new GameProfile(id, name), client.networkHandler);
        client.field_1687.addEntity(client.field_1724);
        return client;
    }

    /** getInstance */
    public static class_310 method_1551() { return instance; }

    /** One client tick: the open screen's tick, then the END_CLIENT_TICK listeners. */
    public void tick() {
        if (field_1755 != null) field_1755.method_25393();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    /**
     * One frame over a new framebuffer-sized image, drawn in GUI coordinates: the HUD callbacks first (as the in-game
     * HUD), then the open screen on top. The mouse is in GUI coordinates.
     */
    public class_332 renderFrame(int mouseX, int mouseY, float delta) {
        BufferedImage image = new BufferedImage(window.method_4489(), window.method_4506(), BufferedImage.TYPE_INT_ARGB);
        class_332 context = new class_332(image, window.method_4495());
        HudRenderCallback.EVENT.invoker().onHudRender(context, ignoreFreeze -> delta);
        context.method_51452();
        if (field_1755 != null) {
            field_1755.method_25394(context, mouseX, mouseY, delta);
            context.method_51452();
        }
        return context;
    }

    /** The host's thread is the client thread: the task runs at once. */
    @Override
    public void execute(Runnable task) {
        task.run();
    }

    /** setScreen: the new screen becomes current, then is initialised at the scaled window size; null clears it. */
    public void method_1507(class_437 screen) {
        field_1755 = screen;
        if (screen != null) screen.method_25423(this, window.method_4486(), window.method_4502());
    }

    /** onResolutionChanged: the scale the options give again, and the open screen resized to it. */
    @Override
    public void method_15993() {
        window.method_15997(window.method_4476(field_1690.method_42474().method_41753(), method_1573()));
        if (field_1755 != null) field_1755.method_25410(this, window.method_4486(), window.method_4502());
    }

    /** The source client commands typed here run as: an error goes to the player's chat, as Fabric shows it. */
    public FabricClientCommandSource commandSourceForHost() {
        return message -> field_1724.method_7353(message, false);
    }

    /** getWindow */
    public class_1041 method_22683() { return window; }

    /** getNetworkHandler */
    public class_634 method_1562() { return networkHandler; }

    /** getSoundManager */
    public class_1144 method_1483() {
        if (soundManager == null) soundManager = new class_1144();
        return soundManager;
    }

    /** getSessionService */
    public MinecraftSessionService method_1495() { return sessionService; }

    /** getSkinProvider */
    public class_1071 method_1582() { return skinProvider; }

    /** forcesUnicodeFont: the option is off. */
    public boolean method_1573() { return false; }
}
