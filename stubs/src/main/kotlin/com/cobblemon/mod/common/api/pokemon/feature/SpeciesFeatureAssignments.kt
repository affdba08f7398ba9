// Stand-in for Cobblemon's SpeciesFeatureAssignments (com.cobblemon.mod.common.api.pokemon.feature.SpeciesFeatureAssignments): the features a species can have.
package com.cobblemon.mod.common.api.pokemon.feature

import com.cobblemon.mod.common.pokemon.Species

object SpeciesFeatureAssignments {
    fun getFeatures(species: Species): Set<String> = species.features
}
