/*
 * Exercises the battle pass screen. openPass writes one open_pass payload (a header, daily and
 * weekly quests, then one record per tier) and ticks so the screen opens. The tests then click,
 * hover, scroll or press keys and compare host.sent() with the expected BattlePassActionPayload
 * values. The sent list grows across a test, so later checks read its last element or the whole
 * list. Calling openPass again replaces the shown data, which lets one test try a player without
 * and then with the premium pass.
 */
package com.syviro.pass

import com.syviro.pass.client.gui.BattlePassScreen
import com.syviro.pass.network.BattlePassActionPayload
import host.GameHost
import net.minecraft.class_9129
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.lwjgl.glfw.GLFW

class BattlePassScreenTest {

    /**
     * Season and reset durations in the payload are milliseconds, so this is one hour.
     */
    private val hour = 3_600_000L

    /**
     * Each quest is written with a target of 10 and a reward of 2 stars, so progress 4 shows as
     * "4/10  2 étoiles", and a done quest gets a ✔ prefix.
     */
    private fun writeQuest(buf: class_9129, description: String, progress: Int, done: Boolean) {
        buf.method_10788(description, 256)
        buf.method_10804(10)
        buf.method_10804(progress)
        buf.method_52964(done)
        buf.method_10804(2)
        buf.method_52964(false)
    }

    /**
     * Kind 0 is written only for tier 4's free slot, which is drawn as —. Every reward carries the
     * same item id and the value 3.
     */
    private fun writeReward(buf: class_9129, kind: Int, name: String) {
        buf.method_10804(kind)
        buf.method_10788(name, 128)
        buf.method_10788("minecraft:diamond", 128)
        buf.method_10804(3)
    }

    /** Tiers 1..[tiers]: 1 to 3 unlocked, tier 1's free reward claimed; tier 4's free slot empty. */
    private fun openPass(host: GameHost, premium: Boolean, tiers: Int = 12, seasonEnd: Long = 77 * hour, resets: Pair<Long, Long> = 2 * hour to 0L) {
        host.receive("cobblepass:open_pass") { buf ->
            buf.method_10804(3)
            buf.method_10804(5)
            buf.method_10804(35)
            buf.method_52964(premium)
            buf.method_10788("Été", 128)
            buf.method_52974(seasonEnd)
            buf.method_52974(resets.first)
            buf.method_52974(resets.second)
            // Two daily quests follow, then one weekly quest.
            buf.method_10804(2)
            writeQuest(buf, "Capturer 10 Pokémon", 4, false)
            writeQuest(buf, "Gagner 10 combats", 10, true)
            buf.method_10804(1)
            writeQuest(buf, "Éclore 10 œufs", 0, false)
            buf.method_10804(tiers)
            for (level in 1..tiers) {
                buf.method_10804(level)
                writeReward(buf, if (level == 4) 0 else 1, if (level == 4) "" else "Libre $level")
                writeReward(buf, 3, "Prem $level")
                // Per tier, the flags are free reward claimed, premium reward claimed and tier
                // unlocked. So Libre 1 is claimed and tiers 4 and up are locked.
                buf.method_52964(level == 1)
                buf.method_52964(false)
                buf.method_52964(level <= 3)
            }
        }
        host.tick()
    }

    @Test
    fun `open_pass claims unlocked rewards by track, a pass-less premium click goes through the popup to the shop, and Tab shows the quests`() {
        val host = GameHost.start()
        openPass(host, premium = false)
        assertTrue(host.screen() is BattlePassScreen)
        assertTrue(host.frameStrings().containsAll(listOf("SAISON Été", "Libre 1", "Prem 1", "Libre 10")))
        // Libre 2 is unlocked and unclaimed, so it sends action 0 for tier 2. Prem 2 without the
        // pass opens the popup instead of sending.
        host.clickText("Libre 2")
        host.clickText("Prem 2")
        assertTrue("♛ Pass Premium requis" in host.frameStrings())
        // D'accord sends action 4 with tier 0 and closes the screen.
        host.clickText("D'accord")
        assertEquals(listOf(BattlePassActionPayload(0, 2), BattlePassActionPayload(4, 0)), host.sent())
        assertNull(host.screen())

        openPass(host, premium = true)
        // With the pass, Prem 3 is claimed on the premium track as action 1.
        host.clickText("Prem 3")
        assertEquals(BattlePassActionPayload(1, 3), host.sent().last())
        host.key(GLFW.GLFW_KEY_TAB)
        val quests = host.frameStrings()
        assertTrue(quests.containsAll(listOf("Palier 3/100   ★ 5/10", "Capturer 10 Pokémon", "4/10  2 étoiles", "✔ Gagner 10 combats", "Éclore 10 œufs")), quests.toString())
    }

    @Test
    fun `claimed, locked and empty rewards send nothing, the popup is dismissed without sending, and pages turn by arrow and wheel`() {
        val host = GameHost.start()
        openPass(host, premium = false)
        // Libre 1 is already claimed, Libre 5 is locked, — is tier 4's empty slot and Prem 5 is
        // locked, so none of these may send.
        host.clickText("Libre 1")
        host.clickText("Libre 5")
        host.clickText("—")
        host.clickText("Prem 5")
        // A click at (5, 5), away from the popup, must not send anything.
        host.click(5.0, 5.0)
        host.clickText("Prem 1")
        host.key(GLFW.GLFW_KEY_ESCAPE)
        assertTrue(host.screen() is BattlePassScreen, "Escape closes the popup only")
        assertTrue("D'accord" !in host.frameStrings())
        openPass(host, premium = true)
        host.clickText("Prem 5")
        assertEquals(emptyList<Any>(), host.sent())

        val page = { host.frameStrings().first { it.startsWith("PAGE") } }
        // Twelve tiers fill two pages: page 1 shows Libre 10 and page 2 shows Libre 12.
        assertEquals("PAGE 1/2", page())
        host.clickText("▶")
        assertEquals("PAGE 2/2", page())
        assertTrue("Libre 12" in host.frameStrings())
        // A positive wheel delta over the screen turns back one page.
        host.scroll(300.0, 250.0, 1.0)
        assertEquals("PAGE 1/2", page())
    }

    @Test
    fun `the preview tells each reward's state, and times read in days, hours and minutes`() {
        val host = GameHost.start()
        openPass(host, premium = false)
        // After a hover, the last drawn string is the preview's state line.
        val status = { name: String -> host.hoverText(name); host.frameStrings().last() }
        assertEquals(listOf("▶ Clique pour réclamer", "✔ Déjà réclamée", "🔒 Palier non atteint", "♛ Pass Premium requis"),
            listOf("Libre 2", "Libre 1", "Libre 6", "Prem 2").map(status))
        // 77 h is 3 days and 5 hours.
        assertTrue("Saison: 3j 5h" in host.frameStrings())
        host.key(GLFW.GLFW_KEY_TAB)
        // A 2 h daily reset prints its minutes too (2h 0m), while 0 ms reads Bientôt.
        assertTrue(host.frameStrings().containsAll(listOf("Quotidiennes (reset: 2h 0m)", "Hebdomadaires (reset: Bientôt)")))
        host.key(GLFW.GLFW_KEY_TAB)

        // 26 h reads 1j 2h and 300 000 ms reads 5m. A 5 h season end has no day part.
        openPass(host, premium = false, seasonEnd = 5 * hour, resets = 26 * hour to 300_000L)
        assertTrue("Saison: 5h" in host.frameStrings())
        host.key(GLFW.GLFW_KEY_TAB)
        assertTrue(host.frameStrings().containsAll(listOf("Quotidiennes (reset: 1j 2h)", "Hebdomadaires (reset: 5m)")))
        host.key(GLFW.GLFW_KEY_TAB)
        // A season end of 0 shows a dash.
        openPass(host, premium = false, seasonEnd = 0L)
        assertTrue("Saison: —" in host.frameStrings())
    }
}
