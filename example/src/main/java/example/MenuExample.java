/*
 * Plays the server and the player against the client mods in the test host. It starts the mods,
 * feeds a hand-built payload on skiesguis:open_client_menu and ticks ten times. It then clicks the
 * first drawn item, presses Escape and runs /pokeskieshud, printing the last payload sent and
 * saving a PNG of the frame at each stage. The order matters: the click needs the menu's frame,
 * and each sent().get(size - 1) throws if nothing has been sent yet.
 */
package example;

import host.GameHost;
import java.nio.file.Path;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_8824;
import net.minecraft.class_9129;
import net.minecraft.class_9334;
import org.lwjgl.glfw.GLFW;

/** Plays the host's part: starts the mod, sends it a menu as the server would, clicks, closes, opens the HUD editor. */
public final class MenuExample {
    public static void main(String[] args) {
        GameHost host = GameHost.start();
        System.out.println("Mods loaded: " + host.modIds());

        // The bytes must fit the registered decoder exactly, since GameHost.receive throws when
        // bytes remain after decoding.
        host.receive("skiesguis:open_client_menu", buf -> {
            buf.method_10788("example_menu", 256);
            class_8824.field_49666.encode(buf, class_2561.method_43470("Menu d'exemple"));
            buf.method_10804(3);
            buf.method_10788("grid", 32);
            // The 2 written here is followed by exactly two writeItem calls.
            buf.method_10804(2);
            writeItem(buf, "diamond", 10, new class_1799(class_1802.field_8137), "Étoile du Nord");
            writeItem(buf, "paper", 12, new class_1799(class_1802.field_8407, 3), "Parchemin");
        });
        host.tick(10);
        Path menuPng = Path.of("example-menu.png");
        // frameStrings draws a new frame that saveFrame then reuses, so the PNG shows the printed
        // strings.
        System.out.println("Screen: " + host.screen().getClass().getSimpleName() + ", drawn: " + host.frameStrings());
        host.saveFrame(menuPng);
        System.out.println("Saved " + menuPng.toAbsolutePath());

        class_332.DrawnItem first = host.frame().items().get(0);
        // get(0) throws if the frame drew no item.
        host.click(first.x() + 8, first.y() + 8);
        System.out.println("Sent after the click: " + host.sent().get(host.sent().size() - 1));

        host.key(GLFW.GLFW_KEY_ESCAPE);
        System.out.println("Sent after Escape: " + host.sent().get(host.sent().size() - 1));

        host.command("/pokeskieshud");
        host.tick();
        Path hudPng = Path.of("example-hud-editor.png");
        System.out.println("Screen: " + host.screen().getClass().getSimpleName() + ", drawn: " + host.frameStrings());
        host.saveFrame(hudPng);
        System.out.println("Saved " + hudPng.toAbsolutePath());
    }

    private static void writeItem(class_9129 buf, String key, int slot, class_1799 stack, String name) {
        // The name is set before the stack is encoded, so it travels in the bytes.
        stack.method_57379(class_9334.field_50239, class_2561.method_43470(name));
        buf.method_10788(key, 256);
        buf.method_10804(slot);
        class_1799.field_49268.encode(buf, stack);
    }
}
