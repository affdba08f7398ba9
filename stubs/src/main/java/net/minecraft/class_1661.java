// Stand-in for Minecraft's PlayerInventory (net.minecraft.entity.player.PlayerInventory): 36 main slots, 4 armor slots, the off hand.
package net.minecraft;

import java.util.Arrays;

public class class_1661 {
    /** Main slots 0-35 (hotbar first), armor 36-39 (feet to head), off hand 40. */
    public static final int SIZE = 41;
    private final class_1799[] stacks = new class_1799[SIZE];

    public class_1661() {
        Arrays.fill(stacks, class_1799.field_8037);
    }

    public class_1799 method_5438(int slot) {
        return slot >= 0 && slot < SIZE ? stacks[slot] : class_1799.field_8037;
    }

    /** Inventory.setStack. */
    public void setStack(int slot, class_1799 stack) {
        if (slot >= 0 && slot < SIZE) stacks[slot] = stack;
    }
}
