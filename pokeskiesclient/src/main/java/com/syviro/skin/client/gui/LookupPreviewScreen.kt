/*
 * Shows one entry from the shared LookupData as a large rotating model. Buttons turn the model,
 * step to the previous or next entry, and apply or place the entry. Button rectangles are rebuilt
 * from the panel position on every call, so drawing and hit-testing share the same [x, y, w, h]
 * geometry. The angle is local to the screen, but rotations also go through PreviewOverrideBridge
 * when a target entity is set. Applying goes to that entity first, or else sends a
 * PlacePreviewPayload for the target position, and then the screen closes; Escape and the back
 * button return to LookupIndexScreen.
 */
package com.syviro.skin.client.gui

import com.syviro.skin.client.PreviewOverrideBridge
import com.syviro.skin.network.PlacePreviewPayload

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437
import org.lwjgl.glfw.GLFW

/**
 * Étape 3 — Aperçu : modèle tournant côté client, navigation
 * précédent/suivant, puis application à l'entité ciblée
 * (PreviewOverrideBridge) ou placement à la position ciblée
 * (PlacePreviewPayload).
 */
@Environment(EnvType.CLIENT)
class LookupPreviewScreen(private val data: LookupData) : class_437(class_2561.method_43470("PlasmaSkin")) {

    private var ticks = 0
    /**
     * Model yaw in degrees. Only rotate changes it, and it stays within [0, 360) after each call.
     */
    private var modelRot = 200f

    override fun method_25421() = false

    // --- mise en page ---
    private val panelX get() = (field_22789 - PANEL_W) / 2
    private val panelY get() = (field_22790 - PANEL_H) / 2

    /**
     * Button rows sit 82, 58 and 32 px above the panel bottom, so with an 18 px height each row is
     * 6 px from the next. The two rotate buttons straddle the centre with an 8 px gap.
     */
    private fun rotLeftRect() = intArrayOf(panelX + PANEL_W / 2 - 64, panelY + PANEL_H - 82, 60, BTN_H)
    private fun rotRightRect() = intArrayOf(panelX + PANEL_W / 2 + 4, panelY + PANEL_H - 82, 60, BTN_H)
    private fun prevRect() = intArrayOf(panelX + PAD, panelY + PANEL_H - 58, 130, BTN_H)
    private fun nextRect() = intArrayOf(panelX + PANEL_W - PAD - 130, panelY + PANEL_H - 58, 130, BTN_H)
    private fun placeRect() = intArrayOf(panelX + PANEL_W / 2 - 70, panelY + PANEL_H - 32, 140, BTN_H)
    private fun backRect() = intArrayOf(panelX + PAD, panelY + PAD - 4, 44, 24)

    /**
     * With no current entry there is nothing to preview, so the index is shown instead.
     */
    override fun method_25426() {
        if (data.current() == null) class_310.method_1551().method_1507(LookupIndexScreen(data))
    }

    override fun method_25393() { ticks++; data.tickEntities() }

    override fun method_25394(g: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        // Same guard for the frame drawn before the screen switch takes effect.
        val entry = data.current() ?: return
        LookupTheme.backdrop(g, field_22789, field_22790, ticks)
        LookupTheme.panel(g, panelX, panelY, PANEL_W, PANEL_H)
        LookupTheme.titleBar(g, field_22793, panelX + PAD, panelY + PAD - 4, PANEL_W - PAD * 2,
            "\u00a7b${entry.name}", ticks)

        // Numéro de dex, en gris
        g.method_25300(field_22793, entry.dexLabel, panelX + PANEL_W / 2,
            panelY + PAD - 4 + 24 + 6, LookupTheme.TEXT_DIM)

        // Modèle tournant au centre
        data.entity(entry)?.let { ent ->
            val cx = panelX + PANEL_W / 2
            // The model is anchored 40 px below the panel centre so at scale 80 it stands above
            // the button rows.
            val cy = panelY + PANEL_H / 2 + 40
            LookupTheme.renderPokemon(g, ent, cx, cy, 80f, modelRot)
        }

        button(g, rotLeftRect(), "\u00a7f\u27F2", mouseX, mouseY)
        button(g, rotRightRect(), "\u00a7f\u27F3", mouseX, mouseY)
        button(g, prevRect(), "\u00a7f< Précédent", mouseX, mouseY)
        button(g, nextRect(), "\u00a7fSuivant >", mouseX, mouseY)
        // The label follows the same priority that place() uses.
        val place = if (data.targetEntityId != null) "\u00a7bAppliquer" else "\u00a7bPlacer"
        button(g, placeRect(), place, mouseX, mouseY)
        button(g, backRect(), "\u00a77\u2039", mouseX, mouseY)
    }

    private fun button(g: class_332, r: IntArray, label: String, mouseX: Int, mouseY: Int) {
        val (x, y, w, h) = r
        // Hover uses inclusive bounds, while click tests in hit() are half-open.
        val hover = mouseX in x..(x + w) && mouseY in y..(y + h)
        if (hover) LookupTheme.hoverGlow(g, x, y, w, h, ticks)
        g.method_25294(x, y, x + w, y + h, LookupTheme.CARD_BG)
        g.method_25294(x, y, x + w, y + 1, 0xFF00BFFF.toInt())
        val textColor = if (hover) 0xFF00E0FF.toInt() else LookupTheme.TEXT_WHITE
        g.method_25300(field_22793, label, x + w / 2, y + (h - 8) / 2, textColor)
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0) {
            when {
                // Each click turns the model 22.5 degrees, so 16 clicks make a full turn.
                hit(rotLeftRect(), mouseX, mouseY) -> { rotate(-22.5f); return true }
                hit(rotRightRect(), mouseX, mouseY) -> { rotate(22.5f); return true }
                hit(prevRect(), mouseX, mouseY) -> { data.prev(); return true }
                hit(nextRect(), mouseX, mouseY) -> { data.next(); return true }
                hit(placeRect(), mouseX, mouseY) -> { place(); return true }
                hit(backRect(), mouseX, mouseY) -> {
                    class_310.method_1551().method_1507(LookupIndexScreen(data)); return true
                }
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    private fun hit(r: IntArray, mouseX: Double, mouseY: Double) =
        mouseX >= r[0] && mouseX < r[0] + r[2] && mouseY >= r[1] && mouseY < r[1] + r[3]

    private fun rotate(delta: Float) {
        // Adding 360 before the modulo keeps the result non-negative, because Kotlin's % takes the
        // sign of the dividend; for example 10 - 22.5 + 360 = 347.5.
        modelRot = ((modelRot + delta + 360f) % 360f)
        // Cible : la rotation est aussi appliquée à l'entité ciblée.
        data.targetEntityId?.let { PreviewOverrideBridge.rotate(it, modelRot) }
    }

    /**
     * A target entity wins over a target position. With neither set nothing is sent, yet the
     * screen still closes. The species goes out as the entry id's string form and the render
     * aspects as a list.
     */
    private fun place() {
        val entry = data.current() ?: return
        val species = entry.id.toString()
        val aspects = entry.renderAspects.toList()
        val eid = data.targetEntityId
        when {
            eid != null ->
                // Apparence appliquée à l'entité ciblée.
                PreviewOverrideBridge.apply(eid, species, aspects)
            data.targetPos != null ->
                ClientPlayNetworking.send(PlacePreviewPayload(data.targetPos, species, aspects))
        }
        // Runs after either branch and after neither.
        method_25419()
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean =
        when (keyCode) {
            GLFW.GLFW_KEY_ESCAPE -> { class_310.method_1551().method_1507(LookupIndexScreen(data)); true }
            // The arrow keys mirror the previous and next buttons.
            GLFW.GLFW_KEY_LEFT -> { data.prev(); true }
            GLFW.GLFW_KEY_RIGHT -> { data.next(); true }
            else -> super.method_25404(keyCode, scanCode, modifiers)
        }

    // Rectangles are [x, y, w, h]
    private operator fun IntArray.component1() = this[0]
    private operator fun IntArray.component2() = this[1]
    private operator fun IntArray.component3() = this[2]
    private operator fun IntArray.component4() = this[3]

    companion object {
        private const val PANEL_W = 320
        private const val PANEL_H = 300
        private const val PAD = 12
        private const val BTN_H = 18
    }
}
