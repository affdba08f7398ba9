/*
 * Runs the PlasmaSkin lookup flow on the client. start() sends sync_aspects with three aspects,
 * and entity() adds an Eevee to the client world, with the preview type by default. The tests open
 * the lookup by the /plasmalookup command, by using an entity, or by using a block in placement
 * mode. The flow goes from the aspect screen to the species index and then to a preview screen.
 * There, Appliquer stores the choice in ClientPreviewOverrides and Placer sends a
 * PlacePreviewPayload. PlasmaLookupController.placementActive is shared state, so the placement
 * test sets it first.
 */
package com.syviro.skin

import com.cobblemon.mod.common.CobblemonEntities
import com.cobblemon.mod.common.api.pokemon.PokemonProperties
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import com.plasmaskin.lookup.fabric.client.ClientPreviewOverrides
import com.syviro.skin.client.PlasmaLookupController
import com.syviro.skin.client.gui.LookupAspectScreen
import com.syviro.skin.client.gui.LookupIndexScreen
import com.syviro.skin.client.gui.LookupPreviewScreen
import com.syviro.skin.network.PlacePreviewPayload
import host.GameHost
import net.minecraft.class_1269
import net.minecraft.class_1299
import net.minecraft.class_2338
import net.minecraft.class_2350
import net.minecraft.class_408
import net.minecraft.class_7923
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.lwjgl.glfw.GLFW

class PlasmaLookupTest {
    /**
     * Held in the companion so the type is registered once for the class, not once per test.
     */
    companion object {
        /** PlasmaSkin's preview entity type, which that mod registers. */
        val PREVIEW: class_1299<PokemonEntity> =
            class_7923.field_41177.register("plasmaskin-lookup:pokemon_preview", class_1299<PokemonEntity>(0.6f, 0.6f))
    }

    private fun start(): GameHost {
        val host = GameHost.start()
        // The three aspect ids are shown capitalised as Shiny, Alolan and Harmony.
        host.receive("plasmaskin-lookup:sync_aspects") { buf ->
            buf.method_10804(3); listOf("shiny", "alolan", "harmony").forEach { buf.method_10814(it) }
        }
        return host
    }

    /**
     * type picks the entity type, so a test can also make a plain Cobblemon Pokémon that the
     * lookup must ignore.
     */
    private fun entity(host: GameHost, type: class_1299<PokemonEntity> = PREVIEW) =
        PokemonEntity(host.client().field_1687, PokemonProperties.parse("eevee").create(), type).also { host.client().field_1687.addEntity(it) }

    @Test
    fun `plasmalookup on a preview opens the aspects once the chat is closed, and Appliquer dresses that entity`() {
        val host = start()
        val preview = entity(host)
        host.aimAt(preview)
        // A chat screen is open when the command runs, as when the player types it.
        host.client().method_1507(class_408(""))
        host.command("/plasmalookup")
        host.tick()
        // While chat stays open, the command leaves it in place. The lookup appears only after
        // chat is closed and two ticks pass.
        assertTrue(host.screen() is class_408)
        host.client().method_1507(null)
        host.tick()
        host.tick()
        assertEquals(listOf("Shiny", "Alolan", "Harmony"), host.frameStrings().filter { it in setOf("Shiny", "Alolan", "Harmony") })
        host.clickText("Alolan")
        val index = host.frameStrings()
        // Choosing Alolan lists three species, with the count in the header.
        assertTrue(index.containsAll(listOf("Alolan (3)", "#0027", "Sandshrew", "#0037", "Vulpix", "#0052", "Meowth")), index.toString())
        val toggle = host.find("Vue:")
        val scale = host.client().method_22683().method_4495()
        // The pixel is read 5 GUI units above the toggle's text. Multiplying by the GUI scale
        // turns those coordinates into window pixels.
        assertEquals(0xFF00BFFF.toInt(), host.frame().image().getRGB(((toggle.x + toggle.width / 2) * scale).toInt(), ((toggle.y - 5) * scale).toInt()), "the toggle's top line, not dimmed")
        host.clickText("Vulpix")
        assertTrue(host.screen() is LookupPreviewScreen && "#0037" in host.frameStrings())
        // ⟳ turns the preview, and the rotation stored afterwards is 222.5.
        host.clickText("⟳")
        host.clickText("Appliquer")
        // Appliquer keys the override by the entity's id with the species and aspect, then closes
        // the screen and sends nothing to the server.
        assertEquals(ClientPreviewOverrides.PreviewOverride("cobblemon:vulpix", listOf("alolan")), ClientPreviewOverrides.get(preview.method_5628()))
        assertEquals(222.5f, ClientPreviewOverrides.getRotation(preview.method_5628()))
        assertNull(host.screen())
        assertTrue(host.sent().isEmpty())
    }

    @Test
    fun `only a preview entity opens the lookup, by right-click or by the command, and aiming at nothing is an error`() {
        val host = start()
        // A plain Pokémon entity yields field_5811 and opens no screen.
        assertEquals(class_1269.field_5811, host.useEntity(entity(host, CobblemonEntities.POKEMON)))
        host.tick()
        assertNull(host.screen())
        host.aimAt(null)
        // With nothing aimed at, the command prints an error in chat instead of opening.
        host.command("/plasmalookup")
        host.tick()
        assertNull(host.screen())
        assertTrue(host.client().field_1724.chat.last().string.contains("Vise une preview PlasmaSkin pour l'éditer."))
        // A preview entity yields field_5812 and opens the aspect screen after a tick.
        assertEquals(class_1269.field_5812, host.useEntity(entity(host)))
        host.tick()
        assertTrue(host.screen() is LookupAspectScreen)
    }

    @Test
    fun `the index finds species by name or number, in a grid or a list, and the preview steps through them`() {
        val host = start()
        host.useEntity(entity(host))
        host.tick()
        host.clickText("Shiny")
        // Only strings of the form #dddd count, and the shiny index has 12 species.
        val names = { host.frameStrings().filter { Regex("#\\d{4}").matches(it) } }
        assertEquals(listOf("#0001", "#0004", "#0007", "#0025", "#0027", "#0037", "#0052", "#0094", "#0129", "#0133", "#0150", "#0448"), names())
        host.type("vul")
        // Typing part of a name keeps Vulpix alone.
        assertEquals(listOf("#0037"), names())
        repeat(3) { host.key(GLFW.GLFW_KEY_BACKSPACE) }
        // A search starting with # matches by number.
        host.type("#0052")
        assertEquals(listOf("#0052", "#0052"), names()) // the search box, then the one found
        repeat(5) { host.key(GLFW.GLFW_KEY_BACKSPACE) }
        // A bare digit matches any number containing it: 0007, 0027 and 0037.
        host.type("7")
        assertEquals(listOf("#0007", "#0027", "#0037"), names())
        host.clickText("Vue: Grille")
        // Switching to list view keeps the same three results.
        assertTrue("Vue: Liste" in host.frameStrings() && names().size == 3)
        host.clickText("Vulpix")
        // Vulpix is the last of the three, so next wraps to the first, Squirtle. Two Left presses
        // from there go back through Vulpix to Sandshrew.
        host.clickText("Suivant >")
        assertTrue("Squirtle" in host.frameStrings())
        host.key(GLFW.GLFW_KEY_LEFT); host.key(GLFW.GLFW_KEY_LEFT)
        assertTrue("Sandshrew" in host.frameStrings())
        // Escape steps back one screen at a time: from preview to index, then to aspects.
        host.key(GLFW.GLFW_KEY_ESCAPE)
        assertTrue(host.screen() is LookupIndexScreen)
        host.key(GLFW.GLFW_KEY_ESCAPE)
        assertTrue(host.screen() is LookupAspectScreen)
    }

    @Test
    fun `placement mode toggles with the server and a right-click on a block places the preview next to the face`() {
        val host = start()
        // Setting the shared flag to false makes the first block use refused.
        PlasmaLookupController.placementActive = false
        val block = class_2338(10, 64, -3)
        // Outside placement mode, using a block yields field_5811.
        assertEquals(class_1269.field_5811, host.useBlock(block, class_2350.UP))
        // A non-empty aspect list turns placement mode on and offers shiny and galarian as the
        // aspects.
        host.receive("plasmaskin-lookup:enter_placement_mode") { buf ->
            buf.method_10804(2); listOf("shiny", "galarian").forEach { buf.method_10814(it) }
        }
        assertTrue(host.actionBar().last().contains("Mode placement activé"))
        assertEquals(class_1269.field_5812, host.useBlock(block, class_2350.UP))
        host.tick()
        host.clickText("Galarian")
        host.clickText("Meowth")
        host.clickText("Placer")
        val placed = host.sent(PlacePreviewPayload::class.java).single()
        // Used on the top face of (10, 64, -3), the preview is placed in the block above, at y 65.
        assertEquals(PlacePreviewPayload(class_2338(10, 65, -3), "cobblemon:meowth", listOf("galarian")), placed)
        // An empty list turns placement mode off again.
        host.receive("plasmaskin-lookup:enter_placement_mode") { buf -> buf.method_10804(0) }
        assertTrue(host.actionBar().last().contains("Mode placement désactivé"))
        assertEquals(class_1269.field_5811, host.useBlock(block, class_2350.UP))
    }
}
