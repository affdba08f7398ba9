/*
 * Draws and drives a client-side battle pass screen built from one OpenBattlePassPayload, with a
 * quests tab and a paged rewards grid next to a hover preview panel. Each frame, method_25394
 * paints the backdrop, the tabs, the active view and, when open, the premium popup. While
 * painting, the render helpers record which tab, arrow, popup button and reward card is under the
 * mouse. The input handlers act only on those recorded flags, so a click or key is read against
 * the layout of the last drawn frame. Claims and the shop request leave as BattlePassActionPayload
 * packets, and the payload is only replaced through updatePayload.
 */
package com.syviro.pass.client.gui

import com.syviro.pass.network.BattlePassActionPayload
import com.syviro.pass.network.OpenBattlePassPayload
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_1792
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_7923
import org.lwjgl.glfw.GLFW
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

/**
 * Battle Pass screen with a quests tab and a paged rewards grid.
 *
 * RÉCOMPENSES tab: tiers flow left→right across a page, paged when there are
 * more tiers than fit. Each tier column has a FREE card above a PREMIUM card,
 * with the tier number centered above the column. A prev/next arrow +
 * "PAGE x/y" pager sits on the right of the header. A preview panel on the far
 * right shows the hovered reward's item + description.
 *
 * Clicking a premium reward without the pass opens a popup instead of claiming;
 * locked cards are never claimed. FREE rewards stay claimable.
 */
@Environment(EnvType.CLIENT)
class BattlePassScreen(private var payload: OpenBattlePassPayload) :
    class_437(class_2561.method_43470("Battle Pass")) {

    // 0 = QUÊTES, 1 = RÉCOMPENSES
    private var tab = 1
    /**
     * Zero-based index of the rewards page shown; renderRewardsView clamps it into 0 until
     * totalPages() on every frame, which keeps it valid after updatePayload brings fewer tiers or
     * a wider window lowers the page count.
     */
    private var rewardsPage = 0
    /**
     * Counts ticks since the screen opened; it drives the backdrop fade-in and the pulsing glow on
     * claimable cards.
     */
    private var ticks = 0

    // Hover / click bookkeeping (rewards view)
    private var hoveredTab0 = false
    /**
     * These flags are rewritten by the render helpers each frame and read by method_25402, so a
     * click only sees what was hovered when the last frame was drawn.
     */
    private var hoveredTab1 = false
    private var hoveredPrev = false
    private var hoveredNext = false
    /**
     * Index into payload.tiers, not a tier level, of the non-empty card under the mouse, or -1;
     * reset at the start of each rewards render and set only by renderCard.
     */
    private var hoveredTierIdx = -1
    /**
     * Says which of the two cards at hoveredTierIdx is hovered; it is only written together with
     * that index, so it means something only while the index is valid.
     */
    private var hoveredPremium = false
    /**
     * While true the popup is drawn on top, clicks only dismiss it, Escape closes it instead of
     * the screen, and wheel paging is off.
     */
    private var showPremiumPopup = false
    /**
     * Set by renderPremiumPopup; a click while it is true sends the shop request.
     */
    private var hoveredPopupOk = false
    // Tiers per rewards page; follows the column count chosen while rendering
    private var perPage = 4

    override fun method_25421(): Boolean = false

    /** Network update → swap payload in place, keep page/tab. */
    fun updatePayload(p: OpenBattlePassPayload) { payload = p }

    /**
     * Advances ticks once per tick after the base tick, so the animations run at tick speed rather
     * than frame rate.
     */
    override fun method_25393() { super.method_25393(); ticks++ }

    /**
     * Ceiling division with a floor of one page: 23 tiers at perPage 6 give (23 + 5) / 6 = 4
     * pages, and zero tiers still give 1 page, so the clamp range 0..0 stays valid.
     */
    private fun totalPages(): Int =
        max(1, (payload.tiers.size + perPage - 1) / perPage)

    // ── Root render ──────────────────────────────────────────────────────────

    override fun method_25394(g: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        // Draw order is also stacking order: backdrop first, then tabs and the active view, and
        // the popup last so it covers everything else.
        renderBackdrop(g)
        renderTabs(g, mouseX, mouseY)
        if (tab == 0) renderQuestsView(g, mouseX, mouseY) else renderRewardsView(g, mouseX, mouseY)
        if (showPremiumPopup) renderPremiumPopup(g, mouseX, mouseY)
    }

    private fun renderBackdrop(g: class_332) {
        // fade ramps from 0 to 1 over the first 8 ticks; alpha is fade times 0xF0, so at tick 4 it
        // is 120 and from tick 8 on it stays at 240, never fully opaque.
        val fade = (ticks / 8f).coerceAtMost(1f)
        val a = (fade * 0xF0).toInt().coerceIn(0, 0xFF)
        // Fills the whole screen between two dark colors that share the computed alpha in their
        // top byte.
        g.method_25296(0, 0, field_22789, field_22790, (a shl 24) or 0x05070C, (a shl 24) or 0x000000)
    }

    private fun renderTabs(g: class_332, mouseX: Int, mouseY: Int) {
        val tabW = 110; val tabH = TAB_H; val y = M
        // Tabs are 110 px wide and 4 px apart from the top-left margin, so the second one starts
        // at M + 114 = 122; hit tests use inclusive ranges, so the right and bottom edge pixels
        // count too.
        val x0 = M; val x1 = M + tabW + 4
        hoveredTab0 = mouseX in x0..(x0 + tabW) && mouseY in y..(y + tabH)
        hoveredTab1 = mouseX in x1..(x1 + tabW) && mouseY in y..(y + tabH)
        renderTab(g, x0, y, tabW, tabH, "Quêtes", tab == 0, hoveredTab0, BLUE)
        renderTab(g, x1, y, tabW, tabH, "Récompenses", tab == 1, hoveredTab1, GOLD)
    }

    private fun renderTab(
        g: class_332, x: Int, y: Int, w: Int, h: Int,
        label: String, active: Boolean, hovered: Boolean, activeColor: Int,
    ) {
        g.method_25294(x, y, x + w, y + h, if (active) HEADER_BG else PANEL_BG)
        // Bar color priority: the active tab's own color, then a hover color, then the plain
        // accent.
        val bar = when { active -> activeColor; hovered -> ROW_BORDER; else -> PANEL_ACCENT }
        g.method_25294(x, y + h - 2, x + w, y + h, bar)
        val c = if (active) TEXT_WHITE else TEXT_DIM
        // Centers the label by measuring its pixel width with the screen's text renderer.
        g.method_51433(field_22793, label, x + (w - field_22793.method_1727(label)) / 2, y + 4, c, false)
    }

    // ── RÉCOMPENSES (paged grid) ─────────────────────────────────────────────

    private fun renderRewardsView(g: class_332, mouseX: Int, mouseY: Int) {
        // Hover targets are cleared before drawing so a card no longer under the mouse, or on
        // another page, cannot stay the click target; renderHeader and renderCard set them again
        // below.
        hoveredTierIdx = -1; hoveredPrev = false; hoveredNext = false

        val topY = M + 22
        val headerBottom = topY + HEADER_H
        // The header is drawn before cols is computed below, so its PAGE x/y text and arrow states
        // use perPage from the previous frame, which is the initial 4 on the first frame.
        renderHeader(g, topY, mouseX, mouseY)

        // The preview takes 27% of the screen width, limited to 120..176 px, against the right
        // margin; at width 480 it is 129 px wide and starts at x 343.
        val previewW = (field_22789 * 0.27f).toInt().coerceIn(120, 176)
        val previewX = field_22789 - M - previewW
        val gy0 = headerBottom + 6
        val gy1 = field_22790 - M
        val gridRight = previewX - M

        // Between 4 and 10 columns depending on the grid width; perPage follows
        // the column count.
        val cardsX0 = M
        val cardsX1 = gridRight
        val gridW = cardsX1 - cardsX0

        // Counts how many MIN_CARD_W columns fit with CARD_GAP between them, adding one gap
        // because n columns have n - 1 gaps: at width 480 gridW is 327 and (327 + 5) / 55 gives 6
        // columns. The count is then forced into 4..10, so on narrow screens cards get narrower
        // than MIN_CARD_W.
        val cols = ((gridW + CARD_GAP) / (MIN_CARD_W + CARD_GAP)).coerceIn(4, 10)
        // One tier per column on each page, so the page size equals the column count.
        perPage = cols
        // totalPages() is at least 1, so this range is never empty.
        rewardsPage = rewardsPage.coerceIn(0, totalPages() - 1)

        val startIdx = rewardsPage * perPage
        // The last page may be partial: for 23 tiers at 6 per page, page index 3 covers tiers
        // 18..22.
        val endIdx = min(payload.tiers.size, startIdx + perPage)

        // Split gridW into `cols` equal columns; the two reward rows share the
        // remaining height, capped at 96 each.
        val cardW = if (cols > 0) (gridW - (cols - 1) * CARD_GAP) / cols else gridW
        // cardW uses integer division, so at gridW 327 and 6 columns each card is 50 px and 2 px
        // stay unused on the right. The rows split what is left after the number row and the row
        // gap: with gy0 82 and gy1 262 each row gets (180 - 12 - 6) / 2 = 81 px.
        val rowAvail = (gy1 - gy0 - COLHEAD_H - ROW_GAP) / 2
        val rowH = rowAvail.coerceAtMost(96)
        val gridH = COLHEAD_H + rowH * 2 + ROW_GAP
        // Only when the rows hit the 96 px cap is there spare height, which is split evenly above
        // and below the grid; otherwise the grid starts at gy0.
        val gridTop = gy0 + max(0, (gy1 - gy0 - gridH) / 2)

        // Centered number row, then a row per reward layer (free above, premium below).
        val rowsTop = gridTop + COLHEAD_H
        val freeRowY = rowsTop
        val premRowY = freeRowY + rowH + ROW_GAP

        // Faded full-width band behind each reward row.
        g.method_25294(cardsX0, freeRowY, cardsX1, freeRowY + rowH, FREE_BAND)
        // The bands span the full grid width, so on a partial last page they still show behind the
        // empty columns.
        g.method_25294(cardsX0, premRowY, cardsX1, premRowY + rowH, PREM_BAND)

        // col counts from 0 within the page and sets the x position, while idx is the absolute
        // index into payload.tiers passed on for hover tracking.
        for ((col, idx) in (startIdx until endIdx).withIndex()) {
            val t = payload.tiers[idx]
            val cx = cardsX0 + col * (cardW + CARD_GAP)

            // Centered tier number over the column.
            val numStr = t.level.toString()
            // Numbers of tiers not yet reached are dimmed.
            val numColor = if (t.unlocked) TEXT_WHITE else TEXT_DIM
            g.method_51433(
                field_22793, numStr, cx + (cardW - field_22793.method_1727(numStr)) / 2, gridTop + 2, numColor, true,
            )

            // The free card always goes in the upper row and the premium one in the lower; both
            // get the tier's unlocked flag but each its own claimed flag.
            renderCard(g, cx, freeRowY, cardW, rowH, t.freeReward, t.unlocked, t.freeClaimed, false, idx, mouseX, mouseY)
            renderCard(g, cx, premRowY, cardW, rowH, t.premiumReward, t.unlocked, t.premiumClaimed, true, idx, mouseX, mouseY)
        }

        // Drawn after all cards, so hoveredTierIdx and hoveredPremium already reflect this frame.
        renderPreview(g, previewX, gy0, previewW, gy1 - gy0)
    }

    /** Top header: title, season time left and pager. */
    private fun renderHeader(g: class_332, topY: Int, mouseX: Int, mouseY: Int) {
        val by = topY
        // Centered title
        val title = if (payload.seasonName.isBlank()) "§l§eBATTLE PASS"
        else "§l§eSAISON ${payload.seasonName}"
        // The title is centered on the whole screen, not on the grid; the line under it appears
        // only for pass holders.
        g.method_51433(field_22793, title, (field_22789 - field_22793.method_1727(title)) / 2, by + 8, TEXT_WHITE, true)
        if (payload.isPremium) {
            val sub = "§6♛ Premium"
            g.method_51433(field_22793, sub, (field_22789 - field_22793.method_1727(sub)) / 2, by + 22, GOLD, false)
        }

        // Right: season remaining + compact pager (PAGE x/y with clicks)
        val rightX = field_22789 - M
        // Season time is right-aligned to the margin on the first header line, with the pager
        // below it at by + 24.
        val seasonStr = "§7Saison: §f${seasonRemaining()}"
        g.method_51433(field_22793, seasonStr, rightX - field_22793.method_1727(seasonStr), by + 6, TEXT_DIM, false)

        val pageStr = "PAGE ${rewardsPage + 1}/${totalPages()}"
        val psw = field_22793.method_1727(pageStr)
        val arrowW = 14
        val pagerY = by + 24
        // pager occupies: [◀][PAGE x/y][▶]
        val nextX = rightX - arrowW
        // The pager is laid out leftward from the right margin; the previous arrow is placed so
        // the page text has 3 px on each side, since prevX + 14 + 3 + psw + 3 equals nextX.
        val prevX = nextX - psw - 6 - arrowW
        val textX = prevX + arrowW + 3
        // An arrow only counts as hovered when its page move is possible, so clicks on the first
        // page's ◀ or the last page's ▶ fall through.
        hoveredPrev = rewardsPage > 0 && mouseX in prevX..(prevX + arrowW) && mouseY in pagerY..(pagerY + 14)
        hoveredNext = rewardsPage < totalPages() - 1 && mouseX in nextX..(nextX + arrowW) && mouseY in pagerY..(pagerY + 14)
        renderArrow(g, prevX, pagerY, arrowW, "◀", rewardsPage > 0, hoveredPrev)
        g.method_51433(field_22793, pageStr, textX, pagerY + 3, TEXT_WHITE, true)
        renderArrow(g, nextX, pagerY, arrowW, "▶", rewardsPage < totalPages() - 1, hoveredNext)
    }

    private fun renderArrow(
        g: class_332, x: Int, y: Int, w: Int,
        glyph: String, enabled: Boolean, hovered: Boolean,
    ) {
        val h = 14
        g.method_25294(x, y, x + w, y + h, if (hovered && enabled) PANEL_ACCENT else PANEL_BG)
        g.method_25294(x, y, x + w, y + 1, ROW_BORDER); g.method_25294(x, y + h - 1, x + w, y + h, ROW_BORDER)
        // Disabled arrows are dimmed whatever the hover state; enabled ones turn gold under the
        // mouse.
        val c = if (enabled) (if (hovered) GOLD else TEXT_WHITE) else TEXT_DIM
        g.method_51433(field_22793, glyph, x + (w - field_22793.method_1727(glyph)) / 2, y + 3, c, false)
    }

    /**
     * Reward card: item icon and name on a tinted cell.
     * Clicking a premium card without the pass opens the lock popup instead.
     */
    private fun renderCard(
        g: class_332,
        x: Int, y: Int, w: Int, h: Int,
        info: OpenBattlePassPayload.RewardInfo,
        unlocked: Boolean, claimed: Boolean, premium: Boolean,
        tierIdx: Int, mouseX: Int, mouseY: Int,
    ) {
        val accent = if (premium) GOLD else BLUE
        // kind 0 or a blank name marks an empty slot; such cards never set hover state, so they
        // get no preview and cannot be clicked.
        val empty = info.kind == 0 || info.name.isBlank()
        val hovered = mouseX in x..(x + w) && mouseY in y..(y + h)
        // If cards overlap the mouse, the last one drawn wins.
        if (hovered && !empty) { hoveredTierIdx = tierIdx; hoveredPremium = premium }

        // Cell background tint.
        val bgColor = if (unlocked) CARD_BG else CARD_BG_LOCKED
        g.method_25294(x, y, x + w, y + h, bgColor)

        if (empty) {
            // Empty slot: keep the cell visible with a subtle dash, no item.
            val dash = "§8—"
            g.method_51433(field_22793, dash, x + (w - field_22793.method_1727(dash)) / 2, y + h / 2 - 4, TEXT_DIM, false)
            drawCardBorder(g, x, y, w, h, ROW_BORDER)
            return
        }

        // A premium card needs the pass based on payload.isPremium alone, whatever the tier state.
        val needsPass = premium && !payload.isPremium
        val claimable = unlocked && !claimed && !needsPass

        // 1) Border (clear state cue).
        val borderColor = when {
            // Checked top down: a locked tier is red even if claimed, and an unlocked, unclaimed
            // premium card that needs the pass falls through to the plain row border.
            !unlocked -> RED_LOCK
            claimed -> TEXT_DIM
            claimable -> accent
            else -> ROW_BORDER
        }
        // Hover glow for claimable cells.
        if (claimable && hovered) {
            // sin over ticks * 0.25 keeps the factor between 0.6 and 1.0, so the halo alpha cycles
            // between 66 and 110, one cycle about every 25 ticks (2π / 0.25 ≈ 25.1).
            val glow = ((sin(ticks * 0.25) * 0.2 + 0.8).toFloat() * 110).toInt().coerceIn(0, 200)
            // Fills a rectangle 1 px larger on each side with the accent at that alpha; the next
            // line repaints the cell background over it, leaving only a 1 px glowing halo.
            g.method_25294(x - 1, y - 1, x + w + 1, y + h + 1, (glow shl 24) or (accent and 0x00FFFFFF))
            g.method_25294(x, y, x + w, y + h, bgColor)
        }
        drawCardBorder(g, x, y, w, h, borderColor)

        // 2) Big centered item icon with a small name label under it.
        val stack = stackFor(info)
        // The 16 px item is scaled to half of the smaller of width and height minus the label,
        // limited to 1..2.6; a 50 x 81 card gives min(50, 69) * 0.5 / 16 ≈ 1.56.
        val iconScale = (min(w, h - 12).toFloat() * 0.5f / 16f).coerceIn(1f, 2.6f)
        val iconCx = x + w / 2
        val iconCy = y + (h - 12) / 2
        val pose = g.method_51448()
        // Translate to the icon center, scale, then shift by -8, -8 so the 16 px item stays
        // centered on that point at any scale; the push and pop keep this transform out of later
        // draws.
        pose.method_22903()
        pose.method_46416(iconCx.toFloat(), iconCy.toFloat(), 0f)
        pose.method_22905(iconScale, iconScale, 1f)
        pose.method_46416(-8f, -8f, 0f)
        g.method_51427(stack, 0, 0)
        pose.method_22909()

        // Item name centered under the icon.
        val label = truncateToWidth(info.name, w - 4)
        // The name is cut to the card width less 4 px with an ellipsis and sits 10 px above the
        // card bottom, below the icon area.
        g.method_51433(field_22793, label, x + (w - field_22793.method_1727(label)) / 2, y + h - 10, TEXT_WHITE, false)

        // 3) State overlays on top.
        if (claimed) {
            // The overlays exclude each other and are tested in this order, so a claimed card gets
            // only the check mark even if its tier is locked or the pass is missing.
            g.method_51433(field_22793, "§a✔", x + w - 9, y + 2, GREEN_OK, true)
        } else if (!unlocked) {
            // Locked tiers get the darkest veil, alpha 0x99, inset 1 px so the red border stays
            // visible.
            g.method_25294(x + 1, y + 1, x + w - 1, y + h - 1, 0x99000000.toInt())
            val lock = "§c🔒"
            // The lock is centered on the icon using the width of the glyph without its color
            // code.
            g.method_51433(field_22793, lock, iconCx - field_22793.method_1727("🔒") / 2, iconCy - 4, RED_LOCK, true)
        } else if (needsPass) {
            // Tinted overlay + lock so it reads as "blocked" at a glance.
            g.method_25294(x + 1, y + 1, x + w - 1, y + h - 1, 0x66000000.toInt())
            g.method_51433(field_22793, "§6🔒", x + w - 10, y + 2, GOLD, true)
        }

        // 4) Hover highlight (not for empty slots).
        if (hovered) {
            // A faint white wash, alpha 0x22, goes over every hovered non-empty card, locked and
            // claimed ones included.
            g.method_25294(x + 1, y + 1, x + w - 1, y + h - 1, 0x22FFFFFF)
        }
    }

    private fun drawCardBorder(g: class_332, x: Int, y: Int, w: Int, h: Int, color: Int) {
        // Four 1 px strips inside the rectangle bounds, so the border covers the outer pixels of
        // the fill instead of enlarging it.
        g.method_25294(x, y, x + w, y + 1, color)
        g.method_25294(x, y + h - 1, x + w, y + h, color)
        g.method_25294(x, y, x + 1, y + h, color)
        g.method_25294(x + w - 1, y, x + w, y + h, color)
    }

    /** Right-hand preview panel: hovered reward's icon, category, description, status. */
    private fun renderPreview(g: class_332, x: Int, y: Int, w: Int, h: Int) {
        g.method_25294(x, y, x + w, y + h, PANEL_BG)
        g.method_25294(x, y, x + w, y + 2, BLUE)
        drawCardBorder(g, x, y, w, h, ROW_BORDER)

        // hoveredTierIdx is -1 when nothing is hovered; the index check also covers a value left
        // from a larger previous payload.
        val idx = hoveredTierIdx
        if (idx !in payload.tiers.indices) {
            // No hover: a gentle idle hint.
            val hint = "Survolez une"
            val hint2 = "récompense"
            g.method_51433(field_22793, "§7$hint", x + (w - field_22793.method_1727(hint)) / 2, y + h / 2 - 8, TEXT_DIM, false)
            g.method_51433(field_22793, "§7$hint2", x + (w - field_22793.method_1727(hint2)) / 2, y + h / 2 + 2, TEXT_DIM, false)
            return
        }
        val t = payload.tiers[idx]
        val info = if (hoveredPremium) t.premiumReward else t.freeReward
        val claimed = if (hoveredPremium) t.premiumClaimed else t.freeClaimed
        // Same empty-slot rule as renderCard; in that case the panel stays blank after its frame
        // is drawn.
        if (info.kind == 0 || info.name.isBlank()) return

        val (cat, catColor) = categoryOf(info.kind)

        var py = y + 8
        // Track label follows the hovered row: gold for premium, cyan for free.
        val track = if (hoveredPremium) "§6♛ PREMIUM" else "§b♛ GRATUIT"
        g.method_51433(field_22793, track, x + 8, py, TEXT_WHITE, false)
        // Right-aligned tier label, measured without its color code.
        g.method_51433(
            field_22793, "§7Palier ${t.level}",
            x + w - field_22793.method_1727("Palier ${t.level}") - 8, py, TEXT_DIM, false,
        )
        py += 16

        // Big centered item icon.
        val stack = stackFor(info)
        // The preview icon scales with the panel, 42% of its width over 16 px limited to 2.5..5;
        // at width 129 that is about 3.39, an icon about 54 px tall whose center cy lies half that
        // height below py.
        val bigScale = (w * 0.42f / 16f).coerceIn(2.5f, 5f)
        val cx = x + w / 2
        val cy = py + (16f * bigScale / 2).toInt()
        val pose = g.method_51448()
        pose.method_22903()
        pose.method_46416(cx.toFloat(), cy.toFloat(), 0f)
        pose.method_22905(bigScale, bigScale, 1f)
        pose.method_46416(-8f, -8f, 0f)
        g.method_51427(stack, 0, 0)
        pose.method_22909()
        // py moves past the icon plus 8 px; each later block is stacked the same way by bumping py
        // after every line.
        py += (16f * bigScale).toInt() + 8

        g.method_51433(field_22793, cat, x + (w - field_22793.method_1727(cat)) / 2, py, catColor, false)
        py += 12

        // Item name (wrapped so a long name never overflows the panel).
        for (line in wrapText("§f${info.name}", w - 12)) {
            g.method_51433(field_22793, line, x + 6, py, TEXT_WHITE, false); py += 11
        }
        py += 2

        // Description
        val desc = descriptionOf(info)
        for (line in wrapText("§7$desc", w - 12)) {
            g.method_51433(field_22793, line, x + 6, py, TEXT_DIM, false); py += 10
        }
        py += 4

        // Status
        val needsPass = hoveredPremium && !payload.isPremium
        // Status precedence matches the card overlays: locked, then claimed, then missing pass;
        // only the last branch says the reward can be claimed.
        val status = when {
            !t.unlocked -> "§c🔒 Palier non atteint"
            claimed -> "§8✔ Déjà réclamée"
            needsPass -> "§6♛ Pass Premium requis"
            else -> "§a▶ Clique pour réclamer"
        }
        for (line in wrapText(status, w - 12)) {
            g.method_51433(field_22793, line, x + 6, py, TEXT_WHITE, false); py += 10
        }
    }

    // ── Premium lock popup ───────────────────────────────────────────────────

    private fun renderPremiumPopup(g: class_332, mouseX: Int, mouseY: Int) {
        // Dim backdrop
        val pose = g.method_51448()
        pose.method_22903()
        // Lifts everything in the popup 400 units toward the viewer so the dim layer and panel
        // cover the item icons drawn earlier in the frame; the pop at the end restores the
        // transform.
        pose.method_46416(0f, 0f, 400f)
        g.method_25294(0, 0, field_22789, field_22790, 0xE6000000.toInt())

        // Popup width is 300 px or the screen width less 40, whichever is smaller, centered on
        // screen; the height is fixed at 120.
        val pw = min(300, field_22789 - M * 5)
        val ph = 120
        val px = (field_22789 - pw) / 2
        val py = (field_22790 - ph) / 2
        // Panel
        g.method_25294(px - 2, py - 2, px + pw + 2, py + ph + 2, GOLD)
        g.method_25294(px, py, px + pw, py + ph, HEADER_BG)
        g.method_25294(px, py, px + pw, py + 2, GOLD)

        val title = "§l§6♛ Pass Premium requis"
        g.method_51433(field_22793, title, px + (pw - field_22793.method_1727(title)) / 2, py + 12, GOLD, true)

        val msg = "§fCette récompense fait partie de la piste Premium. Débloquez le Pass Premium sur la boutique pour la réclamer."
        var ty = py + 32
        for (line in wrapText(msg, pw - 20)) {
            g.method_51433(field_22793, line, px + 10, ty, TEXT_WHITE, false); ty += 11
        }

        // Single OK button.
        val bw = 90; val bh = 20
        val okX = px + (pw - bw) / 2
        val okY = py + ph - bh - 10
        // The OK button is 90 x 20, centered, 10 px above the panel bottom; this hover flag is
        // what the click handler tests.
        hoveredPopupOk = mouseX in okX..(okX + bw) && mouseY in okY..(okY + bh)
        g.method_25294(okX, okY, okX + bw, okY + bh, if (hoveredPopupOk) PANEL_ACCENT else PANEL_BG)
        drawCardBorder(g, okX, okY, bw, bh, GOLD)
        val okLabel = "§eD'accord"
        g.method_51433(field_22793, okLabel, okX + (bw - field_22793.method_1727(okLabel)) / 2, okY + 6, TEXT_WHITE, true)

        pose.method_22909()
    }

    // ── QUÊTES (centered card) ───────────────────────────────────────────────

    private fun renderQuestsView(g: class_332, mouseX: Int, mouseY: Int) {
        // The quest card is up to 380 px wide and centered.
        val pw = min(380, field_22789 - M * 2)
        val rows = payload.dailyQuests.size + payload.weeklyQuests.size
        // Height allows 22 px per quest plus two heading slots and padding, capped to the screen;
        // with 3 daily and 3 weekly quests it is 60 + 8 * 22 + 24 = 260.
        val ph = min(60 + (rows + 2) * 22 + 24, field_22790 - M - 30)
        val px = (field_22789 - pw) / 2
        val py = M + 24
        g.method_25294(px, py, px + pw, py + ph, PANEL_BG)
        g.method_25294(px, py, px + pw, py + 2, BLUE)
        drawCardBorder(g, px, py, pw, ph, ROW_BORDER)

        // Tier is shown against a fixed 100 and stars against a fixed 10, both written into the
        // text.
        val tierStr = "§3Palier §f${payload.tier}§7/§f100   §e★ ${payload.stars}§7/10"
        g.method_51433(field_22793, tierStr, px + 10, py + 8, TEXT_DIM, false)
        if (payload.seasonName.isNotBlank()) {
            val s = "§7Saison ${payload.seasonName}"
            g.method_51433(field_22793, s, px + pw - field_22793.method_1727(s) - 10, py + 8, TEXT_DIM, false)
        }

        var y = py + 24
        // The reset countdown comes from formatTime, so a value of zero or less reads Bientôt.
        g.method_51433(field_22793, "§e§lQuotidiennes §7(reset: ${formatTime(payload.dailyResetMs)})", px + 10, y, TEXT_WHITE, true)
        y += 15
        // Each quest takes 22 px: the 20 px row plus a 2 px gap.
        for (q in payload.dailyQuests) { renderQuestRow(g, px + 8, y, pw - 16, q); y += 22 }
        y += 6
        g.method_51433(field_22793, "§b§lHebdomadaires §7(reset: ${formatTime(payload.weeklyResetMs)})", px + 10, y, TEXT_WHITE, true)
        y += 15
        for (q in payload.weeklyQuests) { renderQuestRow(g, px + 8, y, pw - 16, q); y += 22 }
    }

    private fun renderQuestRow(g: class_332, x: Int, y: Int, w: Int, q: OpenBattlePassPayload.QuestData) {
        val h = 20
        g.method_25294(x, y, x + w, y + h, CARD_BG)
        // A 3 px left stripe turns green for completed quests.
        g.method_25294(x, y, x + 3, y + h, if (q.completed) GREEN_OK else ROW_BORDER)
        drawCardBorder(g, x, y, w, h, ROW_BORDER)
        // The completed mark takes priority over the premium-only mark.
        val icon = when { q.completed -> "§a✔ "; q.premiumOnly -> "§6♛ "; else -> "§f" }
        g.method_51433(field_22793, icon + q.description, x + 8, y + 2, TEXT_WHITE, false)
        // Integer percentage capped at 100: 3 of 4 gives 75, 7 of 5 gives 100, and a target of 0
        // gives 0 instead of dividing by zero.
        val pct = if (q.targetAmount > 0) min(100, q.currentProgress * 100 / q.targetAmount) else 0
        val progStr = "§f${q.currentProgress}§7/${q.targetAmount}  §e${q.starsReward} étoiles"
        g.method_51433(field_22793, progStr, x + w - field_22793.method_1727(progStr) - 6, y + 2, TEXT_DIM, false)
        val barX = x + 8; val barW = w - 16; val barY = y + 13
        g.method_25294(barX, barY, barX + barW, barY + 3, ROW_BORDER)
        // Fill is proportional to pct; with barW 332 at 75% it is 249 px.
        val fillW = (barW * pct / 100).coerceIn(0, barW)
        g.method_25294(barX, barY, barX + fillW, barY + 3, if (q.completed) GREEN_OK else BLUE)
    }

    // ── helpers ──────────────────────────────────────────────────────────────

    private fun stackFor(info: OpenBattlePassPayload.RewardInfo): class_1799 {
        // The icon id is parsed inside runCatching, so a malformed id becomes null instead of
        // throwing; a parsed id is looked up in class_7923.field_41178, and a result equal to
        // class_1802.field_8162 counts as a miss. Every miss ends in fallbackItem for the reward
        // kind.
        val item = runCatching { class_2960.method_60654(info.iconItemId) }
            .getOrNull()?.let { class_7923.field_41178.method_10223(it) }
            ?.takeIf { it != class_1802.field_8162 }
            ?: fallbackItem(info.kind)
        // Count is clamped to 1..99, so zero or negative counts still show one item.
        return class_1799(item, info.count.coerceIn(1, 99))
    }

    /**
     * fallbackItem, categoryOf and descriptionOf share the kind codes 1, 2 and 3, with every other
     * value taking the default branch.
     */
    private fun fallbackItem(kind: Int): class_1792 = when (kind) {
        1 -> class_1802.field_8106
        2 -> class_1802.field_8803
        3 -> class_1802.field_8137
        else -> class_1802.field_8407
    }

    private fun categoryOf(kind: Int): Pair<String, Int> = when (kind) {
        1 -> "§bObjet" to BLUE
        2 -> "§aPokémon" to GREEN_OK
        3 -> "§6Récompense" to GOLD
        else -> "§7—" to TEXT_DIM
    }

    private fun descriptionOf(info: OpenBattlePassPayload.RewardInfo): String = when (info.kind) {
        1 -> "Objet × ${info.count}"
        // A name starting with ✦ selects the chromatique wording.
        2 -> if (info.name.startsWith("✦")) "Pokémon chromatique" else "Pokémon"
        3 -> "Récompense spéciale"
        else -> ""
    }

    private fun seasonRemaining(): String {
        // seasonEndMs is used as a remaining duration, not a point in time: 90,000,000 ms is 1 day
        // with 3,600,000 ms left, shown as "1j 1h". Zero or less shows a dash, and minutes are
        // dropped.
        val ms = payload.seasonEndMs
        if (ms <= 0L) return "—"
        val days = ms / 86_400_000L
        val hours = (ms % 86_400_000L) / 3_600_000L
        return if (days > 0) "${days}j ${hours}h" else "${hours}h"
    }

    private fun formatTime(ms: Long): String {
        // Above 24 whole hours the output is days and hours, otherwise hours and minutes, or only
        // minutes under an hour: 5,400,000 ms gives "1h 30m", 90,000,000 ms gives "1j 1h", and
        // exactly 24 h stays "24h 0m".
        if (ms <= 0) return "Bientôt"
        val s = ms / 1000; val h = s / 3600; val m = (s % 3600) / 60
        return if (h > 24) "${h / 24}j ${h % 24}h" else if (h > 0) "${h}h ${m}m" else "${m}m"
    }

    /** Wrap text on word boundaries to a pixel width. */
    private fun wrapText(text: String, maxW: Int): List<String> {
        // A width of zero or less returns the text unsplit.
        if (maxW <= 0) return listOf(text)
        val words = text.split(" ")
        val lines = ArrayList<String>()
        val cur = StringBuilder()
        // Greedy fill: each word joins the current line while the candidate fits maxW; when it
        // would overflow, the line is emitted and the word starts the next one. A word wider than
        // maxW alone is never broken and overflows its own line.
        for (w in words) {
            val cand = if (cur.isEmpty()) w else "$cur $w"
            if (field_22793.method_1727(cand) > maxW && cur.isNotEmpty()) {
                lines.add(cur.toString()); cur.setLength(0); cur.append(w)
            } else {
                cur.setLength(0); cur.append(cand)
            }
        }
        if (cur.isNotEmpty()) lines.add(cur.toString())
        // Empty text splits into one empty word and yields no lines, so it comes back here as a
        // single empty line.
        return lines.ifEmpty { listOf(text) }
    }

    /** Truncate to width with an ellipsis, keeping §-format codes intact. */
    private fun truncateToWidth(text: String, maxW: Int): String {
        if (maxW <= 0) return ""
        if (field_22793.method_1727(text) <= maxW) return text
        val ell = "…"
        val budget = maxW - field_22793.method_1727(ell)
        if (budget <= 0) return ell
        val sb = StringBuilder()
        var i = 0
        while (i < text.length) {
            val c = text[i]
            // A § and the character after it are copied together without measuring, so a code is
            // never split from its argument and does not use up the width budget.
            if (c == '§' && i + 1 < text.length) { sb.append(c).append(text[i + 1]); i += 2; continue }
            // Characters are added while the result fits maxW minus the ellipsis width; the
            // ellipsis is appended even when no visible character fit.
            if (field_22793.method_1727(sb.toString() + c) > budget) break
            sb.append(c); i++
        }
        return sb.toString() + ell
    }

    // ── input ────────────────────────────────────────────────────────────────

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // With the popup open, Escape only closes the popup and the screen stays; otherwise the
        // next line closes the screen.
        if (showPremiumPopup && keyCode == GLFW.GLFW_KEY_ESCAPE) { showPremiumPopup = false; return true }
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) { method_25419(); return true }
        // Tab flips between the two views, since 1 - 0 = 1 and 1 - 1 = 0; it also works while the
        // popup is open, which stays drawn over the other view.
        if (keyCode == GLFW.GLFW_KEY_TAB) { tab = 1 - tab; return true }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Popup modal consumes all clicks.
        if (showPremiumPopup) {
            if (hoveredPopupOk) {
                // OK sends the shop action with argument 0, then hides the popup and closes the
                // screen through the same call Escape uses.
                ClientPlayNetworking.send(BattlePassActionPayload(BattlePassActionPayload.ACTION_OPEN_SHOP, 0))
                showPremiumPopup = false
                method_25419()
                return true
            }
            // Any other click, outside the panel included, only dismisses the popup.
            showPremiumPopup = false
            return true
        }

        // Tab switching
        if (hoveredTab0 && tab != 0) { tab = 0; return true }
        // Clicking the tab already active is not consumed here and falls through to the checks
        // below.
        if (hoveredTab1 && tab != 1) { tab = 1; return true }

        if (tab == 1) {
            // Page arrows only act in the rewards view, using the hover flags from the last frame.
            if (hoveredPrev && rewardsPage > 0) { rewardsPage--; return true }
            if (hoveredNext && rewardsPage < totalPages() - 1) { rewardsPage++; return true }

            // hoveredTierIdx indexes the current tier list, while the packets below carry t.level,
            // the tier number.
            if (hoveredTierIdx in payload.tiers.indices) {
                val t = payload.tiers[hoveredTierIdx]
                if (hoveredPremium) {
                    // Without the pass, every hovered premium card opens the popup, whether its
                    // tier is unlocked or claimed.
                    if (!payload.isPremium) {
                        // Locked → premium lock popup instead of a claim request.
                        showPremiumPopup = true
                        return true
                    }
                    // Same rule as the card's claimable state; clicks on locked or claimed cards
                    // fall through to the base handler.
                    if (t.unlocked && !t.premiumClaimed && t.premiumReward.kind != 0) {
                        ClientPlayNetworking.send(BattlePassActionPayload(BattlePassActionPayload.ACTION_CLAIM_PREMIUM, t.level))
                        return true
                    }
                } else {
                    if (t.unlocked && !t.freeClaimed && t.freeReward.kind != 0) {
                        ClientPlayNetworking.send(BattlePassActionPayload(BattlePassActionPayload.ACTION_CLAIM_FREE, t.level))
                        return true
                    }
                }
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    /** Mouse wheel flips pages in the rewards view. */
    override fun method_25401(mouseX: Double, mouseY: Double, hScroll: Double, vScroll: Double): Boolean {
        if (tab == 1 && !showPremiumPopup) {
            // Wheel up, a positive vScroll, goes to the previous page and wheel down to the next;
            // in the rewards view the event is consumed even when the page cannot move.
            if (vScroll > 0 && rewardsPage > 0) rewardsPage--
            else if (vScroll < 0 && rewardsPage < totalPages() - 1) rewardsPage++
            return true
        }
        return super.method_25401(mouseX, mouseY, hScroll, vScroll)
    }

    companion object {
        /**
         * Colors are ARGB ints: values with the top bit set are written as Long literals and
         * converted with toInt, while the two band colors fit in Int and stay const with alpha
         * 0x55. PANEL_BG and HEADER_BG are slightly translucent at alpha 0xF2.
         */
        private val PANEL_BG = 0xF20B1119.toInt()
        private val PANEL_ACCENT = 0xFF142233.toInt()
        private val HEADER_BG = 0xF20E1A28.toInt()
        private val CARD_BG = 0xFF111C28.toInt()
        private val CARD_BG_LOCKED = 0xFF080C12.toInt()
        private val ROW_BORDER = 0xFF24384C.toInt()
        private const val FREE_BAND = 0x5515446E
        private const val PREM_BAND = 0x555E4A12
        private val TEXT_WHITE = 0xFFEAF4FF.toInt()
        private val TEXT_DIM = 0xFF9BB3C7.toInt()
        private val GOLD = 0xFFFFB000.toInt()
        private val BLUE = 0xFF3FA9F5.toInt()
        private val GREEN_OK = 0xFF55FF55.toInt()
        private val RED_LOCK = 0xFFFF6655.toInt()
        /**
         * Outer margin in px, used on every screen edge and in the popup and quest card widths.
         */
        private const val M = 8
        private const val TAB_H = 16
        private const val HEADER_H = 46
        private const val CARD_GAP = 5
        /**
         * Used only to estimate the column count; the 4-column minimum can make cards narrower
         * than this.
         */
        private const val MIN_CARD_W = 50
        private const val COLHEAD_H = 12
        private const val ROW_GAP = 6
    }
}
