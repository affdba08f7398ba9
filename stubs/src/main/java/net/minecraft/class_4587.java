// Stand-in for Minecraft's MatrixStack (net.minecraft.client.util.math.MatrixStack): a stack of 2D transforms (z is ignored: nothing is drawn in depth).
package net.minecraft;

import java.awt.geom.AffineTransform;
import java.util.ArrayDeque;
import java.util.Deque;

public class class_4587 {
    private final Deque<AffineTransform> stack = new ArrayDeque<>();

    public class_4587() {
        stack.addLast(new AffineTransform());
    }

    public void method_22903() {
        stack.addLast(new AffineTransform(stack.getLast()));
    }

    public void method_22909() {
        stack.removeLast();
    }

    public void method_46416(float x, float y, float z) {
        stack.getLast().translate(x, y);
    }

    public void method_22905(float x, float y, float z) {
        stack.getLast().scale(x, y);
    }

    /** The transform on top, for the DrawContext. */
    AffineTransform peek() {
        return stack.getLast();
    }
}
