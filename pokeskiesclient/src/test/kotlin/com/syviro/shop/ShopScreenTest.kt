/*
 * Drives the shop screen from one open_shop payload written by start(). That payload holds the
 * shop id, title, balance and currency, three products with prices, buy and sell flags and lore,
 * one sub-shop, then the page and the page count. Products and sub-shops are drawn as item icons,
 * which clickSlot reaches by index. A left click buys and a right click sells, and both go through
 * a confirmation dialog before a ShopActionPayload is sent. That payload's last two fields are the
 * action code and the quantity or target page.
 */
package com.syviro.shop

import com.syviro.shop.client.gui.ShopScreen
import com.syviro.shop.network.ShopActionPayload
import host.GameHost
import net.minecraft.class_1799
import net.minecraft.class_1802
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class ShopScreenTest {

    /**
     * An empty buy or sell price also clears that side's flag.
     */
    private class Product(val id: String, val buy: String, val sell: String)

    /** Products star (buy 1,500 / sell 200), paper (sell only, 3.5) and rock (not for sale), then the sub-shop "blocks". */
    private fun start(page: Int = 1, pages: Int = 3): GameHost {
        val host = GameHost.start()
        host.receive("ultrashop:open_shop") { buf ->
            buf.method_10788("main", 256); buf.method_10788("Boutique", 256); buf.method_10788("1,250", 64); buf.method_10788("PD", 64)
            val products = listOf(Product("star", "1,500", "200"), Product("paper", "", "3.5"), Product("rock", "", ""))
            buf.method_10804(products.size)
            for (p in products) {
                buf.method_10788(p.id, 256); buf.method_10788("Produit ${p.id}", 512)
                class_1799.field_49268.encode(buf, class_1799(class_1802.field_8137))
                buf.method_10788(p.buy, 64); buf.method_10788(p.sell, 64)
                // The flags follow the prices, so paper can only be sold and rock can be neither
                // bought nor sold.
                buf.method_52964(p.buy.isNotEmpty()); buf.method_52964(p.sell.isNotEmpty())
                buf.method_10788("", 32)
                buf.method_10804(1); buf.method_10788("Lore ${p.id}", 512)
            }
            buf.method_10804(1)
            buf.method_10788("blocks", 256); buf.method_10788("Blocs", 256)
            class_1799.field_49268.encode(buf, class_1799(class_1802.field_8106))
            // page is zero-based: page 1 of 3 is shown as Page 2 / 3.
            buf.method_10804(page); buf.method_10804(pages)
        }
        host.tick()
        return host
    }

    /** Clicks the middle of the i-th slot's icon (products first, then sub-shops). */
    private fun GameHost.clickSlot(i: Int, button: Int = 0) {
        // Product icons come before sub-shop icons, so index 3 is the blocks sub-shop.
        val item = frame().items()[i]
        // Adding 8 on each axis aims at the icon's middle.
        click(item.x + 8.0, item.y + 8.0, button)
    }

    @Test
    fun `ultrashop open_shop shows the products, and a left click confirmed buys one`() {
        val host = start()
        assertTrue(host.screen() is ShopScreen)
        val shown = host.frameStrings()
        // x1 is the quantity button's first state.
        for (s in listOf("Boutique", "1,250 PD", "Page 2 / 3", "1,500", "200", "3.5", "x1")) assertTrue(s in shown, "$s in $shown")
        host.clickSlot(0)
        // The dialog's first five lines are the title, the product, the quantity, the unit price
        // and the total.
        assertEquals(listOf("Confirmer l'achat", "Produit star", "Quantité : x1", "Prix unitaire : 1,500 PD", "Total : 1,500 PD"),
            host.frameStrings().take(5))
        host.clickText("Confirmer")
        // Action 0 buys quantity 1 of star.
        assertEquals(listOf(ShopActionPayload("main", "star", 0, 1)), host.sent())
    }

    @Test
    fun `a right click sells, a sub-shop opens, the arrows page within range and Retour goes back`() {
        val host = start()
        // Selling one paper at 3.5 shows the total with two decimals.
        host.clickSlot(1, 1)
        assertTrue("Gain total : 3.50 PD" in host.frameStrings())
        host.clickText("Confirmer")
        host.clickSlot(1) // paper cannot be bought
        host.clickSlot(2, 1) // nor rock sold
        // Index 3 opens the blocks sub-shop as action 2. From page 1 the arrows send action 4 with
        // the target page, 0 or 2, and Retour sends action 3.
        host.clickSlot(3)
        host.clickText("< Préc.")
        host.clickText("Suiv. >")
        host.clickText("Retour")
        assertEquals(listOf(ShopActionPayload("main", "paper", 1, 1), ShopActionPayload("main", "blocks", 2, 1),
            ShopActionPayload("main", "", 4, 0), ShopActionPayload("main", "", 4, 2), ShopActionPayload("main", "", 3, 0)), host.sent())
        // On the last page (2 of 3) the next arrow sends nothing, and neither does the previous
        // arrow on page 0.
        val last = start(2, 3)
        last.clickText("Suiv. >")
        val first = start(0, 3)
        first.clickText("< Préc.")
        assertTrue(last.sent().isEmpty() && first.sent().isEmpty())
    }

    @Test
    fun `the quantity button cycles both ways, and ALL buys the max and sells everything`() {
        val host = start()
        // Left clicks step x1 to x8 to x16, so paper sells 16 at 3.5, which is 56 PD.
        host.clickText("x1")
        host.clickText("x8")
        host.clickSlot(1, 1)
        assertTrue("Gain total : 56 PD" in host.frameStrings(), host.frameStrings().toString())
        host.clickText("Confirmer")
        // Right clicks step back from x16 through x8 and x1 to ALL.
        host.clickText("x16", 1)
        host.clickText("x8", 1)
        host.clickText("x1", 1)
        assertTrue("ALL" in host.frameStrings())
        // ALL on a purchase reads MAX and is sent as -1. On a sale it reads TOUT and is sent as
        // Int.MAX_VALUE.
        host.clickSlot(0)
        assertTrue("Quantité : MAX" in host.frameStrings())
        host.clickText("Confirmer")
        host.clickSlot(0, 1)
        assertTrue("Quantité : TOUT" in host.frameStrings())
        host.clickText("Confirmer")
        assertEquals(listOf(ShopActionPayload("main", "paper", 1, 16), ShopActionPayload("main", "star", 0, -1),
            ShopActionPayload("main", "star", 1, Int.MAX_VALUE)), host.sent())
    }

    @Test
    fun `Vendre tout sells every sellable product once confirmed, and a click beside the dialog cancels it`() {
        val host = start()
        host.clickSlot(0)
        // A click at (2, 2), outside the dialog, cancels the star purchase without sending.
        host.click(2.0, 2.0)
        host.clickText("Vendre tout")
        host.clickText("Confirmer")
        // Rock is not sellable and is left out, and each sale is sent with Int.MAX_VALUE.
        assertEquals(listOf(ShopActionPayload("main", "star", 1, Int.MAX_VALUE), ShopActionPayload("main", "paper", 1, Int.MAX_VALUE)), host.sent())
    }
}
