package com.syviro.skin.client.gui

import com.cobblemon.mod.common.api.pokemon.PokemonProperties
import com.cobblemon.mod.common.client.entity.PokemonClientDelegate
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import com.cobblemon.mod.common.pokemon.Species
import java.util.HashMap
import java.util.Locale
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2338
import net.minecraft.class_2960
import net.minecraft.class_310

/**
 * State of the lookup GUI: the list of aspects/tags, and the species that match the
 * selected tag.
 */
@Environment(EnvType.CLIENT)
class LookupData(
    val targetEntityId: Int?,
    val targetPos: class_2338?,
    val allAspects: List<String>
) {
    /** A lookup entry: a species rendered with a set of aspects. */
    @Environment(EnvType.CLIENT)
    class Entry(
        val species: Species,
        /** Aspects to render on the entity. */
        val renderAspects: Set<String>
    ) {
        val id: class_2960 get() = species.resourceIdentifier
        val dex: Int get() = species.nationalPokedexNumber
        val name: String get() = species.translatedName.string
        /**
         * Zero-padded to four digits, e.g. dex 25 gives "#0025".
         */
        val dexLabel: String get() = "#%04d".format(dex)
    }

    /** Display mode: grid or list. */
    @Environment(EnvType.CLIENT)
    enum class ViewMode { GRID, LIST }

    /** Tag currently browsed (or "shiny"). */
    var currentAspect: String = ""
        private set

    /** Current view mode. */
    var viewMode: ViewMode = ViewMode.GRID
        private set

    /** Current search, shared between grid and list. */
    private var searchQuery: String = ""
    val search: String get() = searchQuery

    /**
     * Selection returns to 0 so it stays within the new filtered list. When that list is empty,
     * current() returns null.
     */
    fun setSearch(query: String) { searchQuery = query; selectedIndex = 0; applyFilter() }

    fun toggleView() { viewMode = if (viewMode == ViewMode.GRID) ViewMode.LIST else ViewMode.GRID }

    /** All the entries found for the selected tag. */
    private var all: List<Entry> = emptyList()

    /** List actually displayed (i.e. all, filtered by the search if any). */
    private var filteredList: List<Entry> = emptyList()
    val filtered: List<Entry> get() = filteredList

    /** Index of the entry currently selected, relative to [filtered]. */
    var selectedIndex: Int = 0

    /** Loads a new tag. */
    fun setAspect(aspect: String) {
        currentAspect = aspect
        all = AspectIndex.entriesForAspect(aspect)
        // Entry does not override equals, so keys match by identity. Only the instances held in
        // `all` can hit this cache, which is why it is emptied here.
        entities.clear()
        searchQuery = ""
        selectedIndex = 0
        applyFilter()
    }

    fun current(): Entry? = filteredList.getOrNull(selectedIndex)
    /**
     * Wraps around: next from the last index goes to 0, and prev from 0 goes to size - 1.
     */
    fun next() { if (filteredList.isNotEmpty()) selectedIndex = (selectedIndex + 1).mod(filteredList.size) }
    fun prev() { if (filteredList.isNotEmpty()) selectedIndex = (selectedIndex - 1).mod(filteredList.size) }

    // --- Preview entities ---
    // One entity per Entry (species + aspects), created on the fly from a PokemonProperties string.

    private val entities = HashMap<Entry, PokemonEntity?>()

    /**
     * Returns the entity of an Entry, creating it if necessary. Key = the Entry itself (not just
     * the species), so two different combinations of the same species do not mix.
     */
    fun entity(e: Entry): PokemonEntity? {
        // Uses key presence rather than a null check, so a failed creation (stored as null) is not
        // retried every frame.
        if (e in entities) return entities[e]
        // With no level the entry caches null too. It has no model until setAspect clears the
        // cache.
        val level = class_310.method_1551().field_1687
        val created = if (level == null) null else try {
            // Built from the species identifier, plus one `<aspect>=true` per render aspect.
            val string = "species=\"${e.species.resourceIdentifier}\"" +
                e.renderAspects.joinToString(separator = "") {
                    // Example: renderAspects {"alola"} appends " alola=true".
                    if (it == AspectIndex.SHINY) " shiny=true" else " $it=true"
                }
            PokemonProperties.parse(string).createEntity(level).also { entity ->
                // The component is not synchronised here (the entity is not in the world) → we apply
                // manually the forced aspects, then we force the update of the client delegate.
                entity.pokemon.forcedAspects = e.renderAspects
                entity.method_5841().method_12778(PokemonEntity.ASPECTS, entity.pokemon.aspects)
                (entity.delegate as? PokemonClientDelegate)
                    ?.onSyncedDataUpdated(PokemonEntity.ASPECTS)
            }
        } catch (ex: Exception) {
            // Any parse or creation failure leaves this entry without a model, and the null is
            // cached like a success.
            null
        }
        entities[e] = created
        return created
    }

    /** Animates all entities. */
    fun tickEntities() {
        // Only entities already created, i.e. entries drawn at least once, are advanced.
        entities.values.forEach { it?.method_5773() }
    }

    private fun applyFilter() {
        val q = search.trim().lowercase(Locale.ROOT)
        // Names match as a case-insensitive substring. An all-digit query also matches dex
        // numbers: "25" finds 25, 125 and 250, and "007" finds 7 via "#0007". A lone "#" is not
        // treated as a number query.
        filteredList = if (q.isEmpty()) all else all.filter { e ->
            e.name.lowercase(Locale.ROOT).contains(q) ||
                q.removePrefix("#").isNotEmpty() && q.removePrefix("#").all(Character::isDigit).let { digits ->
                    if (digits) e.dex.toString().contains(q.removePrefix("#")) || e.dexLabel.contains(q)
                    else false
                }
        }
    }
}
