package com.syviro.factory.client

import com.syviro.factory.network.BattleFactoryHudPayload
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_408

/**
 * HUD client de la Battle Factory : pendant une run, affiche en haut à gauche le palier, la manche
 * et la série de victoires envoyés par le serveur. Place fixe, hors de l'éditeur de HUD.
 */
@Environment(EnvType.CLIENT)
object BattleFactoryHud {
    private const val ROW_HEIGHT = 10
    private const val PAD = 4

    /** Dernier état reçu du serveur (null tant que rien n'est arrivé). */
    @Volatile private var state: BattleFactoryHudPayload? = null

    fun register() {
        // Call this once. Each call adds another listener, and the HUD is drawn again for each
        // one.
        HudRenderCallback.EVENT.register { g, _ -> render(g) }
    }

    /** Garde le dernier état de la run envoyé par le serveur. */
    fun setState(payload: BattleFactoryHudPayload) {
        // The field is @Volatile, so a write from another thread is seen by the next render.
        state = payload
    }

    private fun lines(s: BattleFactoryHudPayload): List<String> = listOf(
        "§6§lBattle Factory",
        "§7Palier §f${s.tier}",
        "§7Manche §f${s.round}",
        "§7Série §a${s.streak}",
    )

    /** Position par défaut en haut à gauche (les contrats sont en haut à droite, les timers près de la hotbar). */
    private fun defaultPos(): Pair<Int, Int> = 4 to 4

    private fun render(g: class_332) {
        val s = state ?: return
        // An inactive state hides the HUD, but the last payload is kept.
        if (!s.active) return
        val mc = class_310.method_1551()
        if (mc.field_1690.field_1842) return
        // Masqué quand l'écran de chat est ouvert.
        if (mc.field_1755 is class_408) return
        val font = mc.field_1772
        val (x, y) = defaultPos()
        var ty = y + PAD
        for (line in lines(s)) {
            // Texte avec ombre portée.
            g.method_51433(font, line, x + PAD, ty, 0xFFFFFFFF.toInt(), true)
            // Each line adds 10 px, so the four lines span 40 px starting at y + 4.
            ty += ROW_HEIGHT
        }
    }
}
