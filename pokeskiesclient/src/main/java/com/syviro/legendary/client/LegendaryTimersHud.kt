package com.syviro.legendary.client

import com.syviro.client.hud.HudPositions
import com.syviro.legendary.network.LegendaryTimersPayload
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_408

/**
 * Compact, draggable HUD showing the next legendary spawn time per server,
 * with the player's current server highlighted. Renders server-supplied
 * attempt times re-formatted locally as countdowns.
 *
 * Visibility is owned by [HudPositions]; this HUD only declares its [ID]
 * and a default position to the left of the hotbar.
 */
@Environment(EnvType.CLIENT)
object LegendaryTimersHud {

    const val ID = "legendary_timers"

    /** Rows whose server snapshot is older than this are shown as offline. */
    private const val STALE_MS = 60_000L

    private const val ROW_HEIGHT = 11

    /**
     * The list is only ever replaced whole, so a render on another thread sees either the old list
     * or the new one.
     */
    @Volatile
    private var timers: List<LegendaryTimersPayload.Timer> = emptyList()

    /**
     * Best-effort clock offset between the client wall clock and the server's,
     * inferred from the freshest timestamp in the most recent payload. Used to
     * render countdowns that keep ticking between payloads.
     *
     * Trade-off: constant clock skew and the transit latency of the latest
     * payload are baked into the offset.
     */
    @Volatile
    private var clockOffsetMs: Long = 0L

    fun register() {
        HudRenderCallback.EVENT.register { g, _ -> render(g) }
    }

    fun update(payload: LegendaryTimersPayload) {
        timers = payload.timers
        val freshest = payload.timers.maxOfOrNull { it.updatedAtEpochMs } ?: 0L
        // The offset is client time minus the newest server timestamp. For example, client 10_000
        // and freshest 9_500 give 500. A payload with no positive timestamps resets it to 0, so
        // times are then used unadjusted.
        clockOffsetMs = if (freshest > 0) System.currentTimeMillis() - freshest else 0L
    }

    /**
     * Build the display lines for the current cached timers.
     *
     * @param now Client wall-clock epoch ms.
     */
    private fun lines(now: Long): List<String> {
        // Convert the client clock to server time so that stale checks and countdowns compare like
        // with like.
        val serverNow = now - clockOffsetMs
        return timers.map { t ->
            val stale = serverNow - t.updatedAtEpochMs > STALE_MS
            val color = if (t.isLocal) "§e" else "§f"
            // Truncate the server name so the HUD's column width stays bounded.
            val display = t.serverDisplay.take(11)
            val s: String
            if (stale) {
                s = "§8offline"
            } else if (t.nextAttemptEpochMs <= 0L) {
                s = "§7—"
            } else {
                // Integer division truncates and negatives clamp to 0. For example, 90_500 ms left
                // gives 90 s, which shows as "1m30". An overdue attempt shows "0s".
                val secs = ((t.nextAttemptEpochMs - serverNow) / 1000L).coerceAtLeast(0L)
                s = "§b" + formatShort(secs)
            }
            "$color$display §7→ $s"
        }
    }

    /** Block extent (width, height in px) of [lines] given the active font. */
    private fun sizeOf(lines: List<String>): Pair<Int, Int> {
        val font = class_310.method_1551().field_1772
        // An empty list falls back to 60 px. The extra 4 px gives 2 px of padding on each side,
        // matching the x + 2 offset in drawLines.
        val w = (lines.maxOfOrNull { font.method_1727(it) } ?: 60) + 4
        val h = lines.size * ROW_HEIGHT
        return w to h
    }

    /**
     * Block extent (width, height in px) for the currently-cached timers
     * (or the placeholder sample if none have arrived yet).
     */
    fun previewSize(): Pair<Int, Int> {
        val l = if (timers.isNotEmpty()) lines(System.currentTimeMillis()) else
            // No live data yet: use a representative placeholder.
            listOf("§eSpawn §7→ §b12m30", "§fSafari §7→ §b1h05", "§fAcademy §7→ §7—")
        return sizeOf(l)
    }

    /**
     * Default top-left position for the HUD — left of the 9-slot hotbar
     * with a small margin, anchored to the bottom of the screen.
     */
    fun defaultPos(sw: Int, sh: Int, width: Int, height: Int): Pair<Int, Int> {
        // Hotbar is `182 × 22` centred horizontally; left edge ≈ sw/2 − 91.
        // Place our cluster immediately to the LEFT of that, anchored to
        // the bottom, with a 6-px gap.
        val hotbarLeft = sw / 2 - 91
        // Clamp to 2 px so that a narrow screen or wide block doesn't push the HUD off the left
        // edge.
        val bx = (hotbarLeft - width - 6).coerceAtLeast(2)
        val by = sh - height - 2
        return bx to by
    }

    private fun render(g: class_332) {
        if (!HudPositions.isVisible(ID)) return
        // Nothing is painted before the first payload. Only the preview uses placeholder rows.
        if (timers.isEmpty()) return
        val mc = class_310.method_1551()
        if (mc.field_1690.field_1842) return
        // Don't paint while the chat screen is open.
        if (mc.field_1755 is class_408) return

        val now = System.currentTimeMillis()
        val l = lines(now)
        val (w, h) = sizeOf(l)
        val sw = mc.method_22683().method_4486()
        val sh = mc.method_22683().method_4502()
        val (dx, dy) = defaultPos(sw, sh, w, h)
        // A saved position replaces the default when HudPositions has one.
        val (x, y) = HudPositions.resolve(ID, w, h, sw, sh, dx, dy)
        drawLines(g, x, y, l)
    }

    private fun drawLines(g: class_332, x: Int, y: Int, lines: List<String>) {
        val font = class_310.method_1551().field_1772
        var ty = y
        for (line in lines) {
            g.method_51433(font, line, x + 2, ty, 0xFFFFFFFF.toInt(), true)
            ty += ROW_HEIGHT
        }
    }

    /** Placeholder-or-live preview rendering. */
    fun renderPreview(g: class_332, x: Int, y: Int) {
        val l = if (timers.isNotEmpty()) lines(System.currentTimeMillis()) else
            listOf("§eSpawn §7→ §b12m30", "§fSafari §7→ §b1h05", "§fAcademy §7→ §7—")
        drawLines(g, x, y, l)
    }

    /** Compact format: 45s, 5m00, 1h05 — fits a narrow HUD column. */
    private fun formatShort(secs: Long): String {
        // For example, 3900 s gives h=1 and m=5, so it shows "1h05". Seconds are dropped once
        // hours appear.
        val h = secs / 3600
        val m = (secs % 3600) / 60
        val s = secs % 60
        return when {
            h > 0 -> "${h}h${m.toString().padStart(2, '0')}"
            m > 0 -> "${m}m${s.toString().padStart(2, '0')}"
            else -> "${s}s"
        }
    }
}
