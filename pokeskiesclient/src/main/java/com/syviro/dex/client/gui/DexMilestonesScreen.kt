/*
 * Shows one dex category's milestone tiers as a centered panel and lets the player claim them by
 * sending DexActionPayload messages to the server. The panel has a header with a slowly rotating
 * Pokémon icon and stats, a wheel-scrollable list of milestone rows, and a footer with Back and
 * Claim-all buttons. Each frame, the render pass computes layout from the current payload and
 * screen size, and records which row or button is hovered. The click handler acts only on those
 * recorded hover flags, so it depends on a render having run first. A tick counter drives the
 * fade-in and every pulsing glow.
 */
package com.syviro.dex.client.gui

import com.cobblemon.mod.common.api.pokemon.PokemonProperties
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import com.mojang.blaze3d.systems.RenderSystem
import com.syviro.dex.network.DexActionPayload
import com.syviro.dex.network.OpenDexMilestonesPayload
import kotlin.math.sin
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_490
import org.joml.Quaternionf
import org.joml.Vector3f
import org.lwjgl.glfw.GLFW

@Environment(EnvType.CLIENT)
class DexMilestonesScreen(private var payload: OpenDexMilestonesPayload) : class_437(
    class_2561.method_43470("Paliers - ${payload.displayName}")
) {
    /**
     * Counts ticks since the screen was created; only used for animation timing.
     */
    private var ticks = 0
    private var entity: PokemonEntity? = null
    /**
     * Index of a hovered milestone row that can be claimed, or -1. It is reset and recomputed
     * during each render pass.
     */
    private var hoveredRow = -1
    private var hoveredClaimAll = false
    private var hoveredBack = false
    /**
     * Guards backToMain so the back action reaches the server at most once per screen instance.
     */
    private var backSent = false
    /** Défilement vertical de la liste des paliers (en pixels). */
    private var scroll = 0

    override fun method_25421(): Boolean = false

    /**
     * Swaps in fresh data without reopening the screen. The icon entity is not rebuilt here, while
     * scroll is re-clamped against the new row count on the next render.
     */
    fun updatePayload(p: OpenDexMilestonesPayload) { payload = p }

    override fun method_25426() {
        super.method_25426()
        // With no client world, entity stays null and the header draws no icon.
        val world = class_310.method_1551().field_1687 ?: return
        if (payload.iconSpecies.isBlank()) return
        try {
            // Builds a property string such as "species shiny=yes aspect=yes", adding the flags
            // only when they are set.
            val spec = buildString {
                append(payload.iconSpecies)
                if (payload.iconShiny) append(" shiny=yes")
                if (payload.iconAspect.isNotBlank()) append(" ").append(payload.iconAspect).append("=yes")
            }
            entity = PokemonProperties.parse(spec).createEntity(world).also {
                // Passes the Pokémon's aspects to the entity under PokemonEntity.ASPECTS.
                it.method_5841().method_12778(PokemonEntity.ASPECTS, it.pokemon.aspects)
            }
        } catch (_: Exception) {
            // Any parse or spawn failure just leaves the header without an icon rather than
            // breaking the screen.
            entity = null
        }
    }

    override fun method_25393() {
        super.method_25393()
        // Advancing ticks here is what moves the backdrop fade and all pulse animations. The icon
        // entity is ticked too when it exists.
        ticks++
        entity?.method_5773()
    }

    /**
     * The color name is matched case-insensitively against COLOR_MAP, and unknown names fall back
     * to ACCENT_BLUE.
     */
    private fun accent(): Int = COLOR_MAP[payload.color.lowercase()] ?: ACCENT_BLUE

    /**
     * Full unclipped height. For example, 5 milestones give 64 + 10 + 5 * 42 + 4 + 34 = 322
     * pixels.
     */
    private fun contentHeight(): Int {
        val rows = payload.milestones.size
        return HEADER_H + 10 + rows * (ROW_H + ROW_GAP) + 4 + FOOTER_H
    }

    // Le panneau tient dans l'écran (≈20px de marge) ; s'il est plus haut, la hauteur
    // visible est plafonnée et la liste des paliers se défile à la molette.
    private fun maxPanelH(): Int = (field_22790 - 40).coerceAtLeast(140)

    /**
     * Returns [x, y, width, height]. The height is the smaller of content and available height,
     * and y is kept at least 20 so a tall panel never starts above the top margin.
     */
    private fun panelOrigin(): IntArray {
        val h = minOf(contentHeight(), maxPanelH())
        val x = (field_22789 - PANEL_W) / 2
        val y = ((field_22790 - h) / 2).coerceAtLeast(20)
        return intArrayOf(x, y, PANEL_W, h)
    }

    /** Zone visible de la liste défilable : [x, yTop, largeur, yBottom]. */
    private fun rowsViewport(): IntArray {
        // Rows sit 10 px below the header and end 4 px above the footer. yBottom is never less
        // than yTop, so the visible height is never negative.
        val (x0, y0, _, h) = panelOrigin()
        val yTop = y0 + HEADER_H + 10
        val yBottom = (y0 + h - FOOTER_H - 4).coerceAtLeast(yTop)
        return intArrayOf(x0 + 10, yTop, PANEL_W - 20, yBottom)
    }

    /**
     * With a 300 px screen and 5 rows, the panel is capped at 260 px, visible height is 260 - 74 -
     * 38 = 148, rows need 210, so maxScroll is 62.
     */
    private fun maxScroll(): Int {
        val vp = rowsViewport()
        val visibleH = vp[3] - vp[1]
        val total = payload.milestones.size * (ROW_H + ROW_GAP)
        return (total - visibleH).coerceAtLeast(0)
    }

    /** Boîte d'un palier, décalée du défilement (peut être partiellement hors zone). */
    private fun rowBounds(i: Int): IntArray {
        val vp = rowsViewport()
        // Each row is placed one pitch (42 px) below the previous one, then shifted up by the
        // scroll offset.
        val ry = vp[1] - scroll + i * (ROW_H + ROW_GAP)
        return intArrayOf(vp[0], ry, PANEL_W - 20, ROW_H)
    }

    // Zone cliquable Retour / Tout réclamer dans le pied
    private fun backBounds(): IntArray {
        val (x0, y0, _, h) = panelOrigin()
        // Both footer buttons share the same vertical slot, 6 px below the footer's top edge; Back
        // is left-aligned.
        return intArrayOf(x0 + 10, y0 + h - FOOTER_H + 6, 90, 22)
    }

    private fun claimAllBounds(): IntArray {
        val (x0, y0, _, h) = panelOrigin()
        // Claim-all is anchored 10 px from the panel's right edge (150 - 140).
        return intArrayOf(x0 + PANEL_W - 150, y0 + h - FOOTER_H + 6, 140, 22)
    }

    override fun method_25394(g: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        renderBackdrop(g)
        renderPanel(g, mouseX, mouseY)
    }

    private fun renderBackdrop(g: class_332) {
        // The backdrop fades in over 8 ticks up to alpha 235. At tick 4 it is 235 * 0.5, which is
        // 117.
        val alpha = (235 * (ticks.toFloat() / 8f).coerceAtMost(1f)).toInt().coerceIn(0, 255)
        g.method_25296(0, 0, field_22789, field_22790, (alpha shl 24) or BACKDROP_TOP, (alpha shl 24) or BACKDROP_BOTTOM)
    }

    private fun renderPanel(g: class_332, mouseX: Int, mouseY: Int) {
        val (x, y, w, h) = panelOrigin()
        val accent = accent()

        // Halo extérieur pulsant
        val pulse = (sin(ticks * 0.08) * 0.25 + 0.75).toFloat()
        val glowAlpha = (pulse * 55).toInt().coerceIn(0, 120)
        g.method_25294(x - 3, y - 3, x + w + 3, y + h + 3, (glowAlpha shl 24) or GLOW_CYAN)

        // Fond + accent du haut (couleur de la catégorie)
        g.method_25294(x, y, x + w, y + h, ROW_BG)
        g.method_25294(x, y, x + w, y + 2, accent)
        g.method_25294(x, y + h - 1, x + w, y + h, (0x99 shl 24) or (accent and 0xFFFFFF))

        // ── En-tête (icône + nom + stats + barre de progression) ──
        g.method_25294(x + 1, y + 2, x + w - 1, y + HEADER_H, HEADER_BG)
        renderHeaderContent(g, x, y, w)

        // ── Liste des paliers (défilable à la molette) ──
        hoveredRow = -1
        // Re-clamped every frame because the payload or screen height can change between frames
        // and shrink maxScroll.
        scroll = scroll.coerceIn(0, maxScroll())
        val vp = rowsViewport()
        // Découpe stricte à la zone visible : les lignes partiellement hors vue ne débordent pas.
        g.method_44379(vp[0] - 4, vp[1], vp[0] + vp[2] + 4, vp[3])
        payload.milestones.forEachIndexed { i, m ->
            val (rx, ry, rw, rh) = rowBounds(i)
            // Rows wholly above or below the viewport are skipped. Partly visible ones are drawn
            // and trimmed by the clip.
            if (ry + rh < vp[1] || ry > vp[3]) return@forEachIndexed // hors zone visible
            // The vertical hit range is limited to the visible part of the row, so a half-hidden
            // row cannot be clicked through the header or footer area.
            val hovered = mouseX in rx..(rx + rw) && mouseY in maxOf(ry, vp[1])..minOf(ry + rh, vp[3])
            // Only claimable rows become hoveredRow, so clicks on locked or already claimed rows
            // fall through.
            if (hovered && m.canClaim) hoveredRow = i
            renderRow(g, rx, ry, rw, rh, m, hovered)
        }
        g.method_44380()
        renderScrollbar(g, vp)

        // ── Pied (Retour / Tout réclamer) ──
        renderFooter(g, mouseX, mouseY)

        // Hint sous le panneau
        val hint = "§8Échap: retour au menu"
        val hintW = field_22793.method_1727(hint)
        g.method_51433(field_22793, hint, x + (w - hintW) / 2, y + h + 4, TEXT_DIM, true)
    }

    private fun renderHeaderContent(g: class_332, x: Int, y: Int, w: Int) {
        // Icône Pokémon (rotation lente)
        val iconCx = x + 30
        // The icon is centered 30 px from the left and 10 px below the header's midpoint.
        val iconCy = y + HEADER_H / 2 + 10
        entity?.let { e ->
            val size = maxOf(e.method_17681(), e.method_17682())
            // Scale fits the larger entity dimension to about 30 px. A size of 1.5 gives 20, and
            // sizes under 0.1 use scale 1 to avoid huge results.
            val scale = if (size < 0.1f) 1 else (30f / size).toInt()
            // At 1.2 degrees per tick, one full turn takes 300 ticks. Body and head yaw are both
            // set so the whole model turns together.
            val rot = (ticks * 1.2f) % 360f
            e.field_6283 = rot; e.method_5847(rot); e.method_36457(0f); e.field_6220 = rot
            // A 180° Z rotation combined with a 15° X tilt (0.2617994 rad) gives the final
            // orientation passed to the entity renderer.
            val flip = Quaternionf().rotateZ(Math.PI.toFloat())
            // Inclinaison de 15°
            val tilt = Quaternionf().rotateX(0.2617994f)
            flip.mul(tilt)
            RenderSystem.setShaderColor(1f, 1f, 1f, 1f)
            class_490.method_48472(g, iconCx.toFloat(), iconCy.toFloat(), scale.toFloat(), Vector3f(0f, 0f, 0f), flip, tilt, e)
        }

        // Titre + stats (à droite de l'icône)
        val tx = x + 62
        g.method_51433(field_22793, "§l${payload.displayName}", tx, y + 10, TEXT_WHITE, true)
        // When the total is unknown, only the captured count is shown, without the "/total" part.
        val stats = if (payload.totalKnown)
            "§7Capturés: §f${payload.captured}§7/§f${payload.total}  §7Complétion: §a${payload.completion}%"
        else
            "§7Capturés: §f${payload.captured}  §7Complétion: §a${payload.completion}%"
        g.method_51433(field_22793, stats, tx, y + 24, TEXT_DIM, false)
        val claimed = payload.milestones.count { it.claimed }
        val ready = payload.milestones.count { it.canClaim }
        val paliers = "§7Paliers: §f$claimed§7/§f${payload.milestones.size}" +
            if (ready > 0) "   §6✦ $ready prêt(s)" else ""
        g.method_51433(field_22793, paliers, tx, y + 36, TEXT_DIM, false)

        // Barre de progression globale
        val barX = x + 10
        val barW = (w - 20).coerceAtLeast(0)
        val barY = y + HEADER_H - 8
        val barH = 4
        g.method_25294(barX, barY, barX + barW, barY + barH, ROW_BORDER)
        // Fill is proportional to completion and clamped to the bar. With barW 400 and completion
        // 37, fill is 148 px; values above 100 still stop at full width.
        val fill = (barW * payload.completion / 100).coerceIn(0, barW)
        g.method_25294(barX, barY, barX + fill, barY + barH, GREEN_OK)
    }

    private fun renderRow(g: class_332, rx: Int, ry: Int, rw: Int, rh: Int, m: OpenDexMilestonesPayload.Milestone, hovered: Boolean) {
        // Couleur d'état : verrouillé (rouge), réclamable (or), réclamé (gris)
        val stateColor = when {
            m.claimed -> TEXT_DIM
            m.canClaim -> GOLD_READY
            else -> RED_LOCK
        }

        // Halo pour les paliers réclamables
        if (m.canClaim) {
            // This faster pulse keeps the gold halo alpha between 42 and 70.
            val pulse = (sin(ticks * 0.2) * 0.2 + 0.8).toFloat()
            val a = (pulse * 70).toInt().coerceIn(0, 140)
            g.method_25294(rx - 2, ry - 2, rx + rw + 2, ry + rh + 2, (a shl 24) or 0xFFAA00)
        }

        // Fond de ligne
        g.method_25294(rx, ry, rx + rw, ry + rh, ROW_BG)
        // Barre latérale colorée (état)
        g.method_25294(rx, ry, rx + 3, ry + rh, stateColor)
        // Bordures
        g.method_25294(rx, ry, rx + rw, ry + 1, ROW_BORDER)
        g.method_25294(rx, ry + rh - 1, rx + rw, ry + rh, ROW_BORDER)
        g.method_25294(rx + rw - 1, ry, rx + rw, ry + rh, ROW_BORDER)

        // Icône d'état
        val icon = when {
            m.claimed -> "§8✓"
            m.canClaim -> "§6✦"
            else -> "§c🔒"
        }
        g.method_51433(field_22793, icon, rx + 10, ry + 6, stateColor, false)

        // % + description
        val pctText = "§fPalier §e${m.percentage}%"
        g.method_51433(field_22793, pctText, rx + 28, ry + 6, TEXT_WHITE, true)
        val desc = "§7${m.description}"
        // Leaves 30 px on the left and 110 px for the badge. A 400 px row leaves 260 px for the
        // description.
        val descMax = rw - 30 - 110
        g.method_51433(field_22793, trimToWidth(desc, descMax), rx + 28, ry + 20, TEXT_DIM, false)

        // Badge d'état à droite
        val badgeW = 90
        val bx = rx + rw - badgeW - 8
        val by = ry + (rh - 14) / 2
        val badgeText = when {
            m.claimed -> "§8Réclamé"
            m.canClaim -> "§a▶ Réclamer"
            else -> "§cVerrouillé"
        }
        // The badge is a translucent black box with colored lines on its top and bottom edges, 14
        // px tall and centered vertically in the row.
        g.method_25294(bx, by, bx + badgeW, by + 14, 0x80000000.toInt())
        g.method_25294(bx, by, bx + badgeW, by + 1, stateColor)
        g.method_25294(bx, by + 13, bx + badgeW, by + 14, stateColor)
        val tw = field_22793.method_1727(badgeText)
        g.method_51433(field_22793, badgeText, bx + (badgeW - tw) / 2, by + 3, stateColor, false)

        // Hover
        if (hovered && m.canClaim) {
            g.method_25294(rx + 1, ry + 1, rx + rw - 1, ry + rh - 1, 0x30FFFFFF)
        }
    }

    /**
     * Drops one character at a time until the text plus "..." fits. If nothing fits, it returns
     * just "...". Cost grows with string length, since every step measures the text again.
     */
    private fun trimToWidth(s: String, maxW: Int): String {
        if (field_22793.method_1727(s) <= maxW) return s
        var cut = s.length
        while (cut > 0 && field_22793.method_1727(s.substring(0, cut) + "...") > maxW) cut--
        return s.substring(0, cut) + "..."
    }

    private fun renderFooter(g: class_332, mouseX: Int, mouseY: Int) {
        // Bouton Retour
        val (bx, by, bw, bh) = backBounds()
        // Hover state is stored for the click handler, which reads it rather than testing bounds
        // again.
        hoveredBack = mouseX in bx..(bx + bw) && mouseY in by..(by + bh)
        renderButton(g, bx, by, bw, bh, "§e← Retour", hoveredBack, GOLD_READY)

        // Bouton Tout réclamer
        val (ax, ay, aw, ah) = claimAllBounds()
        val anyReady = payload.milestones.any { it.canClaim }
        // Claim-all can only be hovered, and therefore only clicked, when at least one milestone
        // is ready.
        hoveredClaimAll = anyReady && mouseX in ax..(ax + aw) && mouseY in ay..(ay + ah)
        val acColor = if (anyReady) GREEN_OK else TEXT_DIM
        renderButton(g, ax, ay, aw, ah, if (anyReady) "§a✓ Tout réclamer" else "§8Rien à réclamer", hoveredClaimAll, acColor)
    }

    /** Indicateur de défilement : piste + curseur sur le bord droit de la liste. */
    private fun renderScrollbar(g: class_332, vp: IntArray) {
        val maxS = maxScroll()
        // When every row fits, maxScroll is 0, and returning here also avoids dividing by zero
        // below.
        if (maxS <= 0) return // tout est visible, pas de barre
        val trackX = vp[0] + vp[2] + 2
        val trackY = vp[1]
        val trackH = vp[3] - vp[1]
        g.method_25294(trackX, trackY, trackX + 3, trackY + trackH, 0x40FFFFFF)
        val total = payload.milestones.size * (ROW_H + ROW_GAP)
        // Thumb length is proportional to the visible share, with a 16 px minimum. With trackH 148
        // and total 210, it is 104 px.
        val thumbH = maxOf(16, trackH * trackH / total)
        // The thumb travels the free track space in proportion to scroll / maxScroll. With the
        // numbers above, at scroll 62 it sits 44 px down.
        val thumbY = trackY + (trackH - thumbH) * scroll / maxS
        g.method_25294(trackX, thumbY, trackX + 3, thumbY + thumbH, accent())
    }

    private fun renderButton(g: class_332, x: Int, y: Int, w: Int, h: Int, text: String, hovered: Boolean, accent: Int) {
        if (hovered) {
            // Hovered buttons get a pulsing halo whose alpha ranges from 48 to 80, tinted with the
            // button's accent.
            val pulse = (sin(ticks * 0.25) * 0.2 + 0.8).toFloat()
            val a = (pulse * 80).toInt().coerceIn(0, 160)
            g.method_25294(x - 2, y - 2, x + w + 2, y + h + 2, (a shl 24) or (accent and 0xFFFFFF))
        }
        g.method_25294(x, y, x + w, y + h, ROW_BG)
        g.method_25294(x, y, x + w, y + 1, accent)
        g.method_25294(x, y + h - 1, x + w, y + h, accent)
        g.method_25294(x, y, x + 1, y + h, accent)
        g.method_25294(x + w - 1, y, x + w, y + h, accent)
        val tw = field_22793.method_1727(text)
        // Text is centered, assuming a glyph height of 8 px.
        g.method_51433(field_22793, text, x + (w - tw) / 2, y + (h - 8) / 2, TEXT_WHITE, true)
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Priority order is Back, then Claim-all, then a single row. Each uses hover flags from
        // the last render rather than the click coordinates.
        if (hoveredBack) { backToMain(); return true }
        if (hoveredClaimAll) {
            // Claim-all sends the category id with a percentage of 0.
            ClientPlayNetworking.send(DexActionPayload(DexActionPayload.ACTION_CLAIM_ALL, payload.categoryId, 0))
            return true
        }
        // The index is checked against the current list, since updatePayload may have shortened it
        // since the last render.
        if (hoveredRow in payload.milestones.indices) {
            val m = payload.milestones[hoveredRow]
            if (m.canClaim) {
                // A single claim names the milestone by its percentage within the category.
                ClientPlayNetworking.send(DexActionPayload(DexActionPayload.ACTION_CLAIM, payload.categoryId, m.percentage))
                return true
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25401(mouseX: Double, mouseY: Double, hScroll: Double, vScroll: Double): Boolean {
        if (maxScroll() > 0) {
            // One wheel notch scrolls one row pitch (42 px). A positive vScroll moves the list up
            // toward the top, and the result stays within 0..maxScroll.
            scroll = (scroll - (vScroll * (ROW_H + ROW_GAP)).toInt()).coerceIn(0, maxScroll())
            return true
        }
        // With nothing to scroll, the event is passed on unchanged.
        return super.method_25401(mouseX, mouseY, hScroll, vScroll)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Escape and Backspace both run the same back path as the Back button.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE || keyCode == GLFW.GLFW_KEY_BACKSPACE) { backToMain(); return true }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    /**
     * Sends the back action at most once, then closes the screen every time it is called.
     */
    private fun backToMain() {
        if (!backSent) {
            backSent = true
            ClientPlayNetworking.send(DexActionPayload(DexActionPayload.ACTION_BACK_MAIN, "", 0))
        }
        method_25419()
    }

    // Déstructuration des boîtes [x, y, largeur, hauteur]
    private operator fun IntArray.component1(): Int = this[0]
    /**
     * These private operators let the [x, y, w, h] arrays be destructured as vals throughout this
     * class.
     */
    private operator fun IntArray.component2(): Int = this[1]
    private operator fun IntArray.component3(): Int = this[2]
    private operator fun IntArray.component4(): Int = this[3]

    companion object {
        /**
         * Colors without an alpha byte are combined with a computed alpha where they are used.
         */
        private const val BACKDROP_TOP = 0x05050A
        private const val BACKDROP_BOTTOM = 0x000000
        private const val GLOW_CYAN = 0x00E0FF
        private const val ACCENT_BLUE = 0xFF00BFFF.toInt()
        private const val ROW_BG = 0xEE081018.toInt()
        private const val ROW_BORDER = 0xFF1A2A3A.toInt()
        private const val HEADER_BG = 0xEE0A1520.toInt()
        private const val TEXT_WHITE = 0xFFEAF4FF.toInt()
        private const val TEXT_DIM = 0xFF9BB3C7.toInt()
        private const val GREEN_OK = 0xFF55FF55.toInt()
        private const val RED_LOCK = 0xFFFF5555.toInt()
        private const val GOLD_READY = 0xFFFFAA00.toInt()

        /**
         * A row's pitch is ROW_H + ROW_GAP = 42 px, and every scroll and layout calculation uses
         * that step.
         */
        private const val PANEL_W = 420
        private const val HEADER_H = 64
        private const val ROW_H = 36
        private const val ROW_GAP = 6
        private const val FOOTER_H = 34

        /**
         * The keys are lowercase so the lowercased payload color matches them; the values are
         * full-alpha ARGB.
         */
        private val COLOR_MAP = mapOf(
            "black" to 0xFF555555.toInt(),
            "dark_blue" to 0xFF0000AA.toInt(),
            "dark_green" to 0xFF00AA00.toInt(),
            "dark_aqua" to 0xFF00AAAA.toInt(),
            "dark_red" to 0xFFAA0000.toInt(),
            "dark_purple" to 0xFFAA00AA.toInt(),
            "gold" to 0xFFFFAA00.toInt(),
            "gray" to 0xFFAAAAAA.toInt(),
            "dark_gray" to 0xFF555555.toInt(),
            "blue" to 0xFF5555FF.toInt(),
            "green" to 0xFF55FF55.toInt(),
            "aqua" to 0xFF55FFFF.toInt(),
            "red" to 0xFFFF5555.toInt(),
            "light_purple" to 0xFFFF55FF.toInt(),
            "yellow" to 0xFFFFFF55.toInt(),
            "white" to 0xFFFFFFFF.toInt(),
        )
    }
}
