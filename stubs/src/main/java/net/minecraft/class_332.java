// Stand-in for Minecraft's DrawContext (net.minecraft.client.gui.DrawContext): paints on a BufferedImage in GUI coordinates and keeps the strings drawn; items, textures and skins are placeholder boxes.
package net.minecraft;

import com.mojang.blaze3d.systems.RenderSystem;
import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Optional;

public class class_332 {
    private static final int PLACEHOLDER_FILL = 0xFF8B8B8B;
    private static final int PLACEHOLDER_EDGE = 0xFF373737;

    private final BufferedImage image;
    private final Graphics2D graphics;
    private final AffineTransform window;
    private final int scaledWidth;
    private final int scaledHeight;
    private final class_4587 matrices = new class_4587();
    private final Deque<Shape> scissors = new ArrayDeque<>();
    private final List<String> strings = new ArrayList<>();
    private final List<DrawnItem> items = new ArrayList<>();
    private final List<DrawnText> texts = new ArrayList<>();
    final List<class_1309> entities = new ArrayList<>();

    /** A context over {@code image}; GUI coordinates are multiplied by {@code scaleFactor} to give pixels. */
    public class_332(BufferedImage image, double scaleFactor) {
        this.image = image;
        this.graphics = image.createGraphics();
        this.window = AffineTransform.getScaleInstance(scaleFactor, scaleFactor);
        this.scaledWidth = (int) Math.ceil(image.getWidth() / scaleFactor);
        this.scaledHeight = (int) Math.ceil(image.getHeight() / scaleFactor);
        graphics.setComposite(AlphaComposite.SrcOver);
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        graphics.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
    }

    /** The frame painted so far. */
    public BufferedImage image() { return image; }

    /** Every string drawn on this context, in order, without its § codes (tooltip lines included). */
    public List<String> strings() { return Collections.unmodifiableList(strings); }

    /** Every item stack drawn on this context, in order, at its place in GUI coordinates. */
    public List<DrawnItem> items() { return Collections.unmodifiableList(items); }

    /** Every string drawn on this context, in order, with the box it covers in GUI coordinates. */
    public List<DrawnText> texts() { return Collections.unmodifiableList(texts); }

    /** Every entity drawn on this context (InventoryScreen.drawEntity), in order. */
    public List<class_1309> entities() { return Collections.unmodifiableList(entities); }

    /** A string drawn (§ codes removed) over the box from (x, y), width × height, in GUI coordinates. */
    public record DrawnText(String text, int x, int y, int width, int height) {
    }

    /** An item stack drawn at (x, y), its top-left corner in GUI coordinates. */
    public record DrawnItem(class_1799 stack, int x, int y) {
    }

    public class_4587 method_51448() { return matrices; }

    /** Draws what is pending: everything here is painted at once, so nothing is left to do. */
    public void method_51452() {
    }

    // ── Rectangles ──────────────────────────────────────────────────────

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        if (x1 > x2) { int t = x1; x1 = x2; x2 = t; }
        if (y1 > y2) { int t = y1; y1 = y2; y2 = t; }
        prepare();
        graphics.setColor(new Color(tint(color), true));
        graphics.fill(new Rectangle2D.Float(x1, y1, x2 - x1, y2 - y1));
    }

    /** Vertical gradient: {@code colorStart} along the top edge, {@code colorEnd} along the bottom. */
    public void method_25296(int startX, int startY, int endX, int endY, int colorStart, int colorEnd) {
        prepare();
        graphics.setPaint(new GradientPaint(0, startY, new Color(tint(colorStart), true), 0, endY, new Color(tint(colorEnd), true)));
        graphics.fill(new Rectangle2D.Float(Math.min(startX, endX), Math.min(startY, endY), Math.abs(endX - startX), Math.abs(endY - startY)));
    }

    /** Clips what follows to the rectangle (GUI coordinates), within the scissor already in force. */
    public void method_44379(int x1, int y1, int x2, int y2) {
        Shape rect = window.createTransformedShape(new Rectangle2D.Float(x1, y1, Math.max(0, x2 - x1), Math.max(0, y2 - y1)));
        Shape previous = scissors.peekLast();
        if (previous != null) {
            rect = rect.getBounds2D().createIntersection(previous.getBounds2D());
        }
        scissors.addLast(rect);
    }

    public void method_44380() {
        if (scissors.isEmpty()) throw new IllegalStateException("Scissor stack underflow");
        scissors.removeLast();
    }

    // ── Text ────────────────────────────────────────────────────────────

    public int method_51433(class_327 textRenderer, String text, int x, int y, int color, boolean shadow) {
        if (text == null) return 0;
        return keep(text, x, y, drawRuns(class_327.runs(text, class_2583.field_24360), x, y, color, shadow));
    }

    public int method_51439(class_327 textRenderer, class_2561 text, int x, int y, int color, boolean shadow) {
        return keep(text.getString(), x, y, drawRuns(class_327.runs(text), x, y, color, shadow));
    }

    public int method_51430(class_327 textRenderer, class_5481 text, int x, int y, int color, boolean shadow) {
        return keep(text.text(), x, y, drawRuns(class_327.runs(text.text(), text.style()), x, y, color, shadow));
    }

    /** Keeps a drawn string and its box (through the matrix in force); gives back the x after it. */
    private int keep(String raw, int x, int y, int endX) {
        String text = class_327.strip(raw);
        strings.add(text);
        java.awt.geom.Point2D from = matrices.peek().transform(new java.awt.geom.Point2D.Double(x, y), null);
        java.awt.geom.Point2D to = matrices.peek().transform(new java.awt.geom.Point2D.Double(endX, y + 8), null);
        texts.add(new DrawnText(text, (int) Math.round(from.getX()), (int) Math.round(from.getY()),
                (int) Math.round(to.getX() - from.getX()), (int) Math.round(to.getY() - from.getY())));
        return endX;
    }

    public void method_25300(class_327 textRenderer, String text, int centerX, int y, int color) {
        method_51433(textRenderer, text, centerX - textRenderer.method_1727(text) / 2, y, color, true);
    }

    public void method_27534(class_327 textRenderer, class_2561 text, int centerX, int y, int color) {
        method_51439(textRenderer, text, centerX - textRenderer.method_27525(text) / 2, y, color, true);
    }

    /** Draws the runs from (x, y), shadow first when asked; returns the x after the text (one more with a shadow). */
    private int drawRuns(List<class_327.Run> runs, int x, int y, int color, boolean shadow) {
        if ((color & 0xFC000000) == 0) color |= 0xFF000000; // text with (almost) no alpha is drawn opaque
        if (shadow) paintRuns(runs, x + 1, y + 1, color, true);
        float end = paintRuns(runs, x, y, color, false);
        return (int) end + (shadow ? 1 : 0);
    }

    private float paintRuns(List<class_327.Run> runs, float x, float y, int color, boolean shadow) {
        prepare();
        for (class_327.Run run : runs) {
            int argb = run.color() == null ? color : (color & 0xFF000000) | run.color();
            if (shadow) argb = (argb & 0xFF000000) | ((argb & 0xFCFCFC) >> 2);
            Color awt = new Color(tint(argb), true);
            float width = run.width();
            graphics.setFont(run.font());
            graphics.setColor(awt);
            graphics.drawString(run.text(), x, y + class_327.ASCENT);
            if (run.underline()) graphics.fill(new Rectangle2D.Float(x, y + 8, width, 1));
            if (run.strikethrough()) graphics.fill(new Rectangle2D.Float(x, y + 3.5f, width, 1));
            x += width;
        }
        return x;
    }

    // ── Tooltips ────────────────────────────────────────────────────────

    public void method_51434(class_327 textRenderer, List<class_2561> text, int x, int y) {
        drawTooltipBox(textRenderer, text, x, y);
    }

    /** The tooltip data (an item's picture part; typed as ItemStack.getTooltipData's stand-in gives it) has no picture here: only the lines are drawn. */
    public void method_51437(class_327 textRenderer, List<class_2561> text, Optional<Object> data, int x, int y) {
        drawTooltipBox(textRenderer, text, x, y);
    }

    /** A tooltip beside the mouse (flipped left or up when it would leave the screen), first line set apart. */
    private void drawTooltipBox(class_327 textRenderer, List<class_2561> lines, int mouseX, int mouseY) {
        if (lines.isEmpty()) return;
        int width = 0;
        for (class_2561 line : lines) width = Math.max(width, textRenderer.method_27525(line));
        int height = lines.size() == 1 ? 8 : 10 + (lines.size() - 1) * 10;
        int x = mouseX + 12;
        int y = mouseY - 12;
        if (x + width > scaledWidth) x = Math.max(mouseX - 24 - width, 4);
        if (y + height + 3 > scaledHeight) y = scaledHeight - height - 3;
        y = Math.max(y, 4);
        // The tooltip is painted at once, in call order and with no depth, so anything drawn after
        // it covers it; the game raises tooltips in z so they stay above later GUI.
        method_25294(x - 3, y - 4, x + width + 3, y + height + 4, 0xF0100010);
        method_25296(x - 3, y - 3, x - 2, y + height + 3, 0x505000FF, 0x5028007F);
        method_25296(x + width + 2, y - 3, x + width + 3, y + height + 3, 0x505000FF, 0x5028007F);
        method_25294(x - 3, y - 3, x + width + 3, y - 2, 0x505000FF);
        method_25294(x - 3, y + height + 2, x + width + 3, y + height + 3, 0x5028007F);
        int lineY = y;
        for (int i = 0; i < lines.size(); i++) {
            method_51439(textRenderer, lines.get(i), x, lineY, -1, true);
            lineY += i == 0 ? 12 : 10;
        }
    }

    // ── Items and textures: placeholder boxes ───────────────────────────

    public void method_51427(class_1799 stack, int x, int y) {
        if (stack.method_7960()) return;
        java.awt.geom.Point2D at = matrices.peek().transform(new java.awt.geom.Point2D.Double(x, y), null);
        items.add(new DrawnItem(stack, (int) Math.round(at.getX()), (int) Math.round(at.getY())));
        placeholder(x, y, 16, 16);
    }

    /** The stack's count in the slot's corner when it is not one, as the game writes it. */
    public void method_51431(class_327 textRenderer, class_1799 stack, int x, int y) {
        // This draws only the count, while the game also draws the stack's durability bar and
        // cooldown overlay here.
        if (stack.method_7960() || stack.method_7947() == 1) return;
        String count = String.valueOf(stack.method_7947());
        method_51433(textRenderer, count, x + 19 - 2 - textRenderer.method_1727(count), y + 6 + 3, 0xFFFFFF, true);
    }

    public void method_25293(class_2960 texture, int x, int y, int width, int height, float u, float v,
                             int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        placeholder(x, y, width, height);
    }

    /** A plain box where the game would draw a picture (item, texture, skin, entity). */
    void placeholder(int x, int y, int width, int height) {
        if (width <= 0 || height <= 0) return;
        method_25294(x, y, x + width, y + height, PLACEHOLDER_EDGE);
        method_25294(x + 1, y + 1, x + width - 1, y + height - 1, PLACEHOLDER_FILL);
    }

    // ── State ───────────────────────────────────────────────────────────

    /** Window scale, then the matrix on top; clip to the scissor in force. */
    private void prepare() {
        graphics.setTransform(window);
        graphics.setClip(null);
        graphics.setPaint(null);
        Shape scissor = scissors.peekLast();
        if (scissor != null) {
            graphics.setTransform(new AffineTransform());
            graphics.setClip(scissor);
            graphics.setTransform(window);
        }
        graphics.transform(matrices.peek());
    }

    /** The colour multiplied by RenderSystem's shader colour, as the game's shaders do. */
    private static int tint(int argb) {
        float[] c = RenderSystem.getShaderColor();
        if (c[0] == 1f && c[1] == 1f && c[2] == 1f && c[3] == 1f) return argb;
        int a = Math.round(((argb >>> 24) & 0xFF) * c[3]);
        int r = Math.round(((argb >> 16) & 0xFF) * c[0]);
        int g = Math.round(((argb >> 8) & 0xFF) * c[1]);
        int b = Math.round((argb & 0xFF) * c[2]);
        return (clamp(a) << 24) | (clamp(r) << 16) | (clamp(g) << 8) | clamp(b);
    }

    private static int clamp(int channel) {
        return Math.max(0, Math.min(255, channel));
    }
}
