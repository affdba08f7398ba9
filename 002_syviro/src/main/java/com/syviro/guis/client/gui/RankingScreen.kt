/*
 * Draws a client-side ranking panel from an OpenRankingPayload: a title bar, a line with the
 * viewer's own rank, a column of category tabs and a scrollable list of ranked players with heads.
 * Every layout rectangle is recomputed from the screen size on each call, starting from
 * panelOrigin, so rendering and input handling agree without storing any geometry. Rendering
 * records which tab is hovered, and the click handler reads that index, so a click acts on what
 * the last frame showed. Clicking another tab only sends its key through categoryClickSender; the
 * shown data changes only when updatePayload swaps in a new payload, which also resets scrolling.
 */
package com.syviro.guis.client.gui

import com.mojang.authlib.GameProfile
import com.syviro.guis.network.OpenRankingPayload
import com.syviro.guis.network.RankingCategoryClickPayload
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_2561
import net.minecraft.class_2631
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_9296
import net.minecraft.class_9334
import java.util.UUID
import kotlin.math.max

/**
 * The default sender captures the constructor argument, so the menuId it sends stays that of the
 * first payload even after updatePayload replaces the field below.
 */
@Environment(EnvType.CLIENT)
class RankingScreen(
    payload: OpenRankingPayload,
    private val categoryClickSender: (String) -> Unit = { category ->
        ClientPlayNetworking.send(RankingCategoryClickPayload(payload.menuId, category))
    },
) : class_437(payload.title) {

    // Mutable copy of the constructor payload; every render and input method reads this field, so
    // replacing it through updatePayload is enough to show new data.
    private var payload: OpenRankingPayload = payload
    // Counts ticks since the screen opened; it drives the backdrop fade-in and the glow pulse.
    private var ticks = 0
    // Set to -1 at the start of each tab render and to the index of the tab under the mouse, if
    // any; the click handler relies on this value.
    private var hoveredTabIndex = -1

    /** Décalage vertical (pixels) de la liste des entrées — scroll à la molette. */
    private var scrollOffset = 0

    /**
     * Cache des ItemStacks tête par UUID+nom. Évite de re-fetch le profil Mojang
     * à chaque frame.
     */
    private val headStackCache = mutableMapOf<String, class_1799>()

    /** UUIDs dont le profil a déjà été demandé en async. */
    private val headFetchRequested = HashSet<UUID>()

    // Returning false keeps the game from pausing while the panel is open.
    override fun method_25421(): Boolean = false

    override fun method_25393() {
        super.method_25393()
        ticks++
    }

    // ── Layout ────────────────────────────────────────────────

    private fun panelOrigin(): IntArray {
        // Centers the fixed 380x300 panel. On a 480x270 screen this gives x = 50 and y = -15, so a
        // screen shorter than the panel pushes its top off screen.
        val x = (field_22789 - PANEL_W) / 2
        val y = (field_22790 - PANEL_H) / 2
        return intArrayOf(x, y)
    }

    private fun titleBounds(): IntArray {
        val (px, py) = panelOrigin()
        return intArrayOf(px, py, PANEL_W, TITLE_BAR_H)
    }

    private fun selfBarBounds(): IntArray {
        val (px, py) = panelOrigin()
        return intArrayOf(px, py + TITLE_BAR_H + 4, PANEL_W, SELF_BAR_H)
    }

    // The content area starts below the title bar (20), a 4px gap, the self bar (18) and another
    // 4px gap, that is at py + 46.
    private fun contentTop(): Int {
        val (_, py) = panelOrigin()
        return py + TITLE_BAR_H + 4 + SELF_BAR_H + 4
    }

    // Ends 20px above the panel bottom to leave room for the hint line, so lists and tabs get 280
    // - 46 = 234px of height.
    private fun contentBottom(): Int {
        val (_, py) = panelOrigin()
        return py + PANEL_H - 20
    }

    // Sits right of the tab column with a 6px gap; the width 380 - 80 - 10 = 290 leaves a small
    // right margin.
    private fun listBounds(): IntArray {
        val (px, _) = panelOrigin()
        val x = px + TAB_COL_W + 6
        val y = contentTop()
        val w = PANEL_W - TAB_COL_W - 10
        val h = contentBottom() - y
        return intArrayOf(x, y, w, h)
    }

    private fun tabColBounds(): IntArray {
        val (px, _) = panelOrigin()
        val y = contentTop()
        val h = contentBottom() - y
        return intArrayOf(px + 4, y, TAB_COL_W, h)
    }

    // Rows are spaced by TAB_ROW_H + TAB_GAP = 18px, so tab 2 starts 36px below the column top.
    private fun tabBounds(index: Int): IntArray {
        val (tx, ty, tw, _) = tabColBounds()
        val rowY = ty + index * (TAB_ROW_H + TAB_GAP)
        return intArrayOf(tx, rowY, tw, TAB_ROW_H)
    }

    // ── Rendering ─────────────────────────────────────────────

    override fun method_25394(g: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        // Later draws cover earlier ones, so the backdrop goes first and the list and hint are
        // drawn over the panel body.
        renderBackdrop(g)
        renderPanel(g)
        renderTitle(g)
        renderSelfBar(g)
        renderTabs(g, mouseX, mouseY)
        renderList(g, mouseX, mouseY)
        renderHint(g)
    }

    private fun renderBackdrop(g: class_332) {
        // Fades in over 8 ticks: at tick 4 the alpha is 0.5 * 235 = 117, and from tick 8 on it
        // stays at 235.
        val t = Math.min(1f, ticks / 8f)
        val alpha = (t * 235).toInt().coerceIn(0, 255)
        // The alpha goes into the top byte of each ARGB color; the RGB constants leave that byte
        // empty.
        val topColor = (alpha shl 24) or BACKDROP_TOP
        val botColor = (alpha shl 24) or BACKDROP_BOTTOM
        g.method_25296(0, 0, field_22789, field_22790, topColor, botColor)
    }

    private fun renderPanel(g: class_332) {
        val (px, py) = panelOrigin()

        // Outer glow
        val pulse = (0.75f + Math.sin(ticks * 0.08) * 0.25f).toFloat()
        // The pulse swings between 0.5 and 1.0, so the glow alpha moves between 35 and 70.
        val glowA = (70 * pulse).toInt().coerceIn(0, 140)
        g.method_25294(px - 4, py - 4, px + PANEL_W + 4, py + PANEL_H + 4, (glowA shl 24) or GLOW_CYAN)

        // Panel body
        g.method_25294(px, py, px + PANEL_W, py + PANEL_H, PANEL_BG)

        // Accent lines top/bottom
        g.method_25294(px, py, px + PANEL_W, py + 1, 0xBB00BFFF.toInt())
        g.method_25294(px, py + PANEL_H - 1, px + PANEL_W, py + PANEL_H, 0x6600BFFF)
    }

    private fun renderTitle(g: class_332) {
        val (px, py, pw, ph) = titleBounds()
        g.method_25294(px, py, px + pw, py + ph, TITLE_BG)
        g.method_25294(px, py, px + pw, py + 1, 0xFF00BFFF.toInt())
        g.method_25294(px, py + ph - 1, px + pw, py + ph, 0x9900BFFF.toInt())
        val titleComp: class_2561 = payload.title
        // The title is centered using its measured width; (ph - 8) / 2 centers an 8px-tall text
        // line in the bar.
        val tw = field_22793.method_27525(titleComp)
        g.method_51439(field_22793, titleComp, px + (pw - tw) / 2, py + (ph - 8) / 2, TEXT_WHITE, true)
    }

    private fun selectedCategoryName(): String {
        // Falls back to the raw key when the selected category is not among the tabs.
        val cat = payload.categories.firstOrNull { it.key == payload.selectedCategory }
        return cat?.displayName?.string ?: payload.selectedCategory
    }

    private fun renderSelfBar(g: class_332) {
        val (sx, sy, sw, sh) = selfBarBounds()
        g.method_25294(sx, sy, sx + sw, sy + sh, SELF_BG)
        g.method_25294(sx, sy, sx + sw, sy + 1, 0xFF00E0FF.toInt())
        g.method_25294(sx, sy + sh - 1, sx + sw, sy + sh, 0x8800BFFF.toInt())

        // A rank of zero or below counts as unranked and hides the value as well.
        val rankText = if (payload.selfRank > 0) "#${payload.selfRank}" else "Non classé"
        val valueText = if (payload.selfRank > 0) formatValue(payload.selfValue) else "-"
        val line = "Vous : $rankText  ($valueText ${selectedCategoryName()})"
        val lw = field_22793.method_1727(line)
        g.method_51433(field_22793, line, sx + (sw - lw) / 2, sy + (sh - 8) / 2, 0xFF00E0FF.toInt(), true)
    }

    private fun renderTabs(g: class_332, mouseX: Int, mouseY: Int) {
        hoveredTabIndex = -1
        val (colX, colY, colW, colH) = tabColBounds()
        // Tab bg
        g.method_25294(colX - 1, colY - 1, colX + colW + 1, colY + colH + 1, SLOT_BORDER)
        g.method_25294(colX, colY, colX + colW, colY + colH, 0xFF050B12.toInt())

        for ((i, cat) in payload.categories.withIndex()) {
            val (tx, ty, tw, th) = tabBounds(i)
            // Tabs that would overflow the column are not drawn at all; with 234px of height only
            // tabs 0 to 12 fit, since tab 12 ends at 12 * 18 + 17 = 233.
            if (ty + th > colY + colH) break

            val active = cat.key == payload.selectedCategory
            // Both range ends are inclusive, so a pixel on the shared edge between two tabs
            // matches both, and the later tab wins because it overwrites the index.
            val hovered = mouseX in tx..(tx + tw) && mouseY in ty..(ty + th)
            if (hovered) hoveredTabIndex = i

            val bg = when {
                active -> TAB_BG_ACTIVE
                hovered -> TAB_BG_HOVER
                else -> TAB_BG
            }
            g.method_25294(tx, ty, tx + tw, ty + th, bg)

            if (active) {
                // Left bar + underline accent
                g.method_25294(tx, ty, tx + 2, ty + th, 0xFF00E0FF.toInt())
                g.method_25294(tx, ty + th - 1, tx + tw, ty + th, 0xFF00E0FF.toInt())
            } else if (hovered) {
                g.method_25294(tx, ty, tx + 1, ty + th, 0xFF00BFFF.toInt())
            }

            val color = when {
                active -> 0xFF00E0FF.toInt()
                hovered -> 0xFF00BFFF.toInt()
                else -> TEXT_WHITE
            }
            val label = cat.displayName.string
            // Leaves 10px for the left padding and the accent bar.
            val labelTrim = truncate(label, tw - 10)
            g.method_51433(field_22793, labelTrim, tx + 6, ty + (th - 8) / 2, color, true)
        }
    }

    private fun renderList(g: class_332, mouseX: Int, mouseY: Int) {
        val (lx, ly, lw, lh) = listBounds()

        // List bg
        g.method_25294(lx - 1, ly - 1, lx + lw + 1, ly + lh + 1, SLOT_BORDER)
        g.method_25294(lx, ly, lx + lw, ly + lh, 0xFF050B12.toInt())

        val entries = payload.entries
        // Every entry takes ROW_H = 16px; 50 entries give 800px, so with 234px visible the offset
        // may go up to 566.
        val contentHeight = entries.size * ROW_H
        val maxScroll = max(0, contentHeight - lh)

        // Clamp scroll
        if (scrollOffset > maxScroll) scrollOffset = maxScroll
        // Clamping again here covers a payload that shrank after the offset was set, for example
        // through updatePayload.
        if (scrollOffset < 0) scrollOffset = 0

        // Enable scissor for list area
        g.method_44379(lx, ly, lx + lw, ly + lh)

        // Rows are drawn inside the scissor region set just above; rows wholly above are skipped,
        // and the loop stops once a row starts below the area.
        for (i in entries.indices) {
            val rowY = ly + i * ROW_H - scrollOffset
            if (rowY + ROW_H < ly) continue
            if (rowY > ly + lh) break

            val entry = entries[i]
            val bg = if (i % 2 == 0) ROW_BG else ROW_BG_ALT
            g.method_25294(lx, rowY, lx + lw, rowY + ROW_H, bg)

            // Rank number
            val rankStr = "#${entry.rank}"
            // Rank 1, then ranks 2 and 3, get their own colors; all other ranks use the dim text
            // color.
            val rankColor = when (entry.rank) {
                1 -> 0xFF00E0FF.toInt()
                2, 3 -> 0xFF00BFFF.toInt()
                else -> TEXT_DIM
            }
            g.method_51433(field_22793, rankStr, lx + 6, rowY + 4, rankColor, true)

            // Player head
            val headX = lx + 40
            // The head is drawn at the row top, inside the 16px row.
            val headY = rowY + 0
            val stack = getHeadStack(entry.uuid, entry.name)
            g.method_51427(stack, headX, headY)

            // Player name
            val nameX = headX + 22
            // The value is measured first because the space left for the name depends on its
            // width.
            val valueText = formatValue(entry.value)
            val valueW = field_22793.method_1727(valueText)
            // Tronque le nom si nécessaire pour éviter d'empiéter sur la valeur
            val nameMaxW = lx + lw - 10 - valueW - nameX - 6
            // The name box is lx + lw - 78 - valueW wide; with lw = 290 and a 40px value that is
            // 172px. It is kept at 20px or more even if the name then runs into the value.
            val nameTrim = truncate(entry.name, nameMaxW.coerceAtLeast(20))
            g.method_51433(field_22793, nameTrim, nameX, rowY + 4, TEXT_WHITE, true)

            // Value (right aligned)
            g.method_51433(field_22793, valueText, lx + lw - 10 - valueW, rowY + 4, 0xFF00BFFF.toInt(), true)
        }

        // Ends the scissor region before the scrollbar and the empty-state text, which are drawn
        // without it.
        g.method_44380()

        // Scrollbar (si contenu dépasse la zone visible)
        if (contentHeight > lh) {
            // The scrollbar sits on the right edge of the list; the thumb height scales with the
            // visible share, so 234 * 234 / 800 gives 68px, and at offset 283 of 566 the thumb top
            // is (234 - 68) * 0.5 = 83px down.
            val sbX = lx + lw - SCROLLBAR_W - 1
            val sbBg = 0xFF0A1220.toInt()
            g.method_25294(sbX, ly, sbX + SCROLLBAR_W, ly + lh, sbBg)
            val thumbHeight = max(10, (lh.toFloat() * lh / contentHeight).toInt())
            val thumbY = ly + if (maxScroll == 0) 0 else ((lh - thumbHeight) * scrollOffset / maxScroll)
            g.method_25294(sbX, thumbY, sbX + SCROLLBAR_W, thumbY + thumbHeight, 0xFF00BFFF.toInt())
        }

        // Empty state
        if (entries.isEmpty()) {
            // Shown only when there are no entries, which also means no scrollbar.
            val msg = "Aucun classement disponible"
            val mw = field_22793.method_1727(msg)
            g.method_51433(field_22793, msg, lx + (lw - mw) / 2, ly + lh / 2 - 4, TEXT_DIM, true)
        }
    }

    private fun renderHint(g: class_332) {
        val (px, py) = panelOrigin()
        val hint = "Échap pour fermer"
        val hw = field_22793.method_1727(hint)
        g.method_51433(field_22793, hint, px + (PANEL_W - hw) / 2, py + PANEL_H - 12, TEXT_DIM, true)
    }

    // ── Helpers ───────────────────────────────────────────────

    private fun truncate(text: String, maxW: Int): String {
        // Measures with the screen font and removes one trailing character at a time until the
        // text plus "..." fits; if even "..." alone is too wide, the loop empties the text and
        // "..." is returned.
        if (maxW <= 0) return ""
        if (field_22793.method_1727(text) <= maxW) return text
        var s = text
        while (s.isNotEmpty() && field_22793.method_1727(s + "...") > maxW) s = s.dropLast(1)
        return "$s..."
    }

    private fun formatValue(value: Long): String {
        // The category key "play_time" switches to a duration; every other value uses digit
        // grouping from the default locale, such as 1,234,567 in an English locale.
        if (payload.selectedCategory == "play_time") return formatDuration(value)
        return String.format("%,d", value)
    }

    private fun formatDuration(ms: Long): String {
        // Treats the value as milliseconds: 90061000 ms is 90061 s, giving 1 day, 1 hour and 1
        // minute, so "1j 1h 1m". Exactly 1 hour gives "1h", and 30 seconds gives "0m", since
        // minutes are added only when nonzero or when nothing else was added.
        if (ms <= 0) return "0m"
        val totalSec = ms / 1000
        val days = totalSec / 86400
        val hours = (totalSec % 86400) / 3600
        val minutes = (totalSec % 3600) / 60
        val parts = mutableListOf<String>()
        if (days > 0) parts.add("${days}j")
        if (hours > 0) parts.add("${hours}h")
        if (minutes > 0 || parts.isEmpty()) parts.add("${minutes}m")
        return parts.joinToString(" ")
    }

    /**
     * Retourne un ItemStack tête pour un joueur.
     * Utilise le GameProfile de la connexion s'il contient déjà les textures, sinon renvoie
     * une tête au profil UUID+nom et déclenche un fetch async qui peuplera le cache pour les futurs appels.
     */
    private fun getHeadStack(uuid: UUID, name: String): class_1799 {
        // Keyed on UUID and name together, so the same UUID under another name gets its own entry.
        val cacheKey = "$uuid:$name"
        headStackCache[cacheKey]?.let { return it }

        val mc = class_310.method_1551()
        // Uses the profile from the player-list entry for this UUID when the connection has one
        // with a "textures" property; otherwise the lookup by name below runs.
        val connection = mc.method_1562()?.method_2871(uuid)
        val cachedProfile = connection?.method_2966()

        val result = class_1799(class_1802.field_8575)
        val profile: class_9296 = when {
            cachedProfile != null && cachedProfile.properties.containsKey("textures") ->
                class_9296(cachedProfile)
            else -> run {
                // Profil non cached → fetch async pour info future
                if (headFetchRequested.add(uuid)) {
                    // HashSet.add returns false for a UUID already requested, so each UUID is
                    // looked up once per screen instance. The callback runs on the client as
                    // executor and overwrites the stored stack under the same key; an empty result
                    // leaves the stored stack in place.
                    class_2631.method_52580(name).thenAcceptAsync({ resolved ->
                        if (resolved.isPresent) {
                            val newStack = class_1799(class_1802.field_8575)
                            newStack.method_57379(class_9334.field_49617, class_9296(resolved.get()))
                            headStackCache[cacheKey] = newStack
                        }
                    }, mc)
                }
                class_9296(GameProfile(uuid, name))
            }
        }

        result.method_57379(class_9334.field_49617, profile)
        // Stored even when built from the bare UUID and name, so later frames return it from the
        // cache until the asynchronous lookup replaces it.
        headStackCache[cacheKey] = result
        return result
    }

    // ── Interaction ───────────────────────────────────────────

    override fun method_25401(mouseX: Double, mouseY: Double, horizontalAmount: Double, verticalAmount: Double): Boolean {
        // Only scrolls when the pointer is over the list. One wheel notch (1.0) moves 16px, and a
        // positive amount lowers the offset toward the top; the result is clamped to 0..maxScroll.
        val (lx, ly, lw, lh) = listBounds()
        if (mouseX.toInt() in lx..(lx + lw) && mouseY.toInt() in ly..(ly + lh)) {
            val contentHeight = payload.entries.size * ROW_H
            val maxScroll = max(0, contentHeight - lh)
            val scrollAmount = (verticalAmount * ROW_H).toInt()
            scrollOffset = (scrollOffset - scrollAmount).coerceIn(0, maxScroll)
            return true
        }
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount)
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Any click while a tab is hovered is consumed, whatever the button; clicking the active
        // tab sends nothing.
        if (hoveredTabIndex >= 0) {
            val cat = payload.categories[hoveredTabIndex]
            if (cat.key != payload.selectedCategory) {
                categoryClickSender(cat.key)
            }
            return true
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    fun updatePayload(newPayload: OpenRankingPayload) {
        // Resets scrolling so the new list starts at its top.
        payload = newPayload
        scrollOffset = 0
    }

    companion object {
        private const val PANEL_W = 380
        private const val PANEL_H = 300
        private const val ACCENT_BLUE = 0x00BFFF
        private const val GLOW_CYAN = 0x00E0FF

        private const val BACKDROP_TOP = 0x05050A
        private const val BACKDROP_BOTTOM = 0x000000

        private const val TITLE_BAR_H = 20
        private const val SELF_BAR_H = 18
        private const val TAB_COL_W = 80
        private const val TAB_ROW_H = 17
        private const val TAB_GAP = 1
        private const val ROW_H = 16
        private const val SCROLLBAR_W = 3

        private const val PANEL_BG = 0xEE081018.toInt()
        private const val SELF_BG = 0xEE0F2233.toInt()
        private const val ROW_BG = 0xFF0B1624.toInt()
        private const val ROW_BG_ALT = 0xFF0E1A2B.toInt()
        private const val TAB_BG = 0xFF0E1A2B.toInt()
        private const val TAB_BG_HOVER = 0xFF11263D.toInt()
        private const val TAB_BG_ACTIVE = 0xFF1A3A5A.toInt()
        private const val TITLE_BG = 0xEE0A1520.toInt()
        private const val SLOT_BORDER = 0xFF1A2A3A.toInt()
        private const val TEXT_WHITE = 0xFFEAF4FF.toInt()
        private const val TEXT_DIM = 0xFF9BB3C7.toInt()
    }
}
