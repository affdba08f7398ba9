/*
 * Checks the crate and Pokémon reveal screens opened by cobbleitems packets. It covers the sound
 * each screen plays on opening, the frames drawn as ticks pass, and when a click or elapsed time
 * closes them. openCrate() and reveal() write the packet fields in order. modelPixel() samples one
 * pixel of the rendered frame to tell the silhouette from the coloured model.
 */
package com.syviro.items

import com.syviro.items.client.gui.CrateOpenScreen
import com.syviro.items.client.gui.PokemonRevealScreen
import host.GameHost
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class ItemScreensTest {

    /**
     * Writes the title and winning index, then five entries of item id, label and an int.
     */
    private fun openCrate(host: GameHost, winIndex: Int) = host.receive("cobbleitems:crate_open") { buf ->
        buf.method_10814("Caisse Mystère")
        buf.method_10804(winIndex)
        buf.method_10804(5)
        for (i in 0 until 5) {
            buf.method_10814("minecraft:emerald")
            buf.method_10814("Prix $i")
            buf.method_53002(0xFFAA00)
        }
    }

    private fun reveal(host: GameHost, species: String, shiny: Boolean) = host.receive("cobbleitems:pokemon_reveal") { buf ->
        buf.method_10814(species)
        buf.method_52964(shiny)
    }

    /** The colour drawn where the Pokémon stands (the window's middle, above its feet). */
    private fun modelPixel(host: GameHost): Int {
        val frame = host.frame()
        val screen = host.screen()!!
        val scale = host.client().method_22683().method_4495()
        // Takes the screen centre 35 GUI units down and scales it to image pixels by the GUI
        // scale; the mask drops the alpha.
        return frame.image().getRGB((screen.field_22789 / 2 * scale).toInt(), ((screen.field_22790 / 2 + 35) * scale).toInt()) and 0xFFFFFF
    }

    @Test
    fun `cobbleitems crate_open plays the ender chest sound, then spins and lands on winIndex, and a click then closes it`() {
        val host = GameHost.start()
        openCrate(host, 2)
        // Opening plays exactly this one sound.
        assertEquals(listOf("minecraft:block.ender_chest.open"), host.sounds().map { it.id.toString() })
        assertTrue(host.screen() is CrateOpenScreen)
        // 195 ticks in all, past the end of the spin.
        host.tick(20 + 120 + 30 + 15 + 10)
        val frame = host.frame()
        val winner = frame.texts().first { it.text == "Prix 2" }
        // The winning label is centred on the screen, within one pixel.
        assertEquals(host.screen()!!.field_22789 / 2.0, winner.x + winner.width / 2.0, 1.0)
        assertEquals(listOf("Tu as gagné :", "Prix 2"), frame.strings().takeLast(2))
        host.click(10.0, 10.0)
        assertNull(host.screen())
    }

    @Test
    fun `pokemon_reveal plays the evolution sound, shows the silhouette, then the Pokemon and its species' name, and a click then closes it`() {
        val host = GameHost.start()
        reveal(host, "pikachu", false)
        assertEquals(listOf("cobblemon:evolution.notification"), host.sounds().map { it.id.toString() })
        assertTrue(host.screen() is PokemonRevealScreen)
        host.tick(40)
        // At 40 ticks the model is still the silhouette and no name is drawn.
        assertEquals(0x000000, modelPixel(host), "a black silhouette")
        assertTrue(host.frameStrings().none { "Pikachu" in it })
        host.tick(120)
        assertEquals(0x8B8B8B, modelPixel(host), "the Pokémon in its colours")
        // By 160 ticks the two name lines come first in the frame.
        assertEquals(listOf("C'est Pikachu !", "Vous avez obtenu un Pikachu !"), host.frameStrings().take(2))
        host.click(10.0, 10.0)
        assertNull(host.screen())
    }

    @Test
    fun `the reveal and the item crate ignore early clicks and close themselves, a shiny gets its star, an unknown species shows its name without a model`() {
        val host = GameHost.start()
        reveal(host, "eevee", true)
        host.tick(120)
        // A click at 120 ticks comes before the reveal, so it is ignored.
        host.click(10.0, 10.0)
        assertTrue(host.screen() is PokemonRevealScreen, "no close before the reveal")
        host.tick(10)
        // At 130 ticks the shiny title starts with ★.
        assertEquals("★ C'est Eevee !", host.frameStrings().first())
        host.tick(120)
        assertTrue(host.screen() is PokemonRevealScreen)
        host.tick()
        // The screen is still open at 120 + 10 + 120 = 250 ticks and closes one tick later.
        assertNull(host.screen(), "closed after 250 ticks")

        reveal(host, "missingno", false)
        host.tick(121)
        // An unknown species still gets a capitalised name, but the sample point lacks the model
        // colour.
        assertEquals("C'est Missingno !", host.frameStrings().first())
        assertFalse(modelPixel(host) == 0x8B8B8B)

        openCrate(host, 0)
        host.tick(100)
        host.click(10.0, 10.0)
        // At 100 ticks the crate is still spinning, so the click is ignored.
        assertTrue(host.screen() is CrateOpenScreen, "no close while it spins")
        host.tick(200)
        assertTrue(host.screen() is CrateOpenScreen)
        host.tick()
        // The crate is still open at 300 ticks and closes on the 301st.
        assertNull(host.screen(), "closed after 300 ticks")
    }
}
