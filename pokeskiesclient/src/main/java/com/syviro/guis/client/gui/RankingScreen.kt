/*
 * Renders a centered ranking panel from an OpenRankingPayload, with a title bar, a line showing
 * the viewer's own rank, a column of category tabs and a scrollable list of ranked players with
 * their heads. Each region's rectangle is recomputed from the panel origin on every use, so the
 * layout follows the current screen size. renderTabs rewrites hoveredTabIndex on every frame, and
 * the click handler reads it to choose the category key passed to categoryClickSender. The
 * selected category changes only when updatePayload swaps in a new payload, which also resets the
 * scroll position. Head stacks are cached by uuid and name, and each uuid starts at most one
 * asynchronous profile lookup.
 */
package com.syviro.guis.client.gui

import com.mojang.authlib.GameProfile
import com.syviro.guis.network.OpenRankingPayload
import com.syviro.guis.network.RankingCategoryClickPayload
import java.util.UUID
import kotlin.math.min
import kotlin.math.sin
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_2631
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_9296
import net.minecraft.class_9334

@Environment(EnvType.CLIENT)
class RankingScreen(
    private var payload: OpenRankingPayload,
    private val categoryClickSender: (String) -> Unit = { category ->
        ClientPlayNetworking.send(RankingCategoryClickPayload(payload.menuId, category))
    },
) : class_437(payload.title) {

    // Counts ticks since the screen was created; drives the backdrop fade-in and the panel glow
    // pulse.
    private var ticks = 0
    // Index of the tab under the mouse as of the last rendered frame, or -1 when no tab is
    // hovered; the click handler depends on it.
    private var hoveredTabIndex = -1
    // Pixels scrolled down the list, kept within 0..(entries * ROW_H - list height) by both
    // renderList and the scroll handler.
    private var scrollOffset = 0
    // Keyed by "uuid:name"; entries are only ever added or overwritten, never removed.
    private val headStackCache = mutableMapOf<String, class_1799>()
    // Holds the uuids whose asynchronous name lookup has already started, so repeated cache misses
    // for the same player do not start it again.
    private val headFetchRequested = mutableSetOf<UUID>()

    override fun method_25421(): Boolean = false

    override fun method_25393() {
        super.method_25393()
        ticks++
    }

    // ── Layout computations — all derived from PANEL_W/PANEL_H center ──────

    private fun panelOrigin(): IntArray {
        // Centers the panel on screen; a width of 854 gives px = (854 - 380) / 2 = 237, and a
        // screen smaller than the panel gives a negative origin.
        val px = (field_22789 - PANEL_W) / 2
        val py = (field_22790 - PANEL_H) / 2
        return intArrayOf(px, py)
    }

    private fun titleBounds() = intArrayOf(panelOrigin()[0], panelOrigin()[1], PANEL_W, TITLE_BAR_H)

    private fun selfBarBounds(): IntArray {
        val o = panelOrigin()
        // Sits 4 px below the title bar.
        return intArrayOf(o[0], o[1] + TITLE_BAR_H + 4, PANEL_W, SELF_BAR_H)
    }

    private fun contentTop(): Int {
        val o = panelOrigin()
        // Works out to py + 20 + 4 + 18 + 4 = py + 46, the shared top edge of the tab column and
        // the list.
        return o[1] + TITLE_BAR_H + 4 + SELF_BAR_H + 4
    }

    // Leaves 20 px at the bottom of the panel, where renderHint draws its text.
    private fun contentBottom() = panelOrigin()[1] + PANEL_H - 20

    private fun listBounds(): IntArray {
        val o = panelOrigin()
        // The tab column spans px+4..px+84, so the list starts 2 px to its right at px+86 and is
        // 380 - 80 - 10 = 290 px wide, ending 4 px inside the panel; its height is 290 - 46 = 244.
        val x = o[0] + TAB_COL_W + 6
        val y = contentTop()
        val w = PANEL_W - TAB_COL_W - 10
        val h = contentBottom() - y
        return intArrayOf(x, y, w, h)
    }

    private fun tabColBounds(): IntArray {
        val px = panelOrigin()[0]
        val y = contentTop()
        val h = contentBottom() - y
        return intArrayOf(px + 4, y, TAB_COL_W, h)
    }

    private fun tabRowStep(): Int {
        val n = payload.categories.size
        if (n <= 0) return TAB_STEP_MAX
        // Shrinks the rows so all categories fit: with a column 244 px tall, 5 categories get 18
        // px each and 20 categories get 244 / 20 = 12; an empty list avoids dividing by zero.
        return minOf(TAB_STEP_MAX, tabColBounds()[3] / n)
    }

    /** Returns x, top of row i, width and height = step - 1 */
    private fun tabBounds(index: Int): IntArray {
        val a = tabColBounds(); val tx = a[0]; val ty = a[1]; val tw = a[2]
        val step = tabRowStep()
        // The height of step - 1 leaves a 1 px gap before the next row, which starts at ty + step.
        return intArrayOf(tx, ty + index * step, tw, step - 1)
    }

    // ── Main render ────────────────────────────────────────────────────────

    override fun method_25394(guiGraphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        // Later calls paint over earlier ones, so the backdrop comes first and the list and hint
        // come last.
        renderBackdrop(guiGraphics)
        renderPanel(guiGraphics)
        renderTitle(guiGraphics)
        renderSelfBar(guiGraphics)
        renderTabs(guiGraphics, mouseX, mouseY)
        renderList(guiGraphics, mouseX, mouseY)
        renderHint(guiGraphics)
    }

    // ── Backdrop ───────────────────────────────────────────────────────────

    private fun renderBackdrop(guiGraphics: class_332) {
        // Fades in over 8 ticks; at tick 4 the alpha is 0.5 * 235 = 117, and from tick 8 on it
        // stays at 235.
        val fade = min(1f, ticks / 8f)
        val alpha = (fade * 235).toInt().coerceIn(0, 255)
        // The alpha goes in the top byte, which works because both backdrop colors are plain RGB
        // values with no alpha of their own.
        guiGraphics.method_25296(0, 0, field_22789, field_22790,
            (alpha shl 24) or BACKDROP_TOP,
            (alpha shl 24) or BACKDROP_BOTTOM)
    }

    // ── Panel ──────────────────────────────────────────────────────────────

    private fun renderPanel(guiGraphics: class_332) {
        val o = panelOrigin()
        val px = o[0]; val py = o[1]

        // The pulse swings between 0.5 and 1.0 with a period of 2π / 0.08 ≈ 78.5 ticks, giving a
        // glow alpha of 35 to 70.
        val pulse = (sin(ticks * 0.08) * 0.25 + 0.75).toFloat()
        val glowAlpha = (pulse * 70).toInt().coerceIn(0, 140)
        // The glow rectangle extends 4 px beyond the panel, and the panel body drawn next covers
        // its middle, leaving a glowing border.
        guiGraphics.method_25294(px - 4, py - 4, px + PANEL_W + 4, py + PANEL_H + 4,
            (glowAlpha shl 24) or GLOW_CYAN)
        guiGraphics.method_25294(px, py, px + PANEL_W, py + PANEL_H, PANEL_BG)

        // A 1 px accent line is drawn along the top edge, and a fainter one along the bottom edge.
        guiGraphics.method_25294(px, py, px + PANEL_W, py + 1, (0xBB shl 24) or ACCENT_BLUE)
        guiGraphics.method_25294(px, py + PANEL_H - 1, px + PANEL_W, py + PANEL_H, (0x66 shl 24) or ACCENT_BLUE)
    }

    // ── Title ──────────────────────────────────────────────────────────────

    private fun renderTitle(guiGraphics: class_332) {
        val tb = titleBounds()
        val tx = tb[0]; val ty = tb[1]; val tw = tb[2]; val th = tb[3]

        guiGraphics.method_25294(tx, ty, tx + tw, ty + th, TITLE_BG)
        guiGraphics.method_25294(tx, ty, tx + tw, ty + 1, (0xFF shl 24) or ACCENT_BLUE)
        guiGraphics.method_25294(tx, ty + th - 1, tx + tw, ty + th, (0x99 shl 24) or ACCENT_BLUE)

        val title = payload.title
        // Centers the title horizontally by its measured width; the vertical offset (th - 8) / 2
        // follows the same centering pattern used for every text line here.
        val twText = field_22793.method_27525(title)
        guiGraphics.method_51439(field_22793, title, tx + (tw - twText) / 2, ty + (th - 8) / 2, TEXT_WHITE, true)
    }

    // ── Self bar ───────────────────────────────────────────────────────────

    private fun selectedCategoryName() =
        payload.categories.find { it.key == payload.selectedCategory }?.displayName?.string
            ?: payload.selectedCategory

    private fun renderSelfBar(guiGraphics: class_332) {
        val sb = selfBarBounds()
        val sx = sb[0]; val sy = sb[1]; val sw = sb[2]; val sh = sb[3]

        guiGraphics.method_25294(sx, sy, sx + sw, sy + sh, SELF_BG)
        guiGraphics.method_25294(sx, sy, sx + sw, sy + 1, (0xFF shl 24) or GLOW_CYAN)
        guiGraphics.method_25294(sx, sy + sh - 1, sx + sw, sy + sh, (0x88 shl 24) or ACCENT_BLUE)

        // A selfRank of zero or less counts as unranked, so the bar shows "Non classé" and "-"
        // instead of a formatted value.
        val rankStr = if (payload.selfRank > 0) "#${payload.selfRank}" else "Non classé"
        val valStr  = if (payload.selfRank > 0) formatValue(payload.selfValue) else "-"
        // The category label is the display name of the category whose key matches
        // selectedCategory, or the raw key itself when no category matches.
        val line = "Vous : $rankStr  ($valStr ${selectedCategoryName()})"
        val lw = field_22793.method_1727(line)
        guiGraphics.method_51433(field_22793, line, sx + (sw - lw) / 2, sy + (sh - 8) / 2, (0xFF shl 24) or GLOW_CYAN, true)
    }

    // ── Tabs ───────────────────────────────────────────────────────────────

    private fun renderTabs(guiGraphics: class_332, mouseX: Int, mouseY: Int) {
        // Cleared on every frame so a tab stops counting as hovered once the mouse leaves it; only
        // a row drawn in this frame can set it again.
        hoveredTabIndex = -1
        val cb = tabColBounds()
        val colX = cb[0]; val colY = cb[1]; val colW = cb[2]; val colH = cb[3]

        guiGraphics.method_25294(colX - 1, colY - 1, colX + colW + 1, colY + colH + 1, SLOT_BORDER)
        guiGraphics.method_25294(colX, colY, colX + colW, colY + colH, 0xFF050B12.toInt())

        payload.categories.forEachIndexed { i, cat ->
            val a = tabBounds(i); val tx = a[0]; val ty = a[1]; val tw = a[2]; val th = a[3]
            // Skips any row whose bottom edge would fall below the column.
            if (ty + th > colY + colH) return@forEachIndexed  // clip to column

            val active = cat.key == payload.selectedCategory
            // The ranges include both ends, so the right and bottom edge pixels count as inside
            // the tab.
            val hovered = mouseX in tx..(tx + tw) && mouseY in ty..(ty + th)
            if (hovered) hoveredTabIndex = i

            // The active style takes priority over the hover style.
            val bg = when { active -> TAB_BG_ACTIVE; hovered -> TAB_BG_HOVER; else -> TAB_BG }
            guiGraphics.method_25294(tx, ty, tx + tw, ty + th, bg)

            if (active) {
                guiGraphics.method_25294(tx, ty, tx + 2, ty + th, (0xFF shl 24) or GLOW_CYAN)
                guiGraphics.method_25294(tx, ty + th - 1, tx + tw, ty + th, (0xFF shl 24) or GLOW_CYAN)
            } else if (hovered) {
                guiGraphics.method_25294(tx, ty, tx + 1, ty + th, (0xFF shl 24) or ACCENT_BLUE)
            }

            val color = when {
                active -> (0xFF shl 24) or GLOW_CYAN
                hovered -> (0xFF shl 24) or ACCENT_BLUE
                else -> TEXT_WHITE
            }
            val label = cat.displayName.string
            // The label is drawn 6 px in from the tab's left edge, so with a width of 80 it is
            // trimmed to 70 px.
            val labelTrim = truncate(label, tw - 10)
            guiGraphics.method_51433(field_22793, labelTrim, tx + 6, ty + (th - 8) / 2, color, true)
        }
    }

    // ── List ───────────────────────────────────────────────────────────────

    private fun renderList(guiGraphics: class_332, mouseX: Int, mouseY: Int) {
        val lb = listBounds()
        val lx = lb[0]; val ly = lb[1]; val lw = lb[2]; val lh = lb[3]

        guiGraphics.method_25294(lx - 1, ly - 1, lx + lw + 1, ly + lh + 1, SLOT_BORDER)
        guiGraphics.method_25294(lx, ly, lx + lw, ly + lh, 0xFF050B12.toInt())

        val entries = payload.entries
        // For example, 30 entries give 480 px of content; with a 244 px list, maxScroll is 236.
        val contentHeight = entries.size * ROW_H
        val maxScroll = maxOf(0, contentHeight - lh)
        // Clamped again on every frame so the offset stays valid when the number of entries
        // changes.
        scrollOffset = scrollOffset.coerceIn(0, maxScroll)

        guiGraphics.method_44379(lx, ly, lx + lw, ly + lh)
        entries.forEachIndexed { i, entry ->
            val rowY = ly + i * ROW_H - scrollOffset
            // Only rows lying entirely above or entirely below the list are skipped; rows that are
            // partly visible are still drawn.
            if (rowY + ROW_H < ly) return@forEachIndexed
            if (rowY > ly + lh) return@forEachIndexed

            // Rows alternate between two background colors by index.
            val bg = if (i % 2 == 0) ROW_BG else ROW_BG_ALT
            guiGraphics.method_25294(lx, rowY, lx + lw, rowY + ROW_H, bg)

            // Rank number
            val rankStr = "#${entry.rank}"
            // Rank 1 is drawn in cyan, ranks 2 and 3 in blue, and every other rank in the dim text
            // color.
            val rankColor = when (entry.rank) {
                1 -> (0xFF shl 24) or GLOW_CYAN
                2, 3 -> (0xFF shl 24) or ACCENT_BLUE
                else -> TEXT_DIM
            }
            guiGraphics.method_51433(field_22793, rankStr, lx + 6, rowY + 4, rankColor, true)

            // Skin head
            val headX = lx + 40; val headY = rowY + 0
            val headStack = getHeadStack(entry.uuid, entry.name)
            guiGraphics.method_51427(headStack, headX, headY)

            // Player name
            val nameX = headX + 22
            val valStr = formatValue(entry.value)
            val valW = field_22793.method_1727(valStr)
            // The name gets the space between its start and the value, minus 6 px: with lw 290 and
            // a value 30 px wide that is 290 - 10 - 30 - 62 - 6 = 182, and it is never less than
            // 20.
            val nameMaxW = (lx + lw - 10 - valW - nameX - 6).coerceAtLeast(20)
            val nameTrim = truncate(entry.name, nameMaxW)
            guiGraphics.method_51433(field_22793, nameTrim, nameX, rowY + 4, TEXT_WHITE, true)

            // Value — right-aligned
            guiGraphics.method_51433(field_22793, valStr, lx + lw - 10 - valW, rowY + 4, (0xFF shl 24) or ACCENT_BLUE, true)
        }
        guiGraphics.method_44380()

        // Scrollbar
        if (contentHeight > lh) {
            // The scrollbar sits inside the list's right edge, on top of the row backgrounds.
            val sbX = lx + lw - SCROLLBAR_W - 1
            guiGraphics.method_25294(sbX, ly, sbX + SCROLLBAR_W, ly + lh, (0xFF shl 24) or 0x0A1220)
            // The thumb height is proportional to the visible fraction of the content: 244 * 244 /
            // 480 = 124, with a minimum of 10.
            val thumbH = maxOf(10, (lh.toFloat() * lh / contentHeight).toInt())
            // The thumb moves over lh - thumbH pixels; with the numbers above, a scroll of 236
            // places it 120 px down.
            val thumbY = ly + (if (maxScroll == 0) 0 else (lh - thumbH) * scrollOffset / maxScroll)
            guiGraphics.method_25294(sbX, thumbY, sbX + SCROLLBAR_W, thumbY + thumbH, (0xFF shl 24) or ACCENT_BLUE)
        }

        // Empty state
        if (entries.isEmpty()) {
            // Drawn only when there are no entries, centered in the list area.
            val msg = "Aucun classement disponible"
            val mw = field_22793.method_1727(msg)
            guiGraphics.method_51433(field_22793, msg, lx + (lw - mw) / 2, ly + lh / 2 - 4, TEXT_DIM, true)
        }
    }

    // ── Hint ───────────────────────────────────────────────────────────────

    private fun renderHint(guiGraphics: class_332) {
        val o = panelOrigin(); val px = o[0]; val py = o[1]
        val hint = "Échap pour fermer"
        val hw = field_22793.method_1727(hint)
        // Placed 12 px above the panel's bottom edge, inside the 20 px that contentBottom leaves
        // free.
        guiGraphics.method_51433(field_22793, hint, px + (PANEL_W - hw) / 2, py + PANEL_H - 12, TEXT_DIM, true)
    }

    // ── Helpers ────────────────────────────────────────────────────────────

    private fun truncate(text: String, maxW: Int): String {
        // Drops one character at a time until the text plus "..." fits; if even one character is
        // too wide, the result is "..." alone.
        if (maxW <= 0) return ""
        if (field_22793.method_1727(text) <= maxW) return text
        var s = text
        while (s.isNotEmpty() && field_22793.method_1727("$s...") > maxW) s = s.dropLast(1)
        return "$s..."
    }

    private fun formatValue(value: Long): String {
        // Values in the play_time category are treated as milliseconds and shown as a duration.
        if (payload.selectedCategory == "play_time") return formatDuration(value)
        // Groups the digits with the locale's thousands separator, so 1234567 becomes "1,234,567"
        // in an English locale.
        return "%,d".format(value)
    }

    // Seconds are dropped: 90,061,000 ms is 90,061 s, which gives 1 day, 1 hour and 1 minute, so
    // "1j 1h 1m".
    private fun formatDuration(ms: Long): String {
        if (ms <= 0L) return "0m"
        val totalSec = ms / 1_000
        val days = totalSec / 86_400
        val hours = (totalSec % 86_400) / 3_600
        val minutes = (totalSec % 3_600) / 60
        val parts = mutableListOf<String>()
        if (days > 0) parts += "${days}j"
        if (hours > 0) parts += "${hours}h"
        // Anything shorter than a minute still yields "0m", because an empty list of parts forces
        // the minutes part in.
        if (minutes > 0 || parts.isEmpty()) parts += "${minutes}m"
        return parts.joinToString(" ")
    }

    // Builds the item stack for a row's head and stores it in the cache before returning, so each
    // uuid and name pair is resolved once until the async callback replaces the entry.
    private fun getHeadStack(uuid: UUID, name: String): class_1799 {
        val cacheKey = "$uuid:$name"
        headStackCache[cacheKey]?.let { return it }
        val mc = class_310.method_1551()
        // Uses the profile that mc already knows for this uuid, but only when it carries a
        // "textures" property.
        val resolved = mc.method_1562()?.method_2871(uuid)?.method_2966()
            ?.takeIf { it.properties.containsKey("textures") }
        val stack = class_1799(class_1802.field_8575)
        if (resolved != null) {
            stack.method_57379(class_9334.field_49617, class_9296(resolved))
        } else {
            // Set.add returns false for a uuid already seen, so the name lookup is started at most
            // once per uuid.
            if (headFetchRequested.add(uuid)) {
                // The callback runs on mc as its executor; when the lookup succeeds, it overwrites
                // the cached placeholder under the same key, and later frames pick up the new
                // stack.
                class_2631.method_52580(name).thenAcceptAsync({ opt ->
                    if (opt.isPresent) {
                        val s = class_1799(class_1802.field_8575)
                        s.method_57379(class_9334.field_49617, class_9296(opt.get()))
                        headStackCache[cacheKey] = s
                    }
                }, mc)
            }
            // Until the lookup finishes, the head is built from the bare uuid and name.
            stack.method_57379(class_9334.field_49617, class_9296(GameProfile(uuid, name)))
        }
        headStackCache[cacheKey] = stack
        return stack
    }

    // ── Input ──────────────────────────────────────────────────────────────

    override fun method_25401(mouseX: Double, mouseY: Double, deltaX: Double, deltaY: Double): Boolean {
        val lb = listBounds()
        val lx = lb[0]; val ly = lb[1]; val lw = lb[2]; val lh = lb[3]
        // Scrolling is handled only while the mouse is over the list, using the same inclusive
        // bounds as rendering.
        if (mouseX.toInt() in lx..(lx + lw) && mouseY.toInt() in ly..(ly + lh)) {
            val contentHeight = payload.entries.size * ROW_H
            val maxScroll = maxOf(0, contentHeight - lh)
            // A positive deltaY reduces the offset; each unit of delta scrolls by one row height,
            // 16 px.
            scrollOffset = (scrollOffset - (deltaY * ROW_H).toInt()).coerceIn(0, maxScroll)
            return true
        }
        return super.method_25401(mouseX, mouseY, deltaX, deltaY)
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Relies on the hover state from the last rendered frame and reacts to any mouse button;
        // clicking the tab that is already active consumes the click without sending anything.
        if (hoveredTabIndex >= 0) {
            val cat = payload.categories[hoveredTabIndex]
            if (cat.key != payload.selectedCategory) categoryClickSender(cat.key)
            return true
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    // ── External update ────────────────────────────────────────────────────

    fun updatePayload(newPayload: OpenRankingPayload) {
        // Resets the scroll position so the new list opens at the top; renderList clamps it again
        // on the next frame.
        payload = newPayload
        scrollOffset = 0
    }

    // The 24-bit colors get their alpha at the point of use; the full ARGB literals need toInt()
    // because they exceed the Int range.
    companion object {
        private const val BACKDROP_TOP     = 0x05050A
        private const val BACKDROP_BOTTOM  = 0x00000000

        private const val GLOW_CYAN  = 0x00E0FF
        private const val ACCENT_BLUE = 0x00BFFF
        private const val TITLE_BG   = 0xEE0A1520.toInt()
        private const val PANEL_BG   = 0xEE081018.toInt()
        private const val ROW_BG     = 0xFF0B1624.toInt()
        private const val ROW_BG_ALT = 0xFF0E1A2B.toInt()
        private const val SLOT_BORDER = 0xFF1A2A3A.toInt()
        private const val TEXT_WHITE = 0xFFEAF4FF.toInt()
        private const val TEXT_DIM   = 0xFF9BB3C7.toInt()

        private const val TAB_BG        = 0xFF0E1A2B.toInt()
        private const val TAB_BG_HOVER  = 0xFF11263D.toInt()
        private const val TAB_BG_ACTIVE = 0xFF1A3A5A.toInt()
        private const val SELF_BG       = 0xEE0F2233.toInt()

        /**
         * Every layout rectangle is derived from these sizes and the centered panel origin.
         */
        private const val PANEL_W        = 380
        private const val PANEL_H        = 310
        private const val TITLE_BAR_H    = 20
        private const val SELF_BAR_H     = 18
        private const val TAB_COL_W      = 80
        private const val TAB_STEP_MAX   = 18   // default row height, capped by available space
        private const val TAB_GAP        = 1
        private const val ROW_H          = 16
        private const val SCROLLBAR_W    = 3
    }
}
