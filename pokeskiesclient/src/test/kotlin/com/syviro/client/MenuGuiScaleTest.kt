/*
 * Checks that a server menu switches the GUI to the largest scale at which it fits the window, and
 * that the earlier scale returns once the menu closes. The shop menu needs 430×330 and the ranking
 * needs 600×500.
 */
package com.syviro.client

import host.GameHost
import net.minecraft.class_2561
import net.minecraft.class_8824
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.lwjgl.glfw.GLFW

class MenuGuiScaleTest {

    private fun GameHost.openMenu() {
        receive("skiesguis:open_client_menu") { buf ->
            buf.method_10788("shop", 256)
            class_8824.field_49666.encode(buf, class_2561.method_43470("Boutique"))
            buf.method_10804(6)
            buf.method_10788("grid", 32)
            buf.method_10804(0)
        }
        tick()
    }

    private fun GameHost.openRanking() {
        receive("skiesguis:open_ranking") { buf ->
            buf.method_10788("top", 256)
            class_8824.field_49666.encode(buf, class_2561.method_43470("Classement"))
            buf.method_10804(0)
            buf.method_10788("money", 128)
            buf.method_10804(0)
            buf.method_10804(0)
            buf.method_52974(0)
        }
        tick()
    }

    private fun GameHost.scale() = client().method_22683().method_4495().toInt()

    @Test
    fun `an open menu takes the scale that fits it in the window and the game's scale is back once it is closed`() {
        val host = GameHost.start(1920, 1080)
        assertEquals(4, host.scale())
        host.openMenu()
        // At 1920×1080, scale 4 leaves 480×270, which is too short for 330; scale 3 leaves
        // 640×360.
        assertEquals(3, host.scale())
        assertEquals(640 to 360, host.screen()!!.field_22789 to host.screen()!!.field_22790)
        host.key(GLFW.GLFW_KEY_ESCAPE)
        host.tick()
        assertEquals(4, host.scale())
    }

    @Test
    fun `a compact menu fits 430x330, a full one 600x500, and a scale chosen in the options comes back`() {
        val host = GameHost.start(1920, 1080)
        host.client().field_1690.method_42474().method_41748(3)
        host.openMenu()
        assertEquals(3, host.scale())
        host.openRanking()
        // The ranking needs 500 px of height: 1080/3 = 360 is too short, and 1080/2 = 540 fits.
        assertEquals(2, host.scale())
        host.key(GLFW.GLFW_KEY_ESCAPE)
        host.tick()
        assertEquals(3, host.scale())
        val small = GameHost.start(854, 480)
        small.openRanking()
        // At 854×480 the ranking ends at scale 1, even though 480 px is under the 500 it asks for.
        assertEquals(1, small.scale())
    }
}
