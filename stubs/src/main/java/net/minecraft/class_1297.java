// Stand-in for Minecraft's Entity (net.minecraft.entity.Entity): an id, a type, a world, yaw and pitch, tracked data and flags.
package net.minecraft;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class class_1297 {
    private static final AtomicInteger CURRENT_ID = new AtomicInteger();

    private final int id = CURRENT_ID.incrementAndGet();
    private final class_1299<?> type;
    private final class_1937 world;
    private final class_2945 dataTracker = new class_2945(this);
    private float yaw;
    private float pitch;
    private boolean invisible;
    private boolean noGravity;
    /** Entity.prevYaw and prevPitch: the angles of the last tick. */
    public float field_5982;
    public float field_6004;
    /** Ticks lived (Entity.age). */
    public int age;

    protected class_1297(class_1299<?> type, class_1937 world) {
        this.type = type;
        this.world = world;
        initDataTracker(dataTracker);
    }

    /** Entity.initDataTracker: where an entity declares its tracked data with their first values. */
    protected void initDataTracker(class_2945 tracker) {
    }

    /** Entity.onTrackedDataSet: called when one of its tracked values changes. */
    public void onTrackedDataSet(class_2940<?> data) {
    }

    public int method_5628() { return id; }

    public class_1299<?> method_5864() { return type; }

    public class_1937 getWorld() { return world; }

    public class_2945 method_5841() { return dataTracker; }

    /** One game tick: the angles of this tick become the previous ones. */
    public void method_5773() {
        age++;
        field_5982 = yaw;
        field_6004 = pitch;
    }

    public float method_36454() { return yaw; }

    public float method_36455() { return pitch; }

    public void method_36456(float yaw) { this.yaw = yaw; }

    public void method_36457(float pitch) { this.pitch = pitch; }

    /** Entity.setHeadYaw: an entity without a head ignores it (LivingEntity turns its head). */
    public void method_5847(float headYaw) {
    }

    public void method_5648(boolean invisible) { this.invisible = invisible; }

    public boolean isInvisible() { return invisible; }

    public void method_5875(boolean noGravity) { this.noGravity = noGravity; }

    public boolean hasNoGravity() { return noGravity; }

    /** Width and height of the entity's box, as its type gives them. */
    public float method_17681() { return type.width(); }

    public float method_17682() { return type.height(); }
}
