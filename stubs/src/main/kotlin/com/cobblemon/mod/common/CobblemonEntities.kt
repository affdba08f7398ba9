// Stand-in for Cobblemon's CobblemonEntities (com.cobblemon.mod.common.CobblemonEntities): the Pokémon entity type, in the entity type registry.
package com.cobblemon.mod.common

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import net.minecraft.class_1299
import net.minecraft.class_7923

object CobblemonEntities {
    @JvmField
    val POKEMON: class_1299<PokemonEntity> = class_7923.field_41177.register("cobblemon:pokemon", class_1299<PokemonEntity>(1f, 1f))
}
