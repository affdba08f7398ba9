// Stand-in for Cobblemon's Mark (com.cobblemon.mod.common.api.mark.Mark): a mark and its icon.
package com.cobblemon.mod.common.api.mark

import net.minecraft.class_2960

class Mark(
    val identifier: class_2960,
    val texture: class_2960,
)
