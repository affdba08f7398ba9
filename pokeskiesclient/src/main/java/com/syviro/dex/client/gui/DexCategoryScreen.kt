/*
 * Shows one dex category sent by the server as a paged grid of cells, each drawing a live Pokémon
 * entity built from the entry's species, form, shiny flag and aspects. Entries are sorted once by
 * national dex number and name; a search query and a captured-only toggle then produce `visible`,
 * a list of entry indices that paging slices into pages of cols() × 5 cells. Each frame draws
 * backdrop, header, search box, grid, footer, hint and tooltip in that order; the grid and footer
 * record what lies under the mouse so the click and key handlers can act on it. Entities are built
 * once at setup, ticked every tick and replaced by null in the cache when ticking or drawing
 * throws. Going back sends a single back-to-main action to the server.
 */
package com.syviro.dex.client.gui

import com.cobblemon.mod.common.api.pokemon.PokemonProperties
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import com.mojang.blaze3d.systems.RenderSystem
import com.syviro.dex.network.DexActionPayload
import com.syviro.dex.network.OpenDexCategoryPayload
import java.io.PrintStream
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.math.min
import kotlin.math.sin
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_342
import net.minecraft.class_364
import net.minecraft.class_437
import net.minecraft.class_490
import org.joml.Quaternionf
import org.joml.Vector3f
import org.lwjgl.glfw.GLFW

/**
 * Grid view of the Pokémon in a dex category.
 *
 * Pokémon are rendered as live entities, so they look like in-game — correct
 * shapes, animations, shiny colors, etc.
 */
@Environment(EnvType.CLIENT)
class DexCategoryScreen(private val payload: OpenDexCategoryPayload) :
    class_437(class_2561.method_43470(payload.displayName)) {

    /**
     * Sorted once at construction by national dex number, then by lowercase display name; species
     * the registry does not know get Int.MAX_VALUE and fall to the end. The indices held in
     * visible, hoveredCell and the entities keys all point into this sorted list, not into
     * payload.entries.
     */
    private val entries = payload.entries
        .sortedWith(compareBy<OpenDexCategoryPayload.Entry>(
            { dexNumber(it.species) },
            { displayName(it.species).lowercase() }
        ))

    /** Indices into [entries] currently shown after applying the filters. */
    private var visible: List<Int> = entries.indices.toList()

    /**
     * Zero-based page into visible; recomputeVisible clamps it to 0..totalPages()-1 after every
     * filter change.
     */
    private var currentPage = 0
    /**
     * Index into entries (not into visible) of the cell under the mouse, or -1; renderGrid resets
     * and sets it each frame and renderTooltip reads it afterwards.
     */
    private var hoveredCell = -1
    /**
     * These four flags are written by renderFooter while drawing and read by the click handler, so
     * a click acts on the hit test of the most recent frame.
     */
    private var hoveredPrev = false
    private var hoveredNext = false
    private var hoveredBack = false
    private var hoveredFilter = false
    /**
     * When true, recomputeVisible drops every entry whose captured flag is false.
     */
    private var showOnlyCaptured = false
    /**
     * Null until setup has run; renderSearch and the key handler skip their search-box work while
     * it is null.
     */
    private var searchBox: class_342? = null
    /**
     * Held outside the box so that setup can put the previous query back into a newly built box.
     */
    private var searchQuery = ""

    companion object {
        // Color palette
        private const val BACKDROP_TOP = 0x05050a
        /**
         * Together with BACKDROP_TOP these gradient colours are RGB only; renderBackdrop adds the
         * alpha byte when drawing.
         */
        private const val BACKDROP_BOTTOM = 0x000000
        /**
         * RGB only; renderHeader ORs a pulsing alpha onto it for the glow behind the header.
         */
        private const val GLOW_CYAN = 0x00e0ff
        private const val ACCENT_BLUE = 0x00bfff

        /**
         * The following colours are full ARGB values; .toInt() is needed because hex literals
         * above 0x7FFFFFFF are Long in Kotlin.
         */
        private const val CELL_BG = 0xEE_081018.toInt()
        private const val CELL_BORDER = 0xFF_1a2a3a.toInt()
        private const val HEADER_BG = 0xEE_0a1520.toInt()
        private const val BTN_BG = 0xEE_0a1520.toInt()
        private const val TEXT_WHITE = 0xFF_eaf4ff.toInt()
        private const val TEXT_DIM = 0xFF_9bb3c7.toInt()
        /**
         * An alpha byte of 0x30 gives a faint wash that leaves the portrait visible underneath.
         */
        private const val HOVER_OVERLAY = 0x30_eaf4ff
        private const val SHINY_TINT = 0xFF_ffd23f.toInt()
        private const val LOCKED_BORDER = 0xFF_3a4453.toInt()
        private const val LOCKED_BG = 0xEE_0b121a.toInt()

        /** Backdrop behind a Pokémon that is NOT captured. */
        private const val LOCKED_PANEL = 0xFF_c2ccd6.toInt()
        private const val LOCKED_TEXT = 0xFF_8a97a4.toInt()

        /**
         * Cell size and spacing in pixels; cols() chooses only the number of columns, so every
         * page has exactly five rows.
         */
        private const val CELL_W = 42
        private const val CELL_H = 46
        private const val GAP = 4
        private const val ROWS_PER_PAGE = 5
        /**
         * Heights reserved for header and footer; gridOrigin uses them to centre the whole stack
         * vertically.
         */
        private const val HEADER_H = 40
        private const val FOOTER_H = 30

        private const val SEARCH_H = 16 // text-field height
        private const val SEARCH_ROW = 24 // space reserved above the grid for the search row

        /**
         * Maps the category colour name from the payload to an ARGB accent; accent() lowercases
         * the name first and uses ACCENT_BLUE for any name not listed.
         */
        private val COLOR_MAP = mapOf(
            "black" to 0xFF_555555.toInt(),
            "dark_blue" to 0xFF_0000aa.toInt(),
            "dark_green" to 0xFF_00aa00.toInt(),
            "dark_aqua" to 0xFF_00aaaa.toInt(),
            "dark_red" to 0xFF_aa0000.toInt(),
            "dark_purple" to 0xFF_aa00aa.toInt(),
            "gold" to 0xFF_ffaa00.toInt(),
            "gray" to 0xFF_aaaaaa.toInt(),
            "dark_gray" to 0xFF_555555.toInt(),
            "blue" to 0xFF_5555ff.toInt(),
            "green" to 0xFF_55ff55.toInt(),
            "aqua" to 0xFF_55ffff.toInt(),
            "red" to 0xFF_ff5555.toInt(),
            "light_purple" to 0xFF_ff55ff.toInt(),
            "yellow" to 0xFF_ffff55.toInt(),
            "white" to 0xFF_ffffff.toInt()
        )

        /**
         * Formats capturedAt for the tooltip as day/month/year followed by hours and minutes.
         */
        private val DATE_FMT = SimpleDateFormat("dd/MM/yyyy HH:mm")
    }

    override fun method_25421(): Boolean = false

    /**
     * Sets up the search box, applies the filters once, then builds a live entity for every entry
     * and caches it under that entry's index in entries.
     */
    override fun method_25426() {
        super.method_25426()

        // ── Search field ──
        val (sx, sy, sw, sh) = searchBounds()
        // The box is inset 2 pixels on each side within searchBounds, so the accent frame drawn by
        // renderSearch shows around it.
        val box = class_342(
            field_22793, sx + 2, sy + 2, sw - 4, sh - 4,
            class_2561.method_43470("Rechercher")
        )
        box.method_1880(30)
        box.method_47404(class_2561.method_43470("§7Rechercher (nom ou n°)…"))
        // Refills the box with the stored query, so a rebuilt box keeps what was typed before.
        box.method_1852(searchQuery)
        // Each text change stores the query, goes back to the first page and recomputes visible,
        // so the page count follows the new result set at once.
        box.method_1863 { txt ->
            searchQuery = txt
            currentPage = 0
            recomputeVisible()
        }
        method_37063(box)
        searchBox = box

        // Apply the filter once
        recomputeVisible()

        // Pre-populate entities so that the very first frame isn't empty
        val mc = class_310.method_1551()
        // Without a client world no entity can be created; returning here leaves the cache empty
        // and renderPokemon draws no portraits.
        val world = mc.field_1687 ?: return

        for ((idx, e) in entries.withIndex()) {
            // A blank species gets no cache entry at all, so renderPokemon returns early for that
            // index.
            if (e.species.isBlank()) continue
            try {
                // Build properties string including shiny, aspects AND form
                val sb = StringBuilder(e.species)
                // The string grows as space-separated key=value tokens after the species; e.g.
                // species "vulpix", shiny, form "Alola", aspects "a, b" gives "vulpix shiny=yes
                // form=Alola a=yes b=yes".
                if (e.shiny) sb.append(" shiny=yes")
                // Skip the default form
                if (e.form.isNotBlank() && e.form != "normal" && e.form != "Normal") {
                    sb.append(" form=").append(e.form)
                }
                if (e.aspects.isNotBlank()) {
                    // Aspects arrive as one comma-separated string; each trimmed, non-empty token
                    // becomes its own token=yes flag.
                    for (a in e.aspects.split(",")) {
                        val t = a.trim()
                        if (t.isNotEmpty()) sb.append(' ').append(t).append("=yes")
                    }
                }
                val propsString = sb.toString()
                
                // Parse the properties
                val props = PokemonProperties.parse(propsString)
                val entity = props.createEntity(world)
                
                // Keep only usable aspects from the built Pokémon
                val safe = mutableSetOf<String>()
                // Keeps the aspects the built Pokémon reports, leaving out blank ones and any
                // ending in "-".
                for (aspect in entity.pokemon.aspects) {
                    if (aspect.isNotBlank() && !aspect.endsWith("-")) {
                        safe.add(aspect)
                    }
                }
                
                // Explicitly add the form aspect if we have it
                if (e.form.isNotBlank() && !e.form.equals("normal", true)) {
                    // This forces the model to update
                    safe.add(e.form.lowercase().replace(" ", "_").replace("-", "_") + "_mode")
                    // This add and the one just before it use the form lowercased with spaces and
                    // hyphens turned into underscores, once with a "_mode" suffix and once
                    // without; e.g. form "Galar Zen" adds "galar_zen_mode" and "galar_zen".
                    safe.add(e.form.lowercase().replace(" ", "_").replace("-", "_"))
                }
                
                // Force the renderer to update
                entity.method_5841().method_12778(
                    PokemonEntity.ASPECTS,
                    safe
                )
                
                // Cached under its index in entries, the same key renderGrid passes to
                // renderPokemon.
                entities[idx] = entity
            } catch (ex: Exception) {
                // Any exception from parsing, building or the aspect update lands here; the
                // message goes to standard output and a second attempt uses the bare species
                // string with no shiny flag, form or aspects.
                println("[Cobbledex] Failed to build entity for ${e.species} (form=${e.form} aspects=${e.aspects}): ${ex.message}")
                // Fallback: try again with basic species without aspects
                try {
                    val props = PokemonProperties.parse(e.species)
                    entities[idx] = props.createEntity(world)
                } catch (_: Exception) {
                    // If even the bare species fails, a null value marks the index so
                    // renderPokemon skips it.
                    entities[idx] = null
                }
            }
        }
    }

    /** Cached live entities used by the preview renderer. */
    private val entities: MutableMap<Int, PokemonEntity?> = mutableMapOf()

    /** Global tick counter used for hover glow and idle animations. */
    private var ticks = 0

    /**
     * Counts ticks, which drive the backdrop fade, the glows and the rotation, and advances every
     * cached entity so its animations move; an entity whose tick throws is set to null and is
     * never ticked or drawn again.
     */
    override fun method_25393() {
        super.method_25393()
        ticks++

        // Tick entities so their animations update (blinking, floating, etc.)
        for ((idx, ent) in entities) {
            if (ent == null) continue
            try {
                ent.method_5773()
            } catch (_: Throwable) {
                // Entity may have been removed — drop it silently
                entities[idx] = null
            }
        }
    }

    // ----------------------------------------------------------------------

    private fun accent(): Int = COLOR_MAP[payload.color.lowercase()] ?: ACCENT_BLUE

    /**
     * Looks the species up by its lowercased name and uses the registry's translated name; if the
     * lookup throws, returns null or gives a blank name, falls back to the raw species with its
     * first character upper-cased, e.g. "bulbasaur" becomes "Bulbasaur".
     */
    private fun displayName(species: String): String {
        val translated = runCatching {
            PokemonSpecies.getByName(species.lowercase())?.translatedName?.string
        }.getOrNull()
        return if (!translated.isNullOrBlank()) translated
        else species.replaceFirstChar { it.uppercase() }
    }

    /** National dex number used as sort key; unknown species sort last. */
    private fun dexNumber(species: String): Int =
        runCatching { PokemonSpecies.getByName(species.lowercase())?.nationalPokedexNumber ?: Int.MAX_VALUE }
            .getOrDefault(Int.MAX_VALUE)

    /**
     * Fits as many columns as the width allows, kept between 3 and 9; e.g. a 400-pixel-wide screen
     * leaves 380, and (380 + 4) / 46 gives 8 columns.
     */
    private fun cols(): Int {
        val available = field_22789 - 20
        return ((available + GAP) / (CELL_W + GAP)).coerceIn(3, 9)
    }

    private fun itemsPerPage(): Int = cols() * ROWS_PER_PAGE
    /**
     * Ceiling division with a floor of one page, so an empty result still shows "Page 1/1"; e.g.
     * 81 visible entries with 8 columns (40 per page) give (81 + 39) / 40 = 3 pages.
     */
    private fun totalPages(): Int =
        kotlin.math.max(1, (visible.size + itemsPerPage() - 1) / itemsPerPage())

    /** Returns the screen position [x, y, width, height] of the grid bounding box. */
    private fun gridOrigin(): IntArray {
        val c = cols()
        // With 8 columns the grid is 8 × 42 + 7 × 4 = 364 pixels wide; its height is always 5 × 50
        // - 4 = 246.
        val gridW = c * CELL_W + (c - 1) * GAP
        val gridH = ROWS_PER_PAGE * (CELL_H + GAP) - GAP
        val x = (field_22789 - gridW) / 2
        // Centres the full stack of header, search row, grid, footer and a 20-pixel margin, then
        // moves down past the header, a 12-pixel gap and the search row; e.g. a 400-pixel-high
        // screen gives (400 - 360) / 2 + 40 + 12 + 24 = 96.
        val y = (field_22790 - (HEADER_H + SEARCH_ROW + gridH + FOOTER_H + 20)) / 2 + HEADER_H + 12 + SEARCH_ROW
        return intArrayOf(x, y, gridW, gridH)
    }

    /** Recomputes visible indices based on captured-filter and name search. */
    private fun recomputeVisible() {
        // The query is trimmed and lowercased once; a query made only of digits also enables an
        // exact dex-number match.
        val q = searchQuery.trim().lowercase()
        val numeric = q.isNotEmpty() && q.all { it.isDigit() }
        visible = entries.indices.filter { i ->
            val e = entries[i]
            // The captured filter is checked before any text match, so a search never brings back
            // entries the toggle hides.
            if (showOnlyCaptured && !e.captured) return@filter false
            if (q.isEmpty()) return@filter true
            // Match against translated name OR species key
            if (displayName(e.species).lowercase().contains(q)) return@filter true
            if (e.species.lowercase().contains(q)) return@filter true
            // If the query is purely numeric, match the dex number exactly
            if (numeric) {
                val n = dexNumber(e.species)
                // Numbers compare as strings without padding, so "25" matches dex 25 while "025"
                // matches nothing by number; unknown species never match this way.
                if (n != Int.MAX_VALUE && n.toString() == q) return@filter true
            }
            false
        }
        // Keep current page reachable after filter changes
        val tp = totalPages()
        // Clamping keeps currentPage valid when the result set shrinks, e.g. from page 3 of 3 down
        // to a single page.
        if (currentPage >= tp) currentPage = tp - 1
        if (currentPage < 0) currentPage = 0
    }

    /** Returns [x, y, w, h] of the search field. */
    private fun searchBounds(): IntArray {
        // Centres the field above the grid, at most 220 pixels wide and 2 pixels below the top of
        // the search row; e.g. gridW 364 gives w 220 and x = ox + 72.
        val (ox, oy, gridW) = gridOrigin()
        val w = kotlin.math.min(220, gridW)
        val x = ox + (gridW - w) / 2
        val y = oy - SEARCH_ROW + 2
        return intArrayOf(x, y, w, SEARCH_H)
    }

    /** Returns [x, y, w, h] for a single cell on the current page. */
    private fun cellBounds(visibleIndex: Int): IntArray {
        // visibleIndex is the position on the current page, not an entry index; e.g. with 8
        // columns position 10 is row 1, column 2, at (ox + 92, oy + 50).
        val c = cols()
        val (ox, oy) = gridOrigin()
        val col = visibleIndex % c
        val row = visibleIndex / c
        return intArrayOf(
            ox + col * (CELL_W + GAP),
            oy + row * (CELL_H + GAP),
            CELL_W,
            CELL_H
        )
    }

    // ----------------------------------------------------------------------

    override fun method_25394(guiGraphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        // The order sets layering and state: renderGrid must run before renderTooltip because it
        // sets hoveredCell, and the tooltip comes last so it sits above everything else.
        renderBackdrop(guiGraphics)
        renderHeader(guiGraphics)
        renderSearch(guiGraphics, mouseX, mouseY, partialTick)
        renderGrid(guiGraphics, mouseX, mouseY)
        renderFooter(guiGraphics, mouseX, mouseY)
        renderHint(guiGraphics)
        renderTooltip(guiGraphics, mouseX, mouseY)
    }

    private fun renderSearch(g: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        // Draws nothing until setup has created the box.
        val box = searchBox ?: return
        val (sx, sy, sw, sh) = searchBounds()
        val acc = accent()
        // An accent rectangle one pixel larger on each side, covered by the button background,
        // leaves a one-pixel accent frame around the box.
        g.method_25294(sx - 1, sy - 1, sx + sw + 1, sy + sh + 1, acc)
        g.method_25294(sx, sy, sx + sw, sy + sh, BTN_BG)
        box.method_25394(g, mouseX, mouseY, partialTick)
        // Small filter-count hint when a query is active
        if (searchQuery.isNotBlank()) {
            // The number shown is the size of visible, so it counts the captured toggle as well as
            // the query.
            val res = "§7${visible.size}"
            g.method_51433(field_22793, res, sx + sw + 6, sy + (sh - 8) / 2, TEXT_DIM, false)
        }
    }

    private fun renderHint(g: class_332) {
        val (ox, oy, gridW, gridH) = gridOrigin()
        val hint = "§8Échap / Retour arrière: retour au menu"
        val hw = field_22793.method_1727(hint)
        // Centred on the grid below the footer, at oy + gridH + FOOTER_H + 4.
        g.method_51433(field_22793, hint, ox + (gridW - hw) / 2, oy + gridH + FOOTER_H + 4, TEXT_DIM, true)
    }

    // ── Background ──────────────────────────────────────────────────

    private fun renderBackdrop(g: class_332) {
        // Fade in the backdrop over ~0.4s so the scene appears less abruptly
        val fade = kotlin.math.min(1f, ticks / 8f)
        // Alpha climbs from 0 to 235 over the first 8 ticks, e.g. at tick 4 fade is 0.5 and alpha
        // 117, then stays at 235, never fully opaque.
        val a = (fade * 235).toInt().coerceIn(0, 255)
        val top = (a shl 24) or BACKDROP_TOP
        val bot = (a shl 24) or BACKDROP_BOTTOM
        g.method_25296(0, 0, field_22789, field_22790, top, bot)
    }

    // ── Header (title + % bar + counters) ───────────────────────────

    private fun renderHeader(g: class_332) {
        val (ox, oy, gridW) = gridOrigin()
        // The header sits above the search row with a 6-pixel gap, so it moves with gridOrigin.
        val hy = oy - HEADER_H - 6 - SEARCH_ROW
        val acc = accent()

        // Soft glow backdrop
        val pulse = (0.75f + 0.25f * sin(ticks * 0.08)).toFloat()
        // The pulse swings between 0.5 and 1.0, so the glow alpha moves between 27 and 55.
        val glowA = (55 * pulse).toInt().coerceIn(0, 120)
        g.method_25294(ox - 3, hy - 3, ox + gridW + 3, hy + HEADER_H + 3, (glowA shl 24) or GLOW_CYAN)

        // Header panel
        g.method_25294(ox, hy, ox + gridW, hy + HEADER_H, HEADER_BG)
        // Top accent strip
        g.method_25294(ox, hy, ox + gridW, hy + 2, acc)
        // Bottom subtle border
        g.method_25294(ox, hy + HEADER_H - 1, ox + gridW, hy + HEADER_H, 0x99000000.toInt() or (acc and 0x00FFFFFF))

        // Title (left-aligned)
        val title = "§l" + payload.displayName
        // The bold title's width positions the completion bar, which starts 16 pixels after it.
        val tw = field_22793.method_1727(title)
        g.method_51433(field_22793, title, ox + 12, hy + 8, TEXT_WHITE, true)

        // Counter + completion bar
        val countStr = if (payload.totalKnown) {
            "${payload.captured}/${payload.total}  •  ${payload.completion}%"
        } else {
            "${payload.captured} capturés"
        }
        g.method_51433(field_22793, countStr, ox + 12, hy + 22, TEXT_DIM, false)

        // The bar is drawn only when the total is known and more than 10 pixels remain between the
        // title and the right padding.
        if (payload.totalKnown) {
            val barX = ox + 12 + tw + 16
            val barMaxEnd = ox + gridW - 12
            val barW = (barMaxEnd - barX).coerceAtLeast(0)
            if (barW > 10) {
                val barY = hy + 12
                g.method_25294(barX, barY, barX + barW, barY + 6, CELL_BORDER)
                // Fill is proportional to the completion percent, e.g. a 200-pixel bar at 37%
                // fills 74 pixels; the clamp keeps values outside 0..100 within the bar.
                val fill = (barW * payload.completion / 100).coerceIn(0, barW)
                g.method_25294(barX, barY, barX + fill, barY + 6, 0xFF_55ff55.toInt())
            }
        }
    }

    // ── Grid rendering (cells + portraits) ──────────────────────────

    private fun renderGrid(g: class_332, mouseX: Int, mouseY: Int) {
        // Cleared first so no tooltip shows when the mouse is over no cell on this page.
        hoveredCell = -1
        val ipp = itemsPerPage()
        val startIndex = currentPage * ipp
        // The page is a slice of visible; the last page may hold fewer cells than itemsPerPage.
        val endIndex = min(visible.size, startIndex + ipp)

        for (vi in startIndex until endIndex) {
            val i = visible[vi]
            val vis = vi - startIndex            // 0..ipp-1, used by cellBounds
            val (cx, cy, w, h) = cellBounds(vis)
            // Both ranges include cx + w and cy + h.
            val hovered = mouseX in cx..(cx + w) && mouseY in cy..(cy + h)
            // Stores the entry index so renderTooltip can read the entry directly.
            if (hovered) hoveredCell = i

            val entry = entries[i]
            // Get the border color based on state
            val border = when {
                // Uncaptured takes precedence over shiny, so a shiny entry that is not captured
                // still gets the locked border.
                !entry.captured -> LOCKED_BORDER
                entry.shiny -> SHINY_TINT
                else -> CELL_BORDER
            }

            // Hover glow (pulsing colored border outside the cell)
            if (hovered) {
                // A faster pulse than the header's: 0.6 to 1.0 times 80 gives a glow alpha between
                // 48 and 80.
                val pulse = (0.8f + 0.2f * sin(ticks * 0.25)).toFloat()
                val glow = (80 * pulse).toInt().coerceIn(0, 160)
                val glowColor = when {
                    !entry.captured -> 0x8a97a4
                    entry.shiny -> 0xffd23f
                    else -> 0x00e0ff
                }
                g.method_25294(cx - 2, cy - 2, cx + w + 2, cy + h + 2, (glow shl 24) or glowColor)
            }

            // Cell body + border
            g.method_25294(cx, cy, cx + w, cy + h, if (entry.captured) CELL_BG else LOCKED_BG)
            // Four one-pixel strips along the edges form the border over the filled body.
            g.method_25294(cx, cy, cx + w, cy + 1, border)
            g.method_25294(cx, cy + h - 1, cx + w, cy + h, border)
            g.method_25294(cx, cy, cx + 1, cy + h, border)
            g.method_25294(cx + w - 1, cy, cx + w, cy + h, border)

            // Portrait area (leaving room for the name)
            val pokemonAreaTop = cy + 2
            // The portrait area ends 11 pixels above the bottom, leaving room for the name drawn
            // at cy + h - 10.
            val pokemonAreaBot = cy + h - 11
            val pokemonCenterY = (pokemonAreaTop + pokemonAreaBot) / 2

            // Locked Pokémon get a light backdrop so the black silhouette
            // stays readable.
            if (!entry.captured) {
                g.method_25294(cx + 1, pokemonAreaTop, cx + w - 1, pokemonAreaBot, LOCKED_PANEL)
            }

            // Scissor to keep the model inside the panel
            g.method_44379(cx + 1, pokemonAreaTop, cx + w - 1, pokemonAreaBot)
            // The model anchor sits 9 pixels below the portrait centre; the clip set just above
            // keeps it inside the panel and is ended right after.
            renderPokemon(g, i, cx + w / 2, pokemonCenterY + 9, entry.captured)
            g.method_44380()

            // Shiny sparkle overlay (only when unlocked)
            if (entry.captured && entry.shiny) {
                g.method_51433(field_22793, "§6✦", cx + w - 8, cy + 2, SHINY_TINT, false)
            }

            // Name — fitted to cell width, shortened if needed. "???" when locked.
            val shortName = if (entry.captured) displayName(entry.species) else "???"
            val nameW = field_22793.method_1727(shortName)
            val nameColor = when {
                !entry.captured -> LOCKED_TEXT
                entry.shiny -> SHINY_TINT
                else -> TEXT_DIM
            }
            // Names wider than w - 4 (38 pixels) are cut to their first five characters plus "..";
            // the x position is then computed as if the text were 38 pixels wide, so it starts at
            // cx + 2.
            val nameText = if (nameW <= w - 4) shortName else shortName.take(5) + ".."
            g.method_51433(
                field_22793, nameText,
                cx + (w - min(nameW, w - 4)) / 2,
                cy + h - 10,
                nameColor, false
            )

            // Translucent overlay on hover (keeps the portrait readable)
            if (hovered) {
                // Drawn last in the cell so it covers both portrait and name.
                g.method_25294(cx + 1, cy + 1, cx + w - 1, cy + h - 1, HOVER_OVERLAY)
            }
        }
    }

    // ── Footer (back / pagination / filter) ─────────────────────────

    private fun renderFooter(g: class_332, mouseX: Int, mouseY: Int) {
        val (ox, oy, gridW, gridH) = gridOrigin()
        // The footer row starts 10 pixels below the grid, inside the FOOTER_H space that
        // gridOrigin reserves.
        val fy = oy + gridH + 10
        val acc = accent()

        // Layout: Back (left)  |  Prev · page · Next  |  Filter
        val backW = 80
        val navW = 80
        val filterW = 74
        val h = 20
        val gap = 10
        val filterGap = 14

        // ── Back button (left edge of grid) ──
        val backX = ox
        // The hover flags written here are what the click handler reads on the next click.
        hoveredBack = mouseX in backX..(backX + backW) && mouseY in fy..(fy + h)
        renderButton(g, backX, fy, backW, h, "§e← Retour", hoveredBack, 0xFF_ffaa00.toInt())

        // ── Pagination (centered) ──
        val pageStr = "Page ${currentPage + 1}/${totalPages()}"
        val pw = field_22793.method_1727(pageStr)
        // The center "zone" is wide enough to hold the page label
        val pageZone = kotlin.math.max(pw + 8, 56)
        // The prev, page, next and filter group is 268 pixels plus the page zone, which is at
        // least 56; e.g. a 50-pixel label gives a 58-pixel zone and a 326-pixel group.
        val groupW = navW + gap + pageZone + gap + navW + filterGap + filterW
        // The group is centred under the grid but never starts left of backX + backW + gap, so it
        // cannot overlap the back button.
        val groupX = kotlin.math.max(ox + (gridW - groupW) / 2, backX + backW + gap)

        val prevX = groupX
        val hasPrev = currentPage > 0
        // A disabled button never reports hover, so it gets no glow and a click on it is passed on
        // to super.
        hoveredPrev = hasPrev && mouseX in prevX..(prevX + navW) && mouseY in fy..(fy + h)
        renderButton(g, prevX, fy, navW, h,
            if (hasPrev) "§f← Préc." else "§8← Préc.", hoveredPrev, if (hasPrev) acc else TEXT_DIM)

        // The page label is centred within its zone.
        val pageX = prevX + navW + gap + (pageZone - pw) / 2
        g.method_51433(field_22793, pageStr, pageX, fy + 6, TEXT_WHITE, true)

        val nextX = prevX + navW + gap + pageZone + gap
        val hasNext = currentPage < totalPages() - 1
        hoveredNext = hasNext && mouseX in nextX..(nextX + navW) && mouseY in fy..(fy + h)
        renderButton(g, nextX, fy, navW, h,
            if (hasNext) "§fSuiv. →" else "§8Suiv. →", hoveredNext, if (hasNext) acc else TEXT_DIM)

        // ── Filter toggle (right of the pagination) ──
        val filterX = nextX + navW + filterGap
        // The filter toggle is always active, whatever the page.
        hoveredFilter = mouseX in filterX..(filterX + filterW) && mouseY in fy..(fy + h)
        val filterLabel = if (showOnlyCaptured) "§a✔ Obtenus" else "§7Obtenus"
        val filterAccent = if (showOnlyCaptured) 0xFF_55ff55.toInt() else TEXT_DIM
        renderButton(g, filterX, fy, filterW, h, filterLabel, hoveredFilter, filterAccent)
    }

    /**
     * Draws an optional glow in the accent's RGB with a pulsing alpha between 48 and 80, then the
     * fill, a one-pixel accent border and centred shadowed text.
     */
    private fun renderButton(
        g: class_332, x: Int, y: Int, w: Int, h: Int,
        text: String, hovered: Boolean, accent: Int
    ) {
        if (hovered) {
            val pulse = (0.8f + 0.2f * sin(ticks * 0.25)).toFloat()
            val glow = (80 * pulse).toInt().coerceIn(0, 160)
            g.method_25294(x - 2, y - 2, x + w + 2, y + h + 2, (glow shl 24) or (accent and 0x00FFFFFF))
        }
        g.method_25294(x, y, x + w, y + h, BTN_BG)
        g.method_25294(x, y, x + w, y + 1, accent)
        g.method_25294(x, y + h - 1, x + w, y + h, accent)
        g.method_25294(x, y, x + 1, y + h, accent)
        g.method_25294(x + w - 1, y, x + w, y + h, accent)
        val tw = field_22793.method_1727(text)
        g.method_51433(field_22793, text, x + (w - tw) / 2, y + (h - 8) / 2, TEXT_WHITE, true)
    }

    // ── Pokemon renderer ────────────────────────────────────────────

    private fun renderPokemon(g: class_332, index: Int, cx: Int, cy: Int, captured: Boolean) {
        // Blank species, failed builds, entities dropped after an error and the no-world case all
        // end here without a portrait.
        val entity = entities[index] ?: return

        // Scale to fit the cell, inversely to the entity's largest dimension
        val size = kotlin.math.max(entity.method_17681(), entity.method_17682())
        // Larger models draw smaller: a largest dimension of 2.0 gives 10 / 2 = 5, 0.5 gives 20
        // clamped to 14, and anything under 0.1 uses scale 1.
        val baseSize = if (size < 0.1f) 1 else (10f / size).toInt().coerceIn(4, 14)

        // Rotate slowly only when captured (gives life to the preview).
        val rotY = if (captured) (ticks * 1.5f + index * 17f) % 360f else 0f
        // The angle grows 1.5 degrees per tick and each index adds 17 degrees so neighbouring
        // cells turn out of step; e.g. index 3 at tick 10 faces 15 + 51 = 66 degrees, while locked
        // entries stay at 0.
        entity.field_6283 = rotY
        entity.method_5847(rotY)
        entity.method_36457(0f)
        entity.field_6220 = rotY

        // Turns the model 180 degrees about Z and multiplies in the 15-degree X tilt; the tilt is
        // also passed separately to the draw call.
        val flipRot = Quaternionf().rotateZ(Math.PI.toFloat())
        val tiltRot = Quaternionf().rotateX((15f * (Math.PI.toFloat() / 180f)))
        flipRot.mul(tiltRot)

        // Reset the shader color before drawing the entity.
        if (captured) {
            RenderSystem.setShaderColor(1f, 1f, 1f, 1f)
        } else {
            // Locked Pokémon: fully black silhouette.
            RenderSystem.setShaderColor(0f, 0f, 0f, 1f)
        }

        // Filter stderr during rendering to suppress noisy renderer output.
        val origErr = System.err
        // System.err is swapped for a filtering stream only around the draw call and restored in
        // finally even when drawing throws.
        val filtered = PrintStream(PoserErrorFilterStream(origErr), true)
        System.setErr(filtered)
        try {
            class_490.method_48472(
                g, cx.toFloat(), cy.toFloat(), baseSize.toFloat(),
                Vector3f(0f, 0f, 0f),  // Pivot at model origin for upright centering
                flipRot, tiltRot,
                entity
            )
        } catch (_: Throwable) {
            // If rendering fails for some reason, purge the broken entity from the cache
            entities[index] = null
        } finally {
            System.setErr(origErr)
        }

        // Resets the black shader colour so the sparkle, name and overlay drawn afterwards use
        // normal colours; captured entries already set it to white.
        if (!captured) {
            RenderSystem.setShaderColor(1f, 1f, 1f, 1f)
        }
    }

    // ── Tooltip ─────────────────────────────────────────────────────

    private fun renderTooltip(g: class_332, mouseX: Int, mouseY: Int) {
        // A hoveredCell of -1 falls outside the range and leaves without a tooltip.
        val i = hoveredCell
        if (i !in entries.indices) return
        val e = entries[i]

        val lines = mutableListOf<class_2561>()
        // Uncaptured entries show only a placeholder and a status line, with no species details.
        if (!e.captured) {
            lines += class_2561.method_43470("§8§l???")
            lines += class_2561.method_43470("§7Non capturé")
            g.method_51434(field_22793, lines, mouseX, mouseY)
            return
        }
        val name = (if (e.shiny) "§6" else "§f") + displayName(e.species)
        lines += class_2561.method_43470(name)
        if (e.form.isNotBlank() && e.form != "normal" && e.form != "Normal")
            lines += class_2561.method_43470("§7Forme: §f" + e.form)
        if (e.aspects.isNotBlank())
            lines += class_2561.method_43470("§7Aspects: §b" + e.aspects)
        if (e.shiny) lines += class_2561.method_43470("§6✦ Shiny")
        // capturedAt is read as milliseconds since the epoch.
        lines += class_2561.method_43470("§8" + DATE_FMT.format(Date(e.capturedAt)))
        g.method_51434(field_22793, lines, mouseX, mouseY)
    }

    // ── Input ───────────────────────────────────────────────────────

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Checks run in a fixed order: back, filter, previous, next; each uses hover flags from
        // the last frame, and the filter toggle resets to page 0 before recomputing.
        if (hoveredBack) { backToMain(); return true }
        if (hoveredFilter) {
            showOnlyCaptured = !showOnlyCaptured
            currentPage = 0
            recomputeVisible()
            return true
        }
        if (hoveredPrev && currentPage > 0) { currentPage--; return true }
        if (hoveredNext && currentPage < totalPages() - 1) { currentPage++; return true }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25401(mouseX: Double, mouseY: Double, hScroll: Double, vScroll: Double): Boolean {
        // Scrolling up goes to the previous page and down to the next; the event is reported as
        // handled even at the first or last page.
        if (vScroll > 0 && currentPage > 0) currentPage--
        else if (vScroll < 0 && currentPage < totalPages() - 1) currentPage++
        return true
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Give the search field priority when it's focused — escape only unfocuses it.
        val box = searchBox
        // While the search box has focus every key is consumed here: Escape and both Enter keys
        // only remove focus and all others go to the box, so Backspace edits the query instead of
        // leaving the screen.
        if (box != null && box.method_25370()) {
            when (keyCode) {
                GLFW.GLFW_KEY_ESCAPE, GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> {
                    box.method_25365(false)
                    return true
                }
                else -> {
                    // Forward navigation/editing keys to the text field
                    box.method_25404(keyCode, scanCode, modifiers)
                    return true
                }
            }
        }
        // Without focus, Escape and Backspace both go back, and the arrow keys change page within
        // range.
        return when (keyCode) {
            GLFW.GLFW_KEY_ESCAPE, GLFW.GLFW_KEY_BACKSPACE -> { backToMain(); true }
            GLFW.GLFW_KEY_RIGHT -> { if (currentPage < totalPages() - 1) currentPage++; true }
            GLFW.GLFW_KEY_LEFT -> { if (currentPage > 0) currentPage--; true }
            else -> super.method_25404(keyCode, scanCode, modifiers)
        }
    }

    /**
     * Sends [DexActionPayload.ACTION_BACK_MAIN] to the server (only once per
     * screen) to go back to the main menu, then closes this screen.
     */
    private var backSent = false
    /**
     * backSent blocks a second send if backToMain runs twice on this screen, e.g. a key press and
     * then a click.
     */
    private fun backToMain() {
        if (!backSent) {
            backSent = true
            ClientPlayNetworking.send(DexActionPayload(DexActionPayload.ACTION_BACK_MAIN, "", 0))
        }
        method_25419()
    }
}
