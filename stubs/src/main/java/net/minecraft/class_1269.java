// Stand-in for Minecraft's ActionResult (net.minecraft.util.ActionResult): what an interaction did; PASS lets the next handler try.
package net.minecraft;

public enum class_1269 {
    field_5812, // SUCCESS
    field_5811  // PASS
}
