/*
 * Shows the current aspect's filtered entries in a fixed 460×322 panel centred on screen. The
 * header row holds a search box and a list/grid toggle, and a clipped, scrollable content area
 * sits below it. Layout values are getters recomputed from the window size on every use, so
 * drawing, hit-testing and scrolling agree after a resize. The search text, view mode, filtered
 * list and selected index live in the shared LookupData; only the tick counter and scroll offset
 * belong to the screen. Clicking an entry stores its index and opens LookupPreviewScreen, and
 * Escape returns to LookupAspectScreen with the same data.
 */
package com.syviro.skin.client.gui

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_342
import net.minecraft.class_437
import org.lwjgl.glfw.GLFW

/**
 * Étape 2 — Index : entrées de l'aspect courant, filtrables par recherche,
 * affichées en grille ou en liste. Un clic ouvre l'aperçu de l'entrée.
 */
@Environment(EnvType.CLIENT)
class LookupIndexScreen(private val data: LookupData) : class_437(class_2561.method_43470("PlasmaSkin")) {

    /**
     * Frame counter bumped once per tick; it drives the backdrop and title animations and the
     * model spin of 1.2 degrees per tick, wrapped at 360.
     */
    private var ticks = 0
    /**
     * Pixel offset of the content, kept within 0..maxScroll(). It is reset to 0 whenever the
     * search text or view mode changes, so the top of the new list shows.
     */
    private var scrollY = 0
    private lateinit var searchBox: class_342

    /**
     * Returning false keeps the game running while this screen is open.
     */
    override fun method_25421() = false

    // --- dimensions ---
    private val panelX get() = (field_22789 - PANEL_W) / 2
    private val panelY get() = (field_22790 - PANEL_H) / 2
    /**
     * The header row sits below the 8 px top margin, the 24 px title bar and a 6 px gap, at panelY
     * + 38.
     */
    private val headerY get() = panelY + 8 + 24 + 6
    /**
     * Content starts 8 px under the search row, at panelY + 64, and ends at panelY + 310, which
     * gives a 246 px tall viewport.
     */
    private val contentTop get() = headerY + BOX_H + 8
    private val contentBottom get() = panelY + PANEL_H - PAD
    private val contentLeft get() = panelX + PAD
    // 6 px kept on the right for the scrollbar
    private val contentWidth get() = PANEL_W - PAD * 2 - 6
    private val grid get() = data.viewMode == LookupData.ViewMode.GRID
    /**
     * With the 430 px content width, three columns and 6 px gaps give (430 - 12) / 3 = 139 px per
     * cell; integer division drops the remainder.
     */
    private val cellW get() = (contentWidth - GRID_GAP * (GRID_COLS - 1)) / GRID_COLS
    /**
     * Vertical distance between consecutive rows, 64 px in grid mode and 28 px in list mode.
     * Scrolling, maxScroll and indexAt all use this value.
     */
    private val rowStep get() = if (grid) GRID_CELL_H + GRID_GAP else LIST_ROW_H + LIST_GAP

    private val toggleX get() = panelX + PANEL_W - PAD - TOGGLE_W

    /**
     * Rebuilds the search box each time the screen is initialised. The text is reloaded from
     * data.search, so a query survives resizes and returns from the preview, and the box width
     * leaves room for the toggle plus an 8 px gap.
     */
    override fun method_25426() {
        searchBox = class_342(field_22793, contentLeft, headerY, contentWidth - TOGGLE_W - 8, BOX_H,
            class_2561.method_43470("")).apply {
            method_47404(class_2561.method_43470("\u00a77Rechercher (nom ou n\u00b0)..."))
            method_1880(50)
            method_1852(data.search)
            // Every edit refilters through LookupData and jumps back to the top.
            method_1863 { s -> data.setSearch(s); scrollY = 0 }
        }
        method_37063(searchBox)
        // Focuses the box so typing searches at once.
        method_48265(searchBox)
    }

    override fun method_25393() { ticks++; data.tickEntities() }

    /**
     * Worked example: 10 entries in grid mode make 4 rows, and 4 × 64 = 256 px minus the 246 px
     * viewport gives 10. A list shorter than the viewport yields 0.
     */
    private fun maxScroll(): Int {
        val n = data.filtered.size
        val rows = if (grid) (n + GRID_COLS - 1) / GRID_COLS else n
        val total = rows * rowStep
        return (total - (contentBottom - contentTop)).coerceAtLeast(0)
    }

    /**
     * Left empty so no default background is drawn; LookupTheme.backdrop paints it inside the main
     * render instead.
     */
    override fun method_25420(g: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {}

    override fun method_25394(g: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        // Re-clamped every frame because the filtered list can shrink between frames.
        scrollY = scrollY.coerceIn(0, maxScroll())
        LookupTheme.backdrop(g, field_22789, field_22790, ticks)
        LookupTheme.panel(g, panelX, panelY, PANEL_W, PANEL_H)
        LookupTheme.titleBar(g, field_22793, panelX + PAD, panelY + 8, PANEL_W - PAD * 2,
            "\u00a7b${prettify(data.currentAspect)} \u00a77(${data.filtered.size})", ticks)

        // View toggle (List / Grid)
        renderToggle(g, mouseX, mouseY)

        // Super draws the registered widgets, here the search box, over the panel and before the
        // clipped entries.
        super.method_25394(g, mouseX, mouseY, partialTick)

        // Everything up to the matching close is clipped to the content area, so rows scrolled
        // partly out are cut at its edges.
        g.method_44379(contentLeft, contentTop, contentLeft + contentWidth, contentBottom)
        if (grid) renderGrid(g, mouseX, mouseY) else renderList(g, mouseX, mouseY)
        g.method_44380()
        drawScrollbar(g)
    }

    private fun renderToggle(g: class_332, mouseX: Int, mouseY: Int) {
        val x = toggleX; val y = headerY
        val hover = mouseX in x..(x + TOGGLE_W) && mouseY in y..(y + BOX_H)
        g.method_25294(x, y, x + TOGGLE_W, y + BOX_H, LookupTheme.CARD_BG)
        g.method_25294(x, y, x + TOGGLE_W, y + 1, 0xFF00BFFF.toInt())
        val label = if (grid) "Vue: Grille" else "Vue: Liste"
        val color = if (hover) 0xFF00E0FF.toInt() else LookupTheme.TEXT_WHITE
        g.method_25300(field_22793, label, x + TOGGLE_W / 2, y + 5, color)
    }

    private fun renderGrid(g: class_332, mouseX: Int, mouseY: Int) {
        val list = data.filtered
        for (i in list.indices) {
            val col = i % GRID_COLS
            val row = i / GRID_COLS
            val x = contentLeft + col * (cellW + GRID_GAP)
            val y = contentTop + row * (GRID_CELL_H + GRID_GAP) - scrollY
            // Skips cells lying wholly above or below the viewport; partly visible ones are drawn
            // and trimmed by the clip.
            if (y + GRID_CELL_H < contentTop || y > contentBottom) continue
            val e = list[i]
            val hl = isHighlighted(i, mouseX, mouseY, x, y, cellW, GRID_CELL_H)

            if (hl) LookupTheme.hoverGlow(g, x, y, cellW, GRID_CELL_H, ticks)
            g.method_25294(x, y, x + cellW, y + GRID_CELL_H, LookupTheme.CARD_BG)
            g.method_25294(x, y, x + cellW, y + 1, 0xFF00BFFF.toInt())

            data.entity(e)?.let { ent ->
                // 3D model clipped to the card, above the labels
                g.method_44379(x + 1, y + 1, x + cellW - 1, y + GRID_CELL_H - 18)
                LookupTheme.renderPokemon(g, ent, x + cellW / 2, y + GRID_CELL_H - 22, 22f, ticks * 1.2f % 360f)
                g.method_44380()
            }
            val nameColor = if (hl) 0xFF00E0FF.toInt() else LookupTheme.TEXT_WHITE
            g.method_25300(field_22793, e.dexLabel, x + cellW / 2, y + GRID_CELL_H - 20, LookupTheme.TEXT_DIM)
            // The name is shortened with an ellipsis to fit the cell minus 6 px of padding.
            g.method_25300(field_22793, trim(e.name, cellW - 6), x + cellW / 2, y + GRID_CELL_H - 11, nameColor)

            // The overlay is drawn last so it tints the model and labels too.
            if (hl) g.method_25294(x + 1, y + 1, x + cellW - 1, y + GRID_CELL_H - 1, LookupTheme.HOVER_OVERLAY)
        }
    }

    private fun renderList(g: class_332, mouseX: Int, mouseY: Int) {
        val list = data.filtered
        for (i in list.indices) {
            val x = contentLeft
            val y = contentTop + i * (LIST_ROW_H + LIST_GAP) - scrollY
            if (y + LIST_ROW_H < contentTop || y > contentBottom) continue
            val e = list[i]
            val hl = isHighlighted(i, mouseX, mouseY, x, y, contentWidth, LIST_ROW_H)

            if (hl) LookupTheme.hoverGlow(g, x, y, contentWidth, LIST_ROW_H, ticks)
            g.method_25294(x, y, x + contentWidth, y + LIST_ROW_H, LookupTheme.CARD_BG)
            g.method_25294(x, y, x + 1, y + LIST_ROW_H, 0xFF00BFFF.toInt())

            data.entity(e)?.let { ent ->
                g.method_44379(x + 2, y + 1, x + 28, y + LIST_ROW_H - 1)
                LookupTheme.renderPokemon(g, ent, x + 15, y + LIST_ROW_H - 3, 16f, ticks * 1.2f % 360f)
                g.method_44380()
            }
            val nameColor = if (hl) 0xFF00E0FF.toInt() else LookupTheme.TEXT_WHITE
            g.method_51433(field_22793, e.dexLabel, x + 32, y + 9, LookupTheme.TEXT_DIM, false)
            g.method_51433(field_22793, e.name, x + 72, y + 9, nameColor, false)
            if (hl) g.method_25294(x + 1, y + 1, x + contentWidth - 1, y + LIST_ROW_H - 1, LookupTheme.HOVER_OVERLAY)
        }
    }

    /**
     * Pointer hover only counts inside the viewport's vertical bounds, so a row scrolled under the
     * header is not lit. The entry at LookupData's selected index stays lit wherever the pointer
     * is.
     */
    private fun isHighlighted(i: Int, mouseX: Int, mouseY: Int, x: Int, y: Int, w: Int, h: Int) =
        (mouseX in x..(x + w) && mouseY in y..(y + h) &&
            mouseY >= contentTop && mouseY < contentBottom) || i == data.selectedIndex

    /**
     * Draws nothing when the content fits without scrolling.
     */
    private fun drawScrollbar(g: class_332) {
        val ms = maxScroll(); if (ms <= 0) return
        val sy = contentTop; val sh = contentBottom - contentTop
        val barX = contentLeft + contentWidth + 2
        g.method_25294(barX, sy, barX + 4, sy + sh, 0x40000000)
        // Thumb height is viewport × viewport / (viewport + maxScroll), at least 12 px; for
        // example 246 × 246 / 256 gives 236. The thumb then travels over the remaining 10 px as
        // scrollY goes from 0 to maxScroll.
        val thumbH = ((sh.toLong() * sh) / (sh + ms)).toInt().coerceAtLeast(12)
        val thumbY = sy + (((sh - thumbH).toFloat() * scrollY) / ms).toInt()
        g.method_25294(barX, thumbY, barX + 4, thumbY + thumbH, 0xFFB0B0B0.toInt())
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0) {
            // Toggle view
            val tx = toggleX; val ty = headerY
            if (mouseX >= tx && mouseX < tx + TOGGLE_W && mouseY >= ty && mouseY < ty + BOX_H) {
                // Scroll resets because the row step differs between the two modes.
                data.toggleView(); scrollY = 0; return true
            }
            // Only clicks inside the visible content area resolve to entries; any other click
            // falls through to super, which reaches the search box.
            if (mouseY >= contentTop && mouseY < contentBottom && mouseX >= contentLeft && mouseX < contentLeft + contentWidth) {
                val idx = indexAt(mouseX, mouseY)
                if (idx >= 0) { data.selectedIndex = idx; class_310.method_1551().method_1507(LookupPreviewScreen(data)); return true }
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    /**
     * Maps a point to a filtered index, or -1. In grid mode at scrollY 0, a click 70 px below
     * contentTop gives row 70 / 64 = 1, and its offset of 6 is within 58, so it lands in the cell.
     * At 150 px right of contentLeft it gives column 150 / 145 = 1 with offset 5 ≤ 139, so the
     * index is 1 × 3 + 1 = 4.
     */
    private fun indexAt(mouseX: Double, mouseY: Double): Int {
        val rel = (mouseY - contentTop + scrollY).toInt()
        val row = rel / rowStep
        // Points in the gap below a cell return -1.
        val inCell = rel % rowStep <= (if (grid) GRID_CELL_H else LIST_ROW_H)
        if (!inCell) return -1
        val idx = if (grid) {
            val col = ((mouseX - contentLeft) / (cellW + GRID_GAP)).toInt()
            if (col !in 0 until GRID_COLS || (mouseX - contentLeft) % (cellW + GRID_GAP) > cellW) return -1
            row * GRID_COLS + col
        } else row
        // Points past the last entry, such as empty slots in the final grid row, give -1.
        return if (idx < data.filtered.size) idx else -1
    }

    override fun method_25401(mouseX: Double, mouseY: Double, horizontalAmount: Double, verticalAmount: Double): Boolean {
        // One row per scroll notch in the current view mode
        scrollY = (scrollY - (verticalAmount * rowStep).toInt()).coerceIn(0, maxScroll())
        return true
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Escape steps back to the aspect list instead of closing the screen.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) { class_310.method_1551().method_1507(LookupAspectScreen(data)); return true }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    /**
     * For example "some-aspect_name" becomes "Some aspect name".
     */
    private fun prettify(a: String) = a.replace('-', ' ').replace('_', ' ')
        .replaceFirstChar { it.uppercase() }

    /**
     * Drops characters one at a time until the text plus an ellipsis fits. If nothing fits, it
     * returns the ellipsis alone.
     */
    private fun trim(text: String, maxW: Int): String {
        if (field_22793.method_1727(text) <= maxW) return text
        var t = text
        while (t.isNotEmpty() && field_22793.method_1727("$t\u2026") > maxW) t = t.dropLast(1)
        return "$t\u2026"
    }

    companion object {
        private const val PANEL_W = 460
        private const val PANEL_H = 322
        private const val PAD = 12
        private const val BOX_H = 18
        private const val TOGGLE_W = 96
        private const val GRID_COLS = 3
        private const val GRID_CELL_H = 58
        private const val GRID_GAP = 6
        private const val LIST_ROW_H = 26
        private const val LIST_GAP = 2
    }
}
