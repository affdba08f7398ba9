/*
 * Draws a full-screen editor that first lists the player's party or PC Pokémon and then, once the
 * server sends a selected detail, shows six editing tabs for that Pokémon on the same page. Each
 * frame the render override clears the hotspot list, draws the current mode and registers a
 * rectangle with a callback for each enabled control, so clicks only act on what was last drawn.
 * Callbacks send action payloads to the server, and hotspots with a positive cost and a non-empty
 * key are parked behind a modal confirmation overlay. Server updates arrive through applyState,
 * which refreshes the balance, selection and feedback and drops any pending confirmation.
 */
package com.syviro.builder.client.gui

import com.cobblemon.mod.common.api.mark.Marks
import com.cobblemon.mod.common.api.pokemon.PokemonProperties
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import com.mojang.blaze3d.systems.RenderSystem
import com.syviro.builder.network.ClosePokeBuilderPayload
import com.syviro.builder.network.OpenPokeBuilderPayload
import com.syviro.builder.network.PokeBuilderActionPayload
import com.syviro.builder.network.PokeBuilderStatePayload
import com.syviro.builder.network.PokemonDetail
import com.syviro.builder.network.SelectPokemonPayload
import java.util.UUID
import kotlin.math.min
import kotlin.math.sin
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_490
import net.minecraft.class_7923
import org.joml.Quaternionf
import org.joml.Vector3f
import org.lwjgl.glfw.GLFW

/**
 * Écran PokeBuilder : liste de l'équipe / du PC, puis édition du Pokémon sélectionné
 * dans la même page. Le bouton "Retour" (ou Echap) renvoie à la liste.
 * Les actions payantes passent par une confirmation.
 */
@Environment(EnvType.CLIENT)
class PokeBuilderScreen(payload: OpenPokeBuilderPayload) : class_437(class_2561.method_43470("PokeBuilder")) {

    /** Mutable : mis à jour par chaque PokeBuilderStatePayload. */
    private var payload: OpenPokeBuilderPayload = payload
    /**
     * Screen tick counter. It drives the backdrop fade-in, which is complete after 8 ticks, the
     * pulsing glows, and the model rotation at 1.2 degrees per tick.
     */
    private var ticks = 0

    /**
     * Last non-empty server message. It is drawn only while feedbackTicks is positive, in a colour
     * chosen from feedbackKind.
     */
    private var feedback: String = ""
    private var feedbackKind: Byte = 0
    /**
     * Set to 80 by each new message and decremented once per tick, so a message stays for 80 ticks
     * unless a newer one replaces it.
     */
    private var feedbackTicks: Int = 0

    /** Pokemon selectionne. Null = mode liste. */
    private var detail: PokemonDetail? = payload.selected
    /**
     * Index 0..5 into TABS selecting the detail tab. It is not reset when another Pokémon is
     * selected, so a new selection opens on the last tab used.
     */
    private var tab: Int = 0
    /**
     * Page indices for the nature, ball and mark grids. Each render clamps them into the current
     * page range, so a shorter list cannot leave them past the last page.
     */
    private var natPage: Int = 0
    private var ballPage: Int = 0
    private var markPage: Int = 0

    // Mode liste : 0 = party, 1 = PC
    private var listMode: Int = 0
    /**
     * Set back to 0 whenever a list tab is clicked, and clamped on every PC render.
     */
    private var pcPage: Int = 0

    /**
     * Model cache keyed by Pokémon UUID. A null value records a failed build, so ensureEntity does
     * not retry it every frame. Only applyState removes entries, and only for the UUID it
     * reselects.
     */
    private val entityCache: MutableMap<UUID, PokemonEntity?> = LinkedHashMap()

    /** Cache des ItemStacks de ball (resolution registry item → icone). */
    private val ballStackCache: MutableMap<String, class_1799> = mutableMapOf()
    /** Cache des textures de marque (issues des Mark objects Cobblemon). */
    private val markTexCache: MutableMap<String, class_2960> = mutableMapOf()

    /**
     * Clickable rectangle registered during render. The click handler uses key and cost to choose:
     * a cost above 0 with a non-empty key needs confirmation, and desc is then the text shown in
     * the overlay. Anything else runs onClick at once.
     */
    private data class Hotspot(
        val x: Int, val y: Int, val w: Int, val h: Int,
        val key: String, val cost: Int = 0, val desc: String = "",
        val onClick: () -> Unit,
    )
    /**
     * Rebuilt every frame. Order matters because the click handler runs only the first rectangle
     * that contains the pointer.
     */
    private val hotspots = mutableListOf<Hotspot>()

    // Etat de confirmation (overlay modal)
    private var pendingAction: (() -> Unit)? = null
    /**
     * The three pending fields are set together by a costly click. They are cleared together on
     * Confirm, Cancel, Escape, Enter, or any state payload. A non-null pendingAction is what makes
     * render draw the overlay.
     */
    private var pendingDesc: String = ""
    private var pendingCost: Int = 0

    /**
     * Returning false keeps the game running while this screen is open instead of pausing it.
     */
    override fun method_25421() = false

    /**
     * Merges a server update. Only tokenBalance is copied into the open payload, so party, PC,
     * prices and sessionId stay as first received. clearSelection takes priority over selected. If
     * neither is set, the current detail is kept. A reselected Pokémon has its cached model
     * dropped and rebuilt, so shiny, form or aspect changes appear in the preview.
     */
    fun applyState(p: PokeBuilderStatePayload) {
        payload = payload.copy(tokenBalance = p.tokenBalance)
        when {
            p.clearSelection -> {
                detail = null
            }
            p.selected != null -> {
                detail = p.selected
                entityCache.remove(p.selected.pokemonUuid)
                ensureEntity(p.selected)
            }
        }
        // An empty feedback string leaves the message already on screen, and its timer, unchanged.
        if (p.feedback.isNotEmpty()) {
            feedback = p.feedback
            feedbackKind = p.feedbackKind
            feedbackTicks = 80
        }
        // Toute action validée déclenche un nouvel état → la confirmation est consommée.
        pendingAction = null
        pendingDesc = ""
        pendingCost = 0
    }

    /**
     * On screen initialisation, builds the model for a Pokémon already selected in the opening
     * payload so the preview has something to draw on the first frame.
     */
    override fun method_25426() {
        super.method_25426()
        // Prépare l'entité du Pokémon sélectionné
        detail?.let { ensureEntity(it) }
    }

    private fun ensureEntity(d: PokemonDetail): PokemonEntity? =
        ensureEntity(d.pokemonUuid, d.species, d.shiny, d.aspectsCsv, d.formName)

    /**
     * Returns the cached model for uuid, including a cached null, or builds and caches one.
     * Without a client world it returns null and caches nothing, so a later call tries again. Any
     * exception while parsing or creating the entity caches null permanently for that UUID.
     */
    private fun ensureEntity(uuid: UUID, species: String, shiny: Boolean, aspectsCsv: String, formName: String): PokemonEntity? {
        if (entityCache.containsKey(uuid)) return entityCache[uuid]
        val world = class_310.method_1551().field_1687 ?: return null
        try {
            // Builds a property string. For example, species eevee, shiny true, aspectsCsv "a,,b"
            // and formName "Alola" give "eevee shiny=yes a=yes b=yes form=alola". Blank aspect
            // entries are skipped, and a form named normal, in any case, is left out.
            val s = buildString {
                append(species)
                if (shiny) append(" shiny=yes")
                aspectsCsv.takeIf { it.isNotBlank() }?.split(',')
                    ?.filter { it.isNotBlank() }?.forEach { append(' ').append(it).append("=yes") }
                if (formName.isNotBlank() && formName.lowercase() != "normal") append(" form=").append(formName.lowercase())
            }
            val props = PokemonProperties.parse(s)
            val e = props.createEntity(world)
            // Stores the Pokémon's aspect set under the entity's ASPECTS data key so the rendered
            // model reflects them.
            e.method_5841().method_12778(PokemonEntity.ASPECTS, e.pokemon.aspects)
            entityCache[uuid] = e
        } catch (e: Exception) { entityCache[uuid] = null }
        return entityCache[uuid]
    }

    /**
     * Each tick advances the animation counter, counts the feedback timer down, and ticks every
     * non-null cached model. That includes party and PC models that are no longer on screen.
     */
    override fun method_25393() {
        super.method_25393()
        ticks++
        if (feedbackTicks > 0) feedbackTicks--
        entityCache.values.forEach { it?.method_5773() }
    }

    /**
     * Hotspots are cleared before drawing, so a click can only reach controls registered in the
     * latest frame. Detail is read once into d, and that single read decides between list and
     * detail mode.
     */
    override fun method_25394(g: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        renderBackdrop(g)
        hotspots.clear()
        val d = detail
        if (d == null) {
            renderListMode(g, mouseX, mouseY)
        } else {
            renderDetailMode(g, mouseX, mouseY, d)
        }
        // The page underneath still draws, but its hotspots are discarded so only the overlay's
        // Confirm and Cancel rectangles can take clicks.
        if (pendingAction != null) {
            // L'overlay de confirmation court-circuite les autres hotspots
            hotspots.clear()
            renderConfirmOverlay(g, mouseX, mouseY)
        }
    }

    // ====================================================================
    // Confirmation modal (action coute des tokens → valide explicite)
    // ====================================================================
    private fun renderConfirmOverlay(g: class_332, mouseX: Int, mouseY: Int) {
        // Flushes pending draws, then pushes the pose and moves 1000 units along Z so the overlay
        // lands above the page and its models. The flush and pop at the end restore the previous
        // matrix.
        g.method_51452()
        g.method_51448().method_22903()
        g.method_51448().method_46416(0f, 0f, 1000f)
        // Voile noir sur tout l'écran
        g.method_25294(0, 0, field_22789, field_22790, 0xFF000000.toInt())

        // Panneau central compact
        val ow = 320; val oh = 110
        // Centres the 320×110 panel. For example, a 480-wide screen gives ox = (480 − 320) / 2 =
        // 80.
        val ox = (field_22789 - ow) / 2
        val oy = (field_22790 - oh) / 2
        // pulse oscillates between 0.5 and 1.0, so the glow alpha swings between 40 and 80. The
        // upper bound of 160 in the coerce is never reached here.
        val pulse = (sin(ticks * 0.08) * 0.25 + 0.75).toFloat()
        val glowA = (pulse * 80).toInt().coerceIn(0, 160)
        // GLOW_CYAN carries no alpha, so the computed alpha is shifted into the top byte and
        // combined with it.
        g.method_25294(ox - 3, oy - 3, ox + ow + 3, oy + oh + 3, (glowA shl 24) or GLOW_CYAN)
        g.method_25294(ox, oy, ox + ow, oy + oh, 0xFF081018.toInt())
        g.method_25294(ox, oy, ox + ow, oy + 2, 0xFF00E0FF.toInt())

        // Titre
        val title = "§l§eConfirmation"
        g.method_51433(field_22793, title, ox + (ow - field_22793.method_1727(title)) / 2, oy + 12, GOLD, true)

        // Description (peut couvrir 2 lignes — wrap naive)
        val descLines = wrapText(pendingDesc, ow - 24)
        // Description lines start 30 pixels below the panel top and are spaced 11 pixels apart.
        // There is no line limit, so a long description can run into the cost line.
        var ly = oy + 30
        for (line in descLines) {
            g.method_51433(field_22793, line, ox + (ow - field_22793.method_1727(line)) / 2, ly, TEXT_WHITE, false)
            ly += 11
        }

        // Coût
        val costStr = "§7Coût: §f$pendingCost §6♦"
        g.method_51433(field_22793, costStr, ox + (ow - field_22793.method_1727(costStr)) / 2, oy + oh - 38, GOLD, false)

        // Boutons Confirmer / Annuler
        val bw = 110; val bh = 18
        // Centres two 110-wide buttons with an 8-pixel gap: (320 − 228) / 2 = 46 pixels from the
        // panel's left edge.
        val bx0 = ox + (ow - bw * 2 - 8) / 2
        val by = oy + oh - 24
        val confirmHover = mouseX in bx0..bx0 + bw && mouseY in by..by + bh
        renderBtn(g, bx0, by, bw, bh, "§a✔ Confirmer", confirmHover, GREEN_OK, false)
        // Clears the pending fields before invoking the stored action. The action runs once, and
        // the overlay closes even if the server never replies.
        hotspots.add(Hotspot(bx0, by, bw, bh, "", 0, "") {
            val a = pendingAction
            pendingAction = null; pendingDesc = ""; pendingCost = 0
            a?.invoke()
        })

        val bx1 = bx0 + bw + 8
        val cancelHover = mouseX in bx1..bx1 + bw && mouseY in by..by + bh
        renderBtn(g, bx1, by, bw, bh, "§c✘ Annuler", cancelHover, RED_BAD, false)
        // Cancel only clears the pending state. Nothing is sent to the server.
        hotspots.add(Hotspot(bx1, by, bw, bh, "", 0, "") {
            pendingAction = null; pendingDesc = ""; pendingCost = 0
        })

        // Flushes the overlay's draws before popping the pose pushed at the start.
        g.method_51452()
        g.method_51448().method_22909()
    }

    /**
     * Greedy word wrap measured in font pixels. Text that already fits comes back as a single
     * line. A line is only cut while it holds at least one word, so a word wider than maxWidth
     * stays whole on its own line. Splitting on single spaces turns double spaces into empty
     * words, and these are kept.
     */
    private fun wrapText(text: String, maxWidth: Int): List<String> {
        if (field_22793.method_1727(text) <= maxWidth) return listOf(text)
        val words = text.split(' ')
        val lines = mutableListOf<String>()
        var cur = StringBuilder()
        for (w in words) {
            val candidate = if (cur.isEmpty()) w else "${cur} $w"
            // Example with maxWidth 40, where "aa bb" measures 30 and "aa bb cc" measures 48: "cc"
            // would overflow, so "aa bb" is emitted and "cc" starts the next line.
            if (field_22793.method_1727(candidate) > maxWidth && cur.isNotEmpty()) {
                lines.add(cur.toString())
                cur = StringBuilder(w)
            } else cur = StringBuilder(candidate)
        }
        if (cur.isNotEmpty()) lines.add(cur.toString())
        return lines
    }

    // ====================================================================
    // Visuel
    // ====================================================================
    private fun renderBackdrop(g: class_332) {
        // Fades the backdrop in over the first 8 ticks. At tick 4, fade is 0.5 and alpha is 117.
        // From tick 8 on, alpha stays at 235.
        val fade = min(1f, ticks / 8f)
        val a = (fade * 235).toInt().coerceIn(0, 255)
        // Vertical gradient from a near-black tint at the top to pure black at the bottom, both
        // with the same alpha. The and-mask keeps only the alpha byte for the bottom colour.
        g.method_25296(0, 0, field_22789, field_22790, (a shl 24) or 0x05050A, (a shl 24) and 0xFF000000.toInt())
    }

    private fun renderPanel(g: class_332, px: Int, py: Int, pw: Int, ph: Int) {
        // Same pulse as the overlay, but scaled by 55, giving a glow alpha between 27 and 55.
        val pulse = (sin(ticks * 0.08) * 0.25 + 0.75).toFloat()
        val glowA = (pulse * 55).toInt().coerceIn(0, 120)
        g.method_25294(px - 3, py - 3, px + pw + 3, py + ph + 3, (glowA shl 24) or GLOW_CYAN)
        g.method_25294(px, py, px + pw, py + ph, PANEL_BG)
        g.method_25294(px, py, px + pw, py + 2, 0xFF00E0FF.toInt())
    }

    /**
     * Header band HEADER_H pixels tall. Title and subtitle sit on the left, and the token balance
     * is right-aligned 14 pixels from the edge using its measured width.
     */
    private fun renderHeader(g: class_332, px: Int, py: Int, pw: Int, subtitle: String) {
        g.method_25294(px, py, px + pw, py + HEADER_H, HEADER_BG)
        g.method_25294(px, py + HEADER_H - 1, px + pw, py + HEADER_H, ROW_BORDER)
        g.method_51433(field_22793, "§l§bPokeBuilder", px + 14, py + 8, TEXT_WHITE, true)
        g.method_51433(field_22793, subtitle, px + 14, py + 22, TEXT_DIM, false)
        val balance = "§b♦ §f${payload.tokenBalance} §7tokens"
        g.method_51433(field_22793, balance, px + pw - 14 - field_22793.method_1727(balance), py + 14, GOLD, true)
    }

    private fun renderFeedback(g: class_332, px: Int, py: Int, pw: Int) {
        // Draws nothing once the timer has run out. A feedbackKind other than the success and
        // error codes falls back to the dim colour.
        if (feedbackTicks <= 0 || feedback.isEmpty()) return
        val color = when (feedbackKind) { PokeBuilderStatePayload.FEEDBACK_SUCCESS -> GREEN_OK; PokeBuilderStatePayload.FEEDBACK_ERROR -> RED_BAD; else -> TEXT_DIM }
        g.method_51433(field_22793, feedback, px + (pw - field_22793.method_1727(feedback)) / 2, py, color, true)
    }

    // ====================================================================
    // Mode LISTE — Party / PC switch + cartes
    // ====================================================================
    private fun renderListMode(g: class_332, mouseX: Int, mouseY: Int) {
        // The PC view uses a 540×360 panel, larger than the party panel. Both shrink on small
        // windows so at least 10 pixels stay free on each side.
        val pw = if (listMode == 1) minOf(540, field_22789 - 20) else minOf(PANEL_W_LIST, field_22789 - 20)
        val ph = if (listMode == 1) minOf(360, field_22790 - 20) else minOf(PANEL_H_LIST, field_22790 - 20)
        val px = (field_22789 - pw) / 2
        val py = (field_22790 - ph) / 2
        renderPanel(g, px, py, pw, ph)
        val subtitle = if (listMode == 0) "§7Sélectionne un Pokémon de ton équipe"
                       else "§7PC — sélectionne un Pokémon"
        renderHeader(g, px, py, pw, subtitle)

        // Selecteur Party / PC sous le header
        renderListTabs(g, px, py + HEADER_H, pw, mouseX, mouseY)

        // Content starts below the header and the 22-pixel band holding the 18-pixel list tabs,
        // and 16 pixels are kept at the bottom for feedback. For example, ph 280 gives contentH
        // 280 − 36 − 22 − 16 = 206.
        val contentY = py + HEADER_H + 22
        val contentH = ph - HEADER_H - 22 - 16

        if (listMode == 0) {
            renderParty(g, px, contentY, pw, contentH, mouseX, mouseY)
        } else {
            renderPc(g, px, contentY, pw, contentH, mouseX, mouseY)
        }
        renderFeedback(g, px, py + ph - 14, pw)
    }

    /**
     * Splits the width evenly between the party and PC tabs, each showing its count. Clicking
     * either tab sets listMode and resets pcPage, even when the tab is already active.
     */
    private fun renderListTabs(g: class_332, x: Int, y: Int, w: Int, mouseX: Int, mouseY: Int) {
        val tabs = arrayOf("Équipe (${payload.party.size})", "PC (${payload.pc.size})")
        val tabH = 18
        // Integer division, so an odd width leaves one pixel unused at the right edge.
        val tabW = w / tabs.size
        for (i in tabs.indices) {
            val tx = x + i * tabW
            val active = i == listMode
            val hovered = mouseX in tx..(tx + tabW) && mouseY in y..(y + tabH)
            val accent = if (active || hovered) GLOW_CYAN else ROW_BORDER
            val bg = if (active) 0xFF00BFFF.toInt() else ROW_BG
            g.method_25294(tx, y, tx + tabW, y + tabH, bg)
            g.method_25294(tx, y, tx + tabW, y + 1, 0xFF000000.toInt() or accent)
            g.method_25294(tx, y + tabH - 1, tx + tabW, y + tabH, ROW_BORDER)
            val color = if (active || hovered) TEXT_WHITE else TEXT_DIM
            g.method_51433(field_22793, tabs[i], tx + (tabW - field_22793.method_1727(tabs[i])) / 2, y + 5, color, active)
            hotspots.add(Hotspot(tx, y, tabW, tabH, "", 0, "") {
                listMode = i
                pcPage = 0
            })
        }
    }

    // ---------- PC box (grille 4×N) ----------
    private fun renderPc(g: class_332, px: Int, py: Int, pw: Int, ph: Int, mouseX: Int, mouseY: Int) {
        val cols = 4
        val pad = 8
        val pagerH = 14
        // Fits as many 44-pixel rows plus padding as the height allows, with a minimum of one. For
        // a 360-high PC panel, contentH is 286, giving (286 − 14 − 8) / 52 = 5 rows and 20 cells
        // per page.
        val rows = maxOf(1, (ph - pagerH - pad) / (44 + pad))
        val perPage = cols * rows
        val list = payload.pc
        // Ceiling division with a floor of one page. An empty PC still reports page 1 of 1, and
        // the clamp range becomes 0..0.
        val pages = maxOf(1, (list.size + perPage - 1) / perPage)
        pcPage = pcPage.coerceIn(0, pages - 1)
        val pageList = list.drop(pcPage * perPage).take(perPage)

        // Four columns share the width minus five pads. For example, pw 540 gives (540 − 40) / 4 =
        // 125 pixels per cell.
        val cw = (pw - pad * (cols + 1)) / cols
        val chh = 44
        for ((i, snap) in pageList.withIndex()) {
            val r = i / cols; val c = i % cols
            val x = px + pad + c * (cw + pad)
            val y = py + pad + r * (chh + pad)
            // Blacklisted cells never show the hover glow.
            val hovered = mouseX in x..(x + cw) && mouseY in y..(y + chh) && !snap.blacklisted
            renderPcCell(g, x, y, cw, chh, snap, hovered)
            // Blacklisted Pokémon are drawn with a warning but get no hotspot, so they cannot be
            // selected.
            if (!snap.blacklisted) {
                hotspots.add(Hotspot(x, y, cw, chh, "select-${snap.pokemonUuid}", 0, "") {
                    // Sends only the session and UUID. The screen switches to detail mode later,
                    // when a state payload with selected arrives.
                    ClientPlayNetworking.send(SelectPokemonPayload(payload.sessionId, snap.pokemonUuid))
                })
            }
        }
        // Pager
        renderPager(g, px + pad, py + ph - pagerH - 2, pw - pad * 2, pcPage, pages, mouseX, mouseY) {
            // The pager only offers neighbouring pages, and the next render clamps pcPage again.
            pcPage = it
        }
    }

    private fun renderPcCell(g: class_332, x: Int, y: Int, w: Int, h: Int,
                             snap: OpenPokeBuilderPayload.PokemonSnapshot, hovered: Boolean) {
        if (hovered) {
            val p = (sin(ticks * 0.25) * 0.2 + 0.8).toFloat()
            g.method_25294(x - 1, y - 1, x + w + 1, y + h + 1,
                ((p * 80).toInt().coerceIn(0, 160) shl 24) or ACCENT_BLUE)
        }
        g.method_25294(x, y, x + w, y + h, ROW_BG)
        val border = if (hovered) GLOW_CYAN else ROW_BORDER
        g.method_25294(x, y, x + w, y + 1, 0xFF000000.toInt() or border)
        g.method_25294(x, y + h - 1, x + w, y + h, 0xFF000000.toInt() or border)
        g.method_25294(x, y, x + 1, y + h, 0xFF000000.toInt() or border)
        g.method_25294(x + w - 1, y, x + w, y + h, 0xFF000000.toInt() or border)

        // Mini Pokemon (entity preview petite)
        val ent = ensureEntity(snap.pokemonUuid, snap.species, snap.shiny, snap.aspectsCsv, snap.formName)
        if (ent != null) {
            // Clips drawing to the cell interior so a large model cannot spill into neighbouring
            // cells. The matching call after the model ends the clip.
            g.method_44379(x + 1, y + 1, x + w - 1, y + h - 1)
            // Anchors the model near the bottom-right corner at scale 22 divided by its size,
            // clamped to 10..20.
            renderEntityAt(g, ent, x + w - 18, y + h - 6, 22f, 10, 20)
            g.method_44380()
        }
        val name = pokemonDisplayName(snap.species, snap.nickname)
        val nameLine = if (snap.shiny) "§6✦ §f$name" else "§f$name"
        // Truncation counts characters, not pixels, and colour codes count too. A shiny name keeps
        // its six-character "§6✦ §f" prefix plus only its first 6 letters.
        val nameTrunc = if (field_22793.method_1727(nameLine) > w - 8) nameLine.take(12) + "…" else nameLine
        g.method_51433(field_22793, nameTrunc, x + 4, y + 6, TEXT_WHITE, true)
        g.method_51433(field_22793, "§9${snap.level} ${genderSymbol(snap.gender)}", x + 4, y + 18, TEXT_DIM, false)
        if (snap.blacklisted) {
            g.method_51433(field_22793, "§cInterdit", x + 4, y + h - 12, RED_BAD, false)
        }
    }

    // ---------- Party (6 cartes simples) ----------
    private fun renderParty(g: class_332, px: Int, py: Int, pw: Int, ph: Int, mouseX: Int, mouseY: Int) {
        // Always lays out six slots in a 2×3 grid and finds each member by slotIndex. A missing
        // slot shows an empty card instead of moving later members forward.
        val cols = 2
        val rows = 3
        val pad = 10
        val cw = (pw - pad * (cols + 1)) / cols
        // Card height is the content height minus four pads and 14 reserved pixels. For example,
        // contentH 206 gives (206 − 40 − 14) / 3 = 50. Width for pw 420 is (420 − 30) / 2 = 195.
        val chh = (ph - pad * (rows + 1) - 14) / rows
        val party = payload.party
        for (slot in 0 until 6) {
            val r = slot / cols; val c = slot % cols
            val x = px + pad + c * (cw + pad)
            val y = py + pad + r * (chh + pad)
            // If two snapshots share a slotIndex, the first one wins. Snapshots with a slotIndex
            // outside 0..5 are never shown.
            val snap = party.firstOrNull { it.slotIndex == slot }
            val hovered = mouseX in x..(x + cw) && mouseY in y..(y + chh) && snap != null && !snap.blacklisted
            renderSlot(g, x, y, cw, chh, snap, hovered)
            if (snap != null && !snap.blacklisted) {
                hotspots.add(Hotspot(x, y, cw, chh, "select-${snap.pokemonUuid}", 0, "") {
                    ClientPlayNetworking.send(SelectPokemonPayload(payload.sessionId, snap.pokemonUuid))
                })
            }
        }
    }

    /**
     * Draws one party card. A null snapshot gets only a centred placeholder: no model, no text,
     * and the caller adds no hotspot.
     */
    private fun renderSlot(g: class_332, x: Int, y: Int, w: Int, h: Int,
                           snap: OpenPokeBuilderPayload.PokemonSnapshot?, hovered: Boolean) {
        if (hovered) {
            val p = (sin(ticks * 0.25) * 0.2 + 0.8).toFloat()
            g.method_25294(x - 1, y - 1, x + w + 1, y + h + 1, ((p * 80).toInt().coerceIn(0, 160) shl 24) or ACCENT_BLUE)
        }
        g.method_25294(x, y, x + w, y + h, ROW_BG)
        val borderColor = if (hovered) GLOW_CYAN else ROW_BORDER
        g.method_25294(x, y, x + w, y + 1, 0xFF000000.toInt() or borderColor)
        g.method_25294(x, y + h - 1, x + w, y + h, 0xFF000000.toInt() or borderColor)
        g.method_25294(x, y, x + 1, y + h, 0xFF000000.toInt() or borderColor)
        g.method_25294(x + w - 1, y, x + w, y + h, 0xFF000000.toInt() or borderColor)

        if (snap == null) {
            val empty = "§8(emplacement vide)"
            g.method_51433(field_22793, empty, x + (w - field_22793.method_1727(empty)) / 2, y + h / 2 - 4, TEXT_DIM, false)
            return
        }
        val ent = ensureEntity(snap.pokemonUuid, snap.species, snap.shiny, snap.aspectsCsv, snap.formName)
        if (ent != null) {
            g.method_44379(x + 1, y + 1, x + w - 1, y + h - 1)
            // Party cards are larger, so the model scale is 30 divided by its size, clamped to
            // 12..26.
            renderEntityAt(g, ent, x + w - 26, y + h - 8, 30f, 12, 26)
            g.method_44380()
        }
        val name = pokemonDisplayName(snap.species, snap.nickname)
        val nameLine = if (snap.shiny) "§6✦ §f$name" else "§f$name"
        g.method_51433(field_22793, nameLine, x + 8, y + 8, TEXT_WHITE, true)
        g.method_51433(field_22793, "§9Niv. §f${snap.level}  ${genderSymbol(snap.gender)}", x + 8, y + 22, TEXT_DIM, false)
        if (snap.blacklisted) {
            g.method_51433(field_22793, "§cInterdit", x + 8, y + h - 14, RED_BAD, false)
        } else {
            g.method_51433(field_22793, "§7Cliquer pour éditer", x + 8, y + h - 14, TEXT_DIM, false)
        }
    }

    // ====================================================================
    // Mode DETAIL — meme page (6 onglets)
    // ====================================================================
    private fun renderDetailMode(g: class_332, mouseX: Int, mouseY: Int, d: PokemonDetail) {
        // Splits the detail panel into a fixed 180-wide preview column on the left and a tab bar
        // with tab content on the right. The back button and feedback sit along the bottom edge.
        val pw = minOf(PANEL_W_DETAIL, field_22789 - 20)
        val ph = minOf(PANEL_H_DETAIL, field_22790 - 20)
        val px = (field_22789 - pw) / 2
        val py = (field_22790 - ph) / 2
        renderPanel(g, px, py, pw, ph)
        renderHeader(g, px, py, pw, "§7${pokemonDisplayName(d.species, d.nickname)} — édition")

        // Panel preview
        val leftW = 180
        val leftX = px + 12
        val topY = py + HEADER_H + 8
        // Keeps 18 pixels under the header and 30 at the bottom for the back button. ph 360 gives
        // contentH 276, leaving 254 for tab content below the tab bar.
        val contentH = ph - HEADER_H - 18 - 30
        renderPreviewPanel(g, leftX, topY, leftW, contentH, d)

        // Tabs + content
        val rightX = leftX + leftW + 10
        val rightY = topY
        // For pw 520: the right column starts 202 pixels in, and rightW = 520 − 202 − 12 = 306, so
        // each of the six tabs is 51 pixels wide.
        val rightW = pw - (rightX - px) - 12
        renderTabs(g, rightX, rightY, rightW, mouseX, mouseY)
        val tabContentY = rightY + 22
        val tabContentH = contentH - 22
        // A tab value outside 0..5 would draw no content. Clicks and the Tab key only ever set
        // values inside that range.
        when (tab) {
            0 -> renderTabStats(g, rightX, tabContentY, rightW, tabContentH, d, mouseX, mouseY)
            1 -> renderTabAttrs(g, rightX, tabContentY, rightW, tabContentH, d, mouseX, mouseY)
            2 -> renderTabNature(g, rightX, tabContentY, rightW, tabContentH, d, mouseX, mouseY)
            3 -> renderTabBall(g, rightX, tabContentY, rightW, tabContentH, d, mouseX, mouseY)
            4 -> renderTabAbility(g, rightX, tabContentY, rightW, tabContentH, d, mouseX, mouseY)
            5 -> renderTabMarks(g, rightX, tabContentY, rightW, tabContentH, d, mouseX, mouseY)
        }

        // Bouton "Retour à la liste" en bas-gauche du panneau
        val backW = 130; val backH = 18
        val backX = px + 12; val backY = py + ph - backH - 8
        val backHover = mouseX in backX..(backX + backW) && mouseY in backY..(backY + backH)
        renderBtn(g, backX, backY, backW, backH, "← Retour à la liste", backHover, ACCENT_BLUE, false)
        // Asks the server to go back instead of clearing detail locally. The list reappears only
        // when a state payload with clearSelection arrives.
        hotspots.add(Hotspot(backX, backY, backW, backH, "", 0, "") {
            ClientPlayNetworking.send(PokeBuilderActionPayload(payload.sessionId, PokeBuilderActionPayload.ACTION_BACK_TO_LIST, 0, 0, ""))
        })
        renderFeedback(g, px, py + ph - 12, pw)
    }

    /**
     * Left column: a clipped 110-pixel model area, then the summary lines at fixed 12-pixel steps
     * below it, and the IV/EV totals pinned to the bottom.
     */
    private fun renderPreviewPanel(g: class_332, x: Int, y: Int, w: Int, h: Int, d: PokemonDetail) {
        g.method_25294(x, y, x + w, y + h, ROW_BG)
        drawBorder(g, x, y, w, h, ROW_BORDER)
        // Modèle gros plan (zone haute)
        val entityZoneH = 110
        g.method_44379(x + 1, y + 1, x + w - 1, y + entityZoneH)
        // renderPokemon only reads the cache. If the model is missing or failed to build, this
        // area stays empty.
        renderPokemon(g, d, x + w / 2, y + entityZoneH - 14)
        g.method_44380()
        // Stats sous le modèle
        val name = pokemonDisplayName(d.species, d.nickname)
        val nameLine = if (d.shiny) "§6✦ §f$name" else "§f$name"
        g.method_51433(field_22793, nameLine, x + 8, y + entityZoneH + 4, TEXT_WHITE, true)
        g.method_51433(field_22793, "§9Niv. §f${d.level}§7/§f${d.maxLevel}  ${genderSymbol(d.gender)}", x + 8, y + entityZoneH + 16, TEXT_DIM, false)
        g.method_51433(field_22793, "§3Nature: §f${d.natureDisplayName}", x + 8, y + entityZoneH + 28, TEXT_DIM, false)
        // The minted nature line only appears when a mint id is present, and it sits between the
        // nature and ability lines.
        if (d.mintedNatureId.isNotEmpty()) {
            g.method_51433(field_22793, "§e Mint: §6${d.mintedNatureDisplayName}", x + 8, y + entityZoneH + 38, GOLD, false)
        }
        val abilityLabel = if (d.abilityIsHA) "§3Talent: §f${d.abilityDisplayName} §6(HA)" else "§3Talent: §f${d.abilityDisplayName}"
        g.method_51433(field_22793, abilityLabel, x + 8, y + entityZoneH + 50, TEXT_DIM, false)
        g.method_51433(field_22793, "§3Ball: §f${d.ballDisplayName}", x + 8, y + entityZoneH + 62, TEXT_DIM, false)
        // Shown only when the server marks this Pokémon's costs as multiplied. The multiplier is
        // formatted with one decimal, so 1.5 shows as 1.5.
        if (d.costMultiplied) {
            val mult = "%.1f".format(payload.prices.priceMultiplier)
            g.method_51433(field_22793, "§6× $mult §7(coûts majorés)", x + 8, y + entityZoneH + 74, GOLD, false)
        }
        // IV/EV résumé bas
        val ivTotal = d.ivs.sum()
        // Totals are shown against 186, which is six times 31, and against the 510 EV cap that the
        // increment buttons also enforce.
        val evTotal = d.evs.sum()
        g.method_51433(field_22793, "§3IVs: §f$ivTotal§7/186   §3EVs: §f$evTotal§7/510", x + 8, y + h - 14, TEXT_DIM, false)
    }

    /**
     * Draws the cached model at scale 50 divided by its size, clamped to 18..60. It never builds
     * the model itself.
     */
    private fun renderPokemon(g: class_332, d: PokemonDetail, cx: Int, cy: Int) {
        val entity = entityCache[d.pokemonUuid] ?: return
        renderEntityAt(g, entity, cx, cy, 50f, 18, 60)
    }

    /** Rend une entité PokemonEntity centrée à (cx, cy), échelle adaptée à la boîte. */
    private fun renderEntityAt(g: class_332, entity: PokemonEntity, cx: Int, cy: Int, scaleBase: Float, minSize: Int, maxSize: Int) {
        // Scale is scaleBase divided by the larger of the entity's width and height, clamped to
        // [minSize, maxSize]. With scaleBase 50 and size 2.0 the scale is 25. Sizes below 0.1 use
        // minSize so a tiny box does not produce a huge scale.
        val sz = maxOf(entity.method_17681(), entity.method_17682())
        val baseSize = if (sz < 0.1f) minSize else (scaleBase / sz).toInt().coerceIn(minSize, maxSize)
        // Turns 1.2 degrees per tick, one full turn every 300 ticks. Body, head and previous body
        // yaw all get the same angle and pitch is set to 0, so the model spins as one piece.
        val rotationY = (ticks * 1.2f) % 360f
        entity.field_6283 = rotationY
        entity.method_5847(rotationY)
        entity.method_36457(0f)
        entity.field_6220 = rotationY
        // Flip 180° Z (orientation MC) + légère inclinaison X pour mieux voir le "haut" du modèle
        val flipRot = Quaternionf().rotateZ(Math.PI.toFloat())
        val tiltRot = Quaternionf().rotateX(0.2617994f) // ~15°
        // After this multiplication, flipRot holds flip times tilt and is passed as the model
        // rotation, while tiltRot alone is passed as the next argument.
        flipRot.mul(tiltRot)

        // Resets the shader colour to opaque white so a tint left over from earlier draws does not
        // colour the model.
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f)
        class_490.method_48472(
            g, cx.toFloat(), cy.toFloat(), baseSize.toFloat(), Vector3f(0f, 0f, 0f), flipRot, tiltRot, entity,
        )
    }

    // ---------- Tabs (rangée) ----------
    private val TABS = arrayOf("Stats", "Attributs", "Nature", "Ball", "Talent", "Marques")

    /**
     * Six equal-width tabs. Clicking one only changes the local tab index, and nothing is sent to
     * the server.
     */
    private fun renderTabs(g: class_332, x: Int, y: Int, w: Int, mouseX: Int, mouseY: Int) {
        val tabW = w / TABS.size
        val tabH = 18
        for (i in TABS.indices) {
            val tx = x + i * tabW
            val active = i == tab
            val hovered = mouseX in tx..(tx + tabW) && mouseY in y..(y + tabH)
            val bg = if (active) 0xFF00BFFF.toInt() else ROW_BG
            val accent = if (active || hovered) GLOW_CYAN else ROW_BORDER
            g.method_25294(tx, y, tx + tabW, y + tabH, bg)
            g.method_25294(tx, y, tx + tabW, y + 1, 0xFF000000.toInt() or accent)
            g.method_25294(tx, y + tabH - 1, tx + tabW, y + tabH, ROW_BORDER)
            val color = when {
                active -> TEXT_WHITE
                hovered -> TEXT_WHITE
                else -> TEXT_DIM
            }
            val label = TABS[i]
            g.method_51433(field_22793, label, tx + (tabW - field_22793.method_1727(label)) / 2, y + 5, color, active)
            // Tab hotspots have an empty key and zero cost, so they bypass confirmation.
            hotspots.add(Hotspot(tx, y, tabW, tabH, "", 0, "") { tab = i })
        }
    }

    // ---------- Tab STATS ----------
    private val STAT_LABELS = arrayOf("HP", "Atk", "Def", "Sp.Atk", "Sp.Def", "Spe")
    private val STAT_COLORS = intArrayOf(0xFF55FF55.toInt(), 0xFFFF5555.toInt(), 0xFFFFAA00.toInt(), 0xFFFF55FF.toInt(), 0xFF55FFFF.toInt(), 0xFF55AAFF.toInt())

    /**
     * Stacks two blocks of six edit rows, 16 pixels each, under 12-pixel headers. Together with
     * the 4-pixel spacer that totals 220 pixels, inside the 254 available for tab content.
     */
    private fun renderTabStats(g: class_332, x: Int, y: Int, w: Int, h: Int, d: PokemonDetail, mouseX: Int, mouseY: Int) {
        val rowH = 14
        val gap = 2

        // === IVs ===
        val ivsY = y
        g.method_51433(field_22793, "§l§bIVs §7(§f${d.ivs.sum()}§7/186)", x, ivsY, TEXT_WHITE, true)

        // Bouton "Max IVs" (31/31/31/31/31/31)
        if (d.canChangeIv) {
            // The Max IVs button sits right-aligned on the IV header line, 2 pixels above it, and
            // only appears when IVs may be changed.
            val mw = 78; val mh = 12
            val mx = x + w - mw
            val my = ivsY - 2
            // applyMul truncates toward zero. A cost of 150 with multiplier 1.5 becomes 225, and a
            // cost of 3 becomes 4 because 4.5 is truncated.
            val cost = applyMul(d, payload.prices.maxIVCost)
            val label = "§eMax IVs (§f$cost§e♦)"
            val hovered = mouseX in mx..(mx + mw) && mouseY in my..(my + mh)
            renderBtn(g, mx, my, mw, mh, label, hovered, GOLD, false)
            val key = "max-iv"
            hotspots.add(Hotspot(mx, my, mw, mh, key, cost, "Maximiser les IVs (toutes stats à 31)") {
                ClientPlayNetworking.send(PokeBuilderActionPayload(payload.sessionId, PokeBuilderActionPayload.ACTION_MAX_IV, 0, 0, ""))
            })
        }

        // Rows start 12 pixels under the IV header. Stat index i selects the matching label,
        // colour and ivs or evs entry.
        var cy = ivsY + 12
        for (i in 0 until 6) {
            renderStatEditRow(g, x, cy, w, STAT_LABELS[i], d.ivs[i], 31, STAT_COLORS[i],
                statIdx = i, isIv = true, d = d, mouseX = mouseX, mouseY = mouseY)
            cy += rowH + gap
        }
        cy += 4

        // === EVs ===
        g.method_51433(field_22793, "§l§bEVs §7(§f${d.evs.sum()}§7/510)", x, cy, TEXT_WHITE, true)
        cy += 12
        for (i in 0 until 6) {
            renderStatEditRow(g, x, cy, w, STAT_LABELS[i], d.evs[i], 252, STAT_COLORS[i],
                statIdx = i, isIv = false, d = d, mouseX = mouseX, mouseY = mouseY)
            cy += rowH + gap
        }
    }

    /**
     * One row is laid out as: three decrement buttons, label, value with bar, then three increment
     * buttons. That is 176 pixels in total, which fits the 306-wide tab area.
     */
    private fun renderStatEditRow(
        g: class_332, x: Int, y: Int, w: Int,
        label: String, value: Int, maxVal: Int, color: Int,
        statIdx: Int, isIv: Boolean, d: PokemonDetail,
        mouseX: Int, mouseY: Int,
    ) {
        val labelW = 32
        val valW = 26
        val btnW = 18
        val btnH = 12
        val canEdit = if (isIv) d.canChangeIv else d.canChangeEv
        // Layout : [-25 -10 -1] [Label] [Val/Max barre] [+1 +10 +25]

        // Boutons gauche : decrement
        var dx = x
        val decAmounts = intArrayOf(25, 10, 1)
        for (amt in decAmounts) {
            // costFor returns -1 for an amount without a price. Multiplying -1 still gives a
            // negative number after truncation, so the cost >= 0 test disables that button.
            val cost = applyMul(d, costFor(amt, increase = false, isIv = isIv))
            // Decrements may not go below zero. A value of 8 disables −10 and −25 but leaves −1
            // active.
            val canDo = canEdit && (value - amt) >= 0 && cost >= 0
            val hovered = canDo && mouseX in dx..(dx + btnW) && mouseY in y..(y + btnH)
            renderBtn(g, dx, y, btnW, btnH, "§c-$amt", hovered, RED_BAD, disabled = !canDo)
            if (canDo) {
                // The key records kind, direction, stat and amount, so every step counts as
                // confirmable. Only a zero cost lets it run without confirmation.
                val key = (if (isIv) "iv" else "ev") + "-dec-$statIdx-$amt"
                hotspots.add(Hotspot(dx, y, btnW, btnH, key, cost,
                    "Diminuer l'${if (isIv) "IV" else "EV"} $label de $amt") {
                    val act = if (isIv) PokeBuilderActionPayload.ACTION_DEC_IV else PokeBuilderActionPayload.ACTION_DEC_EV
                    ClientPlayNetworking.send(PokeBuilderActionPayload(payload.sessionId, act, statIdx, amt, ""))
                })
            }
            dx += btnW + 1
        }
        dx += 2
        g.method_51433(field_22793, "§7$label", dx, y + 2, TEXT_DIM, false)
        dx += labelW

        // Valeur + barre
        val valColor = if (value == maxVal) GREEN_OK else TEXT_WHITE
        g.method_51433(field_22793, "§f$value", dx + (valW - field_22793.method_1727(value.toString())) / 2, y + 2, valColor, false)
        val barX = dx; val barY = y + 10; val barW = valW
        g.method_25294(barX, barY, barX + barW, barY + 1, ROW_BORDER)
        // Integer fill proportional to value. For example, 126 of 252 across 26 pixels gives 13.
        // maxVal is only ever 31 or 252 here.
        val fill = (barW * value / maxVal).coerceIn(0, barW)
        g.method_25294(barX, barY, barX + fill, barY + 1, color)
        dx += valW + 2

        // Boutons droite : increment
        val incAmounts = intArrayOf(1, 10, 25)
        for (amt in incAmounts) {
            val cost = applyMul(d, costFor(amt, increase = true, isIv = isIv))
            // EV increments are also blocked when the total would pass 510. With a total of 505,
            // +1 stays enabled while +10 and +25 are disabled.
            val canDo = canEdit && (value + amt) <= maxVal && cost >= 0 &&
                    (isIv || (d.evs.sum() + amt) <= 510)
            val hovered = canDo && mouseX in dx..(dx + btnW) && mouseY in y..(y + btnH)
            renderBtn(g, dx, y, btnW, btnH, "§a+$amt", hovered, GREEN_OK, disabled = !canDo)
            if (canDo) {
                val key = (if (isIv) "iv" else "ev") + "-inc-$statIdx-$amt"
                hotspots.add(Hotspot(dx, y, btnW, btnH, key, cost,
                    "Augmenter l'${if (isIv) "IV" else "EV"} $label de $amt") {
                    val act = if (isIv) PokeBuilderActionPayload.ACTION_INC_IV else PokeBuilderActionPayload.ACTION_INC_EV
                    ClientPlayNetworking.send(PokeBuilderActionPayload(payload.sessionId, act, statIdx, amt, ""))
                })
            }
            dx += btnW + 1
        }
    }

    /** Retourne le coût pour modifier exactement `amount` dans la direction donnée (-1 si montant inconnu). */
    private fun costFor(amount: Int, increase: Boolean, isIv: Boolean): Int {
        // Maps the exact step sizes 1, 10 and 25 to separate increment and decrement prices for
        // IVs or EVs. Any other amount yields -1.
        val p = payload.prices
        return if (isIv) when {
            increase && amount == 1 -> p.oneIVIncCost
            increase && amount == 10 -> p.tenIVIncCost
            increase && amount == 25 -> p.twentyFiveIVIncCost
            !increase && amount == 1 -> p.oneIVDecCost
            !increase && amount == 10 -> p.tenIVDecCost
            !increase && amount == 25 -> p.twentyFiveIVDecCost
            else -> -1
        } else when {
            increase && amount == 1 -> p.oneEVIncCost
            increase && amount == 10 -> p.tenEVIncCost
            increase && amount == 25 -> p.twentyFiveEVIncCost
            !increase && amount == 1 -> p.oneEVDecCost
            !increase && amount == 10 -> p.tenEVDecCost
            !increase && amount == 25 -> p.twentyFiveEVDecCost
            else -> -1
        }
    }

    // ---------- Tab ATTRS : Shiny + Level + Genre ----------
    private fun renderTabAttrs(g: class_332, x: Int, y: Int, w: Int, h: Int, d: PokemonDetail, mouseX: Int, mouseY: Int) {
        // Stacks three sections down the tab: the shiny toggle, level-up buttons, and gender
        // buttons. cy advances after each section.
        var cy = y
        // Shiny
        g.method_51433(field_22793, "§l§bShiny", x, cy, TEXT_WHITE, true); cy += 12
        val isShiny = d.shiny
        // The same button removes or adds shiny depending on the current state. Each direction has
        // its own permission flag and price, and both send the same toggle action.
        val canDo = if (isShiny) d.canUnsetShiny else d.canShiny
        val cost = applyMul(d, if (isShiny) payload.prices.unsetShinyCost else payload.prices.shinyCost)
        val bw = 180; val bh = 16
        val label = if (isShiny) "§eRetirer le shiny (§f$cost§e♦)" else "§6Rendre shiny ✦ (§f$cost§6♦)"
        val hovered = canDo && mouseX in x..(x + bw) && mouseY in cy..(cy + bh)
        renderBtn(g, x, cy, bw, bh, label, hovered, GOLD, disabled = !canDo)
        if (canDo) {
            hotspots.add(Hotspot(x, cy, bw, bh, "shiny", cost,
                if (isShiny) "Retirer le statut shiny" else "Rendre ce Pokémon shiny ✦") {
                ClientPlayNetworking.send(PokeBuilderActionPayload(payload.sessionId, PokeBuilderActionPayload.ACTION_TOGGLE_SHINY, 0, 0, ""))
            })
        }
        cy += bh + 6

        // Level : +1 +5 +10
        g.method_51433(field_22793, "§l§bNiveau §7(§f${d.level}§7/${d.maxLevel})", x, cy, TEXT_WHITE, true); cy += 12
        val amounts = intArrayOf(1, 5, 10)
        // costs is aligned by index with amounts, so the +5 button uses fiveLevelCost.
        val costs = intArrayOf(payload.prices.oneLevelCost, payload.prices.fiveLevelCost, payload.prices.tenLevelCost)
        val bw1 = 90; val bh1 = 16; val gap = 4
        for (i in amounts.indices) {
            val amt = amounts[i]
            val cost1 = applyMul(d, costs[i])
            // Blocks steps that would pass maxLevel. Level 95 with max 100 allows +1 and +5 but
            // not +10.
            val canDo1 = d.canChangeLevel && (d.level + amt) <= d.maxLevel
            val bx = x + i * (bw1 + gap)
            val hovered1 = canDo1 && mouseX in bx..(bx + bw1) && mouseY in cy..(cy + bh1)
            val lab = "§a+$amt Niv §7(§f$cost1§7♦)"
            renderBtn(g, bx, cy, bw1, bh1, lab, hovered1, GREEN_OK, disabled = !canDo1)
            if (canDo1) {
                hotspots.add(Hotspot(bx, cy, bw1, bh1, "level-$amt", cost1, "Augmenter le niveau de $amt") {
                    // For level-ups the amount goes in the first integer field. IV and EV actions
                    // use that field for the stat index and the second for the amount.
                    ClientPlayNetworking.send(PokeBuilderActionPayload(payload.sessionId, PokeBuilderActionPayload.ACTION_LEVEL_UP, amt, 0, ""))
                })
            }
        }
        cy += bh1 + 8

        // Genre
        g.method_51433(field_22793, "§l§bGenre", x, cy, TEXT_WHITE, true); cy += 12
        val genderCost = applyMul(d, payload.prices.genderCost)
        // Un bouton par genre, label selon genre actuel
        val canMale = d.canChangeGender && (d.validGendersBitmask.toInt() and PokemonDetail.BIT_MALE.toInt()) != 0 && d.gender != OpenPokeBuilderPayload.GENDER_MALE
        // Each gender button needs the gender-change permission, the gender's bit in
        // validGendersBitmask, and a current gender that differs. The current gender's button is
        // therefore always disabled and labelled as current.
        val canFemale = d.canChangeGender && (d.validGendersBitmask.toInt() and PokemonDetail.BIT_FEMALE.toInt()) != 0 && d.gender != OpenPokeBuilderPayload.GENDER_FEMALE
        val bw2 = 90; val bh2 = 16; val gap1 = 4
        // Male button
        val bx = x
        val hoveredM = canMale && mouseX in bx..(bx + bw2) && mouseY in cy..(cy + bh2)
        val labelM = if (d.gender == OpenPokeBuilderPayload.GENDER_MALE) "§b♂ Mâle (actuel)" else "§b♂ Mâle (§f$genderCost§7♦)"
        renderBtn(g, bx, cy, bw2, bh2, labelM, hoveredM, ACCENT_BLUE, disabled = !canMale)
        if (canMale) {
            hotspots.add(Hotspot(bx, cy, bw2, bh2, "gender-m", genderCost, "Changer le genre en Mâle ♂") {
                // Both gender buttons send the same action and differ only in the first integer: 0
                // for male, 1 for female.
                ClientPlayNetworking.send(PokeBuilderActionPayload(payload.sessionId, PokeBuilderActionPayload.ACTION_CHANGE_GENDER, 0, 0, ""))
            })
        }
        // Female button
        val bx1 = x + bw2 + gap1
        val hoveredF = canFemale && mouseX in bx1..(bx1 + bw2) && mouseY in cy..(cy + bh2)
        val labelF = if (d.gender == OpenPokeBuilderPayload.GENDER_FEMALE) "§d♀ Femelle (actuel)" else "§d♀ Femelle (§f$genderCost§7♦)"
        renderBtn(g, bx1, cy, bw2, bh2, labelF, hoveredF, PINK, disabled = !canFemale)
        if (canFemale) {
            hotspots.add(Hotspot(bx1, cy, bw2, bh2, "gender-f", genderCost, "Changer le genre en Femelle ♀") {
                // Same cost and confirmation path as the male button.
                ClientPlayNetworking.send(PokeBuilderActionPayload(payload.sessionId, PokeBuilderActionPayload.ACTION_CHANGE_GENDER, 1, 0, ""))
            })
        }
    }

    // ---------- Tab NATURE (grille 3×4 avec pagination) ----------
    private fun renderTabNature(g: class_332, x: Int, y: Int, w: Int, h: Int, d: PokemonDetail, mouseX: Int, mouseY: Int) {
        // Nature grid of 3×4 cells, 12 per page, with a pager pinned to the bottom of the tab
        // area.
        val cols = 3; val rows = 4
        val perPage = cols * rows
        // Ceiling division with a floor of one page. For example, 25 natures give 3 pages.
        val pages = maxOf(1, (d.availableNatures.size + perPage - 1) / perPage)
        natPage = natPage.coerceIn(0, pages - 1)
        val list = d.availableNatures.drop(natPage * perPage).take(perPage)
        val gap = 4
        // Three columns with 4-pixel gaps. A width of 306 gives (306 − 8) / 3 = 99 pixels per
        // cell.
        val cw = (w - gap * (cols - 1)) / cols
        val ch = 28
        for ((i, n) in list.withIndex()) {
            val r = i / cols; val c = i % cols
            val bx = x + c * (cw + gap)
            val by = y + r * (ch + gap)
            // A non-negative customCost on the nature replaces the standard natureCost. Both go
            // through the multiplier.
            val unitCost = if (n.customCost >= 0) n.customCost else payload.prices.natureCost
            val cost = applyMul(d, unitCost)
            val isCurrent = n.id == d.natureId
            val canDo = d.canChangeNature && !isCurrent
            val hovered = canDo && mouseX in bx..(bx + cw) && mouseY in by..(by + ch)
            renderNatureCell(g, bx, by, cw, ch, n, cost, isCurrent, canDo, hovered)
            if (canDo) {
                hotspots.add(Hotspot(bx, by, cw, ch, "nature-${n.id}", cost, "Changer la nature en ${n.displayName}") {
                    ClientPlayNetworking.send(PokeBuilderActionPayload(payload.sessionId, PokeBuilderActionPayload.ACTION_CHANGE_NATURE, 0, 0, n.id))
                })
            }
        }
        // Four rows of 32 pixels end 128 pixels down, so a pager 16 pixels above the bottom of a
        // 254-high area does not overlap them.
        renderPager(g, x, y + h - 16, w, natPage, pages, mouseX, mouseY) { natPage = it }
    }

    /**
     * Draws one nature cell. The current nature gets a green accent and a check mark. Cells that
     * can't be chosen and aren't current get the darker disabled background.
     */
    private fun renderNatureCell(g: class_332, x: Int, y: Int, w: Int, h: Int,
                                 n: PokemonDetail.NatureChoice, cost: Int, isCurrent: Boolean, canDo: Boolean, hovered: Boolean) {
        if (hovered) {
            val p = (sin(ticks * 0.25) * 0.2 + 0.8).toFloat()
            g.method_25294(x - 1, y - 1, x + w + 1, y + h + 1, ((p * 80).toInt().coerceIn(0, 160) shl 24) or ACCENT_BLUE)
        }
        val bg = if (!canDo && !isCurrent) DISABLED_BG else ROW_BG
        g.method_25294(x, y, x + w, y + h, bg)
        val accent = if (isCurrent) GREEN_OK else if (canDo) ACCENT_BLUE else ROW_BORDER
        g.method_25294(x, y, x + w, y + 1, 0xFF000000.toInt() or accent)
        g.method_25294(x, y + h - 1, x + w, y + h, 0xFF000000.toInt() or ROW_BORDER)

        val nameText = if (isCurrent) "§a${n.displayName} ✓" else "§f${n.displayName}"
        g.method_51433(field_22793, nameText, x + (w - field_22793.method_1727(nameText)) / 2, y + 4, TEXT_WHITE, true)

        // A plusStatIndex of -1 marks a neutral nature, whose minus stat and price are not shown.
        if (n.plusStatIndex.toInt() == -1) {
            g.method_51433(field_22793, "§7Neutre", x + (w - field_22793.method_1727("§7Neutre")) / 2, y + 16, TEXT_DIM, false)
        } else {
            val plus = "§a+${statSym(n.plusStatIndex)}"
            val minus = "§c-${statSym(n.minusStatIndex)}"
            // The current nature shows no price, since it cannot be bought again.
            val priceTxt = if (isCurrent) "" else "§6 $cost♦"
            val composite = "$plus §7/ $minus$priceTxt"
            g.method_51433(field_22793, composite, x + (w - field_22793.method_1727(composite)) / 2, y + 16, TEXT_DIM, false)
        }
    }

    // ---------- Tab BALL (grille 3×4 avec icônes d'items) ----------
    private fun renderTabBall(g: class_332, x: Int, y: Int, w: Int, h: Int, d: PokemonDetail, mouseX: Int, mouseY: Int) {
        // Same paging and cell arithmetic as the nature grid, but with 26-pixel cells and the
        // standard ballCost as fallback.
        val cols = 3; val rows = 4
        val perPage = cols * rows
        val list = d.availableBalls
        val pages = maxOf(1, (list.size + perPage - 1) / perPage)
        ballPage = ballPage.coerceIn(0, pages - 1)
        val pageList = list.drop(ballPage * perPage).take(perPage)
        val gap = 4
        val cw = (w - gap * (cols - 1)) / cols
        val ch = 26
        for ((i, b) in pageList.withIndex()) {
            val r = i / cols; val c = i % cols
            val bx = x + c * (cw + gap)
            val by = y + r * (ch + gap)
            val unitCost = if (b.customCost >= 0) b.customCost else payload.prices.ballCost
            val cost = applyMul(d, unitCost)
            val isCurrent = b.id == d.ballId
            val canDo = d.canChangeBall && !isCurrent
            val hovered = canDo && mouseX in bx..(bx + cw) && mouseY in by..(by + ch)
            renderBallCell(g, bx, by, cw, ch, b, cost, isCurrent, canDo, hovered)
            if (canDo) {
                hotspots.add(Hotspot(bx, by, cw, ch, "ball-${b.id}", cost, "Changer la ball en ${b.displayName}") {
                    ClientPlayNetworking.send(PokeBuilderActionPayload(payload.sessionId, PokeBuilderActionPayload.ACTION_CHANGE_BALL, 0, 0, b.id))
                })
            }
        }
        renderPager(g, x, y + h - 16, w, ballPage, pages, mouseX, mouseY) { ballPage = it }
    }

    private fun renderBallCell(g: class_332, x: Int, y: Int, w: Int, h: Int,
                               b: PokemonDetail.BallChoice, cost: Int, isCurrent: Boolean, canDo: Boolean, hovered: Boolean) {
        if (hovered) {
            val p = (sin(ticks * 0.25) * 0.2 + 0.8).toFloat()
            g.method_25294(x - 1, y - 1, x + w + 1, y + h + 1, ((p * 80).toInt().coerceIn(0, 160) shl 24) or ACCENT_BLUE)
        }
        val bg = if (!canDo && !isCurrent) DISABLED_BG else ROW_BG
        g.method_25294(x, y, x + w, y + h, bg)
        val accent = if (isCurrent) GREEN_OK else if (canDo) ACCENT_BLUE else ROW_BORDER
        g.method_25294(x, y, x + w, y + 1, 0xFF000000.toInt() or accent)
        g.method_25294(x, y + h - 1, x + w, y + h, 0xFF000000.toInt() or ROW_BORDER)

        // Icône de la ball si l'item existe ; le texte se décale à droite de l'icône
        val ballStack = ballStack(b.id)
        // When an icon is drawn, the text starts 21 pixels in. Otherwise the name and price use
        // nearly the full cell width.
        var textX = x + 3
        var textW = w - 6
        if (!ballStack.method_7960()) {
            g.method_51427(ballStack, x + 3, y + (h - 16) / 2)
            textX = x + 21
            textW = w - 24
        }

        val rawName = b.displayName
        val nameTxt = if (isCurrent) "§a$rawName ✓" else "§f$rawName"
        // Truncates by characters, including the colour prefix. "§f" plus the first 12 characters
        // of the name are kept, followed by an ellipsis.
        val nameDisplay = if (field_22793.method_1727(nameTxt) > textW) nameTxt.take(14) + "…" else nameTxt
        g.method_51433(field_22793, nameDisplay, textX + (textW - field_22793.method_1727(nameDisplay)) / 2, y + 4, TEXT_WHITE, true)

        val priceTxt = if (isCurrent) "§7actuelle" else "§6$cost♦"
        g.method_51433(field_22793, priceTxt, textX + (textW - field_22793.method_1727(priceTxt)) / 2, y + 15, GOLD, false)
    }

    /** Cache des ItemStacks de ball — lookup registry au premier accès. */
    private fun ballStack(id: String): class_1799 = ballStackCache.getOrPut(id) {
        // Resolves each id once and caches the result, failures included. An invalid identifier
        // throws and caches class_1799.field_8037, and a lookup that yields class_1802.field_8162
        // maps to the same stack. renderBallCell skips the icon when method_7960 is true for the
        // stack.
        try {
            val item = class_7923.field_41178.method_10223(class_2960.method_60654(id))
            if (item == class_1802.field_8162) class_1799.field_8037 else class_1799(item)
        } catch (e: Exception) { class_1799.field_8037 }
    }

    // ---------- Tab ABILITY (liste verticale) ----------
    private fun renderTabAbility(g: class_332, x: Int, y: Int, w: Int, h: Int, d: PokemonDetail, mouseX: Int, mouseY: Int) {
        // A vertical list with no paging. Each ability takes 22 pixels, so a long list can run
        // past the tab area.
        var cy = y
        g.method_51433(field_22793, "§l§bTalents disponibles", x, cy, TEXT_WHITE, true); cy += 14
        val list = d.availableAbilities
        if (list.isEmpty()) {
            g.method_51433(field_22793, "§7Aucun talent alternatif.", x, cy, TEXT_DIM, false)
            return
        }
        for (a in list) {
            // Hidden abilities use hiddenAbilityCost instead of abilityCost, plus the multiplier,
            // and get a gold accent.
            val unitCost = if (a.isHA) payload.prices.hiddenAbilityCost else payload.prices.abilityCost
            val cost = applyMul(d, unitCost)
            val isCurrent = a.id == d.abilityId
            val canDo = d.canChangeAbility && !isCurrent
            val bw = w; val bh = 18
            val hovered = canDo && mouseX in x..(x + bw) && mouseY in cy..(cy + bh)
            val haLabel = if (a.isHA) " §6(HA)" else ""
            val label = if (isCurrent) "§a${a.displayName}$haLabel (✓ actuel)"
                        else "§f${a.displayName}$haLabel §7— §f$cost§7♦"
            val accent = if (a.isHA) GOLD else ACCENT_BLUE
            renderBtn(g, x, cy, bw, bh, label, hovered, accent, disabled = !canDo)
            if (canDo) {
                hotspots.add(Hotspot(x, cy, bw, bh, "ab-${a.id}", cost,
                    "Changer le talent en ${a.displayName}${if (a.isHA) " (HA)" else ""}") {
                    ClientPlayNetworking.send(PokeBuilderActionPayload(payload.sessionId, PokeBuilderActionPayload.ACTION_CHANGE_ABILITY, 0, 0, a.id))
                })
            }
            cy += bh + 4
        }
    }

    // ---------- Tab MARKS ----------
    private fun renderTabMarks(g: class_332, x: Int, y: Int, w: Int, h: Int, d: PokemonDetail, mouseX: Int, mouseY: Int) {
        if (!d.canChangeMark) {
            g.method_51433(field_22793, "§cMarques interdites pour ce Pokémon.", x, y, RED_BAD, false)
            return
        }
        val list = d.availableMarks
        if (list.isEmpty()) {
            g.method_51433(field_22793, "§7Aucune marque disponible.", x, y, TEXT_DIM, false)
            return
        }
        // Grille 3 × 6 = 18 marques par page
        val cols = 3; val rows = 6
        // Eighteen marks per page in 3×6 cells of 26 pixels plus gaps, which is 180 pixels in
        // height, leaving room for the pager below.
        val perPage = cols * rows
        val pages = maxOf(1, (list.size + perPage - 1) / perPage)
        markPage = markPage.coerceIn(0, pages - 1)
        val pageList = list.drop(markPage * perPage).take(perPage)
        val gap = 4
        val cw = (w - gap * (cols - 1)) / cols
        val ch = 26

        var hoveredMark: PokemonDetail.MarkChoice? = null
        for ((i, m) in pageList.withIndex()) {
            val r = i / cols; val c = i % cols
            val bx = x + c * (cw + gap)
            val by = y + r * (ch + gap)
            val unitCost = if (m.customCost >= 0) m.customCost else payload.prices.markCost
            val cost = applyMul(d, unitCost)
            // Unlike the other tabs, availability depends only on ownership. The tab-wide
            // permission was already checked at the top.
            val canDo = !m.owned
            // Hover is tracked separately from canDo, so owned marks still show their tooltip even
            // though they get no glow or hotspot.
            val hovered = mouseX in bx..(bx + cw) && mouseY in by..(by + ch)
            renderMarkCell(g, bx, by, cw, ch, m, cost, canDo, hovered && canDo, m.id == d.activeMarkId)
            if (hovered) hoveredMark = m
            if (canDo) {
                hotspots.add(Hotspot(bx, by, cw, ch, "mark-${m.id}", cost, "Appliquer la marque ${markName(m.id)}") {
                    ClientPlayNetworking.send(PokeBuilderActionPayload(payload.sessionId, PokeBuilderActionPayload.ACTION_APPLY_MARK, 0, 0, m.id))
                })
            }
        }
        renderPager(g, x, y + h - 16, w, markPage, pages, mouseX, mouseY) { markPage = it }

        // Tooltip au survol : nom + titre + description traduits
        if (hoveredMark != null && pendingAction == null) {
            // The tooltip is drawn after the grid and pager so it appears on top. It is skipped
            // while a confirmation is pending.
            val m = hoveredMark
            val path = m.id.substringAfter(':')
            val lines = mutableListOf<class_2561>(
                class_2561.method_43470("§6${markName(m.id)}")
            )
            // Titre (reçoit le nom du Pokémon en argument)
            val pokeName = pokemonDisplayName(d.species, d.nickname)
            // When a key has no translation, the resulting string is the key itself. The prefix
            // check drops those lines instead of showing raw keys.
            val title = class_2561.method_43469("cobblemon.mark.$path.title", pokeName).string
            if (title.isNotBlank() && !title.startsWith("cobblemon.mark.")) {
                lines.add(class_2561.method_43470("§b§oTitre : $title"))
            }
            // Wrap la description
            val desc = class_2561.method_43471("cobblemon.mark.$path.desc").string
            if (desc.isNotBlank() && !desc.startsWith("cobblemon.mark.")) {
                val descLines = wrapText(desc, 190)
                for (line in descLines) lines.add(class_2561.method_43470("§7$line"))
            }
            if (m.owned) lines.add(class_2561.method_43470("§a✓ Déjà possédée"))
            g.method_51434(field_22793, lines, mouseX, mouseY)
        }
    }

    private fun renderMarkCell(g: class_332, x: Int, y: Int, w: Int, h: Int,
                               m: PokemonDetail.MarkChoice, cost: Int, canDo: Boolean, hovered: Boolean, isActive: Boolean) {
        if (hovered) {
            val p = (sin(ticks * 0.25) * 0.2 + 0.8).toFloat()
            g.method_25294(x - 1, y - 1, x + w + 1, y + h + 1, ((p * 80).toInt().coerceIn(0, 160) shl 24) or ACCENT_BLUE)
        }
        val bg = if (!canDo) DISABLED_BG else ROW_BG
        g.method_25294(x, y, x + w, y + h, bg)
        val accent = if (m.owned) GREEN_OK else ACCENT_BLUE
        g.method_25294(x, y, x + w, y + 1, 0xFF000000.toInt() or accent)
        g.method_25294(x, y + h - 1, x + w, y + h, 0xFF000000.toInt() or ROW_BORDER)

        // Icône via la texture officielle Cobblemon Mark
        val markTex = markTexture(m.id)
        // Draws the full 32×32 texture scaled into a 16×16 box at the left of the cell, vertically
        // centred.
        g.method_25293(markTex, x + 3, y + (h - 16) / 2, 16, 16, 0f, 0f, 32, 32, 32, 32)

        val textX = x + 21
        val textW = w - 24
        val nameRaw = markName(m.id)
        val starTxt = if (isActive) "§e★" else ""
        val nameTxt = if (m.owned) "§a$nameRaw$starTxt" else "§f$nameRaw$starTxt"
        val nameDisplay = if (field_22793.method_1727(nameTxt) > textW) nameTxt.take(14) + "…" else nameTxt
        g.method_51433(field_22793, nameDisplay, textX + (textW - field_22793.method_1727(nameDisplay)) / 2, y + 4, TEXT_WHITE, true)

        val priceTxt = if (m.owned) "§a✓ possédée" else "§6$cost♦"
        g.method_51433(field_22793, priceTxt, textX + (textW - field_22793.method_1727(priceTxt)) / 2, y + 15, GOLD, false)
    }

    /** Nom traduit d'une marque à partir de son identifiant. */
    private fun markName(id: String): String {
        // Takes the part after the colon, so "ns:foo" looks up "cobblemon.mark.foo". An id without
        // a colon uses the whole string, because substringAfter returns the input when the
        // delimiter is missing.
        val path = id.substringAfter(':')
        return class_2561.method_43471("cobblemon.mark.$path").string
    }

    /**
     * Cached per id. It prefers the texture from the registered mark. If the lookup returns null,
     * or parsing throws, it falls back to a path built under textures/gui/mark.
     */
    private fun markTexture(id: String): class_2960 = markTexCache.getOrPut(id) {
        try {
            val ident = class_2960.method_60654(id)
            // Marks.getByIdentifier peut retourner null → texture par défaut
            Marks.getByIdentifier(ident)?.texture
                ?: class_2960.method_60655("cobblemon", "textures/gui/mark/${id.substringAfter(':')}.png")
        } catch (e: Exception) {
            class_2960.method_60655("cobblemon", "textures/gui/mark/${id.substringAfter(':')}.png")
        }
    }

    // ---------- Pager ----------
    private fun renderPager(g: class_332, x: Int, y: Int, w: Int, page: Int, pages: Int,
                            mouseX: Int, mouseY: Int, onChange: (Int) -> Unit) {
        // With one page it draws nothing and adds no hotspots. Each arrow is only enabled when a
        // page exists in its direction, so the callbacks always receive a page inside the range.
        if (pages <= 1) return
        val bw = 18; val bh = 14
        // Page n°
        val midText = "§7Page §f${page + 1}§7/§f$pages"
        // [◀] [Page] [▶]
        val canDo = page > 0
        val hovered = canDo && mouseX in x..(x + bw) && mouseY in y..(y + bh)
        renderBtn(g, x, y, bw, bh, "§b◀", hovered, ACCENT_BLUE, disabled = !canDo)
        if (canDo) hotspots.add(Hotspot(x, y, bw, bh, "", 0, "") { onChange(page - 1) })

        g.method_51433(field_22793, midText, x + (w - field_22793.method_1727(midText)) / 2, y + 3, TEXT_DIM, false)

        val canDo1 = page < pages - 1
        val bx = x + w - bw
        val hovered1 = canDo1 && mouseX in bx..(bx + bw) && mouseY in y..(y + bh)
        renderBtn(g, bx, y, bw, bh, "§b▶", hovered1, ACCENT_BLUE, disabled = !canDo1)
        if (canDo1) hotspots.add(Hotspot(bx, y, bw, bh, "", 0, "") { onChange(page + 1) })
    }

    // ---------- Bouton générique ----------
    private fun renderBtn(
        g: class_332,
        x: Int,
        y: Int,
        w: Int,
        h: Int,
        text: String,
        hovered: Boolean,
        accent: Int,
        disabled: Boolean,
    ) {
        // The accent's alpha byte is masked off before inserting the glow alpha. Accents may be
        // full ARGB, like GOLD, or RGB-only, like ACCENT_BLUE.
        if (hovered && !disabled) {
            val p = (sin(ticks * 0.25) * 0.2 + 0.8).toFloat()
            g.method_25294(x - 1, y - 1, x + w + 1, y + h + 1, ((p * 80).toInt().coerceIn(0, 160) shl 24) or (accent and 0xFFFFFF))
        }
        val bg = if (disabled) DISABLED_BG else ROW_BG
        g.method_25294(x, y, x + w, y + h, bg)
        // Or-ing with 0xFF000000 gives RGB-only accents full opacity. Disabled buttons use the
        // plain border colour instead.
        g.method_25294(x, y, x + w, y + 1, if (disabled) ROW_BORDER else 0xFF000000.toInt() or accent)
        g.method_25294(x, y + h - 1, x + w, y + h, ROW_BORDER)
        val color = if (disabled) TEXT_DISABLED else TEXT_WHITE
        // Text is centred horizontally by its measured width and vertically with an 8-pixel glyph
        // height. The text shadow is drawn only on enabled buttons.
        g.method_51433(field_22793, text, x + (w - field_22793.method_1727(text)) / 2, y + (h - 8) / 2, color, !disabled)
    }

    /**
     * Draws a one-pixel outline inside the rectangle, with the same colour on all four sides.
     */
    private fun drawBorder(g: class_332, x: Int, y: Int, w: Int, h: Int, color: Int) {
        g.method_25294(x, y, x + w, y + 1, color)
        g.method_25294(x, y + h - 1, x + w, y + h, color)
        g.method_25294(x, y, x + 1, y + h, color)
        g.method_25294(x + w - 1, y, x + w, y + h, color)
    }

    // ====================================================================
    // Helpers communes
    // ====================================================================
    private fun applyMul(d: PokemonDetail, cost: Int): Int {
        // costMultiplied vient du serveur ; le multiplicateur est dans la grille de prix.
        return if (d.costMultiplied) (cost * payload.prices.priceMultiplier).toInt() else cost
    }

    /**
     * A non-empty nickname wins. Otherwise the namespace is stripped, underscores become spaces,
     * and only the first letter is capitalised, so "ns:mr_mime" becomes "Mr mime".
     */
    private fun pokemonDisplayName(species: String, nickname: String): String {
        if (nickname.isNotEmpty()) return nickname
        val name = species.substringAfter(':').replace('_', ' ')
        return if (name.isEmpty()) name else name.substring(0, 1).uppercase() + name.substring(1)
    }

    /**
     * Any gender code other than male or female shows the genderless symbol.
     */
    private fun genderSymbol(gender: Byte): String = when (gender) {
        OpenPokeBuilderPayload.GENDER_MALE -> "§b♂"; OpenPokeBuilderPayload.GENDER_FEMALE -> "§d♀"; else -> "§8⚤"
    }

    /**
     * Stat indices 0..5 map to short labels. Any other index shows a dash.
     */
    private fun statSym(idx: Byte) = when (idx.toInt()) {
        0 -> "HP"; 1 -> "Atk"; 2 -> "Def"; 3 -> "SpA"; 4 -> "SpD"; 5 -> "Spe"; else -> "—"
    }

    // ====================================================================
    // Input
    // ====================================================================
    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Only the left button is handled here. Other buttons go straight to the default handling.
        if (button != 0) return super.method_25402(mouseX, mouseY, button)
        val mx = mouseX.toInt(); val my = mouseY.toInt()
        // Runs only the first hotspot, in registration order, that contains the pointer. While a
        // confirmation is pending, that list holds only the overlay's two buttons.
        for (h in hotspots) {
            if (mx in h.x..(h.x + h.w) && my in h.y..(h.y + h.h)) {
                // Si l'action coute des tokens, demande confirmation au lieu d'executer direct
                if (h.cost > 0 && h.key.isNotEmpty()) {
                    // Stores the callback instead of running it, so the following frames draw the
                    // overlay. Tabs, pager, back and select hotspots have cost 0 or an empty key
                    // and run at once.
                    pendingAction = h.onClick
                    pendingDesc = h.desc.ifEmpty { "Action" }
                    pendingCost = h.cost
                    return true
                }
                h.onClick(); return true
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Escape works in three levels: it first cancels a pending confirmation, then asks the
        // server to leave detail mode, and otherwise closes the screen.
        when (keyCode) {
            GLFW.GLFW_KEY_ESCAPE -> { // Echap — si confirmation ouverte, annule. Sinon: detail → liste, liste → ferme.
                if (pendingAction != null) {
                    pendingAction = null; pendingDesc = ""; pendingCost = 0
                    return true
                }
                if (detail != null) {
                    // Like the back button, this waits for the server's clearSelection before the
                    // list reappears.
                    ClientPlayNetworking.send(PokeBuilderActionPayload(payload.sessionId, PokeBuilderActionPayload.ACTION_BACK_TO_LIST, 0, 0, ""))
                    return true
                }
                // Goes through the close override, so the server is told the session ended.
                method_25419(); return true
            }
            GLFW.GLFW_KEY_ENTER -> { // Entrée : valide la confirmation
                // Enter confirms the same way the Confirm button does. Without a pending action,
                // it falls through to the default key handling.
                if (pendingAction != null) {
                    val a = pendingAction
                    pendingAction = null; pendingDesc = ""; pendingCost = 0
                    a?.invoke()
                    return true
                }
            }
            GLFW.GLFW_KEY_TAB -> { // Tab : cycle entre onglets si detail mode et pas de confirmation
                if (detail != null && pendingAction == null) {
                    // Cycles through the tabs, wrapping from 5 back to 0. It is ignored in list
                    // mode and while confirming.
                    tab = (tab + 1) % TABS.size
                    return true
                }
            }
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    /**
     * Sends the close payload with the session id before the normal close runs. This happens for
     * every close that goes through this method.
     */
    override fun method_25419() {
        ClientPlayNetworking.send(ClosePokeBuilderPayload(payload.sessionId))
        super.method_25419()
    }

    /**
     * GLOW_CYAN and ACCENT_BLUE hold RGB only and are combined with an alpha byte where they are
     * used. The others are full ARGB, and backgrounds of 0xEE or 0xCC are slightly translucent.
     */
    companion object {
        private const val GLOW_CYAN     = 0x00E0FF
        private const val ACCENT_BLUE   = 0x00BFFF
        private const val PANEL_BG      = 0xEE081018.toInt()
        private const val HEADER_BG     = 0xEE0A1520.toInt()
        private const val ROW_BG        = 0xEE0E1A28.toInt()
        private const val ROW_BORDER    = 0xFF1A2A3A.toInt()
        private const val TEXT_WHITE    = 0xFFEAF4FF.toInt()
        private const val TEXT_DIM      = 0xFF9BB3C7.toInt()
        private const val TEXT_DISABLED = 0xFF606A78.toInt()
        private const val GREEN_OK      = 0xFF55FF55.toInt()
        private const val RED_BAD       = 0xFFFF5555.toInt()
        private const val GOLD          = 0xFFFFAA00.toInt()
        private const val PINK          = 0xFFFF77BB.toInt()
        private const val DISABLED_BG   = 0xCC080C12.toInt()

        /**
         * Preferred panel sizes. Every render shrinks them to the window minus 20 pixels and
         * centres the result.
         */
        private const val PANEL_W_LIST = 420
        private const val PANEL_H_LIST = 280
        private const val PANEL_W_DETAIL = 520
        private const val PANEL_H_DETAIL = 360
        private const val HEADER_H = 36
    }
}
