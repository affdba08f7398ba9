/*
 * Drives the cosmetics selector through the "servercosmetics:open_cosmetics" payload.
 * openCosmetics writes the menu title and each cosmetic, then ticks once so the screen opens.
 * select clicks a slot and waits out the double-click window, and wornTop finds how high the
 * player preview draws what it wears. The tests click buttons and slots and compare host.sent()
 * with the CosmeticActionPayload values expected: action 0 after an equip, 1 after a removal.
 */
package com.syviro.cosmetics

import com.syviro.cosmetics.client.gui.CosmeticsSelectorScreen
import com.syviro.cosmetics.network.CosmeticActionPayload
import host.GameHost
import net.minecraft.class_1304
import net.minecraft.class_1799
import net.minecraft.class_1802
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class CosmeticsScreenTest {

    private class Cosmetic(val id: String, val name: String, val category: String, val locked: Boolean = false, val equipped: Boolean = false)

    /**
     * The three cosmetics cover the three states the screen handles: free and not worn, already
     * equipped, and locked.
     */
    private val hat = Cosmetic("hat", "Chapeau Pirate", "HAT")
    private val wings = Cosmetic("wings", "Ailes d'ange", "BODY_COSMETIC", equipped = true)
    private val boots = Cosmetic("boots", "Bottes d'or", "BOOTS", locked = true)

    private fun openCosmetics(host: GameHost, cosmetics: List<Cosmetic>) {
        host.receive("servercosmetics:open_cosmetics") { buf ->
            buf.method_10788("Cosmétiques", 256)
            buf.method_10804(cosmetics.size)
            for (c in cosmetics) {
                buf.method_10788(c.id, 256)
                buf.method_10788(c.name, 512)
                buf.method_10788(c.category, 64)
                // Every cosmetic carries the same encoded item stack, so the tests tell cosmetics
                // apart only by slot order and category.
                class_1799.field_49268.encode(buf, class_1799(class_1802.field_8137))
                buf.method_52964(c.locked)
                buf.method_52964(c.equipped)
                // A one-line text list, "Rare", follows each cosmetic.
                buf.method_10804(1)
                buf.method_10788("Rare", 512)
            }
        }
        host.tick()
    }

    /** Selects the n-th cosmetic shown (a click on its slot), and lets the double-click time pass. */
    private fun select(host: GameHost, n: Int) {
        val slot = host.frame().items()[n]
        // Each slot is hit 8 units from its corner, the middle of a 16-unit item.
        host.click(slot.x + 8.0, slot.y + 8.0)
        // With ten ticks between them, two clicks are not joined into a double click, which would
        // equip or remove.
        host.tick(10)
    }

    /** The top row of what the player's preview wears (the stand-in draws worn stacks as bands), or null. */
    private fun wornTop(host: GameHost): Int? {
        val image = host.frame().image()
        // Rows are scanned from the top down, so the first pixel of the band colour gives the
        // highest worn row; null means the preview wears nothing.
        for (y in 0 until image.height) for (x in 0 until image.width) if (image.getRGB(x, y) == 0xFFC8A050.toInt()) return y
        return null
    }

    @Test
    fun `open_cosmetics shows the categories and cosmetics, the preview wears the selected one, Equiper and Retirer send, a locked one nothing`() {
        val host = GameHost.start()
        openCosmetics(host, listOf(hat, wings, boots))
        assertTrue(host.screen() is CosmeticsSelectorScreen)
        assertTrue(host.frameStrings().containsAll(listOf("Cosmétiques", "Tout", "Chapeaux", "Ailes/Sacs", "Bottes")))
        assertEquals(3, host.frame().items().size)
        assertNull(wornTop(host))
        select(host, 0)
        assertNotNull(wornTop(host), "the hat on the preview")
        host.clickText("Equiper")
        select(host, 1)
        host.clickText("Retirer")
        // The boots are locked: their button reads "Verrouille", and clicking it adds nothing to
        // the sent list.
        select(host, 2)
        assertTrue("Verrouille" in host.frameStrings())
        host.clickText("Verrouille")
        assertEquals(listOf(CosmeticActionPayload("hat", 0), CosmeticActionPayload("wings", 1)), host.sent())
    }

    @Test
    fun `categories filter, a double click equips or removes, the preview wears each kind in its place and gives the player back his own`() {
        val host = GameHost.start()
        openCosmetics(host, listOf(hat, wings, boots))
        host.clickText("Chapeaux")
        assertEquals(1, host.frame().items().size)
        host.clickText("Tout")
        // Items are shown as hat, wings, boots, so tops[i] is each one's top row as it is selected
        // in turn; a smaller y is higher on screen.
        val tops = (0..2).map { select(host, it); wornTop(host)!! }
        assertTrue(tops[1] < tops[0] && tops[0] < tops[2], "wings above the head, hat on it, boots at the feet: $tops")
        // After three previews, the check still holds for every class_1304 value, so nothing shown
        // on the preview stays on the player.
        assertTrue(class_1304.values().all { host.client().field_1724.method_6118(it).method_7960() })

        for (n in 0..2) {
            val slot = host.frame().items()[n]
            // Two clicks with no tick between them make a double click. The hat equips (action 0),
            // the equipped wings are removed (action 1) and the locked boots send nothing.
            host.click(slot.x + 8.0, slot.y + 8.0)
            host.click(slot.x + 8.0, slot.y + 8.0)
            host.tick(10)
        }
        assertEquals(listOf(CosmeticActionPayload("hat", 0), CosmeticActionPayload("wings", 1)), host.sent())

        select(host, 0)
        // The update marks the hat equipped while it is still selected, so the panel must show its
        // equipped state instead of dropping the selection.
        openCosmetics(host, listOf(Cosmetic("hat", "Chapeau Pirate", "HAT", equipped = true), wings, boots))
        assertTrue(host.frameStrings().containsAll(listOf("Equipe", "Deja equipe")), "the selection follows the update")
    }
}
