// Stand-in for Minecraft's SoundInstance (net.minecraft.client.sound.SoundInstance): one playing of a sound.
package net.minecraft;

public interface class_1113 {
    /** The sound event this instance plays. */
    class_3414 soundEvent();
}
