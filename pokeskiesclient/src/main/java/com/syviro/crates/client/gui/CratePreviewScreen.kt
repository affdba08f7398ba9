/*
 * Shows the rewards a crate can give as a paged grid on the client, and lets the player browse it
 * with the wheel, the arrow keys or the on-screen arrows. method_25426 turns each reward's item
 * id, model data and lore into a cached stack at the same index as its reward. method_25394 then
 * draws the backdrop, title, grid, footer, Pokemon panel and tooltip, in that order, on every
 * frame. renderGrid recomputes hoveredIndex each frame and the two later passes read it, so it
 * must run before them. ticks, advanced by method_25393, drives every fade and pulse, and page
 * selects which 21-entry slice is drawn.
 */
package com.syviro.crates.client.gui

import com.syviro.crates.network.CratePreviewPayload
import com.syviro.skin.client.gui.LookupTheme
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1799
import net.minecraft.class_2561
import net.minecraft.class_2583
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_5250
import net.minecraft.class_7923
import net.minecraft.class_9280
import net.minecraft.class_9290
import net.minecraft.class_9326
import net.minecraft.class_9334
import org.lwjgl.glfw.GLFW

/**
 * Full-screen preview of every reward the player could receive from the crate.
 * Renders a paginated grid (7 × 3 cells per page) with:
 * - The item icon, display name and percentage chance, tinted by rarity colour.
 * - A tooltip with the item lore, rarity, chance and weight on hover.
 * - A 3D Pokemon preview while Shift is held over a Pokemon reward.
 * - A fading backdrop with drifting streaks and a [Fermer] button.
 */
@Environment(EnvType.CLIENT)
class CratePreviewScreen(
    private val crateName: String,
    private val rewards: List<CratePreviewPayload.RewardEntry>,
) : class_437(class_2561.method_43470("Aperçu de caisse")) {

    /**
     * Animation clock, starting at 0 when the screen is built; every fade, pulse, streak and the
     * model spin derive from it.
     */
    private var ticks = 0
    /**
     * Zero-based page index, kept within 0..totalPages-1 by every handler that changes it.
     */
    private var page = 0
    /**
     * Stays empty until method_25426 runs; afterwards it holds one stack per reward, aligned by
     * index with rewards.
     */
    private var cachedStacks: List<class_1799> = emptyList()
    /**
     * Index into rewards of the cell under the cursor this frame, or -1 when none.
     */
    private var hoveredIndex: Int = -1

    /**
     * Cell size follows the screen size so the layout stays usable on small
     * windows. Cells scale between [MIN_CELL_W] and [MAX_CELL_W].
     */
    private val cellW: Int
        get() {
            // Example: at width 480, avail = 480 - 80 - 6*4 = 376, and 376 / 7 = 53, which lies
            // inside 44..78, so each cell is 53 wide.
            val avail = field_22789 - H_MARGIN * 2 - (COLS - 1) * CELL_GAP
            return (avail / COLS).coerceIn(MIN_CELL_W, MAX_CELL_W)
        }

    private val cellH: Int
        get() {
            // Example: at height 270, avail = 270 - 68 - 68 - 2*4 = 126, and 126 / 3 = 42, which
            // is raised to MIN_CELL_H, giving 52.
            val avail = field_22790 - TITLE_HEIGHT - FOOTER_HEIGHT - (ROWS - 1) * CELL_GAP
            return (avail / ROWS).coerceIn(MIN_CELL_H, MAX_CELL_H)
        }

    /**
     * Rounds up and never drops below 1: 22 rewards give 2 pages, 21 give 1, and an empty list
     * still gives 1, so page stays 0.
     */
    private val totalPages: Int
        get() = max(1, Math.ceil(rewards.size.toDouble() / PAGE_SIZE).toInt())

    override fun method_25426() {
        super.method_25426()
        // Maps rewards in order, so cachedStacks[i] pairs with rewards[i] when renderGrid looks
        // stacks up by reward index.
        cachedStacks = rewards.map { entry ->
            val rl = class_2960.method_12829(entry.itemId)
            // An id that does not parse falls back to class_1799.field_8037 instead of failing the
            // whole list.
            val stack = rl?.let { class_7923.field_41178.method_10223(it).method_7854() } ?: class_1799.field_8037
            // Apply the CustomModelData and lore on the item so resource-pack-driven
            // items show up with their own model in the preview grid.
            if (!stack.method_7960() && (entry.customModelData > 0 || entry.lore.isNotEmpty())) {
                // Components are collected in one builder and applied in a single method_57366
                // call at the end.
                val builder = class_9326.method_57841()
                // Model data is added only when positive, so 0 or a negative value leaves the
                // item's own model.
                if (entry.customModelData > 0) {
                    builder.method_57854(
                        class_9334.field_49637,
                        class_9280(entry.customModelData),
                    )
                }
                if (entry.lore.isNotEmpty()) {
                    // Uses the same parser as the hover tooltip, so the lore on the stack and the
                    // lore in the tooltip match line for line.
                    val loreLines = entry.lore.mapNotNull { parseLoreJson(it) }
                    if (loreLines.isNotEmpty()) {
                        builder.method_57854(
                            class_9334.field_49632,
                            class_9290(loreLines),
                        )
                    }
                }
                stack.method_57366(builder.method_57852())
            }
            stack
        }
    }

    override fun method_25393() {
        super.method_25393()
        // Each call moves the animation clock one step; CratePokemonPreviewCache.tickAll is driven
        // from here too.
        ticks++
        CratePokemonPreviewCache.tickAll()
    }

    override fun method_25421(): Boolean = false

    override fun method_25401(mouseX: Double, mouseY: Double, sx: Double, sy: Double): Boolean {
        // With a single page the scroll is not consumed. A negative sy moves forward and a
        // positive one moves back, both clamped to 0..totalPages-1; a zero sy changes nothing but
        // still returns true.
        if (totalPages <= 1) return false
        if (sy < 0) page = (page + 1).coerceAtMost(totalPages - 1)
        else if (sy > 0) page = (page - 1).coerceAtLeast(0)
        return true
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Left and right consume the key even on the first or last page, where the page stays put;
        // any other key goes to the parent handler. Escape uses method_25419, the same call the
        // close button makes.
        when (keyCode) {
            GLFW.GLFW_KEY_ESCAPE -> { method_25419(); return true }
            GLFW.GLFW_KEY_LEFT -> { if (page > 0) page--; return true }
            GLFW.GLFW_KEY_RIGHT -> { if (page < totalPages - 1) page++; return true }
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Close button hit test.
        val (cbX, cbY, cbW, cbH) = closeButtonBounds()
        // Bounds are inclusive on all sides, and the close button is tested before either arrow.
        if (mouseX >= cbX && mouseX <= cbX + cbW && mouseY >= cbY && mouseY <= cbY + cbH) {
            method_25419(); return true
        }
        // Prev arrow
        val (lx, ly, lw, lh) = pageArrowBounds(true)
        // The arrows are hit-tested only when there is more than one page, matching renderFooter,
        // which draws them only then. A hit consumes the click even when the page cannot move
        // further.
        if (totalPages > 1 && mouseX >= lx && mouseX <= lx + lw && mouseY >= ly && mouseY <= ly + lh) {
            if (page > 0) page--; return true
        }
        // Next arrow
        val (rx, ry, rw, rh) = pageArrowBounds(false)
        if (totalPages > 1 && mouseX >= rx && mouseX <= rx + rw && mouseY >= ry && mouseY <= ry + rh) {
            if (page < totalPages - 1) page++; return true
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25394(g: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        renderBackdrop(g)
        renderTitle(g)
        // Order matters: renderGrid sets hoveredIndex for this frame before the Pokemon panel and
        // the tooltip read it, and the tooltip comes last so it sits above everything else.
        renderGrid(g, mouseX, mouseY)
        renderFooter(g, mouseX, mouseY)
        renderPokemonPreviewOverlay(g, mouseX, mouseY)
        renderHoverTooltip(g, mouseX, mouseY)
    }

    private fun renderPokemonPreviewOverlay(g: class_332, mouseX: Int, mouseY: Int) {
        // Draws only when method_25442 holds, a cell is hovered and the reward names a species. It
        // also returns early if the cache has no entity yet for that species and aspects.
        if (!class_437.method_25442()) return
        val idx = hoveredIndex
        if (idx < 0) return
        val reward = rewards.getOrNull(idx) ?: return
        if (reward.species.isBlank()) return
        val entity = CratePokemonPreviewCache.get(reward.species, reward.aspects) ?: return
        val panelW = 120
        val panelH = 140
        // The 120 x 140 panel sits 18px right of the cursor and is centred on it vertically; if it
        // would pass the right edge, it flips to 18px left. Example at height 270: py is clamped
        // into 4..126, keeping a 4px margin.
        var px = mouseX + 18
        var py = mouseY - panelH / 2
        if (px + panelW > field_22789) px = mouseX - panelW - 18
        py = py.coerceIn(4, field_22790 - panelH - 4)
        LookupTheme.panel(g, px, py, panelW, panelH)
        // Pokemon name banner
        val labelBg = 0xEE0A1520.toInt()
        g.method_25294(px, py, px + panelW, py + 16, labelBg)
        g.method_25294(px, py, px + panelW, py + 2, 0xFF00BFFF.toInt())
        // The width used for centring the name is capped at panelW - 8 = 112.
        val nameW = field_22793.method_1727(reward.name).coerceAtMost(panelW - 8)
        g.method_51433(field_22793, reward.name, px + (panelW - nameW) / 2, py + 4, 0xFFEAF4FF.toInt(), true)
        // 1.2 degrees per tick, so one full turn takes 300 ticks.
        val rot = (ticks * 1.2f) % 360f
        LookupTheme.renderPokemon(g, entity, px + panelW / 2, py + panelH / 2 + 30, 62f, rot)
    }

    // -- Rendering helpers --------------------------------------------------

    private fun renderBackdrop(g: class_332) {
        // Fade-in animation over ~10 ticks: alpha ramps 0 → 235.
        val fadeIn = min(1.0f, ticks / 10f)
        // Example: at ticks 5, fadeIn is 0.5 and alpha is 117; from ticks 10 on it stays at 235.
        // The alpha is shifted into the top byte of an ARGB int, the packing used throughout this
        // screen.
        val a = (fadeIn * 235).toInt().coerceIn(0, 255)
        val top = (a shl 24) or 0x05050A
        val bot = (a shl 24) or 0x000000
        g.method_25296(0, 0, field_22789, field_22790, top, bot)
        // Holographic diagonal streaks that drift slowly.
        if (ticks > 5) {
            // Streak alpha swings between 8 and 28 on a sine of ticks. At width 480 the offset
            // wraps every 160px, which is every 80 ticks, and the second streak mirrors the first
            // from the right edge across the bottom quarter.
            val streak = (18 + sin(ticks * 0.06) * 10).toInt().coerceIn(0, 50)
            val streakColor = (streak shl 24) or 0x00BFFF
            val offset = (ticks * 2) % (field_22789 / 3)
            g.method_25294(offset, 0, offset + field_22789 / 6, field_22790 / 4, streakColor)
            g.method_25294(
                field_22789 - offset - field_22789 / 6, field_22790 * 3 / 4,
                field_22789 - offset, field_22790,
                streakColor,
            )
        }
    }

    private fun renderTitle(g: class_332) {
        val cx = field_22789 / 2
        // Scaled "Aperçu : <crateName>" title with a cyan gradient.
        val fadeIn = min(1.0f, ticks / 12f)
        // Title and subtitle share a 12-tick fade, slightly slower than the backdrop's 10.
        val a = (fadeIn * 255).toInt().coerceIn(0, 255)
        val pose = g.method_51448()
        pose.method_22903()
        // Translating to the centre at y 22 before scaling by 1.6 means that -tw / 2 centres the
        // text in scaled units, so it stays centred at any scale; push and pop keep this transform
        // out of later draws.
        pose.method_46416(cx.toFloat(), 22f, 0f)
        pose.method_22905(1.6f, 1.6f, 1f)
        val text = "Aperçu : $crateName"
        // Gradient title, drawn char by char.
        val titleComp = createGradientText(text, 0x00BFFF, 0x00E0FF)
        val tw = field_22793.method_27525(titleComp)
        g.method_51439(field_22793, titleComp, -tw / 2, 0, (a shl 24) or 0xeaf4ff, true)
        pose.method_22909()
        // Sub title: "N récompenses possibles".
        val sub = "${rewards.size} récompense" + (if (rewards.size > 1) "s" else "") + " possible" + (if (rewards.size > 1) "s" else "")
        val subW = field_22793.method_1727(sub)
        g.method_51433(field_22793, sub, cx - subW / 2, 52, (a shl 24) or 0x7A93AE, true)
    }

    /**
     * Returns [x, y, w, h] of the cell block, centred horizontally and within the band between
     * title and footer, but never starting above TITLE_HEIGHT. Example at 480 x 270 with 53 x 52
     * cells: totalW = 395 and startX = 42; totalH = 164, so the centred y would be 53 and is
     * raised to 68.
     */
    private fun gridBounds(): IntArray {
        val cw = cellW
        val ch = cellH
        val totalW = COLS * cw + (COLS - 1) * CELL_GAP
        val totalH = ROWS * ch + (ROWS - 1) * CELL_GAP
        val startX = (field_22789 - totalW) / 2
        val startY = (TITLE_HEIGHT + ((field_22790 - TITLE_HEIGHT - FOOTER_HEIGHT) - totalH) / 2)
            .coerceAtLeast(TITLE_HEIGHT)
        return intArrayOf(startX, startY, totalW, totalH)
    }

    private fun renderGrid(g: class_332, mouseX: Int, mouseY: Int) {
        // Reset every frame, so moving off a cell or changing page clears the hover; the loop
        // below sets it again only for a drawn cell under the cursor.
        hoveredIndex = -1
        val cw = cellW
        val ch = cellH
        val (startX, startY, totalW, totalH) = gridBounds()

        // Decorative frame around the grid block — outer glow + dark border.
        val pulse = (sin(ticks * 0.08).toFloat() * 0.25f) + 0.75f
        // pulse stays within 0.5..1.0, so the outer frame alpha moves between 30 and 60.
        val frameAlpha = (pulse * 60).toInt().coerceIn(0, 120)
        g.method_25294(
            startX - 6, startY - 6,
            startX + totalW + 6, startY + totalH + 6,
            (frameAlpha shl 24) or 0x00E0FF,
        )
        g.method_25294(
            startX - 2, startY - 2,
            startX + totalW + 2, startY + totalH + 2,
            0xEE081018.toInt(),
        )

        // Render 2D cells.
        val pageStart = page * PAGE_SIZE
        // Only the slice from page*21 up to min(page*21 + 21, size) is drawn; with 22 rewards, the
        // last page holds index 21 alone.
        val pageEnd = min(pageStart + PAGE_SIZE, rewards.size)
        // Icons grow with the cell: a 53-wide cell gives scale 1.06 and a 16px icon, and a 78-wide
        // cell gives 1.56 and 24px after truncation.
        val iconScale = (cw / 50f).coerceIn(1.0f, 1.6f)
        val iconPx = (16 * iconScale).toInt()
        for (i in pageStart until pageEnd) {
            val local = i - pageStart
            // Cells fill row by row, so local index 9 lands at column 2, row 1.
            val col = local % COLS
            val row = local / COLS
            val cellX = startX + col * (cw + CELL_GAP)
            val cellY = startY + row * (ch + CELL_GAP)
            val e = rewards[i]
            // Skips the cell while cachedStacks is still shorter than rewards, instead of indexing
            // out of range.
            val stack = cachedStacks.getOrNull(i) ?: continue

            // Both ends are inclusive, and the 4px gap keeps two neighbouring cells from matching
            // the same point.
            val hovered = mouseX in cellX..(cellX + cw) && mouseY in cellY..(cellY + ch)
            if (hovered) hoveredIndex = i

            // Glow under hovered cells.
            if (hovered) {
                // hpulse runs 0.6..1.0, so the glow alpha pulses between 72 and 120.
                val hpulse = (sin(ticks * 0.25) * 0.2 + 0.8).toFloat()
                val ga = (hpulse * 120).toInt().coerceIn(0, 180)
                g.method_25294(
                    cellX - 3, cellY - 3,
                    cellX + cw + 3, cellY + ch + 3,
                    (ga shl 24) or e.rarityColor,
                )
            }

            // Cell background.
            val bg = 0xEE050B12.toInt()
            g.method_25294(cellX, cellY, cellX + cw, cellY + ch, bg)
            // Subtle rarity tint on the cell bg.
            val tintAlpha = if (hovered) 90 else 45
            // Hovering doubles the tint alpha from 45 to 90; rarityColor is ORed under that alpha
            // byte.
            g.method_25294(cellX, cellY, cellX + cw, cellY + ch, (tintAlpha shl 24) or e.rarityColor)

            // Top highlight strip with the rarity colour (3px).
            g.method_25294(cellX, cellY, cellX + cw, cellY + 3, 0xFF000000.toInt() or e.rarityColor)

            // Item icon (centered, scaled with the cell).
            val iconCenterX = cellX + cw / 2
            val iconCenterY = cellY + 10 + iconPx / 2
            val pose = g.method_51448()
            pose.method_22903()
            // Moving to the icon centre, scaling, then shifting back by half the 16px item size
            // keeps the icon centred at any scale.
            pose.method_46416(iconCenterX.toFloat(), iconCenterY.toFloat(), 0f)
            pose.method_22905(iconScale, iconScale, 1f)
            pose.method_46416(-8f, -8f, 0f)
            g.method_51427(stack, 0, 0)
            pose.method_22909()

            // Item name, truncated to the cell width.
            val nameY = cellY + ch - 22
            // This leaves 3px padding on each side. The name sits 22px above the cell bottom and
            // the percentage 11px above it, both under the icon.
            val displayName = truncateName(e.name, cw - 6)
            val nameW = field_22793.method_1727(displayName)
            g.method_51433(field_22793, displayName, cellX + (cw - nameW) / 2, nameY, -1, true)

            // Percentage chance tag below the name with the rarity colour.
            val pctText = formatPercent(e.percent)
            val pW = field_22793.method_1727(pctText)
            val pColor = e.rarityColor
            g.method_51433(
                field_22793, pctText,
                cellX + (cw - pW) / 2, cellY + ch - 11,
                0xFF000000.toInt() or pColor, true,
            )
        }
    }

    private fun renderFooter(g: class_332, mouseX: Int, mouseY: Int) {
        val cx = field_22789 / 2
        // Page indicator (only when there is more than one page).
        if (totalPages > 1) {
            // page is zero-based, so the first page reads "Page 1 / N".
            val pageText = "Page ${page + 1} / $totalPages"
            val pW = field_22793.method_1727(pageText)
            g.method_51433(field_22793, pageText, cx - pW / 2, field_22790 - 52, 0xFFBBD0E6.toInt(), true)
            // Arrows
            val (lx, ly, _, _) = pageArrowBounds(true)
            // The hover boxes use the same 20px size as pageArrowBounds, which also drives the
            // click test; a disabled arrow is dimmed whether hovered or not.
            val leftHover = mouseX in lx..(lx + 20) && mouseY in ly..(ly + 20)
            val leftEnabled = page > 0
            val lColor = when {
                !leftEnabled -> 0x55EAF4FF
                leftHover -> 0xFF00BFFF.toInt()
                else -> 0xFF7A93AE.toInt()
            }
            g.method_51433(field_22793, "◄", lx, ly, lColor, true)
            val (rx, ry, _, _) = pageArrowBounds(false)
            val rightHover = mouseX in rx..(rx + 20) && mouseY in ry..(ry + 20)
            val rightEnabled = page < totalPages - 1
            val rColor = when {
                !rightEnabled -> 0x55EAF4FF
                rightHover -> 0xFF00E0FF.toInt()
                else -> 0xFF7A93AE.toInt()
            }
            g.method_51433(field_22793, "►", rx, ry, rColor, true)
        }

        // Fermer button.
        val (bx, by, bw, bh) = closeButtonBounds()
        val hovering = mouseX in bx..(bx + bw) && mouseY in by..(by + bh)
        // Background alpha rises from 140 to 200 on hover, and 1px lines mark the top and bottom
        // edges.
        val bgColor = ((if (hovering) 200 else 140) shl 24) or 0x0A3A5E
        g.method_25294(bx, by, bx + bw, by + bh, bgColor)
        g.method_25294(bx, by, bx + bw, by + 1, 0xFF00BFFF.toInt())
        g.method_25294(bx, by + bh - 1, bx + bw, by + bh, 0xFF00E0FF.toInt())
        val label = "[ Fermer ]"
        val lw = field_22793.method_1727(label)
        // Pulse brightness on the button label.
        val pulse = if (hovering) 1.0f else (sin(ticks * 0.10) * 0.2 + 0.8).toFloat()
        // While idle, the label alpha pulses between 153 and 255; hovering fixes it at 255.
        val labelA = (pulse * 255).toInt().coerceIn(80, 255)
        val labelColor = if (hovering) 0xEAF4FF else 0xBBD0E6
        // (22 - 8) / 2 = 7 centres the label vertically in the 22px button.
        g.method_51433(
            field_22793, label,
            bx + (bw - lw) / 2, by + (bh - 8) / 2,
            (labelA shl 24) or labelColor, true,
        )

        // Keyboard hint at the very bottom.
        val kh = if (totalPages > 1) "← → ou molette pour naviguer • Échap pour fermer" else "Échap pour fermer"
        val khW = field_22793.method_1727(kh)
        g.method_51433(field_22793, kh, cx - khW / 2, field_22790 - 14, 0x997A93AE.toInt(), true)
    }

    private fun renderHoverTooltip(g: class_332, mouseX: Int, mouseY: Int) {
        // 3D preview tooltip takes over when Shift is held and we hover a Pokemon reward.
        if (class_437.method_25442() && hoveredIndex >= 0) {
            val preview = rewards.getOrNull(hoveredIndex)
            if (preview != null && !preview.species.isNullOrBlank()) return
        }
        val idx = hoveredIndex
        if (idx < 0) return
        val e = rewards.getOrNull(idx) ?: return
        val rarityName = rarityLabel(e.rarityColor)
        // Lines are the bold name in its rarity colour, the parsed lore, then rarity, chance and
        // weight, each a grey label followed by a coloured value; the Shift hint is added only for
        // species rewards.
        val lines = mutableListOf<class_2561>()
        // Title line (bold, coloured by rarity).
        lines.add(
            class_2561.method_43470(e.name).method_10862(
                class_2583.field_24360.method_36139(e.rarityColor).method_10982(true)
            )
        )
        // Lore lines.
        for (line in e.lore) {
            val parsed = parseLoreJson(line)
            if (parsed != null) lines.add(parsed)
        }
        // Rarity, chance and weight.
        lines.add(
            class_2561.method_43470("Rareté : ").method_10862(
                class_2583.field_24360.method_36139(0xBBD0E6)
            ).method_10852(
                class_2561.method_43470(rarityName).method_10862(
                    class_2583.field_24360.method_36139(e.rarityColor)
                )
            )
        )
        lines.add(
            class_2561.method_43470("Chance : ").method_10862(
                class_2583.field_24360.method_36139(0xBBD0E6)
            ).method_10852(
                class_2561.method_43470(formatPercent(e.percent)).method_10862(
                    class_2583.field_24360.method_36139(0xEAF4FF)
                )
            )
        )
        lines.add(
            class_2561.method_43470("Poids : ").method_10862(
                class_2583.field_24360.method_36139(0xBBD0E6)
            ).method_10852(
                class_2561.method_43470(formatWeight(e.weight)).method_10862(
                    class_2583.field_24360.method_36139(0xCFE0F0)
                )
            )
        )
        if (!e.species.isNullOrBlank()) {
            lines.add(
                class_2561.method_43470("[Maj] pour voir le pokémon en 3D").method_10862(
                    class_2583.field_24360.method_36139(0x7A93AE).method_10978(true)
                )
            )
        }
        g.method_51434(field_22793, lines, mouseX, mouseY)
    }

    // -- Bounds helpers -----------------------------------------------------

    private fun closeButtonBounds(): IntArray {
        // A 90 x 22 button centred horizontally, 38px above the bottom; renderFooter and
        // method_25402 both use these bounds, so drawing and clicks stay in step.
        val w = 90
        val h = 22
        val x = (field_22789 - w) / 2
        val y = field_22790 - 38
        return intArrayOf(x, y, w, h)
    }

    private fun pageArrowBounds(left: Boolean): IntArray {
        val (startX, _, totalW, _) = gridBounds()
        val y = field_22790 - 55
        val size = 20
        // Arrows sit 12px outside the grid's left and right edges and 55px above the bottom, 3px
        // above the page text. gridBounds is recomputed on each call, so the arrows follow window
        // resizes.
        val x = if (left) startX - size - 12 else startX + totalW + 12
        return intArrayOf(x, y, size, size)
    }

    // Destructuring of the [x, y, w, h] bounds arrays.
    private operator fun IntArray.component1(): Int = this[0]

    private operator fun IntArray.component2(): Int = this[1]

    private operator fun IntArray.component3(): Int = this[2]

    private operator fun IntArray.component4(): Int = this[3]

    // -- Text helpers -------------------------------------------------------

    private fun truncateName(name: String, maxWidth: Int): String {
        // Names that already fit are returned unchanged, without a suffix. Otherwise characters
        // are dropped one at a time until the text plus ".." fits; if even ".." alone is too wide,
        // the name empties and ".." is returned.
        if (field_22793.method_1727(name) <= maxWidth) return name
        var t = name
        while (t.isNotEmpty() && field_22793.method_1727(t + "..") > maxWidth) {
            t = t.dropLast(1)
        }
        return "$t.."
    }

    /** Formats a percentage, with more decimals for smaller values. */
    private fun formatPercent(p: Float): String {
        return when {
            // Examples: 12.345 gives "12.3%", 2.5 gives "2.50%" and 0.0417 gives "0.042%".
            // String.format uses the default locale, so the decimal separator follows it.
            p >= 10f -> "%.1f%%".format(p)
            p >= 1f -> "%.2f%%".format(p)
            else -> "%.3f%%".format(p)
        }
    }

    private fun formatWeight(w: Double): String {
        // Whole numbers print without decimals: 5.0 gives "5", while 2.5 gives "2.50".
        return if (w == w.toLong().toDouble()) w.toLong().toString() else "%.2f".format(w)
    }

    /**
     * Matches the whole int exactly, so any other value, including a listed colour with alpha bits
     * set, reads as "Commune".
     */
    private fun rarityLabel(color: Int): String = when (color) {
        0x00AAFF, 0x5555FF, 0x7ED0FF -> "Peu commune"
        0x00E0FF, 0xAA0000, 0xFF5555 -> "Légendaire"
        0x1E6FFF, 0xFFAA00, 0xFFCC00 -> "Rare"
        else -> "Commune"
    }

    /** Create a multi-color text component from two colours. */
    private fun createGradientText(text: String, colorStart: Int, colorEnd: Int): class_5250 {
        val result = class_2561.method_43473()
        if (text.isEmpty()) return result

        for (i in text.indices) {
            // progress runs from 0 to 1 across the characters, so the first takes colorStart and
            // the last colorEnd, and a single character stays at colorStart. In a 6-character
            // text, index 3 sits at progress 0.6.
            val progress = if (text.length <= 1) 0f else i.toFloat() / (text.length - 1)
            // Linear interpolation between the two RGB channels
            val r = ((colorStart shr 16 and 0xFF) * (1 - progress) + (colorEnd shr 16 and 0xFF) * progress).toInt()
            val g = ((colorStart shr 8 and 0xFF) * (1 - progress) + (colorEnd shr 8 and 0xFF) * progress).toInt()
            val b = ((colorStart and 0xFF) * (1 - progress) + (colorEnd and 0xFF) * progress).toInt()
            val color = (r shl 16) or (g shl 8) or b

            // Each character becomes its own styled literal appended to the empty root, so the
            // result has one sibling per character.
            result.method_10852(
                class_2561.method_43470(text[i].toString()).method_10862(
                    class_2583.field_24360.method_36139(color)
                )
            )
        }
        return result
    }

    companion object {
        /**
         * 7 columns by 3 rows give a PAGE_SIZE of 21. TITLE_HEIGHT and FOOTER_HEIGHT are the bands
         * kept free above and below the grid when sizing and placing cells.
         */
        private const val COLS = 7
        private const val ROWS = 3
        private const val PAGE_SIZE = COLS * ROWS
        private const val CELL_GAP = 4
        private const val MAX_CELL_W = 78
        private const val MAX_CELL_H = 82
        private const val MIN_CELL_W = 44
        private const val MIN_CELL_H = 52
        private const val H_MARGIN = 40
        private const val TITLE_HEIGHT = 68
        private const val FOOTER_HEIGHT = 68

        /**
         * Parses a JSON lore line into a text component. Falls back to the raw
         * string as literal text when there is no connection or parsing fails.
         */
        fun parseLoreJson(json: String): class_2561? {
            // The dynamic registries come from the current network handler. Every path returns a
            // component, so each input string yields exactly one line.
            val registries = class_310.method_1551().method_1562()?.method_29091()
                ?: return class_2561.method_43470(json)

            return try {
                class_2561.class_2562.method_10877(json, registries) ?: class_2561.method_43470(json)
            } catch (e: Throwable) {
                class_2561.method_43470(json)
            }
        }
    }
}
