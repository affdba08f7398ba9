// Stand-in for Cobblemon's PokemonClientDelegate (com.cobblemon.mod.common.client.entity.PokemonClientDelegate): the client half of a Pokémon entity, which follows its synced aspects.
package com.cobblemon.mod.common.client.entity

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import com.cobblemon.mod.common.entity.pokemon.PokemonSideDelegate
import net.minecraft.class_2940

class PokemonClientDelegate(private val currentEntity: PokemonEntity) : PokemonSideDelegate {
    /** The aspects the client renders, as last synced. */
    var currentAspects: Set<String> = emptySet()
        private set

    override fun onSyncedDataUpdated(data: class_2940<*>) {
        if (data === PokemonEntity.ASPECTS) currentAspects = currentEntity.method_5841().get(PokemonEntity.ASPECTS)
    }
}
