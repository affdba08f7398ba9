/*
 * Drives PokeBuilderScreen through GameHost. Each test first feeds pokebuilder:open with a
 * session, a token balance, a cost grid, a multiplier and the party and PC lists, then
 * pokebuilder:state with one Pokémon's detail. It then checks what the screen draws and which
 * payloads it sends back. open must come before state, because state reuses the same session id.
 * Sent edits are compared as [actionId, intArg, intArg2, strArg] lists, so each test states the
 * exact action codes a click, a confirmation or a key produces.
 */
package com.syviro.builder

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import com.syviro.builder.client.gui.PokeBuilderScreen
import com.syviro.builder.network.ClosePokeBuilderPayload
import com.syviro.builder.network.PokeBuilderActionPayload
import com.syviro.builder.network.SelectPokemonPayload
import host.GameHost
import java.util.UUID
import net.minecraft.class_9129
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.lwjgl.glfw.GLFW

class PokeBuilderScreenTest {
    private val session = UUID.randomUUID()
    private val pika = UUID.randomUUID()
    private val vulpix = UUID.randomUUID()

    /**
     * Writes one list entry in the order the screen reads it, ending with the blacklisted flag.
     * With that flag set, the entry is shown as Interdit and clicking it sends no
     * SelectPokemonPayload.
     */
    private fun snapshot(buf: class_9129, uuid: UUID, species: String, level: Int, blacklisted: Boolean) {
        buf.method_10797(uuid); buf.method_10804(0)
        buf.method_10788(species, 64); buf.method_10788("Normal", 64); buf.method_10788("", 64)
        buf.method_10804(level); buf.method_52964(false); buf.method_52997(0)
        buf.method_10788("", 256); buf.method_52964(blacklisted)
    }

    /** Pikachu, male, Hardy / Static / Poké Ball; every edit allowed; the mark "jittery" to buy (grid cost), "peppy" (custom 40), "rare" owned. */
    private fun detail(buf: class_9129, multiplied: Boolean, shiny: Boolean) {
        buf.method_10797(pika)
        buf.method_10788("cobblemon:pikachu", 64); buf.method_10788("Normal", 64); buf.method_10788("", 64)
        buf.method_10804(30); buf.method_10804(100)
        buf.method_52964(shiny); buf.method_52997(0); buf.method_10788("", 256)
        // IVs in stat order. HP at 31 is already at its cap, so its +1 does nothing. Def at 0
        // cannot go down, while Atk at 20 can move both ways.
        intArrayOf(31, 20, 0, 10, 5, 31).forEach { buf.method_10804(it) }
        intArrayOf(0, 0, 0, 0, 0, 0).forEach { buf.method_10804(it) }
        for (s in listOf("cobblemon:hardy", "Hardy", "", "", "cobblemon:static", "Static")) buf.method_10788(s, 64)
        buf.method_52964(false)
        buf.method_10788("cobblemon:poke_ball", 128); buf.method_10788("Poké Ball", 64)
        // When this flag is false, the screen prices every edit from the raw grid and shows no
        // ×1.5 line.
        buf.method_52964(multiplied)
        repeat(9) { buf.method_52964(true) }
        buf.method_52997(3)
        // Two abilities. The second one carries the hidden flag, which the Talent tab shows as
        // (HA) and prices from the hidden-ability grid cost: 90, or 135 with the multiplier.
        buf.method_10804(2)
        buf.method_10788("cobblemon:static", 128); buf.method_10788("Static", 64); buf.method_52964(false)
        buf.method_10788("cobblemon:lightningrod", 128); buf.method_10788("Lightning Rod", 64); buf.method_52964(true)
        buf.method_10804(2)
        buf.method_10788("cobblemon:hardy", 128); buf.method_10788("Hardy", 64); buf.method_52997(-1); buf.method_52997(-1); buf.method_10804(-1)
        buf.method_10788("cobblemon:adamant", 128); buf.method_10788("Adamant", 64); buf.method_52997(1); buf.method_52997(3); buf.method_10804(-1)
        buf.method_10804(1)
        buf.method_10788("cobblemon:great_ball", 128); buf.method_10788("Great Ball", 64); buf.method_10804(-1)
        buf.method_52964(true); buf.method_10788("", 128)
        buf.method_10804(3)
        // A cost of -1 means the mark takes the grid price: 70, or 105 with the multiplier. A cost
        // of 40 is the mark's own price: 60 with the multiplier.
        for ((id, owned, cost) in listOf(Triple("jittery", false, -1), Triple("peppy", false, 40), Triple("rare", true, -1))) {
            // Builds ids such as cobblemon:mark_personality_peppy, which the screen sends back as
            // strArg when that mark is bought.
            val path = if (id == "rare") "mark_rare" else "mark_personality_$id"
            buf.method_10788("cobblemon:$path", 128); buf.method_52964(owned); buf.method_10804(cost)
        }
    }

    private fun open(host: GameHost) {
        host.receive("pokebuilder:open") { buf ->
            buf.method_10797(session); buf.method_52974(5000)
            // shiny, unset shiny, nature, level 1/5/10, ball, gender, ability, hidden ability, max IVs,
            // IV +1/+10/+25, IV -1/-10/-25, EV +1/+10/+25, EV -1/-10/-25; then the multiplier and the mark cost.
            intArrayOf(100, 50, 20, 2, 8, 15, 30, 40, 60, 90, 200, 3, 25, 60, 0, 0, 0, 1, 8, 18, 0, 0, 0).forEach { buf.method_10804(it) }
            // The 1.5 multiplier applies only when the detail's multiplied flag is set. Max IVs
            // 200 becomes 300 and shiny 100 becomes 150. Atk IV +1 at 3 becomes 4.5 and is shown
            // as 4.
            buf.method_52941(1.5f)
            // Grid price for marks, used by any mark whose own cost is -1.
            buf.method_10804(70)
            buf.method_10804(1); snapshot(buf, pika, "cobblemon:pikachu", 30, false)
            // PC: Vulpix and a blacklisted Mewtwo, which together give the PC (2) tab.
            buf.method_10804(2); snapshot(buf, vulpix, "cobblemon:vulpix", 12, false); snapshot(buf, UUID.randomUUID(), "cobblemon:mewtwo", 70, true)
            buf.method_52964(false)
        }
        host.tick()
    }

    /**
     * Sends a state for the same session with 4900 tokens. By default it carries Pikachu's detail.
     * With clear, it sends no detail and sets the last flag, which takes the screen back to its
     * list.
     */
    private fun state(host: GameHost, multiplied: Boolean = true, clear: Boolean = false, shiny: Boolean = false) = host.receive("pokebuilder:state") { buf ->
        buf.method_10797(session); buf.method_52974(4900)
        buf.method_10788("", 256); buf.method_52997(0)
        buf.method_52964(!clear); if (!clear) detail(buf, multiplied, shiny)
        buf.method_52964(clear)
    }

    /**
     * Each sent PokeBuilderActionPayload, in sending order.
     */
    private fun actions(host: GameHost) = host.sent(PokeBuilderActionPayload::class.java)
        .map { listOf(it.actionId, it.intArg, it.intArg2, it.strArg) }

    /** The n-th place (from 0) where a label is drawn exactly so. */
    private fun clickNth(host: GameHost, label: String, n: Int) {
        // Labels are matched after trimming and counted in draw order, so n picks the stat row.
        // The click lands in the middle of the text.
        val t = host.frame().texts().filter { it.text.trim() == label }[n]
        host.click(t.x + t.width / 2.0, t.y + t.height / 2.0)
    }

    @Test
    fun `the builder lists party and PC, edits the chosen Pokemon after confirmation and goes back with Escape`() {
        val host = GameHost.start()
        open(host)
        val list = host.frameStrings()
        assertTrue("Pikachu" in list && "Équipe (1)" in list && "PC (2)" in list && "♦ 5000 tokens" in list, list.toString())
        host.clickText("PC (2)")
        assertTrue("Vulpix" in host.frameStrings() && "Interdit" in host.frameStrings())
        // Mewtwo is blacklisted, so this click sends nothing; only Vulpix and then Pikachu reach
        // the server.
        host.clickText("Mewtwo")
        host.clickText("Vulpix")
        host.clickText("Équipe (1)")
        host.clickText("Pikachu")
        assertEquals(listOf(vulpix, pika), host.sent(SelectPokemonPayload::class.java).map { it.pokemonUuid })
        assertTrue(host.sent(SelectPokemonPayload::class.java).all { it.sessionId == session })

        state(host)
        val detail = host.frameStrings()
        assertTrue(listOf("Stats", "Attributs", "Nature", "Ball", "Talent", "Marques", "Pikachu — édition", "♦ 4900 tokens").all { it in detail }, detail.toString())
        clickNth(host, "+1", 1) // Atk +1: paid, asks first
        assertTrue("Confirmation" in host.frameStrings() && "Coût: 4 ♦" in host.frameStrings())
        assertTrue(actions(host).isEmpty())
        // Confirming sends Atk +1 as action 1, with stat 1 and amount 1.
        host.clickText("✔ Confirmer")
        clickNth(host, "-1", 2) // Def... 0: cannot go down; Atk -1 is free and goes at once
        // Atk -1 costs 0, so it is sent at once as action 2, with no dialog.
        clickNth(host, "-1", 1)
        assertEquals(listOf(listOf(1, 1, 1, ""), listOf(2, 1, 1, "")), actions(host))
        assertTrue(host.sent(PokeBuilderActionPayload::class.java).all { it.sessionId == session })

        // In the detail view, Escape does not close the screen: it sends action 11, and the list
        // comes back only with a cleared state.
        host.key(GLFW.GLFW_KEY_ESCAPE)
        assertEquals(listOf(11, 0, 0, ""), actions(host).last())
        state(host, clear = true)
        assertTrue("Cliquer pour éditer" in host.frameStrings())
        // With no Pokémon being edited, Escape closes the screen and sends ClosePokeBuilderPayload
        // for the session.
        host.key(GLFW.GLFW_KEY_ESCAPE)
        assertEquals(listOf(session), host.sent(ClosePokeBuilderPayload::class.java).map { it.sessionId })
        assertNull(host.screen())
    }

    @Test
    fun `a new state for the same Pokemon shows it as it now is`() {
        val host = GameHost.start()
        open(host)
        val aspects = { (host.frame().entities().last() as PokemonEntity).pokemon.aspects }
        state(host)
        assertFalse("shiny" in aspects())
        // Same uuid, and only shiny changes: the preview must still pick up the shiny aspect.
        state(host, shiny = true)
        assertTrue("shiny" in aspects())
    }

    @Test
    fun `a mark's title names the Pokemon`() {
        val host = GameHost.start()
        open(host)
        state(host)
        host.clickText("Marques")
        host.hoverText("Jittery Mark")
        val shown = host.frameStrings()
        assertTrue("Titre : Pikachu the Jittery" in shown, shown.toString())
        assertTrue("A mark for a Pokémon that cannot keep still." in shown)
    }

    @Test
    fun `costs take the multiplier only for a Pokemon the server marks so, and a custom cost before the grid's`() {
        val host = GameHost.start()
        open(host)
        val shown = { tab: String -> host.clickText(tab); host.frameStrings() }
        state(host, multiplied = true)
        // With the multiplier, 200 × 1.5 gives 300. The marks become 70 × 1.5 = 105 and 40 × 1.5 =
        // 60, and the hidden ability 90 × 1.5 = 135.
        assertTrue("Max IVs (300♦)" in shown("Stats"))
        assertTrue("× 1.5 (coûts majorés)" in host.frameStrings())
        assertTrue(listOf("105♦", "60♦").all { it in shown("Marques") })
        assertTrue("Lightning Rod (HA) — 135♦" in shown("Talent"))
        state(host, multiplied = false)
        assertTrue("Max IVs (200♦)" in shown("Stats"))
        assertFalse(host.frameStrings().any { "majorés" in it })
        assertTrue(listOf("70♦", "40♦").all { it in shown("Marques") })
        assertTrue("Lightning Rod (HA) — 90♦" in shown("Talent"))
    }

    @Test
    fun `a paid edit goes only once confirmed, Annuler and Escape drop it, an edit past its cap does nothing`() {
        val host = GameHost.start()
        open(host)
        state(host)
        host.clickText("Max IVs (300♦)")
        host.clickText("✘ Annuler")
        host.clickText("Max IVs (300♦)")
        // Escape closes only the confirmation; the builder stays open.
        host.key(GLFW.GLFW_KEY_ESCAPE)
        assertTrue(host.screen() is PokeBuilderScreen)
        clickNth(host, "+1", 0) // HP is 31 already
        assertFalse("Confirmation" in host.frameStrings())
        assertTrue(actions(host).isEmpty())
        host.clickText("Max IVs (300♦)")
        // Enter confirms like ✔ Confirmer. Max IVs goes out as action 3, with no arguments.
        host.key(GLFW.GLFW_KEY_ENTER)
        assertEquals(listOf(listOf(3, 0, 0, "")), actions(host))
    }

    @Test
    fun `each edit sends its action code and argument`() {
        val host = GameHost.start()
        open(host)
        state(host)
        // Clicks a label, then presses Enter to accept the confirmation that each of these paid
        // edits opens.
        val confirm = { label: String -> host.clickText(label); host.key(GLFW.GLFW_KEY_ENTER) }
        clickNth(host, "+10", 7) // EV Atk +10
        host.key(GLFW.GLFW_KEY_ENTER)
        host.clickText("Attributs")
        confirm("Rendre shiny ✦ (150♦)")
        confirm("+5 Niv (12♦)")
        confirm("♀ Femelle (60♦)")
        host.clickText("Nature"); confirm("Adamant")
        host.clickText("Ball"); confirm("Great Ball")
        host.clickText("Talent"); confirm("Lightning Rod (HA) — 135♦")
        host.clickText("Marques"); confirm("Peppy Mark")
        // The actions follow click order. EV Atk +10 is action 4 with 1 and 10, shiny is 0, +5
        // levels is 6 with 5, and female is 9 with 1. Nature, ball, ability and mark are 7, 10, 8
        // and 12, each carrying its id.
        assertEquals(listOf(
            listOf(4, 1, 10, ""), listOf(0, 0, 0, ""), listOf(6, 5, 0, ""), listOf(9, 1, 0, ""),
            listOf(7, 0, 0, "cobblemon:adamant"), listOf(10, 0, 0, "cobblemon:great_ball"),
            listOf(8, 0, 0, "cobblemon:lightningrod"), listOf(12, 0, 0, "cobblemon:mark_personality_peppy"),
        ), actions(host))
    }
}
