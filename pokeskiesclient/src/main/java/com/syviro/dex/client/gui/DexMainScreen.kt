/*
 * Shows a grid of Pokédex category cards built from an OpenDexMainPayload, and sends a
 * DexActionPayload when a card is clicked. During setup it creates one Cobblemon entity for each
 * category that names an icon species, keyed by the category's index. The tick override advances
 * those entities and a tick counter that drives every animation. Each frame draws the backdrop,
 * title, description, cards and hint, all placed from gridOrigin so the block stays centered.
 * Drawing the cards records which card is under the mouse, and the click handler uses that stored
 * index instead of testing coordinates again.
 */
package com.syviro.dex.client.gui

import com.cobblemon.mod.common.api.pokemon.PokemonProperties
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import com.mojang.blaze3d.systems.RenderSystem
import com.syviro.dex.network.DexActionPayload
import com.syviro.dex.network.OpenDexMainPayload

import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_490
import net.minecraft.class_638

import org.joml.Quaternionf
import org.joml.Vector3f

@Environment(EnvType.CLIENT)
class DexMainScreen(private val payload: OpenDexMainPayload) : class_437(class_2561.method_43470("Pokédex")) {

    /**
     * Frame-independent clock for the fade, pulses and model spin; it only grows, once per call of
     * method_25393.
     */
    private var ticks = 0

    override fun method_25421(): Boolean = false

    /**
     * Keyed by position in payload.categories; a blank icon species leaves no key, and a failed
     * parse or creation stores null, so renderPokemon skips both cases.
     */
    private val entities = mutableMapOf<Int, PokemonEntity?>()

    override fun method_25426() {
        super.method_25426()
        // With no client world, no entities are built, and cards render with empty model areas.
        val world: class_638 = class_310.method_1551().field_1687 ?: return

        payload.categories.forEachIndexed { idx, cat ->
            if (cat.iconSpecies.isNotBlank()) {
                // Any exception from parsing or entity creation is swallowed per category, so one
                // bad icon does not stop the others.
                entities[idx] = try {
                    // For species "eevee", shiny true and aspect "foo", this builds "eevee
                    // shiny=yes foo=yes".
                    val propsStr = buildString {
                        append(cat.iconSpecies)
                        if (cat.iconShiny) append(" shiny=yes")
                        if (cat.iconAspect.isNotBlank()) append(" ${cat.iconAspect}=yes")
                    }
                    val props = PokemonProperties.parse(propsStr)
                    // Writes the Pokémon's aspects under PokemonEntity.ASPECTS on the new entity
                    // before it is stored.
                    props.createEntity(world).also { entity ->
                        entity.method_5841().method_12778(
                            PokemonEntity.ASPECTS,
                            entity.pokemon.aspects
                        )
                    }
                } catch (_: Exception) { null }
            }
        }
    }

    override fun method_25393() {
        super.method_25393()
        ticks++
        entities.values.forEach { it?.method_5773() }
    }

    private fun cardBounds(index: Int): IntArray {
        // Card index 5 lands in column 1, row 1, at ox + 103, oy + 70, because each step adds the
        // card size plus the 8-pixel gap.
        val (ox, oy) = gridOrigin()
        val col = index % COLS
        val row = index / COLS
        val x = ox + col * (CARD_W + CARD_GAP_X)
        val y = oy + row * (CARD_H + CARD_GAP_Y)
        return intArrayOf(x, y, CARD_W, CARD_H)
    }

    private fun gridOrigin(): IntArray {
        // Ceiling division: 6 categories give 2 rows, and 4 give 1 row.
        val rows = (payload.categories.size + COLS - 1) / COLS
        val gridW = COLS * CARD_W + (COLS - 1) * CARD_GAP_X
        val gridH = rows * CARD_H + (rows - 1) * CARD_GAP_Y
        // The whole block is title bar, gap, description, gap, grid and 20 pixels for the hint.
        // With 6 categories, gridW is 404, gridH is 132 and totalH is 206.
        val totalH = TITLE_BAR_H + 6 + DESC_H + 6 + gridH + 20
        val x = (this.field_22789 - gridW) / 2
        // The returned y is the grid's top, not the block's top; renderTitle and renderDescription
        // subtract back up from it.
        val y = (this.field_22790 - totalH) / 2 + TITLE_BAR_H + 6 + DESC_H + 6
        return intArrayOf(x, y, gridW, gridH)
    }

    override fun method_25394(guiGraphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        renderBackdrop(guiGraphics)
        renderTitle(guiGraphics)
        renderDescription(guiGraphics)
        renderCards(guiGraphics, mouseX, mouseY)
        renderHint(guiGraphics)
    }

    private fun renderBackdrop(guiGraphics: class_332) {
        // Alpha ramps over the first 8 ticks: at tick 4, fade is 0.5 and a is 117, and from tick 8
        // on it stays at 235.
        val fade = min(1.0f, ticks / 8.0f)
        val a = ((fade * 235).toInt()).coerceIn(0, 255)
        guiGraphics.method_25296(0, 0, this.field_22789, this.field_22790,
            (a shl 24) or BACKDROP_TOP, (a shl 24) or BACKDROP_BOTTOM)
    }

    private fun renderTitle(guiGraphics: class_332) {
        val (ox, oy, gridW) = gridOrigin()
        // Resolves to oy minus 54, the top of the block computed in gridOrigin.
        val titleY = oy - DESC_H - 6 - TITLE_BAR_H - 6

        // Pulse swings between 0.5 and 1.0, so glowA stays between 27 and 55.
        val pulse = (0.75f + sin(ticks * 0.08) * 0.25).toFloat()
        val glowA = (pulse * 55).toInt().coerceIn(0, 120)
        guiGraphics.method_25294(ox - 3, titleY - 3, ox + gridW + 3, titleY + TITLE_BAR_H + 3,
            (glowA shl 24) or GLOW_CYAN)

        guiGraphics.method_25294(ox, titleY, ox + gridW, titleY + TITLE_BAR_H, TITLE_BG)
        guiGraphics.method_25294(ox, titleY, ox + gridW, titleY + 2, 0xFF00BFFF.toInt())
        guiGraphics.method_25294(ox, titleY + TITLE_BAR_H - 1, ox + gridW, titleY + TITLE_BAR_H, 0x9900BFFF.toInt())

        val title = "§bPokédex"
        val tw = this.field_22793.method_1727(title)
        guiGraphics.method_51433(this.field_22793, title, ox + (gridW - tw) / 2, titleY + 8, TEXT_WHITE, true)
    }

    private fun renderDescription(guiGraphics: class_332) {
        val (ox, oy, gridW) = gridOrigin()
        val descY = oy - DESC_H - 4
        val desc = "§7Capture des Pokémon, grimpe les paliers et obtiens des récompenses !"
        val dw = this.field_22793.method_1727(desc)
        guiGraphics.method_51433(this.field_22793, desc, ox + (gridW - dw) / 2, descY + 5, TEXT_DIM, false)
    }

    private fun renderHint(guiGraphics: class_332) {
        val (ox, oy, gridW, gridH) = gridOrigin()
        val hint = "§8Clic gauche: liste  •  Clic droit: récompenses  •  Échap: fermer"
        val hw = this.field_22793.method_1727(hint)
        guiGraphics.method_51433(this.field_22793, hint, ox + (gridW - hw) / 2,
            oy + gridH + 10, TEXT_DIM, true)
    }

    private var hoveredCard = -1

    private fun renderCards(guiGraphics: class_332, mouseX: Int, mouseY: Int) {
        hoveredCard = -1

        payload.categories.forEachIndexed { i, cat ->
            val (x, y, w, h) = cardBounds(i)
            // Inclusive ranges also count the right and bottom edge pixels, and the 8-pixel gaps
            // keep neighbouring cards from sharing any pixel.
            val hovered = mouseX in x..(x + w) && mouseY in y..(y + h)
            // Later cards overwrite earlier ones, but the bounds never overlap, so at most one
            // index is stored per frame.
            if (hovered) hoveredCard = i

            // Unknown or missing color names fall back to ACCENT_BLUE, and the lookup ignores
            // case.
            val accent = COLOR_MAP[cat.color.lowercase()] ?: ACCENT_BLUE

            if (hovered) {
                // Hover pulse runs from 0.6 to 1.0, giving a glow alpha between 54 and 90.
                val pulse = (sin(ticks * 0.2) * 0.2 + 0.8).toFloat()
                val glow = (pulse * 90).toInt().coerceIn(0, 160)
                guiGraphics.method_25294(x - 3, y - 3, x + w + 3, y + h + 3,
                    (glow shl 24) or GLOW_CYAN)
            }

            guiGraphics.method_25294(x, y, x + w, y + h, CARD_BG)
            guiGraphics.method_25294(x, y, x + w, y + 1, accent)
            // Keeps the accent's RGB but forces alpha to 0x99 for the bottom edge.
            guiGraphics.method_25294(x, y + h - 1, x + w, y + h, 0x99000000.toInt() or (accent and 0xFFFFFF))
            guiGraphics.method_25294(x, y, x + 1, y + h, CARD_BORDER)
            guiGraphics.method_25294(x + w - 1, y, x + w, y + h, CARD_BORDER)

            val modelAreaW = 40
            // The model is drawn between this call and the next one, with bounds covering x+1 to
            // x+40 inside the card border; the text starts 2 pixels to the right.
            guiGraphics.method_44379(x + 1, y + 1, x + modelAreaW, y + h - 1)
            renderPokemon(guiGraphics, i, x + modelAreaW / 2, y + h / 2 + 4)
            guiGraphics.method_44380()

            val tx = x + modelAreaW + 2

            guiGraphics.method_51433(this.field_22793, cat.displayName, tx, y + 5, accent, true)

            val countStr = if (cat.totalKnown) "${cat.captured}/${cat.total}" else "${cat.captured} capturés"
            guiGraphics.method_51433(this.field_22793, countStr, tx, y + 16, TEXT_WHITE, false)

            if (cat.totalKnown) {
                val pctStr = "${cat.completion}%"
                guiGraphics.method_51433(this.field_22793, pctStr, tx, y + 26, 0xFF55FF55.toInt(), false)

                // Always 45 pixels: the card's right edge minus 8, minus the text start at x + 42.
                val barW = (x + w - 8 - tx).coerceAtLeast(0)
                val barY = y + 38
                guiGraphics.method_25294(tx, barY, tx + barW, barY + 4, CARD_BORDER)
                // Multiplying before dividing keeps precision: with completion 55, the fill is 45
                // * 55 / 100 = 24 pixels.
                val fill = (barW * cat.completion / 100).coerceIn(0, barW)
                guiGraphics.method_25294(tx, barY, tx + fill, barY + 4, 0xFF55FF55.toInt())
            }

            if (cat.milestones.isNotEmpty()) {
                val claimedCount = cat.milestones.count { it.claimed }
                val canClaimAny = cat.milestones.any { it.canClaim }
                // A claimable milestone takes priority over the claimed count.
                val mlbl = if (canClaimAny) "§6✦ Prêt !" else "§7$claimedCount/${cat.milestones.size} paliers"
                guiGraphics.method_51433(this.field_22793, mlbl, tx, y + h - 12, TEXT_DIM, false)
            }

            if (hovered) {
                guiGraphics.method_25294(x + 1, y + 1, x + w - 1, y + h - 1, HOVER_OVERLAY)
            }
        }
    }

    private fun renderPokemon(guiGraphics: class_332, index: Int, cx: Int, cy: Int) {
        val entity = entities[index] ?: return
        // Scales by the larger of the two entity dimensions, so a size of 1.5 gives 12, a size of
        // 0.5 gives 36 clamped to 24, and a size under 0.1 gives 1.
        val size = max(entity.method_17681(), entity.method_17682())
        val baseSize = if (size < 0.1f) 1 else (18f / size).toInt().coerceIn(8, 24)

        // 1.2 degrees per tick completes a turn every 300 ticks; the same angle is written to
        // every rotation field, so the model faces the spin direction without lag.
        val rotationY = (ticks * 1.2f) % 360f
        entity.field_6283 = rotationY
        entity.method_5847(rotationY)
        entity.method_36457(0f)
        entity.field_6220 = rotationY

        val flipRot = Quaternionf().rotateZ(Math.PI.toFloat())
        // 0.2617994 radians is about 15 degrees of forward tilt.
        val tiltRot = Quaternionf().rotateX(0.2617994f)
        // JOML mul stores the product in flipRot, so flipRot becomes flip-then-tilt while tiltRot
        // is passed separately unchanged.
        flipRot.mul(tiltRot)

        RenderSystem.setShaderColor(1f, 1f, 1f, 1f)

        class_490.method_48472(
            guiGraphics, cx.toFloat(), cy.toFloat(), baseSize.toFloat(),
            Vector3f(0f, 0f, 0f),
            flipRot, tiltRot, entity
        )
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Uses the card found during the last render pass, so a click only hits a card that was
        // drawn under the cursor in the previous frame.
        val idx = hoveredCard
        if (idx >= 0 && idx < payload.categories.size) {
            val cat = payload.categories[idx]
            // Button 1 opens milestones only when the category has some; any other button, or a
            // category without milestones, opens the category itself.
            val action = if (button == 1 && cat.milestones.isNotEmpty()) DexActionPayload.ACTION_OPEN_MILESTONES else DexActionPayload.ACTION_OPEN_CATEGORY
            // The trailing 0 is the third payload argument; the click is consumed so the base
            // handler never sees it.
            ClientPlayNetworking.send(DexActionPayload(action, cat.id, 0))
            return true
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // The screen closes itself through method_25419 and reports the key as handled.
        if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_ESCAPE) { method_25419(); return true }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    companion object {
        private const val BACKDROP_TOP    = 0x05050A
        private const val BACKDROP_BOTTOM = 0x000000
        private const val GLOW_CYAN       = 0x00E0FF
        private const val ACCENT_BLUE     = 0xFF00BFFF.toInt()
        private const val CARD_BG         = 0xEE081018.toInt()
        private const val CARD_BORDER     = 0xFF1A2A3A.toInt()
        private const val TITLE_BG        = 0xEE0A1520.toInt()
        private const val TEXT_WHITE      = 0xFFEAF4FF.toInt()
        private const val TEXT_DIM        = 0xFF9BB3C7.toInt()
        private const val HOVER_OVERLAY   = 0x40EAF4FF

        private const val CARD_W = 95
        private const val CARD_H = 62
        private const val CARD_GAP_X = 8
        private const val CARD_GAP_Y = 8
        private const val COLS = 4
        private const val TITLE_BAR_H = 24
        private const val DESC_H = 18

        private val COLOR_MAP = mapOf(
            "black"        to 0xFF555555.toInt(),
            "dark_blue"    to 0xFF0000AA.toInt(),
            "dark_green"   to 0xFF00AA00.toInt(),
            "dark_aqua"    to 0xFF00AAAA.toInt(),
            "dark_red"     to 0xFFAA0000.toInt(),
            "dark_purple"  to 0xFFAA00AA.toInt(),
            "gold"         to 0xFFFFAA00.toInt(),
            "gray"         to 0xFFAAAAAA.toInt(),
            "dark_gray"    to 0xFF555555.toInt(),
            "blue"         to 0xFF5555FF.toInt(),
            "green"        to 0xFF55FF55.toInt(),
            "aqua"         to 0xFF55FFFF.toInt(),
            "red"          to 0xFFFF5555.toInt(),
            "light_purple" to 0xFFFF55FF.toInt(),
            "yellow"       to 0xFFFFFF55.toInt(),
            "white"        to 0xFFFFFFFF.toInt(),
        )
    }
}
