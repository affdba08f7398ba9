/*
 * Checks the contract HUD end to end. Each test writes a fresh HUD-position file and starts the
 * game host. It then feeds a "plasmacontract:hud_progress" payload through sendContracts and reads
 * the drawn frame back as text, positions and pixel colours. The HUD keeps the last payload across
 * starts, so clearHud sends an empty list after every test, and the layout tests skip whatever
 * earlier HUDs drew before the "Contrats" heading. Time left is counted from the serverNow the
 * payload carries, which the third test shows by putting the server clock two hours behind the
 * client.
 */
package com.syviro.contract

import host.GameHost
import java.nio.file.Files
import net.minecraft.class_332
import net.minecraft.class_408
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class ContractHudTest {

    private class Obj(val desc: String, val current: Int, val target: Int, val done: Boolean)
    private class Contract(val title: String, val expiresAt: Long, val done: Boolean, val objs: List<Obj> = emptyList())

    /** A fresh game with no saved HUD places or hidden HUDs. */
    private fun start(): GameHost {
        val file = GameHost.configDir().resolve("pokeskiesclient/hud_positions.json")
        /**
         * Files.writeString fails when the folder does not exist yet, so the folders are created
         * first.
         */
        Files.createDirectories(file.parent)
        Files.writeString(file, "{}")
        return GameHost.start()
    }

    /**
     * The writes follow the payload's field order exactly: server time, contract count, then for
     * each contract its title, expiry, done flag and objective count, then each objective's text,
     * current, target and done flag. Any reordering would make the reader take the wrong field.
     */
    private fun GameHost.sendContracts(serverNow: Long, contracts: List<Contract>) = receive("plasmacontract:hud_progress") { buf ->
        buf.method_52974(serverNow)
        buf.method_10804(contracts.size)
        for (c in contracts) {
            buf.method_10788(c.title, 128)
            buf.method_52974(c.expiresAt)
            buf.method_52964(c.done)
            buf.method_10804(c.objs.size)
            for (o in c.objs) {
                buf.method_10788(o.desc, 256)
                buf.method_10804(o.current)
                buf.method_10804(o.target)
                buf.method_52964(o.done)
            }
        }
    }

    /** The HUD keeps its data across starts, as the game's singletons do: other tests' frames must not see it. */
    @AfterEach
    fun clearHud() = GameHost.start().sendContracts(0, emptyList())

    /** The RGB colours painted inside a drawn string's box. */
    private fun colorsOf(frame: class_332, t: class_332.DrawnText, scale: Int): Set<Int> = buildSet {
        // The text box is in GUI units while the image is in pixels, so both ranges are multiplied
        // by scale; with scale 2, a text 10 units wide spans 20 pixel columns.
        for (px in t.x * scale until (t.x + t.width) * scale) for (py in t.y * scale until (t.y + t.height) * scale) {
            val argb = frame.image().getRGB(px, py)
            // Only fully opaque pixels (alpha 0xFF) count, so blended edges and see-through
            // background add no colours to the set.
            if (argb ushr 24 == 0xFF) add(argb and 0xFFFFFF)
        }
    }

    /**
     * 4_830_500 ms is 1 h 20 min 30.5 s, shown as "1h 20m" because seconds are dropped once hours
     * appear. 750_500 ms is 12 min 30.5 s, shown as "12m 30s". The extra 500 ms keeps each value
     * on the same second while the frame is drawn. The "§a" and "§e" prefixes do not appear in the
     * drawn titles, each objective line starts with a space, and an empty line separates two
     * contracts.
     */
    @Test
    fun `the contract HUD draws each contract's title, time left and objectives, done ones green, at the top right`() {
        val host = start()
        val now = System.currentTimeMillis()
        host.sendContracts(now, listOf(
            Contract("§aContrat du mineur", now + 4_830_500, false,
                listOf(Obj("Miner 6 diamants", 4, 6, false), Obj("Miner 10 charbon", 10, 10, true))),
            Contract("§eRécolte", now + 750_500, false, listOf(Obj("Pêcher 10 poissons", 3, 10, false))),
        ))
        val frame = host.frame()
        val texts = frame.texts().dropWhile { it.text != "Contrats" } // drawn last, after the HUDs that keep earlier tests' data
        assertEquals(listOf("Contrats", "Contrat du mineur · 1h 20m", " 4/6 Miner 6 diamants", " 10/10 Miner 10 charbon", "",
            "Récolte · 12m 30s", " 3/10 Pêcher 10 poissons"), texts.map { it.text })
        val sw = host.client().method_22683().method_4486()
        assertEquals(8, texts[0].y)
        // x + width - 1 is the last column of a line, so the widest line's right edge must sit
        // within 1 unit of sw - 8.
        assertEquals(sw - 8.0, texts.maxOf { it.x + it.width - 1 }.toDouble(), 1.0, "the widest line ends 8 px from the right edge")
        val scale = host.client().method_22683().method_4495().toInt()
        // texts[3] is the done "10/10" objective and texts[2] is the "4/6" one still to do.
        assertTrue(0x55FF55 in colorsOf(frame, texts[3], scale), "a done objective is green")
        assertFalse(0x55FF55 in colorsOf(frame, texts[2], scale), "an objective to do is not green")
    }

    @Test
    fun `the contract HUD draws nothing with no contract, with the HUD hidden or with chat open`() {
        val host = start()
        val now = System.currentTimeMillis()
        host.sendContracts(now, listOf(Contract("Récolte", now + 60_000, false)))
        assertTrue("Contrats" in host.frameStrings())
        // Setting field_1842 removes the HUD; it is reset before the next step so that only the
        // open screen is tested there.
        host.client().field_1690.field_1842 = true
        assertFalse("Contrats" in host.frameStrings())
        host.client().field_1690.field_1842 = false
        host.client().method_1507(class_408(""))
        assertFalse("Contrats" in host.frameStrings())
        // The screen is closed again so the last check sees only the effect of the empty contract
        // list.
        host.client().method_1507(null)
        host.sendContracts(now, emptyList())
        assertFalse("Contrats" in host.frameStrings())
    }

    @Test
    fun `time left is counted on the server's clock as hours and minutes, minutes and seconds, seconds, expired or done`() {
        val host = start()
        val serverNow = System.currentTimeMillis() - 7_200_000 // the server's clock is two hours behind
        host.sendContracts(serverNow, listOf(
            Contract("A", serverNow + 3_900_500, false), Contract("B", serverNow + 750_500, false),
            Contract("C", serverNow + 45_500, false), Contract("D", serverNow - 1_000, false),
            Contract("E", serverNow - 1_000, true),
        ))
        // Had the client clock been used, every contract would read two hours further on and A
        // would already be expired. A's 3_900_500 ms is 1 h 5 min, shown "1h 05m" with padded
        // minutes, and C's 45_500 shows seconds only. D, 1 s past expiry, reads "expiré". E is
        // just as far past but done, and reads "✓ terminé", so the done flag wins over expiry.
        assertEquals(listOf("Contrats", "A · 1h 05m", "", "B · 12m 30s", "", "C · 45s", "", "D · expiré", "", "E · ✓ terminé"),
            host.frameStrings().dropWhile { it != "Contrats" }) // drawn last, after the other HUDs
    }
}
