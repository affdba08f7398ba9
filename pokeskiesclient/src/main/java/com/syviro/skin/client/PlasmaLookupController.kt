package com.syviro.skin.client

import com.syviro.skin.client.gui.LookupAspectScreen
import com.syviro.skin.client.gui.LookupData
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents
import net.fabricmc.fabric.api.event.player.UseBlockCallback
import net.fabricmc.fabric.api.event.player.UseEntityCallback
import net.minecraft.class_1268
import net.minecraft.class_1269
import net.minecraft.class_2338
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_408
import net.minecraft.class_7923

/**
 * Côté client :
 * - détecte un clic droit sur l'entity preview PlasmaSkin → ouvre le menu
 *   "choix d'aspects" (LookupAspectScreen).
 * - expose `placementActive` : tant que actif, un clic droit sur un bloc
 *   ouvre le menu pour la position voisine de la face cliquée.
 */
@Environment(EnvType.CLIENT)
object PlasmaLookupController {

    /**
     * Both the entity callback and the /plasmalookup command compare the target's registry id
     * against this value. Entities of any other type are ignored.
     */
    private val PREVIEW_ENTITY_ID = class_2960.method_60655("plasmaskin-lookup", "pokemon_preview")

    /** Aspects initiaux transmis au menu. */
    @JvmField
    var aspects: List<String> = listOf("shiny", "harmony", "tyranny")

    /** Tant que vrai, un clic droit sur un bloc déclenche le placement. */
    @JvmField
    var placementActive: Boolean = false

    /** Action en attente : soit ouvrir le menu sur une entity, soit sur un point de bloc. */
    private data class Pending(val entityId: Int?, val pos: class_2338?)
    /**
     * Written by the callbacks and the command, and consumed once by the tick handler. A newer
     * click replaces one not yet opened, so at most one screen opens per tick.
     */
    private var pending: Pending? = null

    fun register() {
        // ── Clic droit sur une entity ───────────────────────────────────────
        UseEntityCallback.EVENT.register(UseEntityCallback { player, world, hand, entity, _ ->
            if (hand != class_1268.field_5808) return@UseEntityCallback class_1269.field_5811
            if (!world.field_9236) return@UseEntityCallback class_1269.field_5811
            // Filtre sur l'id registre du type d'entity
            val id = class_7923.field_41177.method_10221(entity.method_5864())
            if (id != PREVIEW_ENTITY_ID) return@UseEntityCallback class_1269.field_5811
            // This only records the target. The tick handler opens the screen once no class_408
            // screen is showing.
            pending = Pending(entityId = entity.method_5628(), pos = null)
            class_1269.field_5812
        })

        // ── Clic droit sur un bloc (placement de preview) ───────────────────
        UseBlockCallback.EVENT.register(UseBlockCallback { player, world, hand, hitResult ->
            if (!placementActive) return@UseBlockCallback class_1269.field_5811
            if (hand != class_1268.field_5808) return@UseBlockCallback class_1269.field_5811
            if (!world.field_9236) return@UseBlockCallback class_1269.field_5811
            pending = Pending(entityId = null, pos = hitResult.method_17777().method_10093(hitResult.method_17780()))
            class_1269.field_5812
        })

        // ── Tick : ouvre l'écran correspond à la pending action ─────────────
        ClientTickEvents.END_CLIENT_TICK.register(ClientTickEvents.EndTick { mc ->
            val p = pending ?: return@EndTick
            // Attend que l'écran de chat soit fermé
            if (mc.field_1755 is class_408) return@EndTick
            // Cleared before the attempt, so a screen that throws is reported once rather than
            // retried on every tick.
            pending = null
            try {
                mc.method_1507(
                    LookupAspectScreen(
                        LookupData(
                            targetEntityId = p.entityId,
                            targetPos = p.pos,
                            allAspects = aspects,
                        )
                    )
                )
            } catch (t: Throwable) {
                // The error goes to the log and, when a player exists, to chat. The pending action
                // is dropped either way.
                t.printStackTrace()
                mc.field_1724?.method_7353(
                    class_2561.method_43470("§c[PlasmaSkin] erreur ouverture menu: ${t.javaClass.simpleName}: ${t.message}"),
                    false
                )
            }
        })

        // ── Commande /plasmalookup (fallback sans clic sur l'entity) ────────
        ClientCommandRegistrationCallback.EVENT.register(ClientCommandRegistrationCallback { dispatcher, _ ->
            dispatcher.register(
                ClientCommandManager.literal("plasmalookup")
                    .executes { ctx ->
                        val target = class_310.method_1551().field_1692
                        // Same type filter as the entity callback, so the command cannot open the
                        // menu for any other entity.
                        if (target != null && class_7923.field_41177.method_10221(target.method_5864()) == PREVIEW_ENTITY_ID) {
                            pending = Pending(target.method_5628(), null)
                        } else {
                            ctx.source.sendError(class_2561.method_43470("§cVise une preview PlasmaSkin pour l'éditer."))
                        }
                        // Returns 1 even after sendError. Failure is signalled only by the
                        // message.
                        1
                    }
            )
        })
    }
}
