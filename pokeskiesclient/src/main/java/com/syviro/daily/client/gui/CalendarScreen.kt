/*
 * Draws a daily-reward calendar from an OpenCalendarPayload as a seven-column grid of day cells,
 * with a title, a footer and a hover tooltip, and lets the player open DailyClaimScreen for the
 * current day. method_25426 turns each card into an item stack once, and method_25393 counts ticks
 * that drive the fade-in and the pulsing glow. Each frame, method_25394 draws in a fixed order.
 * renderGrid records the hovered cell in hoveredIndex. The tooltip and the click handler then read
 * that value, so they rely on the grid having been drawn at least once.
 */
package com.syviro.daily.client.gui

import com.syviro.daily.network.OpenCalendarPayload
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_5250
import net.minecraft.class_7923
import org.lwjgl.glfw.GLFW
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

/**
 * Daily rewards calendar. Sizes the day grid to fit the viewport (cells
 * shrink on small screens, grow on large ones). Shows claim state and a
 * tooltip per day, and opens the claim screen on click.
 */
@Environment(EnvType.CLIENT)
class CalendarScreen(private val payload: OpenCalendarPayload)
: class_437(class_2561.method_43470("Récompenses Quotidiennes")) {

    /**
     * Layout sizes in pixels. The cell width and height are clamped between the MIN and MAX
     * values, and the title and footer heights are space kept free above and below the grid.
     */
    companion object {
        private const val COLS = 7
        private const val CELL_GAP = 6
        private const val MAX_CELL_W = 76
        private const val MAX_CELL_H = 80
        private const val MIN_CELL_W = 42
        private const val MIN_CELL_H = 54
        private const val H_MARGIN = 36
        private const val TITLE_HEIGHT = 60
        private const val FOOTER_HEIGHT = 56

        private const val GLOW_CYAN = 0x00E0FF
        private const val GOLD = 0xFFD700
        private const val GREEN = 0x55FF77
        private const val DIM = 0x7A93AE
    }

    /**
     * Counts calls to method_25393 since the screen was created. It drives the backdrop fade and
     * the glow phase.
     */
    private var ticks = 0
    /**
     * Zero-based card index under the mouse, or -1. It is reset and set by renderGrid each frame.
     */
    private var hoveredIndex: Int = -1
    /**
     * Stacks kept in the same order as payload.cards. They stay empty until method_25426 runs, and
     * renderGrid skips icons it cannot find.
     */
    private var cachedStacks: List<class_1799> = emptyList()

    /**
     * Example: 28 cards give 4 rows and 30 cards give 5. An empty list still gives 1, so the
     * height maths never divides by zero.
     */
    private val rows: Int get() = max(1, ceil(payload.cards.size.toDouble() / COLS).toInt())

    /** Cell width adapts to screen so the grid fits nicely. */
    private fun getCellW(): Int {
        // Example: with field_22789 = 600, avail = 600 - 72 - 36 = 492, and 492 / 7 = 70. That
        // lies inside 42..76, so cells are 70 wide.
        val avail = field_22789 - H_MARGIN * 2 - CELL_GAP * (COLS - 1)
        return (avail / COLS).coerceIn(MIN_CELL_W, MAX_CELL_W)
    }

    private fun getCellH(): Int {
        // Example: with field_22790 = 400 and 4 rows, 400 - 60 - 56 - 18 = 266, and 266 / 4 = 66
        // tall. Very short screens still get 54 and let the grid overflow.
        val totalHAvail = field_22790 - TITLE_HEIGHT - FOOTER_HEIGHT - CELL_GAP * (rows - 1)
        return (totalHAvail / rows).coerceIn(MIN_CELL_H, MAX_CELL_H)
    }

    override fun method_25426() {
        super.method_25426()
        // A card whose id does not parse, or whose registry lookup returns null, falls back to
        // class_1802.field_8407. The count is clamped to 1..64.
        cachedStacks = payload.cards.map { card ->
            val id = class_2960.method_12829(card.itemId)
            val item = if (id != null) class_7923.field_41178.method_10223(id) else class_1802.field_8407
            class_1799(item ?: class_1802.field_8407, card.count.coerceIn(1, 64))
        }
    }

    override fun method_25393() {
        super.method_25393()
        ticks++
    }

    override fun method_25421(): Boolean = false

    // ─── Layout helpers ─────────────────────────────────────────────

    private fun stateOf(day: Int): Int = when {
        // Days are one-based. The states are 0 for days before currentDay, 1 for currentDay and 2
        // for later days.
        day < payload.currentDay -> 0
        day == payload.currentDay -> 1
        else -> 2
    }

    /**
     * Returns startX, startY, total width and total height. Only the vertical offset is clamped at
     * zero, so the grid never starts above TITLE_HEIGHT. The horizontal start can fall below zero
     * when the minimum cell width forces the grid wider than field_22789.
     */
    private fun gridBounds(): IntArray {
        val cw = getCellW(); val ch = getCellH()
        val totalW = COLS * cw + CELL_GAP * (COLS - 1)
        val totalH = rows * ch + CELL_GAP * (rows - 1)
        val startX = (field_22789 - totalW) / 2
        val startY = TITLE_HEIGHT + ((field_22790 - TITLE_HEIGHT - FOOTER_HEIGHT - totalH) / 2)
            .coerceAtLeast(0)
        return intArrayOf(startX, startY, totalW, totalH)
    }

    // ─── Render ─────────────────────────────────────────────────────

    override fun method_25394(guiGraphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        // The grid must come before the tooltip, because renderGrid fills in the hoveredIndex that
        // renderHoverTooltip reads.
        renderBackdrop(guiGraphics)
        renderTitle(guiGraphics)
        renderGrid(guiGraphics, mouseX, mouseY)
        renderFooter(guiGraphics, mouseX, mouseY)
        renderHoverTooltip(guiGraphics, mouseX, mouseY)
    }

    private fun renderBackdrop(guiGraphics: class_332) {
        // Ramps from 0 to 235 over the first 10 ticks. For example, at tick 5 the alpha is 117.
        // The alpha goes into the top byte of both colours.
        val fadeIn = min(1f, ticks / 10f)
        val alpha = (fadeIn * 235).toInt().coerceIn(0, 255)
        guiGraphics.method_25296(
            0, 0, field_22789, field_22790,
            (alpha shl 24) or 0x05050A,
            (alpha shl 24) or 0x000000
        )
    }

    private fun renderTitle(guiGraphics: class_332) {
        val cx = field_22789 / 2
        val title = "§6§lRécompenses Quotidiennes"
        val pose = guiGraphics.method_51448()
        pose.method_22903()
        // The origin moves to the top centre and is then scaled by 1.4. Drawing at -tw/2 with the
        // unscaled width therefore keeps the title centred.
        pose.method_46416(cx.toFloat(), 18f, 0f)
        pose.method_22905(1.4f, 1.4f, 1f)
        val tw = field_22793.method_1727(title)
        guiGraphics.method_51433(field_22793, title, -tw / 2, 0, -1, true)
        pose.method_22909()

        val sub = "§7Jour §e${payload.currentDay}§7/§e${payload.cycleLength}" +
                (if (payload.canClaim) "  §a•  récompense du jour disponible !"
                 else "  §8•  déjà réclamée aujourd'hui")
        val sw = field_22793.method_1727(sub)
        guiGraphics.method_51433(field_22793, sub, cx - sw / 2, 44, -1, true)
    }

    private fun renderGrid(guiGraphics: class_332, mouseX: Int, mouseY: Int) {
        hoveredIndex = -1
        val cw = getCellW(); val ch = getCellH()
        val (startX, startY) = gridBounds()
        // Example: cw 70 gives 70/46 ≈ 1.52, clamped to 1.5, so the icon is 24 px. At cw 42 the
        // scale stays 1, so the icon is 16 px.
        val iconScale = (cw / 46f).coerceIn(1f, 1.5f)
        val iconPx = (16 * iconScale).toInt()

        for (i in payload.cards.indices) {
            val day = i + 1
            val col = i % COLS
            val row = i / COLS
            val cellX = startX + col * (cw + CELL_GAP)
            val cellY = startY + row * (ch + CELL_GAP)

            val state = stateOf(day)
            val claimableNow = state == 1 && payload.canClaim
            // The ranges include both edges. Neighbouring cells are CELL_GAP apart, so a point
            // never hits two cells.
            val hovered = mouseX in cellX..(cellX + cw) && mouseY in cellY..(cellY + ch)
            if (hovered) hoveredIndex = i

            val accent = when (state) {
                0 -> GREEN; 1 -> GOLD; else -> DIM
            }

            // Outer glow pulse for claimable
            if (claimableNow || (hovered && claimableNow)) {
                // sin swings the phase between 0.5 and 1.0, so the glow alpha stays within
                // 75..150. At 0.18 per tick, one pulse lasts about 35 ticks.
                val phase = (sin(ticks * 0.18) * 0.25 + 0.75).toFloat()
                val ga = (phase * 150).toInt().coerceIn(0, 200)
                guiGraphics.method_25294(cellX - 3, cellY - 3, cellX + cw + 3, cellY + ch + 3,
                    (ga shl 24) or GOLD)
            }

            // Cell background + state tint
            guiGraphics.method_25294(cellX, cellY, cellX + cw, cellY + ch, 0xEE050B12.toInt())
            // The tint is drawn over an opaque base. Hovering a claimable cell raises the alpha
            // from 36 to 80.
            val tint = if (hovered && claimableNow) 80 else 36
            guiGraphics.method_25294(cellX, cellY, cellX + cw, cellY + ch,
                (tint shl 24) or accent)

            guiGraphics.method_25294(cellX, cellY, cellX + cw, cellY + 3, 0xFF000000.toInt() or accent)
            if (state == 1) {
                guiGraphics.method_25294(cellX, cellY + ch - 2, cellX + cw, cellY + ch, 0xFFFFD700.toInt())
                guiGraphics.method_25294(cellX, cellY, cellX + 2, cellY + ch, 0xFFFFD700.toInt())
                guiGraphics.method_25294(cellX + cw - 2, cellY, cellX + cw, cellY + ch, 0xFFFFD700.toInt())
            }

            // Day number
            guiGraphics.method_51433(field_22793, "§7${day}", cellX + 4, cellY + 5, -1, true)

            // Item stack (scaled by iconScale)
            val stack = cachedStacks.getOrNull(i)
            if (stack != null) {
                val iconCenterX = cellX + cw / 2
                val iconCenterY = cellY + 12 + iconPx / 2
                val ps = guiGraphics.method_51448()
                ps.method_22903()
                ps.method_46416(iconCenterX.toFloat(), iconCenterY.toFloat(), 0f)
                ps.method_22905(iconScale, iconScale, 1f)
                // This shift comes after the scale, so it is in scaled units and centres the
                // 16-pixel item on the icon centre.
                ps.method_46416(-8f, -8f, 0f)
                guiGraphics.method_51427(stack, 0, 0)
                guiGraphics.method_51431(field_22793, stack, 0, 0)
                ps.method_22909()
                // Later days get a dark overlay over the icon. It is drawn only when a stack
                // exists.
                if (state == 2) {
                    guiGraphics.method_25294(cellX + 1, cellY + 3, cellX + cw - 1, cellY + ch - 1,
                        0x9905080D.toInt())
                }
            }

            // Bottom badge — scales down if wider than cell
            val (badge, badgeColor) = when {
                state == 0 -> "§a✔ Obtenu" to GREEN
                claimableNow -> "§6▼ Réclamer" to GOLD
                state == 1 -> "§7Réclamé" to DIM
                else -> "§8Jour " + day to DIM
            }
            val bw = field_22793.method_1727(badge)
            // Example: cw 42 and a 60 px badge give (42 - 4) / 60 ≈ 0.63. Narrower badges keep
            // scale 1.
            val scaleBadge = if (bw > cw - 4) (cw - 4f) / bw else 1f
            val ps2 = guiGraphics.method_51448()
            ps2.method_22903()
            ps2.method_46416((cellX + cw / 2).toFloat(), (cellY + ch - 11).toFloat(), 0f)
            ps2.method_22905(scaleBadge, scaleBadge, 1f)
            guiGraphics.method_51433(field_22793, badge, -bw / 2, 0, 0xFF000000.toInt() or badgeColor, true)
            ps2.method_22909()
        }
    }

    private fun renderFooter(guiGraphics: class_332, mouseX: Int, mouseY: Int) {
        val cx = field_22789 / 2

        // The button appears only while a claim is possible. claimButtonBounds is shared with
        // method_25402, so the drawn area and the clickable area match.
        if (payload.canClaim) {
            val (bx, by, bw, bh) = claimButtonBounds()
            val hover = mouseX in bx..(bx + bw) && mouseY in by..(by + bh)
            val bgAlpha = if (hover) 220 else 150
            guiGraphics.method_25294(bx, by, bx + bw, by + bh, (bgAlpha shl 24) or 0x1A5E2A)
            guiGraphics.method_25294(bx, by, bx + bw, by + 1, 0xFF55FF77.toInt())
            guiGraphics.method_25294(bx, by + bh - 1, bx + bw, by + bh, 0xFF33CC55.toInt())
            val label = "§a§lRéclamer le jour ${payload.currentDay}"
            val lw = field_22793.method_1727(label)
            // (bh - 8) / 2 centres an 8-pixel-tall line in the 24-pixel button, giving an offset
            // of 8.
            guiGraphics.method_51433(field_22793, label, bx + (bw - lw) / 2, by + (bh - 8) / 2,
                -1, true)
        } else {
            val msg = "§8Reviens demain pour la prochaine récompense"
            val mw = field_22793.method_1727(msg)
            guiGraphics.method_51433(field_22793, msg, cx - mw / 2, field_22790 - 44, -1, true)
        }

        val hint = "§7Survole un jour pour voir la récompense • Échap pour fermer"
        val hw = field_22793.method_1727(hint)
        guiGraphics.method_51433(field_22793, hint, cx - hw / 2, field_22790 - 14, -1, true)
    }

    private fun renderHoverTooltip(guiGraphics: class_332, mouseX: Int, mouseY: Int) {
        val idx = hoveredIndex
        // hoveredIndex comes from the most recent renderGrid pass in this frame.
        if (idx < 0) return
        val card = payload.cards.getOrNull(idx) ?: return
        val day = idx + 1
        // The status line follows the same three states as the cell badges.
        val statusLine: class_5250 = when (stateOf(day)) {
            0 -> class_2561.method_43470("§a✔ Déjà obtenu ce cycle")
            1 -> if (payload.canClaim) class_2561.method_43470("§6▼ Clique pour réclamer maintenant")
                 else class_2561.method_43470("§7Réclamé aujourd'hui")
            else -> class_2561.method_43470("§8Verrouillé — jour $day")
        }
        val lines = listOf<class_2561>(
            class_2561.method_43470("§eJour $day§7/§e${payload.cycleLength}"),
            class_2561.method_43470(card.displayName),
            statusLine
        )
        guiGraphics.method_51434(field_22793, lines, mouseX, mouseY)
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (payload.canClaim) {
            val (bx, by, bw, bh) = claimButtonBounds()
            // A click inside the footer button opens the claim screen and consumes the click.
            if (mouseX >= bx && mouseX <= bx + bw && mouseY >= by && mouseY <= by + bh) {
                openClaim(); return true
            }
            // A click on a cell uses the hoveredIndex from the last frame, not mouseX and mouseY.
            // Only the current day's cell reacts, and only while canClaim is true.
            if (hoveredIndex >= 0 && hoveredIndex + 1 == payload.currentDay) {
                openClaim(); return true
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    private fun openClaim() {
        // Turns the one-based currentDay into an index. A day past the end of the list is clamped
        // to the last card.
        val idx = (payload.currentDay - 1).coerceIn(0, payload.cards.size - 1)
        val card = payload.cards.getOrNull(idx) ?: return
        this.field_22787?.method_1507(DailyClaimScreen(card, payload.currentDay, payload.cycleLength, this))
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Escape calls method_25419 and returns true, so the key goes no further.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) { method_25419(); return true }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    private fun claimButtonBounds(): IntArray {
        val w = 200; val h = 24
        val x = (field_22789 - w) / 2
        // The button spans from field_22790 - 48 to field_22790 - 24, which keeps it above the
        // hint line drawn at field_22790 - 14.
        val y = field_22790 - 48
        return intArrayOf(x, y, w, h)
    }
}
