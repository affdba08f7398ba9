/*
 * Shows a server-described menu as a centered grid of clickable item cards, and sends clicks and
 * closing back over the network. Setup sorts the payload items by slot into cards and picks the
 * column and row counts. Each render frame then draws the backdrop, title bar, cards and hint, and
 * records which card is under the cursor. Mouse presses read that recorded index rather than the
 * press coordinates, so a click acts on the card hovered in the last frame. A tick counter drives
 * the fade-in and the pulsing glows, and a flag limits the close notice to one send.
 */
package com.syviro.guis.client.gui

import com.syviro.guis.network.CloseMenuPayload
import com.syviro.guis.network.MenuClickPayload
import com.syviro.guis.network.OpenClientMenuPayload
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_1799
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_9334
import org.lwjgl.glfw.GLFW

/**
 * Ecran "boutique cartes" : une carte par item, avec l'icone agrandie au centre,
 * le nom et la premiere ligne de lore en dessous.
 *
 * Clic sur une carte -> clickSender(itemKey, click), l'ecran reste ouvert.
 *
 * Animations : fondu d'entree du fond, halo pulse sous le titre et autour de la carte survolee.
 */
@Environment(EnvType.CLIENT)
class BoutiqueCardsScreen(
    private val payload: OpenClientMenuPayload,
    private val clickSender: (itemKey: String, click: Int) -> Unit = { itemKey, click ->
        ClientPlayNetworking.send(MenuClickPayload(payload.menuId, itemKey, click))
    },
) : class_437(payload.title) {

    // Pairs the key sent back on click with the stack that is drawn on the card.
    private data class Card(val itemKey: String, val stack: class_1799)

    private lateinit var cards: List<Card>
    private var cols = 3
    private var rows = 2

    /** Animation : tick du client (~20/s). */
    private var ticks = 0
    // Rewritten on every render pass by renderCards and read by the mouse press handler; -1 means
    // no card is under the cursor.
    private var hoveredIndex = -1
    // Set once the close notice has been sent, so a repeated close does not send it again.
    private var closeSent = false

    override fun method_25426() {
        super.method_25426()
        // Sorting by slot fixes the display order; an index into this list is the grid position
        // used by cardBounds and hoveredIndex.
        cards = payload.items.sortedBy { it.slot }.map { Card(it.itemKey, it.stack) }
        // One or two cards share a single row, three or four form two columns, five to nine use
        // three columns, and more use four.
        cols = when {
            cards.size <= 2 -> cards.size.coerceAtLeast(1)
            cards.size <= 4 -> 2
            cards.size <= 6 -> 3
            cards.size <= 9 -> 3
            else -> 4
        }
        // Ceiling division: with 5 cards and 3 columns, (5 + 2) / 3 = 2 rows.
        rows = (cards.size + cols - 1) / cols
    }

    /** Le jeu n'est pas mis en pause pendant l'affichage. */
    @Suppress("FunctionName")
    override fun method_25421(): Boolean = false

    override fun method_25393() {
        super.method_25393()
        // Animations read only this counter, so they advance at tick rate and not per frame.
        ticks++
    }

    /** Previent le serveur de la fermeture, une seule fois. */
    override fun method_25419() {
        // The Escape handler also lands here, so the flag makes sure only one CloseMenuPayload
        // goes out even if close runs twice.
        if (!closeSent) {
            closeSent = true
            ClientPlayNetworking.send(CloseMenuPayload(payload.menuId))
        }
        super.method_25419()
    }

    // Returns x, y, width and height of the grid, centered and pushed 14px down to make room for
    // the title bar; 3 by 2 cards give 232 by 172.
    private fun gridBounds(): IntArray {
        val gridW = cols * CARD_W + (cols - 1) * CARD_GAP
        val gridH = rows * CARD_H + (rows - 1) * CARD_GAP
        val x = (field_22789 - gridW) / 2
        val y = (field_22790 - gridH) / 2 + 14
        return intArrayOf(x, y, gridW, gridH)
    }

    // Returns only the top-left corner; index 4 with 3 columns is column 1, row 1, so ox + 80, oy
    // + 90.
    private fun cardBounds(index: Int): IntArray {
        val (ox, oy) = gridBounds()
        val col = index % cols
        val row = index / cols
        return intArrayOf(ox + col * (CARD_W + CARD_GAP), oy + row * (CARD_H + CARD_GAP))
    }

    @Suppress("FunctionName")
    override fun method_25394(guiGraphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        // Draw order matters because later fills cover earlier ones, so the backdrop must come
        // first.
        renderBackdrop(guiGraphics)
        renderTitle(guiGraphics)
        renderCards(guiGraphics, mouseX, mouseY)
        renderHint(guiGraphics)
    }

    /**
     * Backdrop rendu a la main : degrade sombre plein ecran.
     * Premier tick : on part d'un fond transparent puis on fade vers le sombre.
     */
    private fun renderBackdrop(guiGraphics: class_332) {
        // Fade-in rapide sur ~8 ticks (~0.4s).
        val fade = (ticks / 8f).coerceAtMost(1f)
        // Alpha rises from 0 at tick 0 to 235 at tick 8, with 117 at tick 4, so the backdrop never
        // becomes fully opaque.
        val alpha = (235 * fade).toInt().coerceIn(0, 255)
        guiGraphics.method_25296(0, 0, field_22789, field_22790, (alpha shl 24) or BACKDROP_TOP, (alpha shl 24) or BACKDROP_BOTTOM)
    }

    private fun renderTitle(guiGraphics: class_332) {
        val (ox, oy, gridW) = gridBounds()
        // Places the bar above the grid so that its bottom edge sits 10px above the grid top.
        val titleY = oy - TITLE_BAR_H - 10
        val tw = field_22793.method_27525(payload.title)

        // Halo cyan derriere, en pulse subtil.
        val pulse = (Math.sin(ticks * 0.08) * 0.25 + 0.75).toFloat()
        // The pulse swings between 0.5 and 1.0, so the glow alpha stays between 27 and 55 and the
        // clamp never triggers.
        val glowAlpha = (55 * pulse).toInt().coerceIn(0, 120)
        val glow = (glowAlpha shl 24) or GLOW_CYAN
        guiGraphics.method_25294(ox - 3, titleY - 3, ox + gridW + 3, titleY + TITLE_BAR_H + 3, glow)
        // Fond semi-opaque du titre.
        guiGraphics.method_25294(ox, titleY, ox + gridW, titleY + TITLE_BAR_H, TITLE_BG)
        // Bordure superieure bleue + ligne bleue semi-transparente dessous.
        guiGraphics.method_25294(ox, titleY, ox + gridW, titleY + 2, 0xFF_00_00_00.toInt() or ACCENT_BLUE)
        // Thin accent line along the bar's bottom pixel at partial alpha 0x99.
        guiGraphics.method_25294(ox, titleY + TITLE_BAR_H - 1, ox + gridW, titleY + TITLE_BAR_H, 0x99_00_00_00.toInt() or ACCENT_BLUE)
        // Centers the title horizontally within the grid width, 8px below the bar top.
        guiGraphics.method_51439(field_22793, payload.title, ox + (gridW - tw) / 2, titleY + 8, TEXT_WHITE, true)
    }

    private fun renderCards(guiGraphics: class_332, mouseX: Int, mouseY: Int) {
        // Resetting first means a cursor outside every card leaves -1. Hover ranges include the
        // right and bottom edge, one pixel past the card, which still falls inside the 8px gap.
        hoveredIndex = -1
        for (i in cards.indices) {
            val (cx, cy) = cardBounds(i)
            val hovered = mouseX in cx..(cx + CARD_W) && mouseY in cy..(cy + CARD_H)
            if (hovered) hoveredIndex = i
            drawCard(guiGraphics, cards[i], cx, cy, hovered)
        }
    }

    private fun drawCard(
        guiGraphics: class_332, card: Card,
        cx: Int, cy: Int, hovered: Boolean,
    ) {
        // Halo doux au survol autour de la carte.
        if (hovered) {
            val pulse = (Math.sin(ticks * 0.2) * 0.2 + 0.8).toFloat()
            // This pulse runs faster than the title's (0.2 against 0.08 per tick) and keeps alpha
            // between 66 and 110.
            val glow = (110 * pulse).toInt().coerceIn(0, 180)
            guiGraphics.method_25294(
                cx - 4, cy - 4, cx + CARD_W + 4, cy + CARD_H + 4,
                (glow shl 24) or GLOW_CYAN,
            )
        }
        // Fond de la case.
        guiGraphics.method_25294(cx, cy, cx + CARD_W, cy + CARD_H, if (hovered) CARD_BG_HOVER else CARD_BG)
        // Bordure 1px.
        val borderColor = if (hovered) 0xFF_00_00_00.toInt() or ACCENT_BLUE else CARD_BORDER
        // Four 1px strips along the top, bottom, left and right edges.
        guiGraphics.method_25294(cx, cy, cx + CARD_W, cy + 1, borderColor)
        guiGraphics.method_25294(cx, cy + CARD_H - 1, cx + CARD_W, cy + CARD_H, borderColor)
        guiGraphics.method_25294(cx, cy, cx + 1, cy + CARD_H, borderColor)
        guiGraphics.method_25294(cx + CARD_W - 1, cy, cx + CARD_W, cy + CARD_H, borderColor)
        // Liseré haut bleu pour signature visuelle.
        guiGraphics.method_25294(cx, cy, cx + CARD_W, cy + 3, 0xFF_00_00_00.toInt() or ACCENT_BLUE)

        // Pseudo-3D : rendu a plat dans le GUI, bloc scale au centre de la case.
        val scale = 1.4f
        // 16 * 1.4 = 22.4 truncates to 22, so iconX = cx + 25 centers the icon in the 72px card.
        val iconPx = (16 * scale).toInt()
        val iconX = cx + (CARD_W - iconPx) / 2
        val iconY = cy + 12
        val pose = guiGraphics.method_51448()
        // Push, move to the icon center, scale, then shift back by 8 (half of the 16px item) so
        // the item stays centered; the pop restores the unscaled pose for the text that follows.
        pose.method_22903()
        pose.method_46416((iconX + iconPx / 2).toFloat(), (iconY + iconPx / 2).toFloat(), 0f)
        pose.method_22905(scale, scale, 1f)
        pose.method_46416(-8f, -8f, 0f)
        guiGraphics.method_51427(card.stack, 0, 0)
        pose.method_22909()

        // Nom : CUSTOM_NAME s'il existe, sinon nom d'affichage de l'item.
        val nameComp = card.stack.method_57824(class_9334.field_49631) ?: card.stack.method_7964()
        val titleY = cy + CARD_H - 24
        val twRaw = field_22793.method_27525(nameComp)
        val maxW = 60
        if (twRaw > maxW) {
            var s = nameComp.string
            // Drops trailing characters until the text plus the ellipsis fits in 60px; if nothing
            // fits, only the ellipsis remains.
            while (s.isNotEmpty() && field_22793.method_1727("$s\u2026") > maxW) s = s.dropLast(1)
            val txt = "$s\u2026"
            val tw = field_22793.method_1727(txt)
            guiGraphics.method_51433(field_22793, txt, cx + (CARD_W - tw) / 2, titleY, TEXT_WHITE, true)
        } else {
            guiGraphics.method_51439(field_22793, nameComp, cx + (CARD_W - twRaw) / 2, titleY, TEXT_WHITE, true)
        }

        // 1ere ligne de lore (premiere ligne non vide), sinon ignoree.
        val firstLore = card.stack.method_57824(class_9334.field_49632)?.comp_2400()
            ?.firstOrNull { it.string.isNotBlank() }
        if (firstLore != null) {
            val subY = titleY + 10
            val sraw = firstLore.string
            var s = sraw
            val maxSubW = 60
            // The loop runs only while the full lore is wider than 60px; otherwise s stays equal
            // to sraw and is drawn without an ellipsis.
            while (field_22793.method_1727(sraw) > maxSubW && s.isNotEmpty() && field_22793.method_1727("$s\u2026") > maxSubW) s = s.dropLast(1)
            val sub = if (s == sraw) sraw else "$s\u2026"
            val sw = field_22793.method_1727(sub)
            guiGraphics.method_51433(field_22793, sub, cx + (CARD_W - sw) / 2, subY, TEXT_DIM, true)
        }
    }

    private fun renderHint(guiGraphics: class_332) {
        // Drawn centered, 14px above the bottom edge.
        val hint = "Échap pour fermer"
        val hw = field_22793.method_1727(hint)
        guiGraphics.method_51433(field_22793, hint, (field_22789 - hw) / 2, field_22790 - 14, TEXT_DIM, true)
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Uses the index recorded by the last render, not mouseX or mouseY.
        val idx = hoveredIndex
        if (idx in cards.indices) {
            val card = cards[idx]
            val click = when (button) {
                // Shift changes only left and right clicks; the middle button ignores it, and any
                // other button counts as a plain left click.
                GLFW.GLFW_MOUSE_BUTTON_LEFT -> if (method_25442()) MenuClickPayload.CLICK_SHIFT_LEFT else MenuClickPayload.CLICK_LEFT
                GLFW.GLFW_MOUSE_BUTTON_RIGHT -> if (method_25442()) MenuClickPayload.CLICK_SHIFT_RIGHT else MenuClickPayload.CLICK_RIGHT
                GLFW.GLFW_MOUSE_BUTTON_MIDDLE -> MenuClickPayload.CLICK_MIDDLE
                else -> MenuClickPayload.CLICK_LEFT
            }
            clickSender(card.itemKey, click)
            // On ne ferme pas l'ecran apres le clic.
            return true
        }
        // A press that is not on a card goes to the base handler.
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Routing Escape through the close method makes sure the server gets the close notice.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            method_25419()
            return true
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    companion object {
        private const val CARD_W = 72
        private const val CARD_H = 82
        private const val CARD_GAP = 8
        private const val TITLE_BAR_H = 24

        // Couleurs RGB du degrade de fond, l'alpha est ajoute au rendu.
        private const val BACKDROP_TOP = 0x00_05_05_0A
        private const val BACKDROP_BOTTOM = 0x00_00_00_00

        /**
         * RGB only; callers OR in an alpha byte, for example 0xFF or 0x99 for the accent. The
         * constants below already carry their own alpha.
         */
        private const val GLOW_CYAN = 0x00_00_E0_FF
        private const val ACCENT_BLUE = 0x00_00_BF_FF
        private const val TITLE_BG = 0xEE_0A_15_20.toInt()
        private const val CARD_BG = 0xFF_0B_14_22.toInt()
        private const val CARD_BG_HOVER = 0xFF_11_26_3D.toInt()
        private const val CARD_BORDER = 0xFF_1A_2A_3A.toInt()
        private const val TEXT_WHITE = 0xFF_EA_F4_FF.toInt()
        private const val TEXT_DIM = 0xFF_9B_B3_C7.toInt()
    }
}
