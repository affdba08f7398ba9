/*
 * Lets the player open the HUD editor from the command or an unbound key; both only set a pending
 * flag, and the end-of-tick handler opens the editor once no other screen is current.
 */
package com.syviro.client.hud

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper
import net.minecraft.class_304
import net.minecraft.class_3675

/**
 * Edytor HUD otwiera się z gry: komendą `/pokeskieshud` albo bindem bez domyślnego klawisza.
 * Ekran otwiera się dopiero w ticku, w którym nie jest otwarty żaden inny ekran.
 */
@Environment(EnvType.CLIENT)
object HudEditOpener {

    /**
     * Stays set while another screen is open, so the editor opens on the first tick after that
     * screen closes.
     */
    private var openNextTick = false
    private lateinit var key: class_304

    fun register() {
        key = KeyBindingHelper.registerKeyBinding(
            class_304("key.pokeskiesclient.hud_edit", class_3675.field_16237.method_1444(), "key.categories.misc")
        )
        ClientCommandRegistrationCallback.EVENT.register { dispatcher, _ ->
            dispatcher.register(ClientCommandManager.literal("pokeskieshud").executes {
                openNextTick = true
                1
            })
        }
        ClientTickEvents.END_CLIENT_TICK.register { mc ->
            while (key.method_1436()) openNextTick = true
            if (openNextTick && mc.field_1755 == null) {
                openNextTick = false
                mc.method_1507(HudEditScreen())
            }
        }
    }
}
