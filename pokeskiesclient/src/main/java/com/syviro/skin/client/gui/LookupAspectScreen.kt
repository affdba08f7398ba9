/*
 * Shows every aspect in the LookupData as a scrollable two-column grid of clickable cells inside a
 * centered panel. Panel, content and cell positions are recomputed from the window size on each
 * access, and render, click and wheel handling all share scrollY and the same cellX/cellY math, so
 * drawn and clicked cells line up. Clicking a cell loads that aspect into the shared data with
 * setAspect, then opens LookupIndexScreen on the same data object.
 */
package com.syviro.skin.client.gui

import java.util.Locale
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437
import org.lwjgl.glfw.GLFW

@Environment(EnvType.CLIENT)
class LookupAspectScreen(private val data: LookupData) : class_437(class_2561.method_43470("PlasmaSkin")) {

    companion object {
        private const val PANEL_W = 440
        private const val PANEL_H = 300
        private const val PAD = 12
        private const val COLS = 2
        private const val CELL_H = 22
        private const val GAP = 6
    }

    private var ticks = 0
    private var scrollY = 0
    private var maxScroll = 0

    override fun method_25421() = false

    private val panelX get() = (field_22789 - PANEL_W) / 2
    private val panelY get() = (field_22790 - PANEL_H) / 2

    private val contentTop get() = panelY + 24 + PAD
    private val contentBottom get() = panelY + PANEL_H - PAD
    private val contentLeft get() = panelX + PAD
    private val contentWidth get() = PANEL_W - PAD * 2
    /**
     * With contentWidth 416 and one GAP between the two columns, each cell is (416 - 6) / 2 = 205
     * px wide.
     */
    private val cellW get() = (contentWidth - GAP) / COLS

    override fun method_25426() {
        // Ceiling division, so a half-filled last row still counts: 5 aspects give 3 rows.
        val rows = (data.allAspects.size + COLS - 1) / COLS
        val total = rows * (CELL_H + GAP)
        val visible = contentBottom - contentTop
        // Visible height is 300 - 24 - 2 * 12 = 252, so 3 rows of 28 px give a maxScroll of 0 and
        // no scrollbar; clamping scrollY keeps it valid if the bound shrinks.
        maxScroll = (total - visible).coerceAtLeast(0)
        scrollY = scrollY.coerceIn(0, maxScroll)
    }

    override fun method_25393() { ticks++ }

    private fun cellX(col: Int) = contentLeft + col * (cellW + GAP)
    private fun cellY(index: Int): Int {
        val row = index / COLS
        // Subtracting scrollY moves rows up as the user scrolls, so rows can land above
        // contentTop.
        return contentTop + row * (CELL_H + GAP) - scrollY
    }

    override fun method_25394(g: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        LookupTheme.backdrop(g, field_22789, field_22790, ticks)
        LookupTheme.panel(g, panelX, panelY, PANEL_W, PANEL_H)
        LookupTheme.titleBar(g, this.field_22793, panelX + 12, panelY + 8, PANEL_W - 24, "§bPlasmaSkin §7— Aspects", ticks)

        g.method_44379(contentLeft, contentTop, contentLeft + contentWidth, contentBottom)
        data.allAspects.forEachIndexed { i, aspect ->
            val x = cellX(i % COLS)
            val y = cellY(i)
            // Cells entirely outside the content area are skipped, and the clip region set above
            // trims those only partly visible.
            if (y + CELL_H < contentTop || y > contentBottom) return@forEachIndexed
            // The extra content-area check stops the clipped, hidden part of an edge cell from
            // triggering hover.
            val hovered = mouseX in x..(x + cellW) && mouseY in y..(y + CELL_H)
                    && mouseY >= contentTop && mouseY < contentBottom
            if (hovered) LookupTheme.hoverGlow(g, x, y, cellW, CELL_H, ticks)
            g.method_25294(x, y, x + cellW, y + CELL_H, LookupTheme.CARD_BG)
            g.method_25294(x, y, x + cellW, y + 1, 0xFF00BFFF.toInt())
            val label = prettify(aspect)
            g.method_25300(field_22793, label, x + cellW / 2, y + 7,
                if (hovered) 0xFF00E0FF.toInt() else LookupTheme.TEXT_WHITE)
            if (hovered) g.method_25294(x + 1, y + 1, x + cellW - 1, y + CELL_H - 1, LookupTheme.HOVER_OVERLAY)
        }
        g.method_44380()

        // Scrollbar
        drawScrollbar(g)

        g.method_51433(field_22793, "§8Échap: fermer", contentLeft, contentBottom + 2, LookupTheme.TEXT_DIM, false)
    }

    private fun drawScrollbar(g: class_332) {
        if (maxScroll <= 0) return
        val trackX = contentLeft + contentWidth + 2
        val trackY = contentTop
        val trackH = contentBottom - contentTop
        g.method_25294(trackX, trackY, trackX + 4, trackY + trackH, 0x40000000)
        // Thumb height matches the visible share of the content, with a 12 px minimum: trackH 252
        // and maxScroll 504 give 252 * 252 / 756 = 84.
        val thumbH = (trackH.toLong() * trackH / (trackH + maxScroll)).toInt().coerceAtLeast(12)
        // Maps scrollY from 0..maxScroll onto 0..trackH - thumbH; the early return above rules out
        // dividing by zero.
        val thumbY = trackY + ((trackH - thumbH).toFloat() * scrollY / maxScroll).toInt()
        g.method_25294(trackX, thumbY, trackX + 4, thumbY + thumbH, 0xFFB0B0B0.toInt())
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button != 0) return super.method_25402(mouseX, mouseY, button)
        // Ignoring clicks outside the content rows keeps clipped-off cells from being selected.
        if (mouseY < contentTop || mouseY >= contentBottom) return super.method_25402(mouseX, mouseY, button)
        data.allAspects.forEachIndexed { i, aspect ->
            val x = cellX(i % COLS)
            val y = cellY(i)
            if (mouseX >= x && mouseX < x + cellW && mouseY >= y && mouseY < y + CELL_H) {
                data.setAspect(aspect)
                class_310.method_1551().method_1507(LookupIndexScreen(data))
                return true
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25401(mouseX: Double, mouseY: Double, scrollX: Double, scrollDelta: Double): Boolean {
        val step = (CELL_H + GAP)
        // One wheel notch moves one row (28 px), and a positive delta scrolls toward the top.
        scrollY = (scrollY - (scrollDelta * step).toInt()).coerceIn(0, maxScroll)
        return true
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) { method_25419(); return true }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    /** "bloodmoon" -> "Bloodmoon", "alola" -> "Alola", "2015" -> "2015", "f" -> "F". */
    private fun prettify(aspect: String): String {
        // Dashes and underscores become spaces and only the first letter stays uppercase, so
        // "blood_moon" becomes "Blood moon".
        val spaced = aspect.replace('-', ' ').replace('_', ' ')
        if (spaced.isEmpty()) return spaced
        return spaced[0].uppercase() + spaced.substring(1).lowercase(Locale.ROOT)
    }
}
