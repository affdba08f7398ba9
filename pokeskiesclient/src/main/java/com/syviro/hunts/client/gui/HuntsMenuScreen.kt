/*
 * Draws a client-side menu with two tabs: one lists hunt tiers and the other lists breeding tiers.
 * Each tier is shown as a card with a spinning Pokémon model, a state label and a live countdown.
 * The tier lists come from two server payloads held as mutable state. The rebuild methods turn
 * those lists into display entities, and updateHunts and updateBreeds replace them. Each frame
 * draws the backdrop, tabs, title, info panel and cards in that order, recording which tab and
 * card the mouse is over, and the tooltip and click handler then read those hover indices. A tick
 * counter drives the fades, pulses, model rotation and countdowns.
 */
package com.syviro.hunts.client.gui

import com.cobblemon.mod.common.api.pokemon.PokemonProperties
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import com.mojang.blaze3d.systems.RenderSystem
import com.syviro.hunts.network.HuntActionPayload
import com.syviro.hunts.network.OpenBreedMenuPayload
import com.syviro.hunts.network.OpenHuntsMenuPayload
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

/**
 * Either payload may be absent. The screen title comes from the hunts payload, then the breeds
 * payload, then a fixed fallback, and it is set once at construction. The per-tab heading is drawn
 * separately by renderTitle.
 */
@Environment(EnvType.CLIENT)
class HuntsMenuScreen(
    huntsPayload: OpenHuntsMenuPayload? = null,
    breedPayload: OpenBreedMenuPayload? = null,
) : class_437(class_2561.method_43470(
    huntsPayload?.title ?: breedPayload?.title ?: "Hunts"
)) {

    /**
     * Opens the screen with hunt data only. The breeds tab shows its loading message until breed
     * data arrives through updateBreeds.
     */
    constructor(payload: OpenHuntsMenuPayload) : this(payload, null)

    /**
     * Both states start from the constructor arguments and are replaced only by the update
     * methods. Every renderer and the click handler read them fresh on each call, so a swap takes
     * effect on the next frame.
     */
    private var huntsPayloadState: OpenHuntsMenuPayload? = huntsPayload
    private var breedPayloadState: OpenBreedMenuPayload? = breedPayload

    enum class Tab { HUNTS, BREEDS }
    /**
     * The initial tab follows whichever payload was supplied, preferring hunts when both are
     * given.
     */
    private var tab = if (huntsPayload != null) Tab.HUNTS else Tab.BREEDS

    /**
     * Counts calls to the tick override since the screen was created, at 20 per second. It feeds
     * animation phases, and ticks / 20 gives the elapsed whole seconds subtracted from every
     * countdown.
     */
    private var ticks = 0

    /**
     * Maps tier index to its display entity. An index with a blank species has no key, and a
     * failed build stores null; both read back as null, so renderPokemon draws nothing for them.
     */
    private val entities = mutableMapOf<Int, PokemonEntity?>()
    private val breedEntities = mutableMapOf<Int, PokemonEntity?>()
    /**
     * Both are -1 when nothing is hovered. They are reset and re-filled while drawing, so clicks
     * act on what the last drawn frame showed under the mouse.
     */
    private var hoveredCard = -1
    private var hoveredTab = -1

    companion object {
        /**
         * Colours without an alpha byte, such as the backdrop, glow and accent values, are OR-ed
         * with an alpha computed at draw time. The .toInt() values already carry their own alpha
         * in the top byte.
         */
        private const val BACKDROP_TOP = 0x05050a
        private const val BACKDROP_BOTTOM = 0x000000
        private const val GLOW_CYAN = 0x00e0ff
        private const val GLOW_PINK = 0xff55c8
        private const val ACCENT_BLUE = 0x00bfff
        private const val ACCENT_PINK = 0xff66cc
        private const val CARD_BG = 0xEE081018.toInt()
        private const val CARD_BORDER = 0xFF1A2A3A.toInt()
        private const val TITLE_BG = 0xEE0A1520.toInt()
        private const val TAB_BG = 0xEE0A1520.toInt()
        private const val TAB_INACTIVE_BG = 0xCC05080F.toInt()
        private const val TEXT_WHITE = 0xFFEAF4FF.toInt()
        private const val TEXT_DIM = 0xFF9BB3C7.toInt()
        private const val HOVER_OVERLAY = 0x40EAF4FF

        /**
         * All sizes are in scaled GUI pixels. With four tiers the block is 4*66 + 3*6 = 282 wide,
         * and its vertical stack adds up to 188 high (see cardsTopY).
         */
        private const val CARD_W = 66
        private const val CARD_H = 108
        private const val CARD_GAP = 6
        private const val TITLE_BAR_H = 18
        private const val INFO_BAR_H = 26
        private const val INFO_GAP = 6
        private const val TAB_BAR_H = 18
        private const val TAB_GAP = 5
        private const val TAB_BAR_TO_TITLE_GAP = 6

        /**
         * The info-panel lines for each tab, drawn centred at 10 pixels per line. Two lines take
         * 20 of the 26-pixel panel, leaving a 3-pixel top margin.
         */
        private val INFO_LINES_HUNTS = listOf(
            "R\u00e9alise une chasse pour gagner des r\u00e9compenses.",
            "Survole un palier pour voir les conditions.",
        )
        private val INFO_LINES_BREEDS = listOf(
            "Fais \u00e9clore un \u0153uf qui valide les crit\u00e8res.",
            "Survole un palier pour voir les conditions.",
        )

        /**
         * Both maps are keyed by the difficulty string sent by the server. An unknown key falls
         * back to an accent colour and to the upper-cased raw string for the label.
         */
        private val DIFF_COLORS = mapOf(
            "easy" to 0xFF55FF55.toInt(), "normal" to 0xFF5599FF.toInt(),
            "medium" to 0xffffaa00.toInt(), "hard" to 0xffff5555.toInt(),
        )
        private val DIFF_LABELS = mapOf(
            "easy" to "Facile", "normal" to "Normal",
            "medium" to "Moyen", "hard" to "Difficile",
        )
    }

    override fun method_25421() = false

    /**
     * After the base call, both entity maps are rebuilt from the current payloads and client
     * world. If there is no world yet, the maps stay empty and the cards show no model.
     */
    override fun method_25426() {
        super.method_25426()
        rebuildEntities()
        rebuildBreedEntities()
    }

    /**
     * Builds a Cobblemon properties string per tier, parses it and creates an entity in the client
     * world. The map is cleared first, so tiers removed by a new payload lose their model.
     */
    private fun rebuildEntities() {
        entities.clear()
        val hp = huntsPayloadState ?: return
        val mc = class_310.method_1551()
        val world = mc.field_1687 ?: return
        hp.tiers.forEachIndexed { idx, tier ->
            if (tier.species.isBlank()) return@forEachIndexed
            try {
                // For example, species "eevee" with shiny set, form "x" and aspects ["shiny","y"]
                // gives "eevee shiny=yes form=x y=yes". Shiny is filtered from the aspects because
                // the flag already appended it.
                val propsStr = buildString {
                    append(tier.species)
                    if (tier.shiny) append(" shiny=yes")
                    if (tier.formName.isNotBlank()) append(" form=${tier.formName}")
                    tier.aspects.filter { it != "shiny" }.forEach { append(" $it=yes") }
                }
                val props = PokemonProperties.parse(propsStr)
                val entity = props.createEntity(world)
                // Copies the Pokémon's aspect set into the entity's ASPECTS tracked value, so the
                // rendered model uses the same aspects the properties produced.
                entity.method_5841().method_12778(PokemonEntity.ASPECTS, entity.pokemon.aspects)
                entities[idx] = entity
            } catch (_: Exception) {
                entities[idx] = null
            }
        }
    }

    /**
     * Same pipeline as rebuildEntities, but only species and the shiny requirement go into the
     * properties string. A blank or "any" species (case-insensitive) gets no entity, and that card
     * draws the egg placeholder instead.
     */
    private fun rebuildBreedEntities() {
        breedEntities.clear()
        val bp = breedPayloadState ?: return
        val mc = class_310.method_1551()
        val world = mc.field_1687 ?: return
        bp.tiers.forEachIndexed { idx, tier ->
            if (tier.species.isBlank() || tier.species.equals("any", ignoreCase = true)) return@forEachIndexed
            try {
                val propsStr = buildString {
                    append(tier.species)
                    if (tier.requireShiny) append(" shiny=yes")
                }
                val props = PokemonProperties.parse(propsStr)
                val entity = props.createEntity(world)
                entity.method_5841().method_12778(PokemonEntity.ASPECTS, entity.pokemon.aspects)
                breedEntities[idx] = entity
            } catch (_: Exception) {
                breedEntities[idx] = null
            }
        }
    }

    fun updateHunts(payload: OpenHuntsMenuPayload) {
        // Shifts each remaining time up by the seconds already elapsed on this screen, because the
        // cards display remainingSeconds - ticks / 20. For example, after 200 ticks a server value
        // of 300 is stored as 310 and shown as 300, then counts down from there.
        huntsPayloadState = payload.copy(tiers = payload.tiers.map { it.copy(remainingSeconds = it.remainingSeconds + ticks / 20) })
        rebuildEntities()
    }

    fun updateBreeds(payload: OpenBreedMenuPayload) {
        // Uses the same elapsed-seconds offset as updateHunts, so breed countdowns also restart
        // from the server value.
        breedPayloadState = payload.copy(tiers = payload.tiers.map { it.copy(remainingSeconds = it.remainingSeconds + ticks / 20) })
        rebuildBreedEntities()
    }

    /**
     * Besides counting ticks, advances every cached entity of both tabs, including the hidden one,
     * so their animations keep running. Null entries are skipped.
     */
    override fun method_25393() {
        super.method_25393()
        ticks++
        entities.values.forEach { it?.method_5773() }
        breedEntities.values.forEach { it?.method_5773() }
    }

    /**
     * Falls back to 4 when the tab's payload is missing, so the tabs, title and panel keep a
     * sensible width while data is absent.
     */
    private fun currentTierCount(): Int = when (tab) {
        Tab.HUNTS -> huntsPayloadState?.tiers?.size ?: 4
        Tab.BREEDS -> breedPayloadState?.tiers?.size ?: 4
    }

    private fun layoutWidth(): Int {
        // At least one card width is used, so an empty tier list still gives a 66-pixel-wide
        // layout instead of a negative gap term.
        val n = currentTierCount().coerceAtLeast(1)
        return n * CARD_W + (n - 1) * CARD_GAP
    }

    // Tab bar, title bar, info panel and cards are centered vertically as one block
    private fun cardsTopY(): Int {
        // The block is 18+6+18+6+26+6+108 = 188 pixels. On a 240-pixel-high screen the block
        // starts at (240-188)/2 = 26, and the cards start 80 pixels lower, at 106. The other rows
        // are placed by subtracting back up from this value.
        val blockH = TAB_BAR_H + TAB_BAR_TO_TITLE_GAP + TITLE_BAR_H + INFO_GAP + INFO_BAR_H + INFO_GAP + CARD_H
        return (field_22790 - blockH) / 2 + TAB_BAR_H + TAB_BAR_TO_TITLE_GAP + TITLE_BAR_H + INFO_GAP + INFO_BAR_H + INFO_GAP
    }

    /**
     * Returns x, y, width and height, read through the IntArray componentN operators below. Card i
     * sits at startX + i*72, so with four cards on a 320-wide screen the x values are 19, 91, 163
     * and 235.
     */
    private fun cardBounds(index: Int): IntArray {
        val totalW = layoutWidth()
        val startX = (field_22789 - totalW) / 2
        val y = cardsTopY()
        val x = startX + index * (CARD_W + CARD_GAP)
        return intArrayOf(x, y, CARD_W, CARD_H)
    }

    /**
     * Splits the layout width into two tabs with a 5-pixel gap. For example, 282 gives (282-5)/2 =
     * 138 per tab, with the second tab starting 143 pixels in. The y value walks back from the
     * cards' top through every gap and bar to the top of the block.
     */
    private fun tabBounds(index: Int): IntArray {
        val totalW = layoutWidth()
        val startX = (field_22789 - totalW) / 2
        val tabW = (totalW - TAB_GAP) / 2
        val y = cardsTopY() - INFO_GAP - INFO_BAR_H - INFO_GAP - TITLE_BAR_H - TAB_BAR_TO_TITLE_GAP - TAB_BAR_H
        val x = startX + index * (tabW + TAB_GAP)
        return intArrayOf(x, y, tabW, TAB_BAR_H)
    }

    /**
     * The order matters: renderTabs resets hoveredTab and renderCards resets hoveredCard before
     * the tooltip reads it, so the tooltip always uses this frame's hover. The tooltip is drawn
     * last so it sits above the cards.
     */
    override fun method_25394(guiGraphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        renderBackdrop(guiGraphics)
        renderTabs(guiGraphics, mouseX, mouseY)
        renderTitle(guiGraphics)
        renderInfoPanel(guiGraphics)
        renderCards(guiGraphics, mouseX, mouseY)
        renderHoverTooltip(guiGraphics, mouseX, mouseY)
    }

    /**
     * Builds the hovered card's tooltip line by line from the tier data. Stale or out-of-range
     * indices return without drawing, as do locked and cooldown tiers.
     */
    private fun renderHoverTooltip(guiGraphics: class_332, mouseX: Int, mouseY: Int) {
        val idx = hoveredCard
        if (idx < 0) return
        val lines = mutableListOf<class_2561>()

        when (tab) {
            Tab.HUNTS -> {
                val payload = huntsPayloadState ?: return
                if (idx >= payload.tiers.size) return
                val tier = payload.tiers[idx]
                if (tier.state == OpenHuntsMenuPayload.STATE_LOCKED || tier.state == OpenHuntsMenuPayload.STATE_COOLDOWN) return // locked or on cooldown => no tooltip

                val diffColor = diffColorCode(tier.difficulty)
                // The header combines the difficulty colour prefix, the localised difficulty label
                // (or the upper-cased raw value), the translated species name and a star when
                // shiny.
                lines.add(class_2561.method_43470("$diffColor${DIFF_LABELS[tier.difficulty] ?: tier.difficulty.uppercase()} \u00a7f\u2014 \u00a7f${speciesName(tier.species)}${if (tier.shiny) " \u00a76\u2605" else ""}"))
                lines.add(class_2561.method_43470(""))

                lines.add(class_2561.method_43470("\u00a77Conditions"))
                if (tier.requiredGender.isNotBlank()) {
                    lines.add(class_2561.method_43470("\u00a7f\u26a5 \u00a77Genre : \u00a7f${capitalize(tier.requiredGender.lowercase())}"))
                }
                if (tier.requiredNature.isNotBlank()) {
                    lines.add(class_2561.method_43470("\u00a7f\u2726 \u00a77Nature : \u00a7f${capitalize(tier.requiredNature)}"))
                }
                if (tier.requiredIVs.isNotEmpty()) {
                    val ivList = tier.requiredIVs.joinToString(", ") { capitalize(it.replace('_', ' ')) }
                    lines.add(class_2561.method_43470("\u00a7f\u26a1 \u00a77IVs requis (${tier.requiredIVs.size}) : \u00a7f$ivList"))
                }
                if (tier.requiredBall.isNotBlank()) {
                    lines.add(class_2561.method_43470("\u00a7f\u25cf \u00a77Ball : \u00a7f${capitalize(tier.requiredBall.removeSuffix("_ball").replace('_', ' '))}"))
                }
                // At this point the list holds the header, a blank line and the "Conditions"
                // heading, which is 3 lines. If no condition added a line, a placeholder line is
                // shown instead.
                if (lines.size <= 3) {
                    lines.add(class_2561.method_43470("\u00a78Aucune contrainte sp\u00e9ciale"))
                }
                lines.add(class_2561.method_43470(""))

                if (tier.rewards.isNotEmpty()) {
                    lines.add(class_2561.method_43470("\u00a76R\u00e9compenses :"))
                    // Only the first five rewards are listed. Any further ones are counted in a
                    // summary line, so 7 rewards add "+2".
                    tier.rewards.take(5).forEach { r ->
                        val chance = if (r.chance < 1.0) " \u00a78(${"%.0f".format(r.chance * 100)}%)" else ""
                        val count = if (r.count > 1) "${r.count}x " else ""
                        lines.add(class_2561.method_43470("\u00a77\u2022 \u00a7f$count${r.name}$chance"))
                    }
                    if (tier.rewards.size > 5) {
                        lines.add(class_2561.method_43470("\u00a78+${tier.rewards.size - 5} autres"))
                    }
                }

                lines.add(class_2561.method_43470(""))
                // The action hint mirrors the click handler: ACTIVE tiers are turned in and other
                // clickable tiers are activated.
                if (tier.state == OpenHuntsMenuPayload.STATE_ACTIVE) {
                    lines.add(class_2561.method_43470("\u00a7a\u25b6 \u00a77Clic : Valider la chasse"))
                } else {
                    lines.add(class_2561.method_43470("\u00a7a\u25b6 \u00a77Clic : Activer la chasse"))
                }
            }
            Tab.BREEDS -> {
                val payload = breedPayloadState ?: return
                if (idx >= payload.tiers.size) return
                val tier = payload.tiers[idx]
                if (tier.state == OpenBreedMenuPayload.STATE_LOCKED || tier.state == OpenBreedMenuPayload.STATE_COOLDOWN) return // locked or on cooldown => no tooltip

                val diffColor = diffColorCode(tier.difficulty)
                // A blank or "any" species is shown as a generic label instead of being looked up.
                val speciesLabel = if (tier.species.isNotBlank() && !tier.species.equals("any", ignoreCase = true))
                    speciesName(tier.species) else "n'importe quel Pok\u00e9mon"
                lines.add(class_2561.method_43470("$diffColor${DIFF_LABELS[tier.difficulty] ?: tier.difficulty.uppercase()} \u00a7f\u2014 \u00a7dBreed"))
                lines.add(class_2561.method_43470("\u00a77Esp\u00e8ce : \u00a7f$speciesLabel"))
                lines.add(class_2561.method_43470(""))

                lines.add(class_2561.method_43470("\u00a77Conditions"))
                if (tier.eggGroup.isNotBlank()) {
                    lines.add(class_2561.method_43470("\u00a7f\u2726 \u00a77Egg Group : \u00a7f${capitalize(tier.eggGroup.replace('_', ' '))}"))
                }
                if (tier.nature.isNotBlank()) {
                    lines.add(class_2561.method_43470("\u00a7f\u25c6 \u00a77Nature : \u00a7f${capitalize(tier.nature)}"))
                }
                if (tier.iv31Required > 0) {
                    lines.add(class_2561.method_43470("\u00a7f\u26a1 \u00a77IVs \u00e0 31 : \u00a7f${tier.iv31Required}"))
                }
                if (tier.requireShiny) {
                    lines.add(class_2561.method_43470("\u00a7e\u2605 \u00a77Doit \u00eatre shiny"))
                }
                // Here the baseline is 4 lines (header, species line, blank, heading), so the
                // placeholder appears only when no breed condition was added.
                if (lines.size <= 4) {
                    lines.add(class_2561.method_43470("\u00a78Aucune contrainte sp\u00e9ciale"))
                }
                lines.add(class_2561.method_43470(""))

                if (tier.rewards.isNotEmpty()) {
                    lines.add(class_2561.method_43470("\u00a76R\u00e9compenses :"))
                    tier.rewards.take(5).forEach { r ->
                        val chance = if (r.chance < 1.0) " \u00a78(${"%.0f".format(r.chance * 100)}%)" else ""
                        val count = if (r.count > 1) "${r.count}x " else ""
                        lines.add(class_2561.method_43470("\u00a77\u2022 \u00a7f$count${r.name}$chance"))
                    }
                    if (tier.rewards.size > 5) {
                        lines.add(class_2561.method_43470("\u00a78+${tier.rewards.size - 5} autres"))
                    }
                }

                lines.add(class_2561.method_43470(""))
                lines.add(class_2561.method_43470("\u00a77Fais \u00e9clore un \u0153uf via \u00a7dDaycarePlus\u00a77 qui valide les crit\u00e8res."))
                // Only READY tiers get a click hint here, even though the click handler also sends
                // a turn-in for ACTIVE breed tiers.
                if (tier.state == OpenBreedMenuPayload.STATE_READY) {
                    lines.add(class_2561.method_43470("\u00a7a\u25b6 \u00a77Clic : Activer l'objectif"))
                }
            }
        }

        // The base tooltip call receives every line. An early return above means no tooltip is
        // drawn at all.
        if (lines.isNotEmpty()) {
            guiGraphics.method_51434(field_22793, lines, mouseX, mouseY)
        }
    }

    private fun renderBackdrop(guiGraphics: class_332) {
        // The alpha ramps over the first 8 ticks up to 235. For example, at tick 4 it is 0.5*235 =
        // 117, and from tick 8 on it stays at 235.
        val fade = minOf(1f, ticks / 8f)
        val a = (fade * 235).toInt().coerceIn(0, 255)
        guiGraphics.method_25296(0, 0, field_22789, field_22790,
            (a shl 24) or BACKDROP_TOP, (a shl 24) or BACKDROP_BOTTOM)
    }

    /**
     * Draws both tab buttons at tabBounds positions and records the hovered one. The active tab
     * gets a pulsing glow in its own colour, and a hovered inactive tab gets a faint white halo.
     */
    private fun renderTabs(guiGraphics: class_332, mouseX: Int, mouseY: Int) {
        hoveredTab = -1
        val labels = listOf("Chasses" to Tab.HUNTS, "Breeds" to Tab.BREEDS)
        labels.forEachIndexed { i, (label, t) ->
            val (x, y, w, h) = tabBounds(i)
            val active = tab == t
            val accent = if (t == Tab.HUNTS) ACCENT_BLUE else ACCENT_PINK
            val glowColor = if (t == Tab.HUNTS) GLOW_CYAN else GLOW_PINK
            // The ranges include both ends, so the pixel just past the right and bottom edges
            // still counts as hovering.
            val hovered = mouseX in x..(x + w) && mouseY in y..(y + h)
            if (hovered) hoveredTab = i

            if (active) {
                // sin scaled by 0.25 around 0.75 keeps the pulse between 0.5 and 1.0, so the glow
                // alpha swings between 35 and 70. The coerce limit is never reached.
                val pulse = (sin(ticks * 0.08) * 0.25 + 0.75).toFloat()
                val glow = (pulse * 70).toInt().coerceIn(0, 140)
                guiGraphics.method_25294(x - 2, y - 2, x + w + 2, y + h + 2, (glow shl 24) or glowColor)
            } else if (hovered) {
                guiGraphics.method_25294(x - 2, y - 2, x + w + 2, y + h + 2, 0x33ffffff)
            }

            guiGraphics.method_25294(x, y, x + w, y + h, if (active) TAB_BG else TAB_INACTIVE_BG)
            // The accent colours lack alpha, so they are OR-ed with 0xFF for a solid top stripe
            // and with 0x99 for the softer bottom line.
            guiGraphics.method_25294(x, y, x + w, y + 2, 0xFF000000.toInt() or accent)
            guiGraphics.method_25294(x, y + h - 1, x + w, y + h, 0x99000000.toInt() or accent)

            val color = if (active) 0xFF000000.toInt() or accent else TEXT_DIM
            val lw = field_22793.method_1727(label)
            // Text is centred horizontally by measured width and vertically by assuming
            // 8-pixel-high glyphs.
            guiGraphics.method_51433(field_22793, label, x + (w - lw) / 2, y + (h - 8) / 2, color, true)
        }
    }

    /**
     * The payload's title is used when present, otherwise a per-tab default. The bar spans the
     * same width as the cards and sits one title height above the info panel's top gap.
     */
    private fun renderTitle(guiGraphics: class_332) {
        val title = when (tab) {
            Tab.HUNTS -> huntsPayloadState?.title ?: "\u00a7bChasses Pok\u00e9mon"
            Tab.BREEDS -> breedPayloadState?.title ?: "\u00a7dObjectifs de Breeding"
        }
        val titleComp = class_2561.method_43470(title)
        val tw = field_22793.method_27525(titleComp)

        val totalW = layoutWidth()
        val startX = (field_22789 - totalW) / 2
        val titleY = cardsTopY() - INFO_GAP - INFO_BAR_H - INFO_GAP - TITLE_BAR_H

        val accent = if (tab == Tab.HUNTS) ACCENT_BLUE else ACCENT_PINK
        val glow = if (tab == Tab.HUNTS) GLOW_CYAN else GLOW_PINK
        val pulse = (sin(ticks * 0.08) * 0.25 + 0.75).toFloat()
        // The pulse range 0.5 to 1.0 gives a glow alpha between 27 and 55.
        val glowAlpha = (pulse * 55).toInt().coerceIn(0, 120)
        guiGraphics.method_25294(startX - 3, titleY - 3, startX + totalW + 3, titleY + TITLE_BAR_H + 3, (glowAlpha shl 24) or glow)
        guiGraphics.method_25294(startX, titleY, startX + totalW, titleY + TITLE_BAR_H, TITLE_BG)
        guiGraphics.method_25294(startX, titleY, startX + totalW, titleY + 2, 0xFF000000.toInt() or accent)
        guiGraphics.method_25294(startX, titleY + TITLE_BAR_H - 1, startX + totalW, titleY + TITLE_BAR_H, 0x99000000.toInt() or accent)

        guiGraphics.method_51439(field_22793, titleComp, startX + (totalW - tw) / 2, titleY + 5, TEXT_WHITE, true)
    }

    /**
     * Draws a fixed two-line help panel directly above the cards. It uses the same width as the
     * cards and the tab's accent colour for its edge lines.
     */
    private fun renderInfoPanel(guiGraphics: class_332) {
        val totalW = layoutWidth()
        val startX = (field_22789 - totalW) / 2

        val y = cardsTopY() - INFO_GAP - INFO_BAR_H
        val accent = if (tab == Tab.HUNTS) ACCENT_BLUE else ACCENT_PINK

        guiGraphics.method_25294(startX, y, startX + totalW, y + INFO_BAR_H, TITLE_BG)
        guiGraphics.method_25294(startX, y, startX + totalW, y + 1, 0xFF000000.toInt() or accent)
        guiGraphics.method_25294(startX, y + INFO_BAR_H - 1, startX + totalW, y + INFO_BAR_H, 0x99000000.toInt() or accent)

        val lines = when (tab) {
            Tab.HUNTS -> INFO_LINES_HUNTS
            Tab.BREEDS -> INFO_LINES_BREEDS
        }
        val lineH = 10
        val blockH = lines.size * lineH
        var ly = y + (INFO_BAR_H - blockH) / 2
        for (line in lines) {
            val lw = field_22793.method_1727(line)
            guiGraphics.method_51433(field_22793, line, startX + (totalW - lw) / 2, ly, TEXT_DIM, false)
            ly += lineH
        }
    }

    private fun renderCards(guiGraphics: class_332, mouseX: Int, mouseY: Int) {
        // Cleared here every frame, so a card counts as hovered only if the tab-specific drawer
        // below marks it.
        hoveredCard = -1
        when (tab) {
            Tab.HUNTS -> renderHuntsCards(guiGraphics, mouseX, mouseY)
            Tab.BREEDS -> renderBreedsCards(guiGraphics, mouseX, mouseY)
        }
    }

    /**
     * Draws one card per hunt tier with a difficulty-coloured top edge, a grey side border and the
     * difficulty label. The state-specific content is drawn next, then a translucent overlay when
     * hovered. Nothing is drawn while the hunts payload is null.
     */
    private fun renderHuntsCards(guiGraphics: class_332, mouseX: Int, mouseY: Int) {
        val payload = huntsPayloadState ?: return
        for (i in payload.tiers.indices) {
            val tier = payload.tiers[i]
            val (x, y, w, h) = cardBounds(i)
            val hovered = mouseX in x..(x + w) && mouseY in y..(y + h)
            if (hovered) hoveredCard = i

            val accentColor = DIFF_COLORS[tier.difficulty] ?: ACCENT_BLUE
            if (hovered) {
                // The hover glow pulses faster than the tab glow, at 0.2 rad per tick, with the
                // pulse between 0.6 and 1.0, giving an alpha of 54 to 90.
                val pulse = (sin(ticks * 0.2) * 0.2 + 0.8).toFloat()
                val glow = (pulse * 90).toInt().coerceIn(0, 160)
                guiGraphics.method_25294(x - 3, y - 3, x + w + 3, y + h + 3, (glow shl 24) or GLOW_CYAN)
            }

            guiGraphics.method_25294(x, y, x + w, y + h, CARD_BG)
            guiGraphics.method_25294(x, y, x + w, y + 1, accentColor)
            // Strips the colour's own alpha and uses 0x99, so the bottom edge stays
            // semi-transparent whatever alpha the difficulty colour carries.
            guiGraphics.method_25294(x, y + h - 1, x + w, y + h, 0x99000000.toInt() or (accentColor and 0xFFFFFF))
            guiGraphics.method_25294(x, y, x + 1, y + h, CARD_BORDER)
            guiGraphics.method_25294(x + w - 1, y, x + w, y + h, CARD_BORDER)

            val label = DIFF_LABELS[tier.difficulty] ?: tier.difficulty.uppercase()
            val lw = field_22793.method_1727(label)
            guiGraphics.method_51433(field_22793, label, x + (w - lw) / 2, y + 6, accentColor, true)

            renderHuntCardContent(guiGraphics, i, tier, x, y, w, h)

            // The overlay is drawn after the content, so it also lightens the model and the text.
            if (hovered) {
                guiGraphics.method_25294(x + 1, y + 1, x + w - 1, y + h - 1, HOVER_OVERLAY)
            }
        }
    }

    private fun renderBreedsCards(guiGraphics: class_332, mouseX: Int, mouseY: Int) {
        val payload = breedPayloadState ?: run {
            val msg = "Chargement\u2026"
            val mw = field_22793.method_1727(msg)
            guiGraphics.method_51433(field_22793, msg, (field_22789 - mw) / 2, cardsTopY() + 54, TEXT_DIM, false)
            return
        }
        for (i in payload.tiers.indices) {
            val tier = payload.tiers[i]
            val (x, y, w, h) = cardBounds(i)
            val hovered = mouseX in x..(x + w) && mouseY in y..(y + h)
            if (hovered) hoveredCard = i

            val accentColor = DIFF_COLORS[tier.difficulty] ?: ACCENT_PINK
            if (hovered) {
                val pulse = (sin(ticks * 0.2) * 0.2 + 0.8).toFloat()
                val glow = (pulse * 90).toInt().coerceIn(0, 160)
                guiGraphics.method_25294(x - 3, y - 3, x + w + 3, y + h + 3, (glow shl 24) or GLOW_PINK)
            }

            guiGraphics.method_25294(x, y, x + w, y + h, CARD_BG)
            guiGraphics.method_25294(x, y, x + w, y + 1, accentColor)
            guiGraphics.method_25294(x, y + h - 1, x + w, y + h, 0x99000000.toInt() or (accentColor and 0xFFFFFF))
            guiGraphics.method_25294(x, y, x + 1, y + h, CARD_BORDER)
            guiGraphics.method_25294(x + w - 1, y, x + w, y + h, CARD_BORDER)

            val label = DIFF_LABELS[tier.difficulty] ?: tier.difficulty.uppercase()
            val lw = field_22793.method_1727(label)
            guiGraphics.method_51433(field_22793, label, x + (w - lw) / 2, y + 6, accentColor, true)

            renderBreedCardContent(guiGraphics, i, tier, x, y, w, h)

            if (hovered) {
                guiGraphics.method_25294(x + 1, y + 1, x + w - 1, y + h - 1, HOVER_OVERLAY)
            }
        }
    }

    /**
     * READY and ACTIVE tiers show the model, name and either a live timer or a ready label.
     * COOLDOWN shows a reset countdown and LOCKED shows only a centred label. Any other state
     * value draws nothing inside the card.
     */
    private fun renderHuntCardContent(guiGraphics: class_332, index: Int, tier: OpenHuntsMenuPayload.TierEntry,
                                      x: Int, y: Int, w: Int, h: Int) {
        when (tier.state) {
            OpenHuntsMenuPayload.STATE_READY, OpenHuntsMenuPayload.STATE_ACTIVE -> {
                renderPokemon(guiGraphics, index, x + w / 2, y + 52)
                val name = speciesName(tier.species) + (if (tier.shiny) " \u2605" else "")
                drawCenteredFit(guiGraphics, name, x + w / 2, y + 74, w - 6, if (tier.shiny) 0xFFFFD700.toInt() else TEXT_WHITE)
                if (tier.state == OpenHuntsMenuPayload.STATE_ACTIVE) {
                    // The countdown is the remaining time minus the seconds elapsed on this
                    // screen, floored at 0. For example, 90 seconds remaining after 400 ticks
                    // shows 70s.
                    val liveTime = (tier.remainingSeconds - ticks / 20).coerceAtLeast(0L)
                    drawBigTimer(guiGraphics, formatTime(liveTime), x + w / 2, y + 88, 0xff55ff55.toInt())
                } else {
                    drawCentered(guiGraphics, "\u25b6 Pr\u00eat", x + w / 2, y + 90, ACCENT_BLUE)
                }
            }
            OpenHuntsMenuPayload.STATE_COOLDOWN -> {
                val liveTime = (tier.remainingSeconds - ticks / 20).coerceAtLeast(0L)
                drawCentered(guiGraphics, "\u23f3 Recharge", x + w / 2, y + 24, 0xffffaa00.toInt())
                drawBigTimer(guiGraphics, formatTime(liveTime), x + w / 2, y + 40, 0xffffaa00.toInt())
                drawCentered(guiGraphics, "avant r\u00e9init.", x + w / 2, y + h - 16, TEXT_DIM)
            }
            OpenHuntsMenuPayload.STATE_LOCKED -> {
                drawCentered(guiGraphics, "\ud83d\udd12 Verrouill\u00e9", x + w / 2, y + h / 2 - 4, TEXT_DIM)
            }
        }
    }

    /**
     * Mirrors renderHuntCardContent. The difference is that a tier without an entity gets an egg
     * string drawn at double scale in place of the model.
     */
    private fun renderBreedCardContent(guiGraphics: class_332, index: Int, tier: OpenBreedMenuPayload.TierEntry,
                                       x: Int, y: Int, w: Int, h: Int) {
        when (tier.state) {
            OpenBreedMenuPayload.STATE_READY, OpenBreedMenuPayload.STATE_ACTIVE -> {
                val entity = breedEntities[index]
                if (entity != null) {
                    renderBreedPokemon(guiGraphics, entity, x + w / 2, y + 52)
                } else {
                    // The pose is pushed, translated to the card centre, scaled by 2 and popped,
                    // so the scale does not leak into later drawing. The -ew/2 offset centres the
                    // string in the scaled space.
                    val pose = guiGraphics.method_51448()
                    pose.method_22903()
                    pose.method_46416((x + w / 2).toFloat(), (y + 38).toFloat(), 0f)
                    pose.method_22905(2f, 2f, 1f)
                    val egg = "\ud83e\udd5a"
                    val ew = field_22793.method_1727(egg)
                    guiGraphics.method_51433(field_22793, egg, -ew / 2, 0, 0xFFFFFFFF.toInt(), true)
                    pose.method_22909()
                }
                val title = if (tier.species.isNotBlank() && !tier.species.equals("any", ignoreCase = true))
                    speciesName(tier.species) + (if (tier.requireShiny) " \u2605" else "")
                else "\u00c9l\u00e8ve un Pok\u00e9mon"
                drawCenteredFit(guiGraphics, title, x + w / 2, y + 74, w - 6,
                    if (tier.requireShiny) 0xFFFFD700.toInt() else TEXT_WHITE)
                if (tier.state == OpenBreedMenuPayload.STATE_ACTIVE) {
                    val liveTime = (tier.remainingSeconds - ticks / 20).coerceAtLeast(0L)
                    drawBigTimer(guiGraphics, formatTime(liveTime), x + w / 2, y + 88, 0xff55ff55.toInt())
                } else {
                    drawCentered(guiGraphics, "\u25b6 Pr\u00eat", x + w / 2, y + 90, ACCENT_PINK)
                }
            }
            OpenBreedMenuPayload.STATE_COOLDOWN -> {
                val liveTime = (tier.remainingSeconds - ticks / 20).coerceAtLeast(0L)
                drawCentered(guiGraphics, "\u23f3 Recharge", x + w / 2, y + 24, 0xffffaa00.toInt())
                drawBigTimer(guiGraphics, formatTime(liveTime), x + w / 2, y + 40, 0xffffaa00.toInt())
                drawCentered(guiGraphics, "avant nouveau", x + w / 2, y + h - 16, TEXT_DIM)
            }
            OpenBreedMenuPayload.STATE_LOCKED -> {
                drawCentered(guiGraphics, "\ud83d\udd12 Verrouill\u00e9", x + w / 2, y + h / 2 - 4, TEXT_DIM)
            }
        }
    }

    /**
     * Scales the model so its larger dimension is about 20 pixels. The same angle is written to
     * every rotation slot set here, so the model spins about its vertical axis. It is drawn with a
     * composite flip-and-tilt rotation.
     */
    private fun renderBreedPokemon(guiGraphics: class_332, entity: PokemonEntity, cx: Int, cy: Int) {
        val size = maxOf(entity.method_17681(), entity.method_17682())
        // For example, a size of 0.5 gives a scale of 40 and a size of 2.0 gives 10. Sizes below
        // 0.1 use 1 instead of blowing up the division.
        val baseSize = if (size < 0.1f) 1 else (20f / size).toInt()
        // At 1.2 degrees per tick, the model makes a full turn every 300 ticks, or 15 seconds.
        val rotationY = (ticks * 1.2f) % 360f
        entity.field_6283 = rotationY
        entity.method_5847(rotationY)
        entity.method_36457(0f)
        entity.field_6220 = rotationY
        // mul modifies flipRot in place, so it becomes the half turn about Z followed by the
        // 0.2617994 rad (15°) tilt about X. tiltRot is passed separately as the second rotation.
        val flipRot = Quaternionf().rotateZ(Math.PI.toFloat())
        val tiltRot = Quaternionf().rotateX(0.2617994f)
        flipRot.mul(tiltRot)
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f)
        class_490.method_48472(guiGraphics, cx.toFloat(), cy.toFloat(), baseSize.toFloat(), Vector3f(0f, 0f, 0f), flipRot, tiltRot, entity)
    }

    /**
     * Same drawing as renderBreedPokemon, but the entity is looked up by tier index in the hunts
     * map, and tiers without one are skipped.
     */
    private fun renderPokemon(guiGraphics: class_332, index: Int, cx: Int, cy: Int) {
        val entity = entities[index] ?: return
        val size = maxOf(entity.method_17681(), entity.method_17682())
        val baseSize = if (size < 0.1f) 1 else (20f / size).toInt()
        val rotationY = (ticks * 1.2f) % 360f
        entity.field_6283 = rotationY
        entity.method_5847(rotationY)
        entity.method_36457(0f)
        entity.field_6220 = rotationY
        val flipRot = Quaternionf().rotateZ(Math.PI.toFloat())
        val tiltRot = Quaternionf().rotateX(0.2617994f)
        flipRot.mul(tiltRot)
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f)
        class_490.method_48472(guiGraphics, cx.toFloat(), cy.toFloat(), baseSize.toFloat(), Vector3f(0f, 0f, 0f), flipRot, tiltRot, entity)
    }

    /**
     * Draws text 1.3 times larger, centred on cx. It translates to the centre, scales, then shifts
     * by half the unscaled width, so the shift is itself scaled and the text stays centred.
     */
    private fun drawBigTimer(guiGraphics: class_332, text: String, cx: Int, cy: Int, color: Int) {
        val pose = guiGraphics.method_51448()
        pose.method_22903()
        val scale = 1.3f
        val w = field_22793.method_1727(text)
        pose.method_46416(cx.toFloat(), cy.toFloat(), 0f)
        pose.method_22905(scale, scale, 1f)
        pose.method_46416(-w / 2f, 0f, 0f)
        guiGraphics.method_51433(field_22793, text, 0, 0, color, true)
        pose.method_22909()
    }

    private fun drawCentered(guiGraphics: class_332, text: String, cx: Int, cy: Int, color: Int) {
        val w = field_22793.method_1727(text)
        guiGraphics.method_51433(field_22793, text, cx - w / 2, cy, color, true)
    }

    /**
     * Text wider than maxWidth is shrunk to fit. For example, 80 pixels into 60 gives a 0.75
     * scale, drawn at -40 in scaled space so it stays centred on cx. Narrower text is drawn at
     * normal size.
     */
    private fun drawCenteredFit(guiGraphics: class_332, text: String, cx: Int, cy: Int, maxWidth: Int, color: Int) {
        val w = field_22793.method_1727(text)
        if (w > maxWidth && w != 0) {
            val scale = maxWidth.toFloat() / w
            val pose = guiGraphics.method_51448()
            pose.method_22903()
            pose.method_46416(cx.toFloat(), cy.toFloat(), 0f)
            pose.method_22905(scale, scale, 1f)
            guiGraphics.method_51433(field_22793, text, -w / 2, 0, color, true)
            pose.method_22909()
        } else {
            guiGraphics.method_51433(field_22793, text, cx - w / 2, cy, color, true)
        }
    }

    /**
     * Shows at most two units and drops leading zero units. For example, 3725 gives "1h 02m", 125
     * gives "2m 05s" and 7 gives "7s". Negative input shows "0s".
     */
    private fun formatTime(seconds: Long): String {
        val s = seconds.coerceAtLeast(0L)
        val h = s / 3600
        val m = (s % 3600) / 60
        val sec = s % 60
        return when {
            h > 0 -> "%dh %02dm".format(h, m)
            m > 0 -> "%dm %02ds".format(m, sec)
            else -> "%ds".format(sec)
        }
    }

    /**
     * Only a lowercase first character is upper-cased, and the rest of the string is left
     * untouched, so "bold" becomes "Bold".
     */
    private fun capitalize(s: String) = s.replaceFirstChar { if (it.isLowerCase()) it.uppercase() else it.toString() }

    /**
     * Looks up the species by its lower-cased name and uses its translated name. A failed lookup
     * or any exception falls back to the capitalised input, and blank input is returned as given.
     */
    private fun speciesName(species: String): String {
        if (species.isBlank()) return capitalize(species)
        return runCatching { PokemonSpecies.getByName(species.lowercase())?.translatedName?.string }
            .getOrNull() ?: capitalize(species)
    }

    /**
     * Gives the formatting prefix for the tooltip header per difficulty. Unknown difficulties get
     * a default prefix rather than none.
     */
    private fun diffColorCode(diff: String): String = when (diff) {
        "easy" -> "\u00a7a"
        "normal" -> "\u00a79"
        "medium" -> "\u00a76"
        "hard" -> "\u00a7c"
        else -> "\u00a7b"
    }

    /**
     * Left clicks on a tab switch tabs and send an open request for the new tab, whether or not
     * its data is cached. The cached entities are rebuilt from current state. Card clicks use the
     * hover index from the last frame, and any click over a card is consumed even when it does
     * nothing.
     */
    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0 && hoveredTab >= 0) {
            val newTab = if (hoveredTab == 0) Tab.HUNTS else Tab.BREEDS
            if (newTab != tab) {
                tab = newTab
                // Each branch sends ACTION_OPEN_HUNTS or ACTION_OPEN_BREEDS for the new tab with
                // an empty tier id.
                if (tab == Tab.HUNTS && huntsPayloadState == null) {
                    ClientPlayNetworking.send(HuntActionPayload("", HuntActionPayload.ACTION_OPEN_HUNTS))
                } else if (tab == Tab.BREEDS && breedPayloadState == null) {
                    ClientPlayNetworking.send(HuntActionPayload("", HuntActionPayload.ACTION_OPEN_BREEDS))
                } else {
                    val action = if (tab == Tab.HUNTS) HuntActionPayload.ACTION_OPEN_HUNTS else HuntActionPayload.ACTION_OPEN_BREEDS
                    ClientPlayNetworking.send(HuntActionPayload("", action))
                }
                // Rebuilds only the newly selected tab's entities, from whichever payload is held
                // now.
                if (tab == Tab.HUNTS) rebuildEntities() else rebuildBreedEntities()
            }
            return true
        }

        val idx = hoveredCard
        // Clicks that are not over a card fall through to the base handler.
        if (idx < 0) return super.method_25402(mouseX, mouseY, button)

        when (tab) {
            Tab.HUNTS -> {
                val payload = huntsPayloadState ?: return true
                if (idx >= payload.tiers.size) return true
                val tier = payload.tiers[idx]
                if (tier.state == OpenHuntsMenuPayload.STATE_LOCKED || tier.state == OpenHuntsMenuPayload.STATE_COOLDOWN) return true
                if (button != 0) return true
                // Sends the tier's difficulty string as its identifier. ACTIVE hunt tiers are
                // turned in and READY ones are activated.
                val action = if (tier.state == OpenHuntsMenuPayload.STATE_ACTIVE) HuntActionPayload.ACTION_TURN_IN else HuntActionPayload.ACTION_ACTIVATE
                ClientPlayNetworking.send(HuntActionPayload(tier.difficulty, action))
            }
            Tab.BREEDS -> {
                val payload = breedPayloadState ?: return true
                if (idx >= payload.tiers.size) return true
                val tier = payload.tiers[idx]
                if (tier.state == OpenBreedMenuPayload.STATE_LOCKED || tier.state == OpenBreedMenuPayload.STATE_COOLDOWN) return true // locked or on cooldown
                if (button != 0) return true
                // Breed tiers in any state other than READY or ACTIVE send nothing, but the click
                // is still consumed.
                if (tier.state == OpenBreedMenuPayload.STATE_READY) {
                    ClientPlayNetworking.send(HuntActionPayload(tier.difficulty, HuntActionPayload.ACTION_ACTIVATE_BREED))
                } else if (tier.state == OpenBreedMenuPayload.STATE_ACTIVE) {
                    ClientPlayNetworking.send(HuntActionPayload(tier.difficulty, HuntActionPayload.ACTION_TURN_IN_BREED))
                }
            }
        }
        return true
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Escape is handled here and consumed. Every other key goes to the base handler.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) { method_25419(); return true }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    /**
     * These let cardBounds and tabBounds results be destructured as (x, y, w, h). They are valid
     * only because those arrays always have four entries.
     */
    private operator fun IntArray.component1() = this[0]
    private operator fun IntArray.component2() = this[1]
    private operator fun IntArray.component3() = this[2]
    private operator fun IntArray.component4() = this[3]
}
