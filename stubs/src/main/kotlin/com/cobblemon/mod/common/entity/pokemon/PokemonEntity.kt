// Stand-in for Cobblemon's PokemonEntity (com.cobblemon.mod.common.entity.pokemon.PokemonEntity): a living entity for a Pokémon, its aspects tracked, its box the species' hitbox.
package com.cobblemon.mod.common.entity.pokemon

import com.cobblemon.mod.common.CobblemonEntities
import com.cobblemon.mod.common.client.entity.PokemonClientDelegate
import com.cobblemon.mod.common.pokemon.Pokemon
import net.minecraft.class_1299
import net.minecraft.class_1309
import net.minecraft.class_1937
import net.minecraft.class_2940
import net.minecraft.class_2945

class PokemonEntity(
    world: class_1937,
    val pokemon: Pokemon,
    type: class_1299<out PokemonEntity> = CobblemonEntities.POKEMON,
) : class_1309(type, world) {
    companion object {
        @JvmField
        val ASPECTS: class_2940<Set<String>> = class_2940(0)
    }

    /** The host has a client world only, so the client half. */
    val delegate: PokemonSideDelegate = PokemonClientDelegate(this)

    init {
        method_5841().method_12778(ASPECTS, pokemon.aspects)
    }

    override fun initDataTracker(tracker: class_2945) {
        tracker.add(ASPECTS, emptySet())
    }

    /** A synced value changed: the delegate follows it. */
    override fun onTrackedDataSet(data: class_2940<*>) {
        delegate.onSyncedDataUpdated(data)
    }

    override fun method_17681(): Float = pokemon.species.hitboxWidth

    override fun method_17682(): Float = pokemon.species.hitboxHeight
}
