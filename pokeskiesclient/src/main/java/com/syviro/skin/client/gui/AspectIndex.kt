package com.syviro.skin.client.gui

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.api.pokemon.feature.SpeciesFeatureAssignments
import com.cobblemon.mod.common.pokemon.Species
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** Builds the alternative forms (the "aspects") worth browsing. */
@Environment(EnvType.CLIENT)
object AspectIndex {

    const val SHINY = "shiny"

    /**
     * All entries for a given aspect, sorted by dex number. `"shiny"` = every species. Otherwise,
     * only the species that really own this aspect.
     */
    fun entriesForAspect(aspect: String): List<LookupData.Entry> {
        // "shiny" counts as available to every species, so the per-species check is skipped.
        val global = aspect == SHINY
        val out = ArrayList<LookupData.Entry>()
        for (species in PokemonSpecies.species) {
            if (!global && !speciesHasAspect(species, aspect)) continue
            // Each entry renders only the aspect being browsed.
            out += LookupData.Entry(species, setOf(aspect))
        }
        // sortBy is stable, so species sharing a dex number keep their registry order.
        out.sortBy { it.dex }
        return out
    }

    /** True if this species can wear this aspect (either a species form, or a feature). */
    private fun speciesHasAspect(species: Species, aspect: String): Boolean {
        if (species.forms.any { aspect in it.aspects }) return true
        // Some aspects don't belong to a specific form but are features assigned to a
        // species. We then consider that the species supports them.
        if (aspect in SpeciesFeatureAssignments.getFeatures(species)) return true
        return false
    }
}
