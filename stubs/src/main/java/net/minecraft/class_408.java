// Stand-in for Minecraft's ChatScreen (net.minecraft.client.gui.screen.ChatScreen): the open chat (typed commands are run by the host).
package net.minecraft;

public class class_408 extends class_437 {
    public class_408(String originalChatText) {
        super(class_2561.method_43471("chat_screen.title"));
    }

    @Override
    public boolean method_25421() { return false; }
}
