/*
 * A full-screen overlay where the player repositions, hides or resets HUD elements. On init, each
 * element's position is resolved through HudPositions, with its default as the fallback, and kept
 * in `current`. A press picks the topmost element under the cursor, a drag rewrites its entry in
 * `current` and flags it in `moved`, and a release ends the drag. Visibility toggles and resets go
 * to HudPositions at once, but dragged positions are only written when the screen closes, followed
 * by a single save.
 */
package com.syviro.client.hud

import com.syviro.contract.client.ContractHud
import com.syviro.legendary.client.LegendaryTimersHud
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * Éditeur de HUD : déplace les éléments à la souris, les **masque** au clic
 * molette, et réinitialise à la position par défaut au
 * clic droit. Les positions sont sauvegardées ([HudPositions.save]).
 */
@Environment(EnvType.CLIENT)
class HudEditScreen : class_437(class_2561.method_43470("Éditeur de HUD")) {

    /** Un élément éditable : dimension, position par défaut, aperçu. */
    private data class Element(
        val id: String,
        val label: String,
        val size: () -> Pair<Int, Int>,
        val defaultPos: (sw: Int, sh: Int) -> Pair<Int, Int>,
        val preview: (class_332, Int, Int) -> Unit,
    )

    /**
     * List order matters: elements are drawn in this order and hit-tested with lastOrNull, so a
     * later entry is drawn on top and wins the click where elements overlap.
     */
    private val elements = listOf(
        Element(LegendaryTimersHud.ID, "Timers légendaires",
            { LegendaryTimersHud.previewSize() },
            { sw, sh ->
                val (w, h) = LegendaryTimersHud.previewSize()
                LegendaryTimersHud.defaultPos(sw, sh, w, h)
            },
            { g, x, y -> LegendaryTimersHud.renderPreview(g, x, y) }),
        Element(ContractHud.ID, "Contrats",
            { ContractHud.previewSize() },
            { sw, sh ->
                val (w, h) = ContractHud.previewSize()
                ContractHud.defaultPos(sw, sh, w, h)
            },
            { g, x, y -> ContractHud.renderPreview(g, x, y) }),
    )

    /**
     * Top-left corner per element id. Only ids present here are drawn or can be hit.
     */
    private val current = mutableMapOf<String, Pair<Int, Int>>()
    /**
     * Only ids in this set are written back on close. Resetting an element removes its id, so a
     * stale drag cannot overwrite the reset.
     */
    private val moved = mutableSetOf<String>()
    private var dragging: Element? = null
    /**
     * Offset from the element's corner to the grab point, which keeps the element from jumping to
     * the cursor. Pressing at (110, 60) on an element at (100, 50) gives an offset of (10, 10).
     */
    private var dragOffX = 0
    private var dragOffY = 0

    override fun method_25421(): Boolean = false

    /**
     * Rebuilds every position from the stored values, using the current screen dimensions as the
     * sw and sh arguments.
     */
    override fun method_25426() {
        super.method_25426()
        for (e in elements) {
            val (w, h) = e.size()
            val (dx, dy) = e.defaultPos(field_22789, field_22790)
            current[e.id] = HudPositions.resolve(e.id, w, h, field_22789, field_22790, dx, dy)
        }
    }

    override fun method_25394(g: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        g.method_25294(0, 0, field_22789, field_22790, 0x90000000.toInt())
        val title = "§b§lÉditeur de HUD"
        g.method_51433(field_22793, title, (field_22789 - field_22793.method_1727(title)) / 2, 14, 0xFFEAF4FF.toInt(), true)
        val help = "§7Glisse les éléments  ·  §fClic droit§7 : défaut  ·  §fClic molette§7 : afficher/masquer  ·  §fESC§7 : sauvegarder"
        g.method_51433(field_22793, help, (field_22789 - field_22793.method_1727(help)) / 2, 28, 0xFF8AA8CC.toInt(), false)

        for (e in elements) {
            val (x, y) = current[e.id] ?: continue
            val (w, h) = e.size()
            // The bounds are inclusive, so x + w still counts as inside. While a drag is in
            // progress, only the dragged element is highlighted.
            val hovered = dragging === e || (dragging == null && mouseX in x..(x + w) && mouseY in y..(y + h))
            val visible = HudPositions.isVisible(e.id)

            e.preview(g, x, y)
            if (!visible) {
                // Voile sombre + tag "masqué" sur les éléments cachés.
                g.method_25294(x, y, x + w, y + h, 0xB8000000.toInt())
                val tag = "§8✖ masqué"
                g.method_51433(field_22793, tag, x + (w - field_22793.method_1727(tag)) / 2, y + h / 2 - 4, 0xFF888888.toInt(), false)
            }
            // Hover colour takes precedence over the hidden colour.
            val border = when {
                hovered -> 0xFFFFD700.toInt()
                !visible -> 0x80555555.toInt()
                else -> 0x8000BFFF.toInt()
            }
            // These four one-pixel strips form a frame one pixel outside the element, spanning x -
            // 2 to x + w + 2.
            g.method_25294(x - 2, y - 2, x + w + 2, y - 1, border)
            g.method_25294(x - 2, y + h + 1, x + w + 2, y + h + 2, border)
            g.method_25294(x - 2, y - 2, x - 1, y + h + 2, border)
            g.method_25294(x + w + 1, y - 2, x + w + 2, y + h + 2, border)

            val label = when {
                !visible -> "§8${e.label} §7(masqué)"
                hovered -> "§e${e.label}"
                else -> "§7${e.label}"
            }
            g.method_51433(field_22793, label, x, y - 12, -1, true)
        }
    }

    /**
     * Elements without an entry in current never match.
     */
    private fun elementAt(mx: Int, my: Int): Element? = elements.lastOrNull { e ->
        val (x, y) = current[e.id] ?: return@lastOrNull false
        val (w, h) = e.size()
        mx in x..(x + w) && my in y..(y + h)
    }

    override fun method_25402(mx: Double, my: Double, button: Int): Boolean {
        // Clicks on empty space fall through to the default handling.
        val e = elementAt(mx.toInt(), my.toInt()) ?: return super.method_25402(mx, my, button)
        when (button) {
            0 -> {
                // The non-null assertion holds because elementAt only returns elements that have
                // an entry in current.
                val (x, y) = current[e.id]!!
                dragging = e; dragOffX = mx.toInt() - x; dragOffY = my.toInt() - y
            }
            1 -> { // réinitialise à la position par défaut
                current[e.id] = e.defaultPos(field_22789, field_22790); moved.remove(e.id)
                HudPositions.reset(e.id)
            }
            2 -> { // afficher / masquer (clic molette)
                HudPositions.setVisible(e.id, !HudPositions.isVisible(e.id))
            }
        }
        return true
    }

    override fun method_25403(mx: Double, my: Double, button: Int, dragX: Double, dragY: Double): Boolean {
        val e = dragging ?: return super.method_25403(mx, my, button, dragX, dragY)
        val (w, h) = e.size()
        // The upper bound is clamped to at least 0 so the range stays valid when an element is
        // wider than the screen. With a screen width of 400, w = 120, a mouse at 410 and an offset
        // of 10, x becomes 400 and is clamped to 280.
        val nx = (mx.toInt() - dragOffX).coerceIn(0, (field_22789 - w).coerceAtLeast(0))
        val ny = (my.toInt() - dragOffY).coerceIn(0, (field_22790 - h).coerceAtLeast(0))
        current[e.id] = nx to ny
        moved.add(e.id)
        return true
    }

    override fun method_25406(mx: Double, my: Double, button: Int): Boolean {
        // The drag ends on release of any button.
        dragging = null
        return super.method_25406(mx, my, button)
    }

    override fun method_25419() {
        // Only dragged elements are stored, together with their size and the screen dimensions.
        // The save that follows also persists the visibility and reset changes made during the
        // session.
        for (e in elements) if (e.id in moved) {
            val (x, y) = current[e.id] ?: continue
            val (w, h) = e.size()
            HudPositions.set(e.id, x, y, w, h, field_22789, field_22790)
        }
        HudPositions.save()
        super.method_25419()
    }
}
