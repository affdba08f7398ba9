/*
 * Tests the crate opening and crate preview screens. Each test feeds "skiescrates:crate_open" or
 * "skiescrates:crate_preview" payloads built with writeReward, then ticks, clicks, scrolls and
 * presses keys on the host. It reads back the drawn strings, text boxes and pixels. The opening
 * screen follows the tick counts the payload carries and stops on winIndex; the preview pages its
 * reward list, formats chances and weights and shows tooltips. Numbers go through num so the
 * assertions hold whatever the default locale's decimal separator is.
 */
package com.syviro.crates

import com.syviro.crates.client.gui.CrateOpenScreen
import com.syviro.crates.client.gui.CratePreviewScreen
import host.GameHost
import net.minecraft.class_9129
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.lwjgl.glfw.GLFW
import java.text.DecimalFormatSymbols

class CrateScreensTest {

    /**
     * The defaults give a reward the colour the preview labels "Rare", a 5% chance and weight 2.0,
     * so each test sets only what it checks.
     */
    private class Reward(
        val name: String, val color: Int = 0x1E6FFF, val percent: Float = 5f, val weight: Double = 2.0,
        val species: String = "", val lore: List<String> = emptyList(),
    )

    /** The fields of a reward as the server writes them (item, name, colour, [weight, percent,] species, aspects, model data, lore). */
    private fun writeReward(buf: class_9129, r: Reward, withChance: Boolean) {
        buf.method_10788("minecraft:diamond", 256)
        buf.method_10788(r.name, 256)
        buf.method_53002(r.color)
        /**
         * Only the preview payload carries weight and chance, weight first; the opening payload
         * leaves both out, so one helper serves both readers.
         */
        if (withChance) {
            buf.method_52940(r.weight)
            buf.method_52941(r.percent)
        }
        buf.method_10788(r.species, 256)
        /**
         * Both counts are zero, so no aspect or model-data entries follow.
         */
        buf.method_10804(0)
        buf.method_10804(0)
        buf.method_10804(r.lore.size)
        for (line in r.lore) buf.method_10788(line, 512)
    }

    private fun openCrate(host: GameHost, winIndex: Int, timings: List<Int>, count: Int = 6) =
        host.receive("skiescrates:crate_open") { buf ->
            buf.method_10788("Caisse Rare", 256)
            buf.method_10804(winIndex)
            // No count precedes the timings, so the reader takes them as they stand; every call
            // here passes five.
            for (t in timings) buf.method_10804(t)
            buf.method_10804(count)
            // Rewards are named "Lot 0", "Lot 1" and so on, so winIndex n maps to the text "Lot
            // n".
            for (i in 0 until count) writeReward(buf, Reward("Lot $i"), false)
        }

    private fun openPreview(host: GameHost, rewards: List<Reward>) =
        host.receive("skiescrates:crate_preview") { buf ->
            buf.method_10788("Caisse Rare", 256)
            buf.method_10804(rewards.size)
            for (r in rewards) writeReward(buf, r, true)
        }

    /** The game's decimal separator in the numbers the screen formats. */
    private fun num(s: String) = s.replace('.', DecimalFormatSymbols.getInstance().decimalSeparator)

    /**
     * The test ticks 195 times: the first four timings plus 10. That stays short of the last
     * timing, 300, after which the screen closes by itself, so the win is still on screen.
     */
    @Test
    fun `crate_open spins, stops with winIndex under the pointer, shows the win, and a click then closes it`() {
        val host = GameHost.start()
        openCrate(host, 3, listOf(20, 120, 30, 15, 300))
        assertTrue(host.screen() is CrateOpenScreen)
        host.tick(20 + 120 + 30 + 15 + 10)
        val frame = host.frame()
        val winner = frame.texts().first { it.text == "Lot 3" }
        // The winning label must be centred at half of the screen's field_22789, within 1 unit.
        assertEquals(host.screen()!!.field_22789 / 2.0, winner.x + winner.width / 2.0, 1.0)
        val strings = frame.strings()
        // "Tu as gagné :" followed by the winner's name ends the drawn strings.
        assertEquals(listOf("Tu as gagné :", "Lot 3"), strings.subList(strings.indexOf("Tu as gagné :"), strings.size))
        host.click(10.0, 10.0)
        assertNull(host.screen())
    }

    @Test
    fun `crate_open keeps to the server's timings - a click while spinning is ignored, the auto-close ticks close it, a winIndex past the list shows no win`() {
        val host = GameHost.start()
        openCrate(host, 1, listOf(2, 10, 4, 2, 40))
        // After 5 ticks the strip is still moving, so this click must leave the screen open.
        host.tick(5)
        host.click(10.0, 10.0)
        assertTrue(host.screen() is CrateOpenScreen)
        // After 40 ticks in all, the last timing, the win is drawn: "Lot 1" shows once on the
        // strip and once beneath it. One more tick closes the screen.
        host.tick(35)
        assertEquals(2, host.frameStrings().count { it == "Lot 1" }, "the win is shown under the strip")
        host.tick()
        assertNull(host.screen())

        // winIndex 9 points past the six rewards, so no win line is drawn once the strip stops.
        openCrate(host, 9, listOf(2, 10, 4, 2, 40))
        host.tick(30)
        assertFalse("Tu as gagné :" in host.frameStrings())
    }

    @Test
    fun `crate_preview shows the chances, pages with the arrows, the wheel and the arrow keys, a tooltip on hover, and the species model with Shift`() {
        val host = GameHost.start()
        // There are 25 rewards at 4% each. Page 1 holds "Lot 0" to "Lot 20", 21 rows, so "4.00%"
        // appears 21 times next to "Page 1 / 2". Only "Lot 0" has lore, given as JSON text, and
        // only "Lot 1" has a species.
        openPreview(host, List(25) { i ->
            Reward("Lot $i", percent = 4f, species = if (i == 1) "pikachu" else "", lore = if (i == 0) listOf("{\"text\":\"Brille\"}") else emptyList())
        })
        host.tick()
        assertTrue(host.screen() is CratePreviewScreen)
        val first = host.frameStrings()
        assertTrue("Lot 20" in first && "Lot 21" !in first && "Page 1 / 2" in first)
        assertEquals(21, first.count { it == num("4.00%") })

        host.hoverText("Lot 0")
        val tooltip = host.frameStrings().takeLast(5)
        // The tooltip ends with the name, the lore read from its JSON as "Brille", the rarity, the
        // chance with two decimals, and the weight 2.0 written as "2".
        assertEquals(listOf("Lot 0", "Brille", "Rareté : Rare", "Chance : " + num("4.00%"), "Poids : 2"), tooltip)

        host.hoverText("Lot 1")
        assertEquals("[Maj] pour voir le pokémon en 3D", host.frameStrings().last())
        // Holding Shift over a reward with a species replaces the tooltip with a panel. The
        // finally block releases Shift even when an assertion fails, so later steps never run with
        // it held.
        host.holdKey(GLFW.GLFW_KEY_LEFT_SHIFT, true)
        try {
            val frame = host.frame()
            val banner = frame.texts().last()
            assertEquals("Lot 1", banner.text, "the panel's banner, no tooltip")
            assertFalse(frame.strings().any { it.startsWith("Chance") })
            val scale = host.client().method_22683().method_4495()
            // The point 66 units below the banner's centre, scaled to pixels, lies in the model's
            // box. It is 0xFF8B8B8B only while Shift is held.
            val x = ((banner.x + banner.width / 2) * scale).toInt()
            val y = ((banner.y + 66) * scale).toInt()
            assertEquals(0xFF8B8B8B.toInt(), frame.image().getRGB(x, y), "the model's box in the panel")
            host.holdKey(GLFW.GLFW_KEY_LEFT_SHIFT, false)
            assertNotEquals(0xFF8B8B8B.toInt(), host.frame().image().getRGB(x, y))
        } finally {
            host.holdKey(GLFW.GLFW_KEY_LEFT_SHIFT, false)
        }

        val pages = mutableListOf<String>()
        val page = { host.frameStrings().first { it.startsWith("Page") } }
        // "►" moves to page 2, Left back to 1, and a wheel step of -1 forward to 2. Right on the
        // last page stays at 2, and "◄" returns to page 1, where "Lot 0" shows again.
        host.clickText("►"); pages += page()
        host.key(GLFW.GLFW_KEY_LEFT); pages += page()
        host.scroll(400.0, 200.0, -1.0); pages += page()
        host.key(GLFW.GLFW_KEY_RIGHT); pages += page()
        host.clickText("◄"); pages += page()
        assertEquals(listOf("Page 2 / 2", "Page 1 / 2", "Page 2 / 2", "Page 2 / 2", "Page 1 / 2"), pages)
        assertTrue("Lot 0" in host.frameStrings())
    }

    @Test
    fun `crate_preview formats chance by its size, weight and rarity by colour, keeps a one-page list still, and shows lore that is not JSON as it is`() {
        val host = GameHost.start()
        // Chance is formatted by its size: 42.5 shows "42.5%", 2.5 "2.50%" and 0.25 "0.250%".
        // Rarity follows the colour: 0xFFAA00 reads Rare, 0x00AAFF Peu commune, 0xAA0000
        // Légendaire and 0x123456 Commune.
        openPreview(host, listOf(
            Reward("Gros", color = 0xFFAA00, percent = 42.5f, weight = 1.5),
            Reward("Moyen", color = 0x00AAFF, percent = 2.5f),
            Reward("Petit", color = 0xAA0000, percent = 0.25f, lore = listOf("Pas du JSON {")),
            Reward("Banal", color = 0x123456),
            Reward("Un nom bien trop long pour sa case", color = 0x123456),
        ))
        host.tick()
        val strings = host.frameStrings()
        assertTrue(listOf(num("42.5%"), num("2.50%"), num("0.250%")).all { it in strings }, strings.toString())
        // A name too wide for its cell is cut short and ends with "..".
        assertTrue(strings.any { it.endsWith("..") && it.startsWith("Un nom") }, "a long name is cut")
        // Five rewards fit on one page, so no page line is drawn, and Right and the wheel leave
        // the list where it is.
        assertTrue("5 récompenses possibles" in strings && strings.none { it.startsWith("Page") })
        host.key(GLFW.GLFW_KEY_RIGHT)
        host.scroll(400.0, 200.0, -1.0)
        assertTrue("Gros" in host.frameStrings())

        val tooltips = listOf("Gros", "Moyen", "Petit", "Banal").map { host.hoverText(it); host.frameStrings() }
        // A weight of 1.5 shows as "1.50", while 2.0 showed as "2" in the previous test.
        assertTrue(tooltips[0].containsAll(listOf("Rareté : Rare", "Poids : " + num("1.50"))))
        assertTrue("Rareté : Peu commune" in tooltips[1])
        // Lore that does not parse as JSON is shown as it was sent.
        assertTrue(tooltips[2].containsAll(listOf("Pas du JSON {", "Rareté : Légendaire")))
        assertTrue("Rareté : Commune" in tooltips[3])

        // A single reward uses the singular wording, and Escape then closes the screen.
        openPreview(host, listOf(Reward("Seul")))
        assertTrue("1 récompense possible" in host.frameStrings())
        host.key(GLFW.GLFW_KEY_ESCAPE)
        assertNull(host.screen())
    }
}
