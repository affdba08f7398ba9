/*
 * Plays a full-screen, timed reveal of one Pokémon species on the client. It is driven by a single
 * tick counter that the tick override increments and that every render helper reads. Setup builds
 * a Pokémon entity from the species string and shiny flag. Each frame, the render override picks
 * which helpers run from the tick value: first a mystery title and question mark, then a black
 * silhouette, a colour flash, and finally the coloured model with halo, sparkles and typed text.
 * The screen closes itself after tick 250, or earlier on a click.
 */
package com.syviro.items.client.gui

import com.cobblemon.mod.common.api.pokemon.PokemonProperties
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import com.mojang.blaze3d.systems.RenderSystem
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_2583
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_490
import net.minecraft.class_5250
import org.joml.Quaternionf
import org.joml.Vector3f
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin

/**
 * GUI pleine page façon "Qui est ce Pokémon ?" — Pokémon dessiné en silhouette noire,
 * puis flash révélation + nom du Pokémon + message en dégradé de couleurs.
 *
 * Timeline (250 ticks = ~12.5s) :
 *  0-90  : "QUI EST CE POKÉMON ?" + silhouette noire (Pokémon caché)
 *  90-120: Flash blanc (bleuté) plein écran + couleurs du Pokémon qui apparaissent
 *  120+  : Pokémon visible avec halo + texte révélation lettre par lettre
 *  130+  : Étincelles shiny si chatoyant
 *  150+  : Prompt "[ Clic pour fermer ]" avec pulsation
 *  250   : Fermeture automatique
 */
@Environment(EnvType.CLIENT)
class PokemonRevealScreen(
    private val species: String,
    private val shiny: Boolean,
) : class_437(class_2561.method_43470("Qui est ce Pokémon ?")) {

    /**
     * Stays null if there is no client level or if building the entity throws; the model helper
     * then draws nothing, and the name lookup falls back to the species registry or the raw
     * string.
     */
    private var entity: PokemonEntity? = null
    /**
     * Counts screen ticks from zero. It is never reset, so every phase threshold below is measured
     * from when the screen opened.
     */
    private var ticks = 0

    // Étincelles pré-calculées
    private val sparkles = List(10) { i ->
        Triple(
            // angleOffset
            i * 36f,
            // speed variation
            0.8f + (i % 3) * 0.3f,
            // size
            if (i % 2 == 0) 2 else 1
        )
    }

    /**
     * Parses the species string as Pokémon properties and forces the shiny flag. It then writes
     * the Pokémon's aspects into the entity's ASPECTS data so the displayed model reflects them.
     * Any exception is swallowed, which leaves the entity null.
     */
    override fun method_25426() {
        super.method_25426()
        val mc = class_310.method_1551()
        val level = mc.field_1687 ?: return
        try {
            val props = PokemonProperties.parse(species)
            props.shiny = shiny
            val pokemon = props.createEntity(level)
            pokemon.method_5841().method_12778(PokemonEntity.ASPECTS, pokemon.pokemon.aspects)
            entity = pokemon
        } catch (_: Exception) { }
    }

    /**
     * Advances the shared counter and ticks the preview entity so its animation keeps running.
     */
    override fun method_25393() {
        super.method_25393()
        ticks++
        entity?.method_5773()

        // Auto-fermeture après ~12.5s
        if (ticks > 250) {
            // Closing starts at tick 251, which is the first tick where ticks > 250 holds.
            if (this.field_22787 != null) method_25419()
        }
    }

    /**
     * Clicks close the screen only from tick 121 onward, so the reveal cannot be skipped. Earlier
     * clicks fall through to the default handling.
     */
    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Clic pour fermer à partir de la tick 120 (après la révélation)
        if (ticks > 120 && this.field_22787 != null) {
            method_25419()
            return true
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25421(): Boolean = false

    /**
     * Draw order matters. The background goes first, the flash is drawn after the model so it
     * covers it, and the halo is drawn before the model so the model sits on top.
     */
    override fun method_25394(g: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        val cx = this.field_22789 / 2
        val cy = this.field_22790 / 2

        // ── FOND ANIMÉ ────────────────────────────────────────────────────
        renderAnimeBackground(g)

        // ── PHASE 1 : "QUI EST CE POKÉMON ?" + ? pulsant (0-90) ──────────
        if (ticks < 90) {
            renderWhosThatTitle(g, cx)
            renderQuestionMark(g, cx, cy)
        }

        // ── PHASE 2 : Silhouette apparaît (30-90) ─────────────────────────
        if (ticks in 30..89) {
            renderPokemonEntity(g, cx, cy + 65, silhouette = true)
        }

        // ── PHASE 3 : Flash révélation (90-120) ──────────────────────────
        if (ticks in 90..119) {
            // Runs from 0/30 at tick 90 to 29/30 at tick 119. The model brightens from black as
            // the flash fades.
            val flashProgress = (ticks - 90) / 30f
            renderPokemonEntity(g, cx, cy + 65, silhouette = false, colorMix = flashProgress)
            renderRevealFlash(g)
        }

        // ── PHASE 4 : Pokémon révélé + halo (120+) ──────────────────────
        if (ticks >= 120) {
            renderGlowAura(g, cx, cy + 20)
            renderPokemonEntity(g, cx, cy + 65, silhouette = false)
        }

        // Étincelles shiny (130+)
        if (shiny && ticks >= 130) {
            renderShinySparkles(g, cx, cy + 20)
        }

        // Texte de révélation (120+)
        if (ticks >= 120) {
            renderRevealText(g, cx)
        }

        // Prompt de fermeture (150+) avec pulsation
        if (ticks >= 150) {
            // The sine gives 0..1. Times 200, this gives an alpha of 0..200, which the floor of 4
            // keeps at 4 or above.
            val pulse = (sin(ticks * 0.1) * 0.5 + 0.5).toFloat()
            val alpha = (pulse * 200).toInt().coerceIn(4, 255)
            val prompt = "[ Clic pour fermer ]"
            val fontW = field_22793.method_1727(prompt)
            g.method_51433(field_22793, prompt, cx - fontW / 2, this.field_22790 - 25, (alpha shl 24) or 0xBBD0E6, true)
        }
    }

    // ── FOND D'ANIME ──────────────────────────────────────────────────────
    private fun renderAnimeBackground(g: class_332) {
        // Fond très sombre pendant que le Pokémon est caché (0-90)
        // Puis fond sombre, teinté bleu-vert si shiny, quand il se révèle (90+)
        val topColor: Int
        val bottomColor: Int

        // Before tick 90 the gradient is fixed near-black. Afterwards only shiny reveals blend the
        // top colour toward dark teal over 30 ticks.
        if (ticks < 90) {
            // NOIR pour le mystère
            topColor = 0xFF05050A.toInt()
            bottomColor = 0xFF000000.toInt()
        } else {
            // Révélation : sombre → bleu-vert sombre si shiny
            val t = minOf(1f, (ticks - 90) / 30f)
            if (shiny) {
                // At t = 0.5 (tick 105), lerp gives r = 2, g = 22 and b = 34.
                val r1 = lerp(5, 0, t);  val g1 = lerp(5, 40, t); val b1 = lerp(10, 58, t)
                topColor = (0xFF shl 24) or (r1 shl 16) or (g1 shl 8) or b1
                bottomColor = 0xFF000000.toInt()
            } else {
                topColor = 0xFF05050A.toInt()
                bottomColor = 0xFF000000.toInt()
            }
        }
        g.method_25296(0, 0, this.field_22789, this.field_22790, topColor, bottomColor)

        // Bandes bleues (seulement pendant le mystère)
        if (ticks < 90) {
            // The alpha oscillates between about 15 and 45 around 30. It tints two corner bands
            // each a fifth of the width: top-right over the top third and bottom-left over the
            // bottom third.
            val stripe = (30 + sin(ticks * 0.08) * 15).toInt().coerceIn(0, 255)
            val stripeColor = (stripe shl 24) or 0x00BFFF
            val w = this.field_22789 / 5
            g.method_25294(this.field_22789 - w, 0, this.field_22789, this.field_22790 / 3, stripeColor)
            g.method_25294(0, this.field_22790 * 2 / 3, w, this.field_22790, stripeColor)
        }
    }

    // ── TITRE "QUI EST CE POKÉMON ?" ──────────────────────────────────────
    private fun renderWhosThatTitle(g: class_332, cx: Int) {
        // The fade-in runs over the first 20 ticks while the scale shrinks from 2.0 to 1.5. At
        // tick 10 the alpha is 127 and the scale is 1.75.
        val fadeIn = minOf(1f, ticks / 20f)
        val scale = 1.5f + (1f - fadeIn) * 0.5f

        // The push and pop pair keeps the translate and scale from leaking into later draws. Text
        // is drawn around origin 0 and centred by subtracting half its width.
        g.method_51448().method_22903()
        g.method_51448().method_46416(cx.toFloat(), 30f, 0f)
        g.method_51448().method_22905(scale, scale, 1f)

        val title = "Qui est ce Pokémon ?"
        val alpha = (fadeIn * 255).toInt().coerceIn(0, 255)
        val color = (alpha shl 24) or 0xEAF4FF
        val w = field_22793.method_1727(title)
        g.method_51433(field_22793, title, -w / 2, 0, color, true)

        g.method_51448().method_22909()
    }

    // ── POINT D'INTERROGATION PULSANT (phase mystère) ─────────────────────
    private fun renderQuestionMark(g: class_332, cx: Int, cy: Int) {
        // Le ? apparaît avant la silhouette, disparaît quand elle arrive
        val fadeOut = if (ticks >= 30) maxOf(0f, 1f - (ticks - 30) / 20f) else 1f
        // The mark is fully visible until tick 30, then fades over 20 ticks: half alpha at tick
        // 40, and skipped from tick 50.
        if (fadeOut <= 0f) return

        // Pulsation agressive
        val pulse = (1.0 + sin(ticks * 0.15) * 0.15).toFloat()
        val baseSize = 4f
        val size = baseSize * pulse

        g.method_51448().method_22903()
        g.method_51448().method_46416(cx.toFloat(), (cy - 20).toFloat(), 0f)
        g.method_51448().method_22905(size, size, 1f)

        val alpha = (fadeOut * 255).toInt().coerceIn(0, 255)
        val color = (alpha shl 24) or 0x00E0FF

        val qMark = "?"
        val w = field_22793.method_1727(qMark)
        g.method_51433(field_22793, qMark, -w / 2, -field_22793.field_2000 / 2, color, true)

        g.method_51448().method_22909()
    }

    // ── RENDU DU POKÉMON (silhouette ou couleur) ──────────────────────────
    private fun renderPokemonEntity(g: class_332, cx: Int, cy: Int, silhouette: Boolean, colorMix: Float = if (silhouette) 0f else 1f) {
        // The timeline restarts at tick 30 when the silhouette appears, so phase 4 (tick 120) is
        // already at rt = 90.
        val pokemon = entity ?: return
        val rt = if (ticks >= 30) ticks - 30 else 0

        // Scale energy-burst : 0→1.2 puis spring vers 1.0
        val scale = when {
            // Over 15 ticks the scale eases up to 1.2, peaking at rt 7.5, and then falls linearly
            // to 1.0. For example, rt = 7 gives about 1.17 and rt = 10 gives about 1.13. From rt
            // 15 onward the scale stays at 1.
            rt < 15 -> {
                val t = rt / 15f
                if (t < 0.5f) (t / 0.5f).pow(0.4f) * 1.2f
                else 1.2f - ((t - 0.5f) / 0.5f) * 0.2f
            }
            else -> 1f
        }

        // Bobbing doux après révélation
        val bob = if (ticks > 140) sin(ticks * 0.06).toFloat() * 4f else 0f

        // Rotation initiale (face caméra) puis demi-tour (profil)
        val rotDeg = when {
            // A cubic ease-out turns the model to 210° over 25 ticks; rt = 12.5 gives 183.75°.
            // After that it keeps turning by 0.25° per tick, so it is at 226.25° at tick 120.
            rt < 25 -> {
                val t = (rt / 25f).coerceAtMost(1f)
                val eased = 1f - (1f - t).pow(3f)
                210f * eased
            }
            else -> 210f + (rt - 25) * 0.25f
        }

        // Taille de rendu adaptée aux dimensions de l'entité
        val baseSize = maxOf(pokemon.method_17681(), pokemon.method_17682())
        // This normalises size so the larger of the two dimensions maps to about 100 units. A
        // dimension of 2.0 gives 50, and times a scale of 1.2 gives 60. Under 0.1 the fallback is
        // 1.
        val autoScale = if (baseSize < 0.1f) 1 else (100f / baseSize).toInt()
        val inventoryScale = (autoScale * scale).toInt()

        // Only this field is restored after drawing. The other rotation values set here are
        // rewritten on every frame anyway.
        val oldYRot = pokemon.field_6283
        pokemon.field_6283 = rotDeg
        pokemon.method_5847(rotDeg)
        pokemon.method_36457(0f)
        pokemon.field_6220 = rotDeg

        // Retournement (180° sur Z) puis inclinaison de 15° sur X
        val pitch = Quaternionf().rotateZ(PI.toFloat())
        val baseRotation = Quaternionf().rotateX(15f * (PI.toFloat() / 180f))
        pitch.mul(baseRotation)

        // Silhouette = noir pur, puis fondu vers la couleur
        val brightness = colorMix.coerceIn(0f, 1f)
        // A brightness of 0 multiplies every colour to black, producing the silhouette. The reset
        // after drawing stops later text and fills from being tinted.
        RenderSystem.setShaderColor(brightness, brightness, brightness, 1f)

        class_490.method_48472(
            g, cx.toFloat(), cy + bob, inventoryScale.toFloat(),
            Vector3f(),
            pitch, baseRotation, pokemon
        )

        RenderSystem.setShaderColor(1f, 1f, 1f, 1f)
        pokemon.field_6283 = oldYRot
    }

    // ── FLASH DE RÉVÉLATION ───────────────────────────────────────────────
    private fun renderRevealFlash(g: class_332) {
        // The alpha rises to full in 5 ticks and then falls over 25. For example, rt 2 gives 102,
        // rt 5 gives 255, rt 17 gives 132 and rt 29 gives 10.
        val rt = ticks - 90 // 0 → 30
        val alpha = when {
            rt < 5 -> (rt / 5f * 255).toInt()  // Montée rapide
            else -> ((1f - (rt - 5f) / 25f) * 255).toInt() // Descente
        }.coerceIn(0, 255)

        val color = if (shiny) {
            (alpha shl 24) or 0x00FFFF // Cyan vif pour shiny
        } else {
            (alpha shl 24) or 0xEAF4FF // Blanc bleuté normal
        }
        g.method_25294(0, 0, this.field_22789, this.field_22790, color)

        // Bande verticale qui balaye l'écran de gauche à droite
        if (rt < 15) {
            val sweepProgress = rt / 15f
            val sweepWidth = (this.field_22789 * 0.15f).toInt()
            // The band starts one width off the left edge and travels the screen width plus its
            // own width. On a 400-wide screen it is 60 wide, at x = −60 when rt is 0 and at x =
            // 154 when rt is 7.
            val sweepX = (sweepProgress * (this.field_22789 + sweepWidth) - sweepWidth).toInt()
            val sweepAlpha = ((1f - sweepProgress) * 200).toInt().coerceIn(0, 255)
            g.method_25294(sweepX, 0, sweepX + sweepWidth, this.field_22790, (sweepAlpha shl 24) or 0xEAF4FF)
        }
    }

    // ── HALO AUTOUR DU POKÉMON ────────────────────────────────────────────
    private fun renderGlowAura(g: class_332, cx: Int, cy: Int) {
        val rt = ticks - 120
        val progress = minOf(1f, rt / 20f) // Apparition progressive
        val pulse = (sin(ticks * 0.05) * 0.3 + 0.7).toFloat()
        // The base alpha ramps in over 20 ticks and pulses between 0.4 and 1.0 times its peak. Its
        // highest value is 0.12, which is 30 out of 255 on the innermost square.
        val baseAlpha = progress * pulse * 0.12f

        val color = if (shiny) 0x00FFFF else 0x00BFFF

        // Carrés concentriques, plus opaques vers le centre
        for (layer in 3 downTo 0) {
            val radius = 35 + layer * 18
            val a = (baseAlpha * 255 / (layer + 1)).toInt().coerceIn(0, 255)
            g.method_25294(
                cx - radius, cy - radius,
                cx + radius, cy + radius,
                (a shl 24) or color
            )
        }
    }

    // ── ÉTINCELLES SHINY ──────────────────────────────────────────────────
    private fun renderShinySparkles(g: class_332, cx: Int, cy: Int) {
        val rt = ticks - 130

        // Ten sparkles sit at 36° intervals with speeds 0.8, 1.1 or 1.4. Even indices use size 2
        // and odd indices use size 1.
        sparkles.forEach { (angleOffset, speed, size) ->
            val angle = Math.toRadians((angleOffset + rt * speed * 3).toDouble())
            val radius = 50 + sin(rt.toDouble() * speed * 0.1 + angleOffset) * 15
            val sx = cx + (cos(angle) * radius).toInt()
            val sy = cy + (sin(angle) * radius).toInt()

            // Each sparkle blinks on a 30-unit cycle: up to 220 at phase 15, then back down. Phase
            // 7.5 gives 110. The angle offset staggers the cycles between sparkles.
            val phase = ((rt * speed + angleOffset) % 30f)
            val alpha = when {
                phase < 15 -> (phase / 15f * 220).toInt()
                else -> ((1f - (phase - 15) / 15f) * 220).toInt()
            }.coerceIn(0, 255)

            g.method_25294(sx - size, sy - size, sx + size, sy + size, (alpha shl 24) or 0xFFFF)

            // Point central clair
            if (size > 1) {
                g.method_25294(sx, sy, sx + 1, sy + 1, (alpha shl 24) or 0xEAF4FF)
            }
        }
    }

    // ── TEXTE DE RÉVÉLATION ───────────────────────────────────────────────
    private fun renderRevealText(g: class_332, cx: Int) {
        val rt = ticks - 120

        // Titre "C'est XXX !" — scale punch + fade in
        val titleFade = minOf(1f, rt / 12f)
        val titleScale = 1.8f + (1f - titleFade) * 0.5f

        g.method_51448().method_22903()
        g.method_51448().method_46416(cx.toFloat(), 28f, 0f)
        g.method_51448().method_22905(titleScale, titleScale, 1f)

        val displayName = localizedName()
        val title = if (shiny) "★ C'est $displayName !" else "C'est $displayName !"
        val titleColor = if (shiny) 0x00FFFF else 0xEAF4FF
        val alpha = (titleFade * 255).toInt().coerceIn(0, 255)
        val color = (alpha shl 24) or titleColor
        val titleW = field_22793.method_1727(title)
        g.method_51433(field_22793, title, -titleW / 2, 0, color, true)

        g.method_51448().method_22909()

        // Message qui apparaît lettre par lettre
        if (rt > 10) {
            val fullText = "Vous avez obtenu un $displayName !"
            // The message reveals two characters per tick, starting at rt 11. The fixed text adds
            // 22 characters to the name, so a 7-letter name is fully shown by rt 25.
            val charsVisible = minOf(fullText.length, (rt - 10) * 2)
            val visibleText = fullText.substring(0, charsVisible)

            val gradStart = if (shiny) 0x00FFFF else 0x00BFFF
            val gradEnd = if (shiny) 0xEAF4FF else 0x00E0FF
            val gradComponent = createGradientText(visibleText, gradStart, gradEnd)

            val gradW = field_22793.method_27525(gradComponent)
            g.method_51439(field_22793, gradComponent, cx - gradW / 2, 75, 0xEAF4FF, true)
        }
    }

    private fun localizedName(): String {
        // The name comes from the entity's species if one exists, then from a registry lookup, and
        // then from the raw constructor string. Only the first character is uppercased.
        val species = entity?.pokemon?.species?.translatedName?.string
            ?: PokemonSpecies.getByName(this.species)?.translatedName?.string
            ?: this.species
        return species.replaceFirstChar { it.uppercase() }
    }

    private fun createGradientText(text: String, colorStart: Int, colorEnd: Int): class_5250 {
        val result = class_2561.method_43473()
        if (text.isEmpty()) return result
        for (i in text.indices) {
            // Each character gets its own blend ratio, i/(n−1). Three characters get 0, 0.5 and 1,
            // so blending 0x00BFFF to 0x00E0FF gives a middle green of 207. A single character
            // gets the start colour.
            val ratio = if (text.length <= 1) 0f else i / (text.length - 1).toFloat()
            val r = ((colorStart shr 16 and 0xFF) * (1 - ratio) + (colorEnd shr 16 and 0xFF) * ratio).toInt()
            val gv = ((colorStart shr 8 and 0xFF) * (1 - ratio) + (colorEnd shr 8 and 0xFF) * ratio).toInt()
            val b = ((colorStart and 0xFF) * (1 - ratio) + (colorEnd and 0xFF) * ratio).toInt()
            val color = (r shl 16) or (gv shl 8) or b
            // Each character is added as a separate literal component carrying its own colour
            // style. An empty input returns the empty component unchanged.
            result.method_10852(class_2561.method_43470(text[i].toString()).method_10862(class_2583.field_24360.method_36139(color)))
        }
        return result
    }

    /**
     * The result is truncated toward zero, so lerp(5, 0, 0.5) gives 2 and not 3.
     */
    private fun lerp(a: Int, b: Int, t: Float): Int = (a + (b - a) * t).toInt()
}
