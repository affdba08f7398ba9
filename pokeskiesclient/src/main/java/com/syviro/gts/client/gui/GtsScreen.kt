/*
 * Draws a centred 320x220 trade-listing panel over a gradient backdrop and turns mouse clicks into
 * network payloads. The constructor and updatePayload hold one server page of listings. Tabs, type
 * filters, sort buttons, search modes and typing in the search box all reset to page 0 through
 * requestPage, which sends every filter field in one RequestGtsPagePayload. Buy and cancel clicks
 * only set pendingAction and modalListingId; the next render draws a confirmation overlay, and the
 * payload is sent only when its confirm button is clicked. Every bound is recomputed from
 * panelOrigin and effectiveSearchH, so drawing and hit-testing stay aligned while both use the
 * same helpers.
 */
package com.syviro.gts.client.gui

import com.syviro.gts.network.BuyGtsListingPayload
import com.syviro.gts.network.CancelListingPayload
import com.syviro.gts.network.OpenGtsPayload
import com.syviro.gts.network.RequestBankPagePayload
import com.syviro.gts.network.RequestGtsPagePayload
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_342
import net.minecraft.class_437
import org.lwjgl.glfw.GLFW

/**
 * The four constructor values are vars because updatePayload overwrites them with each server
 * reply. pageSize must be positive because totalPages divides by it. totalPages is a ceiling
 * division: 15 listings with pageSize 7 gives (15 + 6) / 7 = 3.
 */
@Environment(EnvType.CLIENT)
class GtsScreen(
    private var listings: List<OpenGtsPayload.ListingEntry>,
    private var totalListings: Int,
    private var currentPage: Int,
    private var pageSize: Int
) : class_437(class_2561.method_43470("GTS")) {
    /**
     * Sizes are in GUI pixels and are measured from the panel's top-left corner returned by
     * panelOrigin.
     */
    companion object {
        // Constants
        private const val PANEL_W = 320
        private const val PANEL_H = 220
        private const val TITLE_BAR_H = 16
        private const val TAB_H = 14
        private const val FILTER_H = 32
        private const val SEARCH_H = 14
        
        /**
         * Each pair is a button label and the key sent as searchMode. List order sets the
         * left-to-right button order and the index passed to searchModeButtonBounds.
         */
        private val SEARCH_MODES = listOf(
            "Tous" to "all",
            "Vend." to "seller",
            "PKM" to "pokemon",
            "OBJ" to "item"
        )
        private const val SEARCH_MODE_BTN_W = 26
        private const val SEARCH_MODE_BTN_SPACING = 1
        /**
         * 4 * 26 + 3 * 1 = 107 pixels. The factors 4 and 3 assume exactly four entries in
         * SEARCH_MODES.
         */
        private const val SEARCH_MODE_TOTAL_W = 4 * SEARCH_MODE_BTN_W + 3 * SEARCH_MODE_BTN_SPACING
        private const val ENTRY_H = 22
        /**
         * At most 7 entries are drawn, hovered or clicked, whatever the page size. 7 * 22 = 154
         * pixels of rows.
         */
        private const val ROWS = 7
        
        // Colors
        private const val BACKDROP_TOP = 0xCC000000.toInt()
        /**
         * Colours are 0xAARRGGBB literals. .toInt() is needed because any literal with alpha at
         * 0x80 or above is a Long; it wraps into a negative Int with the same bits.
         */
        private const val BACKDROP_BOTTOM = 0xDD000000.toInt()
        private const val PANEL_BG = 0xEE080C14.toInt()
        private const val TITLE_BG = 0xFF0A1020.toInt()
        private const val TAB_BG = 0xFF0F1728.toInt()
        private const val TAB_BG_ACTIVE = 0xFF1E4B7A.toInt()
        private const val FILTER_BG = 0xFF0D1820.toInt()
        private const val ENTRY_BG = 0xFF0E1A2B.toInt()
        private const val ENTRY_BG_HOVER = 0xFF14283F.toInt()
        private const val ENTRY_BORDER = 0xFF1A2A3A.toInt()
        private const val BTN_BG = 0xFF11263D.toInt()
        private const val BTN_BG_HOVER = 0xFF1A3A5A.toInt()
        private const val BTN_BG_ACTIVE = 0xFF1E4B7A.toInt()
        private const val TEXT_WHITE = 0xFFEAF4FF.toInt()
        private const val TEXT_DIM = 0xFF9BB3C7.toInt()
        private const val TEXT_PRICE = 0xFF7CFF9A.toInt()
        private const val TEXT_POKEMON = 0xFFFFD700.toInt()
        private const val TEXT_ITEM = 0xFFA0C8FF.toInt()
        private const val ACCENT = 0xFF00D4FF.toInt()
    }
    
    // Mode
    private var mode: ScreenMode = ScreenMode.BROWSE
    
    // Hover state
    private var hoveredSlot = -1
    
    // Filters & Pagination
    private val totalPages get() = (totalListings + pageSize - 1) / pageSize
    /**
     * No control in this screen changes priceMin or priceMax, so every request carries 0.0 and
     * Double.MAX_VALUE.
     */
    private var priceMin = 0.0
    private var priceMax = Double.MAX_VALUE
    private var searchQuery = ""
    /**
     * Must be one of "newest", "price_asc" or "price_desc" for a sort button to show as active.
     */
    private var sortBy = "newest"
    /**
     * Matches the keys "all", "pokemon" and "item" of the type filter buttons.
     */
    private var listingType = "all"
    /**
     * false selects the browse tab and true selects the own-listings tab. Both the highlight and
     * the request read it.
     */
    private var showOwnListings = false
    /**
     * Holds a key from SEARCH_MODES. It is still sent while the search bar is hidden.
     */
    private var searchMode = "all"

    // Search bar
    private var searchVisible = false
    /**
     * Showing the search bar inserts a 14-pixel row. This pushes the filter buttons and every
     * listing row down.
     */
    private val effectiveSearchH get() = if (searchVisible) SEARCH_H else 0
    /**
     * Example: with the search bar visible this is 14 + 18 = 32, and the first entry starts at py
     * + 16 + 14 + 32 + 2 = py + 64. With it hidden, the first entry starts at py + 48.
     */
    private val effectiveFilterH get() = effectiveSearchH + 18

    // Modal
    private var pendingAction: String? = null
    /**
     * Together with pendingAction, this describes the open modal. pendingAction is "buy", "cancel"
     * or null, and null means no modal. Both are always cleared together.
     */
    private var modalListingId: String? = null

    // Search field widget
    private var searchBox: class_342? = null

    override fun method_25421(): Boolean = false

    override fun method_57734(delta: Float) {
        // No-op, GTS uses custom backdrop
    }

    /**
     * The gradient drawn at the start of method_25394 takes the place of this background.
     */
    override fun method_52752(context: class_332) {
        // No-op, GTS uses custom backdrop
    }

    /**
     * Update the screen with new data from server
     */
    fun updatePayload(payload: OpenGtsPayload) {
        // Only data fields are replaced. Filters, search text, search visibility and any open
        // modal are kept. Rendering reads these fields each frame, so the new page shows on the
        // next draw.
        this.listings = payload.listings
        this.totalListings = payload.totalListings
        this.currentPage = payload.currentPage
        this.pageSize = payload.pageSize
    }

    /**
     * Initialize search box when opening
     */
    override fun method_25426() {
        // A new text field is built on each call. searchQuery and searchVisible are copied into
        // it, so the screen fields, not the widget, hold the search state.
        super.method_25426()
        val (px, py) = panelOrigin()

        // Search text field (always created, visibility toggled via the search button)
        val sx = px + 5; val sy = py + TITLE_BAR_H + TAB_H + 2
        // 320 - 10 - 107 - 4 = 199 pixels. The field spans px + 5 to px + 204, leaving a 4-pixel
        // gap before the mode buttons that start at px + 208.
        val sw = PANEL_W - 10 - SEARCH_MODE_TOTAL_W - 4
        val sb = class_342(field_22793, sx, sy, sw, 12, class_2561.method_43470(""))
        sb.method_1880(50)
        sb.method_47404(class_2561.method_43470("§7Rechercher..."))
        // Each text change updates searchQuery and sends a page-0 request, so typing sends one
        // request per change.
        sb.method_1863 { text ->
            searchQuery = text
            requestPage(0)
        }
        sb.method_1858(true)
        sb.method_1852(searchQuery)
        // The field is always created and only its visibility flag changes. The toggle handler
        // flips the same flag.
        sb.field_22764 = searchVisible
        searchBox = sb
        method_37063(sb)
    }
    
    /**
     * Get panel position
     */
    private fun panelOrigin(): IntArray {
        // Integer division centres the panel. For a 427-pixel-wide screen, x = (427 - 320) / 2 =
        // 53, and the odd pixel falls to the right.
        val x = (field_22789 - PANEL_W) / 2
        val y = (field_22790 - PANEL_H) / 2
        return intArrayOf(x, y)
    }
    
    /**
     * Get entry bounds at index
     */
    private fun entryBoundsByIndex(index: Int): IntArray {
        val (px, py) = panelOrigin()
        val sx = px + 5
        // Rows are stacked 22 pixels apart below the title bar, tab bar and filter area.
        val sy = py + TITLE_BAR_H + TAB_H + effectiveFilterH + index * ENTRY_H + 2
        // The height is 21, not 22, which leaves a 1-pixel gap between rows.
        return intArrayOf(sx, sy, PANEL_W - 10, ENTRY_H - 1)
    }
    
    /**
     * Get tab button bounds
     */
    private fun tabButtonBounds(index: Int): IntArray {
        val (px, py) = panelOrigin()
        val bw = 76
        val bh = TAB_H
        // startX = px + 84. Two 76-pixel tabs span px + 84 to px + 236, centred on the panel's
        // middle at px + 160.
        val startX = px + 160 - bw
        return intArrayOf(
            startX + index * bw,
            py + TITLE_BAR_H,
            bw,
            bh
        )
    }
    
    /**
     * Get filter button bounds
     */
    private fun filterButtonBounds(index: Int): IntArray {
        val (px, py) = panelOrigin()
        // Three 38-pixel buttons with 2-pixel gaps span px + 5 to px + 123 on the left of the
        // filter row.
        val bw = 38
        val bh = 12
        val spacing = 2
        val startX = px + 5
        // This shares its y with sortButtonBounds. Both drop by 14 pixels when the search bar is
        // shown.
        val by = py + TITLE_BAR_H + TAB_H + effectiveSearchH + 4
        return intArrayOf(
            startX + index * (bw + spacing),
            by,
            bw,
            bh
        )
    }
    
    /**
     * Get sort button bounds
     */
    private fun sortButtonBounds(index: Int): IntArray {
        val (px, py) = panelOrigin()
        val bw = 30
        val bh = 12
        val spacing = 2
        // 3 * 30 + 2 * 2 = 94. startX is px + 221, so the sort buttons end flush at px + 315.
        val totalW = 3 * bw + 2 * spacing
        val startX = px + PANEL_W - 5 - totalW
        val by = py + TITLE_BAR_H + TAB_H + effectiveSearchH + 4
        return intArrayOf(
            startX + index * (bw + spacing),
            by,
            bw,
            bh
        )
    }
    
    /**
     * Get action button bounds (Buy/Cancel)
     */
    private fun actionButtonBounds(listing: OpenGtsPayload.ListingEntry, index: Int): IntArray {
        // The button is right-aligned 3 pixels inside the entry. It is vertically centred with (21
        // - 12) / 2 = 4.
        val (sx, sy, sw, sh) = entryBoundsByIndex(index)
        val bw = 42
        val bh = 12
        val bx = sx + sw - bw - 3
        val by = sy + (sh - bh) / 2
        return intArrayOf(bx, by, bw, bh)
    }
    
    /**
     * Get footer button bounds
     */
    private fun footerButtonBounds(which: Int): IntArray {
        val (px, py) = panelOrigin()
        val by = py + PANEL_H - 14
        val bw = 18
        val bh = 12
        val pageTextW = 60
        val spacing = 6
        // totalW = 36 + 12 + 60 = 108, so startX = px + 106. The previous button is at px + 106
        // and the next button is at px + 106 + 18 + 6 + 60 + 6 = px + 196.
        val totalW = 2 * bw + 2 * spacing + pageTextW
        val startX = px + (PANEL_W - totalW) / 2
        
        return when (which) {
            0 -> intArrayOf(startX, by, bw, bh)
            else -> intArrayOf(startX + bw + spacing + pageTextW + spacing, by, bw, bh)
        }
    }
    
    /**
     * Compute the bounds of the page indicator text (for text placement)
     */
    private fun pageTextBounds(): IntArray {
        // These constants repeat those in footerButtonBounds. They must change together or the
        // page text will drift from its buttons.
        val (px, py) = panelOrigin()
        val by = py + PANEL_H - 14
        val bw = 18
        val pageTextW = 60
        val spacing = 6
        val totalW = 2 * bw + 2 * spacing + pageTextW
        val startX = px + (PANEL_W - totalW) / 2
        // Returns the 60-pixel slot between the two arrows, starting at px + 130.
        return intArrayOf(startX + bw + spacing, by, pageTextW, 12)
    }
    
    /**
     * Get bank button bounds (title bar, right side)
     */
    private fun bankButtonBounds(): IntArray {
        val (px, py) = panelOrigin()
        val bw = 60
        val bh = 12
        // Spans px + 256 to px + 316 and is vertically centred in the title bar with (16 - 12) / 2
        // = 2.
        val bx = px + PANEL_W - bw - 4
        val by = py + (TITLE_BAR_H - bh) / 2
        return intArrayOf(bx, by, bw, bh)
    }

    /**
     * Get search-toggle button bounds (title bar, left of the bank button)
     */
    private fun searchToggleButtonBounds(): IntArray {
        val (px, py) = panelOrigin()
        val bw = 60
        val bh = 12
        // Sits one button width plus a 4-pixel gap left of the bank button, at px + 192 to px +
        // 252.
        val bx = px + PANEL_W - bw - 4 - bw - 4
        val by = py + (TITLE_BAR_H - bh) / 2
        return intArrayOf(bx, by, bw, bh)
    }
    
    /**
     * Get icon bounds at index
     */
    private fun iconBoundsByIndex(index: Int): IntArray {
        val (sx, sy, _, _) = entryBoundsByIndex(index)
        // Matches the 16x16 icon drawn at sx + 3, sy + 3 in renderListings. The tooltip hit-test
        // uses this box.
        return intArrayOf(sx + 3, sy + 3, 16, 16)
    }

    /**
     * Get search mode button bounds (sub-row between tabs and filters)
     */
    private fun searchModeButtonBounds(index: Int): IntArray {
        val (px, py) = panelOrigin()
        val by = py + TITLE_BAR_H + TAB_H + 2
        // Button i starts at px + 208 + i * 27, so the four buttons fill px + 208 to px + 315 on
        // the same row as the search field.
        val bx = px + PANEL_W - 5 - SEARCH_MODE_TOTAL_W + index * (SEARCH_MODE_BTN_W + SEARCH_MODE_BTN_SPACING)
        return intArrayOf(bx, by, SEARCH_MODE_BTN_W, 12)
    }

    /**
     * Draw order sets stacking: later calls cover earlier ones. The modal comes last so it covers
     * everything, and the item tooltip is skipped while a modal is open.
     */
    override fun method_25394(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // Backdrop
        context.method_25296(0, 0, field_22789, field_22790, BACKDROP_TOP, BACKDROP_BOTTOM)

        // Panel
        val (px, py) = panelOrigin()
        context.method_25294(px, py, px + PANEL_W, py + PANEL_H, PANEL_BG)
        
        // Title bar
        renderTitle(context, px, py, mouseX, mouseY)
        
        // Tab bar
        renderTabs(context, px, py, mouseX, mouseY)
        
        // Filter bar
        renderFilters(context, px, py, mouseX, mouseY)
        
        // Let the search text field draw (visible only when toggled on)
        super.method_25394(context, mouseX, mouseY, delta)
        
        // Listing entries
        renderListings(context, mouseX, mouseY)
        
        // Footer
        renderFooter(context, px, py, mouseX, mouseY)

        // Modal overlay (on top of everything)
        if (pendingAction != null) {
            drawModalOverlay(context, px, py, mouseX, mouseY)
        } else {
            renderItemTooltip(context, mouseX, mouseY)
        }
    }

    // Item tooltip while the mouse is over the icon
    private fun renderItemTooltip(context: class_332, mouseX: Int, mouseY: Int) {
        // This hit-test excludes the right and bottom edges, unlike the inclusive ranges used
        // elsewhere. Only the first icon under the mouse gets a tooltip.
        val end = minOf(listings.size, ROWS)
        for (i in 0 until end) {
            val (ix, iy, iw, ih) = iconBoundsByIndex(i)
            if (mouseX < ix || mouseX >= ix + iw || mouseY < iy || mouseY >= iy + ih) continue

            val listing = listings[i]
            val tooltip = mutableListOf<class_2561>()

            // Item name (first line of the vanilla tooltip)
            val vanillaTooltip = class_437.method_25408(class_310.method_1551(), listing.itemStack)
            if (vanillaTooltip.isNotEmpty()) {
                tooltip.add(vanillaTooltip[0])
            }

            // Pokémon details (lines separated by \n)
            if (listing.isPokemon && listing.pokemonDetails.isNotEmpty()) {
                for (line in listing.pokemonDetails.split("\n")) {
                    tooltip.add(class_2561.method_43470(line))
                }
            }

            // Separator + seller + price
            tooltip.add(class_2561.method_43470(""))
            tooltip.add(class_2561.method_43470("§7Vendeur: §f${listing.sellerName}"))
            // %.0f rounds the price to a whole number, so 12.5 shows as 13. The $ right before %
            // is a literal, because % cannot start a Kotlin template.
            tooltip.add(class_2561.method_43470("§aPrix: §f$%.0f".format(listing.price)))

            context.method_51437(field_22793, tooltip, listing.itemStack.method_32347(), mouseX, mouseY)
            return
        }
    }
    
    /**
     * Render title bar with buttons
     */
    private fun renderTitle(context: class_332, px: Int, py: Int, mouseX: Int, mouseY: Int) {
        context.method_25294(px, py, px + PANEL_W, py + TITLE_BAR_H, TITLE_BG)
        
        // Title
        val title = "\u26a1 GTS"
        context.method_51433(field_22793, title, px + 6, py + 4, TEXT_WHITE, false)
        
        // Search toggle button
        val (sbx, sby, sbw, sbh) = searchToggleButtonBounds()
        // The ranges are inclusive, so the pixel just past the right or bottom edge still counts
        // as hovered.
        val sHovered = mouseX in sbx..sbx + sbw && mouseY in sby..sby + sbh
        // The active colour takes precedence while the search bar is shown, so hovering has no
        // visible effect then.
        val sBg = if (searchVisible) BTN_BG_ACTIVE else if (sHovered) BTN_BG_HOVER else BTN_BG
        context.method_25294(sbx, sby, sbx + sbw, sby + sbh, sBg)
        val sLabel = "Rechercher"
        val slw = field_22793.method_1727(sLabel)
        // With 8 as the text height, (12 - 8) / 2 = 2 centres the label vertically.
        context.method_51433(field_22793, sLabel, sbx + (sbw - slw) / 2, sby + (sbh - 8) / 2, ACCENT, true)

        // Bank button
        val (bx, by, bw, bh) = bankButtonBounds()
        val isHovered = mouseX in bx..bx + bw && mouseY in by..by + bh
        val bg = if (isHovered) BTN_BG_HOVER else BTN_BG
        context.method_25294(bx, by, bx + bw, by + bh, bg)
        val label = "Ma Banque"
        val lw = field_22793.method_1727(label)
        context.method_51433(field_22793, label, bx + (bw - lw) / 2, by + (bh - 8) / 2, ACCENT, true)
    }
    
    /**
     * Render tab bar
     */
    private fun renderTabs(context: class_332, px: Int, py: Int, mouseX: Int, mouseY: Int) {
        // Each pair is a tab label and the showOwnListings value it selects. The index matches
        // tabButtonBounds and the tabs list in method_25402.
        val labels = listOf("Parcourir" to false, "Mes annonces" to true)
        labels.forEachIndexed { i, (label, isOwn) ->
            val (bx, by, bw, bh) = tabButtonBounds(i)
            // mode is never reassigned in this screen, so the highlight in practice follows
            // showOwnListings alone.
            val isActive = showOwnListings == isOwn && mode == ScreenMode.BROWSE
            val isHovered = mouseX in bx..bx + bw && mouseY in by..by + bh
            val bg = if (isActive) BTN_BG_ACTIVE else if (isHovered) BTN_BG_HOVER else TAB_BG
            context.method_25294(bx, by, bx + bw, by + bh, bg)
            val txtColor = if (isActive) ACCENT else if (isHovered) ACCENT else TEXT_DIM
            val tw = field_22793.method_1727(label)
            context.method_51433(field_22793, label, bx + (bw - tw) / 2, by + (bh - 8) / 2, txtColor, false)
        }
    }
    
    /**
     * Render filter bar
     */
    private fun renderFilters(context: class_332, px: Int, py: Int, mouseX: Int, mouseY: Int) {
        // The background's height follows effectiveFilterH, so it is 32 pixels with the search bar
        // and 18 without.
        context.method_25294(px, py + TITLE_BAR_H + TAB_H, px + PANEL_W, py + TITLE_BAR_H + TAB_H + effectiveFilterH, FILTER_BG)

        // Search mode filter buttons (sub-row, only when visible)
        if (searchVisible) {
            SEARCH_MODES.forEachIndexed { i, (label, modeKey) ->
                val (bx, by, bw, bh) = searchModeButtonBounds(i)
                val isActive = searchMode == modeKey
                val isHovered = mouseX in bx..bx + bw && mouseY in by..by + bh
                val bg = if (isActive) BTN_BG_ACTIVE else if (isHovered) BTN_BG_HOVER else BTN_BG
                context.method_25294(bx, by, bx + bw, by + bh, bg)
                val txtColor = if (isActive) ACCENT else if (isHovered) ACCENT else TEXT_DIM
                val tw = field_22793.method_1727(label)
                context.method_51433(field_22793, label, bx + (bw - tw) / 2, by + 2, txtColor, true)
            }
        }

        // Type filter buttons
        val types = listOf("Tous" to "all", "PKM" to "pokemon", "OBJ" to "item")
        types.forEachIndexed { i, (label, type) ->
            val (bx, by, bw, bh) = filterButtonBounds(i)
            val isActive = listingType == type
            val isHovered = mouseX in bx..bx + bw && mouseY in by..by + bh
            val bg = if (isActive) BTN_BG_ACTIVE else if (isHovered) BTN_BG_HOVER else BTN_BG
            context.method_25294(bx, by, bx + bw, by + bh, bg)
            val txtColor = if (isActive) ACCENT else if (isHovered) ACCENT else TEXT_DIM
            val tw = field_22793.method_1727(label)
            context.method_51433(field_22793, label, bx + (bw - tw) / 2, by + 2, txtColor, true)
        }
        
        // Sort buttons
        val sorts = listOf("newest" to "Récent", "price_asc" to "↑Prix", "price_desc" to "↓Prix")
        sorts.forEachIndexed { i, (sortVal, label) ->
            val (bx, by, bw, bh) = sortButtonBounds(i)
            val isActive = sortBy == sortVal
            val isHovered = mouseX in bx..bx + bw && mouseY in by..by + bh
            val bg = if (isActive) BTN_BG_ACTIVE else if (isHovered) BTN_BG_HOVER else BTN_BG
            context.method_25294(bx, by, bx + bw, by + bh, bg)
            val txtColor = if (isActive) ACCENT else if (isHovered) ACCENT else TEXT_DIM
            val tw = field_22793.method_1727(label)
            context.method_51433(field_22793, label, bx + (bw - tw) / 2, by + 2, txtColor, true)
        }
    }
    
    /**
     * Render listing entries with slot backgrounds and item icons
     */
    private fun renderListings(context: class_332, mouseX: Int, mouseY: Int) {
        // Reset every frame and set again only if the mouse is over a drawn row.
        hoveredSlot = -1
        
        // Listings past index 6 are neither drawn nor clickable, even if the server sent more.
        val end = minOf(listings.size, ROWS)
        for (i in 0 until end) {
            val listing = listings[i]
            val (sx, sy, sw, sh) = entryBoundsByIndex(i)
            
            // Check hover
            val isHovered = mouseX in sx..sx + sw && mouseY in sy..sy + sh
            if (isHovered) hoveredSlot = i
            
            // Entry background
            val bgColor = if (isHovered) ENTRY_BG_HOVER else ENTRY_BG
            context.method_25294(sx, sy, sx + sw, sy + sh, ENTRY_BORDER)
            context.method_25294(sx + 1, sy + 1, sx + sw - 1, sy + sh - 1, bgColor)
            
            // Active highlight bar on hover
            if (isHovered) {
                context.method_25294(sx + 1, sy + 1, sx + sw - 1, sy + 2, ACCENT)
            }
            
            // Draw item icon
            context.method_51427(listing.itemStack, sx + 3, sy + 3)
            
            // Item name / description
            val name = listing.description.ifEmpty { listing.itemStack.method_7954().string }
            context.method_51433(field_22793, name.take(26), sx + 22, sy + 2, TEXT_WHITE, false)
            
            // Seller name and price
            val seller = listing.sellerName.take(10)
            val price = "$" + "%.0f".format(listing.price)
            context.method_51433(field_22793, "par: §f$seller", sx + 22, sy + 12, TEXT_DIM, false)
            context.method_51433(field_22793, price, sx + 88, sy + 12, TEXT_PRICE, false)
            
            // Time remaining
            val timeRemaining = formatTimeRemaining(listing.endTime)
            context.method_51433(field_22793, timeRemaining, sx + 138, sy + 12, TEXT_DIM, false)
            
            // Action buttons
            val (bx, by, bw, bh) = actionButtonBounds(listing, i)
            // The label depends on isOwner, the same flag that picks "cancel" or "buy" when the
            // button is clicked.
            val btnText = if (listing.isOwner) "Annuler" else "Acheter"
            val btnBg = if (mouseX in bx..bx + bw && mouseY in by..by + bh) BTN_BG_HOVER else BTN_BG
            context.method_25294(bx, by, bx + bw, by + bh, btnBg)
            val twBtn = field_22793.method_1727(btnText)
            context.method_51433(field_22793, btnText, bx + (bw - twBtn) / 2, by + 2, ACCENT, true)
        }
        
        // Drawn at a fixed py + 120 when the page holds no listings.
        if (listings.isEmpty()) {
            val (px, py) = panelOrigin()
            val emptyText = "Aucune annonce"
            val tw = field_22793.method_1727(emptyText)
            context.method_51433(field_22793, emptyText, px + (PANEL_W - tw) / 2, py + 120, TEXT_DIM, true)
        }
    }
    
    /**
     * Render footer with pagination
     */
    private fun renderFooter(context: class_332, px: Int, py: Int, mouseX: Int, mouseY: Int) {
        val (prevX, prevY, prevW, prevH) = footerButtonBounds(0)
        val (nextX, nextY, nextW, nextH) = footerButtonBounds(1)
        
        val prevHovered = mouseX in prevX..prevX + prevW && mouseY in prevY..prevY + prevH
        val nextHovered = mouseX in nextX..nextX + nextW && mouseY in nextY..nextY + nextH
        
        // The hover colour appears only when a previous page exists, matching the guard in the
        // click handler.
        val prevBg = if (prevHovered && currentPage > 0) BTN_BG_HOVER else BTN_BG
        // With no listings, totalPages is 0, so currentPage < -1 is false and the next arrow stays
        // dim.
        val nextBg = if (nextHovered && currentPage < totalPages - 1) BTN_BG_HOVER else BTN_BG
        
        context.method_25294(prevX, prevY, prevX + prevW, prevY + prevH, prevBg)
        val prevTw = field_22793.method_1727("◀")
        context.method_51433(field_22793, "◀", prevX + (prevW - prevTw) / 2, prevY + 2, 
            if (currentPage > 0) ACCENT else TEXT_DIM, false)
        
        context.method_25294(nextX, nextY, nextX + nextW, nextY + nextH, nextBg)
        val nextTw = field_22793.method_1727("▶")
        context.method_51433(field_22793, "▶", nextX + (nextW - nextTw) / 2, nextY + 2, 
            if (currentPage < totalPages - 1) ACCENT else TEXT_DIM, false)
        
        // maxOf keeps the text at "Page 1/1" instead of "Page 1/0" when totalListings is 0.
        val pageText = "Page ${currentPage + 1}/${maxOf(1, totalPages)}"
        val (ptX, ptY, ptW, _) = pageTextBounds()
        val pw = field_22793.method_1727(pageText)
        context.method_51433(field_22793, pageText, ptX + (ptW - pw) / 2, ptY + 2, TEXT_DIM, false)
    }
    
    /**
     * Draw modal confirmation dialog
     */
    private fun drawModalOverlay(context: class_332, px: Int, py: Int, mouseX: Int, mouseY: Int) {
        // Dims the whole screen, not just the panel, behind the dialog.
        context.method_25294(0, 0, field_22789, field_22790, 0xAA000000.toInt())

        val modalW = 250
        val modalH = 120
        // The dialog is centred on the screen. Its size and button layout are repeated in
        // method_25402 and must match there.
        val modalX = (field_22789 - modalW) / 2
        val modalY = (field_22790 - modalH) / 2

        context.method_25294(modalX, modalY, modalX + modalW, modalY + modalH, PANEL_BG)
        context.method_25294(modalX, modalY, modalX + modalW, modalY + 20, TITLE_BG)

        val title = when (pendingAction) {
            "buy" -> "Confirmer l'achat"
            "cancel" -> "Annuler l'annonce ?"
            else -> "Action"
        }
        val tw = field_22793.method_1727(title)
        context.method_51433(field_22793, title, modalX + (modalW - tw) / 2, modalY + 6, TEXT_WHITE, false)

        // The listing is looked up by id on each frame. If updatePayload has dropped it, the title
        // still shows but the message line is skipped.
        val listing = listings.find { it.id == modalListingId }
        if (listing != null) {
            val msg = when (pendingAction) {
                "buy" -> "Prix: $${"%.0f".format(listing.price)}"
                "cancel" -> "Cette action ne peut pas être annulée."
                else -> ""
            }
            val mw = field_22793.method_1727(msg)
            context.method_51433(field_22793, msg, modalX + (modalW - mw) / 2, modalY + 40, TEXT_DIM, false)
        }

        val btnW = 60; val btnH = 16; val spacing = 10
        val confirmX = modalX + (modalW - 2 * btnW - spacing) / 2
        val cancelX = confirmX + btnW + spacing
        val btnY = modalY + modalH - 30

        // These vertical bounds are inclusive, like the checks in method_25402, so the hover and
        // click areas match.
        val confirmHovered = mouseX in confirmX..confirmX + btnW && mouseY >= btnY && mouseY <= btnY + btnH
        val cancelHovered = mouseX in cancelX..cancelX + btnW && mouseY >= btnY && mouseY <= btnY + btnH
        context.method_25294(confirmX, btnY, confirmX + btnW, btnY + btnH, if (confirmHovered) BTN_BG_HOVER else BTN_BG)
        context.method_51433(field_22793, "Confirmer", confirmX + 2, btnY + 4, ACCENT, true)
        context.method_25294(cancelX, btnY, cancelX + btnW, btnY + btnH, if (cancelHovered) BTN_BG_HOVER else BTN_BG)
        context.method_51433(field_22793, "Annuler", cancelX + 8, btnY + 4, TEXT_DIM, true)
    }

    /**
     * Handle mouse clicks
     */
    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Only button 0 is handled. Other buttons return false without reaching any control.
        if (button != 0) return false
        
        // While a modal is open, every left click is consumed. Clicks outside its two buttons do
        // nothing, so nothing behind the dialog can fire.
        if (pendingAction != null) {
            val modalW = 250
            val modalH = 120
            val modalX = (field_22789 - modalW) / 2
            val modalY = (field_22790 - modalH) / 2
            val btnW = 60; val btnH = 16; val spacing = 10
            val confirmX = modalX + (modalW - 2 * btnW - spacing) / 2
            val cancelX = confirmX + btnW + spacing
            val btnY = modalY + modalH - 30

            if (mouseX in confirmX.toDouble()..(confirmX + btnW).toDouble() && mouseY >= btnY && mouseY <= btnY + btnH) {
                // The payload is sent before the modal state is cleared, because both confirm
                // methods read modalListingId.
                if (pendingAction == "buy") confirmBuy()
                else if (pendingAction == "cancel") confirmCancel()
                pendingAction = null
                modalListingId = null
                return true
            }
            if (mouseX in cancelX.toDouble()..(cancelX + btnW).toDouble() && mouseY >= btnY && mouseY <= btnY + btnH) {
                pendingAction = null
                modalListingId = null
                return true
            }
            return true
        }
        
        // Check bank button
        val (bnkX, bnkY, bnkW, bnkH) = bankButtonBounds()
        // Sends a request for bank page 0. It does not change any state on this screen.
        if (mouseX in bnkX.toDouble()..(bnkX + bnkW).toDouble() && mouseY in bnkY.toDouble()..(bnkY + bnkH).toDouble()) {
            ClientPlayNetworking.send(RequestBankPagePayload(0))
            return true
        }

        // Check search toggle button
        val (stX, stY, stW, stH) = searchToggleButtonBounds()
        // Hiding the bar while a query is set clears it and requests page 0 again. Hiding it with
        // an empty query sends nothing.
        if (mouseX in stX.toDouble()..(stX + stW).toDouble() && mouseY in stY.toDouble()..(stY + stH).toDouble()) {
            searchVisible = !searchVisible
            searchBox?.field_22764 = searchVisible
            if (!searchVisible && searchQuery.isNotEmpty()) {
                searchQuery = ""
                searchBox?.method_1852("")
                requestPage(0)
            }
            return true
        }

        // Check search mode buttons
        if (searchVisible) {
            // return true inside this inline lambda returns from method_25402 itself, ending the
            // click handling at the first matching button.
            SEARCH_MODES.forEachIndexed { i, (_, modeKey) ->
                val (bx, by, bw, bh) = searchModeButtonBounds(i)
                if (mouseX in bx.toDouble()..(bx + bw).toDouble() && mouseY in by.toDouble()..(by + bh).toDouble()) {
                    searchMode = modeKey
                    requestPage(0)
                    return true
                }
            }
        }
        
        // Check tabs
        val tabs = listOf(false, true)
        tabs.forEachIndexed { i, _ ->
            val (bx, by, bw, bh) = tabButtonBounds(i)
            if (mouseX in bx.toDouble()..(bx + bw).toDouble() && mouseY in by.toDouble()..(by + bh).toDouble()) {
                // The index selects false for the browse tab and true for the own-listings tab,
                // matching the order in renderTabs.
                showOwnListings = tabs[i]
                requestPage(0)
                return true
            }
        }
        
        // Check type filters
        val types = listOf("all", "pokemon", "item")
        types.forEachIndexed { i, _ ->
            val (bx, by, bw, bh) = filterButtonBounds(i)
            if (mouseX in bx.toDouble()..(bx + bw).toDouble() && mouseY in by.toDouble()..(by + bh).toDouble()) {
                // Any filter change resets to page 0, because the old page number may not exist
                // under the new filter.
                listingType = types[i]
                requestPage(0)
                return true
            }
        }
        
        // Check sort buttons
        val sorts = listOf("newest", "price_asc", "price_desc")
        sorts.forEachIndexed { i, _ ->
            val (bx, by, bw, bh) = sortButtonBounds(i)
            if (mouseX in bx.toDouble()..(bx + bw).toDouble() && mouseY in by.toDouble()..(by + bh).toDouble()) {
                sortBy = sorts[i]
                requestPage(0)
                return true
            }
        }
        
        // Check footer buttons
        val (prevX, prevY, prevW, prevH) = footerButtonBounds(0)
        val (nextX, nextY, nextW, nextH) = footerButtonBounds(1)
        
        if (mouseX in prevX.toDouble()..(prevX + prevW).toDouble() && mouseY in prevY.toDouble()..(prevY + prevH).toDouble()) {
            // The click is consumed even on the first page, so it does not fall through to the
            // search field.
            if (currentPage > 0) requestPage(currentPage - 1)
            return true
        }
        if (mouseX in nextX.toDouble()..(nextX + nextW).toDouble() && mouseY in nextY.toDouble()..(nextY + nextH).toDouble()) {
            // With 3 total pages, clicking moves only from page 0 or 1. Page 2 is the last.
            if (currentPage < totalPages - 1) requestPage(currentPage + 1)
            return true
        }
        
        // Check action buttons
        val end = minOf(listings.size, ROWS)
        // Only the first ROWS listings are tested, the same rows renderListings draws.
        for (i in 0 until end) {
            val (bx, by, bw, bh) = actionButtonBounds(listings[i], i)
            if (mouseX in bx.toDouble()..(bx + bw).toDouble() && mouseY in by.toDouble()..(by + bh).toDouble()) {
                // No payload is sent yet. The modal drawn on the next frame asks for confirmation
                // first.
                pendingAction = if (listings[i].isOwner) "cancel" else "buy"
                modalListingId = listings[i].id
                return true
            }
        }
        
        // Unhandled clicks reach the base class, which is how the search field gets focus.
        return super.method_25402(mouseX, mouseY, button)
    }

    /**
     * Confirm buy action (send packet)
     */
    private fun confirmBuy() {
        // Returns silently if no listing id is stored.
        val listingId = modalListingId ?: return
        System.out.println("[GTS] Buying listing: $listingId")
        ClientPlayNetworking.send(BuyGtsListingPayload(listingId))
    }
    
    /**
     * Confirm cancel action (send packet)
     */
    private fun confirmCancel() {
        val listingId = modalListingId ?: return
        System.out.println("[GTS] Cancelling listing: $listingId")
        ClientPlayNetworking.send(CancelListingPayload(listingId))
    }
    
    /**
     * Request a new page from server
     */
    private fun requestPage(page: Int) {
        // All filter state goes with every request, so the server gets the full query each time
        // and nothing is kept between requests.
        ClientPlayNetworking.send(RequestGtsPagePayload(
            page, priceMin, priceMax, searchQuery, sortBy, listingType, showOwnListings, searchMode
        ))
    }
    
    /**
     * Format time remaining until expiration
     * Negative end time = unlimited time
     */
    private fun formatTimeRemaining(endTime: Long): String {
        // A negative endTime means the listing never expires.
        if (endTime < 0) return "∞"
        
        val now = System.currentTimeMillis()
        val remaining = endTime - now
        
        if (remaining <= 0) return "Expired"
        
        // Example: 90,061,000 ms remaining gives 90,061 s, which is 25 hours, shown as "1d".
        // 3,000,000 ms gives 0 hours and 50 minutes, shown as "50m". Exactly 24 hours shows as
        // "24h", because the test is > 24.
        val hours = remaining / 1000 / 3600
        val minutes = (remaining / 1000 % 3600) / 60
        
        return when {
            hours > 24 -> "${hours / 24}d"
            hours > 0 -> "${hours}h"
            minutes > 0 -> "${minutes}m"
            else -> "< 1m"
        }
    }

    /**
     * Handle key press
     */
    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Escape is handled here and closes the screen before the base class sees the key.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            method_25419()
            return true
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    /**
     * Handle scroll
     */
    override fun method_25401(mouseX: Double, mouseY: Double, horizontalAmount: Double, verticalAmount: Double): Boolean {
        // Every scroll is consumed and ignored. Paging works only through the footer arrows.
        return true
    }
}
