// Stand-in for Cobblemon's PokemonSpecies (com.cobblemon.mod.common.api.pokemon.PokemonSpecies): the species of the stand-in data file, by identifier and by name.
package com.cobblemon.mod.common.api.pokemon

import com.cobblemon.mod.common.CobblemonStandInData
import com.cobblemon.mod.common.pokemon.FormData
import com.cobblemon.mod.common.pokemon.Species
import net.minecraft.class_2960

object PokemonSpecies {
    /**
     * Built once on first use and never reloaded, whereas Cobblemon refills its species registry
     * from data packs on each reload.
     */
    private val byIdentifier: Map<class_2960, Species> by lazy {
        val out = LinkedHashMap<class_2960, Species>()
        for (element in CobblemonStandInData.root.getAsJsonArray("species")) {
            val o = element.asJsonObject
            val hitbox = o.getAsJsonObject("hitbox")
            val species = Species(
                name = o.get("name").asString,
                displayName = o.get("displayName").asString,
                nationalPokedexNumber = o.get("nationalPokedexNumber").asInt,
                hitboxWidth = hitbox.get("width").asFloat,
                hitboxHeight = hitbox.get("height").asFloat,
                forms = o.getAsJsonArray("forms").map { f ->
                    val form = f.asJsonObject
                    FormData(form.get("name").asString, form.getAsJsonArray("aspects").map { it.asString })
                },
                features = o.getAsJsonArray("features").map { it.asString }.toSet(),
            )
            out[species.resourceIdentifier] = species
        }
        out
    }

    val species: Collection<Species> get() = byIdentifier.values

    fun getByIdentifier(identifier: class_2960): Species? = byIdentifier[identifier]

    /** A Cobblemon species by its name (`bulbasaur`); null for a name that is none. */
    fun getByName(name: String): Species? = class_2960.method_12829("cobblemon:$name")?.let { byIdentifier[it] }
}
