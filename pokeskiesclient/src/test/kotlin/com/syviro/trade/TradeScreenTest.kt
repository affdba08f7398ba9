/*
 * Tests the trade screen by feeding it server payloads through GameHost, driving it with clicks,
 * keys and typing on drawn frames, and checking the drawn strings and the payloads the client
 * sent. Every test starts from open(): it sends the open payload, ticks once, then sends a state
 * with a 5-second countdown. actions() turns each sent TradeActionPayload into a short list, so
 * the expected edits can be written compactly.
 */
package com.syviro.trade

import com.syviro.trade.client.gui.TradeScreen
import com.syviro.trade.network.CloseTradePayload
import com.syviro.trade.network.TradeActionPayload
import host.GameHost
import java.util.UUID
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_9129
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.lwjgl.glfw.GLFW

class TradeScreenTest {
    private val session = UUID.randomUUID()
    /**
     * eevee and lucario appear both in the offer and in the player's own list, so one Pokémon can
     * carry the same id in both places.
     */
    private val eevee = UUID.randomUUID()
    private val lucario = UUID.randomUUID()

    /**
     * The writes must match, in count and order, what the state decoder reads, because
     * GameHost.receive throws when bytes are left over.
     */
    private fun pokemon(buf: class_9129, vararg list: Pair<UUID, String>) {
        buf.method_10804(list.size)
        for ((uuid, species) in list) {
            buf.method_10797(uuid); buf.method_10788(species, 128); buf.method_10788("Normal", 64); buf.method_10788("", 64)
            buf.method_10804(20); buf.method_52964(false); buf.method_52997(1); buf.method_10788("", 256); buf.method_52964(true)
            intArrayOf(31, 31, 20, 10, 0, 5).forEach { buf.method_10804(it) }
            buf.method_10788("cobblemon:timid", 64); buf.method_10788("cobblemon:run_away", 64)
        }
    }

    private fun items(buf: class_9129, id: String, count: Int) {
        // The same id is written on both sides of the count.
        buf.method_10804(1); buf.method_10788(id, 256); buf.method_10804(count); buf.method_10788(id, 256)
    }

    /** Me: 3 diamonds, Eevee, 1 500 money, 2 gems offered; Ash: 10 emeralds, Gengar, 40 tokens, ready. Balances 25 000 / 300 / 7. */
    private fun state(host: GameHost, status: Int = 0, message: String = "", countdown: Int = 0, myConfirmed: Boolean = false) =
        host.receive("cobblemontrade:state") { buf ->
            buf.method_10797(session); buf.method_10788("Ash", 64); buf.method_52964(true)
            items(buf, "minecraft:diamond", 3); pokemon(buf, eevee to "cobblemon:eevee")
            // myConfirmed follows the player's three amounts; the first test resends the state
            // with it true to get the "✔ Pret (annuler)" button.
            buf.method_10791(1500); buf.method_10791(0); buf.method_10791(2); buf.method_52964(myConfirmed)
            items(buf, "minecraft:emerald", 10); pokemon(buf, UUID.randomUUID() to "cobblemon:gengar")
            buf.method_10791(0); buf.method_10791(40); buf.method_10791(0); buf.method_52964(true)
            // These balances give the caps the third test expects: 99999 money becomes 25000, 9999
            // tokens becomes 300, and Max on gems gives 7.
            buf.method_10791(25000); buf.method_10791(300); buf.method_10791(7)
            pokemon(buf, eevee to "cobblemon:eevee", lucario to "cobblemon:lucario")
            // Status 0 keeps the trade open; the last test sends 1 and 2, and countdown 5 is drawn
            // as "Echange dans 5s".
            buf.method_52997(status); buf.method_10788(message, 256); buf.method_10804(countdown)
        }

    /** The default window: the trade screen gets the fitted GUI scale, so the toolbar leaves the player's Pokémon row free. */
    private fun open(): GameHost {
        val host = GameHost.start()
        host.receive("cobblemontrade:open") { buf -> buf.method_10797(session); buf.method_10788("Ash", 64) }
        // This tick lets the screen from the open payload appear before the first state arrives.
        host.tick()
        state(host, countdown = 5)
        return host
    }

    private fun actions(host: GameHost) = host.sent(TradeActionPayload::class.java).map {
        assertEquals(session, it.sessionId)
        // Example: picking Lucario gives [2, 0, lucario], while an amount of 1200 gives [4, 1200]
        // because its UUID argument is the zero UUID.
        listOf(it.actionId.toLong(), it.longArg) + if (it.uuidArg == TradeActionPayload.ZERO_UUID) emptyList() else listOf(it.uuidArg)
    }

    @Test
    fun `a trade shows both offers and sends each edit, confirmation and cancel`() {
        val host = open()
        // Inventory slot 5 gets 4 items so the item picker has something to show; the 5 comes back
        // as the first action's argument.
        host.client().field_1724.method_31548().setStack(5, class_1799(class_1802.field_8137, 4))
        val shown = host.frameStrings()
        listOf("Echange avec Ash", "⏳ Echange dans 5s (clique sur Annuler pour stopper)", "Ton offre", "Argent: 1 500", "Gemmes: 2",
            "✔ Pret", "Tokens: 40", "3", "10").forEach { assertTrue(it in shown, "$it in $shown") }

        host.clickText("+ Objet")
        val slot = host.frame().items().last()
        host.click(slot.x + 8.0, slot.y + 8.0)
        host.clickText("+ Pokemon")
        host.clickText("Lucario")
        val mine = host.frame().items().first()
        host.click(mine.x + 8.0, mine.y + 8.0)
        val pokeRow = host.find("Pokemon")
        // Clicks just under the Pokemon row label, which the test expects as [3, 0].
        host.click(pokeRow.x + 12.0, pokeRow.y + 25.0)
        host.clickText("Argent")
        "1200".forEach { host.clickText(it.toString()) } // on the pad
        host.clickText("✔ OK")
        host.clickText("✔ Confirmer")
        // The confirmed state relabels the button, so the next click sends 7 instead of 6.
        state(host, myConfirmed = true)
        host.clickText("✔ Pret (annuler)")
        host.clickText("✘ Annuler")
        assertEquals(listOf(
            listOf(0L, 5L), listOf(2L, 0L, lucario), listOf(1L, 0L), listOf(3L, 0L), listOf(4L, 1200L),
            listOf(6L, 0L), listOf(7L, 0L), listOf(8L, 0L),
        ), actions(host))

        // Escape sends exactly one close payload with this session and leaves no screen.
        host.key(GLFW.GLFW_KEY_ESCAPE)
        assertEquals(listOf(session), host.sent(CloseTradePayload::class.java).map { it.sessionId })
        assertNull(host.screen())
    }

    @Test
    fun `a click on an open picker or pad reaches nothing under it`() {
        val host = open()
        // Both positions are taken before any overlay opens, so each click lands where a button or
        // an item sits under the overlay.
        val cancel = host.find("✘ Annuler")
        val offered = host.frame().items().first()
        for (overlay in listOf("+ Objet", "+ Pokemon", "Argent")) {
            host.clickText(overlay)
            host.click(cancel.x + 2.0, cancel.y + 2.0)
            host.click(offered.x + 8.0, offered.y + 8.0)
            host.key(GLFW.GLFW_KEY_ESCAPE)
        }
        // No action was sent and the screen is still open, so each Escape closed only its overlay.
        assertTrue(actions(host).isEmpty() && host.screen() is TradeScreen)
    }

    @Test
    fun `an amount is capped by its own balance, by OK, Enter and Max alike`() {
        val host = open()
        host.clickText("Argent"); host.type("99999"); host.clickText("✔ OK")
        // The letter is dropped and Backspace removes the 3, so Enter sends 12.
        host.clickText("Tokens"); host.type("12a3"); host.key(GLFW.GLFW_KEY_BACKSPACE); host.key(GLFW.GLFW_KEY_ENTER)
        host.clickText("Gemmes"); host.type("5"); host.key(GLFW.GLFW_KEY_ENTER)
        host.clickText("Gemmes"); host.clickText("Max"); host.clickText("✔ OK")
        host.clickText("Tokens"); host.type("9999")
        assertTrue("Max 300 — sera plafonne" in host.frameStrings())
        host.key(GLFW.GLFW_KEY_ENTER)
        // Escape on an open pad sends nothing and keeps the trade screen open.
        host.clickText("Argent"); host.type("5"); host.key(GLFW.GLFW_KEY_ESCAPE)
        assertEquals(listOf(listOf(4L, 25000L), listOf(5L, 12L), listOf(9L, 5L), listOf(9L, 7L), listOf(5L, 300L)), actions(host))
        assertTrue(host.screen() is TradeScreen && host.sent(CloseTradePayload::class.java).isEmpty())
    }

    @Test
    fun `a finished or cancelled trade shows its message and closes 40 ticks later without sending close`() {
        for ((status, message, shown) in listOf(Triple(1, "", "Echange reussi !"), Triple(2, "Ash a annule.", "Ash a annule."))) {
            val host = open()
            host.tick(3)
            state(host, status = status, message = message)
            val frame = host.frameStrings()
            assertTrue(shown in frame && "✘ Annuler" !in frame, frame.toString())
            // With the 3 earlier ticks, the screen is still open after 39 ticks and closes on the
            // 40th.
            host.tick(39)
            assertTrue(host.screen() is TradeScreen)
            host.tick()
            assertNull(host.screen())
            assertTrue(host.sent().isEmpty())
        }
    }
}
