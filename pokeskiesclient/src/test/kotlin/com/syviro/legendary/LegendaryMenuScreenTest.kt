/*
 * Drives the legendary menu through a test game host: openMenu writes an open_legendary_menu
 * payload field by field, tick lets the client act on it, and the assertions read back the strings
 * the frame draws. menu() trims those strings so that each expected list starts at the menu's
 * title. The third test sends an announce payload and checks that it opens no screen and sends no
 * reply.
 */
package com.syviro.legendary

import com.syviro.legendary.client.gui.LegendaryMenuScreen
import host.GameHost
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class LegendaryMenuScreenTest {

    /**
     * Only name, generation, time and underground differ between entries. openMenu fills every
     * other field with the same values, so every card shows w:2.5.
     */
    private class Legendary(val name: String, val generation: Int, val time: String = "night", val underground: Boolean = false)

    /**
     * For each entry, the lowercased name is written first, then a spec string built from it with
     * level=70, then the display name. The tooltip test reads that spec back.
     */
    private fun GameHost.openMenu(entries: List<Legendary>) = receive("plasmalegendary:open_legendary_menu") { buf ->
        buf.method_10788("Légendaires", 128)
        buf.method_10788("survie", 64)
        buf.method_10804(entries.size)
        for (e in entries) {
            buf.method_10788(e.name.lowercase(), 128)
            buf.method_10788("${e.name.lowercase()} level=70", 128)
            buf.method_10788(e.name, 128)
            buf.method_10804(e.generation)
            buf.method_52940(2.5)
            buf.method_10804(2)
            buf.method_10788("minecraft:plains", 128)
            buf.method_10788("minecraft:taiga", 128)
            buf.method_10788(e.time, 64)
            buf.method_10788("rain", 32)
            // A true underground flag is what puts the ⛏ mark before the card's weight.
            buf.method_52964(e.underground)
            buf.method_52964(false)
            buf.method_10804(-64)
            buf.method_10788("gold", 32)
        }
    }

    /** The menu's strings (the HUDs drawn under it keep what earlier tests sent them). */
    private fun GameHost.menu() = frameStrings().dropWhile { !it.startsWith("Légendaires") }

    @Test
    fun `the legendary menu shows the generation tabs and the cards of the first, and a tab click switches generation`() {
        val host = GameHost.start()
        host.openMenu(listOf(Legendary("Mewtwo", 1), Legendary("Lugia", 2), Legendary("Articuno", 1)))
        host.tick()
        assertTrue(host.screen() is LegendaryMenuScreen)
        // Only generation 1 is shown at first, and its cards come sorted by name, so Articuno
        // precedes Mewtwo even though it was sent after it. The title still counts all three
        // entries.
        assertEquals(listOf("Légendaires — survie (3)", "Gen 1", "Gen 2", "Articuno", "w:2.5", "Mewtwo", "w:2.5"), host.menu())
        host.clickText("Gen 2")
        // drop(3) skips the title and both tabs, leaving only the Gen 2 cards.
        assertEquals(listOf("Lugia", "w:2.5"), host.menu().drop(3))
    }

    @Test
    fun `cards sort by name and cut it at 12 letters, entries without generation go under Divers, the tooltip reads in French`() {
        val host = GameHost.start()
        host.openMenu(listOf(Legendary("Zygarde", 6), Legendary("Hoopa", 0), Legendary("Tapu Koko Alola", 0, "night,dawn", underground = true)))
        host.tick()
        // Generation 0 becomes the Divers tab, which is listed before Gen 6 and opened first.
        // "Tapu Koko Alola" is cut to its first 12 characters, "Tapu Koko Al".
        assertEquals(listOf("Divers", "Gen 6", "Hoopa", "w:2.5", "Tapu Koko Al", "⛏ w:2.5"), host.menu().drop(1))
        host.hoverText("Tapu Koko Al")
        // drop(7) skips the title, the two tabs and the two cards, leaving the tooltip. There
        // night,dawn reads nuit, aube, rain reads pluie, and the full name and spec are not cut.
        assertEquals(listOf("Tapu Koko Alola", "spec: tapu koko alola level=70", "poids: 2.5", "moment: nuit, aube", "météo: pluie",
            "souterrain", "Y max: -64", "Biomes:", "  minecraft:plains", "  minecraft:taiga"), host.menu().drop(7))
        // An empty list still opens the menu, with a count of 0 and a placeholder line.
        host.openMenu(emptyList())
        assertEquals(listOf("Légendaires — survie (0)", "Aucune entrée pour cette génération."), host.menu())
    }

    @Test
    fun `a legendary announce is decoded and left alone`() {
        val host = GameHost.start()
        host.receive("plasmalegendary:announce") { buf ->
            buf.method_10788("Mewtwo", 128)
            buf.method_10788("Steve", 64)
            buf.method_10788("survie", 64)
            buf.method_10788("minecraft:plains", 128)
            buf.method_52997(2)
            buf.method_52964(true)
            buf.method_52974(1_700_000_000_000)
        }
        host.tick()
        // A null screen and an empty sent() show that the announce is read without opening a
        // screen or answering the server.
        assertNull(host.screen())
        assertEquals(emptyList<Any>(), host.sent())
    }
}
