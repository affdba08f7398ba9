// Stand-in for Cobblemon's Species (com.cobblemon.mod.common.pokemon.Species): a species of the stand-in data file, its dex number, forms and box.
package com.cobblemon.mod.common.pokemon

import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_5250

class Species internal constructor(
    val name: String,
    private val displayName: String,
    val nationalPokedexNumber: Int,
    internal val hitboxWidth: Float,
    internal val hitboxHeight: Float,
    /** The forms besides the standard one. */
    val forms: List<FormData>,
    internal val features: Set<String>,
) {
    val resourceIdentifier: class_2960 = class_2960.method_60655("cobblemon", name)

    val standardForm: FormData = FormData("Normal", emptyList())

    /** The species' name as shown (the stand-in's language file has no species names, so the data file's name). */
    val translatedName: class_5250 get() = class_2561.method_43470(displayName)

    override fun toString(): String = name
}
