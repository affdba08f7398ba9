// Stand-in for Cobblemon's PokemonProperties (com.cobblemon.mod.common.api.pokemon.PokemonProperties): a property string (`species=… shiny=… form=… <aspect>=true`) made into a Pokémon.
package com.cobblemon.mod.common.api.pokemon

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import com.cobblemon.mod.common.pokemon.Pokemon
import com.cobblemon.mod.common.pokemon.Species
import net.minecraft.class_1937
import net.minecraft.class_2960

class PokemonProperties private constructor() {
    private var species: String? = null
    private var form: String? = null
    /** `<key>=true` pairs that are none of the above: the flags asked for. */
    private val flags = LinkedHashSet<String>()

    var shiny: Boolean? = null

    companion object {
        /** Pairs `key=value` (a value may be quoted) and bare words, apart by spaces. A bare word is `shiny` or a species name. */
        fun parse(string: String): PokemonProperties {
            val props = PokemonProperties()
            for (token in tokens(string)) {
                val eq = token.indexOf('=')
                if (eq < 0) {
                    val word = token.lowercase()
                    when {
                        word == "shiny" -> props.shiny = true
                        props.species == null && findSpecies(word) != null -> props.species = word
                    }
                    continue
                }
                val key = token.substring(0, eq).lowercase()
                val value = token.substring(eq + 1).removeSurrounding("\"")
                when (key) {
                    "species" -> props.species = value.lowercase()
                    "shiny" -> props.shiny = bool(value) ?: props.shiny
                    "form" -> props.form = value
                    else -> if (bool(value) == true) props.flags += key
                }
            }
            return props
        }

        private fun tokens(string: String): List<String> {
            val out = ArrayList<String>()
            val current = StringBuilder()
            var quoted = false
            for (c in string) {
                when {
                    c == '"' -> { quoted = !quoted; current.append(c) }
                    c == ' ' && !quoted -> { if (current.isNotEmpty()) out += current.toString(); current.clear() }
                    else -> current.append(c)
                }
            }
            if (current.isNotEmpty()) out += current.toString()
            return out
        }

        private fun bool(value: String): Boolean? = when (value.lowercase()) {
            "true", "yes" -> true
            "false", "no" -> false
            else -> null
        }

        /** A species by its identifier (`cobblemon:vulpix`) or its name (`vulpix`). */
        private fun findSpecies(id: String): Species? =
            if (':' in id) class_2960.method_12829(id)?.let { PokemonSpecies.getByIdentifier(it) } else PokemonSpecies.getByName(id)
    }

    /** The Pokémon these properties describe; a species that does not exist fails. */
    fun create(): Pokemon {
        val name = species ?: throw IllegalArgumentException("No species in the properties")
        val found = findSpecies(name) ?: throw IllegalArgumentException("Unknown species: $name")
        val pokemon = Pokemon(found)
        pokemon.shiny = shiny ?: false
        val featureAspects = LinkedHashSet<String>()
        val formName = form
        if (formName != null) {
            found.forms.firstOrNull { it.name.equals(formName, ignoreCase = true) }?.let { featureAspects += it.aspects }
        }
        // A flag counts when the species has that feature, or one of its forms has that aspect.
        for (flag in flags) {
            if (flag in found.features || found.forms.any { flag in it.aspects }) featureAspects += flag
        }
        pokemon.featureAspects = featureAspects
        return pokemon
    }

    fun createEntity(world: class_1937): PokemonEntity = PokemonEntity(world, create())
}
