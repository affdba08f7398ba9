// Stand-in for Cobblemon's Pokemon (com.cobblemon.mod.common.pokemon.Pokemon): a species, its aspects (shiny, features, forced ones) and the form they select.
package com.cobblemon.mod.common.pokemon

class Pokemon internal constructor(val species: Species) {
    internal var shiny: Boolean = false
        set(value) { field = value; updateAspects() }

    /** Aspects from the species features set on this Pokémon (e.g. `alolan`). */
    internal var featureAspects: Set<String> = emptySet()
        set(value) { field = value; updateAspects() }

    /** Aspects given from outside, kept whatever the Pokémon's other state. */
    var forcedAspects: Set<String> = emptySet()
        set(value) { field = value; updateAspects() }

    var aspects: Set<String> = emptySet()
        private set

    /** The form whose aspects this Pokémon all has (the last such), else the standard form. */
    var form: FormData = species.standardForm
        private set

    private fun updateAspects() {
        val all = LinkedHashSet<String>()
        if (shiny) all += "shiny"
        all += featureAspects
        all += forcedAspects
        aspects = all
        form = species.forms.lastOrNull { it.aspects.isNotEmpty() && all.containsAll(it.aspects) } ?: species.standardForm
    }
}
