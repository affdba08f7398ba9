/*
 * Opens the hunts menu from hand-written hunts and breed packets and checks the cards, tooltips,
 * countdowns and the HuntActionPayloads that clicks send. hunts() and breeds() write one entry per
 * Tier in each decoder's field order, and both use the same two rewards. Both packets feed the
 * same HuntsMenuScreen, whose tabs switch between them. sent() reduces each payload to its
 * difficulty and action for comparison.
 */
package com.syviro.hunts

import com.syviro.hunts.client.gui.HuntsMenuScreen
import com.syviro.hunts.network.HuntActionPayload
import host.GameHost
import net.minecraft.class_9129
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class HuntsMenuScreenTest {
    /**
     * The first test pairs state 0 with ▶ Prêt, state 2 with ⏳ Recharge and state 3 with 🔒
     * Verrouillé. remaining is in seconds, so 3725 reads 1h 02m.
     */
    private class Tier(val difficulty: String, val state: Int, val remaining: Long = 0)

    private fun rewards(buf: class_9129) {
        /**
         * Each reward is a name, an amount and a chance. Amount 3 at 1.0 reads • 3x Rare Candy,
         * and amount 1 at 0.25 reads • Master Ball (25%).
         */
        buf.method_10804(2)
        buf.method_10788("Rare Candy", 256); buf.method_10804(3); buf.method_52940(1.0)
        buf.method_10788("Master Ball", 256); buf.method_10804(1); buf.method_52940(0.25)
    }

    private fun hunts(host: GameHost, vararg tiers: Tier) = host.receive("cobblehunts:open_hunts_menu") { buf ->
        buf.method_10788("§bChasses Pokémon", 256)
        buf.method_10804(tiers.size)
        for (t in tiers) {
            buf.method_10788(t.difficulty, 32); buf.method_10804(t.state); buf.method_10791(t.remaining)
            buf.method_10788("pikachu", 128); buf.method_10788("", 128); buf.method_52964(false)
            buf.method_10804(0)
            buf.method_10788("female", 32); buf.method_10788("timid", 32)
            // Two IV names, drawn capitalised with underscores as spaces: Hp, Special attack.
            buf.method_10804(2); buf.method_10788("hp", 32); buf.method_10788("special_attack", 32)
            buf.method_10788("ultra_ball", 64)
            buf.method_10804(50)
            rewards(buf)
        }
    }

    private fun breeds(host: GameHost, vararg tiers: Tier) = host.receive("cobblehunts:open_breed_menu") { buf ->
        buf.method_10788("§dObjectifs de Breeding", 256)
        buf.method_10804(tiers.size)
        for (t in tiers) {
            buf.method_10788(t.difficulty, 32); buf.method_10804(t.state); buf.method_10791(t.remaining)
            // Species any reads as n'importe quel Pokémon in the tooltip.
            buf.method_10788(if (t.difficulty == "easy") "any" else "eevee", 128); buf.method_10788("field", 64)
            buf.method_10788("bold", 32); buf.method_10804(3); buf.method_52964(false); buf.method_10804(20)
            rewards(buf)
        }
    }

    private fun sent(host: GameHost) = host.sent(HuntActionPayload::class.java).map { it.difficulty to it.action }

    @Test
    fun `the hunts menu shows a card per tier, activates or turns in a hunt, and its tabs ask the server`() {
        val host = GameHost.start()
        hunts(host, Tier("easy", 0), Tier("normal", 1, 3725), Tier("medium", 2, 90), Tier("hard", 3))
        host.tick()
        val cards = host.frameStrings()
        listOf("Chasses Pokémon", "Facile", "Pikachu", "▶ Prêt", "Normal", "1h 02m", "Moyen", "⏳ Recharge", "1m 30s",
            "Difficile", "🔒 Verrouillé").forEach { assertTrue(it in cards, "$it in $cards") }
        host.hoverText("Facile")
        val tip = host.frameStrings()
        listOf("⚥ Genre : Female", "✦ Nature : Timid", "⚡ IVs requis (2) : Hp, Special attack", "● Ball : Ultra",
            "• 3x Rare Candy", "• Master Ball (25%)", "▶ Clic : Activer la chasse").forEach { assertTrue(it in tip, "$it in $tip") }
        // A ready card sends action 0 and an active card sends action 1. The cooldown and locked
        // cards send nothing.
        listOf("Facile", "1h 02m", "⏳ Recharge", "🔒 Verrouillé").forEach { host.clickText(it) }
        host.clickText("Breeds")
        host.clickText("Chasses")
        // The two tab clicks add an empty difficulty, with 4 for Breeds and 3 for Chasses.
        assertEquals(listOf("easy" to 0, "normal" to 1, "" to 4, "" to 3), sent(host))
    }

    @Test
    fun `the breeds menu activates or turns in a goal and a second payload updates it`() {
        val host = GameHost.start()
        breeds(host, Tier("easy", 0), Tier("normal", 1, 125), Tier("medium", 2, 9))
        host.tick()
        val cards = host.frameStrings()
        listOf("Objectifs de Breeding", "Élève un Pokémon", "Eevee", "2m 05s", "9s", "avant nouveau").forEach { assertTrue(it in cards, "$it in $cards") }
        host.hoverText("Élève un Pokémon")
        assertTrue(listOf("Espèce : n'importe quel Pokémon", "✦ Egg Group : Field", "◆ Nature : Bold", "⚡ IVs à 31 : 3").all { it in host.frameStrings() })
        // Breed goals send 5 to start and 6 to turn in, and the cooldown card sends nothing.
        listOf("Élève un Pokémon", "2m 05s", "avant nouveau").forEach { host.clickText(it) }
        // The second payload replaces the cards in the open screen, so the old 2m 05s is gone.
        breeds(host, Tier("easy", 1, 60), Tier("normal", 2, 30))
        assertTrue(host.screen() is HuntsMenuScreen)
        assertFalse("2m 05s" in host.frameStrings())
        host.clickText("1m 00s")
        assertEquals(listOf("easy" to 5, "normal" to 6, "easy" to 6), sent(host))
    }

    @Test
    fun `a countdown after an update counts from the fresh time, hunts and breeds alike`() {
        val host = GameHost.start()
        hunts(host, Tier("easy", 1, 125))
        // At 20 ticks per second, 200 ticks take 10 s off 125, leaving 1m 55s.
        host.tick(200)
        assertTrue("1m 55s" in host.frameStrings())
        // The update must restart from 115 s rather than subtract the 10 s already elapsed a
        // second time.
        hunts(host, Tier("easy", 1, 115))
        assertTrue("1m 55s" in host.frameStrings(), host.frameStrings().toString())
        host.tick(20)
        assertTrue("1m 54s" in host.frameStrings())
        breeds(host, Tier("normal", 2, 5))
        host.clickText("Breeds")
        assertTrue("5s" in host.frameStrings(), host.frameStrings().toString())
        // 200 ticks run 10 s past the 5 s left, and the countdown holds at 0s.
        host.tick(200)
        assertTrue("0s" in host.frameStrings())
    }
}
