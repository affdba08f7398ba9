// Stand-in for Minecraft's TextRenderer (net.minecraft.client.font.TextRenderer): measures and wraps text with an AWT sans-serif font sized to 9-pixel lines; § codes are not counted.
package net.minecraft;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.util.ArrayList;
import java.util.List;

public class class_327 {
    /** Antialiased, fractional metrics: the DrawContext draws with the same settings, so widths match what is painted. */
    static final FontRenderContext FRC = new FontRenderContext(null, true, true);
    private static final Font[] FONTS = new Font[4];
    /** Distance from a line's top to the baseline. */
    static final float ASCENT;

    static {
        Font base = new Font(Font.SANS_SERIF, Font.PLAIN, 1);
        float size = 9f;
        LineMetrics metrics = base.deriveFont(size).getLineMetrics("Ag", FRC);
        while (size > 1f && metrics.getHeight() > 9f) {
            size -= 0.25f;
            metrics = base.deriveFont(size).getLineMetrics("Ag", FRC);
        }
        for (int style = 0; style < 4; style++) FONTS[style] = base.deriveFont(style, size); // PLAIN, BOLD, ITALIC, BOLD|ITALIC
        ASCENT = metrics.getAscent();
    }

    public final int field_2000 = 9;

    class_327() {
    }

    /** Width of a string; its § codes switch style and take no room. */
    public int method_1727(String text) {
        return text == null ? 0 : ceil(width(runs(text, class_2583.field_24360)));
    }

    public int method_27525(class_5348 text) {
        return ceil(width(runs(text)));
    }

    /**
     * Lines no wider than {@code width}: broken at the last space that fits (the space is dropped), a word wider than
     * a line is cut, and a newline always breaks. The § codes in force at a break start the next line again.
     */
    public List<class_5481> method_1728(class_5348 text, int width) {
        class_2583 style = text instanceof class_2561 t ? t.method_10866() : class_2583.field_24360;
        List<class_5481> lines = new ArrayList<>();
        String carry = "";
        for (String paragraph : text.getString().split("\n", -1)) {
            String rest = paragraph;
            while (true) {
                if (rest.isEmpty() || method_1727(carry + rest) <= width) {
                    lines.add(new class_5481(carry + rest, style));
                    carry = activeCodes(carry + rest);
                    break;
                }
                int fit = 0;
                for (int i = 1; i <= rest.length(); i++) {
                    if (rest.charAt(i - 1) == '§' && i < rest.length()) continue; // a code and its letter stay together
                    if (method_1727(carry + rest.substring(0, i)) > width) break;
                    fit = i;
                }
                int space = rest.lastIndexOf(' ', fit);
                String line;
                String next;
                if (space > 0) {
                    line = rest.substring(0, space);
                    next = rest.substring(space + 1);
                } else {
                    int cut = Math.max(fit, Math.min(rest.length(), rest.charAt(0) == '§' ? 3 : 1));
                    line = rest.substring(0, cut);
                    next = rest.substring(cut);
                }
                lines.add(new class_5481(carry + line, style));
                carry = activeCodes(carry + line);
                rest = next;
            }
        }
        return lines;
    }

    private static int ceil(float width) {
        return (int) Math.ceil(width - 1e-4f);
    }

    /** The § codes still in force at the end of the string: the last colour and the formats after it. */
    private static String activeCodes(String text) {
        StringBuilder codes = new StringBuilder();
        for (int i = 0; i + 1 < text.length(); i++) {
            if (text.charAt(i) != '§') continue;
            char code = Character.toLowerCase(text.charAt(++i));
            if (code == 'r' || colorOf(code) != null) codes.setLength(0);
            if (code != 'r' && (colorOf(code) != null || "klmno".indexOf(code) >= 0)) codes.append('§').append(code);
        }
        return codes.toString();
    }

    // ── Styled runs, shared with the DrawContext ─────────────────────────

    /** A piece of text in one style; {@code color} is an RGB value, or null for the colour the text is drawn with. */
    record Run(String text, Integer color, boolean bold, boolean italic, boolean underline, boolean strikethrough) {
        Font font() { return FONTS[(bold ? Font.BOLD : 0) | (italic ? Font.ITALIC : 0)]; }

        float width() { return (float) font().getStringBounds(text, FRC).getWidth(); }
    }

    static float width(List<Run> runs) {
        float width = 0;
        for (Run run : runs) width += run.width();
        return width;
    }

    /** The runs of a text and its siblings, each part in its style laid over its parent's. */
    static List<Run> runs(class_5348 text) {
        List<Run> runs = new ArrayList<>();
        if (text instanceof class_2561 t) visit(t, class_2583.field_24360, runs);
        else addFormatted(runs, text.getString(), class_2583.field_24360);
        return runs;
    }

    private static void visit(class_2561 text, class_2583 parent, List<Run> runs) {
        class_2583 style = over(text.method_10866(), parent);
        if (text instanceof class_5250 mutable) {
            addFormatted(runs, mutable.ownString(), style);
            for (class_2561 sibling : mutable.siblings) visit(sibling, style, runs);
        } else {
            addFormatted(runs, text.getString(), style);
        }
    }

    private static class_2583 over(class_2583 child, class_2583 parent) {
        if (child == null) return parent;
        return new class_2583(child.color() != null ? child.color() : parent.color(),
                child.bold() != null ? child.bold() : parent.bold(),
                child.italic() != null ? child.italic() : parent.italic());
    }

    /** The runs of a string that starts in {@code style}: § + a code changes the style, §r goes back to {@code style}. */
    static List<Run> runs(String text, class_2583 style) {
        List<Run> runs = new ArrayList<>();
        addFormatted(runs, text, style);
        return runs;
    }

    private static void addFormatted(List<Run> runs, String text, class_2583 style) {
        Integer startColor = style.color();
        boolean startBold = Boolean.TRUE.equals(style.bold());
        boolean startItalic = Boolean.TRUE.equals(style.italic());
        Integer color = startColor;
        boolean bold = startBold, italic = startItalic, underline = false, strike = false;
        StringBuilder current = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c != '§') {
                current.append(c);
                continue;
            }
            if (current.length() > 0) {
                runs.add(new Run(current.toString(), color, bold, italic, underline, strike));
                current.setLength(0);
            }
            if (i + 1 >= text.length()) break;
            char code = Character.toLowerCase(text.charAt(++i));
            Integer newColor = colorOf(code);
            if (newColor != null) {
                color = newColor;
                bold = italic = underline = strike = false;
            } else if (code == 'r') {
                color = startColor;
                bold = startBold;
                italic = startItalic;
                underline = strike = false;
            } else if (code == 'l') {
                bold = true;
            } else if (code == 'o') {
                italic = true;
            } else if (code == 'n') {
                underline = true;
            } else if (code == 'm') {
                strike = true;
            }
        }
        if (current.length() > 0) runs.add(new Run(current.toString(), color, bold, italic, underline, strike));
    }

    /** The RGB of a § colour code, null for any other letter. */
    static Integer colorOf(char code) {
        int index = "0123456789abcdef".indexOf(code);
        if (index < 0) return null;
        int[] colors = {0x000000, 0x0000AA, 0x00AA00, 0x00AAAA, 0xAA0000, 0xAA00AA, 0xFFAA00, 0xAAAAAA,
                0x555555, 0x5555FF, 0x55FF55, 0x55FFFF, 0xFF5555, 0xFF55FF, 0xFFFF55, 0xFFFFFF};
        return colors[index];
    }

    /** A string without its § codes, as it reads on screen. */
    static String strip(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '§') i++;
            else sb.append(c);
        }
        return sb.toString();
    }
}
