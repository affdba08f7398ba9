/*
 * Shows a full-screen client menu built from one payload: a title bar, a centred row of generation
 * tabs, and a scrollable grid of cards for the selected generation, with a tooltip for the card
 * under the mouse. Each frame the render override redraws everything, recomputing the filtered,
 * name-sorted card list and the grid geometry from the current width and height. The only mutable
 * state is selectedGen and scrollOffset: a tab click sets the generation and resets scrolling, the
 * wheel moves the offset, and renderCards clamps it. Tab positions are computed in both renderTabs
 * and the click handler, so the two must change together.
 */
package com.syviro.legendary.client.gui

import com.syviro.legendary.network.OpenLegendaryMenuPayload
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

@Environment(EnvType.CLIENT)
class LegendaryMenuScreen(private val payload: OpenLegendaryMenuPayload) : class_437(class_2561.method_43470(payload.title)) {

    // Generations present in the payload, sorted ascending, 0 = entries without a generation
    private val generations: List<Int> = payload.entries.map { it.generation }.distinct().sorted()
    /**
     * Defaults to the lowest generation present, or 0 when the payload has no entries, so the
     * first tab starts out selected.
     */
    private var selectedGen: Int = generations.firstOrNull() ?: 0
    /**
     * Pixels the card grid is shifted upward; it is only clamped at 0 when scrolled, and
     * renderCards applies the upper bound.
     */
    private var scrollOffset = 0

    companion object {
        // ── Palette ──────────────────────────────────────────────────────
        private const val BACKDROP_TOP = 0x0005050A
        private const val BACKDROP_BOTTOM = 0x00000000
        /**
         * Literals such as 0xFF00BFFF exceed Int.MAX_VALUE and are typed as Long, so toInt() is
         * needed; it keeps the same 32 bits as a negative Int.
         */
        private const val ACCENT = 0xFF00BFFF.toInt()
        private const val ACCENT_DIM = 0xFF00678F.toInt()
        private const val TITLE_BG = 0xEE0A1520.toInt()
        private const val TAB_BG = 0xEE081018.toInt()
        private const val TAB_BG_ACTIVE = 0xEE14283E.toInt()
        private const val CARD_BG = 0xEE081018.toInt()
        private const val CARD_BORDER = 0xFF1A2A3A.toInt()
        /**
         * Its top byte is low enough to fit an Int as written; it is painted over the card
         * interior only while hovered.
         */
        private const val CARD_HOVER = 0x3000E0FF
        private const val TEXT_WHITE = 0xFFEAF4FF.toInt()
        private const val TEXT_DIM = 0xFF9BB3C7.toInt()

        // ── Layout ───────────────────────────────────────────────────────
        private const val TITLE_BAR_H = 18
        private const val TAB_H = 16
        private const val TAB_GAP = 3
        private const val TAB_WIDTH = 52
        private const val CARD_W = 76
        private const val CARD_H = 36
        private const val CARD_GAP = 4

        // ── Time/weather label lookup (French) ───────────────────────────
        private val WEATHER_LABEL = mapOf(
            "any" to "quelconque",
            "clear" to "clair",
            "rain" to "pluie",
            "storm" to "orage",
        )
        private val TIME_LABEL = mapOf(
            "any" to "quelconque",
            "dawn" to "aube",
            "morning" to "matin",
            "noon" to "midi",
            "afternoon" to "après-midi",
            "day" to "jour",
            "dusk" to "crépuscule",
            "night" to "nuit",
            "midnight" to "minuit",
        )
    }

    override fun method_25421(): Boolean = false

    /**
     * Order matters: each layer paints over the previous one, and the card tooltip is drawn last
     * inside renderCards so it sits on top.
     */
    override fun method_25394(g: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        renderBackdrop(g)
        renderTitle(g)
        renderTabs(g, mouseX, mouseY)
        renderCards(g, mouseX, mouseY)
    }

    private fun renderBackdrop(g: class_332) {
        // Vertical gradient: near-black at top fading to black at the bottom
        g.method_25296(0, 0, field_22789, field_22790, 0xFF05050A.toInt(), 0xFF000000.toInt())
    }

    private fun renderTitle(g: class_332) {
        // Panel background
        g.method_25294(0, 0, field_22789, TITLE_BAR_H, TITLE_BG)
        // Accent bottom line
        g.method_25294(0, TITLE_BAR_H - 1, field_22789, TITLE_BAR_H, ACCENT)
        // Centered title text
        val label = "${payload.title} §8— §b${payload.serverId} §7(${payload.entries.size})"
        // The x argument is the screen's horizontal midpoint, so the text is centred on it.
        g.method_27534(field_22793, class_2561.method_43470(label), field_22789 / 2, 5, TEXT_WHITE)
    }

    private fun renderTabs(g: class_332, mouseX: Int, mouseY: Int) {
        if (generations.isEmpty()) return
        // The tab row is centred; with 3 generations the total is 3*52 + 2*3 = 162, so a 400-wide
        // screen gives startX 119 and tabs at 119, 174 and 229.
        val totalW = generations.size * TAB_WIDTH + (generations.size - 1) * TAB_GAP
        val startX = (field_22789 - totalW) / 2
        val y = TITLE_BAR_H + 4
        generations.forEachIndexed { i, gen ->
            val x = startX + i * (TAB_WIDTH + TAB_GAP)
            // The ranges are inclusive, so the right and bottom edge pixels also count as hovered.
            val hovered = mouseX in x..(x + TAB_WIDTH) && mouseY in y..(y + TAB_H)
            val selected = gen == selectedGen
            val bg = when {
                selected -> TAB_BG_ACTIVE
                else -> TAB_BG
            }
            g.method_25294(x, y, x + TAB_WIDTH, y + TAB_H, bg)
            // Bottom line, brighter on the active tab
            val borderColor = if (selected) ACCENT else ACCENT_DIM
            g.method_25294(x, y + TAB_H - 1, x + TAB_WIDTH, y + TAB_H, borderColor)
            val label = if (gen == 0) "Divers" else "Gen $gen"
            val labelColor = if (selected || hovered) TEXT_WHITE else TEXT_DIM
            g.method_27534(field_22793, class_2561.method_43470(label), x + TAB_WIDTH / 2, y + 4, labelColor)
        }
    }

    /**
     * 18 + 16 + 12 = 46, leaving 8 pixels below the tabs, which end at y 38.
     */
    private fun gridTopY(): Int = TITLE_BAR_H + TAB_H + 12

    /**
     * Recomputed on every call, so a new selectedGen takes effect on the next frame with no cache
     * to invalidate.
     */
    private fun filteredEntries(): List<OpenLegendaryMenuPayload.Entry> =
        payload.entries
            .filter { it.generation == selectedGen }
            .sortedBy { it.displayName }

    private fun columnsPerRow(): Int {
        val usable = field_22789 - 24  // 12px margin each side
        // CARD_GAP is added to usable because the last card has no gap after it: width 400 gives
        // usable 376 and (376 + 4) / 80 = 4 columns; maxOf keeps at least one column on very
        // narrow screens.
        return maxOf(1, (usable + CARD_GAP) / (CARD_W + CARD_GAP))
    }

    private fun renderCards(g: class_332, mouseX: Int, mouseY: Int) {
        val entries = filteredEntries()
        if (entries.isEmpty()) {
            g.method_27534(field_22793, class_2561.method_43470("§7Aucune entrée pour cette génération."), field_22789 / 2, gridTopY() + 20, TEXT_DIM)
            return
        }

        val cols = columnsPerRow()
        // Ceiling division: 10 entries in 4 columns give 3 rows, so totalGridH = 3*36 + 2*4 = 116;
        // with height 150 the viewport is 150 - 46 - 8 = 96 and maxScroll is 20.
        val rows = (entries.size + cols - 1) / cols
        val totalGridH = rows * CARD_H + (rows - 1) * CARD_GAP
        val viewportH = field_22790 - gridTopY() - 8
        val maxScroll = maxOf(0, totalGridH - viewportH)
        // Clamping here rather than in the scroll handler keeps the offset valid even after a
        // resize or a tab switch shrinks the grid.
        scrollOffset = scrollOffset.coerceAtMost(maxScroll).coerceAtLeast(0)

        val rowWidth = cols * CARD_W + (cols - 1) * CARD_GAP
        val startX = (field_22789 - rowWidth) / 2

        // Clip cards to the grid viewport
        g.method_44379(0, gridTopY(), field_22789, gridTopY() + viewportH)

        var hoveredEntry: OpenLegendaryMenuPayload.Entry? = null

        entries.forEachIndexed { i, entry ->
            val col = i % cols
            val row = i / cols
            val x = startX + col * (CARD_W + CARD_GAP)
            val y = gridTopY() + row * (CARD_H + CARD_GAP) - scrollOffset

            // Cull
            if (y + CARD_H < gridTopY() || y > gridTopY() + viewportH) return@forEachIndexed

            val hovered = mouseX in x..(x + CARD_W) && mouseY in y..(y + CARD_H)

            // Card background
            g.method_25294(x, y, x + CARD_W, y + CARD_H, CARD_BG)
            // Card border (1px)
            g.method_25294(x, y, x + CARD_W, y + 1, CARD_BORDER)
            g.method_25294(x, y + CARD_H - 1, x + CARD_W, y + CARD_H, CARD_BORDER)
            g.method_25294(x, y, x + 1, y + CARD_H, CARD_BORDER)
            g.method_25294(x + CARD_W - 1, y, x + CARD_W, y + CARD_H, CARD_BORDER)

            if (hovered) {
                g.method_25294(x + 1, y + 1, x + CARD_W - 1, y + CARD_H - 1, CARD_HOVER)
                // If several cards matched, the last one drawn would win, but the 4-pixel gaps
                // keep the inclusive hit boxes from overlapping.
                hoveredEntry = entry
            }

            // Name (truncated to fit)
            val name = entry.displayName.take(12)
            g.method_27534(field_22793, class_2561.method_43470("§b$name"), x + CARD_W / 2, y + 6, TEXT_WHITE)

            // Weight + underground/underwater icons
            val weight = "%.1f".format(entry.weight)
            val icons = buildString {
                if (entry.underground) append("§6⛏ ")
                if (entry.underwater) append("§3≈ ")
            }
            g.method_27534(field_22793, class_2561.method_43470("${icons}§7w:§f$weight"), x + CARD_W / 2, y + CARD_H - 12, TEXT_DIM)
        }

        // Ends the clipping begun before the loop, so later drawing covers the whole screen.
        g.method_44380()

        // Draw tooltip outside scissor
        hoveredEntry?.let { entry ->
            renderTooltip(g, entry, mouseX, mouseY)
        }
    }

    private fun renderTooltip(g: class_332, entry: OpenLegendaryMenuPayload.Entry, mouseX: Int, mouseY: Int) {
        val lines = mutableListOf<class_2561>()
        lines += class_2561.method_43470("§b${entry.displayName}")
        lines += class_2561.method_43470("§7spec§8: §f${entry.spec}")
        lines += class_2561.method_43470("§7poids§8: §f${"%.1f".format(entry.weight)}")
        // Tries the whole spec first, then each comma-separated part: "dawn, dusk" becomes "aube,
        // crépuscule", and unknown parts are kept trimmed.
        val timeLabel = TIME_LABEL[entry.timeSpec.lowercase()] ?: entry.timeSpec.split(",").joinToString(", ") { t ->
            TIME_LABEL[t.trim().lowercase()] ?: t.trim()
        }
        // Weather is looked up only as a whole string, so a comma-separated weather spec is shown
        // raw.
        val weatherLabel = WEATHER_LABEL[entry.weatherSpec.lowercase()] ?: entry.weatherSpec
        lines += class_2561.method_43470("§7moment§8: §f$timeLabel")
        lines += class_2561.method_43470("§7météo§8: §f$weatherLabel")
        if (entry.underground) lines += class_2561.method_43470("§6souterrain")
        if (entry.underwater) lines += class_2561.method_43470("§3sous l'eau")
        lines += class_2561.method_43470("§7Y max§8: §f${entry.maxY}")
        if (entry.biomes.isNotEmpty()) {
            lines += class_2561.method_43470("§7Biomes§8:")
            entry.biomes.forEach { b -> lines += class_2561.method_43470("  §f$b") }
        }
        g.method_51434(field_22793, lines, mouseX, mouseY)
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Tab click
        if (generations.isNotEmpty()) {
            val tabY = TITLE_BAR_H + 4
            // Uses the same tab y, height and centring as renderTabs so clicks land where tabs are
            // drawn.
            if (mouseY in tabY.toDouble()..(tabY + TAB_H.toDouble())) {
                val totalW = generations.size * TAB_WIDTH + (generations.size - 1) * TAB_GAP
                val startX = (field_22789 - totalW) / 2
                generations.forEachIndexed { i, gen ->
                    val x = startX + i * (TAB_WIDTH + TAB_GAP)
                    if (mouseX in x.toDouble()..(x + TAB_WIDTH).toDouble()) {
                        if (selectedGen != gen) {
                            selectedGen = gen
                            // Resets scrolling because the new generation's grid may be shorter
                            // than the old offset.
                            scrollOffset = 0
                        }
                        // Clicking the already-selected tab is still consumed, with no reset.
                        return true
                    }
                }
            }
        }
        // Clicks outside every tab go to the superclass handler.
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25401(mouseX: Double, mouseY: Double, horizontalAmount: Double, verticalAmount: Double): Boolean {
        // Each wheel step moves 20 pixels; a positive vertical amount lowers the offset and
        // scrolls the grid back toward its top, while horizontal input is ignored.
        scrollOffset = (scrollOffset - (verticalAmount * 20).toInt()).coerceAtLeast(0)
        return true
    }
}
