// Stand-in for Minecraft's Hand (net.minecraft.util.Hand): the hand a player uses.
package net.minecraft;

public enum class_1268 {
    field_5808, // MAIN_HAND
    OFF_HAND
}
