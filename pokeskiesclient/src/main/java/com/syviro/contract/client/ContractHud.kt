package com.syviro.contract.client

import com.syviro.client.hud.HudPositions
import com.syviro.contract.network.ContractHudPayload
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_408

/**
 * HUD client des contrats : affiche en haut à droite les contrats actifs du joueur avec la
 * progression de chaque objectif.
 */
@Environment(EnvType.CLIENT)
object ContractHud {
    const val ID = "plasma_contracts"
    private const val ROW_HEIGHT = 10
    private const val PAD = 4

    @Volatile private var contracts: List<ContractHudPayload.Entry> = emptyList()

    /** Décalage client − serveur, pour formater les durées restantes selon l'horloge serveur. */
    @Volatile private var clockOffsetMs: Long = 0L

    private val header = "§6§lContrats"

    /** Aperçu pour l'éditeur quand le joueur n'a (encore) aucun contrat. */
    private val sampleLines = listOf(
        header,
        "§aContrat du mineur §8· §e1h 20m",
        " §84/6 §7Miner 6 diamants",
        " §86/6 §aMiner 10 charbon",
        "",
        "§eRécolte §8· §e12m 30s",
        " §83/10 §7Pêcher 10 poissons",
    )

    fun register() {
        HudRenderCallback.EVENT.register { g, _ -> render(g) }
    }

    /** Enregistre la mise à jour serveur et recale l'horloge. */
    fun update(payload: ContractHudPayload) {
        contracts = payload.contracts
        // Offset is client minus server, so later server time is the client clock minus this. With
        // client 10000 and server 9000 the offset is 1000, and client 15000 then reads as server
        // 14000.
        clockOffsetMs = System.currentTimeMillis() - payload.serverNowMs
    }

    private fun lines(): List<String> {
        // Computed once so every contract row is measured against the same instant.
        val serverNow = System.currentTimeMillis() - clockOffsetMs
        val out = ArrayList<String>()
        out += header
        contracts.forEachIndexed { i, c ->
            if (i > 0) out += ""
            val status = if (c.completed) "§a✓ terminé"
            else "§e${formatRemaining(c.expirationEpochMs - serverNow)}"
            out += "${c.title} §8· $status"
            for (o in c.objectives) {
                // Objectif terminé : description en vert.
                val descColor = if (o.completed) "§a" else "§7"
                out += " §8${o.current}/${o.target} ${descColor}${o.desc}"
            }
        }
        return out
    }

    /** Formate la durée restante pour tenir dans le HUD compact ("1h 20m", "12m 30s", "45s"). */
    private fun formatRemaining(ms: Long): String {
        // Zero or negative remaining time shows "expiré". A positive value under 1000 ms shows
        // "0s".
        if (ms <= 0) return "expiré"
        val totalSeconds = ms / 1000
        val h = totalSeconds / 3600
        val m = (totalSeconds % 3600) / 60
        val s = totalSeconds % 60
        // Example: 4830000 ms is 4830 s, so h=1, m=20, s=30, giving "1h 20m". Seconds are dropped
        // once hours are present.
        return when {
            h > 0 -> "${h}h ${m.toString().padStart(2, '0')}m"
            m > 0 -> "${m}m ${s.toString().padStart(2, '0')}s"
            else -> "${s}s"
        }
    }

    /** Taille en pixels du bloc de contrats pour une liste de lignes donnée. */
    private fun sizeOf(lines: List<String>): Pair<Int, Int> {
        val font = class_310.method_1551().field_1772
        // Only an empty list falls back to 60 px. Example: three lines give a height of 3*10+8 =
        // 38.
        val w = (lines.maxOfOrNull { font.method_1727(it) } ?: 60) + PAD * 2
        val h = lines.size * ROW_HEIGHT + PAD * 2
        return w to h
    }

    /** Taille dimensionnée sur les contrats actuels (ou l'aperçu), pour l'éditeur. */
    fun previewSize(): Pair<Int, Int> = sizeOf(if (contracts.isNotEmpty()) lines() else sampleLines)

    /** Position par défaut en haut à droite. */
    fun defaultPos(sw: Int, sh: Int, width: Int, height: Int): Pair<Int, Int> {
        // Clamped to 0 so a box wider than the screen starts at the left edge instead of
        // off-screen.
        val x = (sw - width - 4).coerceAtLeast(0)
        val y = 4
        return x to y
    }

    private fun render(g: class_332) {
        if (!HudPositions.isVisible(ID)) return
        // The live HUD stays hidden with no contracts. Only the editor preview falls back to
        // sampleLines.
        if (contracts.isEmpty()) return
        val mc = class_310.method_1551()
        if (mc.field_1690.field_1842) return
        // Masqué quand l'écran de chat est ouvert.
        if (mc.field_1755 is class_408) return
        val l = lines()
        val (w, h) = sizeOf(l)
        val sw = mc.method_22683().method_4486()
        val sh = mc.method_22683().method_4502()
        val (dx, dy) = defaultPos(sw, sh, w, h)
        // The position stored for ID takes precedence over the top-right default.
        val (x, y) = HudPositions.resolve(ID, w, h, sw, sh, dx, dy)
        drawBox(g, x, y, w, h, l)
    }

    private fun drawBox(g: class_332, x: Int, y: Int, w: Int, h: Int, lines: List<String>) {
        val font = class_310.method_1551().field_1772
        var ty = y + PAD
        for (line in lines) {
            // Texte avec ombre portée.
            g.method_51433(font, line, x + PAD, ty, 0xFFFFFFFF.toInt(), true)
            ty += ROW_HEIGHT
        }
    }

    /** Rendu à l'origine donnée pour l'aperçu dans l'éditeur. */
    fun renderPreview(g: class_332, x: Int, y: Int) {
        val l = if (contracts.isNotEmpty()) lines() else sampleLines
        val (w, h) = sizeOf(l)
        drawBox(g, x, y, w, h, l)
    }
}
