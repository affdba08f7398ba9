/*
 * Client screen for a two-party trade session. It keeps the latest server snapshot in state and
 * redraws both offers from it every frame. Each user click or key press becomes a
 * TradeActionPayload, and the offers are never changed locally. Every render pass rebuilds a list
 * of clickable hotspots while drawing, and the mouse handler tests that list, so what is clickable
 * is exactly what was last drawn. A modal overlay (item picker, Pokemon picker or one of three
 * numeric inputs) replaces the main view's hotspots while it is open. applyState feeds server
 * updates in, and the tick handler animates cached Pokemon models and closes the screen shortly
 * after a completed or cancelled status.
 */
package com.syviro.trade.client.gui

import com.cobblemon.mod.common.api.pokemon.PokemonProperties
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import com.mojang.blaze3d.systems.RenderSystem
import com.syviro.trade.network.CloseTradePayload
import com.syviro.trade.network.TradeActionPayload
import com.syviro.trade.network.TradePokemonView
import com.syviro.trade.network.TradeStatePayload
import java.util.UUID
import kotlin.math.sin
import kotlin.text.Charsets
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_1068
import net.minecraft.class_1792
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_490
import net.minecraft.class_742
import net.minecraft.class_7532
import net.minecraft.class_7923
import org.joml.Quaternionf
import org.joml.Vector3f
import org.lwjgl.glfw.GLFW

/**
 * Ecran d'echange GUI (client). Deux colonnes (toi / adversaire), slots d'objets
 * avec icones reelles, slots Pokemon (modele 3D anime), champs argent/tokens/gemmes,
 * overlays de selection (inventaire / equipe+PC) et saisie au clavier.
 * Toute action passe par le serveur via [TradeActionPayload]; l'ecran se rebatit
 * a chaque [TradeStatePayload] entrant.
 */
@Environment(EnvType.CLIENT)
class TradeScreen(
    private val sessionId: UUID,
    private var partnerName: String,
) : class_437(class_2561.method_43470("Echange")) {

    /**
     * Last snapshot from the server. It stays null until the first applyState call, and until then
     * render shows only a loading line.
     */
    private var state: TradeStatePayload? = null
    /**
     * Counts screen ticks. It drives every pulse, spin and cursor-blink animation, plus the
     * delayed close scheduled in applyState.
     */
    private var ticks = 0

    // --- overlay ---
    private enum class Overlay { NONE, ITEM_PICKER, POKEMON_PICKER, MONEY_INPUT, TOKENS_INPUT, GEMS_INPUT }
    /**
     * Only one overlay is open at a time. While it is not NONE, render draws it on top and
     * discards the main view's hotspots.
     */
    private var overlay = Overlay.NONE
    /**
     * Zero-based page of the Pokemon picker. It is reset to 0 when the picker opens and clamped
     * into range on every picker render.
     */
    private var pickerPage = 0
    /**
     * Keypad and keyboard entry stop adding digits at 12 characters, which keeps the typed value
     * within Long range. The Max button replaces the buffer with the balance text.
     */
    private var inputBuffer = ""

    // --- tooltip deferre (rendu en fin de frame) ---
    private var tooltipLines: List<class_2561>? = null

    // --- etat de session terminee ---
    private var sessionEnded = false
    /**
     * Text shown at the bottom of the screen. A non-empty server message replaces it; an empty
     * message leaves the previous text in place unless the status is final.
     */
    private var finalMessage = ""
    /**
     * The value decides the message colour in render.
     */
    private var finalKind: Byte = 0        // 0 info, 1 succes, 2 annule
    /**
     * Tick at which the screen closes itself. At -1 the range check in the tick handler can never
     * match, so no close is pending.
     */
    private var closeAt = -1

    // --- zones cliquables du frame courant ---
    private data class Hotspot(val x: Int, val y: Int, val w: Int, val h: Int, val onClick: () -> Unit)
    /**
     * Rebuilt from scratch on every render, so clicks are tested only against what the latest
     * frame registered.
     */
    private val hotspots = mutableListOf<Hotspot>()

    // --- cache de modeles Pokemon 3D : uuid -> entite (null = echec de build) ---
    private val entityCache = mutableMapOf<UUID, PokemonEntity?>()

    /**
     * Returning false keeps the game running instead of pausing while this screen is open.
     */
    override fun method_25421() = false

    // Pas de fond vanilla : le fond est dessine par renderBackdrop
    override fun method_25420(g: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {}

    // ---------- recalage depuis le serveur ----------

    fun applyState(p: TradeStatePayload) {
        state = p
        partnerName = p.partnerName
        // Completed and cancelled are final states. Both lock editing, choose a colour kind and
        // schedule the close 40 ticks later; for example, an update at tick 100 shuts the screen
        // at tick 140, about two seconds at 20 ticks per second.
        when (p.status) {
            TradeStatePayload.STATUS_COMPLETED -> {
                sessionEnded = true; finalKind = 1
                finalMessage = p.message.ifEmpty { "Echange reussi !" }
                closeAt = ticks + 40
            }
            TradeStatePayload.STATUS_CANCELLED -> {
                sessionEnded = true; finalKind = 2
                finalMessage = p.message.ifEmpty { "Trade annule." }
                closeAt = ticks + 40
            }
            else -> if (p.message.isNotEmpty()) { finalMessage = p.message; finalKind = 0 }
        }
    }

    /**
     * Advances the animation counter, ticks each cached model so its animation plays, and closes
     * the screen once the scheduled tick is reached.
     */
    override fun method_25393() {
        super.method_25393()
        ticks++
        entityCache.values.forEach { it?.method_5773() }
        // sessionEnded is forced true before the screen is cleared, so if the close handler runs
        // it sends nothing for a session that already finished.
        if (closeAt in 0..ticks) {
            sessionEnded = true
            class_310.method_1551().method_1507(null)
        }
    }

    // ---------- rendu ----------

    override fun method_25394(g: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        // Hotspots and the tooltip belong to a single frame, so both are reset before anything is
        // drawn.
        hotspots.clear()
        tooltipLines = null

        renderBackdrop(g)

        // state is a mutable property. Copying it into a local lets the null check below hold for
        // the rest of the frame, and the whole frame uses one snapshot.
        val s = state
        // Titre
        val title = "§l§bEchange §7avec §e$partnerName"
        // Centred horizontally: x is half of the screen width left over after subtracting the text
        // width.
        g.method_51433(field_22793, title, (field_22789 - field_22793.method_1727(title)) / 2, 18, TEXT_WHITE, true)

        if (s == null) {
            val loading = "§7Chargement..."
            g.method_51433(field_22793, loading, (field_22789 - field_22793.method_1727(loading)) / 2, field_22790 / 2, TEXT_DIM, false)
            return
        }

        // Countdown
        if (s.countdown > 0) {
            // pulse swings between 0 and 1, so the banner alpha ranges 0..70 and the clamp to 120
            // never cuts in. The alpha is packed into the top byte above GOLD's RGB.
            val pulse = (0.5 + 0.5 * sin(ticks * 0.3)).toFloat()
            val alpha = (pulse * 70).toInt().coerceIn(0, 120)
            val c = "§e§l⏳ Echange dans ${s.countdown}s §7(clique sur Annuler pour stopper)"
            val cw = field_22793.method_1727(c)
            g.method_25294((field_22789 - cw) / 2 - 6, 28, (field_22789 + cw) / 2 + 6, 42, (alpha shl 24) or (GOLD and 0x00FFFFFF))
            g.method_51433(field_22793, c, (field_22789 - cw) / 2, 31, GOLD, true)
        }

        // --- les deux colonnes ---
        val panelW = minOf(206, (field_22789 - 60) / 2)
        val gap = 16
        val totalW = panelW * 2 + gap
        val px0 = (field_22789 - totalW) / 2
        val py = 46
        val toolbarH = 58
        // Panel width is capped at 206 and shrinks on narrow screens. For example, a 480x300
        // screen gives panelW 206 and px0 26, and panelH is 300-46-58-30 = 166, inside the
        // 110..250 clamp.
        val panelH = (field_22790 - py - toolbarH - 30).coerceIn(110, 250)

        // Falls back to Toi when there is no local player. This name also decides whose skin
        // drawHead shows for the left column.
        val myName = class_310.method_1551().field_1724?.method_7334()?.name ?: "Toi"

        // Only the local column is editable, and only while the session is live. Item ids are
        // turned into stacks again on every frame.
        renderSide(g, px0, py, panelW, panelH, mouseX, mouseY,
            header = "§aTon offre", headName = myName, confirmed = s.myConfirmed,
            items = s.myItems.map { itemStackOf(it.itemId, it.count) },
            pokemon = s.myPokemon, money = s.myMoney, tokens = s.myTokens, gems = s.myGems,
            editable = !sessionEnded)

        val px1 = px0 + panelW + gap
        // An offline partner gets a red suffix, but the column is still drawn from the last
        // snapshot.
        val enemyHeader = "§e" + partnerName + if (s.partnerOnline) "" else " §c(HL)"
        renderSide(g, px1, py, panelW, panelH, mouseX, mouseY,
            header = enemyHeader, headName = partnerName, confirmed = s.theirConfirmed,
            items = s.theirItems.map { itemStackOf(it.itemId, it.count) },
            pokemon = s.theirPokemon, money = s.theirMoney, tokens = s.theirTokens, gems = s.theirGems,
            editable = false)

        // --- toolbar d'actions ---
        if (!sessionEnded) renderToolbar(g, px0, py + panelH + 6, panelW, mouseX, mouseY, s)

        // Message de fin / erreur
        if (finalMessage.isNotEmpty()) {
            // finalKind picks the colour: 1 is green, 2 is red, and anything else is gold.
            val col = when (finalKind) { 1.toByte() -> GREEN_OK; 2.toByte() -> RED_BAD; else -> GOLD }
            g.method_51433(field_22793, finalMessage, (field_22789 - field_22793.method_1727(finalMessage)) / 2, field_22790 - 24, col, true)
        }

        // --- overlays modaux par-dessus tout ---
        if (overlay != Overlay.NONE) {
            // Clearing here drops the hotspots of the panels and toolbar. While a modal is open,
            // clicks can reach only the overlay's own buttons.
            hotspots.clear()
            g.method_51448().method_22903()
            // Moving the overlay 1000 units forward in depth keeps it above the item icons and 3D
            // models drawn earlier in the frame.
            g.method_51448().method_46416(0f, 0f, 1000f)
            when (overlay) {
                Overlay.ITEM_PICKER -> renderItemPicker(g, mouseX, mouseY)
                Overlay.POKEMON_PICKER -> renderPokemonPicker(g, mouseX, mouseY, s)
                Overlay.MONEY_INPUT -> renderNumberInput(g, mouseX, mouseY, "Argent a offrir", s.myMoneyBalance)
                Overlay.TOKENS_INPUT -> renderNumberInput(g, mouseX, mouseY, "Tokens a offrir", s.myTokensBalance)
                Overlay.GEMS_INPUT -> renderNumberInput(g, mouseX, mouseY, "Gemmes a offrir", s.myGemsBalance)
                Overlay.NONE -> {}
            }
            // Flushes the batched overlay drawing before the pose is popped, so it is emitted with
            // the raised depth.
            g.method_51452()
            g.method_51448().method_22909()
        }

        // Tooltip en dernier : rendu hors pose sure, au-dessus de tout
        tooltipLines?.let { g.method_51434(field_22793, it, mouseX, mouseY) }
    }

    // ---------- colonne d'un trader ----------

    private fun renderSide(
        g: class_332, px: Int, py: Int, pw: Int, ph: Int, mouseX: Int, mouseY: Int,
        header: String, headName: String, confirmed: Boolean,
        items: List<class_1799>, pokemon: List<TradePokemonView>,
        money: Long, tokens: Long, gems: Long, editable: Boolean,
    ) {
        // Halo de fond
        val pulse = (0.75 + 0.25 * sin(ticks * 0.08)).toFloat()
        // The halo strength pulses between 0.75 and 1, giving an alpha of about 41..55. It turns
        // green once that side has confirmed.
        val glowA = (pulse * 55).toInt().coerceIn(0, 120)
        val glow = if (confirmed) GREEN_OK and 0x00FFFFFF else GLOW_CYAN
        g.method_25294(px - 3, py - 3, px + pw + 3, py + ph + 3, (glowA shl 24) or glow)
        g.method_25294(px, py, px + pw, py + ph, PANEL_BG)

        // En-tete
        val headH = 24
        g.method_25294(px, py, px + pw, py + headH, HEADER_BG)
        // The top stripe uses the same green or cyan as the halo, but fully opaque.
        g.method_25294(px, py, px + pw, py + 2, 0xFF000000.toInt() or (if (confirmed) GREEN_OK and 0x00FFFFFF else GLOW_CYAN))
        drawHead(g, headName, px + 6, py + 4, 16)
        g.method_51433(field_22793, header, px + 28, py + 8, TEXT_WHITE, true)
        val badge = if (confirmed) "§a✔ Pret" else "§7○"
        g.method_51433(field_22793, badge, px + pw - 8 - field_22793.method_1727(badge), py + 8,
            if (confirmed) GREEN_OK else TEXT_DIM, true)

        // cy is a running y cursor: each section draws at it and then moves it down by its own
        // height.
        var cy = py + headH + 4

        // --- grille d'objets : 6 colonnes x 3 lignes ---
        g.method_51433(field_22793, "§bObjets", px + 8, cy, TEXT_DIM, false)
        cy += 11
        val gridX = px + 8
        // All 18 slots are always drawn; slots past the end of items stay empty and get no
        // hotspot. Index idx maps to row idx/6 and column idx%6 on a 19-pixel pitch (17 plus a
        // 2-pixel gap). For example, idx 8 is row 1, column 2.
        for (idx in 0 until ITEM_COLS * ITEM_ROWS) {
            val r = idx / ITEM_COLS
            val c = idx % ITEM_COLS
            val x = gridX + c * (ITEM_SLOT + 2)
            val y = cy + r * (ITEM_SLOT + 2)
            g.method_25294(x, y, x + ITEM_SLOT, y + ITEM_SLOT, ROW_BG)
            drawBorder(g, x, y, ITEM_SLOT, ITEM_SLOT, ROW_BORDER)
            val stack = items.getOrNull(idx)
            if (stack != null && !stack.method_7960()) {
                g.method_51427(stack, x + 1, y + 1)
                g.method_51431(field_22793, stack, x + 1, y + 1)
                // The hover test includes both edges, matching the click test in the mouse
                // handler.
                if (mouseX in x..(x + ITEM_SLOT) && mouseY in y..(y + ITEM_SLOT)) {
                    tooltipLines = buildList {
                        add(stack.method_7964())
                        if (editable) add(class_2561.method_43470("§8clic = retirer"))
                    }
                    g.method_25294(x, y, x + ITEM_SLOT, y + ITEM_SLOT, 0x33FFFFFF)
                }
                if (editable) {
                    // The index sent is the position in the snapshot's item list, so it refers to
                    // the order in which the server sent that list.
                    hotspots.add(Hotspot(x, y, ITEM_SLOT, ITEM_SLOT) {
                        ClientPlayNetworking.send(
                            TradeActionPayload.simple(sessionId, TradeActionPayload.REMOVE_ITEM, idx.toLong()))
                    })
                }
            }
        }
        // Skips past three rows of 19 pixels plus a 6-pixel gap.
        cy += ITEM_ROWS * (ITEM_SLOT + 2) + 6

        // --- grille de Pokemon : 6 colonnes, modeles 3D anim ---
        g.method_51433(field_22793, "§bPokemon", px + 8, cy, TEXT_DIM, false)
        cy += 11
        val pokeW = pw - 16
        // Slot width splits the inner width into six. For example, (206 - 16) / 6 = 31 pixels, of
        // which the last 2 are left as spacing.
        val slotW = pokeW / POKE_COLS
        for (idx in 0 until POKE_COLS) {
            val x = px + 8 + idx * slotW
            val y = cy
            g.method_25294(x, y, x + slotW - 2, y + POKE_SLOT, ROW_BG)
            drawBorder(g, x, y, slotW - 2, POKE_SLOT, ROW_BORDER)
            // Empty slots keep only their frame; continue skips the model, hover, tooltip and
            // hotspot for them.
            val mon = pokemon.getOrNull(idx) ?: continue
            val entity = ensureEntity(mon)
            if (entity != null) {
                // The scissor clips the spinning model to the slot interior, so large species
                // don't spill into neighbouring slots.
                g.method_44379(x + 1, y + 1, x + slotW - 3, y + POKE_SLOT - 1)
                renderEntityAt(g, entity, x + slotW / 2 - 1, y + POKE_SLOT - 3, 16f, 7, 15)
                g.method_44380()
            }
            // Badge shiny
            if (mon.shiny) g.method_51433(field_22793, "§6✦", x + 2, y + 2, GOLD, true)
            if (mouseX in x..(x + slotW - 2) && mouseY in y..(y + POKE_SLOT)) {
                tooltipLines = buildPokemonTooltip(mon, editable)
                g.method_25294(x, y, x + slotW - 2, y + POKE_SLOT, 0x33FFFFFF)
            }
            if (editable) {
                hotspots.add(Hotspot(x, y, slotW - 2, POKE_SLOT) {
                    ClientPlayNetworking.send(
                        TradeActionPayload.simple(sessionId, TradeActionPayload.REMOVE_POKEMON, idx.toLong()))
                })
            }
        }
        // Moves past the single Pokemon row. The three currency lines follow at 12-pixel spacing.
        cy += POKE_SLOT + 6

        // --- monnaies ---
        g.method_51433(field_22793, "§6Argent: §e${formatNum(money)}", px + 8, cy, GOLD, false); cy += 12
        g.method_51433(field_22793, "§bTokens: §e${formatNum(tokens)}", px + 8, cy, ACCENT_BLUE, false); cy += 12
        g.method_51433(field_22793, "§dGemmes: §e${formatNum(gems)}", px + 8, cy, 0xFFFF55FF.toInt(), false)
    }

    // ---------- tete de joueur (skin) ----------

    private fun drawHead(g: class_332, name: String, x: Int, y: Int, size: Int) {
        val mc = class_310.method_1551()
        val online = mc.field_1724?.method_7334()?.name
        // Skin lookup order: first the local player if the name matches ignoring case, then any
        // loaded player in the world with that name. Otherwise it uses a default skin chosen from
        // the name-based UUID that offline mode derives, so an absent player's head stays the same
        // across frames.
        val skin = when {
            online.equals(name, true) -> mc.field_1724?.method_52814()
            else -> mc.field_1687?.method_18456()
                ?.filterIsInstance<class_742>()
                ?.firstOrNull { it.method_7334().name.equals(name, true) }?.method_52814()
        } ?: class_1068.method_4648(UUID.nameUUIDFromBytes("OfflinePlayer:$name".toByteArray(Charsets.UTF_8)))
        class_7532.method_52722(g, skin, x, y, size)
    }

    // ---------- tooltip Pokemon ----------

    private fun buildPokemonTooltip(mon: TradePokemonView, editable: Boolean): List<class_2561> {
        val lines = mutableListOf<class_2561>()
        val shiny = if (mon.shiny) "§6✦ " else ""
        lines.add(class_2561.method_43470("$shiny§b§l" + displayName(mon)))
        // The form is appended only when it is non-blank and not normal, ignoring case.
        lines.add(class_2561.method_43470("§7Niv. §f${mon.level}  ${genderText(mon.gender)}" +
            if (mon.formName.isNotBlank() && !mon.formName.equals("normal", true)) "  §8${mon.formName}" else ""))
        if (mon.nature.isNotBlank()) lines.add(class_2561.method_43470("§7Nature: §f" + prettify(mon.nature)))
        if (mon.ability.isNotBlank()) lines.add(class_2561.method_43470("§7Talent: §f" + prettify(mon.ability)))
        // The IV total is out of 186, six stats at 31 each. The percentage uses integer division,
        // so 93 gives 50 and 185 gives 99.
        val ivs = intArrayOf(mon.ivHp, mon.ivAtk, mon.ivDef, mon.ivSpa, mon.ivSpd, mon.ivSpe)
        val total = ivs.sum()
        val pct = total * 100 / 186
        lines.add(class_2561.method_43470("§7IVs §8($total/186 · §f$pct%§8)"))
        lines.add(class_2561.method_43470("§8HP §f${ivs[0]}  §8Atk §f${ivs[1]}  §8Def §f${ivs[2]}"))
        lines.add(class_2561.method_43470("§8SpA §f${ivs[3]}  §8SpD §f${ivs[4]}  §8Spe §f${ivs[5]}"))
        if (editable) lines.add(class_2561.method_43470("§8clic = retirer"))
        return lines
    }

    /**
     * Any value other than the two known constants shows the neutral symbol.
     */
    private fun genderText(gender: Byte) = when (gender) {
        TradePokemonView.GENDER_MALE -> "§b♂"
        TradePokemonView.GENDER_FEMALE -> "§d♀"
        else -> "§8⚤"
    }

    /**
     * Drops a prefix up to the first colon, then capitalises each word; for example, x:quick_feet
     * becomes Quick Feet. A string without a colon is kept whole.
     */
    private fun prettify(raw: String) =
        raw.substringAfter(':').replace('_', ' ').split(' ')
            .joinToString(" ") { w -> w.replaceFirstChar { it.uppercase() } }

    // ---------- barre d'actions ----------

    private fun renderToolbar(g: class_332, px: Int, py: Int, pw: Int, mouseX: Int, mouseY: Int, s: TradeStatePayload) {
        val bh = 16
        val gap = 4
        // Buttons share the panel width: two halves with a 4-pixel gap on rows one and three, and
        // thirds on row two.
        val halfW = (pw - gap) / 2

        // Ligne 1 : ajouter objet | ajouter pokemon
        button(g, px, py, halfW, bh, "§a+ Objet", mouseX, mouseY, ACCENT_BLUE) {
            // Opening a picker always starts at its first page.
            overlay = Overlay.ITEM_PICKER; pickerPage = 0
        }
        button(g, px + halfW + gap, py, halfW, bh, "§a+ Pokemon", mouseX, mouseY, ACCENT_BLUE) {
            overlay = Overlay.POKEMON_PICKER; pickerPage = 0
        }

        // Ligne 2 : argent | tokens | gemmes
        val y2 = py + bh + gap
        val thirdW = (pw - 2 * gap) / 3
        button(g, px, y2, thirdW, bh, "§eArgent", mouseX, mouseY, GOLD) {
            // Each currency input starts empty rather than showing the amount already offered.
            overlay = Overlay.MONEY_INPUT; inputBuffer = ""
        }
        button(g, px + thirdW + gap, y2, thirdW, bh, "§bTokens", mouseX, mouseY, ACCENT_BLUE) {
            overlay = Overlay.TOKENS_INPUT; inputBuffer = ""
        }
        // The last button takes the remaining width, so rounding in thirdW leaves no gap at the
        // right edge. For example, pw 205 gives thirds of 65 and a last button of 67.
        button(g, px + 2 * (thirdW + gap), y2, pw - 2 * (thirdW + gap), bh, "§dGemmes", mouseX, mouseY, 0xFF55FF) {
            overlay = Overlay.GEMS_INPUT; inputBuffer = ""
        }

        // Ligne 3 : confirmer | annuler
        val y3 = y2 + bh + gap
        // The confirm button toggles. The label and the click both read s.myConfirmed from the
        // snapshot this frame was drawn with, which decides whether UNCONFIRM or CONFIRM is sent.
        val confirmLabel = if (s.myConfirmed) "§a✔ Pret (annuler)" else "§e✔ Confirmer"
        button(g, px, y3, halfW, bh, confirmLabel, mouseX, mouseY, if (s.myConfirmed) GREEN_OK else GOLD) {
            val action = if (s.myConfirmed) TradeActionPayload.UNCONFIRM else TradeActionPayload.CONFIRM
            ClientPlayNetworking.send(TradeActionPayload.simple(sessionId, action))
        }
        button(g, px + halfW + gap, y3, halfW, bh, "§c✘ Annuler", mouseX, mouseY, RED_BAD) {
            // Cancel only asks the server. The screen stays until a cancelled state arrives and
            // triggers the timed close.
            ClientPlayNetworking.send(TradeActionPayload.simple(sessionId, TradeActionPayload.CANCEL))
        }
    }

    // ---------- overlay : choix d'un objet dans l'inventaire du joueur ----------

    private fun renderItemPicker(g: class_332, mouseX: Int, mouseY: Int) {
        // Without a local player the overlay draws nothing at all, not even its close button,
        // though escape still clears it.
        val player = class_310.method_1551().field_1724 ?: return
        val cols = 9
        val rows = 4
        val slot = 20
        val ow = cols * slot + 24
        val oh = rows * slot + 70
        val ox = (field_22789 - ow) / 2
        val oy = (field_22790 - oh) / 2
        overlayPanel(g, ox, oy, ow, oh, "§lChoisis un objet de ton inventaire")

        val gx = ox + 12
        val gy = oy + 30
        // Covers inventory slots 0..35 in a 9x4 grid. The slot index is what gets sent, and the
        // click also closes the overlay.
        for (i in 0 until 36) {
            val r = i / cols
            val c = i % cols
            val x = gx + c * slot
            val y = gy + r * slot
            g.method_25294(x, y, x + slot - 2, y + slot - 2, ROW_BG)
            drawBorder(g, x, y, slot - 2, slot - 2, ROW_BORDER)
            val stack = player.method_31548().method_5438(i)
            if (!stack.method_7960()) {
                g.method_51427(stack, x + 2, y + 2)
                g.method_51431(field_22793, stack, x + 2, y + 2)
                if (mouseX in x..(x + slot - 2) && mouseY in y..(y + slot - 2)) {
                    tooltipLines = listOf(stack.method_7964())
                    g.method_25294(x, y, x + slot - 2, y + slot - 2, 0x33FFFFFF)
                }
                hotspots.add(Hotspot(x, y, slot - 2, slot - 2) {
                    ClientPlayNetworking.send(
                        TradeActionPayload.simple(sessionId, TradeActionPayload.ADD_ITEM, i.toLong()))
                    overlay = Overlay.NONE
                })
            }
        }
        closeButton(g, ox, oy, ow, oh, mouseX, mouseY)
    }

    // ---------- overlay : choix d'un Pokemon (equipe + PC) ----------

    private fun renderPokemonPicker(g: class_332, mouseX: Int, mouseY: Int, s: TradeStatePayload) {
        val list = s.availablePokemon
        val cols = 5
        val rows = 4
        val perPage = cols * rows
        // The page count rounds up and is at least 1. For example, 45 entries at 20 per page give
        // 3 pages, and the last page holds entries 40..44.
        val pages = maxOf(1, (list.size + perPage - 1) / perPage)
        // Clamping on every frame keeps the page valid after a new snapshot shrinks the list.
        pickerPage = pickerPage.coerceIn(0, pages - 1)

        val cell = 52
        val ow = cols * cell + 24
        val oh = rows * cell + 80
        val ox = (field_22789 - ow) / 2
        val oy = (field_22790 - oh) / 2
        overlayPanel(g, ox, oy, ow, oh, "§lChoisis un Pokemon (equipe + PC)")

        if (list.isEmpty()) {
            g.method_51433(field_22793, "§7Aucun Pokemon disponible.", ox + 14, oy + 36, TEXT_DIM, false)
        }

        val pageList = list.drop(pickerPage * perPage).take(perPage)
        val gx = ox + 12
        val gy = oy + 30
        pageList.forEachIndexed { i, mon ->
            val r = i / cols
            val c = i % cols
            val x = gx + c * cell
            val y = gy + r * cell
            g.method_25294(x, y, x + cell - 4, y + cell - 4, ROW_BG)
            val hov = mouseX in x..(x + cell - 4) && mouseY in y..(y + cell - 4)
            drawBorder(g, x, y, cell - 4, cell - 4, if (hov) 0xFF00E0FF.toInt() else ROW_BORDER)
            val entity = ensureEntity(mon)
            if (entity != null) {
                g.method_44379(x + 1, y + 1, x + cell - 5, y + cell - 14)
                renderEntityAt(g, entity, x + (cell - 4) / 2, y + cell - 16, 28f, 12, 24)
                g.method_44380()
            }
            if (mon.shiny) g.method_51433(field_22793, "§6✦", x + 2, y + 2, GOLD, true)
            val nm = displayName(mon)
            // Names wider than the cell minus 8 pixels are cut to seven characters plus an
            // ellipsis.
            val tn = if (field_22793.method_1727(nm) > cell - 8) nm.take(7) + "…" else nm
            g.method_51433(field_22793, tn, x + (cell - 4 - field_22793.method_1727(tn)) / 2, y + cell - 12, TEXT_WHITE, false)
            if (hov) tooltipLines = buildPokemonTooltip(mon, false)
            hotspots.add(Hotspot(x, y, cell - 4, cell - 4) {
                ClientPlayNetworking.send(
                    TradeActionPayload(sessionId, TradeActionPayload.ADD_POKEMON, 0L, mon.pokemonUuid))
                overlay = Overlay.NONE
            })
        }

        // Pagination
        if (pages > 1) {
            val py = oy + oh - 44
            // The arrows do nothing at the first and last page, and they only appear when there is
            // more than one page.
            button(g, ox + 12, py, 40, 16, "§b◀", mouseX, mouseY, ACCENT_BLUE) { if (pickerPage > 0) pickerPage-- }
            val mid = "§7${pickerPage + 1}/$pages"
            g.method_51433(field_22793, mid, ox + (ow - field_22793.method_1727(mid)) / 2, py + 4, TEXT_DIM, false)
            button(g, ox + ow - 52, py, 40, 16, "§b▶", mouseX, mouseY, ACCENT_BLUE) { if (pickerPage < pages - 1) pickerPage++ }
        }
        closeButton(g, ox, oy, ow, oh, mouseX, mouseY)
    }

    // ---------- overlay : saisie numerique (pave) ----------

    private fun renderNumberInput(g: class_332, mouseX: Int, mouseY: Int, label: String, maxVal: Long) {
        val ow = 240
        val oh = 184
        val ox = (field_22789 - ow) / 2
        val oy = (field_22790 - oh) / 2
        overlayPanel(g, ox, oy, ow, oh, "§l$label")

        // An empty or unparsable buffer counts as 0. A value above the balance only triggers a
        // warning here; it is clamped when sent.
        val typed = inputBuffer.toLongOrNull() ?: 0L
        val overBudget = typed > maxVal

        // Champ de saisie
        val fx = ox + 16
        val fy = oy + 26
        val fw = ow - 32
        val fh = 22
        g.method_25294(fx, fy, fx + fw, fy + fh, 0xFF05080C.toInt())
        drawBorder(g, fx, fy, fw, fh, if (overBudget) RED_BAD else 0xFF00E0FF.toInt())
        val shown = if (inputBuffer.isEmpty()) "0" else formatNum(typed)
        // The cursor switches on and off every 6 ticks.
        val cursor = if ((ticks / 6) % 2 == 0) "§f|" else "§7 "
        val text = "§f" + shown + cursor
        g.method_51433(field_22793, text, fx + 6, fy + 7, TEXT_WHITE, false)

        // Balance + avertissement si depassement
        if (overBudget) {
            val warn = "§cMax ${formatNum(maxVal)} — sera plafonne"
            g.method_51433(field_22793, warn, ox + (ow - field_22793.method_1727(warn)) / 2, fy + fh + 3, RED_BAD, false)
        } else {
            val bal = "§7Solde dispo: §f" + formatNum(maxVal)
            g.method_51433(field_22793, bal, ox + (ow - field_22793.method_1727(bal)) / 2, fy + fh + 3, TEXT_DIM, false)
        }
        g.method_51433(field_22793, "§8(tape au clavier ou clique)", ox + (ow - field_22793.method_1727("(tape au clavier ou clique)")) / 2, fy + fh + 13, TEXT_DIM, false)

        // Pave numerique
        val keys = listOf("7", "8", "9", "4", "5", "6", "1", "2", "3", "0", "←", "C")
        val bw = 44
        val bh = 18
        val gapx = 6
        val gapy = 5
        val gridW = 3 * bw + 2 * gapx
        val sx = ox + (ow - gridW) / 2
        val sy = fy + fh + 26
        keys.forEachIndexed { i, k ->
            val r = i / 3
            val c = i % 3
            val x = sx + c * (bw + gapx)
            val y = sy + r * (bh + gapy)
            val col = if (k == "←" || k == "C") GOLD else ACCENT_BLUE
            button(g, x, y, bw, bh, "§f$k", mouseX, mouseY, col) {
                when (k) {
                    "←" -> if (inputBuffer.isNotEmpty()) inputBuffer = inputBuffer.dropLast(1)
                    "C" -> inputBuffer = ""
                    else -> if (inputBuffer.length < 12) inputBuffer += k
                }
            }
        }

        // Boutons bas : Max / Valider
        val okY = oy + oh - 24
        button(g, ox + 12, okY, 60, 18, "§eMax", mouseX, mouseY, GOLD) {
            inputBuffer = maxVal.toString()
        }
        button(g, ox + ow - 72, okY, 60, 18, "§a✔ OK", mouseX, mouseY, GREEN_OK) {
            // Clamps to the balance; for example, typing 5000 with a balance of 1200 sends 1200.
            // The action type depends on which currency overlay is open.
            val amount = minOf(inputBuffer.toLongOrNull() ?: 0L, maxVal)
            ClientPlayNetworking.send(TradeActionPayload.simple(sessionId, currencyAction(), amount))
            overlay = Overlay.NONE
        }
        closeButton(g, ox, oy, ow, oh, mouseX, mouseY)
    }

    private fun overlayPanel(g: class_332, ox: Int, oy: Int, ow: Int, oh: Int, title: String) {
        // Darkens the whole screen behind the modal before drawing the panel, its pulsing cyan
        // halo and its top stripe.
        g.method_25294(0, 0, field_22789, field_22790, 0xE6000000.toInt())
        val pulse = (0.75 + 0.25 * sin(ticks * 0.08)).toFloat()
        val glowA = (pulse * 80).toInt().coerceIn(0, 160)
        g.method_25294(ox - 3, oy - 3, ox + ow + 3, oy + oh + 3, (glowA shl 24) or 0x00E0FF)
        g.method_25294(ox, oy, ox + ow, oy + oh, 0xFF081018.toInt())
        g.method_25294(ox, oy, ox + ow, oy + 2, 0xFF00E0FF.toInt())
        g.method_51433(field_22793, title, ox + (ow - field_22793.method_1727(title)) / 2, oy + 10, GOLD, true)
    }

    private fun closeButton(g: class_332, ox: Int, oy: Int, ow: Int, oh: Int, mouseX: Int, mouseY: Int) {
        val bw = 18
        val bh = 14
        val x = ox + ow - bw - 6
        val y = oy + 6
        // Sits in the panel's top-right corner and only clears the overlay; nothing is sent to the
        // server.
        button(g, x, y, bw, bh, "§c✘", mouseX, mouseY, RED_BAD) { overlay = Overlay.NONE }
    }

    // ---------- fond + primitives ----------

    private fun renderBackdrop(g: class_332) {
        // Fades in over the first 8 ticks. For example, tick 4 gives fade 0.5 and alpha 117, and
        // from tick 8 on the alpha stays at 235.
        val fade = minOf(1f, ticks / 8f)
        val a = (fade * 235).toInt().coerceIn(0, 255)
        g.method_25296(0, 0, field_22789, field_22790, (a shl 24) or 0x05050A, (a shl 24) or 0x000000)
    }

    /**
     * Draws the button and registers its hotspot in one step, so a button is clickable only in
     * frames where it was drawn. The hover glow alpha pulses between roughly 48 and 80.
     */
    private fun button(g: class_332, x: Int, y: Int, w: Int, h: Int, text: String, mouseX: Int, mouseY: Int, accent: Int, onClick: () -> Unit) {
        val hovered = mouseX in x..(x + w) && mouseY in y..(y + h)
        if (hovered) {
            val p = (0.8 + 0.2 * sin(ticks * 0.25)).toFloat()
            g.method_25294(x - 1, y - 1, x + w + 1, y + h + 1, (p * 80).toInt().coerceIn(0, 160) shl 24 or (accent and 0x00FFFFFF))
        }
        g.method_25294(x, y, x + w, y + h, ROW_BG)
        g.method_25294(x, y, x + w, y + 1, accent)
        g.method_25294(x, y + h - 1, x + w, y + h, ROW_BORDER)
        g.method_51433(field_22793, text, x + (w - field_22793.method_1727(text)) / 2, y + (h - 8) / 2, TEXT_WHITE, true)
        hotspots.add(Hotspot(x, y, w, h, onClick))
    }

    /**
     * Draws a one-pixel outline as four fills inside the given rectangle.
     */
    private fun drawBorder(g: class_332, x: Int, y: Int, w: Int, h: Int, color: Int) {
        g.method_25294(x, y, x + w, y + 1, color)
        g.method_25294(x, y + h - 1, x + w, y + h, color)
        g.method_25294(x, y, x + 1, y + h, color)
        g.method_25294(x + w - 1, y, x + w, y + h, color)
    }

    // ---------- helpers Pokemon / items ----------

    private fun itemStackOf(itemId: String, count: Int): class_1799 = try {
        // A malformed id falls back to a fixed placeholder item, and any exception during the
        // lookup also yields one placeholder. Counts are clamped into 1..64.
        val item: class_1792 = class_2960.method_12829(itemId)?.let { class_7923.field_41178.method_10223(it) }
            ?: class_1802.field_8407
        class_1799(item, count.coerceIn(1, 64))
    } catch (e: Exception) {
        class_1799(class_1802.field_8407)
    }

    private fun ensureEntity(mon: TradePokemonView): PokemonEntity? {
        // A cache hit returns the stored value even when it is null, so a Pokemon whose model
        // failed to build is not retried.
        if (entityCache.containsKey(mon.pokemonUuid)) return entityCache[mon.pokemonUuid]
        // Without a loaded world nothing is cached, so the build is tried again on a later frame.
        val level = class_310.method_1551().field_1687 ?: return null
        entityCache[mon.pokemonUuid] = try {
            // Builds a properties string such as species shiny=yes a=yes form=x. Each non-blank
            // aspect becomes a flag, and the form is lowercased and left out when it is normal.
            val propString = buildString {
                append(mon.species)
                if (mon.shiny) append(" shiny=yes")
                if (mon.aspectsCsv.isNotBlank())
                    mon.aspectsCsv.split(',').filter { it.isNotBlank() }.forEach { append(' ').append(it).append("=yes") }
                if (mon.formName.isNotBlank() && !mon.formName.lowercase().equals("normal")) append(" form=").append(mon.formName.lowercase())
            }
            val e = PokemonProperties.parse(propString).createEntity(level)
            val transmitted = mon.aspectsCsv.split(',').map { it.trim() }.filter { it.isNotBlank() }
            // Aspects sent by the server are merged with those the built entity already has and
            // written to its tracked data, so rendering uses both sets.
            val merged = (e.pokemon.aspects + transmitted).toSet()
            e.method_5841().method_12778(PokemonEntity.ASPECTS, merged)
            e
        } catch (e: Exception) {
            null
        }
        return entityCache[mon.pokemonUuid]
    }

    private fun renderEntityAt(g: class_332, entity: PokemonEntity, cx: Int, cy: Int, scaleBase: Float, minSize: Int, maxSize: Int) {
        // Scale is scaleBase divided by the larger hitbox dimension, then clamped. With 16f, a
        // 2.0-tall entity gives 8 and a 0.5 one gives 32, clamped to 15. Dimensions under 0.1 use
        // minSize.
        val sz = maxOf(entity.method_17681(), entity.method_17682())
        val baseSize = if (sz < 0.1f) minSize.toFloat() else scaleBase / sz
        val size = baseSize.toInt().coerceIn(minSize, maxSize)
        // All models spin together from the tick counter at 1.2 degrees per tick, one full turn
        // every 300 ticks.
        val rotationY = (ticks * 1.2f) % 360f
        entity.field_6283 = rotationY
        entity.method_5847(rotationY)
        entity.method_36457(0f)
        entity.field_6220 = rotationY
        // Turns the model a half turn around Z and then applies a small X tilt; the tilt alone is
        // also passed as the second rotation argument.
        val rotation = Quaternionf().rotateZ(Math.PI.toFloat())
        val tilt = Quaternionf().rotateX(0.2617994f)
        rotation.mul(tilt)
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f)
        class_490.method_48472(g, cx.toFloat(), cy.toFloat(), size.toFloat(), Vector3f(), rotation, tilt, entity)
    }

    /**
     * A nickname wins. Otherwise the species is used with its prefix dropped and underscores
     * turned into spaces, and only the first letter is capitalised.
     */
    private fun displayName(mon: TradePokemonView): String {
        if (mon.nickname.isNotEmpty()) return mon.nickname
        val n = mon.species.substringAfter(':').replace('_', ' ')
        return if (n.isEmpty()) n else n[0].uppercase() + n.substring(1)
    }

    /**
     * Walks the digits from the right and inserts a space after every third one unless it is the
     * leading digit. For example, 1234567 is built reversed as 765 432 1 and becomes 1 234 567.
     */
    private fun formatNum(n: Long): String {
        val s = n.toString()
        val sb = StringBuilder()
        var cnt = 0
        for (i in s.length - 1 downTo 0) {
            sb.append(s[i])
            cnt++
            if (cnt % 3 == 0 && i != 0) sb.append(' ')
        }
        return sb.reverse().toString()
    }

    // ---------- entrees utilisateur ----------

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Only the left button is handled here; other buttons go straight to the base screen.
        if (button != 0) return super.method_25402(mouseX, mouseY, button)
        val mx = mouseX.toInt()
        val my = mouseY.toInt()
        // Dernier rendu = au-dessus : parcourir a rebours, premier hit gagne.
        for (h in hotspots.asReversed()) {
            // Inclusive bounds make each hotspot one pixel wider and taller than its drawn area.
            if (mx in h.x..(h.x + h.w) && my in h.y..(h.y + h.h)) {
                h.onClick()
                return true
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    private fun isCurrencyInput() =
        overlay == Overlay.MONEY_INPUT || overlay == Overlay.TOKENS_INPUT || overlay == Overlay.GEMS_INPUT

    /**
     * Anything else falls through to gems. Both callers run only while a currency overlay is open.
     */
    private fun currencyAction(): Int = when (overlay) {
        Overlay.MONEY_INPUT -> TradeActionPayload.SET_MONEY
        Overlay.TOKENS_INPUT -> TradeActionPayload.SET_TOKENS
        else -> TradeActionPayload.SET_GEMS
    }

    /**
     * Ceiling for the open input; it returns the same balance that render passes to
     * renderNumberInput as maxVal.
     */
    private fun currencyMax(s: TradeStatePayload): Long = when (overlay) {
        Overlay.MONEY_INPUT -> s.myMoneyBalance
        Overlay.TOKENS_INPUT -> s.myTokensBalance
        else -> s.myGemsBalance
    }

    override fun method_25400(chr: Char, modifiers: Int): Boolean {
        // Digits are appended only while a currency input is open and the buffer is under 12
        // characters; other characters go to the base screen.
        if (isCurrencyInput() && chr.isDigit() && inputBuffer.length < 12) {
            inputBuffer += chr
            return true
        }
        return super.method_25400(chr, modifiers)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        if (isCurrencyInput()) {
            when (keyCode) {
                // Escape inside a currency input closes only the input, not the screen.
                GLFW.GLFW_KEY_ESCAPE -> { overlay = Overlay.NONE; return true }
                GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> {
                    // Enter does what OK does, but if no snapshot exists yet it only closes the
                    // input.
                    val s = state
                    if (s != null) {
                        val amount = minOf(inputBuffer.toLongOrNull() ?: 0L, currencyMax(s))
                        ClientPlayNetworking.send(TradeActionPayload.simple(sessionId, currencyAction(), amount))
                    }
                    overlay = Overlay.NONE
                    return true
                }
                GLFW.GLFW_KEY_BACKSPACE -> { if (inputBuffer.isNotEmpty()) inputBuffer = inputBuffer.dropLast(1); return true }
            }
            return super.method_25404(keyCode, scanCode, modifiers)
        }
        // Escape first closes any open overlay. Only when no overlay is open does it close the
        // screen, which notifies the server.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            if (overlay != Overlay.NONE) { overlay = Overlay.NONE; return true }
            method_25419()
            return true
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    /** Fermer l'ecran (echap / croix) notifie le serveur pour annuler le trade. */
    override fun method_25419() {
        // Once the session has ended, no close message is sent.
        if (!sessionEnded) {
            ClientPlayNetworking.send(CloseTradePayload(sessionId))
        }
        super.method_25419()
    }

    companion object {
        // Palette (cyan glow + fond sombre)
        private const val GLOW_CYAN = 0x00E0FF
        /**
         * GLOW_CYAN and ACCENT_BLUE have no alpha byte; the glow code ORs a computed alpha onto
         * them, while the other colours are full ARGB values.
         */
        private const val ACCENT_BLUE = 0x00BFFF
        private const val PANEL_BG = 0xEE081018.toInt()
        private const val HEADER_BG = 0xEE0A1520.toInt()
        private const val ROW_BG = 0xEE0E1A28.toInt()
        private const val ROW_BORDER = 0xFF1A2A3A.toInt()
        private const val TEXT_WHITE = 0xFFEAF4FF.toInt()
        private const val TEXT_DIM = 0xFF9BB3C9.toInt()
        private const val GREEN_OK = 0xFF55FF55.toInt()
        private const val RED_BAD = 0xFFFF5555.toInt()
        private const val GOLD = 0xFFFFAA00.toInt()

        // Grilles
        private const val ITEM_COLS = 6
        private const val ITEM_ROWS = 3
        /**
         * Slot size in pixels. The item grid adds 2 pixels of spacing between slots.
         */
        private const val ITEM_SLOT = 17
        private const val POKE_COLS = 6
        private const val POKE_SLOT = 24
    }
}
