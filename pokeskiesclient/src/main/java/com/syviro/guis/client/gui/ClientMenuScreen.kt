/*
 * Builds a client-side chest-style menu from an OpenClientMenuPayload and reports clicks and
 * closing back through two sender callbacks. By default these send MenuClickPayload and
 * CloseMenuPayload tagged with the payload's menuId. Initialisation splits the payload items into
 * a grid of cells and a row of tabs. Each render pass lays both out from gridOrigin, draws them
 * and records which slot or tab is under the mouse. Mouse clicks and tooltips then act on that
 * recorded hover state, and closing sends the close notice at most once per screen.
 */
package com.syviro.guis.client.gui

import com.syviro.guis.network.CloseMenuPayload
import com.syviro.guis.network.MenuClickPayload
import com.syviro.guis.network.OpenClientMenuPayload
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_1799
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_9334
import org.lwjgl.glfw.GLFW

@Environment(EnvType.CLIENT)
class ClientMenuScreen(
    private val payload: OpenClientMenuPayload,
    private val clickSender: (itemKey: String, clickType: Int) -> Unit = { key, click ->
        ClientPlayNetworking.send(MenuClickPayload(payload.menuId, key, click))
    },
    private val closeSender: () -> Unit = {
        ClientPlayNetworking.send(CloseMenuPayload(payload.menuId))
    },
) : class_437(payload.title) {

    // Layout sizes are in GUI units. Slots are SLOT_SIZE apart but only SLOT_INNER wide, leaving a
    // two-unit gutter, and the grid has GRID_PAD on every side.
    companion object {
        private const val COLS = 9
        private const val SLOT_SIZE = 18
        private const val SLOT_INNER = 16
        private const val GRID_PAD = 8
        private const val TITLE_BAR_H = 28

        // Discriminant des items tab : comp_2382 == TAB_CMD
        private const val TAB_CMD = 100080
        private const val TAB_H = 22
        private const val TAB_GAP = 4
        private const val TAB_BAR_PAD_BOTTOM = 10  // espace entre tabs et grille

        // ── Palette (ARGB) ────────────────────────────────────────────────
        private const val BACKDROP_TOP     = 0x00_05_05_0A
        /**
         * Both backdrop colours carry a zero alpha byte; renderBackdrop ORs in a fading alpha.
         */
        private const val BACKDROP_BOTTOM  = 0x00_00_00_00
        /**
         * Zero alpha here as well: the glow code ORs in a pulsing alpha each frame.
         */
        private const val GLOW_CYAN        = 0x00_00_E0_FF
        private const val ACCENT_BLUE      = 0x00_00_BF_FF
        private const val TITLE_BG         = 0xEE_0A_15_20.toInt()
        private const val GRID_BG          = 0xEE_08_10_18.toInt()
        private const val SLOT_BORDER      = 0xFF_1A_2A_3A.toInt()
        private const val SLOT_INNER_BG    = 0xFF_05_0B_12.toInt()
        private const val HOVER_OVERLAY    = 0x60_EA_F4_FF
        private const val TEXT_WHITE       = 0xFF_EA_F4_FF.toInt()
        private const val TEXT_DIM         = 0xFF_9B_B3_C7.toInt()

        // Tabs
        private const val TAB_BG           = 0xFF_0E_1A_2B.toInt()
        private const val TAB_BG_HOVER     = 0xFF_11_26_3D.toInt()
        private const val TAB_BG_ACTIVE    = 0xFF_1A_3A_5A.toInt()
    }

    // Payload rows are clamped to 1..6, so the grid has 9 to 54 cells; a payload asking for 0 rows
    // gets one row.
    private val rows = payload.rows.coerceIn(1, 6)
    // Indexed by slot number, row-major, with null for an empty slot. It is only allocated in
    // method_25426, so the render and click methods need that to have run first.
    private lateinit var cells: Array<Cell?>
    private var tabs: List<Tab> = emptyList()
    private var ticks = 0
    // Both hover indices are reset and recomputed by each render pass, then read by the tooltip
    // and click handlers; -1 means nothing is hovered.
    private var hoveredSlot = -1
    private var hoveredTab  = -1  // index dans tabs, -1 = aucun
    // Guards closeSender so the close is reported once even if method_25419 runs more than once,
    // for example after Escape.
    private var closeSent = false

    val menuId: String get() = payload.menuId

    override fun method_25426() {
        super.method_25426()
        // Cells and tabs are rebuilt from scratch each time this runs, so repeated initialisation
        // does not duplicate tabs.
        cells = arrayOfNulls(rows * COLS)
        val tabList = mutableListOf<Tab>()

        for (item in payload.items) {
            // Items whose slot lies outside the clamped grid are dropped; with 3 rows, slot 27 and
            // above are ignored.
            if (item.slot < 0 || item.slot >= cells.size) continue

            // Détection d'un item tab : comp_2382 == TAB_CMD (et le slot
            // est dans la première ligne).
            val data = item.stack.method_57824(class_9334.field_49637)
            // Only first-row slots 0..8 can hold tabs, so an item carrying TAB_CMD in slot 9 or
            // below becomes an ordinary cell. A tab's slot stays empty in the grid, and tabs keep
            // payload order rather than slot order.
            val isTab = data?.comp_2382() == TAB_CMD && item.slot in 0 until COLS

            if (isTab) {
                val displayName = item.stack.method_57824(class_9334.field_49631)?.string
                    ?: item.stack.method_7964().string
                // Le tab actif porte › ou ‹ dans son nom
                val isActive = displayName.contains("›") || displayName.contains("‹")
                tabList += Tab(item.stack, item.itemKey, isActive)
            } else {
                // If two items share a slot, the later one in the payload replaces the earlier.
                cells[item.slot] = Cell(item.stack, item.itemKey)
            }
        }
        tabs = tabList
    }

    // Returning false keeps the game running rather than paused while the menu is open.
    override fun method_25421(): Boolean = false

    // ticks drives the backdrop fade-in and every glow pulse.
    override fun method_25393() { super.method_25393(); ticks++ }

    override fun method_25419() {
        // The flag is set before calling closeSender, so a close triggered again from inside it
        // cannot send twice.
        if (!closeSent) { closeSent = true; closeSender() }
        super.method_25419()
    }

    // ── Layout ──────────────────────────────────────────────────────────────

    private fun gridOrigin(): IntArray {
        // gridW is 8*2 + 9*18 = 178; with 3 rows gridH is 16 + 54 = 70.
        val gridW = GRID_PAD * 2 + COLS * SLOT_SIZE
        val gridH = GRID_PAD * 2 + rows * SLOT_SIZE
        val x = (field_22789 - gridW) / 2
        // Laisse de la place pour la barre de tabs au-dessus si présente
        val tabOffset = if (tabs.isNotEmpty()) TAB_H + TAB_BAR_PAD_BOTTOM else 0
        // Grid and tab bar are centred together, nudged down 6, with the grid below the bar. On a
        // 400x300 screen with tabs and 3 rows: x = (400-178)/2 = 111 and y = (300-70-32)/2 + 6 +
        // 32 = 137. Without tabs, y = 115 + 6 = 121.
        val y = (field_22790 - gridH - tabOffset) / 2 + 6 + tabOffset
        return intArrayOf(x, y, gridW, gridH)
    }

    // Returns a slot's top-left corner; index 10 is column 1, row 1, so it sits at ox+26, oy+26.
    private fun slotBounds(index: Int): IntArray {
        val (ox, oy) = gridOrigin()
        val col = index % COLS
        val row = index / COLS
        val px = ox + GRID_PAD + col * SLOT_SIZE
        val py = oy + GRID_PAD + row * SLOT_SIZE
        return intArrayOf(px, py)
    }

    private fun tabBarBounds(): IntArray {
        if (tabs.isEmpty()) return intArrayOf(0, 0, 0, 0)
        val (ox, oy, gridW) = gridOrigin()
        val barW = gridW
        val barX = ox
        // The bar spans the grid width and ends TAB_BAR_PAD_BOTTOM above the grid top; with oy =
        // 137 it starts at 105.
        val barY = oy - TAB_H - TAB_BAR_PAD_BOTTOM
        return intArrayOf(barX, barY, barW, TAB_H)
    }

    private fun tabBounds(index: Int): IntArray {
        val (bx, by, bw) = tabBarBounds()
        // coerceAtLeast(1) keeps the division below away from zero when there are no tabs.
        val n = tabs.size.coerceAtLeast(1)
        val totalGap = TAB_GAP * (n - 1)
        // Integer division can leave a few units unused at the right. With width 178 and 3 tabs,
        // tabW = (178-8)/3 = 56, the tabs start at +0, +60 and +120, and the last ends at 176.
        val tabW = (bw - totalGap) / n
        val x = bx + index * (tabW + TAB_GAP)
        return intArrayOf(x, by, tabW, TAB_H)
    }

    // ── Rendering ────────────────────────────────────────────────────────────

    override fun method_25394(guiGraphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        // Order matters: renderTabs and renderGrid set hoveredTab and hoveredSlot, and the tooltip
        // drawn last reads them and lands above everything else.
        renderBackdrop(guiGraphics)
        renderTitle(guiGraphics)
        renderTabs(guiGraphics, mouseX, mouseY)
        renderGrid(guiGraphics, mouseX, mouseY)
        renderHint(guiGraphics)
        renderHoverTooltip(guiGraphics, mouseX, mouseY)
    }

    private fun renderHint(guiGraphics: class_332) {
        val (ox, oy, gridW, gridH) = gridOrigin()
        val hint = "Échap pour fermer"
        // The hint is centred under the grid, 22 units below its bottom edge.
        val hw = field_22793.method_1727(hint)
        guiGraphics.method_51433(field_22793, hint, ox + (gridW - hw) / 2, oy + gridH + 22, TEXT_DIM, true)
    }

    private fun renderBackdrop(guiGraphics: class_332) {
        // Fades in over the first 8 ticks: at tick 4 fade is 0.5 and alpha is 117, and from tick 8
        // on it holds at 235.
        val fade = (ticks.toFloat() / 8f).coerceAtMost(1f)
        val alpha = (fade * 235).toInt().coerceIn(0, 255)
        guiGraphics.method_25296(0, 0, field_22789, field_22790,
            (alpha shl 24) or BACKDROP_TOP, (alpha shl 24) or BACKDROP_BOTTOM)
    }

    private fun renderTitle(guiGraphics: class_332) {
        val (ox, oy, gridW, _) = gridOrigin()
        val tabOffset = if (tabs.isNotEmpty()) TAB_H + TAB_BAR_PAD_BOTTOM else 0
        // The title bar sits above the tab bar when there is one, with 4 units of space; with oy =
        // 137 and tabs, titleY = 137 - 32 - 28 - 4 = 73.
        val titleY = oy - tabOffset - TITLE_BAR_H - 4

        val text = payload.title
        val tw = field_22793.method_27525(text)

        // pulse swings between 0.5 and 1.0, so glowAlpha ranges from 27 to 55.
        val pulse = ((Math.sin(ticks * 0.08).toFloat() * 0.25f) + 0.75f)
        val glowAlpha = (pulse * 55).toInt().coerceIn(0, 120)
        // The glow is 3 units larger on each side and drawn first, so the bar body covers its
        // centre and leaves a halo.
        guiGraphics.method_25294(ox - 3, titleY - 3, ox + gridW + 3, titleY + TITLE_BAR_H + 3,
            (glowAlpha shl 24) or GLOW_CYAN)

        guiGraphics.method_25294(ox, titleY, ox + gridW, titleY + TITLE_BAR_H, TITLE_BG)
        guiGraphics.method_25294(ox, titleY, ox + gridW, titleY + 2, 0xFF_00_BF_FF.toInt())
        guiGraphics.method_25294(ox, titleY + TITLE_BAR_H - 1, ox + gridW, titleY + TITLE_BAR_H, 0x99_00_BF_FF.toInt())

        guiGraphics.method_51439(field_22793, text,
            ox + (gridW - tw) / 2, titleY + 10, TEXT_WHITE, true)
    }

    /**
     * Rend la barre de tabs horizontalement au-dessus de la grille. Chaque tab
     * est un rectangle cliquable avec son nom centré. Le tab actif est mis en
     * évidence avec une bordure cyan et un fond légèrement éclairci.
     */
    private fun renderTabs(guiGraphics: class_332, mouseX: Int, mouseY: Int) {
        // Reset before the early return so a screen without tabs never keeps an old hovered tab.
        hoveredTab = -1
        if (tabs.isEmpty()) return

        for (i in tabs.indices) {
            val tab = tabs[i]
            val (tx, ty, tw, th) = tabBounds(i)
            // Bounds are inclusive at both ends; the 4-unit gap keeps neighbouring tabs from
            // matching the same point.
            val hovered = mouseX in tx..(tx + tw) && mouseY in ty..(ty + th)
            if (hovered) hoveredTab = i

            // Active styling wins over hover, so hovering the active tab changes nothing.
            val baseBg = when {
                tab.isActive -> TAB_BG_ACTIVE
                hovered -> TAB_BG_HOVER
                else -> TAB_BG
            }
            guiGraphics.method_25294(tx, ty, tx + tw, ty + th, baseBg)

            // Bordure : accent si actif ou hover, SLOT_BORDER sinon
            val border = when {
                tab.isActive -> 0xFF_00_BF_FF.toInt()
                hovered -> 0xFF_00_BF_FF.toInt()
                else -> SLOT_BORDER
            }
            guiGraphics.method_25294(tx, ty, tx + tw, ty + 1, border)
            guiGraphics.method_25294(tx, ty + th - 1, tx + tw, ty + th, border)
            guiGraphics.method_25294(tx, ty, tx + 1, ty + th, border)
            guiGraphics.method_25294(tx + tw - 1, ty, tx + tw, ty + th, border)

            // Ligne accent cyan en dessous du tab actif
            if (tab.isActive) {
                guiGraphics.method_25294(tx, ty + th - 2, tx + tw, ty + th, 0xFF_00_E0_FF.toInt())
            } else if (hovered) {
                // Halo cyan subtle au hover
                val pulse = (Math.sin(ticks * 0.2).toFloat() * 0.2f + 0.8f)
                // This pulse runs faster and between 0.6 and 1.0, giving glow alpha 36 to 60,
                // drawn over the tab after its border.
                val glowA = (pulse * 60).toInt().coerceIn(0, 120)
                guiGraphics.method_25294(tx - 2, ty - 2, tx + tw + 2, ty + th + 2,
                    (glowA shl 24) or GLOW_CYAN)
            }

            // Texte centré — si trop long, on réduit la taille avec un scale.
            val rawName = (tab.stack.method_57824(class_9334.field_49631)?.string
                ?: tab.stack.method_7964().string).trim()
            // Strip les décorations éventuelles ("› ... ‹") pour le label propre
            val cleanName = rawName.removePrefix("› ").removeSuffix(" ‹").trim()
            val textW = field_22793.method_1727(cleanName)
            val maxTextW = tw - 8  // marge 4px de chaque côté
            // safeTextW keeps the scale division away from zero for an empty label.
            val safeTextW = textW.coerceAtLeast(1)
            // Text wider than the tab minus 8 is scaled down but never below 0.6. With tw = 56, a
            // 60-wide name gets 48/60 = 0.8, while a 100-wide name is drawn at 0.6.
            val scale = if (safeTextW > maxTextW)
                (maxTextW.toFloat() / safeTextW).coerceIn(0.6f, 1.0f) else 1f
            val textColor = when {
                tab.isActive -> 0xFF_00_E0_FF.toInt()
                hovered -> 0xFF_00_BF_FF.toInt()
                else -> TEXT_WHITE
            }
            val pose = guiGraphics.method_51448()
            // The transform is pushed and popped around each label so its scale does not affect
            // later drawing.
            pose.method_22903()
            val cx = tx + tw / 2f
            val cy = ty + th / 2f
            pose.method_46416(cx, cy, 0f)
            pose.method_22905(scale, scale, 1f)
            // Translating to the tab centre, scaling, then shifting back by half the unscaled
            // width and 4 units up keeps the label centred at any scale.
            pose.method_46416(-safeTextW / 2f, -4f, 0f)
            guiGraphics.method_51433(field_22793, cleanName, 0, 0, textColor, true)
            pose.method_22909()
        }
    }

    private fun renderGrid(guiGraphics: class_332, mouseX: Int, mouseY: Int) {
        hoveredSlot = -1
        val (ox, oy, gridW, gridH) = gridOrigin()

        val pulse = ((Math.sin(ticks * 0.08).toFloat() * 0.25f) + 0.75f)
        val glowAlpha = (pulse * 70).toInt().coerceIn(0, 140)
        guiGraphics.method_25294(ox - 4, oy - 4, ox + gridW + 4, oy + gridH + 4,
            (glowAlpha shl 24) or GLOW_CYAN)

        guiGraphics.method_25294(ox, oy, ox + gridW, oy + gridH, GRID_BG)
        guiGraphics.method_25294(ox, oy, ox + gridW, oy + 1, 0xBB_00_BF_FF.toInt())
        guiGraphics.method_25294(ox, oy + gridH - 1, ox + gridW, oy + gridH, 0x66_00_BF_FF)

        // All slot backgrounds are drawn in a first pass, so the hover outline, which reaches one
        // unit beyond a slot, is not painted over by a neighbour's background.
        for (i in cells.indices) {
            val (sx, sy) = slotBounds(i)
            guiGraphics.method_25294(sx, sy, sx + SLOT_INNER, sy + SLOT_INNER, SLOT_BORDER)
            guiGraphics.method_25294(sx + 1, sy + 1, sx + SLOT_INNER - 1, sy + SLOT_INNER - 1, SLOT_INNER_BG)
        }

        for (i in cells.indices) {
            val cell = cells[i] ?: continue
            val (sx, sy) = slotBounds(i)

            // Only filled cells can become hoveredSlot, so empty slots never show a tooltip or
            // take a click. The inclusive range covers 17 units, which stays within the 18-unit
            // pitch.
            val hovered = mouseX in sx..(sx + SLOT_INNER) && mouseY in sy..(sy + SLOT_INNER)
            if (hovered) {
                hoveredSlot = i
                // A cyan square one unit larger, then the inner background and overlay on top,
                // leaves a one-unit cyan ring.
                guiGraphics.method_25294(sx - 1, sy - 1, sx + SLOT_INNER + 1, sy + SLOT_INNER + 1, 0xFF_00_BF_FF.toInt())
                guiGraphics.method_25294(sx, sy, sx + SLOT_INNER, sy + SLOT_INNER, SLOT_INNER_BG)
                guiGraphics.method_25294(sx, sy, sx + SLOT_INNER, sy + SLOT_INNER, HOVER_OVERLAY)
            }

            guiGraphics.method_51427(cell.stack, sx, sy)
            guiGraphics.method_51431(field_22793, cell.stack, sx, sy)
        }
    }

    private fun renderHoverTooltip(guiGraphics: class_332, mouseX: Int, mouseY: Int) {
        val slot = hoveredSlot
        // A hovered slot takes precedence over a hovered tab. Both tooltips use the stack's
        // tooltip lines plus its optional tooltip image.
        if (slot >= 0) {
            val cell = cells.getOrNull(slot) ?: return
            guiGraphics.method_51437(
                field_22793,
                class_437.method_25408(class_310.method_1551(), cell.stack),
                cell.stack.method_32347(),
                mouseX, mouseY
            )
            return
        }
        val tabIdx = hoveredTab
        if (tabIdx >= 0) {
            val tab = tabs.getOrNull(tabIdx) ?: return
            guiGraphics.method_51437(
                field_22793,
                class_437.method_25408(class_310.method_1551(), tab.stack),
                tab.stack.method_32347(),
                mouseX, mouseY
            )
        }
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Uses the hover state from the last render instead of testing mouseX and mouseY again, so
        // a click hits what was highlighted.
        val slot = hoveredSlot
        if (slot >= 0) {
            val cell = cells[slot]
            if (cell != null) {
                send(cell.itemKey, button)
                return true
            }
        }
        val tabIdx = hoveredTab
        if (tabIdx >= 0) {
            val tab = tabs[tabIdx]
            if (!tab.isActive) {
                // Ne pas envoyer de clic si c'est déjà le tab actif
                send(tab.itemKey, button)
            }
            // A click on the active tab is still consumed so it never reaches the default handler.
            return true
        }
        // Clicks outside cells and tabs fall through to the default screen handling.
        return super.method_25402(mouseX, mouseY, button)
    }

    private fun send(itemKey: String, mouseButton: Int) {
        // Shift turns left and right clicks into their shift variants. Middle ignores shift, and
        // any other button is sent as a plain left click.
        val click = when (mouseButton) {
            GLFW.GLFW_MOUSE_BUTTON_LEFT -> if (class_437.method_25442()) MenuClickPayload.CLICK_SHIFT_LEFT else MenuClickPayload.CLICK_LEFT
            GLFW.GLFW_MOUSE_BUTTON_RIGHT -> if (class_437.method_25442()) MenuClickPayload.CLICK_SHIFT_RIGHT else MenuClickPayload.CLICK_RIGHT
            GLFW.GLFW_MOUSE_BUTTON_MIDDLE -> MenuClickPayload.CLICK_MIDDLE
            else -> MenuClickPayload.CLICK_LEFT
        }
        clickSender(itemKey, click)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Escape goes through method_25419 so the close notice is sent, and returning true stops
        // further key handling.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) { method_25419(); return true }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    // Pairs the displayed stack with the key sent back in click payloads.
    private data class Cell(val stack: class_1799, val itemKey: String)

    /**
     * Représentation d'un tab dans la barre horizontale. [isActive] correspond
     * aux tabs dont le nom contient "›" ou "‹".
     */
    private data class Tab(val stack: class_1799, val itemKey: String, val isActive: Boolean)
}
