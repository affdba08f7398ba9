/*
 * Plays a crate-opening animation from three constructor inputs: the crate title, a list of reward
 * entries and the index of the winning entry. The animation is driven by a tick counter that
 * advances in method_25393. Each draw in method_25394 first calls updateScroll, which turns the
 * tick count plus partialTick into a horizontal scroll offset and sets the finished flag once the
 * strip has settled. Every later draw step reads that offset and flag, so updateScroll must run
 * before them. Stacks for the rewards are built once in method_25426, which sets the stop
 * position. A click closes the screen only once finished is set, and it also closes itself after a
 * fixed tick count.
 */
package com.syviro.items.client.gui

import com.syviro.items.network.CrateOpenPayload
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1799
import net.minecraft.class_2561
import net.minecraft.class_2583
import net.minecraft.class_2960
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_5250
import net.minecraft.class_7923
import kotlin.math.abs
import kotlin.math.min

/**
 * Animated crate opening screen with a scrolling reward strip.
 * Items scroll horizontally and decelerate to reveal the won reward.
 */
@Environment(EnvType.CLIENT)
class CrateOpenScreen(
    private val crateName: String,
    private val winIndex: Int,
    private val rewards: List<CrateOpenPayload.RewardEntry>
) : class_437(class_2561.method_43470("Ouverture de caisse")) {

    /**
     * Counts calls to method_25393; every phase boundary, fade and pulse below is measured against
     * it.
     */
    private var ticks = 0
    /**
     * Recomputed from scratch by updateScroll on every draw, so it never drifts; 0 puts entry 0
     * under the centre pointer.
     */
    private var scrollOffset = 0.0  // horizontal scroll position in pixels
    /**
     * Scroll distance that puts rewards[winIndex] exactly under the centre pointer; set in
     * method_25426.
     */
    private var targetOffset = 0.0
    /**
     * Kept index-aligned with rewards so renderRewardStrip can look up a stack by the same index
     * as its entry.
     */
    private var cachedStacks: List<class_1799> = emptyList()
    /**
     * Once true it is never reset; it gates closing by click, the win colours and
     * renderWinEffects.
     */
    private var finished = false

    companion object {
        private const val ITEM_SLOT_WIDTH = 68     // width of each item slot in the strip
        private const val ITEM_SLOT_HEIGHT = 68
        private const val STRIP_Y_OFFSET = -10     // offset from center
        private const val ITEM_RENDER_SIZE = 32
        /**
         * Phases run back to back: ticks 0–20 intro, 20–140 spin, 140–170 settle; the result text
         * starts after tick 185, the close hint after tick 215, and method_25393 closes the screen
         * after tick 300.
         */
        private const val INTRO_TICKS = 20
        private const val SPIN_DURATION = 120
        private const val SETTLE_TICKS = 30
        private const val RESULT_DELAY = 15
        private const val AUTO_CLOSE_TICK = 300
    }

    /**
     * An id that fails to parse yields class_1799.field_8037 instead of being skipped, which keeps
     * cachedStacks the same length and order as rewards.
     */
    override fun method_25426() {
        super.method_25426()
        cachedStacks = rewards.map { entry ->
            val loc = class_2960.method_12829(entry.itemId)
            if (loc != null) class_7923.field_41178.method_10223(loc).method_7854()
            else class_1799.field_8037
        }

        // The winning item's absolute position in the strip
        // We calculate where to stop so the winner is centered
        targetOffset = (winIndex * ITEM_SLOT_WIDTH).toDouble()
    }

    /**
     * The auto-close check runs on every call after tick 300, whether or not the animation has
     * finished.
     */
    override fun method_25393() {
        super.method_25393()
        ticks++

        if (ticks > AUTO_CLOSE_TICK && field_22787 != null) {
            method_25419()
        }
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Clicks before the strip has settled fall through to the superclass and do not close the
        // screen.
        if (finished && field_22787 != null) { method_25419(); return true }
        return super.method_25402(mouseX, mouseY, button)
    }

    /**
     * Layer order matters: the background is drawn first, the strip box under the items, and the
     * pointer over them. The win glow and the result text are drawn last so they sit on top.
     */
    override fun method_25394(guiGraphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        val cx = field_22789 / 2
        val cy = field_22790 / 2

        // --- Smooth scroll animation ---
        updateScroll(partialTick)

        // --- Background ---
        renderBackground(guiGraphics)

        // --- Title ---
        renderTitle(guiGraphics, cx)

        // --- Reward strip ---
        val stripY = cy + STRIP_Y_OFFSET
        // The box draws its full height (ITEM_SLOT_HEIGHT + 16) around stripY, while
        // renderRewardStrip clips to the same band.
        renderStripBox(guiGraphics, cx, stripY)
        renderRewardStrip(guiGraphics, cx, stripY, partialTick)

        // --- Center pointer / line ---
        renderPointer(guiGraphics, cx, stripY)

        // --- Win effects (after settled) ---
        if (finished) {
            renderWinEffects(guiGraphics, cx, stripY)
        }

        // --- Result text ---
        val resultTick = ticks - (INTRO_TICKS + SPIN_DURATION + SETTLE_TICKS + RESULT_DELAY)
        if (resultTick > 0) {
            renderResultText(guiGraphics, cx, stripY, resultTick)
        }

        // --- Close hint ---
        if (resultTick > 30) {
            // Sine oscillates in 0..1 with a period of about 63 ticks; the alpha swings 0..200,
            // clamped up to at least 4.
            val pulse = (Math.sin(ticks * 0.1) * 0.5 + 0.5).toFloat()
            val alpha = (pulse * 200).toInt().coerceIn(4, 255)
            val text = "[ Clic pour fermer ]"
            val w = field_22793.method_1727(text)
            guiGraphics.method_51433(field_22793, text, cx - w / 2, field_22790 - 20, (alpha shl 24) or 0xBBD0E6, true)
        }
    }

    /**
     * Using ticks + partialTick gives positions between whole ticks, so the motion stays smooth at
     * any frame rate.
     */
    private fun updateScroll(partialTick: Float) {
        val introEnd = INTRO_TICKS
        val spinEnd = introEnd + SPIN_DURATION
        val settleEnd = spinEnd + SETTLE_TICKS
        val t = ticks + partialTick

        when {
            t < introEnd -> {
                // Intro: no scroll yet
                scrollOffset = 0.0
            }
            // For winIndex 5, targetOffset is 340 and the spin eases from 0 to 340 + 170 = 510. It
            // moves fastest at the start because of the cubic ease-out.
            t < spinEnd -> {
                // Spin: fast rush, decelerating past the target
                val progress = ((t - introEnd) / SPIN_DURATION).toDouble()
                // Fast start, slow end (cube easing)
                val eased = 1.0 - Math.pow(1.0 - progress, 3.0)
                val overshoot = ITEM_SLOT_WIDTH * 2.5 // scroll 2.5 extra slots before landing
                scrollOffset = eased * (targetOffset + overshoot)
            }
            // Starts at the same 510 the spin ended on, so there is no jump. Smoothstep then
            // glides back to 340 with zero speed at both ends.
            t < settleEnd -> {
                // Settle: bounce back to exact target position
                val settleProgress = ((t - spinEnd) / SETTLE_TICKS).toDouble()
                val eased = settleProgress * settleProgress * (3 - 2 * settleProgress) // smoothstep
                val overshootPos = targetOffset + ITEM_SLOT_WIDTH * 2.5
                scrollOffset = overshootPos + (targetOffset - overshootPos) * eased
                // t is below settleEnd inside this branch, so finished is in practice set by the
                // else branch below once t reaches 170.
                if (settleProgress >= 1.0 && !finished) {
                    finished = true
                }
            }
            else -> {
                scrollOffset = targetOffset
                if (!finished) finished = true
            }
        }
    }

    private fun renderBackground(guiGraphics: class_332) {
        // The background alpha ramps linearly to 230 over the first 20 ticks; at tick 10 it is
        // 115.
        val fadeIn = min(1.0f, ticks.toFloat() / INTRO_TICKS)
        val alpha = (fadeIn * 230).toInt().coerceIn(0, 255)
        val topColor = (alpha shl 24) or 0x05050A
        val bottomColor = (alpha shl 24) or 0x000000
        guiGraphics.method_25296(0, 0, field_22789, field_22790, topColor, bottomColor)

        // Moving light streaks
        if (ticks > 5) {
            val streakAlpha = (20 + Math.sin(ticks * 0.06) * 10).toInt().coerceIn(0, 60)
            val streakColor = (streakAlpha shl 24) or 0x00BFFF
            // The offset moves 2 px per tick and wraps every width/3 pixels. The second streak
            // mirrors it from the right edge in the bottom quarter, so the two move in opposite
            // directions.
            val offset = (ticks * 2) % (field_22789 / 3)
            guiGraphics.method_25294(offset, 0, offset + field_22789 / 6, field_22790 / 4, streakColor)
            guiGraphics.method_25294(field_22789 - offset - field_22789 / 6, field_22790 * 3 / 4, field_22789 - offset, field_22790, streakColor)
        }
    }

    /**
     * Fades in over 15 ticks, a little faster than the 20-tick background.
     */
    private fun renderTitle(guiGraphics: class_332, cx: Int) {
        val fadeIn = min(1.0f, ticks / 15.0f)
        val alpha = (fadeIn * 255).toInt().coerceIn(0, 255)

        // Crate name, scaled up
        val poseStack = guiGraphics.method_51448()
        poseStack.method_22903()
        // Translating to (cx, 25) and then scaling 1.5× means drawing at x = -titleW/2 centres the
        // title in scaled space. method_22903 and method_22909 bracket the change so it does not
        // affect later drawing.
        poseStack.method_46416(cx.toFloat(), 25f, 0f)
        poseStack.method_22905(1.5f, 1.5f, 1f)
        val titleW = field_22793.method_1727(crateName)
        guiGraphics.method_51433(field_22793, crateName, -titleW / 2, 0, (alpha shl 24) or 0x00E0FF, true)
        poseStack.method_22909()
    }

    private fun renderStripBox(guiGraphics: class_332, cx: Int, stripY: Int) {
        // The box spans the screen width minus 20 px on each side; renderRewardStrip recomputes
        // the same bounds, so the two must change together.
        val boxHalfWidth = field_22789 / 2 - 20  // full width minus margins
        val boxHeight = ITEM_SLOT_HEIGHT + 16
        val left = cx - boxHalfWidth
        val right = cx + boxHalfWidth
        val top = stripY - boxHeight / 2
        val bottom = stripY + boxHeight / 2

        // Outer glow border
        val glowAlpha = if (finished) {
            val pulse = (Math.sin(ticks * 0.15) * 0.3 + 0.7).toFloat()
            (pulse * 80).toInt()
        } else 30
        val winColor = if (finished) rewards.getOrNull(winIndex)?.rarityColor ?: 0x00E0FF else 0x00BFFF
        guiGraphics.method_25294(left - 2, top - 2, right + 2, bottom + 2, (glowAlpha shl 24) or winColor)

        // Inner box background
        guiGraphics.method_25294(left, top, right, bottom, 0xEE081018.toInt())

        // Top and bottom edge lines
        guiGraphics.method_25294(left, top, right, top + 1, 0xBB00BFFF.toInt())
        guiGraphics.method_25294(left, bottom - 1, right, bottom, 0x6600BFFF)
    }

    /**
     * Converts scrollOffset into a whole slot index plus a pixel remainder. It then draws a window
     * of slots around the centre, each shifted left by that remainder.
     */
    private fun renderRewardStrip(guiGraphics: class_332, cx: Int, stripY: Int, partialTick: Float) {
        val boxHalfWidth = field_22789 / 2 - 20
        val left = cx - boxHalfWidth
        val right = cx + boxHalfWidth

        // Scissor: only render within box bounds
        val top = stripY - ITEM_SLOT_HEIGHT / 2 - 8
        val bottom = stripY + ITEM_SLOT_HEIGHT / 2 + 8
        // Matched by method_44380 at the end of this method; anything drawn between the two is
        // clipped to this box.
        guiGraphics.method_44379(left, top, right, bottom)

        // Calculate which items are visible based on scroll offset
        val visibleSlots = (boxHalfWidth * 2) / ITEM_SLOT_WIDTH + 4 // enough slots on each side
        val centerSlotIndex = (scrollOffset / ITEM_SLOT_WIDTH).toInt()
        // With scrollOffset 375, centerSlotIndex is 5 and subPixelOffset is 35, so entry 5 is
        // drawn 35 px left of cx and entry 6 is 33 px right of it.
        val subPixelOffset = scrollOffset - (centerSlotIndex * ITEM_SLOT_WIDTH)

        // Render items from (centerSlot - visibleSlots/2) to (centerSlot + visibleSlots/2 + 1)
        for (i in (-visibleSlots / 2)..(visibleSlots / 2 + 1)) {
            val itemIndex = centerSlotIndex + i
            // Indexes outside rewards leave blank space at the strip ends; no entries wrap around.
            if (itemIndex < 0 || itemIndex >= rewards.size) continue

            val reward = rewards[itemIndex]
            val stack = cachedStacks.getOrNull(itemIndex) ?: continue

            // X position of this item slot
            val slotX = cx + i * ITEM_SLOT_WIDTH - subPixelOffset.toInt()

            // Only render if at least partially in view
            if (slotX + ITEM_SLOT_WIDTH < left || slotX - ITEM_SLOT_WIDTH > right) continue

            // Distance from center (for dimming effect)
            val distFromCenter = abs(slotX - cx).toFloat()
            val maxDist = boxHalfWidth.toFloat()
            // Gives 1 for a slot centred on the pointer, falling linearly to 0 at the box edge. It
            // scales the bar, background and name alphas.
            val distFactor = 1.0f - (distFromCenter / maxDist).coerceIn(0f, 1f)

            // Draw rarity color bar at top
            val barAlpha = (distFactor * 180 + 40).toInt().coerceIn(0, 255)
            guiGraphics.method_25294(
                slotX - ITEM_SLOT_WIDTH / 2 + 2, stripY - ITEM_SLOT_HEIGHT / 2,
                slotX + ITEM_SLOT_WIDTH / 2 - 2, stripY - ITEM_SLOT_HEIGHT / 2 + 3,
                (barAlpha shl 24) or reward.rarityColor
            )

            // Highlight background (brighter when closer to center)
            val bgAlpha = (distFactor * 30 + 10).toInt().coerceIn(0, 60)
            guiGraphics.method_25294(
                slotX - ITEM_SLOT_WIDTH / 2 + 2, stripY - ITEM_SLOT_HEIGHT / 2 + 3,
                slotX + ITEM_SLOT_WIDTH / 2 - 2, stripY + ITEM_SLOT_HEIGHT / 2 - 10,
                (bgAlpha shl 24) or reward.rarityColor
            )

            // Slot divider line
            guiGraphics.method_25294(
                slotX + ITEM_SLOT_WIDTH / 2 - 1, stripY - ITEM_SLOT_HEIGHT / 2 + 2,
                slotX + ITEM_SLOT_WIDTH / 2, stripY + ITEM_SLOT_HEIGHT / 2 - 10,
                0x30EAF4FF
            )

            // Render item (centered)
            val itemX = slotX - 8
            // Offsets of 8 and 12 place the item image roughly centred in the slot, above the name
            // line drawn 22 px from the slot bottom.
            val itemY = stripY - 12
            guiGraphics.method_51427(stack, itemX, itemY)

            // Item name
            val nameAlpha = (distFactor * 200 + 30).toInt().coerceIn(0, 255)
            // Limits the name to the slot width minus 8 px of padding.
            val displayName = truncateName(reward.name, ITEM_SLOT_WIDTH - 8)
            val nameW = field_22793.method_1727(displayName)
            guiGraphics.method_51433(
                field_22793, displayName, slotX - nameW / 2, stripY + ITEM_SLOT_HEIGHT / 2 - 22,
                (nameAlpha shl 24) or 0xBBD0E6, true
            )
        }

        guiGraphics.method_44380()
    }

    private fun renderPointer(guiGraphics: class_332, cx: Int, stripY: Int) {
        val boxHeight = ITEM_SLOT_HEIGHT + 16
        val top = stripY - boxHeight / 2
        val bottom = stripY + boxHeight / 2

        // Vertical center line (bright)
        val lineAlpha = if (finished) 255 else 170
        // The pointer switches to full opacity and the winner's rarity colour once finished is
        // set.
        val lineColor = if (finished) rewards.getOrNull(winIndex)?.rarityColor ?: 0x00E0FF else 0x00E0FF
        guiGraphics.method_25294(cx - 1, top - 6, cx + 1, bottom + 6, (lineAlpha shl 24) or lineColor)

        // Triangle marker at top
        for (i in 0 until 6) {
            guiGraphics.method_25294(
                cx - (5 - i), top - 6 + i,
                cx + (5 - i) + 1, top - 5 + i,
                (lineAlpha shl 24) or lineColor
            )
        }

        // Triangle marker at bottom
        for (i in 0 until 6) {
            guiGraphics.method_25294(
                cx - (5 - i), bottom + 6 - i,
                cx + (5 - i) + 1, bottom + 7 - i,
                (lineAlpha shl 24) or lineColor
            )
        }
    }

    private fun renderWinEffects(guiGraphics: class_332, cx: Int, stripY: Int) {
        // Zero at tick 170, the first tick at which updateScroll sets finished, so the effects
        // start from their first frame.
        val effectTick = ticks - (INTRO_TICKS + SPIN_DURATION + SETTLE_TICKS)
        if (effectTick < 0) return

        val winReward = rewards.getOrNull(winIndex) ?: return

        // Burst flash (first 8 ticks)
        if (effectTick < 8) {
            // The full-screen flash fades linearly over 8 ticks; at effectTick 4 its alpha is 60
            // of 120.
            val flashProgress = effectTick / 8f
            val flashAlpha = ((1.0f - flashProgress) * 120).toInt().coerceIn(0, 255)
            guiGraphics.method_25294(0, 0, field_22789, field_22790, (flashAlpha shl 24) or winReward.rarityColor)
        }

        // Pulsing glow around winner
        val pulse = (Math.sin(ticks * 0.1) * 0.3 + 0.7).toFloat()
        val glowAlpha = (pulse * 60).toInt().coerceIn(0, 120)
        val glowSize = ITEM_SLOT_WIDTH / 2 + 10
        guiGraphics.method_25294(
            cx - glowSize, stripY - glowSize,
            cx + glowSize, stripY + glowSize,
            (glowAlpha shl 24) or winReward.rarityColor
        )

        // Sparkle particles
        if (effectTick > 5) {
            val sparkleTick = effectTick - 5
            for (i in 0 until 8) {
                val angle = Math.toRadians((i * 45.0) + sparkleTick * 3.0)
                // The sparkles sit on a circle of radius 40 ± 10 that breathes with the sine.
                // Eight points 45° apart rotate 3° per tick.
                val radius = ITEM_SLOT_WIDTH / 2 + 6 + Math.sin(sparkleTick * 0.2 + i) * 10
                val sx = cx + (Math.cos(angle) * radius).toInt()
                val sy = stripY + (Math.sin(angle) * radius).toInt()
                // This value drives a triangle wave: alpha rises to 200 when cycle reaches 10,
                // then falls back to 0 at 20. The i*15 term staggers the sparkles so they do not
                // blink together.
                val cycle = (sparkleTick * 1.2f + i * 15) % 20f
                val sAlpha = if (cycle < 10f) (cycle / 10f * 200).toInt()
                    else ((1f - (cycle - 10f) / 10f) * 200).toInt()
                val sClamped = sAlpha.coerceIn(0, 255)
                guiGraphics.method_25294(sx - 1, sy - 1, sx + 2, sy + 2, (sClamped shl 24) or 0xCFF3FF)
                guiGraphics.method_25294(sx, sy, sx + 1, sy + 1, (sClamped shl 24) or 0xEAF4FF)
            }
        }
    }

    private fun renderResultText(guiGraphics: class_332, cx: Int, stripY: Int, resultTick: Int) {
        val winReward = rewards.getOrNull(winIndex) ?: return
        val fadeIn = min(1.0f, resultTick / 10.0f)
        val textY = stripY + ITEM_SLOT_HEIGHT / 2 + 20

        // "You won:" label
        val labelAlpha = (fadeIn * 255).toInt().coerceIn(0, 255)
        val label = "Tu as gagné :"
        val labelW = field_22793.method_1727(label)
        guiGraphics.method_51433(
            field_22793, label, cx - labelW / 2, textY,
            (labelAlpha shl 24) or 0xBBD0E6, true
        )

        // Reward name with gradient
        if (resultTick > 5) {
            // The name appears 5 ticks after the label. Over 10 ticks it fades in while its scale
            // shrinks from 1.7 to 1.4.
            val nameFade = min(1.0f, (resultTick - 5) / 10.0f)
            val nameScale = 1.4f + (1f - nameFade) * 0.3f
            val nameAlpha = (nameFade * 255).toInt().coerceIn(0, 255)

            val poseStack = guiGraphics.method_51448()
            poseStack.method_22903()
            poseStack.method_46416(cx.toFloat(), (textY + 16).toFloat(), 0f)
            poseStack.method_22905(nameScale, nameScale, 1f)
            // The gradient runs from the rarity colour to a brightened copy of it. The alpha
            // passed to method_51439 comes from nameAlpha, since the gradient colours carry no
            // alpha bits.
            val nameComponent = createGradientText(winReward.name, winReward.rarityColor, brighten(winReward.rarityColor))
            val nameW = field_22793.method_27525(nameComponent)
            guiGraphics.method_51439(field_22793, nameComponent, -nameW / 2, 0, (nameAlpha shl 24) or 0xEAF4FF, true)
            poseStack.method_22909()
        }
    }

    /**
     * Removes one character at a time until the text plus ".." fits maxWidth. If nothing fits, it
     * returns just "..".
     */
    private fun truncateName(name: String, maxWidth: Int): String {
        if (field_22793.method_1727(name) <= maxWidth) return name
        var truncated = name
        while (truncated.isNotEmpty() && field_22793.method_1727("$truncated..") > maxWidth) {
            truncated = truncated.dropLast(1)
        }
        return "$truncated.."
    }

    /**
     * Multiplies each channel by 1.4 and caps it at 255, dropping any alpha bits. For example,
     * 0x00BFFF gives green 267, capped to 255, so the result is 0x00FFFF.
     */
    private fun brighten(color: Int): Int {
        val r = min(255, ((color shr 16 and 0xFF) * 1.4).toInt())
        val g = min(255, ((color shr 8 and 0xFF) * 1.4).toInt())
        val b = min(255, ((color and 0xFF) * 1.4).toInt())
        return (r shl 16) or (g shl 8) or b
    }

    private fun createGradientText(text: String, colorStart: Int, colorEnd: Int): class_5250 {
        val result = class_2561.method_43473()
        if (text.isEmpty()) return result
        for (i in text.indices) {
            // Interpolates linearly by character position. For a 5-character name, character 2
            // gets progress 0.5, an even mix of both colours; a single character keeps colorStart.
            val progress = if (text.length <= 1) 0f else i.toFloat() / (text.length - 1).toFloat()
            val r = ((colorStart shr 16 and 0xFF) * (1 - progress) + (colorEnd shr 16 and 0xFF) * progress).toInt()
            val g = ((colorStart shr 8 and 0xFF) * (1 - progress) + (colorEnd shr 8 and 0xFF) * progress).toInt()
            val b = ((colorStart and 0xFF) * (1 - progress) + (colorEnd and 0xFF) * progress).toInt()
            val color = (r shl 16) or (g shl 8) or b
            // Appends one single-character piece per character to result, each styled with its own
            // colour.
            result.method_10852(
                class_2561.method_43470(text[i].toString())
                    .method_10862(class_2583.field_24360.method_36139(color))
            )
        }
        return result
    }

    override fun method_25421(): Boolean = false
}
