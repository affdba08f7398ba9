/*
 * Checks when closing a screen sends the menu chat command. A screen reached from the home menu
 * (id menu) sends it on close. Closing the home menu itself, or a screen opened without going
 * through home, sends nothing. started() clears the command list, so only commands from the test
 * body are counted.
 */
package com.syviro.client

import host.GameHost
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_2561
import net.minecraft.class_8824
import net.minecraft.class_9334
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.lwjgl.glfw.GLFW

class MenuReturnTest {

    /** A started game that has ticked once (MenuReturn, a singleton, has seen no screen yet in it). */
    private fun started() = GameHost.start().also { it.tick(); it.chatCommands().clear() }

    /**
     * Opens a one-item grid menu whose item sits at slot 4 and is named Ouvrir; the menu id also
     * serves as its title.
     */
    private fun GameHost.openMenu(menuId: String) {
        receive("skiesguis:open_client_menu") { buf ->
            buf.method_10788(menuId, 256)
            class_8824.field_49666.encode(buf, class_2561.method_43470(menuId))
            buf.method_10804(1)
            buf.method_10788("grid", 32)
            buf.method_10804(1)
            buf.method_10788("open", 256)
            buf.method_10804(4)
            class_1799.field_49268.encode(buf, class_1799(class_1802.field_8407).apply { method_57379(class_9334.field_50239, class_2561.method_43470("Ouvrir")) })
        }
        tick()
    }

    private fun GameHost.escape() {
        key(GLFW.GLFW_KEY_ESCAPE)
        tick()
    }

    @Test
    fun `a screen opened from the home menu sends the command menu when it is closed`() {
        val host = started()
        host.openMenu("menu")
        val item = host.frame().items().last()
        // Clicks the home menu's item; the server then answers with the ranking screen.
        host.click(item.x + 8.0, item.y + 8.0)
        host.receive("skiesguis:open_ranking") { buf ->
            buf.method_10788("top", 256)
            class_8824.field_49666.encode(buf, class_2561.method_43470("Classement"))
            buf.method_10804(0)
            buf.method_10788("money", 128)
            buf.method_10804(0)
            buf.method_10804(0)
            buf.method_52974(0)
        }
        host.tick()
        host.escape()
        assertEquals(listOf("menu"), host.chatCommands())
    }

    @Test
    fun `closing the home menu itself, or a screen after coming back home, sends nothing`() {
        val host = started()
        host.openMenu("menu")
        host.escape()
        host.openMenu("menu")
        host.openMenu("shop")
        host.openMenu("menu")
        // This Escape closes the home menu itself, reopened after the shop, so no command is sent.
        host.escape()
        // This shop opens with no screen before it, so closing it sends nothing either.
        host.openMenu("shop")
        host.escape()
        assertEquals(emptyList<String>(), host.chatCommands())
    }
}
