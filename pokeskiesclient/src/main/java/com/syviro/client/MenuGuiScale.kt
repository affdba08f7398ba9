package com.syviro.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents
import net.minecraft.class_1041
import net.minecraft.class_310
import net.minecraft.class_437
import kotlin.math.floor

/**
 * Dobiera skalę GUI co tick klienta tak, żeby otwarty ekran menu mieścił się w oknie.
 * Po zamknięciu takiego ekranu przywraca skalę wynikającą z ustawień gry.
 */
@Environment(EnvType.CLIENT)
object MenuGuiScale {

    /** Prefiksy pakietów, w których żyją ekrany menu. */
    private val PREFIXES = listOf(
        "com.syviro.crates.client.gui.",
        "com.syviro.guis.client.gui.",
        "com.syviro.hunts.client.gui.",
        "com.syviro.dex.client.gui.",
        "com.syviro.pass.client.gui.",
        "com.syviro.team.client.gui.",
        "com.syviro.daily.client.gui.",
        "com.syviro.gts.client.gui.",
        "com.syviro.psl.client.gui.",
        "com.syviro.towns.client.gui.",
        "com.syviro.legendary.client.gui.",
        "com.syviro.builder.client.gui.",
        "com.syviro.items.client.gui.",
        "com.syviro.cosmetics.client.gui.",
        "com.syviro.shop.client.gui.",
        "com.syviro.warps.client.gui.",
        "com.syviro.skin.client.gui.",
        "com.syviro.trade.client.gui.",
    )

    // Docelowy rozmiar ekranu w logicznych pikselach po przeskalowaniu.
    private const val TARGET_SCALED_WIDTH = 600.0
    private const val TARGET_SCALED_HEIGHT = 500.0

    /** Twarde minimum, gdy docelowy rozmiar nie mieści się w oknie. */
    private const val HARD_MIN_SCALED_WIDTH = 460.0
    private const val HARD_MIN_SCALED_HEIGHT = 340.0

    /** Nazwy klas ekranów, które używają mniejszych, kompaktowych rozmiarów. */
    private val COMPACT_SCREENS =
        setOf("com.syviro.guis.client.gui.ClientMenuScreen")

    private const val COMPACT_TARGET_WIDTH = 430.0
    private const val COMPACT_TARGET_HEIGHT = 330.0

    /** Twarde minimum dla ekranów kompaktowych. */
    private const val COMPACT_HARD_MIN_WIDTH = 320.0
    private const val COMPACT_HARD_MIN_HEIGHT = 240.0

    /**
     * True only while a menu screen is shown at a scale that differs from the settings scale, so
     * the restore below runs once, and only when something was changed.
     */
    private var applied = false

    fun register() {
        ClientTickEvents.END_CLIENT_TICK.register { mc -> tick(mc) }
    }

    private fun isOurScreen(screen: class_437?): Boolean {
        if (screen == null) return false
        val name = screen.javaClass.name
        // Prefix match on the class name. The trailing dot in each prefix stops a package such as
        // com.syviro.guisx from matching.
        return PREFIXES.any { name.startsWith(it) }
    }

    private fun tick(mc: class_310) {
        val window = mc.method_22683() ?: return
        val screen = mc.field_1755
        // The screen != null test repeats the null check in isOurScreen so the compiler can
        // smart-cast screen.
        if (isOurScreen(screen) && screen != null) {
            val unicode = mc.method_1573()
            val realScale = window.method_4476(mc.field_1690.method_42474().method_41753(), unicode)
            // Exact name match, so subclasses of ClientMenuScreen use the full-size targets.
            val compact = COMPACT_SCREENS.contains(screen.javaClass.name)
            val desired = computeFitScale(window, unicode, compact)
            val current = Math.round(window.method_4495()).toInt()
            // Rounded so a fractional window scale compares as an integer. The screen is resized
            // and laid out again only when the scale actually changes.
            if (current != desired) {
                window.method_15997(desired.toDouble())
                screen.method_25410(mc, window.method_4486(), window.method_4502())
            }
            applied = (desired != realScale)
        } else if (applied) {
            applied = false
            mc.method_15993()
        }
    }

    /**
     * Największa skala (nie większa niż automatyczna), przy której docelowy rozmiar mieści
     * się w oknie. Jeśli żadna się nie mieści, największa spełniająca twarde minimum,
     * ale nie mniejsza niż 1.
     */
    private fun computeFitScale(window: class_1041, unicode: Boolean, compact: Boolean): Int {
        // Kept at least 1 so coerceIn(1, vanillaMax) below always gets a valid range instead of
        // throwing.
        val vanillaMax = window.method_4476(0, unicode).coerceAtLeast(1)
        val fbW = window.method_4489().toDouble()
        val fbH = window.method_4506().toDouble()
        val targetW = if (compact) COMPACT_TARGET_WIDTH else TARGET_SCALED_WIDTH
        val targetH = if (compact) COMPACT_TARGET_HEIGHT else TARGET_SCALED_HEIGHT
        val minW = if (compact) COMPACT_HARD_MIN_WIDTH else HARD_MIN_SCALED_WIDTH
        val minH = if (compact) COMPACT_HARD_MIN_HEIGHT else HARD_MIN_SCALED_HEIGHT
        // For a 1920x1080 framebuffer, min(1920/600, 1080/500) floors to min(3, 2) = 2. At
        // 1024x480 this is 0, so the hard minimum gives min(1024/460, 480/340) = min(2, 1) = 1.
        val byTarget = minOf(floor(fbW / targetW).toInt(), floor(fbH / targetH).toInt())
        if (byTarget >= 1) return byTarget.coerceAtMost(vanillaMax)
        val byHardMin = minOf(floor(fbW / minW).toInt(), floor(fbH / minH).toInt())
        return byHardMin.coerceIn(1, vanillaMax)
    }
}
