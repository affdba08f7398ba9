/*
 * Draws a full-screen menu whose content comes entirely from the PslInfoPayload given at
 * construction; nothing is fetched afterwards. Each frame paints a backdrop, a title bar, a row of
 * tabs and a card showing the active tab's page. The only state that changes is activeTab, set by
 * left clicks on the tab row. Rank comparisons rely on the index of a rank in rankOrder, from D
 * lowest to S highest. Tab positions are computed the same way in renderTabs and method_25402, so
 * any layout change must be made in both places.
 */
package com.syviro.psl.client.gui

import com.syviro.psl.network.PslInfoPayload
import kotlin.math.min
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * Menu PokeSoloLeveling.
 *
 * 4 onglets :
 *  - **Rangs** : niveau Pokémon cible de chaque rang + bonus du boss.
 *  - **Récompenses** : récompenses par rang.
 *  - **Progression** : ton rang actuel, XP, QG complétés.
 *  - **QG** : liste des QG avec leur état (locked/unlocked/completed).
 *
 * Le contenu vient du [PslInfoPayload] envoyé par le serveur.
 */
@Environment(EnvType.CLIENT)
class PslMenuScreen(private val payload: PslInfoPayload) : class_437(class_2561.method_43470("PokeSoloLeveling")) {

    /**
     * Starts on RANGS. It is set only by method_25402 and read by renderTabs, to highlight a tab,
     * and by renderContent, to pick the page.
     */
    private var activeTab: Tab = Tab.RANGS

    // Du rang le plus bas au plus haut.
    private val rankOrder = listOf("D", "C", "B", "A", "S")

    /**
     * Declaration order is the left-to-right order of the tabs, and values() index i sets each
     * tab's x in both layout loops.
     */
    @Environment(EnvType.CLIENT)
    private enum class Tab(val label: String) { RANGS("Rangs"), RECOMPENSES("Récompenses"), PROGRESSION("Progression"), QGS("QG") }

    override fun method_25421(): Boolean = false

    /**
     * Later draws paint over earlier ones, so the backdrop must come first and the content card
     * last.
     */
    override fun method_25394(g: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        renderBackdrop(g)
        renderTitle(g)
        renderTabs(g, mouseX, mouseY)
        renderContent(g, mouseX, mouseY)
    }

    private fun renderBackdrop(g: class_332) {
        g.method_25296(0, 0, field_22789, field_22790, 0xFF05050A.toInt(), 0xFF000000.toInt())
    }

    private fun renderTitle(g: class_332) {
        g.method_25294(0, 0, field_22789, TITLE_BAR_H, TITLE_BG)
        // Barre violette accent sous le header.
        g.method_25294(0, TITLE_BAR_H - 1, field_22789, TITLE_BAR_H, ACCENT)

        // The § sequences are formatting codes: §7 is gray, §f white, §8 dark gray.
        val subtitle = "§7Rang §f${payload.currentRank} §8| §7XP §f${payload.totalXp}"
        g.method_27534(field_22793,
            class_2561.method_43470("§l§dPokeSoloLeveling §8— $subtitle"),
            field_22789 / 2, 7, TEXT_WHITE)
    }

    private fun renderTabs(g: class_332, mouseX: Int, mouseY: Int) {
        val tabs = Tab.values()
        // Example: 4 tabs give 4 × 96 + 3 × 4 = 396 px, so a 480-px-wide screen puts startX at 42,
        // and the tab row sits 4 px below the title bar, at y = 26.
        val totalWidth = tabs.size * TAB_WIDTH + (tabs.size - 1) * TAB_GAP
        val startX = (field_22789 - totalWidth) / 2
        val y = TITLE_BAR_H + 4

        tabs.forEachIndexed { i, t ->
            val x = startX + i * (TAB_WIDTH + TAB_GAP)
            val active = t == activeTab
            // Both ends of the range are inclusive, the same bounds the click test uses, so the
            // highlighted tab is the one a click would select.
            val hover = mouseX in x..(x + TAB_WIDTH) && mouseY in y..(y + TAB_H)
            val bg = if (active) TAB_BG_ACTIVE else TAB_BG
            g.method_25294(x, y, x + TAB_WIDTH, y + TAB_H, bg)
            if (active) {
                g.method_25294(x, y + TAB_H - 1, x + TAB_WIDTH, y + TAB_H, ACCENT)
            } else if (hover) {
                g.method_25294(x, y + TAB_H - 1, x + TAB_WIDTH, y + TAB_H, ACCENT_DIM)
            }
            val color = if (active) TEXT_WHITE else TEXT_DIM
            // The label is centred vertically; with a 9-px font this is (18 − 9) / 2 + 1 = 5 px
            // below the tab's top.
            g.method_25300(field_22793, t.label, x + TAB_WIDTH / 2, y + (TAB_H - field_22793.field_2000) / 2 + 1, color)
        }
    }

    private fun renderContent(g: class_332, mouseX: Int, mouseY: Int) {
        // Title bar 22 + gap 4 + tab height 18 + gap 8 puts the card's top at y = 52.
        val contentY = TITLE_BAR_H + 4 + TAB_H + 8
        val pad = CONTENT_PAD
        val cardX = pad
        val cardW = field_22789 - pad * 2
        val cardY = contentY
        // The card stretches to CONTENT_PAD above the bottom edge; a 240-px-tall screen gives 240
        // − 52 − 8 = 180 px.
        val cardH = field_22790 - cardY - pad

        g.method_25294(cardX, cardY, cardX + cardW, cardY + cardH, CARD_BG)
        drawBorder(g, cardX, cardY, cardW, cardH, CARD_BORDER)

        val innerX = cardX + 12
        val innerY = cardY + 10
        when (activeTab) {
            Tab.RANGS -> renderRangs(g, innerX, innerY)
            Tab.RECOMPENSES -> renderRecompenses(g, innerX, innerY)
            Tab.PROGRESSION -> renderProgression(g, innerX, innerY)
            Tab.QGS -> renderQGs(g, innerX, innerY)
        }
    }

    private fun renderRangs(g: class_332, x: Int, y: Int) {
        g.method_51439(field_22793, class_2561.method_43470("§lNiveau cible des Pokémon NPC par rang"), x, y, TEXT_WHITE, false)
        g.method_51439(field_22793, class_2561.method_43470("§7Le boss reçoit un bonus de §e+${payload.bossBonus}§7 niveaux (cap 100)."), x, y + 12, TEXT_DIM, false)

        var row = y + 30
        // When ranks repeat, associateBy keeps the last entry. Ranks missing from the payload are
        // skipped without leaving a gap, and ranks outside rankOrder are never shown.
        val byRank = payload.rankLevels.associateBy { it.rank }
        rankOrder.forEach { r ->
            val info = byRank[r] ?: return@forEach
            // A targetLevel of zero or below means the rank is not scaled, and the boss level is
            // then left out.
            val lvlStr = if (info.targetLevel > 0) "niv §f${info.targetLevel}" else "§8non scalé"
            // The boss level is capped at 100; for example, target 95 with a bonus of 10 shows
            // 100.
            val bossStr = if (info.targetLevel > 0) "§7(boss §fniv ${min(100, info.targetLevel + payload.bossBonus)}§7)" else ""
            g.method_51439(field_22793, class_2561.method_43470("§6Rang §l$r§r§7 — §e$lvlStr §r$bossStr"), x + 8, row, TEXT_WHITE, false)
            row += 14
        }
    }

    private fun renderRecompenses(g: class_332, x: Int, y: Int) {
        g.method_51439(field_22793, class_2561.method_43470("§lRécompenses par rang (par membre, fin de donjon)"), x, y, TEXT_WHITE, false)
        g.method_51439(field_22793, class_2561.method_43470("§7Stack : §fcommands HQ §7+ §fbonus rang §7+ §floot table §7rang_X.json"), x, y + 12, TEXT_DIM, false)

        // The same per-rank lookup as renderRangs, so both tabs list ranks in the same order and
        // skip the same missing ranks.
        val byRank = payload.rankLevels.associateBy { it.rank }
        var row = y + 30
        rankOrder.forEach { r ->
            val info = byRank[r] ?: return@forEach
            g.method_51439(field_22793, class_2561.method_43470("§6Rang §l$r§r §7→ §f${info.rewardLabel}"), x + 8, row, TEXT_WHITE, false)
            row += 14
        }
    }

    private fun renderProgression(g: class_332, x: Int, y: Int) {
        g.method_51439(field_22793, class_2561.method_43470("§lTa progression"), x, y, TEXT_WHITE, false)
        g.method_51439(field_22793, class_2561.method_43470("§7Rang actuel : §6§l${payload.currentRank}"), x + 8, y + 16, TEXT_WHITE, false)
        g.method_51439(field_22793, class_2561.method_43470("§7XP total : §f${payload.totalXp}"), x + 8, y + 28, TEXT_WHITE, false)

        g.method_51439(field_22793, class_2561.method_43470("§lDonjons complétés"), x, y + 50, TEXT_WHITE, false)
        var row = y + 66
        var any = false
        payload.hqs.forEach { h ->
            if (!h.configured) return@forEach
            any = true
            // A single completion is enough for the check mark; the count itself is not shown.
            val tag = if (h.completedCount > 0) "§a✓" else "§8✗"
            g.method_51439(field_22793, class_2561.method_43470("  $tag §f${h.displayName}"), x + 8, row, TEXT_WHITE, false)
            row += 12
        }
        if (!any) {
            g.method_51439(field_22793, class_2561.method_43470("§8  (aucun QG configuré sur le serveur)"), x + 8, row, TEXT_DIM, false)
        }
    }

    private fun renderQGs(g: class_332, x: Int, y: Int) {
        g.method_51439(field_22793, class_2561.method_43470("§lQG disponibles"), x, y, TEXT_WHITE, false)
        g.method_51439(field_22793, class_2561.method_43470("§7Statut basé sur ton rang actuel : §f${payload.currentRank}"), x, y + 12, TEXT_DIM, false)

        // A current rank not found in rankOrder gives −1, which is raised to 0 and so treated as
        // rank D.
        val myRankIdx = rankOrder.indexOf(payload.currentRank).coerceAtLeast(0)
        var row = y + 30
        payload.hqs.forEach { h ->
            if (!h.configured) {
                // Unconfigured HQs are still listed, dimmed, and still take up a row.
                g.method_51439(field_22793, class_2561.method_43470("§8${h.displayName} §7(inactif)"), x + 8, row, TEXT_DIM, false)
            } else {
                val reqIdx = rankOrder.indexOf(h.requiredRank)
                // A required rank not found in rankOrder gives −1, so the HQ counts as unlocked.
                // Example: current rank B (index 2) against required A (index 3) is locked;
                // against C (index 1) it is unlocked.
                val unlocked = reqIdx < 0 || myRankIdx >= reqIdx
                // Completion is checked first, so a completed HQ shows as finished even if the
                // player's rank is now below the requirement.
                val status = when {
                    h.completedCount > 0 -> "§aterminé"
                    unlocked -> "§adébloqué"
                    else -> "§crequiert rang §e${h.requiredRank}"
                }
                val color = when {
                    h.completedCount > 0 -> TEXT_OK
                    unlocked -> TEXT_GOLD
                    else -> TEXT_LOCKED
                }
                g.method_51439(field_22793, class_2561.method_43470("§6${h.displayName} §8— §7requis §e${h.requiredRank} §8— $status"), x + 8, row, color, false)
            }
            row += 13
        }
    }

    /**
     * Draws four 1-px strips along the inside edges of the rectangle, so the border stays within
     * x..x+w and y..y+h.
     */
    private fun drawBorder(g: class_332, x: Int, y: Int, w: Int, h: Int, color: Int) {
        g.method_25294(x, y, x + w, y + 1, color)
        g.method_25294(x, y + h - 1, x + w, y + h, color)
        g.method_25294(x, y, x + 1, y + h, color)
        g.method_25294(x + w - 1, y, x + w, y + h, color)
    }

    /**
     * Only the left button (0) is handled. Tab bounds are recomputed from the current width with
     * the same formula as renderTabs; the first tab hit becomes active and the click is consumed,
     * while any other click goes to the superclass.
     */
    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0) {
            val tabs = Tab.values()
            val totalWidth = tabs.size * TAB_WIDTH + (tabs.size - 1) * TAB_GAP
            val startX = (field_22789 - totalWidth) / 2
            val y = TITLE_BAR_H + 4
            tabs.forEachIndexed { i, t ->
                val x = startX + i * (TAB_WIDTH + TAB_GAP)
                if (mouseX >= x && mouseX <= x + TAB_WIDTH && mouseY >= y && mouseY <= y + TAB_H) {
                    activeTab = t
                    return true
                }
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    /**
     * Sizes are in pixels. Colours are ARGB: a high byte of 0xEE is almost opaque and 0xFF is
     * fully opaque.
     */
    @Environment(EnvType.CLIENT)
    companion object {
        private const val TITLE_BAR_H = 22
        private const val TAB_H = 18
        private const val TAB_WIDTH = 96
        private const val TAB_GAP = 4

        private const val BACKDROP_TOP = 0x0005050A
        private const val BACKDROP_BOTTOM = 0x00000000
        private const val ACCENT = 0xFFC8A2FF.toInt()      // violet clair
        private const val ACCENT_DIM = 0xFF5C3F8F.toInt()  // violet foncé
        private const val TITLE_BG = 0xEE140A20.toInt()
        private const val TAB_BG = 0xEE0A0814.toInt()
        private const val TAB_BG_ACTIVE = 0xEE28143E.toInt()
        private const val CARD_BG = 0xEE0F0A1A.toInt()
        private const val CARD_BORDER = 0xFF2A1A3A.toInt()

        private const val TEXT_WHITE = 0xFFEAF4FF.toInt()
        private const val TEXT_DIM = 0xFF9B8FB3.toInt()
        private const val TEXT_LOCKED = 0xFFE06060.toInt()
        private const val TEXT_OK = 0xFF7FE08F.toInt()
        private const val TEXT_GOLD = 0xFFFFD060.toInt()

        private const val CONTENT_PAD = 8
    }
}
