/*
 * Shows one page of bank entries as a centered panel and lets the player page through them, go
 * back, or withdraw an entry after confirming. The class only holds the page it was given; page
 * clicks, the back button and withdrawals send network payloads, and the list changes only when
 * updatePayload is called. Drawing and click handling use the same bounds helpers, so a layout
 * change made in one helper applies to both. A non-null pendingWithdrawId switches the screen into
 * modal mode: the draw method shows the confirmation box instead of tooltips, and the click
 * handler checks only the modal buttons.
 */
package com.syviro.gts.client.gui

import com.syviro.gts.network.OpenBankPayload
import com.syviro.gts.network.RequestBankPagePayload
import com.syviro.gts.network.RequestGtsPagePayload
import com.syviro.gts.network.WithdrawBankPayload
import kotlin.math.max
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437
import org.lwjgl.glfw.GLFW

/**
 * currentPage is zero-based and is shown as currentPage + 1. pageSize is a divisor in
 * getTotalPages, so a value of 0 would throw ArithmeticException.
 */
@Environment(EnvType.CLIENT)
class GtsBankScreen(
    private var entries: List<OpenBankPayload.BankEntryData>,
    private var totalEntries: Int,
    private var currentPage: Int,
    private var pageSize: Int
) : class_437(class_2561.method_43470("GTS Bank")) {

    companion object {
        /**
         * The panel is a fixed 320×220 box, centered by panelOrigin whatever the window size.
         */
        private const val PANEL_W = 320
        private const val PANEL_H = 220

        private const val TITLE_BAR_H = 16
        private const val ENTRY_H     = 22
        /**
         * Caps how many entries are drawn, hit-tested and given tooltips. Any entries past index 6
         * are ignored.
         */
        private const val ROWS        = 7

        // Couleurs
        private const val BACKDROP_TOP   = 0xCC000000.toInt()
        /**
         * Colors are packed ARGB. toInt() is needed because literals such as 0xDD000000 exceed
         * Int.MAX_VALUE, so Kotlin types them as Long; the conversion keeps the same 32 bits.
         */
        private const val BACKDROP_BOTTOM= 0xDD000000.toInt()
        private const val PANEL_BG      = 0xEE080C14.toInt()
        private const val TITLE_BG      = 0xFF0A1020.toInt()
        private const val ENTRY_BG      = 0xFF0E1A2B.toInt()
        private const val ENTRY_BG_HOVER= 0xFF14283F.toInt()
        private const val ENTRY_BORDER  = 0xFF1A2A3A.toInt()
        private const val BTN_BG        = 0xFF11263D.toInt()
        private const val BTN_BG_HOVER  = 0xFF1A3A5A.toInt()
        private const val TEXT_WHITE    = 0xFFEAF4FF.toInt()
        private const val TEXT_DIM      = 0xFF9BB3C7.toInt()
        private const val TEXT_EXPIRED  = 0xFFFF7575.toInt()
        private const val TEXT_CANCELLED= 0xFFFFB347.toInt()
        private const val TEXT_POKEMON  = 0xFFFFD700.toInt()
        private const val TEXT_ITEM     = 0xFFA0C8FF.toInt()
        private const val ACCENT        = 0xFF00D4FF.toInt()
    }

    // État
    private var hoveredSlot = -1
    /**
     * Holds the entryId chosen for withdrawal while the confirmation modal is open. It is null
     * otherwise. Confirm and Cancel both reset it.
     */
    private var pendingWithdrawId: String? = null  // Pour modale confirmation

    /**
     * Replaces all four page fields at once and does no validation. It does not clear
     * pendingWithdrawId, so an open modal stays open across a refresh.
     */
    fun updatePayload(payload: OpenBankPayload) {
        this.entries = payload.entries
        this.totalEntries = payload.totalEntries
        this.currentPage = payload.currentPage
        this.pageSize = payload.pageSize
    }

    /**
     * Ceiling division with a floor of one page. For example, 15 entries with pageSize 7 gives (15
     * + 6) / 7 = 3, and 0 entries gives 0, which max raises to 1, so "Page 1/1" is shown.
     */
    private fun getTotalPages(): Int = max(1, (totalEntries + pageSize - 1) / pageSize)

    override fun method_25421() = false

    override fun method_57734(partialTick: Float) {
        // Pas de flou d'arrière-plan
    }

    override fun method_52752(guiGraphics: class_332) {
        // Rien — backdrop dessiné en premier dans render()
    }

    // Layout / géométrie (interne au panneau)

    /**
     * Retourne les coordonnées (x, y) du coin supérieur gauche du panneau.
     */
    private fun panelOrigin(): IntArray {
        // Integer centering. With field_22789 = 480, x = (480 − 320) / 2 = 80. If the window is
        // smaller than the panel, the origin goes negative.
        val x = (field_22789 - PANEL_W) / 2
        val y = (field_22790 - PANEL_H) / 2
        return intArrayOf(x, y)
    }

    /**
     * Retourne les bounds d'une ligne d'entrée.
     */
    private fun entryBoundsByIndex(index: Int): IntArray {
        val (px, py) = panelOrigin()
        val sx = px + 5
        // Rows start 22 px below the panel top (16 title + 4 + 2) and step by ENTRY_H. Row 0 is at
        // py+22 and row 1 at py+44. Height ENTRY_H − 1 = 21 leaves a 1 px gap between rows, and
        // width 310 insets 5 px on each side.
        val sy = py + TITLE_BAR_H + 4 + index * ENTRY_H + 2
        return intArrayOf(sx, sy, PANEL_W - 10, ENTRY_H - 1)
    }

    /**
     * Retourne les bounds du bouton d'action (retrait).
     */
    private fun actionButtonBounds(index: Int): IntArray {
        // IntArray supports destructuring through its componentN functions. The button sits 3 px
        // from the row's right edge at sx+265 and is centered vertically at sy + (21 − 12) / 2 =
        // sy+4.
        val (sx, sy, sw, sh) = entryBoundsByIndex(index)
        val bw = 42
        val bh = 12
        val bx = sx + sw - bw - 3
        val by = sy + (sh - bh) / 2
        return intArrayOf(bx, by, bw, bh)
    }

    /**
     * Retourne les bounds du bouton footer (précédent / suivant).
     */
    private fun footerButtonBounds(which: Int): IntArray {
        // which = 0 gives the previous button and 1 gives the next button. The pair is 76 px wide
        // and centered, so prev starts at px+122 and next at px+162, both at py+206.
        val (px, py) = panelOrigin()
        val by = py + PANEL_H - 14
        val bw = 36
        val bh = 12
        val spacing = 4
        val totalW = 2 * bw + spacing
        val startX = px + (PANEL_W - totalW) / 2
        return intArrayOf(startX + which * (bw + spacing), by, bw, bh)
    }

    /**
     * Retourne les bounds du bouton retour.
     */
    private fun backButtonBounds(): IntArray {
        // The back button sits at the panel's left edge, on the same footer row as pagination.
        val (px, py) = panelOrigin()
        val bw = 50
        val bh = 12
        val bx = px + 5
        val by = py + PANEL_H - 14
        return intArrayOf(bx, by, bw, bh)
    }

    /**
     * Retourne les bounds d'une icône d'item (pour tooltip).
     */
    private fun iconBoundsByIndex(index: Int): IntArray {
        // Matches the 16×16 spot where renderEntries draws the item at sx+3, sy+3.
        val (sx, sy, _, _) = entryBoundsByIndex(index)
        return intArrayOf(sx + 3, sy + 3, 16, 16)
    }

    // Rendu.

    override fun method_25394(guiGraphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        // The full-screen backdrop is drawn first so the panel and everything after it is painted
        // on top.
        guiGraphics.method_25296(0, 0, field_22789, field_22790, BACKDROP_TOP, BACKDROP_BOTTOM)

        val (px, py) = panelOrigin()
        guiGraphics.method_25294(px, py, px + PANEL_W, py + PANEL_H, PANEL_BG)

        // Title bar
        renderTitle(guiGraphics, px, py)

        // Entries
        renderEntries(guiGraphics, mouseX, mouseY)

        // Footer
        renderFooter(guiGraphics, px, py, mouseX, mouseY)

        // Modale de confirmation
        if (pendingWithdrawId != null) {
            // The modal is drawn last so it covers the panel. Tooltips are skipped while it is
            // open, so they never appear above the confirmation box.
            drawModalOverlay(guiGraphics, mouseX, mouseY)
        } else {
            // Tooltip seulement si pas de modale
            renderItemTooltip(guiGraphics, mouseX, mouseY)
        }
    }

    /**
     * Rendu du tooltip d'item.
     */
    private fun renderItemTooltip(guiGraphics: class_332, mouseX: Int, mouseY: Int) {
        // The icon test uses half-open bounds (< ix + iw), while row and button hover use
        // inclusive ranges. The edge pixel therefore counts for hover but not for the tooltip.
        for (i in entries.indices.take(ROWS)) {
            val (ix, iy, iw, ih) = iconBoundsByIndex(i)
            if (mouseX >= ix && mouseX < ix + iw && mouseY >= iy && mouseY < iy + ih) {
                val entry = entries[i]
                // Starts from the item stack's own tooltip lines and appends a reason line.
                // Unknown reasons are shown as their raw string.
                val tooltipLines = class_437.method_25408(class_310.method_1551(), entry.itemStack)
                    .toMutableList()
                    .apply {
                        val reasonLabel = when(entry.reason) {
                            "expired" -> "§cExpiré"
                            "cancelled" -> "§eAnnulé"
                            else -> "§7" + entry.reason
                        }
                        add(class_2561.method_43470("§7Raison: $reasonLabel"))
                    }
                // Returning here means at most one tooltip is drawn per call, taken from the first
                // matching row.
                guiGraphics.method_51437(field_22793, tooltipLines, entry.itemStack.method_32347(), mouseX, mouseY)
                return
            }
        }
    }

    /**
     * The title is centered. The counter is right-aligned 8 px from the edge and shows
     * totalEntries across all pages, not the size of the current page.
     */
    private fun renderTitle(guiGraphics: class_332, px: Int, py: Int) {
        guiGraphics.method_25294(px, py, px + PANEL_W, py + TITLE_BAR_H, TITLE_BG)
        val title = "⚡ Ma Banque GTS"
        val tw = field_22793.method_1727(title)
        guiGraphics.method_51433(field_22793, title, px + (PANEL_W - tw) / 2, py + 4, TEXT_WHITE, false)
        val counter = "$totalEntries item(s)"
        val cw = field_22793.method_1727(counter)
        guiGraphics.method_51433(field_22793, counter, px + PANEL_W - cw - 8, py + 4, TEXT_DIM, false)
    }

    private fun renderEntries(guiGraphics: class_332, mouseX: Int, mouseY: Int) {
        // Reset on every call so it only ever reflects the rows hovered during this pass.
        hoveredSlot = -1
        for (i in entries.indices.take(ROWS)) {
            val entry = entries[i]
            val (sx, sy, sw, sh) = entryBoundsByIndex(i)
            // The ranges are inclusive, so the pixel at sx + sw still counts as inside the row.
            val isHovered = mouseX in sx..(sx + sw) && mouseY in sy..(sy + sh)
            if (isHovered) hoveredSlot = i

            val bgColor = if (isHovered) ENTRY_BG_HOVER else ENTRY_BG
            // The border is drawn by filling the whole row, then filling a 1 px inset with the
            // background color.
            guiGraphics.method_25294(sx, sy, sx + sw, sy + sh, ENTRY_BORDER)
            guiGraphics.method_25294(sx + 1, sy + 1, sx + sw - 1, sy + sh - 1, bgColor)
            // Hovered rows get a 1 px accent strip along their top inner edge.
            if (isHovered) guiGraphics.method_25294(sx + 1, sy + 1, sx + sw - 1, sy + 2, ACCENT)

            // Icône
            guiGraphics.method_51427(entry.itemStack, sx + 3, sy + 3)

            // Nom
            val name = entry.description.ifEmpty { entry.itemStack.method_7954().string }
            guiGraphics.method_51433(field_22793, name.take(26), sx + 22, sy + 2, TEXT_WHITE, false)

            // Raison (expired, cancelled)
            val (reasonLabel, reasonColor) = when (entry.reason) {
                "expired" -> "Expiré" to TEXT_EXPIRED
                "cancelled" -> "Annulé" to TEXT_CANCELLED
                else -> entry.reason to TEXT_DIM
            }
            // Reasons other than "expired" and "cancelled" are printed as received, in the dim
            // color.
            guiGraphics.method_51433(field_22793, "Raison: $reasonLabel", sx + 22, sy + 12, reasonColor, false)

            // Type (Pokémon ou Item)
            val typeColor = if (entry.isPokemon) TEXT_POKEMON else TEXT_ITEM
            val typeLabel = if (entry.isPokemon) "[P]" else "[O]"
            // The tag is drawn at sx+sw−60, just left of the withdraw button, which starts at
            // sx+sw−45.
            guiGraphics.method_51433(field_22793, typeLabel, sx + sw - 60, sy + 2, typeColor, true)

            // Bouton Retirer
            val (bx, by, bw, bh) = actionButtonBounds(i)
            // This hover test uses the same actionButtonBounds that the click handler tests, so
            // the highlight matches the clickable area.
            val btnHovered = mouseX in bx..(bx + bw) && mouseY in by..(by + bh)
            val btnBg = if (btnHovered) BTN_BG_HOVER else BTN_BG
            guiGraphics.method_25294(bx, by, bx + bw, by + bh, btnBg)
            guiGraphics.method_51433(field_22793, "Retirer", bx + 8, by + 3, ACCENT, true)
        }
        // The empty message is drawn only when the page has no entries at all.
        if (entries.isEmpty()) {
            val (px, py) = panelOrigin()
            val emptyText = "Votre banque est vide"
            val tw = field_22793.method_1727(emptyText)
            guiGraphics.method_51433(field_22793, emptyText, px + (PANEL_W - tw) / 2, py + 120, TEXT_DIM, true)
        }
    }

    private fun renderFooter(guiGraphics: class_332, px: Int, py: Int, mouseX: Int, mouseY: Int) {
        // Bouton retour
        val (backX, backY, backW, backH) = backButtonBounds()
        val backHovered = mouseX in backX..(backX + backW) && mouseY in backY..(backY + backH)
        guiGraphics.method_25294(backX, backY, backX + backW, backY + backH, if (backHovered) BTN_BG_HOVER else BTN_BG)
        guiGraphics.method_51433(field_22793, "← Retour", backX + 8, backY + 3, ACCENT, true)

        // Pagination
        val (prevX, prevY, prevW, prevH) = footerButtonBounds(0)
        val (nextX, nextY, nextW, nextH) = footerButtonBounds(1)
        val prevHovered = mouseX in prevX..(prevX + prevW) && mouseY in prevY..(prevY + prevH)
        val nextHovered = mouseX in nextX..(nextX + nextW) && mouseY in nextY..(nextY + nextH)

        // Prev and next only highlight when the move is possible. For example, on page 0 the prev
        // button never lights up and its arrow stays dim.
        val prevBg = if (prevHovered && currentPage > 0) BTN_BG_HOVER else BTN_BG
        val nextBg = if (nextHovered && currentPage < getTotalPages() - 1) BTN_BG_HOVER else BTN_BG
        guiGraphics.method_25294(prevX, prevY, prevX + prevW, prevY + prevH, prevBg)
        guiGraphics.method_51433(field_22793, "◀", prevX + 12, prevY + 2, if (currentPage > 0) ACCENT else TEXT_DIM, false)
        guiGraphics.method_25294(nextX, nextY, nextX + nextW, nextY + nextH, nextBg)
        guiGraphics.method_51433(field_22793, "▶", nextX + 18, nextY + 2, if (currentPage < getTotalPages() - 1) ACCENT else TEXT_DIM, false)

        // The zero-based currentPage is shown one-based, for example "Page 1/3".
        val pageText = "Page ${currentPage + 1}/${getTotalPages()}"
        val pw = field_22793.method_1727(pageText)
        guiGraphics.method_51433(field_22793, pageText, px + (PANEL_W - pw) / 2, py + PANEL_H - 14, TEXT_DIM, false)
    }

    /**
     * Dessine la modale de confirmation de retrait.
     */
    private fun drawModalOverlay(guiGraphics: class_332, mouseX: Int, mouseY: Int) {
        // Overlay semi-transparent
        guiGraphics.method_25294(0, 0, field_22789, field_22790, 0xAA000000.toInt())
        
        // This modal geometry is repeated in the click handler, and both copies must stay
        // identical. With a 480×270 window, modalX = 115 and modalY = 75. confirmX is then 115 +
        // (250 − 130) / 2 = 175, cancelX is 245 and btnY is 165.
        val modalW = 250
        val modalH = 120
        val modalX = (field_22789 - modalW) / 2
        val modalY = (field_22790 - modalH) / 2
        
        guiGraphics.method_25294(modalX, modalY, modalX + modalW, modalY + modalH, PANEL_BG)
        guiGraphics.method_25294(modalX, modalY, modalX + modalW, modalY + 20, TITLE_BG)
        val title = "Retirer cet item ?"
        val tw = field_22793.method_1727(title)
        guiGraphics.method_51433(field_22793, title, modalX + (modalW - tw) / 2, modalY + 6, TEXT_WHITE, false)
        // Looks up the pending id in the current page only. If a refresh removed that entry, no
        // description line is drawn.
        val entry = entries.find { it.entryId == pendingWithdrawId }
        if (entry != null) {
            // Uses the description without the item-name fallback, so an empty description
            // produces an empty line.
            val msg = entry.description.take(30)
            val mw = field_22793.method_1727(msg)
            guiGraphics.method_51433(field_22793, msg, modalX + (modalW - mw) / 2, modalY + 40, TEXT_DIM, false)
        }
        val btnW = 60
        val btnH = 16
        val spacing = 10
        val confirmX = modalX + (modalW - 2 * btnW - spacing) / 2
        val cancelX = confirmX + btnW + spacing
        val btnY = modalY + modalH - 30
        
        val confirmHovered = mouseX in confirmX..(confirmX + btnW) && mouseY in btnY..(btnY + btnH)
        val cancelHovered = mouseX in cancelX..(cancelX + btnW) && mouseY in btnY..(btnY + btnH)
        
        guiGraphics.method_25294(confirmX, btnY, confirmX + btnW, btnY + btnH, if (confirmHovered) BTN_BG_HOVER else BTN_BG)
        guiGraphics.method_51433(field_22793, "Confirmer", confirmX + 2, btnY + 4, ACCENT, true)
        guiGraphics.method_25294(cancelX, btnY, cancelX + btnW, btnY + btnH, if (cancelHovered) BTN_BG_HOVER else BTN_BG)
        guiGraphics.method_51433(field_22793, "Annuler", cancelX + 8, btnY + 4, TEXT_DIM, true)
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Only button 0 is handled. Any other button returns false without reaching the
        // superclass.
        if (button != 0) return false
        // While the modal is open every left click is consumed, even outside Confirm and Cancel,
        // so the panel behind it cannot be clicked.
        if (pendingWithdrawId != null) {
            val modalW = 250
            val modalH = 120
            val modalX = (field_22789 - modalW) / 2
            val modalY = (field_22790 - modalH) / 2
            val btnW = 60
            val btnH = 16
            val spacing = 10
            val confirmX = modalX + (modalW - 2 * btnW - spacing) / 2
            val cancelX = confirmX + btnW + spacing
            val btnY = modalY + modalH - 30
            if (mouseX in confirmX.toDouble()..(confirmX + btnW).toDouble() && mouseY in btnY.toDouble()..(btnY + btnH).toDouble()) {
                // confirmWithdraw must run before the field is cleared, because it reads
                // pendingWithdrawId.
                confirmWithdraw()
                pendingWithdrawId = null
                return true
            }
            if (mouseX in cancelX.toDouble()..(cancelX + btnW).toDouble() && mouseY in btnY.toDouble()..(btnY + btnH).toDouble()) {
                pendingWithdrawId = null
                return true
            }
            return true
        }
        val (backX, backY, backW, backH) = backButtonBounds()
        if (mouseX in backX.toDouble()..(backX + backW).toDouble() && mouseY in backY.toDouble()..(backY + backH).toDouble()) {
            // Sends a request built from fixed arguments. This screen neither closes nor changes
            // its own state here.
            ClientPlayNetworking.send(RequestGtsPagePayload(0, 0.0, Double.MAX_VALUE, "", "newest", "all", false))
            return true
        }
        val (prevX, prevY, prevW, prevH) = footerButtonBounds(0)
        val (nextX, nextY, nextW, nextH) = footerButtonBounds(1)
        // Clicks on a disabled prev or next button are still consumed, so they never fall through
        // to the rows or the superclass.
        if (mouseX in prevX.toDouble()..(prevX + prevW).toDouble() && mouseY in prevY.toDouble()..(prevY + prevH).toDouble()) {
            if (currentPage > 0) requestPage(currentPage - 1)
            return true
        }
        if (mouseX in nextX.toDouble()..(nextX + nextW).toDouble() && mouseY in nextY.toDouble()..(nextY + nextH).toDouble()) {
            if (currentPage < getTotalPages() - 1) requestPage(currentPage + 1)
            return true
        }
        // Only a row's withdraw button opens the modal; clicking elsewhere in a row does nothing
        // here. The footer is checked first.
        for (i in entries.indices.take(ROWS)) {
            val (bx, by, bw, bh) = actionButtonBounds(i)
            if (mouseX in bx.toDouble()..(bx + bw).toDouble() && mouseY in by.toDouble()..(by + bh).toDouble()) {
                pendingWithdrawId = entries[i].entryId
                return true
            }
        }

        // Clicks outside every handled area go to the superclass.
        return super.method_25402(mouseX, mouseY, button)
    }


    /**
     * Sends nothing when no entry is pending. The id is also printed to standard output.
     */
    private fun confirmWithdraw() {
        pendingWithdrawId?.let {
            println("[GTS BANK] Withdrawing entry: $it")
            ClientPlayNetworking.send(WithdrawBankPayload(it))
        }
    }

    /**
     * currentPage is left unchanged here. The page display moves only once updatePayload delivers
     * the new page.
     */
    private fun requestPage(page: Int) {
        ClientPlayNetworking.send(RequestBankPagePayload(page))
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Escape closes the screen directly, even while the modal is open, without clearing
        // pendingWithdrawId first.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            method_25419()
            return true
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    /**
     * Scroll input is consumed without paging or any other effect.
     */
    override fun method_25401(mouseX: Double, mouseY: Double, horizontalAmount: Double, verticalAmount: Double): Boolean {
        return true
    }
}
