// Stand-in for Minecraft's TextFieldWidget (net.minecraft.client.gui.widget.TextFieldWidget): a one-line text box that really edits its text (typing, Backspace/Delete, arrows, max length, change listener).
package net.minecraft;

import java.util.function.Consumer;
import org.lwjgl.glfw.GLFW;

public class class_342 extends class_339 {
    private static final int TEXT_COLOR = 0xE0E0E0;
    private static final int PLACEHOLDER_COLOR = 0xFF808080;
    private static final int CURSOR_COLOR = 0xFFD0D0D0;

    private final class_327 textRenderer;
    private String text = "";
    private int maxLength = 32;
    private boolean drawsBackground = true;
    private int cursor;
    private int firstCharacterIndex;
    private Consumer<String> changedListener;
    private class_2561 placeholder;

    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 text) {
        super(x, y, width, height, text);
        this.textRenderer = textRenderer;
    }

    /** setText: cut to the max length, cursor at the end; the listener hears it. */
    public void method_1852(String text) {
        // Any text is taken here, up to the max length, unlike Minecraft's field, which first
        // tests the text against its predicate and keeps the old text when the test fails.
        this.text = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursor = this.text.length();
        changed();
    }

    /** getText */
    public String method_1882() { return text; }

    /** setMaxLength: a longer text is cut (and the listener hears it). */
    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
        if (text.length() > maxLength) {
            text = text.substring(0, maxLength);
            cursor = Math.min(cursor, text.length());
            changed();
        }
    }

    /** setDrawsBackground */
    public void method_1858(boolean drawsBackground) { this.drawsBackground = drawsBackground; }

    /** setChangedListener */
    public void method_1863(Consumer<String> changedListener) { this.changedListener = changedListener; }

    /** setPlaceholder: shown while the box is empty and not focused. */
    public void method_47404(class_2561 placeholder) { this.placeholder = placeholder; }

    private void changed() {
        if (changedListener != null) changedListener.accept(text);
    }

    /** Typing goes in only while the box is visible and focused. */
    private boolean isActive() {
        return field_22764 && method_25370();
    }

    // ── Input ───────────────────────────────────────────────────────────

    @Override
    public boolean method_25400(char chr, int modifiers) {
        if (!isActive() || !isValidChar(chr)) return false;
        write(String.valueOf(chr));
        return true;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (!isActive()) return false;
        // Only these six keys act, unlike Minecraft's field, which also handles Shift selection,
        // select-all, copy, cut and paste, and Ctrl word moves and word erases.
        switch (keyCode) {
            case GLFW.GLFW_KEY_BACKSPACE -> erase(-1);
            case GLFW.GLFW_KEY_DELETE -> erase(1);
            case GLFW.GLFW_KEY_LEFT -> cursor = Math.max(0, cursor - 1);
            case GLFW.GLFW_KEY_RIGHT -> cursor = Math.min(text.length(), cursor + 1);
            case GLFW.GLFW_KEY_HOME -> cursor = 0;
            case GLFW.GLFW_KEY_END -> cursor = text.length();
            default -> {
                return false; // Enter and the rest are left to the screen
            }
        }
        return true;
    }

    /** A click puts the cursor at the character under the mouse. */
    @Override
    public void method_25348(double mouseX, double mouseY) {
        int offset = (int) Math.floor(mouseX) - textX();
        String shown = visibleText();
        int index = 0;
        while (index < shown.length() && textRenderer.method_1727(shown.substring(0, index + 1)) <= offset) index++;
        cursor = firstCharacterIndex + index;
    }

    private static boolean isValidChar(char chr) {
        return chr != '§' && chr >= ' ' && chr != 127;
    }

    private void write(String typed) {
        int room = maxLength - text.length();
        if (room <= 0) return;
        if (typed.length() > room) typed = typed.substring(0, room);
        text = text.substring(0, cursor) + typed + text.substring(cursor);
        cursor += typed.length();
        changed();
    }

    /** Deletes one character before (-1) or after (+1) the cursor. */
    private void erase(int direction) {
        int from = direction < 0 ? cursor - 1 : cursor;
        if (from < 0 || from >= text.length()) return;
        text = text.substring(0, from) + text.substring(from + 1);
        cursor = from;
        changed();
    }

    // ── Drawing ─────────────────────────────────────────────────────────

    private int innerWidth() { return drawsBackground ? width - 8 : width; }

    private int textX() { return drawsBackground ? x + 4 : x; }

    private int textY() { return drawsBackground ? y + (height - 8) / 2 : y; }

    /** The part of the text that fits, scrolled so that the cursor stays in view. */
    private String visibleText() {
        firstCharacterIndex = Math.min(firstCharacterIndex, text.length());
        if (cursor < firstCharacterIndex) firstCharacterIndex = cursor;
        while (firstCharacterIndex < cursor
                && textRenderer.method_1727(text.substring(firstCharacterIndex, cursor)) > innerWidth()) {
            firstCharacterIndex++;
        }
        String rest = text.substring(firstCharacterIndex);
        int end = rest.length();
        while (end > 0 && textRenderer.method_1727(rest.substring(0, end)) > innerWidth()) end--;
        return rest.substring(0, end);
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        if (drawsBackground) {
            context.method_25294(x - 1, y - 1, x + width + 1, y + height + 1, method_25370() ? 0xFFFFFFFF : 0xFFA0A0A0);
            context.method_25294(x, y, x + width, y + height, 0xFF000000);
        }
        String shown = visibleText();
        int tx = textX();
        int ty = textY();
        if (!shown.isEmpty()) context.method_51433(textRenderer, shown, tx, ty, TEXT_COLOR, true);
        if (placeholder != null && text.isEmpty() && !method_25370()) {
            context.method_51439(textRenderer, placeholder, tx, ty, PLACEHOLDER_COLOR, true);
        }
        // The cursor is a bar drawn in every frame while the box is focused, unlike Minecraft's
        // field, whose cursor blinks and is drawn as an underscore when it sits at the end of the
        // text.
        if (method_25370()) {
            int cursorX = tx + textRenderer.method_1727(shown.substring(0, Math.min(shown.length(), cursor - firstCharacterIndex)));
            context.method_25294(cursorX, ty - 1, cursorX + 1, ty + 1 + textRenderer.field_2000, CURSOR_COLOR);
        }
    }
}
