// Stand-in for Minecraft's EquipmentSlot (net.minecraft.entity.EquipmentSlot): the armor slots, from the feet up.
package net.minecraft;

public enum class_1304 {
    field_6166, // FEET
    field_6172, // LEGS
    field_6174, // CHEST
    field_6169; // HEAD

    /** EquipmentSlot.getEntitySlotId: 0 for the feet up to 3 for the head, the armor slot in a player's inventory. */
    public int getEntitySlotId() { return ordinal(); }
}
