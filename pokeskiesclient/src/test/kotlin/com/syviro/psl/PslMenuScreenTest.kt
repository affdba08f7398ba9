/*
 * Tests the PokeSoloLeveling info menu. openMenu writes an info_menu payload holding the rank, the
 * XP, a boss-level bonus, the rank table and the HQ list, and each test reads the tabs' text back.
 * menu() starts the strings at the title, and content() skips the title and the four tab labels,
 * so tab bodies are compared on their own. A rank's boss level is its level plus the bonus, capped
 * at 100.
 */
package com.syviro.psl

import com.syviro.psl.client.gui.PslMenuScreen
import host.GameHost
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class PslMenuScreenTest {

    private class Rank(val rank: String, val level: Int, val reward: String)
    private class Hq(val name: String, val required: String, val completed: Int, val configured: Boolean = true)

    /**
     * XP is fixed at 12345, which the title and the progression tab show.
     */
    private fun GameHost.openMenu(rank: String, bonus: Int, ranks: List<Rank>, hqs: List<Hq>) = receive("pokesololeveling:info_menu") { buf ->
        buf.method_10814(rank)
        buf.method_10791(12_345L)
        buf.method_10804(bonus)
        buf.method_10804(ranks.size)
        for (r in ranks) { buf.method_10814(r.rank); buf.method_10804(r.level); buf.method_10814(r.reward) }
        buf.method_10804(hqs.size)
        for (h in hqs) {
            // Each HQ is written as its lowercased name as a key, then the shown name, the
            // required rank, the completion count and the configured flag.
            buf.method_10814(h.name.lowercase()); buf.method_10814(h.name); buf.method_10814(h.required)
            buf.method_10804(h.completed); buf.method_52964(h.configured)
        }
    }

    /** The menu's strings (the HUDs drawn under it keep what earlier tests sent them). */
    private fun GameHost.menu() = frameStrings().dropWhile { !it.startsWith("PokeSoloLeveling") }

    /** The open tab's content: the strings after the title and the four tabs. */
    private fun GameHost.content() = menu().drop(5)

    @Test
    fun `the PSL menu shows its four tabs from the payload`() {
        val host = GameHost.start()
        host.openMenu("B", 5, listOf(Rank("D", 10, "50 pokédollars"), Rank("B", 40, "Rare candy")), listOf(Hq("Tour Sombre", "C", 2)))
        host.tick()
        assertTrue(host.screen() is PslMenuScreen)
        assertEquals(listOf("PokeSoloLeveling — Rang B | XP 12345", "Rangs", "Récompenses", "Progression", "QG"), host.menu().take(5))
        // Clicking each tab in turn collects that tab's content.
        val tabs = listOf("Rangs", "Récompenses", "Progression", "QG").map { host.clickText(it); host.content() }
        // drop(2) skips the tab's first two lines. Level 10 plus bonus 5 gives boss level 15.
        assertEquals(listOf("Rang D — niv 10 (boss niv 15)", "Rang B — niv 40 (boss niv 45)"), tabs[0].drop(2))
        assertEquals(listOf("Rang D → 50 pokédollars", "Rang B → Rare candy"), tabs[1].drop(2))
        // Tour Sombre has 2 completions, so it is ticked here and marked terminé in the QG tab.
        assertEquals(listOf("Ta progression", "Rang actuel : B", "XP total : 12345", "Donjons complétés", "  ✓ Tour Sombre"), tabs[2])
        assertEquals(listOf("Tour Sombre — requis C — terminé"), tabs[3].drop(2))
    }

    @Test
    fun `ranks list from D to S with the boss level capped at 100, and each QG reads done, unlocked, locked or inactive`() {
        val host = GameHost.start()
        // Ranks are sent as S, D, C but listed D, C, S. With bonus 10, C at 30 gives 40 and S at
        // 95 would give 105, which is capped to 100. Level 0 reads non scalé, with a trailing
        // space.
        host.openMenu("C", 10, listOf(Rank("S", 95, "Master ball"), Rank("D", 0, "-"), Rank("C", 30, "-")),
            listOf(Hq("Cave", "D", 0), Hq("Tour", "C", 1), Hq("Palais", "S", 0), Hq("Grotte", "A", 0, configured = false), Hq("Hors", "?", 0)))
        host.tick()
        assertEquals(listOf("Rang D — non scalé ", "Rang C — niv 30 (boss niv 40)", "Rang S — niv 95 (boss niv 100)"), host.content().drop(2))
        host.clickText("QG")
        // The player is rank C, so Cave (D) is unlocked, Tour is completed, and Palais (S) still
        // needs rank S. Grotte is unconfigured and reads inactive, and the unknown rank ? counts
        // as unlocked.
        assertEquals(listOf("Cave — requis D — débloqué", "Tour — requis C — terminé", "Palais — requis S — requiert rang S",
            "Grotte (inactif)", "Hors — requis ? — débloqué"), host.content().drop(2))
        host.clickText("Progression")
        // Only configured HQs appear in the progression, with ✓ for completed and ✗ otherwise.
        assertEquals(listOf("  ✗ Cave", "  ✓ Tour", "  ✗ Palais", "  ✗ Hors"), host.content().drop(4))
        // When every HQ is unconfigured, the progression ends on a placeholder line.
        host.openMenu("D", 0, emptyList(), listOf(Hq("Grotte", "A", 0, configured = false)))
        host.clickText("Progression")
        assertEquals("  (aucun QG configuré sur le serveur)", host.content().last())
    }
}
