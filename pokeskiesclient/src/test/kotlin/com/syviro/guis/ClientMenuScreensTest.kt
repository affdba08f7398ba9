/*
 * Checks the shared client menu screens that four open ids lead to. openMenu() writes the server's
 * open-menu layout and ticks so the screen shows; the test then checks clicks and keys against the
 * frame and the sent payloads. The render style picks the screen: grid gives ClientMenuScreen and
 * cards gives BoutiqueCardsScreen. The open id decides which mod's click and close payloads are
 * sent, and both styles share click codes 0 to 4 from mouse button plus Shift.
 */
package com.syviro.guis

import com.syviro.guis.client.gui.BoutiqueCardsScreen
import com.syviro.guis.client.gui.ClientMenuScreen
import com.syviro.guis.network.CloseMenuPayload
import com.syviro.guis.network.MenuClickPayload
import com.syviro.kits.network.CloseKitMenuPayload
import com.syviro.kits.network.KitMenuClickPayload
import host.GameHost
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_2561
import net.minecraft.class_8824
import net.minecraft.class_9280
import net.minecraft.class_9290
import net.minecraft.class_9334
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.lwjgl.glfw.GLFW

class ClientMenuScreensTest {

    /**
     * Builds a test stack with a custom name, optional model data and a single lore line. The
     * screens read these components back for names, tabs and card text.
     */
    private fun stack(name: String, modelData: Int? = null, lore: String? = null) = class_1799(class_1802.field_8407).apply {
        method_57379(class_9334.field_50239, class_2561.method_43470(name))
        if (modelData != null) method_57379(class_9334.field_49637, class_9280(modelData))
        if (lore != null) method_57379(class_9334.field_49632, class_9290(listOf(class_2561.method_43470(lore))))
    }

    /** What the server writes on each of the four open-menu ids (one layout); the item key is "key<slot>". */
    private fun GameHost.openMenu(id: String, menuId: String, style: String, vararg items: Pair<Int, class_1799>) {
        receive(id) { buf ->
            buf.method_10788(menuId, 256)
            class_8824.field_49666.encode(buf, class_2561.method_43470("Menu $menuId"))
            buf.method_10804(3)
            buf.method_10788(style, 32)
            buf.method_10804(items.size)
            for ((slot, stack) in items) {
                buf.method_10788("key$slot", 256)
                buf.method_10804(slot)
                class_1799.field_49268.encode(buf, stack)
            }
        }
        tick()
    }

    private fun GameHost.clickItem(name: String, button: Int = 0) {
        // last takes the most recently drawn match, and +8 aims at the middle of the 16-pixel
        // item.
        val item = frame().items().last { it.stack.method_7964().string == name }
        click(item.x + 8.0, item.y + 8.0, button)
    }

    /** Left, right, middle, then Shift+left and Shift+right. */
    private fun GameHost.clickEveryWay(click: (Int) -> Unit) {
        // In this order the clicks yield codes 0 to 4, as the grid and cards tests expect.
        for (button in 0..2) click(button)
        holdKey(GLFW.GLFW_KEY_LEFT_SHIFT, true)
        click(0)
        click(1)
        // Shift is released here so that later input in the test is unshifted.
        holdKey(GLFW.GLFW_KEY_LEFT_SHIFT, false)
    }

    @Test
    fun `a grid menu shows its title and items in their slots, a click sends menu_click and Escape close_menu`() {
        val host = GameHost.start()
        host.openMenu("skiesguis:open_client_menu", "shop", "grid", 0 to stack("Pièce"), 13 to stack("Étoile"))
        assertTrue(host.screen() is ClientMenuScreen)
        val frame = host.frame()
        assertTrue("Menu shop" in frame.strings())
        val (coin, star) = frame.items().takeLast(2)
        assertEquals(listOf("Pièce", "Étoile"), listOf(coin, star).map { it.stack.method_7964().string })
        // In a 9-wide grid, slot 13 is row 1, column 4. With 18-pixel cells it sits 72 to the
        // right of slot 0 and 18 below it.
        assertEquals(4 * 18 to 18, star.x - coin.x to star.y - coin.y)
        host.clickItem("Étoile")
        host.key(GLFW.GLFW_KEY_ESCAPE)
        assertEquals(null, host.screen())
        // sent() keeps send order: first the click payload, then the close sent on Escape.
        assertEquals(listOf(MenuClickPayload("shop", "key13", 0), CloseMenuPayload("shop")), host.sent())
    }

    @Test
    fun `grid clicks give codes 0 to 4 by button and Shift, and model data 100080 in the first row makes a tab that sends unless active`() {
        val host = GameHost.start()
        host.openMenu(
            "skiesguis:open_client_menu", "shop", "grid",
            0 to stack("› Accueil ‹", 100080), 1 to stack("Boutique", 100080), 9 to stack("Pièce", 100080), 13 to stack("Étoile"),
        )
        // Slots 0 and 1 become tabs, so the last two drawn items are Pièce and Étoile. Slot 9 is
        // in the second row, so its model data 100080 doesn't make it a tab.
        assertEquals(listOf("Pièce", "Étoile"), host.frame().items().takeLast(2).map { it.stack.method_7964().string })
        host.clickEveryWay { host.clickItem("Étoile", it) }
        // Accueil differs from Boutique only by the › ‹ around its name, and it sends nothing.
        // Boutique sends key1 with code 0.
        host.clickText("Accueil")
        host.clickText("Boutique")
        host.clickItem("Pièce")
        val sent = host.sent(MenuClickPayload::class.java).map { it.itemKey to it.clickType }
        // Five codes on key13, then key1 from the Boutique tab and key9 from Pièce; Accueil adds
        // nothing.
        assertEquals((0..4).map { "key13" to it } + ("key1" to 0) + ("key9" to 0), sent)
    }

    @Test
    fun `a cards menu shows a card per item with its name and first lore line, a click sends menu_click and Escape close_menu`() {
        val host = GameHost.start()
        // The card title shows this Rang A component, not the custom name Objet.
        val named = stack("Objet", lore = "Prix 100").apply { method_57379(class_9334.field_49631, class_2561.method_43470("Rang A")) }
        // The items are written slot 1 first, yet the cards come out in slot order, with Rang A
        // before Rang B.
        host.openMenu("skiesguis:open_client_menu", "shop", "cards", 1 to stack("Rang B", lore = "Prix 200"), 0 to named)
        assertTrue(host.screen() is BoutiqueCardsScreen)
        val shown = host.frameStrings()
        // The check runs from the title up to, but not including, the frame's final string.
        assertEquals(listOf("Menu shop", "Rang A", "Prix 100", "Rang B", "Prix 200"), shown.subList(shown.indexOf("Menu shop"), shown.size - 1))
        host.clickText("Rang B")
        host.key(GLFW.GLFW_KEY_ESCAPE)
        assertEquals(listOf(MenuClickPayload("shop", "key1", 0), CloseMenuPayload("shop")), host.sent())
    }

    @Test
    fun `cards give the grid's click codes, cut a long name with an ellipsis and keep a lore line that fits`() {
        val host = GameHost.start()
        val lore = "Niveau 5 requis"
        host.openMenu("skiesguis:open_client_menu", "shop", "cards", 0 to stack("Épée légendaire du dragon", lore = lore))
        val font = host.client().field_1772
        // The lore fits in 60 pixels only without an ellipsis, so finding it whole shows that a
        // line which fits is kept as it is.
        assertTrue(font.method_1727(lore) <= 60 && font.method_1727("$lore…") > 60)
        val shown = host.frameStrings()
        assertTrue(lore in shown, shown.toString())
        // The string after the title is the card name, cut to fit in 60 pixels and ended with ….
        val name = shown[shown.indexOf("Menu shop") + 1]
        assertTrue(name.endsWith("…") && "Épée légendaire du dragon".startsWith(name.dropLast(1)) && font.method_1727(name) <= 60, name)
        host.clickEveryWay { host.clickText(name, it) }
        assertEquals((0..4).toList(), host.sent(MenuClickPayload::class.java).map { it.clickType })
    }

    @Test
    fun `a kit menu opens in the menu screen and its clicks and close go to skieskits`() {
        val host = GameHost.start()
        // Kit menus use the same layout and the grid screen, but clicks and close go through the
        // skieskits payloads.
        host.openMenu("skieskits:open_client_kit_menu", "kits", "grid", 10 to stack("Kit PvP"))
        assertTrue(host.screen() is ClientMenuScreen && "Menu kits" in host.frameStrings())
        host.clickItem("Kit PvP", 1)
        host.key(GLFW.GLFW_KEY_ESCAPE)
        assertEquals(listOf(KitMenuClickPayload("kits", "key10", 1), CloseKitMenuPayload("kits")), host.sent())
    }

    @Test
    fun `a rankup menu opens as a skiesguis menu and a click goes to wynautrankup`() {
        val host = GameHost.start()
        host.openMenu("wynautrankup:open_client_menu", "ranks", "cards", 0 to stack("Rang Or", lore = "Prix 500"))
        assertTrue(host.screen() is BoutiqueCardsScreen)
        host.clickText("Rang Or")
        // The name is fully qualified because the rankup MenuClickPayload shares its simple name
        // with the guis one imported above.
        assertEquals(listOf(com.syviro.rankup.network.MenuClickPayload("ranks", "key0", 0)), host.sent())
    }

    @Test
    fun `an arena menu opens as a skiesguis menu and a click goes to cobblemonarena`() {
        val host = GameHost.start()
        host.openMenu("cobblemonarena:open_client_menu", "arena", "grid", 4 to stack("Arène 1v1"))
        assertTrue(host.screen() is ClientMenuScreen)
        host.clickItem("Arène 1v1")
        // The same name clash applies here, with the arena MenuClickPayload.
        assertEquals(listOf(com.syviro.arena.network.MenuClickPayload("arena", "key4", 0)), host.sent())
    }
}
