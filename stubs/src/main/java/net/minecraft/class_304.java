// Stand-in for Minecraft's KeyBinding (net.minecraft.client.option.KeyBinding): a named key; each press is counted until wasPressed() consumes it.
package net.minecraft;

public class class_304 {
    private final String translationKey;
    private int timesPressed;

    public class_304(String translationKey, int code, String category) {
        this.translationKey = translationKey;
    }

    /** wasPressed: consumes one press. */
    public boolean method_1436() {
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }

    /** getTranslationKey */
    public String method_1431() { return translationKey; }

    /** The host's key press: one more press to consume. */
    public void press() {
        timesPressed++;
    }
}
