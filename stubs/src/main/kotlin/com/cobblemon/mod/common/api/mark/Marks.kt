// Stand-in for Cobblemon's Marks (com.cobblemon.mod.common.api.mark.Marks): the marks of the stand-in data file, by identifier.
package com.cobblemon.mod.common.api.mark

import com.cobblemon.mod.common.CobblemonStandInData
import net.minecraft.class_2960

object Marks {
    private val byIdentifier: Map<class_2960, Mark> by lazy {
        CobblemonStandInData.root.getAsJsonArray("marks").associate { element ->
            val o = element.asJsonObject
            val mark = Mark(class_2960.method_60654(o.get("identifier").asString), class_2960.method_60654(o.get("texture").asString))
            mark.identifier to mark
        }
    }

    fun getByIdentifier(identifier: class_2960): Mark? = byIdentifier[identifier]
}
