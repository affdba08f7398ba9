/*
 * Tests the warps list screen, which is built from an ultimatewarps:open_warps payload, by
 * clicking, scrolling and typing on drawn frames and comparing the sent WarpActionPayloads.
 * openWarps() writes one page of warps and ticks once, so the screen is in place before a test
 * acts. Calling it again replaces the page, for example to reach the last page, fill the slots or
 * empty the list.
 */
package com.syviro.warps

import com.syviro.warps.client.gui.WarpsListScreen
import com.syviro.warps.network.WarpActionPayload
import host.GameHost
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.lwjgl.glfw.GLFW

class WarpsListScreenTest {

    /** Warps "plage" (someone else's) and "maison" (the player's), on page [page] of 3, sorted by note, all warps shown. */
    private fun GameHost.openWarps(page: Int = 1, usedSlots: Int = 0, warps: List<Pair<String, Boolean>> = listOf("plage" to false, "maison" to true), view: Int = 0) {
        receive("ultimatewarps:open_warps") { buf ->
            for (v in listOf(page, 3, 1)) buf.method_10804(v)
            buf.method_10788("RATINGS", 64)
            // In the prestige dialog, usedSlots against the 2 that follows becomes "Slots : 0/2",
            // or "Complet 2/2" once full; 24 and 50000 are drawn as the duration and cost.
            for (v in listOf(view, 30, 24, 50000, usedSlots, 2, warps.size)) buf.method_10804(v)
            for ((name, own) in warps) {
                buf.method_10788(name, 128); buf.method_10788("minecraft:nether_star", 128); buf.method_10788("Sacha", 64)
                buf.method_10788("00000000-0000-0000-0000-000000000001", 36); buf.method_10788("minecraft:the_nether", 128)
                buf.method_52940(10.5); buf.method_52940(64.0); buf.method_52940(-3.0)
                for (v in listOf(4, 12, 3)) buf.method_10804(v)
                // The own flag decides which warp a right click edits: "plage" sends nothing,
                // "maison" sends action 1.
                buf.method_52964(own); buf.method_52974(0L); buf.method_10804(0)
            }
        }
        tick()
    }

    @Test
    fun `ultimatewarps open_warps shows the warps, and a left click teleports`() {
        val host = GameHost.start()
        host.openWarps()
        assertTrue(host.screen() is WarpsListScreen)
        val shown = host.frameStrings()
        for (s in listOf("(30)", "Plage", "Maison", "par Sacha", "Nether", "Page 2/3", "⚙ Tri : Note", "⚑ Vue : Tous")) assertTrue(s in shown, "$s in $shown")
        host.clickText("Plage")
        assertEquals(listOf(WarpActionPayload(0, "plage", 0)), host.sent())
    }

    @Test
    fun `a right click edits only the player's own warp, and pages, sort, view and Escape go to the server`() {
        val host = GameHost.start()
        host.openWarps()
        host.clickText("Plage", 1)
        host.clickText("Maison", 1)
        host.clickText("◀")
        host.clickText("▶")
        host.key(GLFW.GLFW_KEY_RIGHT)
        host.scroll(400.0, 200.0, 1.0)
        host.clickText("⚙ Tri : Note")
        host.clickText("⚑ Vue : Tous")
        // Page 2 of 3 is the last page, so the ▶ click and the Right key after it send nothing,
        // and only Escape's action 4 follows.
        host.openWarps(page = 2)
        host.clickText("▶")
        host.key(GLFW.GLFW_KEY_RIGHT)
        host.key(GLFW.GLFW_KEY_ESCAPE)
        assertNull(host.screen())
        // In order: the edit; ◀ to page 0; ▶ and Right both to page 2; scrolling back to page 0;
        // sort; view 0 to 1; Escape.
        assertEquals(listOf(WarpActionPayload(1, "maison", 0), WarpActionPayload(2, "", 0), WarpActionPayload(2, "", 2),
            WarpActionPayload(2, "", 2), WarpActionPayload(2, "", 0), WarpActionPayload(3, "", 2), WarpActionPayload(6, "", 1),
            WarpActionPayload(4, "", 0)), host.sent())
    }

    @Test
    fun `the search goes out once typing pauses for 4 ticks and never twice the same, and arrow keys then edit the text instead of paging`() {
        val host = GameHost.start()
        host.openWarps()
        host.clickText("Rechercher…")
        host.type("pla")
        host.tick(3)
        host.type("g")
        // Left moves the cursor into the text rather than paging. The two 3-tick waits each stay
        // under 4 ticks, so nothing goes out yet.
        host.key(GLFW.GLFW_KEY_LEFT)
        host.tick(3)
        assertTrue(host.sent().isEmpty())
        host.tick(5)
        host.type("e")
        host.key(GLFW.GLFW_KEY_BACKSPACE)
        // "e" goes in before the g and Backspace removes it, so the text is "plag" again and is
        // not sent a second time.
        host.tick(5)
        assertEquals(listOf(WarpActionPayload(5, "plag", 0)), host.sent())
    }

    @Test
    fun `Prestige is confirmed before it goes out, Escape only closes the dialog, and full slots offer none`() {
        val host = GameHost.start()
        host.openWarps()
        host.clickText("✦ Prestige")
        assertTrue("Durée : 24h · Coût : 50 000 · Slots : 0/2" in host.frameStrings())
        host.key(GLFW.GLFW_KEY_ESCAPE)
        host.clickText("✦ Prestige")
        host.clickText("✔ Confirmer")
        // The prestige goes out only after the confirmation, and for the player's own warp.
        assertEquals(listOf(WarpActionPayload(7, "maison", 0)), host.sent())
        host.openWarps(usedSlots = 2)
        assertTrue("✦ Complet 2/2" in host.frameStrings() && "✦ Prestige" !in host.frameStrings())
        host.openWarps(warps = emptyList(), view = 2)
        assertTrue("Tu n'as aucun warp" in host.frameStrings())
    }
}
