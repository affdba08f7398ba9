// Stand-in for Minecraft's InventoryScreen (net.minecraft.client.gui.screen.ingame.InventoryScreen): drawEntity, as a placeholder box the size of the entity.
package net.minecraft;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class class_490 {
    private static final int BODY_COLOR = 0xFF8B8B8B;
    private static final int EDGE_COLOR = 0xFF3F3F3F;
    private static final int WORN_COLOR = 0xFFC8A050;

    private class_490() {
    }

    /**
     * InventoryScreen.drawEntity: the entity's box, `size` pixels a block, feet at (x, y) moved by `translation` (in blocks),
     * upright as the usual 180° turn about Z shows it. An invisible entity shows only what it wears: each worn stack is a band
     * at its slot (head on top, feet at the bottom).
     */
    public static void method_48472(class_332 context, float x, float y, float size, Vector3f translation,
                                    Quaternionf rotation, Quaternionf cameraRotation, class_1309 entity) {
        context.entities.add(entity);
        float w = entity.method_17681() * size;
        float h = entity.method_17682() * size;
        float cx = x + translation.x * size;
        float bottom = y + translation.y * size;
        int left = Math.round(cx - w / 2);
        int right = Math.max(left + 1, Math.round(cx + w / 2));
        int top = Math.round(bottom - h);
        int base = Math.max(top + 1, Math.round(bottom));
        if (!entity.isInvisible()) {
            context.method_25294(left, top, right, base, EDGE_COLOR);
            context.method_25294(left + 1, top + 1, Math.max(left + 1, right - 1), Math.max(top + 1, base - 1), BODY_COLOR);
        }
        float band = h / 4;
        for (class_1304 slot : class_1304.values()) {
            if (entity.method_6118(slot).method_7960()) continue;
            int bandBottom = Math.round(bottom - slot.getEntitySlotId() * band);
            int bandTop = Math.round(bottom - (slot.getEntitySlotId() + 1) * band);
            context.method_25294(left, bandTop, right, Math.max(bandTop + 1, bandBottom), WORN_COLOR);
        }
    }
}
