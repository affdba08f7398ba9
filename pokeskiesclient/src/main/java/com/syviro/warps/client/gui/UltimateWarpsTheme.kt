package com.syviro.warps.client.gui

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_327
import net.minecraft.class_332
import kotlin.math.sin

/**
 * Shared visual theme for every UltimateWarps screen. Client-only:
 * a fading gradient backdrop, padded panels with a pulsing glow,
 * bordered rows and buttons, and star ratings.
 */
@Environment(EnvType.CLIENT)
object UltimateWarpsTheme {

    // Backdrop gradient (top -> bottom)
    const val BACKDROP_TOP = 0x00000814
    const val BACKDROP_BOTTOM = 0x00000000
    // Glow / accents
    const val GLOW_BLUE = 0x0000BFFF
    const val GLOW_CYAN = 0x0000E0FF
    const val ACCENT_GOLD = 0x00FFAA00
    const val ACCENT_GREEN = 0x0055FF55
    const val ACCENT_RED = 0x00FF5555

    // Panel / surfaces (translucent deep navy)
    const val PANEL_BG = 0xEE05101F.toInt()
    const val HEADER_BG = 0xEE08182C.toInt()
    const val ROW_BG = 0xEE0A1C32.toInt()
    const val ROW_BG_HOVER = 0xEE0F2A48.toInt()
    const val ROW_BORDER = 0xFF1A3A66.toInt()
    const val ROW_BORDER_HOVER = 0xFF00BFFF.toInt()
    const val BTN_BG = 0xFF0A1C32.toInt()
    const val BTN_BG_HOVER = 0xFF12365C.toInt()

    // Text
    const val TEXT_WHITE = 0xFFEAF4FF.toInt()
    const val TEXT_DIM = 0xFF8AA8CC.toInt()
    const val TEXT_FAINT = 0xFF4A6080.toInt()

    /**
     * Paints a vertical gradient over the whole screen, fading in over the
     * first ticks after the screen opens.
     */
    fun renderBackdrop(g: class_332, width: Int, height: Int, ticks: Int) {
        // Reaches full strength after 8 ticks; at 4 ticks fadeIn is 0.5, giving alpha 117, and it
        // caps at 235 rather than fully opaque.
        val fadeIn = (ticks / 8f).coerceAtMost(1f)
        val a = (fadeIn * 235).toInt().coerceIn(0, 255)
        // The backdrop colours have zero alpha bits, so OR-ing the shifted alpha sets the alpha
        // cleanly.
        val top = (a shl 24) or BACKDROP_TOP
        val bottom = (a shl 24) or BACKDROP_BOTTOM
        g.method_25296(0, 0, width, height, top, bottom)
    }

    /**
     * Draw a padded panel with a pulsing outer glow and glowing top and bottom edges.
     */
    fun renderPanel(g: class_332, px: Int, py: Int, pw: Int, ph: Int, ticks: Int) {
        // Pulse the glow alpha
        val pulse = (0.7 + 0.3 * sin(ticks * 0.06)).toFloat()
        // pulse swings 0.4..1.0, so glowA stays between 22 and 55 and the 120 cap never binds.
        val glowA = (pulse * 55).toInt().coerceIn(0, 120)
        // Masking drops any alpha bits in the colour before the pulsed alpha is applied.
        val glow = (glowA shl 24) or (GLOW_BLUE and 0x00FFFFFF)

        // Outer glow band
        g.method_25294(px - 3, py - 3, px + pw + 3, py + ph + 3, glow)
        // Panel body
        g.method_25294(px, py, px + pw, py + ph, PANEL_BG)
        // Glowing top and bottom edges
        g.method_25294(px, py, px + pw, py + 2, ROW_BORDER_HOVER)
        g.method_25294(px, py + ph - 2, px + pw, py + ph, ROW_BORDER_HOVER)
    }

    /** Draw a themed row (warp entry / list row). Returns nothing; caller draws text. */
    fun renderRow(g: class_332, x: Int, y: Int, w: Int, h: Int, hovered: Boolean) {
        val bg = if (hovered) ROW_BG_HOVER else ROW_BG
        val border = if (hovered) ROW_BORDER_HOVER else ROW_BORDER
        g.method_25294(x, y, x + w, y + h, bg)
        g.method_25294(x, y, x + w, y + 1, border)
        g.method_25294(x, y + h - 1, x + w, y + h, border)
        g.method_25294(x, y, x + 1, y + h, border)
        g.method_25294(x + w - 1, y, x + w, y + h, border)
    }

    /** Draw a themed button centered in the given rect, with a pulsing accent glow when hovered. */
    fun renderButton(
        g: class_332, font: class_327, x: Int, y: Int, w: Int, h: Int,
        text: String, hovered: Boolean, accent: Int = GLOW_BLUE, ticks: Int = 0
    ) {
        if (hovered) {
            val p = (0.8 + 0.2 * sin(ticks * 0.25)).toFloat()
            // p swings 0.6..1.0, so glow alpha runs 48..80.
            val glow = (p * 80).toInt().coerceIn(0, 160)
            g.method_25294(x - 1, y - 1, x + w + 1, y + h + 1, (glow shl 24) or (accent and 0x00FFFFFF))
        }
        val bg = if (hovered) BTN_BG_HOVER else BTN_BG
        g.method_25294(x, y, x + w, y + h, bg)
        // Forces the border fully opaque whatever alpha the accent carries.
        val border = 0xFF000000.toInt() or accent
        g.method_25294(x, y, x + w, y + 1, border)
        g.method_25294(x, y + h - 1, x + w, y + h, border)
        g.method_25294(x, y, x + 1, y + h, border)
        g.method_25294(x + w - 1, y, x + w, y + h, border)
        val tw = font.method_1727(text)
        // (h - 8) / 2 centres an 8-pixel-tall line; text wider than w starts left of x.
        g.method_51433(font, text, x + (w - tw) / 2, y + (h - 8) / 2, TEXT_WHITE, true)
    }

    /** Render `rating` (0..max) as gold stars, dim for the rest. Returns width drawn. */
    fun renderStars(g: class_332, font: class_327, x: Int, y: Int, rating: Int, max: Int = 5): Int {
        // A negative max makes coerceIn throw, since the range would be empty.
        val full = rating.coerceIn(0, max)
        // §e and §8 are Minecraft formatting codes that recolour the stars, overriding TEXT_WHITE.
        val str = "§e" + "★".repeat(full) + "§8" + "★".repeat(max - full)
        g.method_51433(font, str, x, y, TEXT_WHITE, false)
        return font.method_1727(str)
    }
}
