// Stand-in for Minecraft's LivingEntity (net.minecraft.entity.LivingEntity): body and head yaw, and the stacks it wears.
package net.minecraft;

import java.util.EnumMap;
import java.util.Map;

public abstract class class_1309 extends class_1297 {
    private final Map<class_1304, class_1799> equipment = new EnumMap<>(class_1304.class);
    /** LivingEntity.bodyYaw / prevBodyYaw / headYaw / prevHeadYaw. */
    public float field_6283;
    public float field_6220;
    public float field_6241;
    public float field_6259;

    protected class_1309(class_1299<? extends class_1309> type, class_1937 world) {
        super(type, world);
    }

    @Override
    public void method_5773() {
        super.method_5773();
        field_6220 = field_6283;
        field_6259 = field_6241;
    }

    @Override
    public void method_5847(float headYaw) { this.field_6241 = headYaw; }

    public void method_5673(class_1304 slot, class_1799 stack) { equipment.put(slot, stack); }

    public class_1799 method_6118(class_1304 slot) { return equipment.getOrDefault(slot, class_1799.field_8037); }
}
