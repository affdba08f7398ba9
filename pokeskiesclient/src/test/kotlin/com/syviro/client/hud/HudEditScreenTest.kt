/*
 * Tests the HUD layout editor and HudPositions. Each start writes the saved-places file first and
 * then feeds one legendary timer and one contract, so both HUDs have something to draw. The editor
 * moves HUDs by left drag, resets them with a right click and hides them with a middle click, and
 * saves on Escape. The next start must draw from that file. Places are stored as shares of the
 * room left beside a HUD, so they survive a size change and are clamped onto the screen. An
 * unreadable file falls back to defaults. HUD data lives in singletons, so each test is cleared
 * afterwards.
 */
package com.syviro.client.hud

import com.google.gson.JsonParser
import host.GameHost
import java.nio.file.Files
import net.minecraft.class_408
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.lwjgl.glfw.GLFW

class HudEditScreenTest {

    /**
     * The file the mod reads at start and the editor writes on Escape.
     */
    private val file = GameHost.configDir().resolve("pokeskiesclient/hud_positions.json")

    /** A fresh game that loads [config] as the saved HUD places, with one server timer and one contract on the HUD. */
    private fun start(config: String = "{}"): GameHost {
        // Written before start so the game reads it as its saved places.
        Files.createDirectories(file.parent)
        Files.writeString(file, config)
        val host = GameHost.start()
        val now = System.currentTimeMillis()
        host.receive("plasmalegendary:timers") { buf ->
            buf.method_10804(1)
            buf.method_10788("spawn", 64); buf.method_10788("Spawn", 64)
            buf.method_52974(0); buf.method_52974(now); buf.method_52964(true)
        }
        host.receive("plasmacontract:hud_progress") { buf ->
            buf.method_52974(now)
            buf.method_10804(1)
            buf.method_10788("Récolte", 128); buf.method_52974(now + 60_000); buf.method_52964(false); buf.method_10804(0)
        }
        return host
    }

    /** The HUDs keep their data and places across starts, as the game's singletons do: other tests must not see them. */
    @AfterEach
    fun clearHuds() {
        // Empty timers and contracts leave nothing drawn for the next test.
        val host = start()
        host.receive("plasmalegendary:timers") { buf -> buf.method_10804(0) }
        host.receive("plasmacontract:hud_progress") { buf -> buf.method_52974(0); buf.method_10804(0) }
    }

    @Test
    fun `the editor moves, resets and hides HUDs, saves on Escape, and the next start draws them so`() {
        val host = start()
        host.command("/pokeskieshud")
        // The command only asks for the editor; the editor opens on the next tick.
        assertNull(host.screen())
        host.tick()
        assertTrue(host.screen() is HudEditScreen)
        val sw = host.client().method_22683().method_4486()
        // Timers: dragged 150 px right and 100 px up.
        val label = host.find("Timers légendaires")
        host.drag(label.x + 5.0, label.y + 17.0, label.x + 155.0, label.y - 83.0, 0)
        val moved = host.find("Timers légendaires")
        assertEquals(label.x + 150 to label.y - 100, moved.x to moved.y)
        // Contracts (top right): dragged away, put back by a right click, then hidden by a middle click at their default place.
        host.drag(sw - 10.0, 10.0, sw - 110.0, 110.0, 0)
        host.click(sw - 110.0, 110.0, 1)
        host.click(sw - 10.0, 10.0, 2)
        assertTrue("Contrats (masqué)" in host.frameStrings())
        host.key(GLFW.GLFW_KEY_ESCAPE)
        assertNull(host.screen())

        val saved = JsonParser.parseString(Files.readString(file)).asJsonObject
        // Only the timers keep a place: the right click reset the contracts, so they are saved
        // only as hidden.
        assertEquals(setOf("legendary_timers"), saved.getAsJsonObject("positions").keySet())
        assertEquals("[\"plasma_contracts\"]", saved.getAsJsonArray("hidden").toString())

        HudPositions.reset("legendary_timers") // what is in memory now is not what was saved
        HudPositions.setVisible("plasma_contracts", true)
        val next = GameHost.start()
        val spawn = next.find("Spawn → —")
        // The Spawn text sits 2 px right of and 12 px below the corner of the editor's label.
        assertEquals(moved.x + 2 to moved.y + 12, spawn.x to spawn.y, "drawn where the editor left it")
        assertFalse("Contrats" in next.frameStrings(), "the hidden contracts are not drawn")
    }

    @Test
    fun `the editor opens on the first tick with no screen open, from the key binding too`() {
        val host = start()
        host.client().method_1507(class_408(""))
        host.pressKeyBinding("key.pokeskiesclient.hud_edit")
        // Two ticks pass while chat is open, and the editor still waits.
        host.tick(2)
        assertTrue(host.screen() is class_408)
        host.client().method_1507(null)
        host.tick()
        assertTrue(host.screen() is HudEditScreen)
    }

    @Test
    fun `a place is kept as a share of the free room, comes back to the same pixel, follows the screen size and stays on screen`() {
        GameHost.start() // the loader names its config folder before the mod first reads it
        val id = "probe"
        // Checks every x from 0 to 360, the whole free width for a 60-wide box on a 420-wide
        // screen; each must come back as the same pixel.
        val notBack = (0..360).filter { x ->
            HudPositions.set(id, x, 0, 60, 20, 420, 240)
            HudPositions.resolve(id, 60, 20, 420, 240, 0, 0).first != x
        }
        assertEquals(emptyList<Int>(), notBack)
        // The free room is 360×220, so 90 and 110 are stored as 0.25 and 0.5. On 860×480 the free
        // room is 800×460, which gives 200 and 230.
        HudPositions.set(id, 90, 110, 60, 20, 420, 240) // a quarter, a half
        assertEquals(200 to 230, HudPositions.resolve(id, 60, 20, 860, 480, 0, 0))
        assertEquals(0 to 0, HudPositions.resolve(id, 500, 300, 420, 240, 0, 0), "larger than the screen: at its corner")
        HudPositions.reset(id)
        // A default of 500, -5 is clamped into the free room, 0..360 by 0..220.
        assertEquals(360 to 0, HudPositions.resolve(id, 60, 20, 420, 240, 500, -5), "a default off screen is brought back")
    }

    @Test
    fun `a broken config file loads as no saved place and nothing hidden`() {
        // Saved shares of 0 put the timers at the top edge, at y 0, and the hidden list keeps the
        // contracts off the HUD.
        val saved = start("""{"positions": {"legendary_timers": {"xPct": 0.0, "yPct": 0.0}}, "hidden": ["plasma_contracts"]}""")
        assertEquals(0, saved.find("Spawn → —").y)
        assertFalse("Contrats" in saved.frameStrings())
        // Unparseable text falls back to the defaults: the timers are drawn lower down and the
        // contracts are shown.
        val broken = start("not json {")
        assertTrue(broken.find("Spawn → —").y > 0)
        assertTrue("Contrats" in broken.frameStrings())
    }
}
