/*
 * Shows a client-side cosmetics picker built from an OpenCosmeticsPayload: a category sidebar on
 * the left, a paged grid of items in the middle, a spinning player preview on the right and
 * Equip/Remove buttons in a footer. computeLayout sets the panel geometry from the screen size
 * when the init hook runs. On every frame the render methods run in a fixed order that both draws
 * and records hover state (slot, tab, page arrows, footer buttons). The click handler reads only
 * that recorded state, so input acts on whatever the last frame drew under the cursor. Equip and
 * unequip requests go to the server as CosmeticActionPayload, and the screen's own copy of the
 * data changes only when updatePayload supplies a new payload.
 */
package com.syviro.cosmetics.client.gui

import com.syviro.cosmetics.network.CosmeticActionPayload
import com.syviro.cosmetics.network.OpenCosmeticsPayload
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_1299
import net.minecraft.class_1304
import net.minecraft.class_1531
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_490
import org.joml.Quaternionf
import org.joml.Vector3f
import org.lwjgl.glfw.GLFW
import java.util.Optional
import kotlin.math.min
import kotlin.math.sin

// ---------------------------------------------------------------------------
// Screen
// ---------------------------------------------------------------------------

@Environment(EnvType.CLIENT)
class CosmeticsSelectorScreen(
    private var payload: OpenCosmeticsPayload,
) : class_437(class_2561.method_43470(payload.title)) {

    override fun method_25421() = false

    // ---- Layout computed in init() ----
    private var panelW = 0
    private var panelH = 0
    private var sidebarW = 0
    private var previewW = 0
    private var gridCols = 4
    private var gridRows = 4
    /**
     * Derived on each read rather than stored: with the default 4x4 grid a page holds 16 items,
     * and the count changes whenever computeLayout picks new gridCols or gridRows.
     */
    private val itemsPerPage get() = gridCols * gridRows
    /**
     * Top-left corner of the centered panel; the sidebar, grid, preview and footer are all placed
     * relative to px and py.
     */
    private var px = 0
    private var py = 0

    // Equipment slot a cosmetic category is previewed in, or null if it has none
    private fun equipmentSlotFor(category: String): class_1304? = when (category) {
        "HAT", "HELMET", "HAT_BODY_COSMETIC" -> class_1304.field_6169
        "CHESTPLATE", "CHESTPLATE_BODY_COSMETIC" -> class_1304.field_6174
        "LEGGINGS", "LEGGINGS_BODY_COSMETIC" -> class_1304.field_6172
        "BOOTS", "BOOTS_BODY_COSMETIC" -> class_1304.field_6166
        else -> null
    }

    override fun method_25426() {
        super.method_25426()
        // Recomputes the layout from field_22789 and field_22790 each time this hook runs, after
        // super.
        computeLayout()
    }

    /**
     * Worked example for a 400x300 screen: panelW 272, panelH 216, grid area 128 px wide and 140
     * px tall, so 6 columns and 7 rows clamped to 5; px = 64, py = 42. On a screen narrower than
     * 260 px the minimum width makes px negative and the panel extends past both edges.
     */
    private fun computeLayout() {
        panelW = (field_22789 * 0.68f).toInt().coerceIn(260, 380)
        panelH = (field_22790 * 0.72f).toInt().coerceIn(180, 260)
        sidebarW = 58
        previewW = 70
        val gridAreaW = panelW - sidebarW - previewW - 16
        // Each slot takes SLOT_SIZE + SLOT_GAP = 20 px except the last, which needs no trailing
        // gap, so one gap is added to the area before dividing: (128 + 2) / 20 = 6.
        gridCols = ((gridAreaW + SLOT_GAP) / (SLOT_SIZE + SLOT_GAP)).coerceIn(3, 6)
        val gridAreaH = panelH - TITLE_BAR_H - FOOTER_H - 26
        gridRows = ((gridAreaH + SLOT_GAP) / (SLOT_SIZE + SLOT_GAP)).coerceIn(2, 5)
        px = (field_22789 - panelW) / 2
        py = (field_22790 - panelH) / 2
    }

    // ---- State ----
    private var currentCategory = Category.ALL
    private var currentPage = 0
    /**
     * -1 means no filled slot is under the cursor; otherwise this is an index into the current
     * page, not into the full list.
     */
    private var hoveredSlot = -1
    /**
     * Index into Category.entries in declaration order, or -1 when no tab is hovered.
     */
    private var hoveredCategory = -1
    private var hoveredEquip = false
    private var hoveredRemove = false
    private var hoveredPrev = false
    private var hoveredNext = false
    private var selectedCosmetic: OpenCosmeticsPayload.CosmeticEntry? = null
    /**
     * Grows by 0.8 on every frame the preview is drawn and is never wrapped, so the spin speed
     * follows the frame rate rather than ticks.
     */
    private var playerRotation = 0f
    /**
     * Counts calls to the tick hook since the screen was created; drives the fade-in, the pulses
     * and the double-click window.
     */
    private var ticks = 0
    /**
     * Starting at -100 keeps the first click from ever counting as a double click, since ticks
     * minus -100 is at least 100.
     */
    private var lastClickTick = -100
    private var lastClickSlot = -1
    /**
     * Created lazily the first time a body cosmetic is previewed, then reused for as long as the
     * screen lives.
     */
    private var previewArmorStand: class_1531? = null

    /**
     * ALL has an empty type set and is special-cased in filteredCosmetics; every other entry
     * matches a cosmetic's category string exactly. The sidebar draws tabs in declaration order,
     * which is also the order hoveredCategory indexes.
     */
    @Environment(EnvType.CLIENT)
    private enum class Category(val label: String, val types: Set<String>) {
        ALL("Tout", emptySet()),
        HAT("Chapeaux", setOf("HAT", "HAT_BODY_COSMETIC", "HELMET")),
        /**
         * BODY_COSMETIC appears only here, while the *_BODY_COSMETIC variants belong to the armor
         * tabs, so each listed category string matches at most one tab; unlisted strings show only
         * under ALL.
         */
        BODY("Ailes/Sacs", setOf("BODY_COSMETIC")),
        CHESTPLATE("Plastron", setOf("CHESTPLATE", "CHESTPLATE_BODY_COSMETIC")),
        LEGGINGS("Jambieres", setOf("LEGGINGS", "LEGGINGS_BODY_COSMETIC")),
        BOOTS("Bottes", setOf("BOOTS", "BOOTS_BODY_COSMETIC")),
    }

    // ---- Filtered list ----
    private fun filteredCosmetics(): List<OpenCosmeticsPayload.CosmeticEntry> {
        // Recomputed on every call, and totalPages and pagedItems each call it, so it runs several
        // times per frame.
        return if (currentCategory == Category.ALL) payload.cosmetics
        else payload.cosmetics.filter { currentCategory.types.contains(it.category) }
    }

    private fun totalPages(): Int {
        val items = filteredCosmetics()
        // Ceiling division, e.g. 17 items at 16 per page gives (17 + 15) / 16 = 2. An empty list
        // still reports one page, so the indicator reads 1/1 and clamping currentPage to
        // 0..total-1 stays a valid range.
        return if (items.isEmpty()) 1 else ((items.size + itemsPerPage - 1) / itemsPerPage)
    }

    private fun pagedItems(): List<OpenCosmeticsPayload.CosmeticEntry> {
        val items = filteredCosmetics()
        // Example: 20 items at 16 per page on page 1 gives start 16 and end min(20, 32) = 20, so 4
        // items.
        val start = currentPage * itemsPerPage
        val end = min(items.size, start + itemsPerPage)
        // If currentPage points past the list, start is at or beyond the size and an empty page is
        // returned instead of an out-of-range subList.
        return if (start < items.size) items.subList(start, end) else emptyList()
    }

    override fun method_25393() {
        super.method_25393()
        // The only place ticks advances; every fade, pulse and the double-click window are
        // measured in these steps.
        ticks++
    }

    /**
     * Swaps in fresh data without rebuilding the screen; the category filter is kept as it is.
     */
    fun updatePayload(newPayload: OpenCosmeticsPayload) {
        payload = newPayload
        val sel = selectedCosmetic
        if (sel != null) {
            // Re-resolves the selection by id so the preview and buttons see the new equipped and
            // locked flags; it becomes null if that id is no longer in the list.
            selectedCosmetic = payload.cosmetics.firstOrNull { it.id == sel.id }
        }
        // The new list may be shorter, so the page is clamped; totalPages is at least 1, which
        // keeps the range non-empty.
        currentPage = currentPage.coerceIn(0, totalPages() - 1)
    }

    // ---- Rendering ----

    override fun method_25394(guiGraphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        // Order matters: later steps paint over earlier ones, so the tooltip comes last to sit on
        // top. The sidebar, grid, navigation and footer each reset and then set their own hover
        // flags, which the next mouse click reads.
        renderBackdrop(guiGraphics)
        renderPanel(guiGraphics)
        renderTitle(guiGraphics)
        renderSidebar(guiGraphics, mouseX, mouseY)
        renderGrid(guiGraphics, mouseX, mouseY)
        renderNavigation(guiGraphics, mouseX, mouseY)
        renderPreview(guiGraphics)
        renderFooter(guiGraphics, mouseX, mouseY)
        renderTooltip(guiGraphics, mouseX, mouseY)
    }

    private fun renderBackdrop(guiGraphics: class_332) {
        // Fades in over the first 8 ticks: at tick 4 fade is 0.5, giving alpha 117, and from tick
        // 8 on it stays at 235.
        val fade = min(1f, ticks / 8f)
        val a = (fade * 235).toInt().coerceIn(0, 255)
        // The alpha goes into the top byte and is ORed with the 24-bit gradient colors.
        guiGraphics.method_25296(0, 0, field_22789, field_22790, (a shl 24) or BACKDROP_TOP, (a shl 24) or BACKDROP_BOTTOM)
    }

    private fun renderPanel(guiGraphics: class_332) {
        // Glow border
        val pulse = (sin(ticks * 0.08) * 0.25 + 0.75).toFloat()
        val ga = (pulse * 40).toInt().coerceIn(0, 90)
        guiGraphics.method_25294(px - 2, py - 2, px + panelW + 2, py + panelH + 2, (ga shl 24) or GLOW_CYAN)

        // Panel background
        guiGraphics.method_25294(px, py, px + panelW, py + panelH, PANEL_BG)
        // Four one-pixel edges drawn over the background form the outline.
        guiGraphics.method_25294(px, py, px + panelW, py + 1, PANEL_BORDER)
        guiGraphics.method_25294(px, py + panelH - 1, px + panelW, py + panelH, PANEL_BORDER)
        guiGraphics.method_25294(px, py, px + 1, py + panelH, PANEL_BORDER)
        guiGraphics.method_25294(px + panelW - 1, py, px + panelW, py + panelH, PANEL_BORDER)
    }

    private fun renderTitle(guiGraphics: class_332) {
        guiGraphics.method_25294(px + 1, py + 1, px + panelW - 1, py + TITLE_BAR_H, TITLE_BG)
        // A two-pixel accent stripe along the top edge, drawn after the title background so it
        // stays visible; the fixed 0xFF alpha is ORed in because ACCENT_BLUE has an empty top
        // byte.
        guiGraphics.method_25294(px, py, px + panelW, py + 2, (0xFF shl 24) or ACCENT_BLUE)
        val tw = field_22793.method_1727(payload.title)
        // (panelW - tw) / 2 centers the title; a title wider than the panel gets a negative offset
        // and spills past both edges.
        guiGraphics.method_51433(field_22793, payload.title, px + (panelW - tw) / 2, py + 5, TEXT_WHITE, true)
    }

    private fun renderSidebar(guiGraphics: class_332, mouseX: Int, mouseY: Int) {
        val sx = px + 1
        val sy = py + TITLE_BAR_H + 1
        // Height stops at the footer: for panelH 216 it is 216 - 18 - 1 - 32 = 165.
        val sh = panelH - TITLE_BAR_H - 1 - FOOTER_H
        guiGraphics.method_25294(sx, sy, sx + sidebarW, sy + sh, 0xCC060E16.toInt())

        // Separator
        guiGraphics.method_25294(sx + sidebarW, sy, sx + sidebarW + 1, sy + sh, PANEL_BORDER)

        // Reset before the loop so a cursor outside every tab leaves -1, which the click handler
        // treats as no tab.
        hoveredCategory = -1
        var tabY = sy + 3
        Category.entries.forEachIndexed { index, cat ->
            val tx = sx + 3
            val tw = sidebarW - 6
            // Both ranges are inclusive, so a tab's hit box spans TAB_H + 1 = 17 rows, exactly the
            // 17 px step between tabs, and adjacent tabs never overlap.
            val hovered = mouseX in tx..(tx + tw) && mouseY in tabY..(tabY + TAB_H)
            if (hovered) hoveredCategory = index

            val isActive = cat == currentCategory
            val bg = when {
                isActive -> 0xFF0A2030.toInt()
                hovered -> 0xFF0A1820.toInt()
                else -> 0x00000000
            }
            // Zero is the no-background case; skipping it avoids drawing a fully transparent
            // rectangle.
            if (bg != 0) guiGraphics.method_25294(tx, tabY, tx + tw, tabY + TAB_H, bg)

            // Active indicator bar
            if (isActive) {
                guiGraphics.method_25294(tx, tabY, tx + 2, tabY + TAB_H, EQUIPPED_COLOR)
            }

            // Pulsing hover
            if (hovered && !isActive) {
                // p runs from 0.7 to 1.0, so the overlay alpha pulses between 24 and 35.
                val p = (sin(ticks * 0.2) * 0.15 + 0.85).toFloat()
                val a = (p * 35).toInt().coerceIn(0, 70)
                guiGraphics.method_25294(tx, tabY, tx + tw, tabY + TAB_H, (a shl 24) or GLOW_CYAN)
            }

            val labelColor = when {
                isActive -> EQUIPPED_COLOR
                hovered -> TEXT_WHITE
                else -> TEXT_DIM
            }
            // Scale text to fit tab width
            val maxLabelW = tw - 4
            val rawW = field_22793.method_1727(cat.label)
            // With sidebarW 58 the tab is 52 wide and maxLabelW is 48; a 60 px label gets scale
            // 0.8. The scale never goes below 0.55, even if the label still overflows at that
            // size.
            if (rawW > maxLabelW) {
                val pose = guiGraphics.method_51448()
                // The translate and scale are made between method_22903 and method_22909, which
                // must stay paired so the transform does not carry into later drawing.
                pose.method_22903()
                val sc = (maxLabelW.toFloat() / rawW).coerceIn(0.55f, 1f)
                pose.method_46416(tx + 3f, tabY + 4f, 0f)
                pose.method_22905(sc, sc, 1f)
                // Draw at origin (translate already positions it)
                guiGraphics.method_51433(field_22793, cat.label, 0, 0, labelColor, true)
                pose.method_22909()
            } else {
                guiGraphics.method_51433(field_22793, cat.label, tx + 3, tabY + 4, labelColor, true)
            }
            // Advances by tab height plus a 1 px gap, matching the 17-row hit box above.
            tabY += TAB_H + TAB_GAP
        }
    }

    /**
     * Shared by the grid, the navigation row and, through the hover flags, the click hit tests: 6
     * px right of the sidebar and 6 px below the title bar.
     */
    private fun gridOriginX() = px + sidebarW + 6
    private fun gridOriginY() = py + TITLE_BAR_H + 6

    private fun renderGrid(guiGraphics: class_332, mouseX: Int, mouseY: Int) {
        val gx = gridOriginX()
        val gy = gridOriginY()
        val items = pagedItems()

        // Reset each frame; only a filled slot under the cursor sets it again.
        hoveredSlot = -1
        val slotCount = gridCols * gridRows
        // Every slot of the page is drawn, including empty ones past the last item, so the grid
        // keeps its shape on the final page.
        for (slot in 0 until slotCount) {
            // Row-major order: with 6 columns, slot 8 is column 2, row 1, drawn at gx + 40, gy +
            // 20.
            val col = slot % gridCols
            val row = slot / gridCols
            val sx = gx + col * (SLOT_SIZE + SLOT_GAP)
            val sy = gy + row * (SLOT_SIZE + SLOT_GAP)

            // Slot background
            guiGraphics.method_25294(sx, sy, sx + SLOT_SIZE, sy + SLOT_SIZE, SLOT_BG)
            guiGraphics.method_25294(sx, sy, sx + SLOT_SIZE, sy + 1, SLOT_BORDER)
            guiGraphics.method_25294(sx, sy + SLOT_SIZE - 1, sx + SLOT_SIZE, sy + SLOT_SIZE, SLOT_BORDER)
            guiGraphics.method_25294(sx, sy, sx + 1, sy + SLOT_SIZE, SLOT_BORDER)
            guiGraphics.method_25294(sx + SLOT_SIZE - 1, sy, sx + SLOT_SIZE, sy + SLOT_SIZE, SLOT_BORDER)

            if (slot < items.size) {
                val entry = items[slot]
                // Hover is tested only on filled slots, so hoveredSlot never points at an empty
                // cell.
                val hovered = mouseX in sx..(sx + SLOT_SIZE) && mouseY in sy..(sy + SLOT_SIZE)
                if (hovered) hoveredSlot = slot

                guiGraphics.method_51427(entry.stack, sx + 1, sy + 1)

                // Equipped border
                if (entry.equipped) {
                    guiGraphics.method_25294(sx, sy, sx + SLOT_SIZE, sy + 1, EQUIPPED_COLOR)
                    guiGraphics.method_25294(sx, sy + SLOT_SIZE - 1, sx + SLOT_SIZE, sy + SLOT_SIZE, EQUIPPED_COLOR)
                    guiGraphics.method_25294(sx, sy, sx + 1, sy + SLOT_SIZE, EQUIPPED_COLOR)
                    guiGraphics.method_25294(sx + SLOT_SIZE - 1, sy, sx + SLOT_SIZE, sy + SLOT_SIZE, EQUIPPED_COLOR)
                }

                // Selected border
                if (selectedCosmetic?.id == entry.id) {
                    val selColor = GOLD
                    guiGraphics.method_25294(sx - 1, sy - 1, sx + SLOT_SIZE + 1, sy, selColor)
                    guiGraphics.method_25294(sx - 1, sy + SLOT_SIZE, sx + SLOT_SIZE + 1, sy + SLOT_SIZE + 1, selColor)
                    guiGraphics.method_25294(sx - 1, sy, sx, sy + SLOT_SIZE, selColor)
                    guiGraphics.method_25294(sx + SLOT_SIZE, sy, sx + SLOT_SIZE + 1, sy + SLOT_SIZE, selColor)
                }

                // Locked overlay
                if (entry.locked) {
                    // Locked items get a shaded overlay inside the border; the hover overlay is
                    // drawn after it and so sits on top.
                    guiGraphics.method_25294(sx + 1, sy + 1, sx + SLOT_SIZE - 1, sy + SLOT_SIZE - 1, 0x80000000.toInt())
                }

                // Hover overlay
                if (hovered) {
                    guiGraphics.method_25294(sx + 1, sy + 1, sx + SLOT_SIZE - 1, sy + SLOT_SIZE - 1, HOVER_OVERLAY)
                }
            }
        }
    }

    private fun renderNavigation(guiGraphics: class_332, mouseX: Int, mouseY: Int) {
        val gx = gridOriginX()
        // Sits 2 px below the grid; gridRows * 20 already includes one trailing gap.
        val navY = gridOriginY() + gridRows * (SLOT_SIZE + SLOT_GAP) + 2
        // Width excludes the trailing gap: 6 columns give 6 * 20 - 2 = 118.
        val gridW = gridCols * (SLOT_SIZE + SLOT_GAP) - SLOT_GAP

        hoveredPrev = false
        hoveredNext = false

        // Page indicator centered
        val total = totalPages()
        // Displayed 1-based: page index 0 of 3 reads 1/3.
        val pageStr = "${currentPage + 1}/$total"
        val pw = field_22793.method_1727(pageStr)
        guiGraphics.method_51433(field_22793, pageStr, gx + (gridW - pw) / 2, navY, TEXT_DIM, true)

        // Prev arrow (left)
        if (currentPage > 0) {
            val prev = "< Préc."
            val prevW = field_22793.method_1727(prev)
            // The hit box is 2 px wider than the text and 11 rows tall, since navY..navY + 10 is
            // inclusive.
            hoveredPrev = mouseX in gx..(gx + prevW + 2) && mouseY in navY..(navY + 10)
            guiGraphics.method_51433(field_22793, prev, gx, navY, if (hoveredPrev) TEXT_WHITE else TEXT_DIM, true)
        }

        // Next arrow (right)
        if (currentPage < total - 1) {
            val next = "Suiv. >"
            val nw = field_22793.method_1727(next)
            // Right-aligned so the arrow's right edge meets the grid's right edge.
            val nx = gx + gridW - nw
            hoveredNext = mouseX in nx..(nx + nw + 2) && mouseY in navY..(navY + 10)
            guiGraphics.method_51433(field_22793, next, nx, navY, if (hoveredNext) TEXT_WHITE else TEXT_DIM, true)
        }
    }

    private fun renderPreview(guiGraphics: class_332) {
        // Right column of the panel, 3 px in from the panel's right edge.
        val pvx = px + panelW - previewW - 3
        val pvy = py + TITLE_BAR_H + 2
        val pvh = panelH - TITLE_BAR_H - 2 - FOOTER_H

        guiGraphics.method_25294(pvx, pvy, pvx + previewW, pvy + pvh, 0xCC060E16.toInt())
        guiGraphics.method_25294(pvx - 1, pvy, pvx, pvy + pvh, PANEL_BORDER)

        // Player model
        val mc = class_310.method_1551()
        val player = mc.field_1724
        if (player != null) {
            playerRotation += 0.8f
            // Model scale follows the preview height: with panelH 216, pvh is 164 and 164 * 0.42 ≈
            // 68.9 is clamped to 34; only previews under about 81 px tall shrink, down to a floor
            // of 20.
            val scale = (pvh * 0.42f).coerceIn(20f, 34f)
            val flipRot = Quaternionf().rotateZ(Math.PI.toFloat()) // flip upright
            val tiltRot = Quaternionf().rotateX(0.15f)
            // JOML multiplies in place, so flipRot becomes the flip followed by the tilt, while
            // tiltRot is also passed on separately to the draw call.
            flipRot.mul(tiltRot)

            // Save player state
            val origBodyRot = player.field_6283
            val origBodyRotO = player.field_6220
            val origHeadRot = player.field_6241
            val origHeadRotO = player.field_6259
            val origRot = player.method_36454()
            val origRotO = player.field_5982
            val origXRot = player.method_36455()
            val origXRotO = player.field_6004

            // Apply animation
            player.field_6283 = playerRotation
            player.field_6220 = playerRotation
            player.method_5847(playerRotation)
            player.field_6259 = playerRotation
            player.method_36456(playerRotation)
            player.field_5982 = playerRotation
            player.method_36457(0f)
            player.field_6004 = 0f

            // Temporarily equip the selected cosmetic on the preview player
            val sel = selectedCosmetic
            // Only categories with an equipment slot are worn on the model; BODY_COSMETIC maps to
            // null and is shown on the armor stand below instead.
            val previewSlot = if (sel != null) equipmentSlotFor(sel.category) else null
            // Saved so the slot can be put back after drawing; null when nothing is worn for
            // preview.
            val originalSlotStack = if (previewSlot != null) player.method_6118(previewSlot).method_7972() else null
            if (previewSlot != null && sel != null) {
                player.method_5673(previewSlot, sel.stack)
            }

            // Clip rendering to the preview area
            guiGraphics.method_44379(pvx, pvy, pvx + previewW, pvy + pvh)
            // Anchored at the preview's horizontal center, 6 px above its bottom edge, inside the
            // clip opened just above.
            class_490.method_48472(
                guiGraphics,
                (pvx + previewW / 2).toFloat(),
                (pvy + pvh - 6).toFloat(),
                scale,
                Vector3f(0f, 0f, 0f),
                flipRot,
                tiltRot,
                player
            )

            // Floating body cosmetic on an invisible armor stand
            if (sel != null && sel.category == "BODY_COSMETIC" && !sel.stack.method_7960()) {
                // Without a level the stand cannot be created, and the body cosmetic is simply not
                // shown.
                val level = mc.field_1687
                if (level != null) {
                    // The stand is built once and stored in previewArmorStand; method_5648 and
                    // method_5875 are called with true only at creation.
                    val stand = previewArmorStand ?: class_1531(class_1299.field_6131, level).apply {
                        method_5648(true)
                        method_5875(true)
                        previewArmorStand = this
                    }
                    // Posed with the same rotation as the player so the cosmetic turns in step
                    // with the model.
                    stand.field_6283 = playerRotation
                    stand.field_6220 = playerRotation
                    stand.method_5847(playerRotation)
                    stand.field_6259 = playerRotation
                    stand.method_36456(playerRotation)
                    stand.field_5982 = playerRotation
                    stand.method_36457(0f)
                    stand.field_6004 = 0f
                    // The cosmetic goes in field_6169, the same slot equipmentSlotFor uses for
                    // hats.
                    stand.method_5673(class_1304.field_6169, sel.stack)
                    // Mount sits ~1.52 blocks above the player's feet
                    val mountYOffset = scale * MOUNT_Y_OFFSET_BLOCKS
                    class_490.method_48472(
                        guiGraphics,
                        (pvx + previewW / 2).toFloat(),
                        pvy + pvh - 6 - mountYOffset,
                        scale,
                        Vector3f(0f, 0f, 0f),
                        flipRot,
                        tiltRot,
                        stand
                    )
                }
            }
            // Closes the clip opened above; it sits outside the stand branch, so it runs whenever
            // the clip was opened.
            guiGraphics.method_44380()

            // Restore original equipment slot
            if (previewSlot != null && originalSlotStack != null) {
                player.method_5673(previewSlot, originalSlotStack)
            }

            // Restore player state
            player.field_6283 = origBodyRot
            player.field_6220 = origBodyRotO
            player.method_5847(origHeadRot)
            player.field_6259 = origHeadRotO
            player.method_36456(origRot)
            player.field_5982 = origRotO
            player.method_36457(origXRot)
            player.field_6004 = origXRotO
        }

        // Name and status text are drawn after the model, near the top of the preview column.
        val sel = selectedCosmetic
        if (sel != null) {
            val nameW = field_22793.method_1727(sel.displayName)
            val maxTextW = previewW - 4
            if (nameW > maxTextW) {
                // Names wider than previewW - 4 = 66 px shrink to fit, but not below half size;
                // drawing at -nameW / 2 after translating to the center keeps the scaled name
                // centered.
                val sc = (maxTextW.toFloat() / nameW).coerceIn(0.5f, 1f)
                val pose = guiGraphics.method_51448()
                pose.method_22903()
                pose.method_46416((pvx + previewW / 2).toFloat(), pvy + 3f, 0f)
                pose.method_22905(sc, sc, 1f)
                guiGraphics.method_51433(field_22793, sel.displayName, -nameW / 2, 0, if (sel.equipped) EQUIPPED_COLOR else TEXT_WHITE, true)
                pose.method_22909()
            } else {
                guiGraphics.method_51433(field_22793, sel.displayName, pvx + (previewW - nameW) / 2, pvy + 3, if (sel.equipped) EQUIPPED_COLOR else TEXT_WHITE, true)
            }
            // Locked takes precedence over equipped, matching the tooltip and the footer labels.
            val status = when {
                sel.locked -> "Verrouille"
                sel.equipped -> "Equipe"
                else -> "Disponible"
            }
            val statusColor = when {
                sel.locked -> RED_LOCK
                sel.equipped -> EQUIPPED_COLOR
                else -> GREEN_OK
            }
            val sw = field_22793.method_1727(status)
            guiGraphics.method_51433(field_22793, status, pvx + (previewW - sw) / 2, pvy + 13, statusColor, true)
        }
    }

    private fun renderFooter(guiGraphics: class_332, mouseX: Int, mouseY: Int) {
        // The footer spans the bottom FOOTER_H rows of the panel, below the sidebar, grid and
        // preview.
        val fy = py + panelH - FOOTER_H
        guiGraphics.method_25294(px + 1, fy, px + panelW - 1, fy + 1, PANEL_BORDER)
        guiGraphics.method_25294(px + 1, fy + 1, px + panelW - 1, py + panelH - 1, 0xEE0C1620.toInt())

        hoveredEquip = false
        hoveredRemove = false

        val sel = selectedCosmetic
        val btnH = 16
        val btnGap = 8
        // Vertically centered: (32 - 16) / 2 puts the buttons 8 px below the footer's top edge.
        val btnY = fy + (FOOTER_H - btnH) / 2

        // Equip button
        val eqLabel = when {
            // With no selection the label reads as the normal action, but eqEnabled below is
            // false, so the button is drawn disabled.
            sel == null -> "Equiper"
            sel.equipped -> "Deja equipe"
            sel.locked -> "Verrouille"
            else -> "Equiper"
        }
        // Same conditions the click handler checks before sending, so clicking a hovered Equip
        // button always sends a request.
        val eqEnabled = sel != null && !sel.locked && !sel.equipped
        val eqW = field_22793.method_1727(eqLabel) + 16
        // Equip sits left of center and Remove right of center, btnGap = 8 px apart; each is as
        // wide as its label plus 16.
        val eqX = px + panelW / 2 - eqW - btnGap / 2

        // Disabled buttons never count as hovered, so they neither highlight nor take clicks.
        hoveredEquip = eqEnabled && mouseX in eqX..(eqX + eqW) && mouseY in btnY..(btnY + btnH)

        val eqBg = when {
            hoveredEquip -> 0xFF0F3A2A.toInt()
            eqEnabled -> 0xFF0A2A1A.toInt()
            else -> 0xFF101820.toInt()
        }
        guiGraphics.method_25294(eqX, btnY, eqX + eqW, btnY + btnH, eqBg)
        val eqBorderColor = when {
            hoveredEquip -> GREEN_OK
            eqEnabled -> 0xFF2A6A4A.toInt()
            else -> PANEL_BORDER
        }
        guiGraphics.method_25294(eqX, btnY, eqX + eqW, btnY + 1, eqBorderColor)
        guiGraphics.method_25294(eqX, btnY + btnH - 1, eqX + eqW, btnY + btnH, eqBorderColor)
        guiGraphics.method_25294(eqX, btnY, eqX + 1, btnY + btnH, eqBorderColor)
        guiGraphics.method_25294(eqX + eqW - 1, btnY, eqX + eqW, btnY + btnH, eqBorderColor)

        if (hoveredEquip) {
            // p runs from 0.6 to 1.0, so the glow alpha pulses between 36 and 60.
            val p = (sin(ticks * 0.25) * 0.2 + 0.8).toFloat()
            val a = (p * 60).toInt().coerceIn(0, 120)
            guiGraphics.method_25294(eqX - 1, btnY - 1, eqX + eqW + 1, btnY + btnH + 1, (a shl 24) or 0x55FF55)
        }

        val eqColor = when {
            hoveredEquip -> TEXT_WHITE
            eqEnabled -> GREEN_OK
            else -> TEXT_DIM
        }
        val eqLabelW = field_22793.method_1727(eqLabel)
        guiGraphics.method_51433(field_22793, eqLabel, eqX + (eqW - eqLabelW) / 2, btnY + (btnH - 8) / 2, eqColor, true)

        // Remove button
        val rmLabel = "Retirer"
        // A null selection gives null == true, which is false, so Remove is enabled only for an
        // equipped selection.
        val rmEnabled = sel?.equipped == true
        val rmW = field_22793.method_1727(rmLabel) + 16
        val rmX = px + panelW / 2 + btnGap / 2

        hoveredRemove = rmEnabled && mouseX in rmX..(rmX + rmW) && mouseY in btnY..(btnY + btnH)

        val rmBg = when {
            hoveredRemove -> 0xFF3A1520.toInt()
            rmEnabled -> 0xFF2A0A15.toInt()
            else -> 0xFF101820.toInt()
        }
        guiGraphics.method_25294(rmX, btnY, rmX + rmW, btnY + btnH, rmBg)
        val rmBorderColor = when {
            hoveredRemove -> RED_LOCK
            rmEnabled -> 0xFF6A2A3A.toInt()
            else -> PANEL_BORDER
        }
        guiGraphics.method_25294(rmX, btnY, rmX + rmW, btnY + 1, rmBorderColor)
        guiGraphics.method_25294(rmX, btnY + btnH - 1, rmX + rmW, btnY + btnH, rmBorderColor)
        guiGraphics.method_25294(rmX, btnY, rmX + 1, btnY + btnH, rmBorderColor)
        guiGraphics.method_25294(rmX + rmW - 1, btnY, rmX + rmW, btnY + btnH, rmBorderColor)

        if (hoveredRemove) {
            val p = (sin(ticks * 0.25) * 0.2 + 0.8).toFloat()
            val a = (p * 60).toInt().coerceIn(0, 120)
            guiGraphics.method_25294(rmX - 1, btnY - 1, rmX + rmW + 1, btnY + btnH + 1, (a shl 24) or 0xFF5555)
        }

        val rmColor = when {
            hoveredRemove -> TEXT_WHITE
            rmEnabled -> RED_LOCK
            else -> TEXT_DIM
        }
        val rmLabelW = field_22793.method_1727(rmLabel)
        // Text is centered in the 16 px button using an 8 px text height, i.e. 4 px from its top.
        guiGraphics.method_51433(field_22793, rmLabel, rmX + (rmW - rmLabelW) / 2, btnY + (btnH - 8) / 2, rmColor, true)

    }

    private fun renderTooltip(guiGraphics: class_332, mouseX: Int, mouseY: Int) {
        // Relies on hoveredSlot from renderGrid earlier in this same frame.
        if (hoveredSlot < 0) return
        val items = pagedItems()
        // Guards against a page that changed size since hoveredSlot was set.
        if (hoveredSlot >= items.size) return
        val entry = items[hoveredSlot]

        val lines = mutableListOf<class_2561>()
        val title = class_2561.method_43470(entry.displayName)
        lines.add(title)
        for (loreLine in entry.lore) {
            // The § prefixes are Minecraft formatting codes: gray lore, then red, aqua or green
            // for the status and dark gray for the category.
            lines.add(class_2561.method_43470("§7$loreLine"))
        }
        if (entry.locked) lines.add(class_2561.method_43470("§cVerrouille"))
        else if (entry.equipped) lines.add(class_2561.method_43470("§bEquipe"))
        else lines.add(class_2561.method_43470("§aDisponible"))

        // Groups category strings the same way equipmentSlotFor and Category do; unknown strings
        // are shown as they are.
        val catLabel = when (entry.category) {
            "HAT", "HELMET", "HAT_BODY_COSMETIC" -> "Chapeau"
            "CHESTPLATE", "CHESTPLATE_BODY_COSMETIC" -> "Plastron"
            "LEGGINGS", "LEGGINGS_BODY_COSMETIC" -> "Jambieres"
            "BOOTS", "BOOTS_BODY_COSMETIC" -> "Bottes"
            "BODY_COSMETIC" -> "Ailes/Sacs"
            else -> entry.category
        }
        lines.add(class_2561.method_43470("§8$catLabel"))

        guiGraphics.method_51437(field_22793, lines, Optional.empty(), mouseX, mouseY)
    }

    // ---- Input ----

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Only the left button is handled here; any other button goes straight to super.
        if (button != 0) return super.method_25402(mouseX, mouseY, button)

        // Category tabs
        if (hoveredCategory >= 0 && hoveredCategory < Category.entries.size) {
            val cat = Category.entries[hoveredCategory]
            // Switching tabs resets the page and the selection; clicking the active tab is still
            // consumed but changes nothing.
            if (cat != currentCategory) {
                currentCategory = cat
                currentPage = 0
                selectedCosmetic = null
            }
            return true
        }

        // Slot clicks
        if (hoveredSlot >= 0) {
            val items = pagedItems()
            if (hoveredSlot < items.size) {
                val entry = items[hoveredSlot]
                // Double-click: equip/unequip
                val isDoubleClick = (hoveredSlot == lastClickSlot && ticks - lastClickTick < 8)
                lastClickSlot = hoveredSlot
                lastClickTick = ticks
                // The first click of the pair already selected the entry; a double click on a
                // locked entry falls through and just selects it again.
                if (isDoubleClick && !entry.locked) {
                    if (entry.equipped) {
                        // Only a request is sent; the equipped flag shown here changes when
                        // updatePayload supplies new data.
                        ClientPlayNetworking.send(CosmeticActionPayload(entry.id, CosmeticActionPayload.ACTION_UNEQUIP))
                    } else {
                        ClientPlayNetworking.send(CosmeticActionPayload(entry.id, CosmeticActionPayload.ACTION_EQUIP))
                    }
                } else {
                    selectedCosmetic = entry
                }
            }
            // Any click on a filled slot is consumed, even when nothing changes.
            return true
        }

        // Navigation
        if (hoveredPrev && currentPage > 0) { currentPage--; return true }
        if (hoveredNext && currentPage < totalPages() - 1) { currentPage++; return true }

        // Equip button
        if (hoveredEquip) {
            val sel = selectedCosmetic
            if (sel != null && !sel.locked && !sel.equipped) {
                ClientPlayNetworking.send(CosmeticActionPayload(sel.id, CosmeticActionPayload.ACTION_EQUIP))
                return true
            }
        }

        // Remove button
        if (hoveredRemove) {
            val sel = selectedCosmetic
            if (sel != null && sel.equipped) {
                ClientPlayNetworking.send(CosmeticActionPayload(sel.id, CosmeticActionPayload.ACTION_UNEQUIP))
                return true
            }
        }

        // Clicks that match nothing, including hovered footer buttons whose checks fail, go to
        // super.
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25401(mouseX: Double, mouseY: Double, hScroll: Double, vScroll: Double): Boolean {
        // Scrolling up (positive vScroll) goes back a page and scrolling down goes forward; at
        // either end the event is passed to super.
        if (vScroll > 0 && currentPage > 0) { currentPage--; return true }
        if (vScroll < 0 && currentPage < totalPages() - 1) { currentPage++; return true }
        return super.method_25401(mouseX, mouseY, hScroll, vScroll)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Escape is consumed here after calling method_25419, so super never sees it.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) { method_25419(); return true }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    private operator fun IntArray.component1(): Int = this[0]

    private operator fun IntArray.component2(): Int = this[1]

    @Environment(EnvType.CLIENT)
    companion object {
        /**
         * BACKDROP_*, GLOW_CYAN and ACCENT_BLUE have an empty top byte and are only used after an
         * alpha is ORed in; the other colors are used as given.
         */
        private const val BACKDROP_TOP = 0x05050A
        private const val BACKDROP_BOTTOM = 0x00000000

        private const val GLOW_CYAN = 0x00E0FF
        private const val ACCENT_BLUE = 0x0000BFFF
        private const val PANEL_BG = 0xEE081018.toInt()
        private const val PANEL_BORDER = 0xFF1A2A3A.toInt()
        private const val TITLE_BG = 0xEE0A1520.toInt()
        private const val SLOT_BG = 0xFF050B12.toInt()
        private const val SLOT_BORDER = 0xFF1A2A3A.toInt()
        private const val TEXT_WHITE = 0xFFEAF4FF.toInt()
        private const val TEXT_DIM = 0xFF9BB3C7.toInt()
        private const val HOVER_OVERLAY = 0x40EAF4FF
        private const val GREEN_OK = 0xFF55FF55.toInt()
        private const val RED_LOCK = 0xFFFF5555.toInt()
        private const val GOLD = 0xFFFFAA00.toInt()
        private const val EQUIPPED_COLOR = 0xFF00E0FF.toInt()

        /**
         * Layout sizes in GUI pixels; computeLayout, drawing and hit tests all derive from these,
         * so changing SLOT_SIZE or SLOT_GAP moves the grid size, paging and navigation together.
         */
        private const val TITLE_BAR_H = 18
        private const val TAB_H = 16
        private const val TAB_GAP = 1
        private const val SLOT_SIZE = 18
        private const val SLOT_GAP = 2
        private const val FOOTER_H = 32
        /**
         * Multiplied by the entity draw scale in renderPreview to get the stand's vertical offset
         * in pixels.
         */
        private const val MOUNT_Y_OFFSET_BLOCKS = 1.52f
    }
}
