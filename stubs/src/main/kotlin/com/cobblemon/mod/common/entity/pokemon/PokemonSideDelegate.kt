// Stand-in for Cobblemon's PokemonSideDelegate (com.cobblemon.mod.common.entity.pokemon.PokemonSideDelegate): the client or server half of a Pokémon entity.
package com.cobblemon.mod.common.entity.pokemon

import net.minecraft.class_2940

interface PokemonSideDelegate {
    fun onSyncedDataUpdated(data: class_2940<*>)
}
