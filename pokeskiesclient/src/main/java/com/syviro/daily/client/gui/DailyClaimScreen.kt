/*
 * Shows one reward card over a dimmed background: a pulsing framed panel with the item icon
 * enlarged, its name and count, and two buttons. The button positions are set in method_25426, and
 * method_25394 uses them on every frame to recompute hoverClaim and hoverBack. method_25402 checks
 * those flags rather than the click coordinates, so a click acts on the hover state from the most
 * recent render. Claiming sends an empty DailyClaimPayload and passes null to method_1507. Back
 * and Escape pass parent instead. The ticks counter drives the fade-in and both pulse effects.
 */
package com.syviro.daily.client.gui

import com.syviro.daily.network.DailyClaimPayload
import com.syviro.daily.network.OpenCalendarPayload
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
import kotlin.math.sin

@Environment(EnvType.CLIENT)
class DailyClaimScreen(
    private val card: OpenCalendarPayload.Card,
    private val day: Int,
    private val cycleLength: Int,
    private val parent: class_437?,
) : class_437(class_2561.method_43470("Réclamer la récompense")) {

    /**
     * Counted up in method_25393. Read by the fade-in, the panel glow and the button glow.
     */
    private var ticks = 0
    /**
     * Set before sending, so repeated clicks on the claim button send DailyClaimPayload once at
     * most.
     */
    private var claimed = false
    private var hoverClaim = false
    private var hoverBack = false

    /**
     * True only on the final day of the cycle. It picks the alternate title and the 0xFFD700
     * accent.
     */
    private val isLast get() = day == cycleLength

    /**
     * Built lazily on first use. If method_12829 or method_10223 returns null, the item falls back
     * to class_1802.field_8407. The count is clamped to 1..64, so 0 becomes 1 and 100 becomes 64.
     */
    private val stack: class_1799 by lazy {
        val loc = class_2960.method_12829(card.itemId)
        val item: class_1792 = if (loc != null) class_7923.field_41178.method_10223(loc) ?: class_1802.field_8407 else class_1802.field_8407
        class_1799(item, card.count.coerceIn(1, 64))
    }

    private val accentColor: Int get() = if (isLast) 0xFFD700 else CYAN

    // Positions des boutons en px (non scalées), calculées dans init
    private var claimX = 0
    private var backX  = 0
    private var btnY   = 0

    override fun method_25426() {
        super.method_25426()
        // The claim button ends 4 px left of centre and the back button starts 4 px right of it,
        // leaving an 8 px gap. For a width of 320: cx = 160, claimX = 56, backX = 164.
        val cx = field_22789 / 2
        btnY   = field_22790 / 2 + 64
        claimX = cx - BTN_W - 4
        backX  = cx + 4
    }

    override fun method_25393() {
        super.method_25393()
        ticks++
    }

    override fun method_25421() = false
    /**
     * Overridden to draw nothing, because method_25394 paints its own gradient behind everything.
     */
    override fun method_25420(g: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {}

    override fun method_25394(g: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        // Ramps linearly from 0 to 1 over the first 8 ticks. At tick 4, bgAlpha = 0.5 * 235 = 117.
        val fadeIn = minOf(1f, ticks / 8f)
        val bgAlpha = (fadeIn * 235).toInt().coerceIn(0, 255)
        g.method_25296(0, 0, field_22789, field_22790, (bgAlpha shl 24) or 0x05050A, (bgAlpha shl 24) or 0x000000)

        val cx = field_22789 / 2

        // Titre
        val title = if (isLast) "§6§l✦ Dernière récompense du cycle ! ✦" else "§b§lRécompense du jour $day"
        val ts = 1.3f
        g.method_51448().method_22903()
        // The title is translated to the centre before scaling, then drawn at -tw/2, so it stays
        // centred at any scale.
        g.method_51448().method_46416(cx.toFloat(), (field_22790 / 2 - 96).toFloat(), 0f)
        g.method_51448().method_22905(ts, ts, 1f)
        val tw = field_22793.method_1727(title)
        g.method_51433(field_22793, title, -tw / 2, 0, -1, true)
        g.method_51448().method_22909()

        // Panneau central
        val panelW = 150; val panelH = 120
        val px = cx - panelW / 2
        val py = field_22790 / 2 - 66

        // sin * 0.25 + 0.75 stays within 0.5..1.0, so glowAlpha swings between 40 and 80. The 160
        // clamp is never reached.
        val pulse = (sin(ticks * 0.1) * 0.25 + 0.75).toFloat()
        val glowAlpha = (pulse * 80).toInt().coerceIn(0, 160)
        val ac = accentColor
        // A translucent 4 px halo in the accent colour, drawn before the opaque panel so only its
        // rim shows.
        g.method_25294(px - 4, py - 4, px + panelW + 4, py + panelH + 4, (glowAlpha shl 24) or ac)
        g.method_25294(px, py, px + panelW, py + panelH, 0xEE081018.toInt())
        g.method_25294(px,                py,       px + panelW, py + 2,           0xFF000000.toInt() or ac)
        g.method_25294(px,                py + panelH - 2, px + panelW, py + panelH, 0xFF000000.toInt() or ac)

        // Icône item
        val iconCx = cx
        val iconCy = py + 40
        val ps = 3f
        g.method_51448().method_22903()
        g.method_51448().method_46416(iconCx.toFloat(), iconCy.toFloat(), 0f)
        g.method_51448().method_22905(ps, ps, 1f)
        // This offset is applied after scaling by 3, so it shifts 24 px on screen and centres a
        // 16-unit square on (iconCx, iconCy).
        g.method_51448().method_46416(-8f, -8f, 0f)
        g.method_51427(stack, 0, 0)
        g.method_51431(field_22793, stack, 0, 0)
        g.method_51448().method_22909()

        // Nom de la récompense
        val name = card.displayName
        val nw = field_22793.method_1727(name)
        val maxW = panelW - 12
        // Shrinks long names to fit 138 px. For example, nw = 184 gives a scale of 0.75. Drawing
        // at -nw/2 after scaling keeps the name centred.
        val nameScale = if (nw > maxW) maxW.toFloat() / nw else 1f
        g.method_51448().method_22903()
        g.method_51448().method_46416(cx.toFloat(), (py + panelH - 32).toFloat(), 0f)
        g.method_51448().method_22905(nameScale, nameScale, 1f)
        g.method_51433(field_22793, name, -nw / 2, 0, -1, true)
        g.method_51448().method_22909()

        // Shown only for counts above 1. It uses the raw card.count, so a card with 100 shows x100
        // while the stack holds 64.
        if (card.count > 1) {
            val countStr = "§7x${card.count}"
            g.method_51433(field_22793, countStr, cx - field_22793.method_1727(countStr) / 2, py + panelH - 18, -1, true)
        }

        // Boutons — hitbox calculée avec les vrais coords non-scalés
        hoverClaim = mouseX in claimX..(claimX + BTN_W) && mouseY in btnY..(btnY + BTN_H)
        hoverBack  = mouseX in backX..(backX + BTN_W)   && mouseY in btnY..(btnY + BTN_H)

        drawButton(g, claimX, btnY, "§a§lRéclamer", GREEN, hoverClaim)
        drawButton(g, backX,  btnY, "§fRetour",     CYAN,  hoverBack)
    }

    /**
     * Draws an optional 2 px glow, then the fill, then a 1 px border on all four sides. The text
     * is centred horizontally and placed 7 px down.
     */
    private fun drawButton(g: class_332, x: Int, y: Int, text: String, accent: Int, hovered: Boolean) {
        if (hovered) {
            // Faster than the panel pulse. It stays within 0.6..1.0, giving glow alpha values
            // between 48 and 80.
            val pulse = (sin(ticks * 0.25) * 0.2 + 0.8).toFloat()
            val glow = (pulse * 80).toInt().coerceIn(0, 160)
            g.method_25294(x - 2, y - 2, x + BTN_W + 2, y + BTN_H + 2, (glow shl 24) or accent)
        }
        val bg     = if (hovered) 0xFF0F2A48.toInt() else 0xFF0A1C32.toInt()
        val border = 0xFF000000.toInt() or accent
        g.method_25294(x, y, x + BTN_W, y + BTN_H, bg)
        g.method_25294(x, y,             x + BTN_W, y + 1,         border)
        g.method_25294(x, y + BTN_H - 1, x + BTN_W, y + BTN_H,    border)
        g.method_25294(x, y,             x + 1,     y + BTN_H,    border)
        g.method_25294(x + BTN_W - 1, y, x + BTN_W, y + BTN_H,   border)
        val tw = field_22793.method_1727(text)
        g.method_51433(field_22793, text, x + (BTN_W - tw) / 2, y + 7, -1, true)
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Only button 0 triggers the actions. Other buttons, and clicks outside both buttons, go
        // to super.
        if (button == 0) {
            when {
                hoverClaim -> { claim(); return true }
                hoverBack  -> { field_22787?.method_1507(parent); return true }
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Escape is consumed here and returns to parent, so super never sees it.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            field_22787?.method_1507(parent)
            return true
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    private fun claim() {
        if (claimed) return
        claimed = true
        ClientPlayNetworking.send(DailyClaimPayload())
        field_22787?.method_1507(null)
    }

    companion object {
        private const val BTN_W = 100
        private const val BTN_H = 22
        /**
         * Plain RGB values with no alpha byte. Callers OR in an alpha before filling.
         */
        private const val GREEN = 0x55FF77
        private const val CYAN  = 0x00E0FF
    }
}
