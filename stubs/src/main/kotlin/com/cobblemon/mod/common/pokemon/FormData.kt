// Stand-in for Cobblemon's FormData (com.cobblemon.mod.common.pokemon.FormData): a form of a species and the aspects that select it.
package com.cobblemon.mod.common.pokemon

class FormData(
    val name: String,
    val aspects: List<String>,
)
