/*
 * Draws a client-side shop panel from the OpenShopPayload it holds and turns clicks into
 * ShopActionPayload messages sent through ClientPlayNetworking. Every on-screen region comes from
 * bounds helpers anchored on the centred panel. The same helpers serve both drawing and click
 * hit-testing, so a layout change moves both together. Buy, sell and sell-all clicks are not sent
 * at once: a prompt method fills pendingTitle, pendingLines and pendingAction, the draw method
 * then shows only a confirmation dialog, and the click handler sends or drops the stored action.
 * updatePayload swaps in new data and discards any open confirmation.
 */
package com.syviro.shop.client.gui

import com.syviro.shop.network.OpenShopPayload
import com.syviro.shop.network.ShopActionPayload
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * The payload is replaced in place by updatePayload rather than by building a new screen, so
 * quantityIndex survives page and shop refreshes.
 */
@Environment(EnvType.CLIENT)
class ShopScreen(private var payload: OpenShopPayload) :
    class_437(class_2561.method_43470(payload.title)) {

    /**
     * Index into QUANTITIES. It starts at the first entry (1 item) and wraps in both directions
     * when the quantity button is clicked.
     */
    private var quantityIndex = 0
    private fun currentQuantity() = QUANTITIES[quantityIndex]
    /**
     * -1 is the ALL marker in QUANTITIES; any other value is shown as x followed by the number,
     * e.g. 16 gives x16.
     */
    private fun currentQuantityLabel() = if (currentQuantity() == -1) "ALL" else "x${currentQuantity()}"

    /**
     * Pixel rectangle with top-left corner x, y and size w, h. It is rebuilt from the current
     * screen size on every call and never cached.
     */
    private data class Bounds(val x: Int, val y: Int, val w: Int, val h: Int)

    /**
     * Non-null while a confirmation is open, and it holds the exact action that Confirmer will
     * send. Each prompt method writes pendingTitle and pendingLines before setting it, and those
     * two are only drawn while it is set.
     */
    private var pendingAction: ShopActionPayload? = null
    private var pendingTitle: String = ""
    private var pendingLines: List<String> = emptyList()

    fun updatePayload(newPayload: OpenShopPayload) {
        payload = newPayload
        // Clearing it means a confirmation built from the old payload's prices or products cannot
        // be sent after the data changed.
        pendingAction = null
    }

    override fun method_25421() = false

    override fun method_25420(g: class_332, mouseX: Int, mouseY: Int, partial: Float) {
        // Fond par défaut désactivé : tout est dessiné dans method_25394
    }

    /**
     * Origin du panneau centré dans l'écran.
     * Retourne [Pair(px, py)].
     */
    private fun panelOrigin(): Pair<Int, Int> {
        // Example: on a 480x270 screen, px = (480 - 280) / 2 = 100 and py = (270 - 180) / 2 = 45.
        // A screen smaller than the panel gives negative origins.
        val px = (field_22789 - PANEL_W) / 2
        val py = (field_22790 - PANEL_H) / 2
        return Pair(px, py)
    }

    /** Bounds d'un slot de la grille (index 0..COLS*ROWS-1). */
    private fun slotBoundsByIndex(index: Int): Bounds {
        val (px, py) = panelOrigin()
        // Seven 32 px columns with 3 px gaps make the grid 242 px wide, so it starts 19 px in from
        // the panel edge. Rows start 37 px below the panel top, under the title bar, the header
        // and one gap.
        val gridW = COLS * SLOT_W + (COLS - 1) * PAD
        val startX = px + (PANEL_W - gridW) / 2
        val startY = py + TITLE_BAR_H + HEADER_H + PAD
        // Slots are laid out row by row: index 9 gives col 2, row 1, so x = startX + 70 and y =
        // startY + 39.
        val col = index % COLS
        val row = index / COLS
        val x = startX + col * (SLOT_W + PAD)
        val y = startY + row * (SLOT_H + PAD)
        return Bounds(x, y, SLOT_W, SLOT_H)
    }

    /** Bounds d'un bouton du footer (index 0..3). */
    private fun footerButtonBounds(which: Int): Bounds {
        val (px, py) = panelOrigin()
        // Buttons sit 3 px inside the footer strip, at py + 163 with the current sizes.
        val by = py + PANEL_H - FOOTER_H + PAD
        val bw = 60
        val bh = 13
        val spacing = 4
        // Four 60 px buttons with 4 px spacing take 252 px, leaving 14 px on each side. Button
        // number which starts 64 * which px after that.
        val totalW = 4 * bw + 3 * spacing
        val startX = px + (PANEL_W - totalW) / 2
        return Bounds(startX + which * (bw + spacing), by, bw, bh)
    }

    /** Bouton quantité en haut-droite du header. */
    private fun quantityButtonBounds(): Bounds {
        val (px, py) = panelOrigin()
        val bw = 38
        val bh = 12
        // Right-aligned with a 5 px margin (px + 237) and placed 3 px below the title bar, so it
        // shares the header row with the page info.
        val bx = px + PANEL_W - bw - 5
        val by = py + TITLE_BAR_H + 3
        return Bounds(bx, by, bw, bh)
    }

    /** Bounds du panneau de confirmation centré. */
    private fun confirmPanelBounds(): Bounds {
        val w = CONFIRM_W
        val h = CONFIRM_H
        // Centred on the whole screen on its own, not placed inside the main panel.
        val x = (field_22789 - w) / 2
        val y = (field_22790 - h) / 2
        return Bounds(x, y, w, h)
    }

    /** Bounds du bouton Confirmer (which=0) / Annuler (which=1). */
    private fun confirmButtonBounds(which: Int): Bounds {
        val cp = confirmPanelBounds()
        val bw = 70
        val bh = 18
        val spacing = 10
        val totalW = 2 * bw + spacing
        // Two 70 px buttons with a 10 px gap take 150 px, leaving a 35 px side margin. They sit 8
        // px above the bottom edge, at cp.y + 78.
        val startX = cp.x + (CONFIRM_W - totalW) / 2
        val by = cp.y + CONFIRM_H - bh - 8
        return Bounds(startX + which * (bw + spacing), by, bw, bh)
    }

    override fun method_25394(g: class_332, mouseX: Int, mouseY: Int, partial: Float) {
        // The screen-wide backdrop is drawn first in both modes, so the confirmation view also
        // sits on top of it.
        g.method_25296(0, 0, field_22789, field_22790, BACKDROP_TOP, BACKDROP_BOTTOM)

        // While a confirmation is pending, only the dialog is drawn; the grid, footer, hint and
        // their tooltips are skipped.
        if (pendingAction != null) {
            renderConfirm(g, mouseX, mouseY)
            return
        }

        val (px, py) = panelOrigin()

        // Fond du panneau
        g.method_25294(px, py, px + PANEL_W, py + PANEL_H, PANEL_BG)

        // Barre de titre
        g.method_25294(px, py, px + PANEL_W, py + TITLE_BAR_H, TITLE_BG)
        // trim removes the trailing space when currencySymbol is empty.
        val balance = "${payload.balance} ${payload.currencySymbol}".trim()
        val balW = field_22793.method_1727(balance)
        // The title gets whatever width the balance leaves: 6 px margins on both outer sides plus
        // a 4 px gap, hence the 16.
        val title = clip(payload.title, PANEL_W - balW - 16)
        g.method_51433(field_22793, title, px + 6, py + 4, TEXT_WHITE, false)
        g.method_51433(field_22793, balance, px + PANEL_W - balW - 6, py + 4, TEXT_DIM, false)

        // Header
        val headerY = py + TITLE_BAR_H
        g.method_25294(px, headerY, px + PANEL_W, headerY + HEADER_H, HEADER_BG)
        // currentPage is zero-based in the payload and shown one-based, so page 0 of 3 reads Page
        // 1 / 3.
        val pageInfo = "Page ${payload.currentPage + 1} / ${payload.totalPages}"
        g.method_51433(field_22793, pageInfo, px + 6, headerY + 5, TEXT_DIM, false)

        // Grille de slots
        renderEntries(g, mouseX, mouseY)

        // Bouton quantité
        renderQuantityButton(g, mouseX, mouseY)

        // Footer
        renderFooter(g, mouseX, mouseY)
        // The hint is drawn 2 px below the panel, outside its background.
        renderHint(g)
    }

    private fun renderQuantityButton(g: class_332, mouseX: Int, mouseY: Int) {
        val b = quantityButtonBounds()
        val hovered = inside(mouseX, mouseY, b) && pendingAction == null
        val bg = if (hovered) BTN_BG_HOVER else BTN_BG_ACTIVE
        g.method_25294(b.x, b.y, b.x + b.w, b.y + b.h, bg)
        val lbl = currentQuantityLabel()
        // Text is centred horizontally by its measured width and vertically by assuming an 8 px
        // line height; the footer and confirm buttons use the same formula.
        g.method_51433(field_22793, lbl, b.x + (b.w - field_22793.method_1727(lbl)) / 2, b.y + (b.h - 8) / 2, TEXT_WHITE, false)
        if (hovered) {
            val tooltip = listOf(
                class_2561.method_43470("§eQuantité: §f${currentQuantityLabel()}"),
                class_2561.method_43470("§7Clic gauche §8→ §fsuivante"),
                class_2561.method_43470("§7Clic droit §8→ §fprécédente"),
                class_2561.method_43470("§7ALL §8= §aacheter le max §7/ §6tout vendre")
            )
            g.method_51434(field_22793, tooltip, mouseX, mouseY)
        }
    }

    private fun renderEntries(g: class_332, mouseX: Int, mouseY: Int) {
        val products = payload.products
        val subs = payload.subShops
        // Products and sub-shops share one slot index space: products fill the first slots and
        // sub-shops follow. The click handler repeats this mapping, so the two must change
        // together.
        val total = products.size + subs.size

        // Entries beyond COLS * ROWS (14) are neither drawn nor clickable.
        for (i in 0 until minOf(total, COLS * ROWS)) {
            val b = slotBoundsByIndex(i)
            val hovered = inside(mouseX, mouseY, b) && pendingAction == null
            val bg = if (hovered) SLOT_BG_HOVER else SLOT_BG
            g.method_25294(b.x, b.y, b.x + b.w, b.y + b.h, bg)
            drawBorder(g, b)

            if (i < products.size) {
                renderProductSlot(g, b, products[i], hovered, mouseX, mouseY)
            } else {
                // Example: with 10 products and 6 sub-shops, slot 12 shows subs[2].
                renderSubShopSlot(g, b, subs[i - products.size], hovered, mouseX, mouseY)
            }
        }
    }

    private fun renderProductSlot(
        g: class_332,
        b: Bounds,
        p: OpenShopPayload.ShopProductEntry,
        hovered: Boolean,
        mouseX: Int,
        mouseY: Int
    ) {
        // Icône item centrée
        val iconX = b.x + (b.w - 16) / 2
        val iconY = b.y + 4
        g.method_51427(p.stack, iconX, iconY)

        // Labels prix sous l'icône
        val buy = if (p.canBuy && p.buyPrice.isNotEmpty()) "§a${p.buyPrice}" else ""
        val sell = if (p.canSell && p.sellPrice.isNotEmpty()) "§6${p.sellPrice}" else ""
        val priceY = b.y + b.h - 18
        if (buy.isNotEmpty()) {
            g.method_51433(field_22793, buy, b.x + 2, priceY, TEXT_BUY, false)
        }
        if (sell.isNotEmpty()) {
            g.method_51433(field_22793, sell, b.x + 2, priceY + 9, TEXT_SELL, false)
        }

        // Tooltip au survol
        if (hovered) {
            val tooltipLines = mutableListOf<class_2561>(
                class_2561.method_43470(p.displayName)
            )
            for (line in p.lore) tooltipLines.add(class_2561.method_43470(line))
            // The empty line separates the lore from the click instructions.
            tooltipLines.add(class_2561.method_43470(""))

            val qty = currentQuantityLabel()
            if (p.canBuy) {
                // In ALL mode the price is left out. Otherwise only the unit price is shown, even
                // for quantities above 1; the multiplied total appears only in the confirmation
                // dialog.
                val buyLbl = if (currentQuantity() == -1)
                    "§a§l[Clic G.] §aAcheter le §lMAX"
                else
                    "§a§l[Clic G.] §aAcheter $qty §8(§a${p.buyPrice}§8)"
                tooltipLines.add(class_2561.method_43470(buyLbl))
            }
            if (p.canSell) {
                val sellLbl = if (currentQuantity() == -1)
                    "§6§l[Clic D.] §6Vendre §lTOUT"
                else
                    "§6§l[Clic D.] §6Vendre $qty §8(§6${p.sellPrice}§8)"
                tooltipLines.add(class_2561.method_43470(sellLbl))
            }
            g.method_51434(field_22793, tooltipLines, mouseX, mouseY)
        }
    }

    private fun renderSubShopSlot(
        g: class_332,
        b: Bounds,
        s: OpenShopPayload.SubShopEntry,
        hovered: Boolean,
        mouseX: Int,
        mouseY: Int
    ) {
        val iconX = b.x + (b.w - 16) / 2
        // Sub-shop icons are centred both ways, since these slots have no price lines.
        val iconY = b.y + (b.h - 16) / 2
        g.method_51427(s.stack, iconX, iconY)

        if (hovered) {
            val tooltipLines = listOf(
                class_2561.method_43470(s.displayName),
                class_2561.method_43470(""),
                class_2561.method_43470("§e§l[Clic] §eOuvrir la catégorie")
            )
            g.method_51434(field_22793, tooltipLines, mouseX, mouseY)
        }
    }

    private fun renderFooter(g: class_332, mouseX: Int, mouseY: Int) {
        // Label order must match the index cases in the click handler: 0 previous, 1 back, 2 next,
        // 3 sell all.
        val labels = listOf("< Préc.", "Retour", "Suiv. >", "Vendre tout")
        for (i in 0 until 4) {
            val b = footerButtonBounds(i)
            val hovered = inside(mouseX, mouseY, b) && pendingAction == null
            // Case order matters: index 3 is checked before plain hover, so the sell-all button
            // keeps its danger colours when hovered.
            val bg = when {
                i == 3 && hovered -> BTN_BG_DANGER_HOVER
                i == 3 -> BTN_BG_DANGER
                hovered -> BTN_BG_HOVER
                else -> BTN_BG
            }
            g.method_25294(b.x, b.y, b.x + b.w, b.y + b.h, bg)
            // Labels are clipped to the button width minus 2 px.
            val lbl = clip(labels[i], b.w - 2)
            g.method_51433(field_22793, lbl, b.x + (b.w - field_22793.method_1727(lbl)) / 2, b.y + (b.h - 8) / 2, TEXT_WHITE, false)
        }
    }

    /**
     * Coupe le texte pour qu'il tienne dans [maxW] pixels, en ajoutant "…" si nécessaire.
     * Ignore les codes de formatage `§x` lors de la mesure.
     */
    private fun clip(text: String, maxW: Int): String {
        // Early returns: no room gives an empty string, and text that already fits is returned
        // unchanged with no ellipsis.
        if (maxW <= 0) return ""
        if (field_22793.method_1727(text) <= maxW) return text
        val ellipsis = "…"
        val budget = maxW - field_22793.method_1727(ellipsis)
        // If even the ellipsis does not fit, only the ellipsis is returned.
        if (budget <= 0) return ellipsis
        val sb = StringBuilder()
        var i = 0
        while (i < text.length) {
            val ch = text[i]
            // A § and the character after it are copied as a pair without a width check, so a
            // formatting code is never split at the cut.
            if (ch == '§' && i + 1 < text.length) {
                sb.append(ch).append(text[i + 1])
                i += 2
                continue
            }
            // Stops at the first character that would push the kept prefix past the budget. Width
            // is measured on the whole prefix each time, not summed per character.
            if (field_22793.method_1727("$sb$ch") > budget) break
            sb.append(ch)
            i++
        }
        return "$sb$ellipsis"
    }

    private fun renderHint(g: class_332) {
        val (px, py) = panelOrigin()
        val hintY = py + PANEL_H + 2
        val hint = "§aClic G.§7 = Acheter  §8|  §6Clic D.§7 = Vendre  §8|  §fQté: §e${currentQuantityLabel()}"
        val w = field_22793.method_1727(hint)
        g.method_51433(field_22793, hint, px + (PANEL_W - w) / 2, hintY, TEXT_HINT, false)
    }

    private fun renderConfirm(g: class_332, mouseX: Int, mouseY: Int) {
        // Dims everything above the backdrop before the dialog panel is drawn.
        g.method_25294(0, 0, field_22789, field_22790, CONFIRM_DIM)
        val b = confirmPanelBounds()
        g.method_25294(b.x, b.y, b.x + b.w, b.y + b.h, CONFIRM_BG)
        drawBorder(g, b)

        // Titre
        val title = pendingTitle
        g.method_51433(field_22793, title, b.x + (CONFIRM_W - field_22793.method_1727(title)) / 2, b.y + 8, TEXT_WHITE, false)

        // Lignes de détail
        var ly = b.y + 24
        for (line in pendingLines) {
            g.method_51433(field_22793, line, b.x + (CONFIRM_W - field_22793.method_1727(line)) / 2, ly, TEXT_DIM, false)
            ly += 10
        }

        // Boutons Confirmer / Annuler
        val okBounds = confirmButtonBounds(0)
        val cancelBounds = confirmButtonBounds(1)
        // Hover here does not check pendingAction, because this panel is only drawn while it is
        // set.
        val okHov = inside(mouseX, mouseY, okBounds)
        val cancelHov = inside(mouseX, mouseY, cancelBounds)
        g.method_25294(okBounds.x, okBounds.y, okBounds.x + okBounds.w, okBounds.y + okBounds.h,
            if (okHov) BTN_BG_OK_HOVER else BTN_BG_OK)
        g.method_25294(cancelBounds.x, cancelBounds.y, cancelBounds.x + cancelBounds.w, cancelBounds.y + cancelBounds.h,
            if (cancelHov) BTN_BG_DANGER_HOVER else BTN_BG_DANGER)
        val okLbl = "Confirmer"
        val cancelLbl = "Annuler"
        g.method_51433(field_22793, okLbl,
            okBounds.x + (okBounds.w - field_22793.method_1727(okLbl)) / 2,
            okBounds.y + (okBounds.h - 8) / 2, TEXT_WHITE, false)
        g.method_51433(field_22793, cancelLbl,
            cancelBounds.x + (cancelBounds.w - field_22793.method_1727(cancelLbl)) / 2,
            cancelBounds.y + (cancelBounds.h - 8) / 2, TEXT_WHITE, false)
    }

    /**
     * Four 1 px strips along the inner edges of the rectangle.
     */
    private fun drawBorder(g: class_332, b: Bounds) {
        g.method_25294(b.x, b.y, b.x + b.w, b.y + 1, SLOT_BORDER)
        g.method_25294(b.x, b.y + b.h - 1, b.x + b.w, b.y + b.h, SLOT_BORDER)
        g.method_25294(b.x, b.y, b.x + 1, b.y + b.h, SLOT_BORDER)
        g.method_25294(b.x + b.w - 1, b.y, b.x + b.w, b.y + b.h, SLOT_BORDER)
    }

    /**
     * Both ranges include x + w and y + h.
     */
    private fun inside(mx: Int, my: Int, b: Bounds) =
        mx in b.x..(b.x + b.w) && my in b.y..(b.y + b.h)

    /**
     * Clicks are tested in priority order: confirmation dialog, quantity button, grid slots, then
     * footer. The first hit returns true and stops further checks, and only unmatched clicks reach
     * the superclass.
     */
    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        val mx = mouseX.toInt()
        val my = mouseY.toInt()

        // While the dialog is open every click is consumed, including right clicks, so nothing
        // underneath can be triggered.
        if (pendingAction != null) {
            val okB = confirmButtonBounds(0)
            val cancelB = confirmButtonBounds(1)
            return when {
                button == 0 && inside(mx, my, okB) -> {
                    // send runs before pendingAction is cleared, because the !! needs it non-null.
                    send(pendingAction!!)
                    pendingAction = null
                    true
                }
                button == 0 && inside(mx, my, cancelB) -> {
                    pendingAction = null
                    true
                }
                else -> {
                    // Clic hors du panneau de confirm : annule
                    val cp = confirmPanelBounds()
                    // A click inside the panel that misses both buttons keeps the dialog open.
                    if (mx !in cp.x..(cp.x + cp.w) || my !in cp.y..(cp.y + cp.h)) {
                        pendingAction = null
                    }
                    true
                }
            }
        }

        // Bouton quantité
        val qb = quantityButtonBounds()
        if (inside(mx, my, qb)) {
            quantityIndex = when (button) {
                // A left click steps forward and a right click steps back, wrapping. From index 0
                // a right click gives (0 - 1 + 6) % 6 = 5, the ALL entry.
                0 -> (quantityIndex + 1) % QUANTITIES.size
                1 -> (quantityIndex - 1 + QUANTITIES.size) % QUANTITIES.size
                else -> quantityIndex
            }
            return true
        }

        // Slots produits / sous-boutiques
        val products = payload.products
        val subs = payload.subShops
        val total = products.size + subs.size
        for (i in 0 until minOf(total, COLS * ROWS)) {
            val b = slotBoundsByIndex(i)
            if (inside(mx, my, b)) {
                if (i < products.size) {
                    val p = products[i]
                    when (button) {
                        // Buy and sell only open a confirmation; nothing is sent until Confirmer
                        // is clicked. A side the product does not allow is ignored, but the click
                        // is still consumed.
                        0 -> if (p.canBuy) promptBuy(p)
                        1 -> if (p.canSell) promptSell(p)
                    }
                } else {
                    val s = subs[i - products.size]
                    // Opening a sub-shop sends at once, with amount 1, and only on a left click.
                    if (button == 0) send(ShopActionPayload(payload.shopId, s.id, ShopActionPayload.ACTION_OPEN_SUB_SHOP, 1))
                }
                return true
            }
        }

        // Footer
        for (i in 0 until 4) {
            val b = footerButtonBounds(i)
            if (inside(mx, my, b)) {
                when (i) {
                    // Page bounds are checked here. On page 0 of 3, Préc. does nothing and Suiv.
                    // sends page 1; on page 2, Suiv. does nothing. Retour sends amount 0.
                    0 -> if (payload.currentPage > 0)
                        send(ShopActionPayload(payload.shopId, "", ShopActionPayload.ACTION_PAGE, payload.currentPage - 1))
                    1 -> send(ShopActionPayload(payload.shopId, "", ShopActionPayload.ACTION_BACK, 0))
                    2 -> if (payload.currentPage < payload.totalPages - 1)
                        send(ShopActionPayload(payload.shopId, "", ShopActionPayload.ACTION_PAGE, payload.currentPage + 1))
                    3 -> promptSellAll()
                }
                return true
            }
        }

        return super.method_25402(mouseX, mouseY, button)
    }

    private fun parsePrice(s: String): Double? {
        // Removes commas, plain spaces and non-breaking spaces, so 1,250.50 parses as 1250.5 and 1
        // 250 as 1250. A string that is still not numeric yields null, and the total line is then
        // left out.
        val cleaned = s.replace(",", "").replace(" ", "").replace("\u00A0", "").trim()
        if (cleaned.isEmpty()) return null
        return cleaned.toDoubleOrNull()
    }

    /**
     * Whole values print without decimals: 2.5 x 16 = 40.0 prints 40, while 1.25 x 3 = 3.75 prints
     * 3.75. Both use the default locale's grouping.
     */
    private fun formatTotal(v: Double): String =
        if (v == v.toLong().toDouble()) "%,d".format(v.toLong()) else "%,.2f".format(v)

    private fun promptBuy(p: OpenShopPayload.ShopProductEntry) {
        val isAll = currentQuantity() == -1
        // ALL maps to ShopActionPayload.AMOUNT_MAX, so the dialog shows MAX and an explanatory
        // line instead of a computed total.
        val amount = if (isAll) ShopActionPayload.AMOUNT_MAX else currentQuantity()
        val qtyLabel = if (isAll) "MAX" else "x$amount"
        val unit = parsePrice(p.buyPrice)
        val totalLine = when {
            isAll -> "§8(§7max selon votre solde et inventaire§8)"
            // Example: a buyPrice of 12.5 at x8 gives Total : 100.
            unit != null -> "§7Total : §a${formatTotal(unit * amount)} ${payload.currencySymbol}"
            else -> null
        }
        pendingTitle = "§aConfirmer l'achat"
        // listOfNotNull drops the total line when the price could not be parsed.
        pendingLines = listOfNotNull(
            "§f${p.displayName}",
            "§7Quantité : §f$qtyLabel",
            "§7Prix unitaire : §a${p.buyPrice} ${payload.currencySymbol}",
            totalLine
        )
        pendingAction = ShopActionPayload(payload.shopId, p.id, ShopActionPayload.ACTION_BUY, amount)
    }

    private fun promptSell(p: OpenShopPayload.ShopProductEntry) {
        val isAll = currentQuantity() == -1
        // Selling ALL sends Int.MAX_VALUE as the amount. No total is computed in that case, so
        // that number never reaches formatTotal.
        val amount = if (isAll) SELL_ALL_AMOUNT else currentQuantity()
        val qtyLabel = if (isAll) "TOUT" else "x$amount"
        val unit = parsePrice(p.sellPrice)
        val totalLine = when {
            !isAll && unit != null -> "§7Gain total : §6${formatTotal(unit * amount)} ${payload.currencySymbol}"
            isAll -> "§8(§7calculé selon votre inventaire§8)"
            else -> null
        }
        pendingTitle = "§6Confirmer la vente"
        pendingLines = listOfNotNull(
            "§f${p.displayName}",
            "§7Quantité : §f$qtyLabel",
            "§7Prix unitaire : §6${p.sellPrice} ${payload.currencySymbol}",
            totalLine
        )
        pendingAction = ShopActionPayload(payload.shopId, p.id, ShopActionPayload.ACTION_SELL, amount)
    }

    private fun promptSellAll() {
        pendingTitle = "§cVendre tout le stock"
        pendingLines = listOf(
            "§7Vendre §fchaque produit §7de cette page",
            "§7en quantité maximale.",
            "§cCette action est irréversible."
        )
        // __ALL__ is a marker for send, which expands it and never sends it as a product id.
        pendingAction = ShopActionPayload(payload.shopId, "__ALL__", ShopActionPayload.ACTION_SELL, SELL_ALL_AMOUNT)
    }

    private fun send(p: ShopActionPayload) {
        // Expands the marker into one SELL message, with SELL_ALL_AMOUNT, for each sellable
        // product in the payload held when Confirmer is clicked. Sub-shops are not included.
        if (p.productId == "__ALL__") {
            payload.products.filter { it.canSell }.forEach { prod ->
                ClientPlayNetworking.send(
                    ShopActionPayload(payload.shopId, prod.id, ShopActionPayload.ACTION_SELL, SELL_ALL_AMOUNT)
                )
            }
        } else {
            ClientPlayNetworking.send(p)
        }
    }

    companion object {
        // Dimensions du panneau principal
        private const val PANEL_W = 280
        private const val PANEL_H = 180

        // Heights des zones fixes
        private const val TITLE_BAR_H = 16
        private const val HEADER_H = 18
        private const val FOOTER_H = 20

        // Grille de slots
        private const val SLOT_W = 32
        private const val SLOT_H = 36
        private const val COLS = 7
        private const val ROWS = 2
        private const val PAD = 3

        // Quantités
        private val QUANTITIES = listOf(1, 8, 16, 32, 64, -1)
        /**
         * Sent as the amount for sell-ALL and sell-all requests.
         */
        private const val SELL_ALL_AMOUNT = Int.MAX_VALUE

        // Couleurs overlay
        private const val BACKDROP_TOP = 0xCC000000.toInt()
        private const val BACKDROP_BOTTOM = 0xDD000000.toInt()

        // Couleurs panneau principal
        private const val PANEL_BG = 0xEE081018.toInt()
        private const val TITLE_BG = 0xEE0A1520.toInt()
        private const val HEADER_BG = 0xFF0B1624.toInt()
        private const val SLOT_BG = 0xFF0E1A2B.toInt()
        private const val SLOT_BG_HOVER = 0xFF14283F.toInt()
        private const val SLOT_BORDER = 0xFF1A2A3A.toInt()

        // Couleurs boutons
        private const val BTN_BG = 0xFF11263D.toInt()
        private const val BTN_BG_HOVER = 0xFF1A3A5A.toInt()
        private const val BTN_BG_ACTIVE = 0xFF1E4B7A.toInt()
        private const val BTN_BG_DANGER = 0xFF4A1220.toInt()
        private const val BTN_BG_DANGER_HOVER = 0xFF7A1C33.toInt()
        private const val BTN_BG_OK = 0xFF1A4A2A.toInt()
        private const val BTN_BG_OK_HOVER = 0xFF2A7A44.toInt()

        // Couleurs panneau confirm
        private const val CONFIRM_BG = 0xF50A1520.toInt()
        private const val CONFIRM_DIM = 0xAA000000.toInt()

        // Couleurs texte
        private const val TEXT_WHITE = 0xFFEAF4FF.toInt()
        private const val TEXT_DIM = 0xFF9BB3C7.toInt()
        private const val TEXT_BUY = 0xFF7CFFA8.toInt()
        private const val TEXT_SELL = 0xFFFFC37C.toInt()
        private const val TEXT_HINT = 0xFF7A8AA0.toInt()

        // Panneau confirm
        private const val CONFIRM_W = 220
        /**
         * Used both for the dialog rectangle and to place its buttons.
         */
        private const val CONFIRM_H = 104
    }
}
