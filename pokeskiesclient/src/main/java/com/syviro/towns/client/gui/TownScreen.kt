/*
 * Draws a fixed-size town management panel, centered on screen, from one OpenTownPayload snapshot
 * and turns clicks into TownActionPayload messages sent to the server. Every frame, method_25394
 * clears the click-target list, draws the header, tab strip, active tab body and footer, and each
 * drawn control registers a ClickTarget. method_25402 then tests the click against the targets
 * left by the last frame, so only what was just drawn can be clicked. Scroll offsets, the selected
 * rule type and the head cache persist across frames. updatePayload swaps the data, and the next
 * render clamps the scroll offsets against the new list sizes.
 */
package com.syviro.towns.client.gui

import com.mojang.authlib.GameProfile
import com.syviro.towns.network.OpenTownPayload
import com.syviro.towns.network.TownActionPayload
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.UUID
import kotlin.math.sin
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_2561
import net.minecraft.class_2631
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_342
import net.minecraft.class_437
import net.minecraft.class_9296
import net.minecraft.class_9334

/**
 * Menu complet de ville.
 *
 * Onglets : Infos · Membres · Rôles · Carte · Top · Règles · Argent.
 * Palette dérivée de la couleur de la ville.
 */
@Environment(EnvType.CLIENT)
class TownScreen(private var payload: OpenTownPayload) : class_437(class_2561.method_43470("Town")) {

    /**
     * Declaration order sets the left-to-right order of the tab strip, because renderTabs iterates
     * values().
     */
    private enum class Tab(val label: String) {
        INFOS("Infos"), MEMBRES("Membres"), ROLES("Rôles"), CARTE("Carte"),
        TOP("Top"), REGLES("Règles"), ARGENT("Argent")
    }

    // --- Palette ---
    private val accent get() = colorOf(payload.colorHex, 0xFF4C8DF0.toInt())
    /**
     * Reads up to six hex digits with an optional '#', keeps only the low 24 bits and forces full
     * opacity. For example, "#4C8DF0" gives 0xFF4C8DF0. Any text that does not parse as an Int in
     * base 16, including values beyond Int range, returns the fallback.
     */
    private fun colorOf(hex: String, fallback: Int): Int = try {
        (0xFF000000.toInt() or (hex.removePrefix("#").toInt(16) and 0xFFFFFF))
    } catch (e: NumberFormatException) { fallback }

    /** Pseudo du joueur local (null hors partie). */
    private fun selfName(): String? = field_22787?.field_1724?.method_7334()?.name

    // --- Layout ---
    private var px = 0; private var py = 0
    /**
     * Only this field decides which body renders, how the mouse wheel is routed and whether the
     * invite box is shown.
     */
    private var activeTab = Tab.INFOS

    // state par onglet
    private var memberScroll = 0
    /**
     * Scroll offsets are counted in rows, not pixels. The wheel handler only floors them at 0, and
     * each render clamps them from above.
     */
    private var lbScroll = 0
    private var rolesScroll = 0
    /**
     * Same 0..2 index is used to read rule.values and OpenTownPayload.CLAIM_TYPES when a rule is
     * toggled.
     */
    private var ruleType = 0 // 0 claim, 1 farm, 2 plot
    private var ticks = 0

    /**
     * Stays null until method_25426 runs. Every use goes through a null check.
     */
    private var inviteBox: class_342? = null

    // Cached player head stacks
    private val headStackCache = HashMap<String, class_1799>()
    /**
     * Holds each name whose async profile fetch has been started, so each name is fetched at most
     * once for the life of the screen, even if the fetch finds nothing.
     */
    private val headFetchRequested = HashSet<String>()

    /**
     * Rectangle bounds are inclusive on all four edges in method_25402, so the hit area is one
     * pixel wider and taller than w and h.
     */
    private class ClickTarget(val x: Int, val y: Int, val w: Int, val h: Int, val onClick: () -> Unit)

    /**
     * Rebuilt from scratch every frame. Insertion order also sets click priority, because later
     * entries are tested first.
     */
    private val targets = ArrayList<ClickTarget>()

    override fun method_25421(): Boolean = false

    /**
     * Creates the invite box once with its visibility flag off and registers it with the screen.
     * Each frame, render sets its visibility and position.
     */
    override fun method_25426() {
        super.method_25426()
        inviteBox = class_342(field_22793, 0, 0, 100, 14, class_2561.method_43470("pseudo")).apply {
            method_1880(16)
            method_47404(class_2561.method_43470("pseudo du joueur"))
            field_22764 = false
        }.also { method_37063(it) }
    }

    /**
     * The tick counter only drives the halo pulse in render.
     */
    override fun method_25393() {
        super.method_25393()
        ticks++
    }

    /**
     * Only the data changes. The active tab, scroll offsets and head cache are kept.
     */
    fun updatePayload(p: OpenTownPayload) {
        this.payload = p
    }

    /**
     * The order of steps matters: targets are cleared first, px/py are recomputed from the current
     * screen size before any drawing, and the footer is drawn last so its buttons are added last
     * and win overlapping clicks.
     */
    override fun method_25394(g: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        targets.clear()
        px = (field_22789 - PANEL_W) / 2
        py = (field_22790 - PANEL_H) / 2

        // L'EditBox d'invitation n'existe que dans l'onglet Membres (et si la ville peut inviter).
        inviteBox?.field_22764 = activeTab == Tab.MEMBRES && payload.canInvite
        // Focus is dropped when leaving the Membres tab, so a hidden box cannot keep receiving
        // typed keys.
        if (activeTab != Tab.MEMBRES) inviteBox?.method_25365(false)

        // Voile assombri + pulsation de l'accent
        g.method_25296(0, 0, field_22789, field_22790, 0xC80A0A0E.toInt(), 0xCC000000.toInt())
        // sin spans -1..1, so pulse spans 0.5..1.0 and glow spans 25..50. The coerceIn upper bound
        // of 110 is never reached. glow becomes the alpha byte of the halo color.
        val pulse = 0.75 + 0.25 * sin(ticks * 0.08)
        val glow = (pulse * 50).toInt().coerceIn(0, 110)
        // léger halo autour du panneau
        g.method_25294(px - 3, py - 3, px + PANEL_W + 3, py + PANEL_H + 3, (glow shl 24) or (accent and 0xFFFFFF))

        // Panneau
        g.method_25294(px, py, px + PANEL_W, py + PANEL_H, PANEL)
        drawBorder(g, px, py, PANEL_W, PANEL_H, ROW_BORDER)

        renderHeader(g)
        renderTabs(g, mouseX, mouseY)

        // Content box: x = px+10, top = py+46, width 364, bottom = py+189, leaving 5 px above the
        // footer.
        val cx = px + 10
        val cy = py + HEADER_H + TAB_H + 5
        val cw = PANEL_W - 20
        val cb = py + PANEL_H - FOOTER_H - 5

        when (activeTab) {
            Tab.INFOS -> renderInfos(g, cx, cy, cw, cb)
            Tab.MEMBRES -> renderMembres(g, cx, cy, cw, cb, mouseX, mouseY)
            Tab.ROLES -> renderRoles(g, cx, cy, cw, cb)
            Tab.CARTE -> renderCarte(g, cx, cy, cw, cb, mouseX, mouseY)
            Tab.TOP -> renderTop(g, cx, cy, cw, cb, mouseX, mouseY)
            Tab.REGLES -> renderRegles(g, cx, cy, cw, cb, mouseX, mouseY)
            Tab.ARGENT -> renderArgent(g, cx, cy, cw, cb, mouseX, mouseY)
        }

        renderFooter(g, mouseX, mouseY)
    }

    // ============================== Chrome ==============================

    private fun renderHeader(g: class_332) {
        g.method_25294(px, py, px + PANEL_W, py + HEADER_H, BAR)
        g.method_25294(px, py + HEADER_H - 1, px + PANEL_W, py + HEADER_H, accent)
        // accent is re-derived from payload.colorHex on each read, so a new payload recolors the
        // whole screen.
        g.method_51439(field_22793, class_2561.method_43470("§l" + payload.townName), px + 10, py + 5, accent, false)
        val sub = if (payload.level >= payload.maxLevel) "Niveau MAX" else "Niveau ${payload.level}/${payload.maxLevel}"
        g.method_51433(field_22793, sub, px + 10, py + 15, TEXT_DIM, false)
        val right = payload.money
        // Right-aligned 10 px from the panel edge by subtracting the measured width of the money
        // string.
        g.method_51433(field_22793, right, px + PANEL_W - 10 - field_22793.method_1727(right), py + 10, TEXT_GOLD, false)
    }

    private fun renderTabs(g: class_332, mouseX: Int, mouseY: Int) {
        val tabs = Tab.values()
        // Integer division: 384/7 = 54, so tabs 0..5 are 54 px wide and the last tab takes the
        // remainder, 384-324 = 60, which closes the strip with no gap.
        val tabW = PANEL_W / tabs.size
        val y = py + HEADER_H
        tabs.forEachIndexed { i, t ->
            val x = px + i * tabW
            val w = if (i == tabs.size - 1) PANEL_W - (i * tabW) else tabW
            val active = t == activeTab
            g.method_25294(x, y, x + w, y + TAB_H, if (active) PANEL else BAR)
            g.method_25294(x, y + TAB_H - 1, x + w, y + TAB_H, if (active) accent else ROW_BORDER)
            g.method_25300(field_22793, t.label, x + w / 2, y + (TAB_H - field_22793.field_2000) / 2 + 1,
                if (active) TEXT else TEXT_DIM)
            targets += ClickTarget(x, y, w, TAB_H) { activeTab = t }
        }
    }

    private fun renderFooter(g: class_332, mouseX: Int, mouseY: Int) {
        val y = py + PANEL_H - FOOTER_H
        g.method_25294(px, y, px + PANEL_W, py + PANEL_H, BAR)
        g.method_25294(px, y, px + PANEL_W, y + 1, accent)
        val btnH = 16
        // With FOOTER_H 22 and button height 16, buttons sit 3 px below the footer top.
        val btnY = y + (FOOTER_H - btnH) / 2
        val gap = 8
        // Largeur exacte du libellé.
        val atMax = payload.level >= payload.maxLevel
        val lvl = if (atMax) "Niveau MAX" else "Level Up (${payload.nextCost})"
        val levelW = field_22793.method_1727(lvl) + 18
        val spawnW = field_22793.method_1727("Spawn") + 18
        // Both buttons and the gap between them are centered as one group. Widths come from
        // measured label text plus 18 px of padding, so the level label length shifts both
        // buttons.
        var bx = px + (PANEL_W - (levelW + spawnW + gap)) / 2
        button(g, bx, btnY, levelW, btnH, lvl, payload.canLevelUp, mouseX, mouseY) { sendAction(TownActionPayload.ACTION_LEVEL_UP, "") }
        bx += levelW + gap
        button(g, bx, btnY, spawnW, btnH, "Spawn", true, mouseX, mouseY) { sendAction(TownActionPayload.ACTION_SPAWN, "") }
    }

    // ============================== Tabs content ==============================

    private fun renderInfos(g: class_332, x: Int, y: Int, w: Int, bottom: Int) {
        var row = y
        val lineH = 11
        // Local helper that draws the label in the dim color, puts the value at a fixed column
        // x+82 and advances row by 11 px.
        fun line(label: String, value: String, valueColor: Int = TEXT) {
            g.method_51433(field_22793, label, x, row, TEXT_DIM, false)
            g.method_51433(field_22793, value, x + 82, row, valueColor, false)
            row += lineH
        }
        line("Maire", payload.mayorName)
        line("Argent", payload.money, TEXT_GOLD)
        line("Claims", "${payload.claimCount}/${payload.maxClaims}")
        line("Membres", "${payload.memberCount}/${payload.maxMembers}")
        // The epoch millis are rendered in the system default time zone through DATE_FMT.
        val founded = DATE_FMT.format(Instant.ofEpochMilli(payload.foundedEpochMillis))
        line("Fondé le", founded)
        row += 3
        if (payload.level >= payload.maxLevel) {
            g.method_51433(field_22793, "Niveau maximum atteint", x, row, TEXT_GOLD, false); row += lineH
        } else {
            line("Prochain niv.", payload.nextCost, if (payload.canLevelUp) TEXT_GOLD else TEXT_DIM)
            g.method_51433(field_22793, "§8au niv. suivant : ${payload.nextMaxClaims} claims · ${payload.nextMaxMembers} membres",
                x, row, TEXT_DIM, false); row += lineH
        }
        row += 4
        if (payload.bio.isNotBlank()) {
            g.method_51439(field_22793, class_2561.method_43470("§lDescription"), x, row, TEXT, false); row += lineH
            val lines = field_22793.method_1728(class_2561.method_43470(payload.bio), w)
            for (l in lines) {
                // Stops wrapping the bio once a 9 px line would pass the content bottom. Lines
                // that do not fit are dropped, not scrolled.
                if (row > bottom - 9) break
                g.method_51430(field_22793, l, x, row, TEXT_DIM, false); row += 10
            }
        }
    }

    private fun renderMembres(g: class_332, x: Int, y: Int, w: Int, bottom: Int, mouseX: Int, mouseY: Int) {
        var top = y
        val box = inviteBox
        // The box is moved and rendered by hand here at the content origin; the list starts 18 px
        // lower. Without the box, maxRows is (143/20) = 7; with it, it is (125/20) = 6.
        if (payload.canInvite && box != null) {
            val bw = field_22793.method_1727("Inviter") + 14
            val boxW = w - bw - 4
            box.method_46421(x); box.method_46419(y); box.method_25358(boxW)
            box.method_25394(g, mouseX, mouseY, 0f)
            button(g, x + boxW + 4, y, bw, 14, "Inviter", true, mouseX, mouseY) {
                val s = box.method_1882().trim()
                // Blank or whitespace-only input sends nothing. The box is emptied only after a
                // send.
                if (s.isNotEmpty()) { sendAction(TownActionPayload.ACTION_INVITE, s); box.method_1852("") }
            }
            top = y + 18
        }

        val maxRows = ((bottom - top) / ROW_H).coerceAtLeast(1)
        val total = payload.members.size
        // Clamp to [0, total-maxRows]. For example, 10 members and 7 rows allow offsets 0..3, and
        // 3 members force 0.
        memberScroll = memberScroll.coerceIn(0, (total - maxRows).coerceAtLeast(0))
        val me = selfName()
        for (i in 0 until maxRows) {
            val idx = memberScroll + i
            if (idx >= total) break
            val m = payload.members[idx]
            val ry = top + i * ROW_H
            val rh = 18
            val hover = mouseX in x..(x + w) && mouseY in ry..(ry + rh)
            g.method_25294(x, ry, x + w, ry + rh, if (hover) ROW_HOVER else ROW)
            drawBorder(g, x, ry, w, rh, if (m.mayor) accent else ROW_BORDER)
            // getHeadStack may return a placeholder head first; a later frame picks up the fetched
            // stack from the cache.
            g.method_51427(getHeadStack(m.name), x + 4, ry + 1)
            g.method_51433(field_22793, m.name, x + 24, ry + 2, TEXT, false)
            val roleTxt = if (m.mayor) "§6★ ${m.role}" else m.role
            g.method_51439(field_22793, class_2561.method_43470(roleTxt), x + 24, ry + 10, if (m.mayor) TEXT_GOLD else TEXT_DIM, false)

            // Mayor and local-player rows get no action buttons. When selfName is null, every
            // non-mayor row shows them. The comparison is by name text.
            if (!m.mayor && m.name != me) {
                // Icons are laid right to left from 5 px inside the row edge, 12 px each with 3 px
                // gaps. Evict sits at x+w-17, demote at x+w-32 and promote at x+w-47. Missing
                // permissions shift the remaining icons rightward.
                var bx = x + w - 5
                val by = ry + 3
                val bs = 12
                if (payload.canEvict) {
                    bx -= bs
                    iconButton(g, bx, by, bs, "§c✕", mouseX, mouseY) { sendAction(TownActionPayload.ACTION_EVICT, m.name) }
                    bx -= 3
                }
                if (payload.canDemote) {
                    bx -= bs
                    iconButton(g, bx, by, bs, "§e▼", mouseX, mouseY) { sendAction(TownActionPayload.ACTION_DEMOTE, m.name) }
                    bx -= 3
                }
                if (payload.canPromote) {
                    bx -= bs
                    iconButton(g, bx, by, bs, "§a▲", mouseX, mouseY) { sendAction(TownActionPayload.ACTION_PROMOTE, m.name) }
                }
            }
        }
        if (total > maxRows) {
            g.method_51433(field_22793, "§8▲▼ molette", x + w - field_22793.method_1727("▲▼ molette") - 1, bottom + 1, TEXT_DIM, false)
        }
    }

    /**
     * Builds every line first and only then windows it by rolesScroll, so scrolling moves through
     * text lines, not through roles.
     */
    private fun renderRoles(g: class_332, x: Int, y: Int, w: Int, bottom: Int) {
        // Construit une liste de lignes aplaties (titre de rôle + ses privilèges + rôle dont il hérite)
        data class Line(val text: String, val color: Int, val indent: Int)
        val lines = ArrayList<Line>()
        for (r in payload.roles) {
            lines += Line("§l${r.name} §r§8(poids ${r.weight})", accent, 0)
            if (r.privileges.isEmpty()) lines += Line("§8aucun privilège propre", TEXT_DIM, 8)
            for (p in r.privileges) lines += Line("§a✔ §r${prettyPriv(p)}", TEXT, 8)
            /**
             * Inheritance names only the single role with the highest weight strictly below this
             * one. Roles with equal weight are not listed, and the lowest-weight role gets no
             * inheritance line.
             */
            val lower = payload.roles.filter { it.weight < r.weight }.maxByOrNull { it.weight }
            if (lower != null) lines += Line("§8+ hérite des droits de ${lower.name}", TEXT_DIM, 8)
            /**
             * Empty spacer line: it takes up a row in the scroll window, but the draw loop skips
             * it.
             */
            lines += Line("", TEXT, 0)
        }
        val lineH = 10
        val maxRows = ((bottom - y) / lineH).coerceAtLeast(1)
        rolesScroll = rolesScroll.coerceIn(0, (lines.size - maxRows).coerceAtLeast(0))
        for (i in 0 until maxRows) {
            val idx = rolesScroll + i
            if (idx >= lines.size) break
            val l = lines[idx]
            if (l.text.isEmpty()) continue
            g.method_51439(field_22793, class_2561.method_43470(l.text), x + l.indent, y + i * lineH, l.color, false)
        }
        if (lines.size > maxRows) {
            g.method_51433(field_22793, "§8▲▼ molette", x + w - field_22793.method_1727("▲▼ molette") - 1, bottom + 1, TEXT_DIM, false)
        }
    }

    /**
     * Unknown ids fall back to the raw id with underscores turned into spaces.
     */
    private fun prettyPriv(id: String): String = PRIV_LABELS[id] ?: id.replace('_', ' ')

    private fun renderTop(g: class_332, x: Int, y: Int, w: Int, bottom: Int, mouseX: Int, mouseY: Int) {
        // Bandeau rang personnel
        g.method_51439(field_22793, class_2561.method_43470("§7Ton rang : §f#${payload.ownRank}§7/${payload.totalTowns}"),
            x, y, TEXT, false)
        // Leaves one 13 px row for the own-rank banner. The list then fits (143-13)/13 = 10 rows.
        val listY = y + 13
        val rowH = 13
        val maxRows = ((bottom - listY) / rowH).coerceAtLeast(1)
        val total = payload.leaderboard.size
        lbScroll = lbScroll.coerceIn(0, (total - maxRows).coerceAtLeast(0))
        for (i in 0 until maxRows) {
            val idx = lbScroll + i
            if (idx >= total) break
            val t = payload.leaderboard[idx]
            val ry = listY + i * rowH
            if (t.own) {
                g.method_25294(x, ry - 1, x + w, ry + rowH - 2, ROW_HOVER)
                g.method_25294(x, ry - 1, x + 2, ry + rowH - 2, accent)
            }
            // Medal colors follow the absolute rank idx, not the visible row, so they stay on
            // ranks 1 to 3 whatever the scroll offset.
            val rankCol = when (idx) { 0 -> TEXT_GOLD; 1 -> 0xFFC0C0C8.toInt(); 2 -> 0xFFCD7F32.toInt(); else -> TEXT_DIM }
            g.method_51433(field_22793, "#${idx + 1}", x + 3, ry, rankCol, false)
            // Each town name uses that town's own color, with TEXT as the fallback for a color
            // that does not parse.
            g.method_51433(field_22793, t.name, x + 26, ry, colorOf(t.colorHex, TEXT), false)
            val right = if (t.hasSpawn)
                "§7niv§f${t.level} §8${t.claims}c §7(§f${t.spawnX}§7,§f${t.spawnZ}§7)"
            else "§7niv§f${t.level} §8${t.claims}c"
            val rc = class_2561.method_43470(right)
            // Two-character formatting codes are stripped before measuring, so the right edge
            // lines up with the visible glyphs.
            g.method_51439(field_22793, rc, x + w - field_22793.method_1727(right.replace(Regex("§."), "")), ry, TEXT_DIM, false)
        }
        if (total > maxRows) {
            g.method_51433(field_22793, "§8▲▼", x + w - field_22793.method_1727("▲▼") - 1, bottom + 1, TEXT_DIM, false)
        }
    }

    private fun renderRegles(g: class_332, x: Int, y: Int, w: Int, bottom: Int, mouseX: Int, mouseY: Int) {
        val typeLabels = arrayOf("Claim", "Farm", "Plot")
        val selW = 56
        typeLabels.forEachIndexed { i, lbl ->
            val bx = x + i * (selW + 4)
            val active = ruleType == i
            val hover = mouseX in bx..(bx + selW) && mouseY in y..(y + 13)
            g.method_25294(bx, y, bx + selW, y + 13, if (active) BUTTON_HOVER else BUTTON)
            g.method_25294(bx, y + 12, bx + selW, y + 13, if (active) accent else ROW_BORDER)
            g.method_25300(field_22793, lbl, bx + selW / 2, y + 3, if (active) TEXT else TEXT_DIM)
            targets += ClickTarget(bx, y, selW, 13) { ruleType = i }
        }
        if (!payload.canEditRules) {
            g.method_51433(field_22793, "§8(lecture seule — maire requis)", x + 3 * (selW + 4) + 4, y + 3, TEXT_DIM, false)
        }
        val listY = y + 18
        val rowH = 13
        payload.rules.forEachIndexed { idx, rule ->
            val ry = listY + idx * rowH
            // return@forEachIndexed skips only this rule, so rules past the bottom are not drawn
            // and get no click target. This list has no scrolling.
            if (ry > bottom - rowH) return@forEachIndexed
            // A rule without a value for the selected type reads as false.
            val value = rule.values.getOrElse(ruleType) { false }
            val pretty = rule.name.replace('_', ' ')
            g.method_51433(field_22793, pretty, x + 2, ry + 2, TEXT, false)
            val tw = 30
            val tx = x + w - tw
            val ty = ry
            val th = rowH - 2
            val enabled = payload.canEditRules
            g.method_25294(tx, ty, tx + tw, ty + th, when {
                !enabled -> BUTTON_DISABLED
                value -> 0xFF1E3A28.toInt()
                else -> 0xFF3A1E1E.toInt()
            })
            drawBorder(g, tx, ty, tw, th, if (value) TEXT_GREEN else TEXT_RED)
            g.method_25300(field_22793, if (value) "§aON" else "§cOFF", tx + tw / 2, ty + 1, TEXT)
            if (enabled) {
                targets += ClickTarget(tx, ty, tw, th) {
                    // The argument is "name:type:newValue". It carries the inverse of the value
                    // shown at draw time, and the toggle only takes effect in this screen once a
                    // new payload arrives.
                    sendAction(TownActionPayload.ACTION_SET_RULE, "${rule.name}:${OpenTownPayload.CLAIM_TYPES[ruleType]}:${!value}")
                }
            }
        }
    }

    /**
     * When the economy is disabled, only the balance line and a notice are drawn, and no money
     * targets are registered.
     */
    private fun renderArgent(g: class_332, x: Int, y: Int, w: Int, bottom: Int, mouseX: Int, mouseY: Int) {
        g.method_51439(field_22793, class_2561.method_43470("§7Solde de la ville : §e${payload.money}"), x, y, TEXT, false)
        if (!payload.economyEnabled) {
            g.method_51433(field_22793, "§8Économie désactivée sur ce serveur.", x, y + 16, TEXT_DIM, false)
            return
        }
        var row = y + 18
        g.method_51433(field_22793, "Déposer", x, row, TEXT_DIM, false); row += 11
        var bx = x
        // The second element of each AMOUNTS pair is the amount string sent as-is. The first is
        // only the button label.
        for ((lbl, amt) in AMOUNTS) {
            val bw = 44
            button(g, bx, row, bw, 14, "+$lbl", payload.canDeposit, mouseX, mouseY) {
                sendAction(TownActionPayload.ACTION_DEPOSIT, amt)
            }
            bx += bw + 5
        }
        if (!payload.canDeposit) {
            g.method_51433(field_22793, "§8(privilège dépôt requis)", bx + 2, row + 3, TEXT_DIM, false)
        }
        row += 22
        g.method_51433(field_22793, "Retirer", x, row, TEXT_DIM, false); row += 11
        bx = x
        for ((lbl, amt) in AMOUNTS) {
            val bw = 44
            button(g, bx, row, bw, 14, "-$lbl", payload.canWithdraw, mouseX, mouseY) {
                sendAction(TownActionPayload.ACTION_WITHDRAW, amt)
            }
            bx += bw + 5
        }
        // The "Tout" button sits after the three amount buttons and sends the literal "ALL"
        // instead of a number.
        button(g, bx, row, 44, 14, "Tout", payload.canWithdraw, mouseX, mouseY) {
            sendAction(TownActionPayload.ACTION_WITHDRAW, "ALL")
        }
        if (!payload.canWithdraw) {
            g.method_51433(field_22793, "§8(privilège retrait requis)", x, row + 20, TEXT_DIM, false)
        }
    }

    /**
     * Uses the largest square that fits under a 10 px caption. For example, the 364x143 content
     * box gives min(364, 133) = 133. If that drops below 20 px, the tab draws nothing.
     */
    private fun renderCarte(g: class_332, x: Int, y: Int, w: Int, bottom: Int, mouseX: Int, mouseY: Int) {
        val labelH = 10
        // Zone carrée maximale
        val size = minOf(w, bottom - y - labelH)
        if (size < 20) return
        val mapX = x + (w - size) / 2
        renderGrid(g, mapX, y, size, mouseX, mouseY, interactive = true)
        drawBorder(g, mapX, y, size, size, ROW_BORDER)
        g.method_27534(field_22793,
            class_2561.method_43470("§8clic : §aclaim§8 / §cunclaim §8— chunk §f${payload.centerX}§7,§f${payload.centerZ}"),
            x + w / 2, y + size + 2, TEXT_DIM)
    }

    /** Dessine la grille (n×n) des cellules de la carte, centrée sur (centerX, centerZ). */
    private fun renderGrid(g: class_332, x: Int, y: Int, size: Int, mouseX: Int = -1, mouseY: Int = -1, interactive: Boolean = false) {
        // n cells per side. For example, mapRadius 5 gives n = 11, and a 133 px square gives 12 px
        // cells and a 132 px grid. A negative radius makes n <= 0 and draws nothing.
        val n = 2 * payload.mapRadius + 1
        if (n <= 0) return
        val cell = (size / n).coerceAtLeast(1)
        g.method_25294(x, y, x + cell * n, y + cell * n, 0xFF0C0C10.toInt())
        val tc = accent
        for (xi in 0 until n) for (zi in 0 until n) {
            // cells is read x-major: index xi*n + zi. With n = 5, xi = 1 and zi = 3 read index 8.
            // Indices beyond the array read as 0.
            val c = payload.cells.getOrElse(xi * n + zi) { 0 }.toInt()
            val color = when (c) {
                OpenTownPayload.CELL_OWN_CLAIM -> tc
                OpenTownPayload.CELL_OWN_FARM -> 0xFF8BC34A.toInt()
                OpenTownPayload.CELL_OWN_PLOT -> 0xFF4FC3F7.toInt()
                OpenTownPayload.CELL_OTHER_TOWN -> 0xFF6E6E76.toInt()
                OpenTownPayload.CELL_ADMIN -> 0xFFB71C1C.toInt()
                else -> 0xFF181820.toInt()
            }
            val cx = x + xi * cell
            val cz = y + zi * cell
            // Each cell is filled one pixel short on the right and bottom, which leaves a grid
            // line of the dark background.
            g.method_25294(cx, cz, cx + cell - 1, cz + cell - 1, color)
            if (interactive) {
                val hover = mouseX in cx until cx + cell && mouseY in cz until cz + cell
                if (hover) drawBorder(g, cx, cz, cell, cell, 0xFFFFFFFF.toInt())
                // Column 0 maps to centerX - mapRadius. For example, with center (100, -4), radius
                // 2 and xi = 1, zi = 3, the click targets chunk 99:-3. Every cell sends the same
                // claim action, with only the coordinates as argument.
                val chunkX = payload.centerX - payload.mapRadius + xi
                val chunkZ = payload.centerZ - payload.mapRadius + zi
                targets += ClickTarget(cx, cz, cell, cell) { sendAction(TownActionPayload.ACTION_CLAIM, "$chunkX:$chunkZ") }
            }
        }
        // marqueur de la case centrale
        val c = payload.mapRadius
        // Outlines the center cell in white. That cell is at index mapRadius on both axes and
        // matches (centerX, centerZ).
        val mx = x + c * cell
        val mz = y + c * cell
        g.method_25294(mx, mz, mx + cell, mz + 1, 0xFFFFFFFF.toInt())
        g.method_25294(mx, mz + cell - 1, mx + cell, mz + cell, 0xFFFFFFFF.toInt())
        g.method_25294(mx, mz, mx + 1, mz + cell, 0xFFFFFFFF.toInt())
        g.method_25294(mx + cell - 1, mz, mx + cell, mz + cell, 0xFFFFFFFF.toInt())
    }

    // ============================== Widgets ==============================

    private fun button(
        g: class_332, x: Int, y: Int, w: Int, h: Int, label: String,
        enabled: Boolean, mouseX: Int, mouseY: Int, onClick: () -> Unit
    ) {
        // Disabled buttons never show hover and register no target, so a disabled button cannot be
        // clicked.
        val hover = enabled && mouseX in x..(x + w) && mouseY in y..(y + h)
        g.method_25294(x, y, x + w, y + h, when {
            !enabled -> BUTTON_DISABLED
            hover -> BUTTON_HOVER
            else -> BUTTON
        })
        drawBorder(g, x, y, w, h, if (enabled) accent else ROW_BORDER)
        g.method_25300(field_22793, label, x + w / 2, y + (h - field_22793.field_2000) / 2 + 1,
            if (enabled) TEXT else TEXT_DIM)
        if (enabled) targets += ClickTarget(x, y, w, h, onClick)
    }

    /**
     * Unlike button, always clickable. Callers decide whether to draw it at all.
     */
    private fun iconButton(
        g: class_332, x: Int, y: Int, s: Int, label: String,
        mouseX: Int, mouseY: Int, onClick: () -> Unit
    ) {
        val hover = mouseX in x..(x + s) && mouseY in y..(y + s)
        g.method_25294(x, y, x + s, y + s, if (hover) BUTTON_HOVER else BUTTON)
        drawBorder(g, x, y, s, s, ROW_BORDER)
        g.method_27534(field_22793, class_2561.method_43470(label), x + s / 2, y + (s - field_22793.field_2000) / 2 + 1, TEXT)
        targets += ClickTarget(x, y, s, s, onClick)
    }

    /**
     * Four one-pixel strips drawn inside the given rectangle, so a border never grows the box.
     */
    private fun drawBorder(g: class_332, x: Int, y: Int, w: Int, h: Int, color: Int) {
        g.method_25294(x, y, x + w, y + 1, color)
        g.method_25294(x, y + h - 1, x + w, y + h, color)
        g.method_25294(x, y, x + 1, y + h, color)
        g.method_25294(x + w - 1, y, x + w, y + h, color)
    }

    // ============================== Head cache ==============================

    private fun getHeadStack(name: String): class_1799 {
        // Returns the cached stack, even a placeholder, without retrying the lookup.
        headStackCache[name]?.let { return it }
        val mc = class_310.method_1551()
        val live = mc.method_1562()?.method_2874(name)?.method_2966()
        val stack = class_1799(class_1802.field_8575)
        // The live profile is used only if it carries a "textures" property. Otherwise a name-only
        // profile serves as the placeholder, and at most one async fetch starts for this name.
        val profileComponent = if (live != null && live.properties.containsKey("textures")) {
            class_9296(live)
        } else {
            if (headFetchRequested.add(name)) {
                val future = class_2631.method_52580(name)
                // The callback runs on the client executor passed as mc, so the cache map is
                // written from that executor rather than the fetch thread. An empty result leaves
                // the placeholder in place for good, because the name stays in headFetchRequested.
                future.thenAcceptAsync({ resolved ->
                    if (resolved.isPresent) {
                        val newStack = class_1799(class_1802.field_8575)
                        newStack.method_57379(class_9334.field_49617, class_9296(resolved.get()))
                        headStackCache[name] = newStack
                    }
                }, mc)
            }
            class_9296(
                GameProfile(UUID(0, 0), name)
            )
        }
        stack.method_57379(class_9334.field_49617, profileComponent)
        // getOrPut keeps any stack that is already cached for the name.
        return headStackCache.getOrPut(name) { stack }
    }

    private fun sendAction(action: Int, arg: String) {
        ClientPlayNetworking
            .send(TownActionPayload(action, arg))
    }

    /**
     * A positive scrollY (wheel up) lowers the offset. Only the three list tabs consume the wheel;
     * other tabs pass it to the superclass.
     */
    override fun method_25401(mouseX: Double, mouseY: Double, scrollX: Double, scrollY: Double): Boolean {
        when (activeTab) {
            Tab.MEMBRES -> memberScroll = (memberScroll - scrollY.toInt()).coerceAtLeast(0)
            Tab.ROLES -> rolesScroll = (rolesScroll - scrollY.toInt()).coerceAtLeast(0)
            Tab.TOP -> lbScroll = (lbScroll - scrollY.toInt()).coerceAtLeast(0)
            else -> return super.method_25401(mouseX, mouseY, scrollX, scrollY)
        }
        return true
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Only button 0 is matched against targets. Other buttons and misses go to the superclass.
        if (button == 0) {
            // les cibles les plus récentes (superposées) priment
            for (i in targets.indices.reversed()) {
                val t = targets[i]
                if (mouseX >= t.x && mouseX <= t.x + t.w && mouseY >= t.y && mouseY <= t.y + t.h) {
                    // The first match consumes the click, so at most one action is sent per press.
                    t.onClick()
                    return true
                }
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    companion object {
        // Palette
        private const val PANEL = 0xFF15151A.toInt()
        private const val BAR = 0xFF101015.toInt()
        private const val ROW = 0xFF1C1C23.toInt()
        private const val ROW_HOVER = 0xFF26262F.toInt()
        private const val ROW_BORDER = 0xFF2A2A33.toInt()
        private const val BUTTON = 0xFF22222A.toInt()
        private const val BUTTON_HOVER = 0xFF2E2E38.toInt()
        private const val BUTTON_DISABLED = 0xFF18181C.toInt()
        private const val TEXT = 0xFFF0F0F2.toInt()
        private const val TEXT_DIM = 0xFF9A9AA2.toInt()
        private const val TEXT_GOLD = 0xFFFFD060.toInt()
        private const val TEXT_GREEN = 0xFF6FD08A.toInt()
        private const val TEXT_RED = 0xFFE06868.toInt()

        /**
         * Fixed panel size. Render centers it with (screen - size)/2, so on a smaller screen px or
         * py goes negative and the panel is clipped.
         */
        private const val PANEL_W = 384
        private const val PANEL_H = 216
        private const val HEADER_H = 26
        private const val TAB_H = 15
        private const val FOOTER_H = 22
        /**
         * Row pitch for the member list. Each row is drawn 18 px tall, leaving a 2 px gap.
         */
        private const val ROW_H = 20

        /**
         * DATE_FMT is bound to the system zone so that it can format an Instant directly.
         */
        private val DATE_FMT: DateTimeFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy").withZone(ZoneId.systemDefault())
        private val AMOUNTS = listOf("10k" to "10000", "100k" to "100000", "1M" to "1000000")

        /**
         * Keys are privilege ids as sent in role privileges. prettyPriv falls back for any id not
         * listed here.
         */
        private val PRIV_LABELS = mapOf(
            "evict" to "Expulser des membres", "promote" to "Promouvoir des membres",
            "demote" to "Rétrograder des membres", "set_rules" to "Modifier les règles",
            "rename" to "Renommer la ville", "set_farm" to "Définir des fermes",
            "set_plot" to "Définir des parcelles", "claim_plot" to "Réclamer une parcelle",
            "manage_plot_members" to "Gérer les membres de parcelle", "trusted_access" to "Accès de confiance (build)",
            "claim" to "Claim des chunks", "unclaim" to "Unclaim des chunks",
            "view_logs" to "Voir les logs", "set_bio" to "Modifier la description",
            "set_greeting" to "Message d'entrée", "set_farewell" to "Message de sortie",
            "set_color" to "Couleur de la ville", "invite" to "Inviter des joueurs",
            "spawn" to "Téléportation au spawn", "set_spawn" to "Définir le spawn",
            "spawn_privacy" to "Confidentialité du spawn", "deposit" to "Déposer de l'argent",
            "chat" to "Chat de ville", "withdraw" to "Retirer de l'argent",
            "level_up" to "Monter le niveau", "manage_relations" to "Gérer les relations",
            "declare_war" to "Déclarer la guerre", "fly" to "Voler dans les claims",
        )
    }

}
