/*
 * Shows a centred panel with a town-name text field and a button, and sends a TownActionPayload
 * with ACTION_CREATE carrying the trimmed name. method_25426 computes the panel origin px/py from
 * field_22789 and field_22790 and builds the name field, and method_25394 repaints everything each
 * frame while recording in hoverCreate whether the cursor is over the button. A left click reads
 * that flag, and Enter or keypad Enter call submit directly, so both paths share submit's
 * empty-name check and its call to method_25419 after sending.
 */
package com.syviro.towns.client.gui

import com.syviro.towns.network.TownActionPayload
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_342
import net.minecraft.class_437
import org.lwjgl.glfw.GLFW

/** A name field + Create button to found a town. Sends [TownActionPayload.ACTION_CREATE]. */
@Environment(EnvType.CLIENT)
class CreateTownScreen : class_437(class_2561.method_43470("Créer une ville")) {

    companion object {
        /**
         * Colours are ARGB ints; toInt() is needed because literals such as 0xC8000000 exceed
         * Int.MAX_VALUE and are typed as Long, and the conversion keeps the bit pattern.
         */
        private const val DIM = 0xC8000000.toInt()
        private const val PANEL = 0xFF15151A.toInt()
        private const val BAR = 0xFF101015.toInt()
        private const val ROW_BORDER = 0xFF2A2A33.toInt()
        private const val BUTTON = 0xFF22222A.toInt()
        private const val BUTTON_HOVER = 0xFF2E2E38.toInt()
        private const val ACCENT = 0xFF4C8DF0.toInt()
        private const val TEXT = 0xFFF0F0F2.toInt()
        private const val TEXT_DIM = 0xFF9A9AA2.toInt()
        /**
         * Panel size in pixels; every coordinate in layout and paint is an offset from px/py using
         * these sizes.
         */
        private const val PANEL_W = 260
        private const val PANEL_H = 116
        private const val HEADER_H = 22
    }

    /**
     * Stays null until method_25426 runs, which is why paint and submit reach it through safe
     * calls.
     */
    private var nameBox: class_342? = null
    private var px = 0
    private var py = 0
    /**
     * Written only while painting, so a click is judged against the cursor position from the last
     * painted frame.
     */
    private var hoverCreate = false

    override fun method_25421(): Boolean = false

    override fun method_25426() {
        super.method_25426()
        // Centres the panel, e.g. field_22789 = 480 gives px = (480 - 260) / 2 = 110; both values
        // are recomputed on every method_25426 call.
        px = (field_22789 - PANEL_W) / 2
        py = (field_22790 - PANEL_H) / 2

        // The field sits 24 px below the header, inset 16 px on each side, so with PANEL_W 260 it
        // is 228 px wide.
        val box = class_342(field_22793, px + 16, py + HEADER_H + 24, PANEL_W - 32, 16, class_2561.method_43470("nom"))
        box.method_1880(32)
        box.method_47404(class_2561.method_43470("nom de la ville"))
        box.method_25365(true)
        method_48265(box)
        method_37063(box)
        nameBox = box
    }

    override fun method_25394(g: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        // Fills are painted in order, each over the last: dim backdrop, a 1 px border (the panel
        // rectangle grown by one), the panel body, the header bar, then a 1 px accent line on the
        // header's bottom row.
        g.method_25294(0, 0, field_22789, field_22790, DIM)
        g.method_25294(px - 1, py - 1, px + PANEL_W + 1, py + PANEL_H + 1, ROW_BORDER)
        g.method_25294(px, py, px + PANEL_W, py + PANEL_H, PANEL)
        g.method_25294(px, py, px + PANEL_W, py + HEADER_H, BAR)
        g.method_25294(px, py + HEADER_H - 1, px + PANEL_W, py + HEADER_H, ACCENT)
        g.method_51439(field_22793, class_2561.method_43470("§lCréer ta ville"), px + 12, py + 7, ACCENT, false)
        g.method_51433(field_22793, "Tu n'as pas encore de ville.", px + 16, py + HEADER_H + 8, TEXT_DIM, false)

        // Painted after the panel fills so the field appears on top of them.
        nameBox?.method_25394(g, mouseX, mouseY, partialTick)

        val bw = PANEL_W - 32
        val bx = px + 16
        val by = py + PANEL_H - 28
        // Kotlin ranges are inclusive, so the hit area includes x = bx + bw and y = by + 18, one
        // pixel past the painted fill; with px = 110, bx = 126 and the hit range is 126..354.
        hoverCreate = mouseX in bx..(bx + bw) && mouseY in by..(by + 18)
        g.method_25294(bx, by, bx + bw, by + 18, if (hoverCreate) BUTTON_HOVER else BUTTON)
        // Two 1 px accent lines mark the button's top and bottom rows.
        g.method_25294(bx, by, bx + bw, by + 1, ACCENT)
        g.method_25294(bx, by + 17, bx + bw, by + 18, ACCENT)
        // The x passed is the button's midpoint, e.g. 126 + 228 / 2 = 240.
        g.method_25300(field_22793, "Créer la ville", bx + bw / 2, by + 5, TEXT)
    }

    /**
     * A blank or whitespace-only name sends nothing and leaves the screen open; only a non-empty
     * name is sent, and the screen is then closed through method_25419.
     */
    private fun submit() {
        val name = nameBox?.method_1882()?.trim().orEmpty()
        if (name.isNotEmpty()) {
            ClientPlayNetworking.send(TownActionPayload(TownActionPayload.ACTION_CREATE, name))
            method_25419()
        }
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Only button 0 over the button area triggers submit and consumes the click; every other
        // click goes to the superclass handler.
        if (button == 0 && hoverCreate) { submit(); return true }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean = when (keyCode) {
        // Enter is consumed even when the name is empty, so it never reaches the superclass
        // handler.
        GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> { submit(); true }
        else -> super.method_25404(keyCode, scanCode, modifiers)
    }
}
