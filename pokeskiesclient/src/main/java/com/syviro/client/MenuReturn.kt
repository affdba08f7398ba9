package com.syviro.client

import com.syviro.guis.client.gui.ClientMenuScreen
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents
import net.minecraft.class_310
import net.minecraft.class_437

/**
 * Powrót do menu domowego: gdy ekran otwarty z menu domowego
 * ([ClientMenuScreen]`.menuId == "menu"`) zostanie zamknięty, wysyła komendę `menu`.
 * Otwarcie menu domowego rozbraja powrót.
 */
@Environment(EnvType.CLIENT)
object MenuReturn {

    private const val HOME_MENU_ID = "menu"

    private var lastScreen: class_437? = null
    private var armed = false

    fun register() {
        ClientTickEvents.END_CLIENT_TICK.register { mc -> tick(mc) }
    }

    private fun isHome(screen: class_437?): Boolean =
        (screen as? ClientMenuScreen)?.menuId == HOME_MENU_ID

    private fun tick(mc: class_310) {
        val current = mc.field_1755
        // Only screen changes matter. Ticks that keep the same screen leave the state as it is.
        if (current == lastScreen) return
        val previous = lastScreen
        lastScreen = current
        when {
            isHome(current) -> armed = false
            // Swapping the home menu for another screen arms the return. Closing the home menu
            // straight to no screen does not.
            isHome(previous) && current != null -> armed = true
            // The armed state survives later screen switches, so only the final close to no screen
            // sends the command.
            armed && current == null -> {
                armed = false
                // Ponownie otwórz menu domowe komendą.
                mc.field_1724?.field_3944?.method_45730(HOME_MENU_ID)
            }
        }
    }
}
