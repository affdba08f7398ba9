/*
 * Draws a client panel from an OpenPlasmaTeamPayload in one of two modes: a choice between two
 * camps while payload.hasTeam is false, otherwise a dashboard with three tabs for camp scores and
 * a kit button, weekly quests, and per-team rankings. Each frame recomputes the layout from the
 * screen size and the payload, and records hover flags that the click handler reads afterwards.
 * Clicks therefore act on whatever was hovered in the latest frame drawn. Choices are sent to the
 * server as PlasmaTeamActionPayload messages; shown data changes only when updatePayload swaps in
 * a new payload. A tick counter drives the fade-in and the pulsing glows.
 */
package com.syviro.team.client.gui

import com.syviro.team.network.OpenPlasmaTeamPayload
import com.syviro.team.network.PlasmaTeamActionPayload
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_7923
import org.lwjgl.glfw.GLFW
import kotlin.math.sin

/**
 * Panneau Team Plasma — deux modes :
 * 1. Sélection de camp (joueur sans camp)
 * 2. Tableau de bord avec onglets (Camp / Quêtes / Classement)
 *
 * Visuel : fond sombre violet, panneaux glassmorphism, accents colorés.
 */
@Environment(EnvType.CLIENT)
class PlasmaTeamScreen(private var payload: OpenPlasmaTeamPayload) : class_437(class_2561.method_43470("Team Plasma")) {

    override fun method_25421(): Boolean = false

    companion object {
        // ── Constantes visuelles ──────────────────────────────────────────────────
        private const val BACKDROP_TOP    = 0x0A0010  // violet très sombre
        /**
         * Only the low 24 bits of the two backdrop colours are used; renderBackdrop masks them and
         * ORs in its own fade alpha.
         */
        private const val BACKDROP_BOTTOM = 0x00000000
        /**
         * Plain RGB with no alpha; each caller ORs a computed alpha into the top byte before
         * drawing.
         */
        private const val GLOW_PURPLE     = 0x9B30FF
        /**
         * Team accents are plain RGB and are made opaque with 0xFF000000 where they are drawn as
         * text or stripes.
         */
        private const val ACCENT_WHITE_TEAM  = 0xE0E0E0
        private const val ACCENT_BLACK_TEAM  = 0x555555
        /**
         * From here on, colours carry their own alpha in the top byte, so toInt() is needed to fit
         * them into a signed Int.
         */
        private const val PANEL_BG        = 0xEE0A0A18.toInt()
        private const val HEADER_BG       = 0xEE120820.toInt()
        private const val ROW_BG          = 0xEE0E0C1A.toInt()
        private const val ROW_BORDER      = 0xFF2A1A3A.toInt()
        private const val TAB_BG          = 0xEE0E0C1A.toInt()
        private const val TEXT_WHITE      = 0xFFEAE0FF.toInt()
        private const val TEXT_DIM        = 0xFF9B88B7.toInt()
        private const val GREEN_OK        = 0xFF55FF55.toInt()
        private const val GOLD            = 0xFFFFAA00.toInt()

        // ── Dimensions ────────────────────────────────────────────────────────────
        private const val PANEL_W = 360
        private const val HEADER_H = 36
        private const val TAB_H = 18
    }

    // ── États ─────────────────────────────────────────────────────────────────
    private var ticks = 0
    /**
     * Must stay in 0..2 to match the when branches in renderDashboard, the modulo-3 Tab key
     * cycling and the three tab hover slots.
     */
    private var tab   = 0   // 0=camp, 1=quêtes, 2=classement

    // Hover
    private var hoveredWhite  = false
    /**
     * Hover flags are written while rendering and read by method_25402. They describe the last
     * frame drawn, not the coordinates passed with the click.
     */
    private var hoveredBlack  = false
    private var hoveredKit    = false
    /**
     * Starts as a single element that is not 1, so no tab click registers before the dashboard has
     * been drawn. renderDashboard replaces it each frame with three 0/1 flags.
     */
    private var hoveredTabs   = intArrayOf(-1)

    // Items casques (chargés au init)
    private var whiteHelmet: class_1799? = null
    /**
     * Both stay null until method_25426 runs, or for good if the lookup fails; every draw site
     * skips a null helmet.
     */
    private var blackHelmet: class_1799? = null

    /**
     * Swaps the data in place and keeps tab, hover flags and ticks. If the new payload has hasTeam
     * set, the next frame shows the dashboard instead of the camp choice.
     */
    fun updatePayload(p: OpenPlasmaTeamPayload) {
        payload = p
    }

    override fun method_25426() {
        super.method_25426()
        // Loaded after the base setup. An id that cannot be resolved simply leaves its icon
        // undrawn.
        whiteHelmet = tryGetItem("cobblemonarmors:white_team_plasma_helmet")
        blackHelmet = tryGetItem("cobblemonarmors:black_team_plasma_helmet")
    }

    private fun tryGetItem(id: String): class_1799? = try {
        val item = class_7923.field_41178.method_10223(class_2960.method_60654(id))
        // An id that the registry resolves to class_1802.field_8162 counts as absent. Any
        // exception while parsing or looking up the id also yields null, so a missing item only
        // hides the icon.
        if (item == class_1802.field_8162) null else class_1799(item)
    } catch (e: Exception) { null }

    override fun method_25393() {
        super.method_25393()
        // Only ever grows, and feeds the fade-in in renderBackdrop and the sine pulses in the
        // card, panel and button glows.
        ticks++
    }

    /**
     * Caps the panel at PANEL_W while keeping 10 px margins on narrow screens: a width of 300
     * gives 280, a width of 500 gives 360.
     */
    private fun pw() = minOf(PANEL_W, field_22789 - 20)

    // ── Rendu principal ───────────────────────────────────────────────────────
    override fun method_25394(g: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        // The backdrop is drawn first so the panels cover it, and the mode is picked afresh every
        // frame from payload.hasTeam.
        renderBackdrop(g)
        if (!payload.hasTeam) {
            renderTeamSelection(g, mouseX, mouseY)
        } else {
            renderDashboard(g, mouseX, mouseY)
        }
    }

    private fun renderBackdrop(g: class_332) {
        // Fades in over 8 ticks: at tick 4, fade is 0.5, so alpha is 117; from tick 8 on, alpha
        // stays at 235.
        val fade = minOf(1f, ticks / 8f)
        val a = (fade * 235).toInt().coerceIn(0, 255)
        g.method_25296(0, 0, field_22789, field_22790,
            (a shl 24) or (BACKDROP_TOP and 0x00FFFFFF),
            (a shl 24) or (BACKDROP_BOTTOM and 0x00FFFFFF)
        )
    }

    // ── Sélection de camp ─────────────────────────────────────────────────────
    private fun renderTeamSelection(g: class_332, mouseX: Int, mouseY: Int) {
        val pw = pw()
        // This panel has a fixed height of 200 and is centred on both axes.
        val ph = 200
        val px = (field_22789 - pw) / 2
        val py = (field_22790 - ph) / 2

        renderPanel(g, px, py, pw, ph)

        // Titre
        val title = "§l§5Choisis ton camp"
        g.method_51433(field_22793, title, px + (pw - field_22793.method_1727(title)) / 2, py + 10, TEXT_WHITE, true)

        val desc = "§7Ce choix est définitif pour la saison"
        g.method_51433(field_22793, desc, px + (pw - field_22793.method_1727(desc)) / 2, py + 24, TEXT_DIM, false)

        // Deux grands boutons de camp
        val cardW = (pw - 30) / 2
        // cardW = (pw - 30) / 2 leaves a 10 px margin on each side and a 10 px gap between cards.
        // With pw 360, cardW is 165, the white card sits at px+10 and the black one at px+185.
        val cardH = 130
        val cardY = py + 42
        val whiteX = px + 10
        val blackX = px + pw - 10 - cardW

        // Inclusive ranges, so the pixel just past the right and bottom edges also counts as
        // hovered.
        hoveredWhite = mouseX in whiteX..whiteX + cardW && mouseY in cardY..cardY + cardH
        hoveredBlack = mouseX in blackX..blackX + cardW && mouseY in cardY..cardY + cardH

        renderTeamCard(g, whiteX, cardY, cardW, cardH,
            "Plasma White", "§7Les chevaliers de N", "§7Défenseurs de la liberté",
            ACCENT_WHITE_TEAM, hoveredWhite, whiteHelmet)

        renderTeamCard(g, blackX, cardY, cardW, cardH,
            "Néo-Plasma", "§7Les partisans de Ghetsis", "§7La science au pouvoir",
            ACCENT_BLACK_TEAM, hoveredBlack, blackHelmet)
    }

    private fun renderTeamCard(
        g: class_332, x: Int, y: Int, w: Int, h: Int,
        name: String, l1: String, l2: String,
        accent: Int, hovered: Boolean, helmet: class_1799?
    ) {
        if (hovered) {
            // The sine term keeps the factor between 0.6 and 1.0, giving a glow alpha of 60 to
            // 100.
            val glow = ((sin(ticks * 0.2) * 0.2 + 0.8).toFloat() * 100).toInt().coerceIn(0, 180)
            g.method_25294(x - 3, y - 3, x + w + 3, y + h + 3, (glow shl 24) or GLOW_PURPLE)
        }
        // Draw order is glow, body, top accent stripe, borders, icon, text and then the
        // translucent hover tint, so the tint lies over everything else on the card.
        g.method_25294(x, y, x + w, y + h, ROW_BG)
        g.method_25294(x, y, x + w, y + 2, 0xFF000000.toInt() or accent)
        g.method_25294(x, y + h - 1, x + w, y + h, ROW_BORDER)
        g.method_25294(x, y, x + 1, y + h, ROW_BORDER)
        g.method_25294(x + w - 1, y, x + w, y + h, ROW_BORDER)

        if (helmet != null) {
            // Centres the 16 px item icon horizontally, 12 px below the card top.
            g.method_51427(helmet, x + (w - 16) / 2, y + 12)
        }

        g.method_51433(field_22793, name, x + (w - field_22793.method_1727(name)) / 2, y + 38,
            0xFF000000.toInt() or accent, true)
        g.method_51433(field_22793, l1, x + (w - field_22793.method_1727(l1)) / 2, y + 56, TEXT_DIM, false)
        g.method_51433(field_22793, l2, x + (w - field_22793.method_1727(l2)) / 2, y + 68, TEXT_DIM, false)

        val cta = if (hovered) "§e▶ Cliquez pour rejoindre" else "§8Cliquez pour rejoindre"
        g.method_51433(field_22793, cta, x + (w - field_22793.method_1727(cta)) / 2, y + h - 16,
            if (hovered) GOLD else TEXT_DIM, false)

        if (hovered) {
            g.method_25294(x + 1, y + 2, x + w - 1, y + h - 1, 0x20FFFFFF)
        }
    }

    // ── Tableau de bord ───────────────────────────────────────────────────────
    private fun renderDashboard(g: class_332, mouseX: Int, mouseY: Int) {
        val pw = pw()
        // The height estimate must match the row spacing used by each tab. For example, three
        // quests give 20+96+10 = 126, so ph = 36+18+10+126+10 = 200.
        val contentH = when (tab) {
            0 -> 100   // camp
            1 -> 20 + payload.quests.size * 32 + 10   // quêtes
            2 -> 30 + (payload.whiteTop.size + payload.blackTop.size) * 14 + 40  // classement
            else -> 100
        }
        val ph = HEADER_H + TAB_H + 10 + contentH + 10
        val px = (field_22789 - pw) / 2
        // Keeps the panel top at least 10 px from the screen top even when it is taller than the
        // screen.
        val py = maxOf(10, (field_22790 - ph) / 2)

        renderPanel(g, px, py, pw, ph)

        // En-tête
        g.method_25294(px + 1, py + 2, px + pw - 1, py + HEADER_H, HEADER_BG)
        // Any teamId other than "white" gets the black accent and the black helmet.
        val teamColor = if (payload.teamId == "white") ACCENT_WHITE_TEAM else ACCENT_BLACK_TEAM
        val helmet = if (payload.teamId == "white") whiteHelmet else blackHelmet
        if (helmet != null) g.method_51427(helmet, px + 8, py + 8)
        g.method_51433(field_22793, "§l${payload.teamDisplayName}", px + 30, py + 10, 0xFF000000.toInt() or teamColor, true)
        g.method_51433(field_22793, "§7Saison ${payload.seasonId}  §f${payload.points} pts", px + 30, py + 22, TEXT_DIM, false)

        // Onglets
        val tabY = py + HEADER_H
        val tabNames = listOf("§f⚔ Camp", "§f📋 Quêtes", "§f🏆 Classement")
        // Integer division: pw 360 gives tabs 120 wide, while pw 280 gives 93 each, leaving 1 px
        // uncovered at the right.
        val tabW = pw / 3
        // Rebuilt every frame with one 0/1 slot per tab; method_25402 switches to the first slot
        // equal to 1.
        hoveredTabs = IntArray(3)
        tabNames.forEachIndexed { i, label ->
            val tx = px + i * tabW
            val bg = if (tab == i) HEADER_BG else TAB_BG
            hoveredTabs[i] = if (mouseX in tx..tx + tabW && mouseY in tabY..tabY + TAB_H) 1 else 0
            g.method_25294(tx, tabY, tx + tabW, tabY + TAB_H, bg)
            if (tab == i) g.method_25294(tx, tabY + TAB_H - 2, tx + tabW, tabY + TAB_H, 0xFF9B30FF.toInt())
            val tw = field_22793.method_1727(label)
            g.method_51433(field_22793, label, tx + (tabW - tw) / 2, tabY + 5, if (tab == i) TEXT_WHITE else TEXT_DIM, false)
        }
        g.method_25294(px, tabY + TAB_H - 1, px + pw, tabY + TAB_H, ROW_BORDER)

        // Content starts 6 px below the tab bar; every tab renderer lays out relative to cy.
        val cy = tabY + TAB_H + 6

        when (tab) {
            0 -> renderCampTab(g, px, cy, pw, mouseX, mouseY)
            1 -> renderQuestsTab(g, px, cy, pw)
            2 -> renderRankingTab(g, px, cy, pw)
        }
    }

    private fun renderCampTab(g: class_332, px: Int, cy: Int, pw: Int, mouseX: Int, mouseY: Int) {
        // Score équipe (barre de progression)
        val barX = px + 12
        val barW = pw - 24
        val barY = cy
        // The floor of 1 avoids division by zero when both scores are 0.
        val totalScore = (payload.whiteScore + payload.blackScore).coerceAtLeast(1)
        // Clamping keeps a sliver of each colour visible. With barW 336, white 30 and black 10,
        // whitePct is 30*336/40 = 252.
        val whitePct = (payload.whiteScore * barW / totalScore).toInt().coerceIn(1, barW - 1)

        g.method_51433(field_22793, "§fPlasma White: §e${payload.whiteScore} pts", px + 12, barY, TEXT_WHITE, false)
        val bs = "§8Néo-Plasma: §e${payload.blackScore} pts"
        g.method_51433(field_22793, bs, px + pw - 12 - field_22793.method_1727(bs), barY, TEXT_DIM, false)

        g.method_25294(barX, barY + 14, barX + barW, barY + 20, 0xFF555555.toInt())
        g.method_25294(barX, barY + 14, barX + whitePct, barY + 20, 0xFFE0E0E0.toInt())

        // Bouton kit
        val kitY = barY + 30
        val btnW = 160
        val btnX = px + (pw - btnW) / 2
        // Stays false once the kit is claimed, so no claim can be sent from a greyed-out button.
        hoveredKit = !payload.kitClaimed && mouseX in btnX..btnX + btnW && mouseY in kitY..kitY + 18

        renderBtn(g, btnX, kitY, btnW, 18,
            if (payload.kitClaimed) "§8✓ Kit déjà récupéré" else "§a\uFFFD\uFFFD Récupérer mon kit",
            hoveredKit, if (payload.kitClaimed) TEXT_DIM else GREEN_OK
        )

        // Note points saison
        g.method_51433(field_22793, "§7Tes points cette saison : §e${payload.points}", px + 12, kitY + 30, TEXT_DIM, false)
    }

    private fun renderQuestsTab(g: class_332, px: Int, cy: Int, pw: Int) {
        g.method_51433(field_22793, "§l§5Quêtes hebdomadaires", px + 12, cy, TEXT_WHITE, true)

        payload.quests.forEachIndexed { i, q ->
            val ry = cy + 14 + i * 32
            val h = 30

            // Fond ligne
            g.method_25294(px + 8, ry, px + pw - 8, ry + h, ROW_BG)

            // Bande de statut colorée
            val statusColor = if (q.complete) GREEN_OK else ROW_BORDER
            g.method_25294(px + 8, ry, px + 11, ry + h, statusColor)

            // Bordures
            g.method_25294(px + 8, ry, px + pw - 8, ry + 1, ROW_BORDER)
            g.method_25294(px + 8, ry + h - 1, px + pw - 8, ry + h, ROW_BORDER)

            // Nom + description
            val nameTxt = if (q.complete) "§a✔ ${q.name}" else "§e${q.name}"
            g.method_51433(field_22793, nameTxt, px + 16, ry + 3, TEXT_WHITE, false)
            g.method_51433(field_22793, "§7${q.description}", px + 16, ry + 13, TEXT_DIM, false)

            // Progression
            val pct = if (q.amount > 0) minOf(100, q.progress * 100 / q.amount) else 0
            val progTxt = "§f${q.progress}§7/${q.amount}  §6+${q.pointsReward}pts"
            g.method_51433(field_22793, progTxt, px + pw - field_22793.method_1727(progTxt) - 14, ry + 3, TEXT_DIM, false)

            // Barre progression
            val barX = px + 16
            val barW = pw - 32
            val barY = ry + h - 7
            g.method_25294(barX, barY, barX + barW, barY + 3, ROW_BORDER)
            // With barW 328 and pct 75, filled is 246 px.
            val filled = (barW * pct / 100).coerceIn(0, barW)
            g.method_25294(barX, barY, barX + filled, barY + 3, if (q.complete) GREEN_OK else 0xFF9B30FF.toInt())
        }
    }

    private fun renderRankingTab(g: class_332, px: Int, cy: Int, pw: Int) {
        // Splits the panel into two columns. With pw 360, half is 170 and each column's points are
        // right-aligned to its half width.
        val half = (pw - 20) / 2

        // Colonne Plasma White
        g.method_51433(field_22793, "§l§fPlasma White", px + 12, cy, 0xFFE0E0E0.toInt(), true)
        g.method_51433(field_22793, "§e${payload.whiteScore} pts", px + 12, cy + 12, GOLD, false)
        payload.whiteTop.forEachIndexed { i, c ->
            val ry = cy + 28 + i * 14
            g.method_51433(field_22793, "§7${i + 1}. §f${c.name}", px + 12, ry, TEXT_WHITE, false)
            val pts = "§e${c.points}"
            g.method_51433(field_22793, pts, px + 12 + half - field_22793.method_1727(pts), ry, GOLD, false)
        }

        // The right column starts after the left margin, one half width and a 10 px gap, at px+190
        // for pw 360.
        val rx = px + 10 + half + 10

        // Colonne Néo-Plasma
        g.method_51433(field_22793, "§l§8Néo-Plasma", rx, cy, 0xFF555555.toInt(), true)
        g.method_51433(field_22793, "§e${payload.blackScore} pts", rx, cy + 12, GOLD, false)
        payload.blackTop.forEachIndexed { i, c ->
            val ry = cy + 28 + i * 14
            g.method_51433(field_22793, "§7${i + 1}. §f${c.name}", rx, ry, TEXT_WHITE, false)
            val pts = "§e${c.points}"
            g.method_51433(field_22793, pts, rx + half - field_22793.method_1727(pts), ry, GOLD, false)
        }
    }

    // ── Panneau avec effet glow ───────────────────────────────────────────────
    private fun renderPanel(g: class_332, px: Int, py: Int, pw: Int, ph: Int) {
        // The pulse factor runs from 0.5 to 1.0, so the panel glow alpha runs from 27 to 55.
        val pulse = (sin(ticks * 0.08) * 0.25 + 0.75).toFloat()
        val glowA = (pulse * 55).toInt().coerceIn(0, 120)
        g.method_25294(px - 3, py - 3, px + pw + 3, py + ph + 3, (glowA shl 24) or GLOW_PURPLE)
        g.method_25294(px, py, px + pw, py + ph, PANEL_BG)
        g.method_25294(px, py, px + pw, py + 2, 0xFF9B30FF.toInt())
    }

    private fun renderBtn(g: class_332, x: Int, y: Int, w: Int, h: Int, text: String, hovered: Boolean, accent: Int) {
        if (hovered) {
            // The hover glow alpha runs from 48 to 80 and takes only the RGB of accent.
            val p = (sin(ticks * 0.25) * 0.2 + 0.8).toFloat()
            g.method_25294(x - 1, y - 1, x + w + 1, y + h + 1,
                (((p * 80).toInt().coerceIn(0, 160)) shl 24) or (accent and 0x00FFFFFF))
        }
        g.method_25294(x, y, x + w, y + h, ROW_BG)
        // The borders use accent as given, so callers pass colours that already carry alpha, such
        // as GREEN_OK or TEXT_DIM.
        g.method_25294(x, y, x + w, y + 1, accent)
        g.method_25294(x, y + h - 1, x + w, y + h, accent)
        // Centres the text vertically for an 8 px line: a height of 18 puts it at y+5.
        g.method_51433(field_22793, text, x + (w - field_22793.method_1727(text)) / 2, y + (h - 8) / 2, TEXT_WHITE, true)
    }

    // ── Clics ─────────────────────────────────────────────────────────────────
    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // The camp choice uses only the hover flags from the last frame. The forEachIndexed below
        // returns from method_25402 on the first tab flagged 1, before the kit check runs.
        if (!payload.hasTeam) {
            if (hoveredWhite) {
                ClientPlayNetworking.send(PlasmaTeamActionPayload(PlasmaTeamActionPayload.ACTION_CHOOSE_WHITE))
                return true
            }
            if (hoveredBlack) {
                ClientPlayNetworking.send(PlasmaTeamActionPayload(PlasmaTeamActionPayload.ACTION_CHOOSE_BLACK))
                return true
            }
        } else {
            // Onglets
            hoveredTabs.forEachIndexed { i, v -> if (v == 1) { tab = i; return true } }

            // Kit
            if (hoveredKit && tab == 0) {
                // Only tab 0 draws the kit button, and hoveredKit keeps its last value while
                // another tab is shown. The tab check stops that old value from sending a claim.
                ClientPlayNetworking.send(PlasmaTeamActionPayload(PlasmaTeamActionPayload.ACTION_CLAIM_KIT))
                return true
            }
        }
        // Clicks not consumed above go to the base handler.
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Escape is consumed here by calling method_25419.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) { method_25419(); return true }
        // Tab cycles 0, 1, 2 and back to 0, but only in dashboard mode.
        if (keyCode == GLFW.GLFW_KEY_TAB && payload.hasTeam) { tab = (tab + 1) % 3; return true }
        return super.method_25404(keyCode, scanCode, modifiers)
    }
}
