/*
 * Checks that the mod starts from its loader entry and that its payload ids are registered by
 * direction. It then checks that a server menu reaches ClientMenuScreen with its title and item
 * names, and that ids used outside their direction are refused. The two sets must equal the
 * registries exactly, so every payload added to or dropped from the mod has to be listed here
 * under the direction it travels.
 */
package com.syviro.client

import com.syviro.guis.client.gui.ClientMenuScreen
import host.GameHost
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_2561
import net.minecraft.class_8824
import net.minecraft.class_9334
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class PokeSkiesClientStartTest {

    /**
     * Ids the server may send. cobblemonbattlefactory:hud appears here and not below, which is why
     * the client's own send of it fails in the last test.
     */
    private val serverToClient = setOf(
        "cobbledex:open_category", "cobbledex:open_main", "cobbledex:open_milestones", "cobblehunts:open_breed_menu",
        "cobblehunts:open_hunts_menu", "cobbleitems:crate_open", "cobbleitems:pokemon_reveal",
        "cobblemonarena:open_client_menu", "cobblemonbattlefactory:hud", "cobblemontrade:open", "cobblemontrade:state",
        "cobblepass:open_pass", "dailyrewards:calendar", "gts:open", "gts:open_bank", "husktowns:open_create",
        "husktowns:open_town", "plasmacontract:hud_progress", "plasmalegendary:announce",
        "plasmalegendary:open_legendary_menu", "plasmalegendary:timers", "plasmaskin-lookup:enter_placement_mode",
        "plasmaskin-lookup:sync_aspects", "plasmateam:open_team", "pokebuilder:open", "pokebuilder:state",
        "pokesololeveling:info_menu", "servercosmetics:open_cosmetics", "skiescrates:crate_open",
        "skiescrates:crate_preview", "skiesguis:open_client_menu", "skiesguis:open_ranking",
        "skieskits:open_client_kit_menu", "ultimatewarps:open_warps", "ultrashop:open_shop",
        "wynautrankup:open_client_menu", "wynautrankup:open_ranking",
    )

    /**
     * Ids the client may send, compared as strings with the client-to-server registry.
     */
    private val clientToServer = setOf(
        "cobbledex:action", "cobblehunts:hunt_action", "cobblemonarena:menu_click", "cobblemontrade:action",
        "cobblemontrade:close", "cobblepass:action", "dailyrewards:claim", "gts:buy_listing", "gts:cancel_listing",
        "gts:request_bank_page", "gts:request_page", "gts:withdraw_bank", "husktowns:town_action",
        "plasmaskin-lookup:place_preview", "plasmateam:action", "pokebuilder:action", "pokebuilder:close",
        "pokebuilder:select_pokemon", "servercosmetics:cosmetic_action", "skiesguis:close_menu", "skiesguis:menu_click",
        "skiesguis:ranking_category_click", "skieskits:close_kit_menu", "skieskits:kit_menu_click",
        "ultimatewarps:warp_action", "ultrashop:shop_action", "wynautrankup:menu_click",
        "wynautrankup:ranking_category_click",
    )

    @Test
    fun `the loader starts the mod from fabric_mod_json and every payload id is registered in its direction`() {
        val host = GameHost.start()
        assertEquals(listOf("pokeskiesclient"), host.modIds())
        assertEquals(serverToClient, PayloadTypeRegistry.playS2C().ids().map { it.toString() }.toSet())
        assertEquals(clientToServer, PayloadTypeRegistry.playC2S().ids().map { it.toString() }.toSet())
    }

    @Test
    fun `a server menu reaches its screen, which shows the title and the items' names`() {
        val host = GameHost.start()
        host.receive("skiesguis:open_client_menu") { buf ->
            buf.method_10788("shop", 256)
            class_8824.field_49666.encode(buf, class_2561.method_43470("Boutique"))
            buf.method_10804(3)
            buf.method_10788("grid", 32)
            // Two items follow, each written as a key, a slot and a stack, at slots 10 and 12 with
            // custom names.
            buf.method_10804(2)
            for ((slot, name) in listOf(10 to "Étoile", 12 to "Parchemin")) {
                buf.method_10788("key$slot", 256)
                buf.method_10804(slot)
                val stack = class_1799(class_1802.field_8407)
                stack.method_57379(class_9334.field_50239, class_2561.method_43470(name))
                class_1799.field_49268.encode(buf, stack)
            }
        }
        assertTrue(host.screen() is ClientMenuScreen)
        val frame = host.frame()
        assertTrue("Boutique" in frame.strings())
        // Hovers each item in turn and reads the frame, where that item's name then shows.
        val shown = frame.items().map { item ->
            host.moveMouse(item.x + 8.0, item.y + 8.0)
            host.frameStrings()
        }
        assertTrue("Étoile" in shown[0] && "Parchemin" in shown[1], shown.toString())
    }

    @Test
    fun `an id not registered in its direction is refused`() {
        val host = GameHost.start()
        // skiesguis:unknown is not in the server-to-client set, so receive throws.
        assertThrows(IllegalArgumentException::class.java) { host.receive("skiesguis:unknown") { } }
        assertThrows(IllegalArgumentException::class.java) {
            // BattleFactoryHudPayload is registered only server to client, so sending it from the
            // client throws.
            net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.send(com.syviro.factory.network.BattleFactoryHudPayload(true, "I", 1, 0))
        }
    }
}
