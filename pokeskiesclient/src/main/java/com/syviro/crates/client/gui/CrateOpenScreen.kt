/*
 * Plays a client-side crate-opening animation: a horizontal strip of the crate's rewards scrolls,
 * slows and settles so the entry at winIndex sits under a center pointer, then shows win effects
 * and the winner's name. method_25426 builds one item stack per reward and fixes targetOffset.
 * method_25393 advances the shared ticks counter. Each method_25394 frame calls updateScroll to
 * turn ticks plus partialTick into scrollOffset, then draws the background, title, strip box,
 * items, pointer and result layers in that order. The finished flag is set once settling ends; it
 * switches drawing to win mode and lets a click call method_25419.
 */
package com.syviro.crates.client.gui

import com.syviro.crates.network.CrateOpenPayload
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
import net.minecraft.class_9280
import net.minecraft.class_9290
import net.minecraft.class_9326
import net.minecraft.class_9334
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin

/**
 * The four phase lengths (introTicks, spinDuration, settleTicks, resultDelay) are tick counts that
 * run one after another. autoCloseTicks is compared against the raw tick count, so it is measured
 * from when the screen opens, not from the result.
 */
@Environment(EnvType.CLIENT)
class CrateOpenScreen(
    private val crateName: String,
    private val winIndex: Int,
    private val rewards: List<CrateOpenPayload.RewardEntry>,
    private val introTicks: Int,
    private val spinDuration: Int,
    private val settleTicks: Int,
    private val resultDelay: Int,
    private val autoCloseTicks: Int
) : class_437(class_2561.method_43470("Ouverture de caisse")) {

    companion object {
        /**
         * Pixel width of one slot. It also converts a reward index into a scroll distance, so
         * index n is centered when scrollOffset equals n * 68.
         */
        private const val ITEM_SLOT_WIDTH = 68
        private const val ITEM_SLOT_HEIGHT = 68
        private const val STRIP_Y_OFFSET = -10
        private const val MAX_BACKDROP_ALPHA = 90
    }

    /**
     * Advanced once per method_25393 call and read by every render step for fades, pulses and
     * phase timing.
     */
    private var ticks = 0
    /**
     * Recomputed from ticks on every frame by updateScroll, so it is never carried over between
     * frames.
     */
    private var scrollOffset = 0.0
    private var targetOffset = 0.0
    /**
     * Filled in method_25426; until then renderRewardStrip finds no stack for any index and draws
     * no slots.
     */
    private var cachedStacks = emptyList<class_1799>()
    /**
     * Latches true once the settle phase is over and is never reset.
     */
    private var finished = false

    override fun method_25426() {
        super.method_25426()
        // Pre-cache item stacks
        cachedStacks = rewards.map { entry ->
            val item = class_2960.method_12829(entry.itemId)?.let { loc ->
                class_7923.field_41178.method_10223(loc).method_7854() ?: class_1799.field_8037
            } ?: class_1799.field_8037
            // A stack for which method_7960 holds is kept unchanged. So is one with no positive
            // customModelData and no lore, so only entries with extra data get a patch.
            if (item.method_7960()) item
            else if (entry.customModelData <= 0 && entry.lore.isEmpty()) item
            else {
                val patchBuilder = class_9326.method_57841()
                if (entry.customModelData > 0) {
                    patchBuilder.method_57854(class_9334.field_49637, class_9280(entry.customModelData))
                }
                if (entry.lore.isNotEmpty()) {
                    // Lore lines that parseLoreJson cannot parse are dropped. If all of them drop,
                    // no lore component is added at all.
                    val loreLines = entry.lore.mapNotNull { json ->
                        CratePreviewScreen.parseLoreJson(json)
                    }
                    if (loreLines.isNotEmpty()) {
                        patchBuilder.method_57854(class_9334.field_49632, class_9290(loreLines))
                    }
                }
                // The patch is applied to the same stack object, which is then returned as the
                // cached entry.
                item.method_57366(patchBuilder.method_57852())
                item
            }
        }
        // Target offset: center the winning item
        targetOffset = (winIndex * ITEM_SLOT_WIDTH).toDouble()
    }

    override fun method_25393() {
        super.method_25393()
        // Passing autoCloseTicks closes the screen whether or not the animation has reached its
        // result.
        ticks++
        if (ticks > autoCloseTicks && field_22787 != null) {
            method_25419()
        }
    }

    override fun method_25421() = false

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Before finished is set, clicks fall through to the superclass handler, so the spin
        // cannot be cut short by clicking.
        if (finished && field_22787 != null) {
            method_25419()
            return true
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25394(guiGraphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        val cx = field_22789 / 2
        val cy = field_22790 / 2

        updateScroll(partialTick)
        renderBackground(guiGraphics)
        renderTitle(guiGraphics, cx)
        val stripY = cy + STRIP_Y_OFFSET
        renderStripBox(guiGraphics, cx, stripY)
        renderRewardStrip(guiGraphics, cx, stripY)
        renderPointer(guiGraphics, cx, stripY)
        if (finished) {
            renderWinEffects(guiGraphics, cx, stripY)
        }
        // Counts ticks after intro, spin, settle and resultDelay have all elapsed. For example,
        // with 20 + 60 + 20 + 10, resultTick is 1 at tick 111.
        val resultTick = ticks - (introTicks + spinDuration + settleTicks + resultDelay)
        if (resultTick > 0) {
            renderResultText(guiGraphics, cx, stripY, resultTick)
        }
        // Close hint
        if (resultTick > 30) {
            // sin maps to 0..1, scaled to 0..200, so the hint alpha pulses between 4 and 200 with
            // a period of about 63 ticks.
            val hintAlpha = (sin(ticks * 0.1) * 0.5 + 0.5).toFloat().let { (it * 200).toInt().coerceIn(4, 255) }
            val hint = "[ Clic pour fermer ]"
            val hW = field_22793.method_1727(hint)
            guiGraphics.method_51433(field_22793, hint, cx - hW / 2, field_22790 - 20, (hintAlpha shl 24) or 0xBBD0E6, true)
        }
    }

    private fun updateScroll(partialTick: Float) {
        val introEnd = introTicks
        val spinEnd = introEnd + spinDuration
        val settleEnd = spinEnd + settleTicks
        // Adding partialTick gives motion between ticks, so the strip moves smoothly on every
        // frame rather than in tick steps.
        val t = ticks.toFloat() + partialTick
        when {
            t < introEnd -> {
                // Intro: hold at start position
                scrollOffset = 0.0
            }

            // Reached only when t is at least introEnd. With spinDuration 0 this branch is skipped
            // entirely.
            t < spinEnd -> {
                // Spin: fast scroll with deceleration
                val progress = ((t - introEnd) / spinDuration).toDouble()
                // Ease-out cubic
                val ease = 1.0 - (1.0 - progress).pow(3.0)
                // Aims 2.5 slots past the winner, so the spin runs beyond the target and the
                // settle phase slides back onto it. With winIndex 3: 204 + 170 = 374.
                val overshoot = targetOffset + ITEM_SLOT_WIDTH * 2.5
                // Ease-out cubic: at progress 0.5, ease = 1 - 0.125 = 0.875, giving 0.875 * 374 =
                // 327.25 for winIndex 3.
                scrollOffset = ease * overshoot
            }

            t < settleEnd -> {
                // Settle: smooth approach to target
                val progress = ((t - spinEnd) / settleTicks).toDouble()
                // Smoothstep easing. At progress 0.5 it gives 0.5, so with winIndex 3 the offset
                // is 374 + (204 - 374) * 0.5 = 289.
                val smooth = progress * progress * (3.0 - 2.0 * progress)
                val overshoot = targetOffset + ITEM_SLOT_WIDTH * 2.5
                scrollOffset = overshoot + (targetOffset - overshoot) * smooth
                if (progress >= 1.0 && !finished) {
                    finished = true
                }
            }

            else -> {
                // From settleEnd on, the strip is pinned exactly on the winner and finished is
                // set. This enables click-to-close, the win effects and the win coloring of the
                // box and pointer.
                scrollOffset = targetOffset
                if (!finished) {
                    finished = true
                }
            }
        }
    }

    private fun renderBackground(g: class_332) {
        // Dark gradient background
        val fadeIn = minOf(1f, ticks.toFloat() / introTicks)
        // Backdrop alpha ramps linearly over introTicks up to 90 and stays there.
        val bgAlpha = (fadeIn * MAX_BACKDROP_ALPHA).toInt().coerceIn(0, 255)
        val darkColor = (bgAlpha shl 24) or 0x05050A
        val darkerColor = (bgAlpha shl 24) or 0x000000
        g.method_25296(0, 0, field_22789, field_22790, darkColor, darkerColor)

        // Subtle edge accents
        if (ticks > 5) {
            val edgeAlpha = (20 + sin(ticks * 0.06) * 10).toInt().coerceIn(0, 60)
            val edgeColor = (edgeAlpha shl 24) or 0x00BFFF
            // The accent bars slide 2 px per tick and wrap every width / 3 pixels. The lower bar
            // mirrors the upper one from the right edge.
            val offset = (ticks * 2) % (field_22789 / 3)
            g.method_25294(offset, 0, offset + field_22789 / 6, field_22790 / 4, edgeColor)
            g.method_25294(field_22789 - offset - field_22789 / 6, field_22790 * 3 / 4, field_22789 - offset, field_22790, edgeColor)
        }
    }

    private fun renderTitle(g: class_332, cx: Int) {
        val fadeIn = minOf(1f, ticks / 15f)
        val titleAlpha = (fadeIn * 255).toInt().coerceIn(0, 255)
        val poseStack = g.method_51448()
        poseStack.method_22903()
        poseStack.method_46416(cx.toFloat(), 25f, 0f)
        poseStack.method_22905(1.5f, 1.5f, 1f)
        val w = field_22793.method_1727(crateName)
        // The width is measured at base size and applied as -w/2 after the 1.5 factors are set, so
        // the title stays centered on cx at 25 px from the top.
        g.method_51433(field_22793, crateName, -w / 2, 0, (titleAlpha shl 24) or 0x00E0FF, true)
        poseStack.method_22909()
    }

    private fun renderStripBox(g: class_332, cx: Int, stripY: Int) {
        // Leaves a 20 px margin on each side. renderRewardStrip repeats this same formula so the
        // clip region matches the box.
        val boxHalfWidth = field_22789 / 2 - 20
        val boxH = ITEM_SLOT_HEIGHT + 16
        val left = cx - boxHalfWidth
        val right = cx + boxHalfWidth
        val top = stripY - boxH / 2
        val bottom = stripY + boxH / 2

        // Strip background with glow
        val glowAlpha = if (finished) {
            // Pulses between 0.4 and 1.0, giving a glow alpha of 32 to 80 once finished, compared
            // with a steady 30 while spinning.
            val glow = (sin(ticks * 0.15) * 0.3 + 0.7).toFloat()
            (glow * 80).toInt()
        } else 30
        val glowColor = if (finished) {
            // Falls back to the default accent if winIndex is outside rewards.
            rewards.getOrNull(winIndex)?.rarityColor ?: 0x00E0FF
        } else 0x00BFFF

        // Outer glow
        g.method_25294(left - 2, top - 2, right + 2, bottom + 2, (glowAlpha shl 24) or glowColor)
        // Inner dark
        g.method_25294(left, top, right, bottom, 0xEE081018.toInt())
        // Top and bottom accent lines
        g.method_25294(left, top, right, top + 1, 0xBB00BFFF.toInt())
        g.method_25294(left, bottom - 1, right, bottom, 0x6600BFFF)
    }

    private fun renderRewardStrip(g: class_332, cx: Int, stripY: Int) {
        val boxHalfWidth = field_22789 / 2 - 20
        val left = cx - boxHalfWidth
        val right = cx + boxHalfWidth

        // Enable scissor for strip clipping
        val top = stripY - ITEM_SLOT_HEIGHT / 2 - 8
        val bottom = stripY + ITEM_SLOT_HEIGHT / 2 + 8
        g.method_44379(left, top, right, bottom)

        // Calculate visible items around center
        val visibleCount = (boxHalfWidth * 2 / ITEM_SLOT_WIDTH) + 4
        // Splits the scroll into a whole slot index and a pixel remainder. With scrollOffset 289,
        // centerIndex is 4 and subOffset is 17, so reward 4 is drawn 17 px left of cx.
        val centerIndex = (scrollOffset / ITEM_SLOT_WIDTH).toInt()
        val subOffset = scrollOffset - (centerIndex * ITEM_SLOT_WIDTH)

        for (i in -visibleCount / 2..visibleCount / 2 + 1) {
            val idx = centerIndex + i
            // There is no wrapping. Indices outside rewards are skipped, so overshooting past the
            // last entry leaves empty space.
            if (idx < 0 || idx >= rewards.size) continue

            val reward = rewards[idx]
            val stack = cachedStacks.getOrNull(idx) ?: continue

            val slotCenterX = cx + i * ITEM_SLOT_WIDTH - subOffset.toInt()
            // Skips slots whose whole width lies outside the box. The clip region still trims the
            // ones that are partly visible.
            if (slotCenterX + ITEM_SLOT_WIDTH < left || slotCenterX - ITEM_SLOT_WIDTH > right) continue

            // Distance from center for effects
            val distFromCenter = abs(slotCenterX - cx).toFloat()
            val maxDist = boxHalfWidth.toFloat()
            // 1 at the pointer and 0 at the box edge. It fades slot boxes and labels with their
            // distance from the center.
            val distanceFactor = 1f - (distFromCenter / maxDist).coerceIn(0f, 1f)

            // Under-cursor highlight when spinning
            val isUnderCursor = distFromCenter < ITEM_SLOT_WIDTH / 2f
            val spotlight = if (isUnderCursor && !finished) {
                (sin(ticks * 0.3) * 0.15 + 0.85).toFloat()
            } else 0f

            // === Slot background ===
            val slotLeft = slotCenterX - ITEM_SLOT_WIDTH / 2 + 2
            val slotRight = slotCenterX + ITEM_SLOT_WIDTH / 2 - 2
            val slotTop = stripY - ITEM_SLOT_HEIGHT / 2
            val slotBottom = stripY + ITEM_SLOT_HEIGHT / 2 - 10

            // Colored glow behind item
            if (isUnderCursor && !finished) {
                val glowAlpha = ((spotlight * 80 + 40) * distanceFactor).toInt().coerceIn(0, 140)
                val c = reward.rarityColor
                g.method_25294(slotLeft - 2, slotTop - 2, slotRight + 2, slotBottom + 2,
                    (glowAlpha shl 24) or c)
            }
            // Slot box
            val boxAlpha = ((distanceFactor * 180) + 40 + spotlight * 75).toInt().coerceIn(0, 255)
            val boxColor = reward.rarityColor
            g.method_25294(slotLeft, slotTop, slotRight, slotTop + 3,
                (boxAlpha shl 24) or boxColor) // Top color bar
            g.method_25294(slotLeft, slotTop + 3, slotRight, slotBottom,
                ((distanceFactor * 30 + 10 + spotlight * 50).toInt().coerceIn(0, 100) shl 24) or boxColor) // Background
            // Right border separator
            g.method_25294(slotCenterX + ITEM_SLOT_WIDTH / 2 - 1, slotTop + 2, slotCenterX + ITEM_SLOT_WIDTH / 2,
                slotBottom, 0x30EAF4FF)

            // === Item ===
            val itemX = slotCenterX - 8
            val itemY = stripY - 12
            // Offsets of 8 and 12 place the item graphic centered on the slot and above the label
            // row.
            g.method_51427(stack, itemX, itemY)

            // === Name label ===
            val labelAlpha = ((distanceFactor * 200) + 30 + spotlight * 55).toInt().coerceIn(0, 255)
            val labelColor = if (isUnderCursor && !finished) 0xEAF4FF else 0xBBD0E6
            val labelY = stripY + ITEM_SLOT_HEIGHT / 2 - 22
            // Names are cut to fit 60 px so they stay inside a 68 px slot.
            val name = truncateName(reward.name, 60)
            val textW = field_22793.method_1727(name)
            g.method_51433(field_22793, name, slotCenterX - textW / 2, labelY,
                (labelAlpha shl 24) or labelColor, true)
        }

        // Closes the clip region opened before the loop. Every skip in the loop uses continue
        // rather than return, so this line always runs.
        g.method_44380()
    }

    private fun renderPointer(g: class_332, cx: Int, stripY: Int) {
        val boxH = ITEM_SLOT_HEIGHT + 16
        val top = stripY - boxH / 2
        val bottom = stripY + boxH / 2

        // Center pointer line (glowing)
        val pointerAlpha = if (finished) 0xFF else 0xAA
        val pointerColor = if (finished) {
            rewards.getOrNull(winIndex)?.rarityColor ?: 0x00E0FF
        } else 0x00E0FF
        g.method_25294(cx - 1, top - 6, cx + 1, bottom + 6, (pointerAlpha shl 24) or pointerColor)

        // Triangle indicators
        for (i in 0 until 6) {
            // Row i spans 11 - 2i pixels, narrowing from 11 to 1, which forms a triangle above the
            // strip that points down at it. The second loop mirrors it below, pointing up.
            g.method_25294(cx - (5 - i), top - 6 + i, cx + (5 - i) + 1, top - 5 + i,
                (pointerAlpha shl 24) or pointerColor)
        }
        for (i in 0 until 6) {
            g.method_25294(cx - (5 - i), bottom + 6 - i, cx + (5 - i) + 1, bottom + 7 - i,
                (pointerAlpha shl 24) or pointerColor)
        }
    }

    private fun renderWinEffects(g: class_332, cx: Int, stripY: Int) {
        val resultStart = introTicks + spinDuration + settleTicks
        val effectTick = ticks - resultStart
        // Starts counting when settling ends, before resultDelay. This matches the moment finished
        // is set, so the flash lines up with the stop.
        if (effectTick < 0) return

        val reward = rewards.getOrNull(winIndex) ?: return

        // Flash on settle
        if (effectTick < 8) {
            // The flash fades linearly over 8 ticks, for example alpha 120 at tick 0 and 60 at
            // tick 4.
            val flash = 1f - (effectTick / 8f)
            val flashAlpha = (flash * 120).toInt().coerceIn(0, 255)
            g.method_25294(0, 0, field_22789, field_22790, (flashAlpha shl 24) or reward.rarityColor)
        }

        // Pulsing glow behind winning item
        val pulse = (sin(ticks * 0.1) * 0.3 + 0.7).toFloat()
        val glowAlpha = (pulse * 60).toInt().coerceIn(0, 120)
        val glowSize = ITEM_SLOT_WIDTH / 2 + 8
        g.method_25294(cx - glowSize, stripY - glowSize, cx + glowSize, stripY + glowSize,
            (glowAlpha shl 24) or reward.rarityColor)

        // Radial particles (using small rectangles as pixels)
        if (effectTick > 5) {
            val particleAge = effectTick - 5
            for (i in 0 until 8) {
                // Eight particles spaced 45 degrees apart, rotating 3 degrees per tick on a radius
                // that wobbles between 30 and 50 px.
                val angle = Math.toRadians(i * 45.0 + particleAge * 3.0)
                val radius = 40 + sin(particleAge * 0.2 + i) * 10
                val px = cx + (cos(angle) * radius).toInt()
                val py = stripY + (sin(angle) * radius).toInt()
                // A triangle wave with period 20 and each particle phase-shifted by 15. For
                // example, a = 5 and a = 15 both give alpha 100, and a = 10 peaks at 200.
                val alpha = ((particleAge * 1.2f + i * 15) % 20f).let { a ->
                    if (a < 10f) (a / 10f * 200).toInt()
                    else ((1f - (a - 10f) / 10f) * 200).toInt()
                }.coerceIn(0, 255)
                g.method_25294(px - 1, py - 1, px + 2, py + 2, (alpha shl 24) or 0xCFF3FF)
                g.method_25294(px, py, px + 1, py + 1, (alpha shl 24) or 0xEAF4FF)
            }
        }
    }

    private fun renderResultText(g: class_332, cx: Int, stripY: Int, resultTick: Int) {
        val reward = rewards.getOrNull(winIndex) ?: return
        // The label fades in over the first 10 result ticks. The name below starts after tick 5
        // with its own 10-tick fade.
        val resultFade = minOf(1f, resultTick / 10f)

        val textY = stripY + ITEM_SLOT_HEIGHT / 2 + 20

        // "Tu as gagné :" label
        val labelAlpha = (resultFade * 255).toInt().coerceIn(0, 255)
        val winText = "Tu as gagné :"
        val labelW = field_22793.method_1727(winText)
        g.method_51433(field_22793, winText, cx - labelW / 2, textY, (labelAlpha shl 24) or 0xBBD0E6, true)

        // Item name with gradient color
        if (resultTick > 5) {
            val nameFade = minOf(1f, (resultTick - 5) / 10f)
            // Scale shrinks from 1.7 toward 1.4 as the name fades in. At resultTick 10, nameFade
            // is 0.5, so the scale is 1.55 and the alpha is 127.
            val scaleFactor = 1.4f + (1f - nameFade) * 0.3f
            val nameAlpha = (nameFade * 255).toInt().coerceIn(0, 255)

            val poseStack = g.method_51448()
            poseStack.method_22903()
            poseStack.method_46416(cx.toFloat(), (textY + 16).toFloat(), 0f)
            poseStack.method_22905(scaleFactor, scaleFactor, 1f)

            val nameComponent = createGradientText(
                reward.name,
                reward.rarityColor,
                brighten(reward.rarityColor)
            )
            val nW = field_22793.method_27525(nameComponent)
            g.method_51439(field_22793, nameComponent, -nW / 2, 0, (nameAlpha shl 24) or 0xEAF4FF, true)
            poseStack.method_22909()
        }
    }

    private fun truncateName(name: String, maxWidth: Int): String {
        if (field_22793.method_1727(name) <= maxWidth) return name
        var result = name
        // Drops one character at a time until the text plus ".." fits. If nothing fits, the result
        // is just "..".
        while (result.isNotEmpty() && field_22793.method_1727("$result..") > maxWidth) {
            result = result.dropLast(1)
        }
        return "$result.."
    }

    private fun brighten(color: Int): Int {
        // Each channel is scaled by 1.4 and capped at 255, so 128 becomes 179 and 200 becomes 255.
        // The result carries no alpha byte.
        val r = minOf(255, (((color shr 16) and 0xFF) * 1.4).toInt())
        val g = minOf(255, (((color shr 8) and 0xFF) * 1.4).toInt())
        val b = minOf(255, ((color and 0xFF) * 1.4).toInt())
        return (r shl 16) or (g shl 8) or b
    }

    private fun createGradientText(text: String, colorStart: Int, colorEnd: Int): class_5250 {
        val result = class_2561.method_43473()
        // Returns the component from method_43473 with nothing appended.
        if (text.isEmpty()) return result
        for (i in text.indices) {
            // Interpolation position runs from 0 at the first character to 1 at the last. A
            // 4-character name gets 0, 1/3, 2/3 and 1, and a single character uses colorStart
            // alone.
            val t = if (text.length <= 1) 0f else i.toFloat() / (text.length - 1)
            val r = (((colorStart shr 16) and 0xFF) * (1 - t) + ((colorEnd shr 16) and 0xFF) * t).toInt()
            val g = (((colorStart shr 8) and 0xFF) * (1 - t) + ((colorEnd shr 8) and 0xFF) * t).toInt()
            val b = ((colorStart and 0xFF) * (1 - t) + (colorEnd and 0xFF) * t).toInt()
            val color = (r shl 16) or (g shl 8) or b
            // Each character becomes its own styled child, which is why the name is measured with
            // method_27525 rather than from the plain string.
            result.method_10852(
                class_2561.method_43470(text[i].toString())
                    .method_10862(class_2583.field_24360.method_36139(color))
            )
        }
        return result
    }

}
