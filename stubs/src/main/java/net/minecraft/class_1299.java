// Stand-in for Minecraft's EntityType (net.minecraft.entity.EntityType): a kind of entity and the size of its box, in the entity type registry.
package net.minecraft;

public final class class_1299<T extends class_1297> {
    public static final class_1299<class_1531> field_6131 = register("armor_stand", new class_1299<>(0.5f, 1.975f));
    public static final class_1299<class_1657> PLAYER = register("player", new class_1299<>(0.6f, 1.8f));
    /** The registry's default entry (no pig entity stands in here). */
    public static final class_1299<?> PIG = register("pig", new class_1299<class_1297>(0.9f, 0.9f));

    private final float width;
    private final float height;

    public class_1299(float width, float height) {
        this.width = width;
        this.height = height;
    }

    static void bootstrap() {
    }

    private static <T extends class_1297> class_1299<T> register(String path, class_1299<T> type) {
        return class_7923.field_41177.register("minecraft:" + path, type);
    }

    /** EntityType.getWidth / getHeight: the box of an entity of this type. */
    public float width() { return width; }

    public float height() { return height; }
}
