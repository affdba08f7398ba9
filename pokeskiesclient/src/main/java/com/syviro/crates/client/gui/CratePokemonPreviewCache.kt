/*
 * Builds and keeps one preview PokemonEntity per species and aspect set on the client. get returns
 * the stored entry or builds one in the current world from a PokemonProperties string, tickAll
 * advances every stored entity, and clear drops them all so the next get rebuilds.
 */
package com.syviro.crates.client.gui

import com.cobblemon.mod.common.api.pokemon.PokemonProperties
import com.cobblemon.mod.common.client.entity.PokemonClientDelegate
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_310
import net.minecraft.class_638

/**
 * Client-side cache of built PokemonEntity instances for UI preview rendering.
 * Keyed by (species + sorted aspects); failed builds are cached as null.
 */
@Environment(EnvType.CLIENT)
object CratePokemonPreviewCache {
    private val cache = HashMap<String, PokemonEntity?>()

    fun get(species: String, aspects: List<String>): PokemonEntity? {
        if (species.isBlank()) return null
        // Aspects are sorted so their order doesn't matter: species "pikachu" with
        // ["shiny","alolan"] gives the key "pikachu|alolan,shiny".
        val key = species + "|" + aspects.sorted().joinToString(",")
        cache[key]?.let { return it }
        // A stored null means an earlier build threw or found no world; it is returned without
        // retrying until clear() runs.
        if (cache.containsKey(key)) return null

        val world: class_638? = class_310.method_1551().field_1687
        val entity = if (world == null) {
            null
        } else {
            try {
                val aspectSet = aspects.toSet()
                // Duplicates collapse in the set and blank aspects are skipped, so ["alolan",
                // "alolan", ""] for "pikachu" yields species="pikachu" alolan=true.
                val props = buildString {
                    append("species=\"$species\"")
                    for (a in aspectSet) {
                        if (a.isBlank()) continue
                        if (a == "shiny") append(" shiny=true")
                        else append(' ').append(a).append("=true")
                    }
                }
                val built = PokemonProperties.parse(props).createEntity(world)
                // The requested set is forced onto the pokemon, then its resulting aspects are
                // written into the entity's ASPECTS synced value and, only for a
                // PokemonClientDelegate, the delegate is told that key changed.
                built.pokemon.forcedAspects = aspectSet
                built.method_5841().method_12778(PokemonEntity.ASPECTS, built.pokemon.aspects)
                (built.delegate as? PokemonClientDelegate)?.onSyncedDataUpdated(PokemonEntity.ASPECTS)
                built
            } catch (_: Throwable) {
                null
            }
        }
        cache[key] = entity
        return entity
    }

    /**
     * Ticks every cached entity once.
     */
    fun tickAll() {
        for (entity in cache.values) {
            entity?.method_5773()
        }
    }

    fun clear() {
        cache.clear()
    }
}
