/*
 * Tests the dex screens fed by the "cobbledex:open_main", "open_category" and "open_milestones"
 * payloads. writeCard and writeMilestones build the main cards, openCategory a region's entry list
 * and openMilestones its milestone list, each followed by a tick so the screen opens. Player
 * actions come back as DexActionPayload values in host.sent(). Here action 0 is sent for a list, 1
 * for milestones, 2 for one milestone with its percentage, 3 for all ready ones, and 4 with an
 * empty id for going back. Search, filtering and paging send nothing.
 */
package com.syviro.dex

import com.syviro.dex.client.gui.DexCategoryScreen
import com.syviro.dex.client.gui.DexMilestonesScreen
import com.syviro.dex.network.DexActionPayload
import host.GameHost
import net.minecraft.class_9129
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.lwjgl.glfw.GLFW

class DexScreensTest {

    private class Entry(val species: String, val captured: Boolean, val shiny: Boolean = false, val form: String = "", val aspects: String = "")

    /**
     * shown keeps only these names and "???", in the order the entries are drawn.
     */
    private val names = setOf("Bulbasaur", "Charmander", "Squirtle", "Pikachu", "Gengar", "Magikarp", "Eevee", "Mewtwo", "Missingno")

    /**
     * Milestone i sits at 25 * (i + 1), so four milestones give 25, 50, 75 and 100. "claimed" and
     * "ready" each set one flag, and any other state, such as "locked", sets neither.
     */
    private fun writeMilestones(buf: class_9129, states: List<String>) {
        buf.method_10804(states.size)
        for ((i, state) in states.withIndex()) {
            buf.method_10804(25 * (i + 1))
            buf.method_10788("Récompense ${25 * (i + 1)}", 256)
            buf.method_52964(state == "claimed")
            buf.method_52964(state == "ready")
        }
    }

    /** A category card as the server writes it; [total] 0 for an open-ended one. */
    private fun writeCard(buf: class_9129, id: String, name: String, total: Int, milestones: List<String>) {
        buf.method_10788(id, 64)
        buf.method_10788(name, 128)
        buf.method_10788("gold", 32)
        buf.method_10788("pikachu", 64)
        buf.method_52964(false)
        buf.method_10788("", 64)
        buf.method_10804(0)
        // 12 and 30 are what the card draws as "12/40" and "30%". With total 0 the flag after it
        // is false, and the card shows "12 capturés" instead.
        buf.method_10804(12)
        buf.method_10804(total)
        buf.method_52964(total > 0)
        buf.method_10804(30)
        writeMilestones(buf, milestones)
    }

    private fun openCategory(host: GameHost, entries: List<Entry>) {
        host.receive("cobbledex:open_category") { buf ->
            buf.method_10788("kanto", 64)
            buf.method_10788("Kanto", 128)
            buf.method_10788("red", 32)
            buf.method_10804(3)
            buf.method_10804(151)
            buf.method_52964(true)
            buf.method_10804(2)
            buf.method_10804(entries.size)
            for (e in entries) {
                buf.method_10788(e.species, 64)
                buf.method_10788(e.form, 64)
                buf.method_52964(e.shiny)
                buf.method_10788(e.aspects, 128)
                // Every entry carries the same timestamp, so the order cannot come from it.
                buf.method_52974(1_700_000_000_000L)
                buf.method_52964(e.captured)
            }
        }
        host.tick()
    }

    private fun openMilestones(host: GameHost, states: List<String>) {
        host.receive("cobbledex:open_milestones") { buf ->
            buf.method_10788("kanto", 64)
            buf.method_10788("Kanto", 128)
            buf.method_10788("gold", 32)
            buf.method_10788("pikachu", 64)
            buf.method_52964(false)
            buf.method_10788("", 64)
            buf.method_10804(50)
            buf.method_10804(20)
            buf.method_10804(40)
            buf.method_52964(true)
            writeMilestones(buf, states)
        }
        host.tick()
    }

    private fun shown(host: GameHost) = host.frameStrings().filter { it == "???" || it in names }

    @Test
    fun `open_main shows a card per category, a left click opens its list and a right click its milestones`() {
        val host = GameHost.start()
        host.receive("cobbledex:open_main") { buf ->
            buf.method_10804(2)
            writeCard(buf, "kanto", "Kanto", 40, listOf("claimed", "ready"))
            writeCard(buf, "johto", "Johto", 40, emptyList())
        }
        host.tick()
        val strings = host.frameStrings()
        // The cards start at string index 2. Kanto shows "✦ Prêt !" because one of its milestones
        // is ready; Johto has no milestones and shows no such line.
        assertEquals(listOf("Kanto", "12/40", "30%", "✦ Prêt !", "Johto", "12/40", "30%"), strings.subList(2, 9))
        host.clickText("Kanto")
        // clickText with 1 is the right click the test name speaks of, and it sends action 1 for
        // the milestones.
        host.clickText("Kanto", 1)
        assertEquals(listOf(DexActionPayload(0, "kanto", 0), DexActionPayload(1, "kanto", 0)), host.sent())
    }

    @Test
    fun `the main cards count an open-ended category, count claimed milestones, and a right click without milestones opens the list`() {
        val host = GameHost.start()
        host.receive("cobbledex:open_main") { buf ->
            buf.method_10804(2)
            writeCard(buf, "shiny", "Chromatiques", 0, listOf("claimed", "locked", "locked"))
            writeCard(buf, "johto", "Johto", 40, emptyList())
        }
        host.tick()
        val strings = host.frameStrings()
        // An open-ended card counts captures instead of a fraction, and "1/3 paliers" counts only
        // the claimed milestones.
        assertEquals(listOf("Chromatiques", "12 capturés", "1/3 paliers", "Johto"), strings.subList(2, 6))
        host.clickText("Johto", 1)
        // Without milestones, a right click sends action 0, the list, not 1.
        assertEquals(listOf(DexActionPayload(0, "johto", 0)), host.sent())
    }

    @Test
    fun `open_category lists by dex number with uncaught ones hidden, searches, filters and pages locally, and Back goes back once`() {
        val host = GameHost.start()
        // There are 50 entries. Sorted by dex number, the caught Bulbasaur and Pikachu lead,
        // uncaught species show as "???", and Mewtwo ends page 2.
        val entries = listOf(Entry("mewtwo", true), Entry("eevee", false), Entry("pikachu", true), Entry("bulbasaur", true),
            Entry("gengar", false)) + List(45) { Entry("magikarp", false) }
        openCategory(host, entries)
        assertTrue(host.screen() is DexCategoryScreen)
        assertEquals(listOf("Bulbasaur", "Pikachu", "???", "???"), shown(host).take(4))
        host.clickText("Suiv. →")
        assertEquals(listOf("???", "Mewtwo"), shown(host).takeLast(2))
        // "Obtenus" keeps only caught entries, three on a single page; the second click turns the
        // filter off again.
        host.clickText("Obtenus")
        assertEquals(listOf("Bulbasaur", "Pikachu", "Mewtwo"), shown(host))
        assertTrue("Page 1/1" in host.frameStrings())
        host.clickText("Obtenus")
        host.clickText("Rechercher (nom ou n°)…")
        host.type("pika")
        assertEquals(listOf("Pikachu"), shown(host))
        host.key(GLFW.GLFW_KEY_ESCAPE)
        // With the search box focused, Escape only leaves the box. The following "← Retour" sends
        // a single action 4 and closes the screen.
        assertTrue(host.screen() is DexCategoryScreen, "Escape first leaves the search box")
        host.clickText("← Retour")
        assertEquals(listOf(DexActionPayload(4, "", 0)), host.sent())
        assertNull(host.screen())
    }

    @Test
    fun `the category search matches a dex number exactly, sorts unknown species last, pages by wheel and arrows, and tells caught from uncaught on hover`() {
        val host = GameHost.start()
        // missingno is not a known species and sorts after all the others; 51 entries make two
        // pages.
        val entries = listOf(Entry("missingno", true), Entry("pikachu", true, shiny = true, aspects = "festive"), Entry("eevee", false)) +
            List(48) { Entry("magikarp", false) }
        openCategory(host, entries)
        assertEquals(listOf("Pikachu", "???"), shown(host).take(2))
        val page = { host.frameStrings().first { it.startsWith("Page") } }
        val pages = mutableListOf<String>()
        // A wheel step of -1 goes forward, Left goes back and Right forward. The +1 step after the
        // check returns to page 1 for the hover checks.
        host.scroll(400.0, 200.0, -1.0); pages += page()
        host.key(GLFW.GLFW_KEY_LEFT); pages += page()
        host.key(GLFW.GLFW_KEY_RIGHT); pages += page()
        assertEquals(listOf("Page 2/2", "Page 1/2", "Page 2/2"), pages)
        assertEquals("Missingno", shown(host).last())
        host.scroll(400.0, 200.0, 1.0)

        host.hoverText("Pikachu")
        // The last of the final four strings is dropped; before it, the tooltip gives the name,
        // the aspects and the shiny mark.
        assertEquals(listOf("Pikachu", "Aspects: festive", "✦ Shiny"), host.frameStrings().takeLast(4).dropLast(1))
        host.hoverText("???")
        assertEquals(listOf("???", "Non capturé"), host.frameStrings().takeLast(2))

        host.clickText("Rechercher (nom ou n°)…")
        // "25" matches Pikachu's dex number. After Backspace, "2" matches nothing, because numbers
        // must match whole and no name contains "2".
        host.type("25")
        assertEquals(listOf("Pikachu"), shown(host))
        host.key(GLFW.GLFW_KEY_BACKSPACE)
        assertEquals(emptyList<String>(), shown(host), "2 is no dex number here nor in a name")
        // Enter leaves the search box, so the next Backspace reaches the screen and sends the back
        // action.
        host.key(GLFW.GLFW_KEY_ENTER)
        host.key(GLFW.GLFW_KEY_BACKSPACE)
        assertEquals(listOf(DexActionPayload(4, "", 0)), host.sent(), "Backspace outside the box goes back")
    }

    @Test
    fun `open_milestones claims one or all, and a second payload updates the open screen`() {
        val host = GameHost.start()
        openMilestones(host, listOf("claimed", "ready", "ready", "locked"))
        val screen = host.screen()
        assertTrue(screen is DexMilestonesScreen)
        assertTrue("Paliers: 1/4   ✦ 2 prêt(s)" in host.frameStrings())
        // The 50% milestone is ready, so clicking it sends action 2 with 50; "Tout réclamer" sends
        // action 3 once.
        host.clickText("Palier 50%")
        host.clickText("Tout réclamer")
        assertEquals(listOf(DexActionPayload(2, "kanto", 50), DexActionPayload(3, "kanto", 0)), host.sent())
        // A second payload while the screen is open updates the same instance, checked by
        // identity. The counts show one more claimed and one fewer ready.
        openMilestones(host, listOf("claimed", "claimed", "ready", "locked"))
        assertTrue(host.screen() === screen)
        assertTrue("Paliers: 2/4   ✦ 1 prêt(s)" in host.frameStrings())
    }

    @Test
    fun `milestones send nothing for a claimed or locked one nor with nothing ready, scroll a long list, and Escape goes back`() {
        val host = GameHost.start()
        // With twelve milestones the list reaches 300%, which sits below the visible area until
        // the wheel scrolls down.
        openMilestones(host, listOf("claimed", "locked") + List(10) { "locked" })
        host.clickText("Palier 25%")
        host.clickText("Palier 50%")
        // Clicking a claimed or a locked milestone, or the button when nothing is ready, adds
        // nothing to sent.
        host.clickText("Rien à réclamer")
        assertEquals(emptyList<Any>(), host.sent())
        assertTrue("Palier 300%" !in host.frameStrings())
        // A -20 wheel step at this point moves the list far enough that 300% shows and 25% is
        // gone.
        host.scroll(427.0, 250.0, -20.0)
        assertTrue("Palier 300%" in host.frameStrings() && "Palier 25%" !in host.frameStrings())
        host.key(GLFW.GLFW_KEY_ESCAPE)
        assertEquals(listOf(DexActionPayload(4, "", 0)), host.sent())
        assertNull(host.screen())
    }
}
