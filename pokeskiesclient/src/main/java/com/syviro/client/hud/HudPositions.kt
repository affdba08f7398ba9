package com.syviro.client.hud

import com.google.gson.GsonBuilder
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.loader.api.FabricLoader

/**
 * Position (x/y en % de l'écran, indépendant de la résolution) et visibilité des HUD, persistées
 * dans config/pokeskiesclient/hud_positions.json. Les x/y en pourcentage laissent le placement
 * s'adapter aux différentes résolutions/écrans du joueur.
 */
@Environment(EnvType.CLIENT)
object HudPositions {
    @Environment(EnvType.CLIENT)
    data class Pos(var xPct: Double = 0.0, var yPct: Double = 0.0)

    @Environment(EnvType.CLIENT)
    private data class HudConfig(
        var positions: MutableMap<String, Pos> = mutableMapOf(),
        var hidden: MutableSet<String> = mutableSetOf(),
    )

    private val gson = GsonBuilder().setPrettyPrinting().create()
    private val file: File = FabricLoader.getInstance().configDir
        .resolve("pokeskiesclient").resolve("hud_positions.json").toFile()

    private var positions: MutableMap<String, Pos> = mutableMapOf()
    private var hidden: MutableSet<String> = mutableSetOf()

    fun load() {
        try {
            if (file.exists()) {
                // Gson returns null for an empty file, so cfg?. falls back to empty maps instead
                // of throwing.
                val cfg = InputStreamReader(FileInputStream(file), Charsets.UTF_8).use { gson.fromJson(it, HudConfig::class.java) }
                positions = cfg?.positions ?: mutableMapOf()
                hidden = cfg?.hidden ?: mutableSetOf()
            }
        } catch (_: Exception) {
            // Any read or parse failure discards the whole file: every HUD goes back to its
            // default place and becomes visible.
            positions = mutableMapOf()
            hidden = mutableSetOf()
        }
    }

    fun save() {
        try {
            // The config subfolder may not exist yet on the first save.
            file.parentFile.mkdirs()
            file.writeText(gson.toJson(HudConfig(positions, hidden)))
        } catch (_: Exception) {
            // ignoré : la sauvegarde est best-effort
        }
    }

    /** Un HUD est visible sauf s'il a été masqué. */
    fun isVisible(id: String): Boolean = id !in hidden

    fun setVisible(id: String, visible: Boolean) {
        if (visible) hidden.remove(id) else hidden.add(id)
    }

    /** Enregistre la position en pixels par pourcentage de la largeur/hauteur libres. */
    fun set(id: String, x: Int, y: Int, w: Int, h: Int, sw: Int, sh: Int) {
        // The minimum of 1 avoids dividing by zero when the HUD is as wide as the screen or wider.
        // Example: sw=400, w=100, x=150 gives xPct=0.5.
        val freeW = (sw - w).coerceAtLeast(1)
        val freeH = (sh - h).coerceAtLeast(1)
        positions[id] = Pos(x.toDouble() / freeW, y.toDouble() / freeH)
    }

    /** Efface la position personnalisée : le HUD revient à sa place par défaut. */
    fun reset(id: String) {
        positions.remove(id)
    }

    /**
     * Résout la position en pixels pour la résolution courante. Sans position enregistrée, retourne
     * la position par défaut (clampée à l'écran) ; sinon, applique le pourcentage à la zone libre.
     */
    fun resolve(id: String, w: Int, h: Int, sw: Int, sh: Int, defaultX: Int, defaultY: Int): Pair<Int, Int> {
        // Clamped at 0 so coerceIn gets a valid range when the HUD is larger than the screen; the
        // HUD is then pinned to 0.
        val maxX = (sw - w).coerceAtLeast(0)
        val maxY = (sh - h).coerceAtLeast(0)
        val pos = positions[id] ?: return defaultX.coerceIn(0, maxX) to defaultY.coerceIn(0, maxY)
        // The stored percentage is applied to the current free area, e.g. 0.5 * (800-100) = 350.
        // The final clamp keeps values outside 0..1 from a hand-edited file on screen.
        return Math.round(pos.xPct * maxX).toInt().coerceIn(0, maxX) to Math.round(pos.yPct * maxY).toInt().coerceIn(0, maxY)
    }
}
