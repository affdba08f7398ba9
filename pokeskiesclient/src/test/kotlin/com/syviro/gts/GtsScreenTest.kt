/*
 * Opens the GTS market screen from a gts:open packet and checks the drawn strings and the payloads
 * that clicks send. start() writes each listing in the decoder's field order and ticks once, so
 * the screen is showing. lastRequest() and clickLast() then read back the newest page request and
 * the dialog's buttons. The tests cover buying, filters that build on earlier choices, page
 * bounds, the modal cancel dialog and the time-left format.
 */
package com.syviro.gts

import com.syviro.gts.client.gui.GtsScreen
import com.syviro.gts.network.BuyGtsListingPayload
import com.syviro.gts.network.CancelListingPayload
import com.syviro.gts.network.RequestBankPagePayload
import com.syviro.gts.network.RequestGtsPagePayload
import host.GameHost
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_2561
import net.minecraft.class_9334
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class GtsScreenTest {

    /**
     * endTime is in epoch milliseconds, and -1 is drawn as ∞. own marks the player's listing,
     * which shows an Annuler button for cancelling it.
     */
    private class Listing(val id: String, val seller: String, val price: Double, val description: String, val endTime: Long, val own: Boolean = false)

    private fun start(total: Int, page: Int, vararg listings: Listing): GameHost {
        val host = GameHost.start()
        host.receive("gts:open") { buf ->
            buf.method_10804(total); buf.method_10804(page); buf.method_10804(7)
            buf.method_10804(listings.size)
            for (l in listings) {
                buf.method_10788(l.id, 256)
                val stack = class_1799(class_1802.field_8137)
                // Each stack gets the custom name Étoile, which the list draws as [Étoile].
                stack.method_57379(class_9334.field_50239, class_2561.method_43470("Étoile"))
                class_1799.field_49268.encode(buf, stack)
                buf.method_52964(false)
                buf.method_10788("", 512)
                buf.method_10788(l.seller, 64)
                buf.method_52940(l.price)
                buf.method_10788(l.description, 512)
                buf.method_52974(l.endTime)
                buf.method_52964(l.own)
            }
        }
        host.tick()
        return host
    }

    private val pika = Listing("a1", "Sacha", 10.0, "Pikachu", -1)

    /**
     * Epoch millis h hours from now. For example, hours(3.5) is now plus 12,600,000 ms, which is
     * drawn as 3h.
     */
    private fun hours(h: Double) = System.currentTimeMillis() + (h * 3_600_000).toLong()

    /**
     * Only the newest page request counts, so the requests sent by earlier clicks don't matter.
     */
    private fun GameHost.lastRequest() = sent(RequestGtsPagePayload::class.java).last()

    /** Clicks the last string drawn exactly so (the dialog's button, drawn over the list). */
    private fun GameHost.clickLast(label: String) {
        val t = frame().texts().last { it.text() == label }
        click(t.x() + t.width() / 2.0, t.y() + t.height() / 2.0)
    }

    @Test
    fun `gts open lists each listing, and Acheter then Confirmer buys it`() {
        // A price of 1500.0 is drawn without decimals as $1500. The second listing has an empty
        // description and no end time.
        val host = start(2, 0, Listing("a1", "Sacha", 1500.0, "Pikachu", hours(3.5)), Listing("a2", "Ondine", 80.0, "", -1))
        assertTrue(host.screen() is GtsScreen)
        val shown = host.frameStrings()
        for (s in listOf("Pikachu", "par: Sacha", "$1500", "3h", "[Étoile]", "par: Ondine", "$80", "∞", "Page 1/1")) assertTrue(s in shown, "$s in $shown")
        host.clickText("Acheter")
        assertTrue("Prix: $1500" in host.frameStrings())
        host.clickText("Confirmer")
        assertEquals(listOf(BuyGtsListingPayload("a1")), host.sent(BuyGtsListingPayload::class.java))
    }

    @Test
    fun `each tab, type, sort, search and page arrow asks a page with every choice made so far`() {
        val host = start(20, 0, pika)
        host.clickText("Mes annonces")
        host.clickText("OBJ")
        host.clickText("↑Prix")
        host.clickText("Rechercher")
        host.clickText("Rechercher...")
        host.type("Pi")
        host.clickText("Vend.")
        host.clickText("▶")
        // Every choice is kept: page 1 from ▶ on 20 listings, price bounds 0 to Double.MAX_VALUE,
        // query Pi, price_asc from ↑Prix, item from OBJ, true from Mes annonces and seller from
        // Vend.
        assertEquals(RequestGtsPagePayload(1, 0.0, Double.MAX_VALUE, "Pi", "price_asc", "item", true, "seller"), host.lastRequest())
        // Hiding the search box drops the query.
        host.clickText("Rechercher")
        // The new request also falls back to page 0, while the tab, type, sort and Vend. choices
        // stay.
        assertEquals(RequestGtsPagePayload(0, 0.0, Double.MAX_VALUE, "", "price_asc", "item", true, "seller"), host.lastRequest())
        host.clickText("Parcourir")
        host.clickText("Tous")
        host.clickText("Récent")
        // Parcourir, Tous and Récent reset the tab flag, the type and the sort, but the seller
        // choice survives.
        assertEquals(RequestGtsPagePayload(0, 0.0, Double.MAX_VALUE, "", "newest", "all", false, "seller"), host.lastRequest())
    }

    @Test
    fun `the page arrows stop at the first and the last page`() {
        // With 15 listings, page 2 is the last page, so ▶ must add nothing to sent().
        val last = start(15, 2, pika)
        val before = last.sent().size
        last.clickText("▶")
        assertEquals(before, last.sent().size)
        last.clickText("◀")
        assertEquals(1, last.lastRequest().page)
        val first = start(15, 0, pika)
        val sent = first.sent().size
        first.clickText("◀")
        assertEquals(sent, first.sent().size)
    }

    @Test
    fun `the player's own listing is cancelled, the dialog's Annuler and clicks behind it send nothing, Ma Banque asks bank page 0`() {
        val host = start(1, 0, Listing("mine", "Player", 10.0, "Pikachu", -1, own = true))
        val before = host.sent().size
        // This Annuler is the listing's own cancel button, and it only opens the confirm dialog.
        host.clickText("Annuler")
        assertTrue("Annuler l'annonce ?" in host.frameStrings())
        // Ma Banque lies behind the open dialog, so this click must send no bank request.
        host.clickText("Ma Banque")
        host.clickLast("Annuler")
        assertEquals(before, host.sent().size)
        host.clickText("Annuler")
        host.clickText("Confirmer")
        assertEquals(listOf(CancelListingPayload("mine")), host.sent(CancelListingPayload::class.java))
        assertTrue(host.sent(BuyGtsListingPayload::class.java).isEmpty())
        host.clickText("Ma Banque")
        assertEquals(RequestBankPagePayload(0), host.sent().last())
    }

    @Test
    fun `time left reads days, hours, minutes, under a minute, expired or unlimited`() {
        // Times are truncated: 73.5 h gives 3d, 5.5 h gives 5h, 0.71 h (42.6 min) gives 42m, 0.005
        // h (18 s) gives < 1m, a past end gives Expired and -1 gives ∞.
        val ends = listOf(hours(73.5), hours(5.5), hours(0.71), hours(0.005), hours(-0.1), -1L)
        val host = start(6, 0, *ends.mapIndexed { i, end -> Listing("l$i", "S", 1.0, "P$i", end) }.toTypedArray())
        val times = listOf("3d", "5h", "42m", "< 1m", "Expired", "∞")
        // filter keeps the draw order, so the times must also appear in listing order.
        assertEquals(times, host.frameStrings().filter { it in times })
    }
}
