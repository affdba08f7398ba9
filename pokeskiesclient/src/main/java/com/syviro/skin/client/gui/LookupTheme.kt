package com.syviro.skin.client.gui

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import com.mojang.blaze3d.systems.RenderSystem
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_327
import net.minecraft.class_332
import net.minecraft.class_490
import org.joml.Quaternionf
import org.joml.Vector3f
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

/**
 * Shared visual theme for Skin Lookup screens — deep blue panels with a
 * pulsing cyan accent glow.
 */
@Environment(EnvType.CLIENT)
object LookupTheme {

    // ── Background gradient ──
    const val BACKDROP_TOP = 0x05050A
    const val BACKDROP_BOTTOM = 0x000000

    // ── Accent glows ──
    const val GLOW_CYAN = 0x00E0FF
    const val ACCENT_BLUE = 0x00BFFF

    // ── Panels ──
    val PANEL_BG: Int = 0xF0060B12.toInt()
    val CARD_BG: Int = 0xEE081018.toInt()
    val CARD_BORDER: Int = 0xFF1A2A3A.toInt()
    val TITLE_BG: Int = 0xEE0A1520.toInt()

    // ── Text ──
    val TEXT_WHITE: Int = 0xFFEAF4FF.toInt()
    val TEXT_DIM: Int = 0xFF9BB3C7.toInt()

    // ── Hover ──
    val HOVER_OVERLAY: Int = 0x40EAF4FF

    // ── Title bar ──
    const val TITLE_BAR_H = 24

    /**
     * Draws the full-screen backdrop: a vertical gradient that fades in
     * over the first 8 ticks.
     */
    fun backdrop(g: class_332, width: Int, height: Int, ticks: Int) {
        // Alpha climbs from 0 at tick 0 to 235 at tick 8 and then holds; tick 4 gives 117. The
        // colour constants have no alpha byte, so the shifted alpha is OR-ed in.
        val fade = min(1f, ticks / 8f)
        val a = (fade * 235).toInt().coerceIn(0, 255)
        g.method_25296(
            0, 0, width, height,
            (a shl 24) or BACKDROP_TOP,
            (a shl 24) or BACKDROP_BOTTOM,
        )
    }

    /** Panel body (PANEL_BG is slightly transparent) with a one-pixel CARD_BORDER outline. */
    fun panel(g: class_332, x: Int, y: Int, w: Int, h: Int) {
        // The body is filled first, then the four one-pixel edges are drawn over its outer rows
        // and columns, so the outline stays inside x..x+w and y..y+h.
        g.method_25294(x, y, x + w, y + h, PANEL_BG)
        g.method_25294(x, y, x + w, y + 1, CARD_BORDER)
        g.method_25294(x, y + h - 1, x + w, y + h, CARD_BORDER)
        g.method_25294(x, y, x + 1, y + h, CARD_BORDER)
        g.method_25294(x + w - 1, y, x + w, y + h, CARD_BORDER)
    }

    /**
     * Pulsing cyan title bar with a glow effect.
     */
    fun titleBar(
        g: class_332,
        font: class_327,
        x: Int,
        y: Int,
        w: Int,
        title: String,
        ticks: Int,
    ) {
        // pulse swings between 0.5 and 1.0, so glowA ranges from 27 to 55 and never reaches the
        // 120 cap.
        val pulse = ((sin(ticks * 0.08) * 0.25 + 0.75).toFloat())
        // Outer glow ring (slightly larger, semi-transparent)
        val glowA = (pulse * 55).toInt().coerceIn(0, 120)
        // This is drawn before the bar body, so only a 3-pixel ring around the bar stays visible.
        g.method_25294(x - 3, y - 3, x + w + 3, y + TITLE_BAR_H + 3, (glowA shl 24) or GLOW_CYAN)
        // Bar body
        g.method_25294(x, y, x + w, y + TITLE_BAR_H, TITLE_BG)
        // Bright top line
        g.method_25294(x, y, x + w, y + 2, 0xFF000000.toInt() or ACCENT_BLUE)
        // Bright bottom line
        g.method_25294(x, y + TITLE_BAR_H - 1, x + w, y + TITLE_BAR_H, 0x99000000.toInt() or ACCENT_BLUE)
        // Title text with shadow
        val tw = font.method_1727(title)
        // y + 8 roughly centres the text in the 24-pixel bar. A title wider than w starts left of
        // x.
        g.method_51433(font, title, x + (w - tw) / 2, y + 8, TEXT_WHITE, true)
    }

    /**
     * Pulsing cyan glow border around a card when hovered.
     */
    fun hoverGlow(g: class_332, x: Int, y: Int, w: Int, h: Int, ticks: Int) {
        // pulse 0.6–1.0 gives alpha 54–90. Draw this before the card so only the 3-pixel margin
        // shows.
        val pulse = ((sin(ticks * 0.2) * 0.2 + 0.8).toFloat())
        val glowA = (pulse * 90).toInt().coerceIn(0, 160)
        g.method_25294(x - 3, y - 3, x + w + 3, y + h + 3, (glowA shl 24) or GLOW_CYAN)
    }

    /**
     * Renders a Cobblemon entity using the static GUI method.
     * Correctly orients the model so it doesn't render upside-down.
     */
    fun renderPokemon(
        g: class_332,
        entity: PokemonEntity,
        cx: Int,
        cy: Int,
        fit: Float,
        rotationY: Float,
    ) {
        val size = max(entity.method_17681(), entity.method_17682())
        // Example: fit 30 and size 1.5 give 20, while size 0.2 gives 150, capped at 90. A size
        // under 0.1 uses fit directly instead of dividing by it.
        val baseSize = if (size < 0.1f) fit else (fit / size).coerceIn(4f, fit * 3f)

        // Both body yaw fields and the head yaw take rotationY, and pitch is 0, so the model faces
        // the given direction with no tilt.
        entity.field_6283 = rotationY
        entity.method_5847(rotationY)
        entity.method_36457(0f)
        entity.field_6220 = rotationY

        // A 180° turn about Z matches screen Y growing downward. flip.mul(tilt) changes flip in
        // place, so flip already includes the 15° tilt that is also passed on its own.
        val flip = Quaternionf().rotateZ(Math.PI.toFloat())
        val tilt = Quaternionf().rotateX((Math.PI / 12).toFloat())
        flip.mul(tilt)

        // Clears any tint left by earlier draws so the model renders in its own colours.
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f)
        try {
            class_490.method_48472(g, cx.toFloat(), cy.toFloat(), baseSize, Vector3f(0f, 0f, 0f), flip, tilt, entity)
        } catch (e: Throwable) {
            // Rendering failures are ignored
        }
    }
}
