// Stand-in for Minecraft's SoundManager (net.minecraft.client.sound.SoundManager): plays nothing aloud, keeps the sounds played in order.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1144 {
    /** The sound events played so far, oldest first. */
    public final List<class_3414> played = new ArrayList<>();

    public class_1144() {
    }

    public void method_4873(class_1113 sound) { played.add(sound.soundEvent()); }
}
