/*
 * Shows one page of player warps from an OpenWarpsListPayload as a grid of cards, and turns
 * clicks, keys, scrolling and search typing into WarpActionPayload messages; a new payload arrives
 * through updatePayload. Each render pass recomputes layout and hover state (hovered flags,
 * prestigeButtons, hoveredCardIndex, search pill position), and the input handlers read that
 * state, so a click acts on what was last drawn. While confirmTarget is non-null, a prestige
 * confirmation dialog replaces the panel and takes mouse, scroll and escape input. Search text is
 * held back by a tick-counted pause before it is sent, and owner heads come from the connection,
 * then a cached asynchronous AuthLib lookup, then an unsigned fallback profile.
 */
package com.syviro.warps.client.gui

import com.mojang.authlib.GameProfile
import com.syviro.warps.network.OpenWarpsListPayload
import com.syviro.warps.network.WarpActionPayload
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Optional
import java.util.UUID
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_332
import net.minecraft.class_342
import net.minecraft.class_437
import net.minecraft.class_7532
import net.minecraft.class_7923
import org.lwjgl.glfw.GLFW

/** Liste des warps joueurs. */
@Environment(EnvType.CLIENT)
class WarpsListScreen(private var payload: OpenWarpsListPayload) : class_437(class_2561.method_43470("Warps Joueurs")) {

    override fun method_25421(): Boolean = false

    companion object {
        private const val PANEL_W = 460
        private const val HEADER_H = 50
        private const val FOOTER_H = 26
        private const val CARD_H = 76
        private const val CARD_GAP = 6
        /**
         * COLS * ROWS gives at most 12 cards per page; renderCards skips any entry past index 11.
         */
        private const val COLS = 3
        private const val ROWS = 4
        private const val SEARCH_W = 130
        private const val SEARCH_H = 16
    }

    /**
     * Incremented once per call of method_25393; it drives the pulsing animations and the search
     * delay.
     */
    private var ticks = 0
    // IntArray(5) = [x, y, w, h, index]
    private val cardBounds = mutableListOf<IntArray>()
    /**
     * -1 means no card is hovered; renderCards resets it on every pass before hit-testing.
     */
    private var hoveredCardIndex = -1
    // IntArray(5) = [x, y, w, h, index]
    private val prestigeButtons = mutableListOf<IntArray>()

    /** Warp visé par la confirmation de prestige. Set par le bouton ✦ Prestige, null si fermée. */
    private var confirmTarget: OpenWarpsListPayload.WarpEntry? = null
    /**
     * Recomputed only while the dialog is drawn, and read by method_25402 only while confirmTarget
     * is set.
     */
    private var hoveredConfirmYes = false
    private var hoveredConfirmNo = false

    /**
     * The prev/next flags are also false when there is no page in that direction, so a click on a
     * greyed arrow does nothing.
     */
    private var hoveredPrev = false
    private var hoveredNext = false
    private var hoveredFilter = false
    private var hoveredView = false

    // Cache des items résolus une fois par id (sinon ResourceLocation.parse + registry lookup à chaque frame)
    private val itemCache = mutableMapOf<String, class_1799>()

    // Cache des GameProfile (fallback offline : profil non signé avec le vrai nom/UUID)
    private val profileCache = mutableMapOf<String, GameProfile>()

    // Cache des profils session résolus (Optional.empty() = lookup AuthLib échoué ou sans résultat,
    // on retombe alors sur le profil non-signé). Les blocages réseau sont isolés sur le pool
    // commun via runAsync, jamais sur le thread de rendu.
    private val resolvedProfiles = ConcurrentHashMap<String, Optional<GameProfile>>()
    /**
     * UUID keys whose lookup has been started; the shown code never removes entries, so each owner
     * is looked up at most once per screen instance.
     */
    private val pendingLookups = ConcurrentHashMap.newKeySet<String>()

    // SimpleDateFormat allocation coûteuse : créé une seule fois
    private val dateFormat = SimpleDateFormat("dd/MM/yyyy")

    // Search pill input
    private var searchBox: class_342? = null
    /**
     * Set by renderFooter and read later in the same render pass to draw the pill behind the
     * search widget.
     */
    private var searchBoxX = 0
    private var searchBoxY = 0
    // Recherche courante, conservée quand le payload change.
    private var currentQuery = ""
    /**
     * Non-null means typed text is waiting for the pause to end; lastSentQuery stops the same text
     * from being sent twice in a row.
     */
    private var pendingQuery: String? = null
    private var lastTypedTick = 0
    private var lastSentQuery = ""

    /**
     * Keeps currentQuery and the search box; hover flags and button bounds refresh on the next
     * render pass.
     */
    fun updatePayload(p: OpenWarpsListPayload) {
        payload = p
        itemCache.clear() // re-resolve les icons des nouveaux warps
        confirmTarget = null // la confirmation vise un warp de l'ancienne page
    }

    override fun method_25426() {
        super.method_25426()

        // Pill de recherche (dans le footer) — recréée à chaque init (redimensionnement de fenêtre).
        // La query est renvoyée au serveur via `pendingQuery`, débouncée dans tick().
        val sb = class_342(field_22793, 0, 0, 120, 10, class_2561.method_43470("Recherche"))
        sb.method_1858(false)
        sb.method_1880(32)
        sb.method_47404(class_2561.method_43470("§8Rechercher…"))
        // The responder is installed only after the text is restored, so restoring currentQuery
        // does not queue a new search.
        sb.method_1852(currentQuery)
        // Every edit updates currentQuery and stamps lastTypedTick, restarting the pause window.
        sb.method_1863 { q ->
            currentQuery = q
            pendingQuery = q
            lastTypedTick = ticks
        }
        searchBox = sb
        method_37063(sb)
    }

    /**
     * Each call advances ticks and then checks whether a pending search has waited long enough.
     */
    override fun method_25393() {
        super.method_25393()
        ticks++
        // Recherche : on n'interroge le serveur qu'après une courte pause de frappe.
        val q = pendingQuery
        // Example: a keystroke at tick 10 is sent at the first call where ticks reaches 14;
        // another keystroke in between moves lastTypedTick forward and restarts the wait.
        if (q != null && ticks - lastTypedTick >= 4) {
            pendingQuery = null
            // Text that ends up equal to the last sent query, such as typing then deleting back,
            // is dropped without a packet.
            if (q != lastSentQuery) {
                lastSentQuery = q
                ClientPlayNetworking.send(WarpActionPayload(WarpActionPayload.ACTION_SEARCH, q, 0))
            }
        }
    }

    /**
     * Panel width is 460 when the window allows it, otherwise window width minus 20 (e.g. 400 →
     * 380).
     */
    private fun pw() = minOf(PANEL_W, field_22789 - 20)
    /**
     * With the constants: 50 + 8 + 76*4 + 6*3 + 8 + 26 = 414 pixels, independent of how many warps
     * are listed.
     */
    private fun panelHeight() = HEADER_H + 8 + CARD_H * ROWS + CARD_GAP * (ROWS - 1) + 8 + FOOTER_H

    /**
     * Results are cached per id, fallbacks included, so a bad id is parsed only once until
     * updatePayload clears the cache; a lookup equal to class_1802.field_8162, or any exception,
     * yields a class_1802.field_20391 stack.
     */
    private fun resolveItem(id: String): class_1799 = itemCache.getOrPut(id) {
        try {
            val item = class_7923.field_41178.method_10223(class_2960.method_60654(id))
            if (item == class_1802.field_8162) class_1799(class_1802.field_20391) else class_1799(item)
        } catch (e: Exception) {
            class_1799(class_1802.field_20391)
        }
    }

    // Le backdrop est dessiné ici, avant le panneau.
    override fun method_25394(g: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        UltimateWarpsTheme.renderBackdrop(g, field_22789, field_22790, ticks)
        // With a dialog open, the panel, search pill and tooltip are skipped entirely for this
        // frame.
        confirmTarget?.let { renderConfirmDialog(g, it, mouseX, mouseY); return }
        // py is clamped to at least 10: with a window 400 high, (400 - 414) / 2 = -7 becomes 10,
        // so the panel bottom may run off-screen.
        val pw = pw(); val ph = panelHeight(); val px = (field_22789 - pw) / 2; val py = ((field_22790 - ph) / 2).coerceAtLeast(10)
        UltimateWarpsTheme.renderPanel(g, px, py, pw, ph, ticks)

        renderHeader(g, px, py, pw, mouseX, mouseY)
        renderCards(g, px, py, pw, mouseX, mouseY)
        renderFooter(g, px, py + ph - FOOTER_H, pw, mouseX, mouseY)

        val hint = "§8Molette / ← → : pages  ·  ESC : fermer"
        // The hint sits 7 px under the panel but is pulled up to stay 12 px above the window
        // bottom.
        g.method_51433(field_22793, hint, (field_22789 - field_22793.method_1727(hint)) / 2, (py + ph + 7).coerceAtMost(field_22790 - 12), UltimateWarpsTheme.TEXT_FAINT, false)

        // Pill de recherche dans le footer
        searchBox?.let {
            // Uses the coordinates renderFooter just wrote, so this block has to run after
            // renderFooter in the same pass.
            val px2 = searchBoxX; val py2 = searchBoxY
            val pillW = SEARCH_W; val pillH = SEARCH_H
            val focused = it.method_25370()
            val borderColor = if (focused) UltimateWarpsTheme.ROW_BORDER_HOVER else UltimateWarpsTheme.ROW_BORDER
            val bgColor = if (focused) UltimateWarpsTheme.ROW_BG_HOVER else UltimateWarpsTheme.ROW_BG
            g.method_25294(px2, py2, px2 + pillW, py2 + pillH, bgColor)
            g.method_25294(px2, py2, px2 + pillW, py2 + 1, borderColor)
            g.method_25294(px2, py2 + pillH - 1, px2 + pillW, py2 + pillH, borderColor)
            g.method_25294(px2, py2, px2 + 1, py2 + pillH, borderColor)
            g.method_25294(px2 + pillW - 1, py2, px2 + pillW, py2 + pillH, borderColor)
            it.method_25394(g, mouseX, mouseY, partialTick)
        }

        // Tooltip riche au survol d'une carte.
        if (hoveredCardIndex in 0 until payload.warps.size) {
            renderWarpTooltip(g, payload.warps[hoveredCardIndex], mouseX, mouseY)
        }
    }

    /** Dialogue de confirmation d'un prestige : rappel du coût, Confirmer / Annuler. */
    private fun renderConfirmDialog(g: class_332, warp: OpenWarpsListPayload.WarpEntry, mouseX: Int, mouseY: Int) {
        // An opaque dark layer over the whole window hides the backdrop drawn just before.
        g.method_25294(0, 0, field_22789, field_22790, 0xF2000000.toInt())
        val bw = 240; val bh = 96
        val bx = (field_22789 - bw) / 2; val by = (field_22790 - bh) / 2
        g.method_25294(bx - 1, by - 1, bx + bw + 1, by + bh + 1, 0xFFFFD700.toInt())
        g.method_25294(bx, by, bx + bw, by + bh, UltimateWarpsTheme.PANEL_BG)
        val title = "§6§l✦ Mettre en prestige"
        g.method_51433(field_22793, title, bx + (bw - field_22793.method_1727(title)) / 2, by + 10, UltimateWarpsTheme.TEXT_WHITE, true)
        val name = warp.name.replaceFirstChar { it.uppercase() }
        val line1 = "§7Warp : §f${truncateToWidth(name, bw - 20)}"
        g.method_51433(field_22793, line1, bx + (bw - field_22793.method_1727(line1)) / 2, by + 28, UltimateWarpsTheme.TEXT_DIM, false)
        // Duration, cost and slot counts come from the current payload, not from the chosen warp.
        val line2 = "§7Durée : §f${payload.prestigeHours}h §8· §7Coût : §6${formatCost(payload.prestigeCost)} §8· §7Slots : §f${payload.prestigeUsedSlots}/${payload.prestigeMaxSlots}"
        g.method_51433(field_22793, line2, bx + (bw - field_22793.method_1727(line2)) / 2, by + 42, UltimateWarpsTheme.TEXT_DIM, false)

        val btnW = 100; val btnY = by + bh - 26
        // With bw = 240 and btnW = 100, Confirmer spans bx+15..bx+115 and Annuler bx+125..bx+225,
        // leaving a 10 px gap.
        val yesX = bx + bw / 2 - btnW - 5; val noX = bx + bw / 2 + 5
        hoveredConfirmYes = mouseX in yesX..(yesX + btnW) && mouseY in btnY..(btnY + 16)
        hoveredConfirmNo = mouseX in noX..(noX + btnW) && mouseY in btnY..(btnY + 16)
        UltimateWarpsTheme.renderButton(g, field_22793, yesX, btnY, btnW, 16, "§a✔ Confirmer", hoveredConfirmYes, UltimateWarpsTheme.ACCENT_GREEN, ticks)
        UltimateWarpsTheme.renderButton(g, field_22793, noX, btnY, btnW, 16, "§7✘ Annuler", hoveredConfirmNo, UltimateWarpsTheme.ACCENT_RED, ticks)
    }

    /** Coût du prestige avec séparateur de milliers. */
    private fun formatCost(cost: Int): String =
        cost.toString().reversed().chunked(3).joinToString(" ").reversed()

    /**
     * Builds the tooltip lines: name, optional prestige time, owner, creation date, position and
     * dimension, rating, visits, then click hints that depend on isOwner.
     */
    private fun renderWarpTooltip(g: class_332, warp: OpenWarpsListPayload.WarpEntry, mouseX: Int, mouseY: Int) {
        // Clamping keeps both repeat counts between 0 and 5; a value of 7 shows five filled stars
        // and none empty.
        val avg = warp.avgRating.coerceIn(0, 5)
        val stars = "§6" + "★".repeat(avg) + "§8" + "☆".repeat(5 - avg)
        // A createdAt of 0 or less shows "inconnue"; other values go to Date as milliseconds since
        // the epoch.
        val created = if (warp.createdAt > 0) dateFormat.format(Date(warp.createdAt)) else "inconnue"
        val name = warp.name.replaceFirstChar { it.uppercase() }
        val tooltipLines = buildList {
            add(class_2561.method_43470("§b§l$name"))
            if (warp.prestigeRemainingSec > 0)
                add(class_2561.method_43470("§6✦ Prestige — encore ${formatRemaining(warp.prestigeRemainingSec)}"))
            add(class_2561.method_43470("§7Propriétaire : §f${warp.ownerName.ifEmpty { "?" }}"))
            add(class_2561.method_43470("§7Créé le : §f$created"))
            add(class_2561.method_43470("§7Position : §f${warp.x.toInt()}, ${warp.y.toInt()}, ${warp.z.toInt()}" +
                " §8(${dimInfo(warp.dimension).first})"))
            add(class_2561.method_43470(""))
            // "vote" gets an "s" only when ratesCount is above 1, so 0 and 1 stay singular.
            add(class_2561.method_43470("$stars §7($avg/5 · ${warp.ratesCount} vote${if (warp.ratesCount > 1) "s" else ""})"))
            add(class_2561.method_43470("§7Visites : §f${warp.visits}"))
            add(class_2561.method_43470(""))
            if (warp.isOwner) {
                add(class_2561.method_43470("§a▸ Clic gauche : se téléporter"))
                add(class_2561.method_43470("§e▸ Clic droit : éditer ton warp"))
            } else {
                add(class_2561.method_43470("§a▸ Clic gauche : se téléporter"))
                add(class_2561.method_43470("§e⭐ Noter : §f/pwarps rate ${warp.name} <1-5>"))
            }
        }
        g.method_51434(field_22793, tooltipLines, mouseX, mouseY)
    }

    private fun renderHeader(g: class_332, px: Int, py: Int, pw: Int, mouseX: Int, mouseY: Int) {
        g.method_25294(px + 1, py + 2, px + pw - 1, py + HEADER_H, UltimateWarpsTheme.HEADER_BG)
        val title = "§l§b▶ Warps Joueurs"
        g.method_51433(field_22793, title, px + 14, py + 12, 0xFF00E0FF.toInt(), true)
        val count = "§7(${payload.totalWarps})"
        // The count next to the title is totalWarps from the payload, not the number of cards on
        // this page.
        g.method_51433(field_22793, count, px + 14 + field_22793.method_1727(title) + 6, py + 12, UltimateWarpsTheme.TEXT_DIM, false)

        val sub = "§7Clique-gauche : téléporter  §8·  §7Clique-droit : éditer (propriétaire)"
        g.method_51433(field_22793, sub, px + 14, py + 26, UltimateWarpsTheme.TEXT_DIM, false)

        g.method_25294(px, py + HEADER_H - 1, px + pw, py + HEADER_H, UltimateWarpsTheme.ROW_BORDER)
    }

    /**
     * Rebuilds card and prestige-button bounds and the hovered index from scratch each frame, so
     * click handling always matches the last drawn layout.
     */
    private fun renderCards(g: class_332, px: Int, py: Int, pw: Int, mouseX: Int, mouseY: Int) {
        cardBounds.clear()
        prestigeButtons.clear()
        hoveredCardIndex = -1
        val gridW = pw - 20
        // Integer division: pw 460 → gridW 440 → (440 - 12) / 3 = 142 px per card, with any
        // remainder left as right margin.
        val cardW = (gridW - CARD_GAP * (COLS - 1)) / COLS
        val gridX = px + 10
        val gridY = py + HEADER_H + 8

        if (payload.warps.isEmpty()) {
            // Message selon la recherche ou la vue active.
            val (msg, sub) = when {
                currentQuery.isNotBlank() -> "§7Aucun résultat pour §f« $currentQuery »" to "§8Efface la recherche pour tout afficher"
                payload.viewIndex == 1 -> "§7Tu n'as encore visité aucun warp" to "§8Téléporte-toi à un warp pour qu'il apparaisse ici"
                payload.viewIndex == 2 -> "§7Tu n'as aucun warp" to "§8Crée le tien avec §f/pwarps create <nom>"
                else -> "§7Aucun warp à afficher" to "§8Crée le tien avec §f/pwarps create <nom>"
            }
            g.method_51433(field_22793, msg, px + (pw - field_22793.method_1727(msg)) / 2, gridY + 60, UltimateWarpsTheme.TEXT_DIM, false)
            g.method_51433(field_22793, sub, px + (pw - field_22793.method_1727(sub)) / 2, gridY + 76, UltimateWarpsTheme.TEXT_FAINT, false)
            return
        }

        payload.warps.forEachIndexed { idx, warp ->
            if (idx >= COLS * ROWS) return@forEachIndexed
            // Example: index 4 is column 1, row 1, so cx = gridX + 148 and cy = gridY + 82.
            val col = idx % COLS; val row = idx / COLS
            val cx = gridX + col * (cardW + CARD_GAP)
            val cy = gridY + row * (CARD_H + CARD_GAP)
            // Ranges are inclusive on both ends; the 6 px gaps keep neighbouring cards' hit areas
            // from touching.
            val hov = mouseX in cx..(cx + cardW) && mouseY in cy..(cy + CARD_H)
            if (hov) hoveredCardIndex = idx
            cardBounds.add(intArrayOf(cx, cy, cardW, CARD_H, idx))
            renderWarpCard(g, cx, cy, cardW, CARD_H, warp, hov, mouseX, mouseY, idx)
        }
    }

    /**
     * Draws in layers: theme row, hover overlay, gold prestige border, icon, text lines, owner
     * head, then the owner-only prestige control.
     */
    private fun renderWarpCard(g: class_332, x: Int, y: Int, w: Int, h: Int, warp: OpenWarpsListPayload.WarpEntry, hovered: Boolean, mouseX: Int, mouseY: Int, index: Int) {
        // Fond de carte via le thème.
        UltimateWarpsTheme.renderRow(g, x, y, w, h, hovered)
        // Bordure survol custom cyan
        if (hovered) {
            // pulse swings between 0.6 and 1.0, so glowA stays between 36 and 60 and is shifted
            // into the top byte of the colour.
            val pulse = (kotlin.math.sin(ticks * 0.2) * 0.2 + 0.8).toFloat()
            val glowA = (pulse * 60).toInt().coerceIn(0, 120)
            g.method_25294(x - 2, y - 2, x + w + 2, y + h + 2, (glowA shl 24) or UltimateWarpsTheme.GLOW_BLUE)
            g.method_25294(x, y, x + w, y + h, UltimateWarpsTheme.ROW_BG_HOVER)
            g.method_25294(x, y, x + w, y + 1, UltimateWarpsTheme.ROW_BORDER_HOVER)
            g.method_25294(x, y + h - 1, x + w, y + h, UltimateWarpsTheme.ROW_BORDER_HOVER)
            g.method_25294(x, y, x + 1, y + h, UltimateWarpsTheme.ROW_BORDER_HOVER)
            g.method_25294(x + w - 1, y, x + w, y + h, UltimateWarpsTheme.ROW_BORDER_HOVER)
        }

        // Halo doré pulsant si prestige actif
        if (warp.prestigeRemainingSec > 0) {
            // pulse swings between 0.5 and 1.0, giving alpha 127 to 255, so the gold border never
            // fades below about half.
            val pulse = (0.75 + kotlin.math.sin(ticks * 0.15) * 0.25)
            val alpha = (pulse * 255).toInt().coerceIn(120, 255)
            val color = (alpha shl 24) or 0xFFD700
            g.method_25294(x, y, x + w, y + 1, color)
            g.method_25294(x, y + h - 1, x + w, y + h, color)
            g.method_25294(x, y, x + 1, y + h, color)
            g.method_25294(x + w - 1, y, x + w, y + h, color)
            // ✦ en haut à droite
            val star = "✦"
            g.method_51433(field_22793, star, x + w - field_22793.method_1727(star) - 4, y + 4, 0xFFFFD700.toInt(), true)
        }

        // Icône à GAUCHE de la carte
        val item = resolveItem(warp.itemId)
        // The item is drawn at 0,0, so its placement comes only from the values given to
        // method_46416 and method_22905, bracketed by method_22903 and method_22909 on the same
        // object.
        val pose = g.method_51448()
        pose.method_22903()
        pose.method_46416((x + 8).toFloat(), (y + 8).toFloat(), 0.0f)
        pose.method_22905(1.5f, 1.5f, 1.0f)
        g.method_51427(item, 0, 0)
        pose.method_22909()

        // Texte à DROITE de l’icône
        val textX = x + 38
        val name = warp.name.replaceFirstChar { it.uppercase() }
        // The name gets w - 44 px; on a 142 px card that is 98 px before it is cut with an
        // ellipsis.
        g.method_51433(field_22793, "§l${truncateToWidth(name, w - 44)}", textX, y + 8, UltimateWarpsTheme.TEXT_WHITE, true)

        val stars = UltimateWarpsTheme.renderStars(g, field_22793, textX, y + 22, warp.avgRating)
        // The value returned by renderStars is used as the stars' width to place the vote count
        // right after them.
        g.method_51433(field_22793, "§8(${warp.ratesCount})", textX + stars + 4, y + 22, UltimateWarpsTheme.TEXT_FAINT, false)

        val visitsStr = "§8${warp.visits} visites §8· "
        g.method_51433(field_22793, visitsStr, textX, y + 34, UltimateWarpsTheme.TEXT_FAINT, false)
        val (dimName, dimColor) = dimInfo(warp.dimension)
        // The dimension name is offset by the measured width of the visits text so the two read as
        // one line.
        g.method_51433(field_22793, dimName, textX + field_22793.method_1727(visitsStr), y + 34, dimColor, false)

        // Vraie tête du propriétaire (fallback Steve si offline) à côté du nom
        val headOK = renderOwnerHead(g, warp, x + 8, y + 47)
        // A null from renderOwnerHead means no head was drawn, so the name moves from x + 20 back
        // to x + 8.
        val ownerNameX = if (headOK != null) x + 20 else x + 8
        val ownerName = warp.ownerName.ifEmpty { "?" }
        g.method_51433(field_22793, "§7par §f${truncateToWidth(ownerName, w - (ownerNameX - x) - 8)}", ownerNameX, y + 49, UltimateWarpsTheme.TEXT_DIM, false)

        // Bouton Prestige (propriétaire seulement, limité à maxSlots simultanés).
        // Activé si pas déjà prestige + slots libres.
        if (warp.isOwner) {
            // Only a remaining time of exactly 0 offers prestige; any other value, negative
            // included, shows the owner badge instead.
            if (warp.prestigeRemainingSec == 0) {
                val canPrestige = payload.prestigeUsedSlots < payload.prestigeMaxSlots
                if (canPrestige) {
                    val btnW = field_22793.method_1727("§6✦ Prestige") + 10; val btnH = 13
                    val btnX = x + w - btnW - 4; val btnY = y + h - btnH - 4
                    val btnHov = mouseX in btnX..(btnX + btnW) && mouseY in btnY..(btnY + btnH)
                    UltimateWarpsTheme.renderButton(g, field_22793, btnX, btnY, btnW, btnH, "§6✦ Prestige", btnHov, UltimateWarpsTheme.ACCENT_GOLD, ticks)
                    // The fifth element is the card index that method_25402 uses to look the warp
                    // up in payload.warps.
                    prestigeButtons.add(intArrayOf(btnX, btnY, btnW, btnH, index))
                } else {
                    val tag = "§8✦ Complet ${payload.prestigeUsedSlots}/${payload.prestigeMaxSlots}"
                    val tw = field_22793.method_1727(tag) + 10
                    val btnX = x + w - tw - 4; val btnY = y + h - 17
                    // The "Complet" tag is drawn never hovered and is not added to
                    // prestigeButtons, so it cannot be clicked.
                    UltimateWarpsTheme.renderButton(g, field_22793, btnX, btnY, tw, 13, tag, false, 0x4A6080, ticks)
                }
            } else {
                val badge = "§a✓ propriétaire"
                g.method_51433(field_22793, badge, x + w - field_22793.method_1727(badge) - 6, y + h - 12, UltimateWarpsTheme.ACCENT_GREEN, false)
            }
        }
    }

    /**
     * Lays out left to right for the page controls and right to left for the filter, the view
     * button and the search pill.
     */
    private fun renderFooter(g: class_332, px: Int, py: Int, pw: Int, mouseX: Int, mouseY: Int) {
        g.method_25294(px, py - 1, px + pw, py, UltimateWarpsTheme.ROW_BORDER)
        g.method_25294(px + 1, py, px + pw - 1, py + FOOTER_H, UltimateWarpsTheme.HEADER_BG)

        val btnH = 16; val btnY = py + 5
        val prevX = px + 10
        hoveredPrev = payload.currentPage > 0 && mouseX in prevX..(prevX + 24) && mouseY in btnY..(btnY + btnH)
        UltimateWarpsTheme.renderButton(g, field_22793, prevX, btnY, 24, btnH, if (payload.currentPage > 0) "§f◀" else "§8◀", hoveredPrev, UltimateWarpsTheme.GLOW_BLUE, ticks)

        // currentPage is zero-based; a totalPages of 0 is shown as 1, giving "Page 1/1".
        val pageStr = "§7Page §f${payload.currentPage + 1}§7/§f${payload.totalPages.coerceAtLeast(1)}"
        g.method_51433(field_22793, pageStr, prevX + 28, btnY + 4, UltimateWarpsTheme.TEXT_WHITE, false)
        val pageW = field_22793.method_1727(pageStr)
        val nextX = prevX + 28 + pageW + 8
        // Example: currentPage 1 with totalPages 3 gives 2 < 3, so the next arrow is live; on the
        // last page it turns grey and unhoverable.
        hoveredNext = payload.currentPage + 1 < payload.totalPages && mouseX in nextX..(nextX + 24) && mouseY in btnY..(btnY + btnH)
        UltimateWarpsTheme.renderButton(g, field_22793, nextX, btnY, 24, btnH, if (payload.currentPage + 1 < payload.totalPages) "§f▶" else "§8▶", hoveredNext, UltimateWarpsTheme.GLOW_BLUE, ticks)

        // Tri (à droite du footer)
        val filterStr = "§b⚙ Tri : §f${filterLabel(payload.filterName)}"
        val filterW = field_22793.method_1727(filterStr) + 16
        val filterX = px + pw - filterW - 12
        hoveredFilter = mouseX in filterX..(filterX + filterW) && mouseY in btnY..(btnY + btnH)
        UltimateWarpsTheme.renderButton(g, field_22793, filterX, btnY, filterW, btnH, filterStr, hoveredFilter, UltimateWarpsTheme.GLOW_CYAN, ticks)

        // Bouton "Vue" : Tous / Visités / Mes warps
        val viewStr = "§b⚑ Vue : §f${viewLabel(payload.viewIndex)}"
        val viewW = field_22793.method_1727(viewStr) + 16
        val viewX = filterX - viewW - 6
        hoveredView = mouseX in viewX..(viewX + viewW) && mouseY in btnY..(btnY + btnH)
        UltimateWarpsTheme.renderButton(g, field_22793, viewX, btnY, viewW, btnH, viewStr, hoveredView, UltimateWarpsTheme.GLOW_CYAN, ticks)

        // Positionner le champ de recherche à gauche de la vue (alignée verticalement au bouton)
        searchBoxX = viewX - SEARCH_W - 8
        searchBoxY = btnY
        searchBox?.method_46421(searchBoxX + 5)
        searchBox?.method_46419(btnY + 4)
    }

    /**
     * Any index other than 1 or 2 reads "Tous"; the click handler sends viewIndex + 1 without
     * wrapping.
     */
    private fun viewLabel(index: Int): String = when (index) {
        1 -> "Visités"
        2 -> "Mes warps"
        else -> "Tous"
    }

    /**
     * Any name not listed, including an unknown one, is labelled "Défaut".
     */
    private fun filterLabel(name: String): String = when (name) {
        "RATINGS" -> "Note"
        "VISITS" -> "Visites"
        "AVERAGE" -> "Votes"
        else -> "Défaut"
    }

    /**
     * Substring tests run in order, so a path containing "nether" is Nether before "end" is
     * checked; anything else is Overworld.
     */
    private fun dimInfo(path: String): Pair<String, Int> = when {
        path.contains("nether") -> "Nether" to 0xFFFF5555.toInt()
        path.contains("end") -> "End" to 0xFFD397F8.toInt()
        else -> "Overworld" to 0xFF55FF55.toInt()
    }

    /**
     * Sends a page request only when the target page exists and returns whether it did;
     * currentPage 0 with delta -1 gives -1 and returns false, so the caller can fall through.
     */
    private fun changePage(delta: Int): Boolean {
        val target = payload.currentPage + delta
        if (target in 0 until payload.totalPages) {
            ClientPlayNetworking.send(WarpActionPayload(WarpActionPayload.ACTION_PAGE, "", target));return true
        }
        return false
    }

    /**
     * Precedence: open dialog, prestige buttons, page arrows, filter, view, then cards; only the
     * card branch looks at which mouse button was pressed.
     */
    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // While the dialog is open every click is consumed, even outside its buttons, so nothing
        // behind it reacts.
        confirmTarget?.let { warp ->
            when {
                hoveredConfirmYes -> {
                    ClientPlayNetworking.send(WarpActionPayload(WarpActionPayload.ACTION_PRESTIGE, warp.name, 0))
                    confirmTarget = null
                }
                hoveredConfirmNo -> confirmTarget = null
            }
            return true
        }
        for (btn in prestigeButtons) {
            if (mouseX.toInt() in btn[0]..(btn[0] + btn[2]) && mouseY.toInt() in btn[1]..(btn[1] + btn[3])) {
                // getOrNull skips a button whose index no longer exists because a new payload
                // arrived before the next render rebuilt prestigeButtons.
                val warp = payload.warps.getOrNull(btn[4]) ?: continue
                confirmTarget = warp
                searchBox?.method_25365(false)
                return true
            }
        }
        if (hoveredPrev && changePage(-1)) return true
        if (hoveredNext && changePage(1)) return true
        if (hoveredFilter) {
            // filterIndex + 1 is sent as is; no wrapping is done on this side.
            ClientPlayNetworking.send(WarpActionPayload(WarpActionPayload.ACTION_FILTER, "", payload.filterIndex + 1));return true
        }
        if (hoveredView) {
            ClientPlayNetworking.send(WarpActionPayload(WarpActionPayload.ACTION_VIEW, "", payload.viewIndex + 1));return true
        }
        // Left click teleports to any warp, right click edits only the owner's own warp; other
        // buttons, or right-clicking someone else's warp, fall through to super.
        if (hoveredCardIndex in payload.warps.indices) {
            val warp = payload.warps[hoveredCardIndex]
            when (button) {
                0 -> {
                    ClientPlayNetworking.send(WarpActionPayload(WarpActionPayload.ACTION_TELEPORT, warp.name, 0));return true
                }
                1 -> if (warp.isOwner) {
                    ClientPlayNetworking.send(WarpActionPayload(WarpActionPayload.ACTION_EDIT, warp.name, 0));return true
                }
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Escape first closes the dialog; only without a dialog does it send ACTION_CLOSE and then
        // call method_25419.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            // Annuler la confirmation plutôt que de fermer le screen.
            if (confirmTarget != null) { confirmTarget = null; return true }
            ClientPlayNetworking.send(WarpActionPayload(WarpActionPayload.ACTION_CLOSE, "", 0));method_25419();return true
        }
        // Flèches droite/gauche → navigation page (sauf si la recherche a le focus)
        when {
            // Arrows are left to the search box while it reports focus via method_25370; if
            // changePage refuses, the key still reaches super.
            keyCode == GLFW.GLFW_KEY_RIGHT && searchBox?.method_25370() != true -> if (changePage(1)) return true
            keyCode == GLFW.GLFW_KEY_LEFT && searchBox?.method_25370() != true -> if (changePage(-1)) return true
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25401(mouseX: Double, mouseY: Double, scrollX: Double, scrollY: Double): Boolean {
        // Scrolling is swallowed while the dialog is open; otherwise scrolling down (negative)
        // goes forward and scrolling up goes back.
        if (confirmTarget != null) return true
        if (scrollY < 0 && changePage(1)) return true
        if (scrollY > 0 && changePage(-1)) return true
        return super.method_25401(mouseX, mouseY, scrollX, scrollY)
    }

    /**
     * Always shows at least one minute: 30 s → "1min", 3725 s → 62 min → "1h 2min".
     */
    private fun formatRemaining(seconds: Int): String {
        val totalMin = (seconds / 60).coerceAtLeast(1)
        val h = totalMin / 60
        val m = totalMin % 60
        return if (h > 0) "${h}h ${m}min" else "${m}min"
    }

    /**
     * Returns null when no head is drawn (blank or unparsable UUID, or no client) and Unit once a
     * skin has been drawn.
     */
    private fun renderOwnerHead(g: class_332, warp: OpenWarpsListPayload.WarpEntry, x: Int, y: Int): Unit? {
        if (warp.ownerUuid.isBlank()) return null
        val mc = field_22787 ?: return null
        val uuid = try { UUID.fromString(warp.ownerUuid) } catch (e: IllegalArgumentException) { return null }
        val skinManager = mc.method_1582()

        // Priorité 1 — infos joueur de la connexion (joueur en ligne).
        val connection = mc.method_1562()
        // Null when there is no connection or the UUID has no entry there.
        var skin = connection
            ?.method_2871(uuid)
            ?.method_52810()

        // Priorité 2 — AuthLib offline fallback : fetchProfile(uuid, false) renvoie le vrai skin
        // custom. Async → null au premier frame (CompletableFuture en vol), la texture custom
        // s'affiche dès qu'elle est résolue (cache), sans freeze le render thread.
        if (skin == null) {
            // Null while the lookup is in flight or after it failed; the unsigned profile, cached
            // per raw ownerUuid with the owner name or "Steve", is used meanwhile.
            val sessionProfile = resolveOfflineProfile(uuid, warp.ownerName)
            skin = sessionProfile?.let { skinManager.method_52862(it) }
                ?: skinManager.method_52862(
                    profileCache.getOrPut(warp.ownerUuid) {
                        GameProfile(uuid, warp.ownerName.ifEmpty { "Steve" })
                    }
                )
        }
        class_7532.method_52722(g, skin, x, y, 10)
        return Unit
    }

    /**
     * Résout le profil session (= "vraie" GameProfile, skin custom inclus) d'un joueur (offline ou
     * non) via AuthLib. Fire-and-forget : le blocage réseau tourne sur le pool commun via runAsync,
     * jamais sur le thread de rendu.
     * Retourne `null` tant que la résolution est en vol (le caller retombe sur le profil non-signé) ;
     * la texture custom s'affiche au prochain frame si trouvée.
     */
    private fun resolveOfflineProfile(uuid: UUID, name: String): GameProfile? {
        // Keyed by the parsed UUID's string form, so differently written copies of one UUID share
        // one lookup.
        val key = uuid.toString()
        // A stored empty Optional gives null for good, so a failed owner keeps the unsigned
        // profile for the screen's lifetime.
        resolvedProfiles[key]?.let { return it.orElse(null) }
        // add returns true only for the first caller, so one task is started per UUID and later
        // frames return null until it finishes.
        if (pendingLookups.add(key)) {
            val mc = field_22787 ?: return null
            CompletableFuture.runAsync {
                // runCatching turns any exception into null, which is stored as an empty Optional
                // and not retried.
                val result = runCatching { mc.method_1495().fetchProfile(uuid, false) }.getOrNull()
                // Written from a pool thread and read on the render thread, which is why the map
                // is a ConcurrentHashMap.
                resolvedProfiles[key] = Optional.ofNullable(result?.profile)
            }
        }
        return null
    }

    /**
     * Removes one character at a time until text plus "…" fits; if nothing fits, only "…" is
     * returned, even when it is wider than maxWidth.
     */
    private fun truncateToWidth(text: String, maxWidth: Int): String {
        if (field_22793.method_1727(text) <= maxWidth) return text
        var t = text
        while (t.isNotEmpty() && field_22793.method_1727("$t…") > maxWidth) t = t.dropLast(1)
        return "$t…"
    }
}
