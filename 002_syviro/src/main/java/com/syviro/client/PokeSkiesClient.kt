/*
 * Sets up the client side of many server-driven menus and HUDs when the client starts. Payload
 * codecs are registered with Fabric's PayloadTypeRegistry: S2C for data the server pushes, C2S for
 * the clicks and actions the screens send back. Then a global receiver is installed for each
 * incoming type it handles. Most receivers hand their work to the client through execute, which
 * either opens a fresh screen, refreshes a screen of the same class already on display, or feeds a
 * singleton such as BattleFactoryHud, LegendaryTimersHud or PlasmaLookupController. The only
 * shared state is those singletons and the screen currently shown, and each type's registration is
 * placed above its receiver.
 */
package com.syviro.client

import com.syviro.builder.client.gui.PokeBuilderScreen
import com.syviro.builder.network.ClosePokeBuilderPayload
import com.syviro.builder.network.OpenPokeBuilderPayload
import com.syviro.builder.network.PokeBuilderActionPayload
import com.syviro.builder.network.PokeBuilderStatePayload
import com.syviro.builder.network.SelectPokemonPayload
import com.syviro.client.hud.HudEditOpener
import com.syviro.client.hud.HudPositions
import com.syviro.cosmetics.client.gui.CosmeticsSelectorScreen
import com.syviro.cosmetics.network.CosmeticActionPayload
import com.syviro.cosmetics.network.OpenCosmeticsPayload
import com.syviro.crates.client.gui.CrateOpenScreen
import com.syviro.crates.client.gui.CratePreviewScreen
import com.syviro.crates.network.CrateOpenPayload
import com.syviro.crates.network.CratePreviewPayload
import com.syviro.daily.client.gui.CalendarScreen
import com.syviro.daily.network.DailyClaimPayload
import com.syviro.daily.network.OpenCalendarPayload
import com.syviro.dex.client.gui.DexCategoryScreen
import com.syviro.dex.client.gui.DexMainScreen
import com.syviro.dex.client.gui.DexMilestonesScreen
import com.syviro.dex.network.DexActionPayload
import com.syviro.dex.network.OpenDexCategoryPayload
import com.syviro.dex.network.OpenDexMainPayload
import com.syviro.dex.network.OpenDexMilestonesPayload
import com.syviro.factory.client.BattleFactoryHud
import com.syviro.factory.network.BattleFactoryHudPayload
import com.syviro.gts.client.gui.GtsBankScreen
import com.syviro.gts.client.gui.GtsScreen
import com.syviro.gts.network.BuyGtsListingPayload
import com.syviro.gts.network.CancelListingPayload
import com.syviro.gts.network.OpenBankPayload
import com.syviro.gts.network.OpenGtsPayload
import com.syviro.gts.network.RequestBankPagePayload
import com.syviro.gts.network.RequestGtsPagePayload
import com.syviro.gts.network.WithdrawBankPayload
import com.syviro.guis.client.gui.BoutiqueCardsScreen
import com.syviro.guis.client.gui.ClientMenuScreen
import com.syviro.guis.client.gui.RankingScreen
import com.syviro.guis.network.CloseMenuPayload
import com.syviro.guis.network.MenuClickPayload
import com.syviro.guis.network.OpenClientMenuPayload
import com.syviro.guis.network.OpenRankingPayload
import com.syviro.guis.network.RankingCategoryClickPayload
import com.syviro.hunts.client.gui.HuntsMenuScreen
import com.syviro.hunts.network.HuntActionPayload
import com.syviro.hunts.network.OpenBreedMenuPayload
import com.syviro.hunts.network.OpenHuntsMenuPayload
import com.syviro.items.client.gui.PokemonRevealScreen
import com.syviro.items.network.PokemonRevealPayload
import com.syviro.kits.network.CloseKitMenuPayload
import com.syviro.kits.network.KitMenuClickPayload
import com.syviro.kits.network.OpenClientKitMenuPayload
import com.syviro.legendary.client.LegendaryTimersHud
import com.syviro.legendary.client.gui.LegendaryMenuScreen
import com.syviro.legendary.network.LegendaryAnnouncePayload
import com.syviro.legendary.network.LegendaryTimersPayload
import com.syviro.legendary.network.OpenLegendaryMenuPayload
import com.syviro.pass.client.gui.BattlePassScreen
import com.syviro.pass.network.BattlePassActionPayload
import com.syviro.pass.network.OpenBattlePassPayload
import com.syviro.psl.client.gui.PslMenuScreen
import com.syviro.psl.network.PslInfoPayload
import com.syviro.shop.client.gui.ShopScreen
import com.syviro.shop.network.OpenShopPayload
import com.syviro.shop.network.ShopActionPayload
import com.syviro.skin.client.PlasmaLookupController
import com.syviro.skin.network.EnterPlacementModePayload
import com.syviro.skin.network.PlacePreviewPayload
import com.syviro.skin.network.SyncAspectsPayload
import com.syviro.team.client.gui.PlasmaTeamScreen
import com.syviro.team.network.OpenPlasmaTeamPayload
import com.syviro.team.network.PlasmaTeamActionPayload
import com.syviro.towns.client.gui.CreateTownScreen
import com.syviro.towns.client.gui.TownScreen
import com.syviro.towns.network.OpenCreateTownPayload
import com.syviro.towns.network.OpenTownPayload
import com.syviro.towns.network.TownActionPayload
import com.syviro.trade.client.gui.TradeScreen
import com.syviro.trade.network.CloseTradePayload
import com.syviro.trade.network.OpenTradePayload
import com.syviro.trade.network.TradeActionPayload
import com.syviro.trade.network.TradeStatePayload
import com.syviro.warps.client.gui.WarpsListScreen
import com.syviro.warps.network.OpenWarpsListPayload
import com.syviro.warps.network.WarpActionPayload

import net.fabricmc.api.ClientModInitializer
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_1109
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_3414

/**
 * Marks the object as client-only for Fabric, so it must not be referenced from code that also
 * runs on a dedicated server.
 */
@Environment(EnvType.CLIENT)
object PokeSkiesClient : ClientModInitializer {

    /**
     * Built once when the object is initialised and reused by every PokemonRevealPayload; the
     * identifier points into the cobblemon namespace, so it only sounds if that namespace provides
     * the event.
     */
    private val EVOLUTION_SOUND: class_3414 = class_3414.method_47908(
        class_2960.method_60655("cobblemon", "evolution.notification")
    )

    /**
     * Reused for every items-package crate opening; it refers to a sound in the vanilla minecraft
     * namespace.
     */
    private val CRATE_OPEN_SOUND: class_3414 = class_3414.method_47908(
        class_2960.method_60655("minecraft", "block.ender_chest.open")
    )

    /**
     * Entry point called once by the Fabric loader at client start; everything here is
     * registration, so nothing is shown until the server sends a matching payload.
     */
    override fun onInitializeClient() {
        // Runs before any payload registration; both helpers are registered once here, outside any
        // runCatching, so a failure in them stops the rest of initialization.
        MenuGuiScale.register()
        MenuReturn.register()

        // An exception from register is caught and dropped by runCatching, so one failed codec
        // registration does not stop the remaining ones; the receiver below still needs the type
        // to be known, because Fabric refuses a receiver for an unregistered type.
        runCatching {
            PayloadTypeRegistry.playS2C()
                .register(BattleFactoryHudPayload.TYPE, BattleFactoryHudPayload.STREAM_CODEC)
        }

        // The HUD state is replaced on the client thread, so rendering code that reads
        // BattleFactoryHud sees whole updates rather than a half-written one.
        ClientPlayNetworking.registerGlobalReceiver(BattleFactoryHudPayload.TYPE) { payload, context ->
            context.client().execute { BattleFactoryHud.setState(payload) }
        }

        // Hooks the HUD into rendering after its receiver exists; until a payload arrives it has
        // no state to draw.
        BattleFactoryHud.register()

        // Payloads PSL
        runCatching {
            PayloadTypeRegistry.playS2C().register(PslInfoPayload.TYPE, PslInfoPayload.STREAM_CODEC)
        }

        // Always opens a new PslMenuScreen built from the payload, replacing whatever screen is
        // open.
        ClientPlayNetworking.registerGlobalReceiver(PslInfoPayload.TYPE) { payload, context ->
            val mc = context.client()
            mc.execute { mc.method_1507(PslMenuScreen(payload)) }
        }

        // Payloads Town
        runCatching {
            PayloadTypeRegistry.playS2C().register(OpenTownPayload.TYPE, OpenTownPayload.STREAM_CODEC)
        }
        runCatching {
            // C2S types are registered on the client too, because the client can only send a
            // payload whose codec it knows; TownScreen depends on this to send TownActionPayload.
            PayloadTypeRegistry.playC2S().register(TownActionPayload.TYPE, TownActionPayload.STREAM_CODEC)
        }

        // Update-or-open pattern: if a TownScreen is already shown it receives the new payload in
        // place, so a refresh from the server keeps the same screen object instead of rebuilding
        // it; any other screen, or none, is replaced by a new TownScreen.
        ClientPlayNetworking.registerGlobalReceiver(OpenTownPayload.TYPE) { payload, context ->
            val mc = context.client()
            mc.execute {
                val currentScreen = mc.field_1755
                if (currentScreen is TownScreen) {
                    currentScreen.updatePayload(payload)
                } else {
                    mc.method_1507(TownScreen(payload))
                }
            }
        }

        runCatching {
            PayloadTypeRegistry.playS2C().register(OpenCreateTownPayload.TYPE, OpenCreateTownPayload.STREAM_CODEC)
        }

        // The payload's contents are ignored; its arrival alone opens an empty CreateTownScreen.
        ClientPlayNetworking.registerGlobalReceiver(OpenCreateTownPayload.TYPE) { _, context ->
            val mc = context.client()
            mc.execute { mc.method_1507(CreateTownScreen()) }
        }

        runCatching {
            PayloadTypeRegistry.playS2C()
                .register(OpenLegendaryMenuPayload.TYPE, OpenLegendaryMenuPayload.STREAM_CODEC)
        }
        runCatching {
            PayloadTypeRegistry.playS2C()
                .register(LegendaryAnnouncePayload.TYPE, LegendaryAnnouncePayload.STREAM_CODEC)
        }

        // Always opens a new LegendaryMenuScreen rather than updating one that is already shown.
        ClientPlayNetworking.registerGlobalReceiver(OpenLegendaryMenuPayload.TYPE) { payload, context ->
            val mc = context.client()
            mc.execute { mc.method_1507(LegendaryMenuScreen(payload)) }
        }
        ClientPlayNetworking.registerGlobalReceiver(LegendaryAnnouncePayload.TYPE) { _, _ -> }

        runCatching {
            PayloadTypeRegistry.playS2C()
                .register(LegendaryTimersPayload.TYPE, LegendaryTimersPayload.STREAM_CODEC)
        }

        // Timer data goes to LegendaryTimersHud on the client thread; the HUD is registered just
        // below and draws from the last update it received.
        ClientPlayNetworking.registerGlobalReceiver(LegendaryTimersPayload.TYPE) { payload, context ->
            context.client().execute { LegendaryTimersHud.update(payload) }
        }

        LegendaryTimersHud.register()
        // Position personnalisée des widgets HUD.
        HudPositions.load()
        // HudPositions.load runs after both HUD widgets are registered and before the editor
        // opener, all during init, so saved positions are in place before the first frame is
        // drawn.
        HudEditOpener.register()

        runCatching {
            // The generic client menu uses one S2C type to open and two C2S types, one for clicks
            // and one for closing, which ClientMenuScreen and BoutiqueCardsScreen send by default.
            PayloadTypeRegistry.playS2C()
                .register(OpenClientMenuPayload.TYPE, OpenClientMenuPayload.STREAM_CODEC)
        }
        runCatching {
            PayloadTypeRegistry.playC2S()
                .register(MenuClickPayload.TYPE, MenuClickPayload.STREAM_CODEC)
        }
        runCatching {
            PayloadTypeRegistry.playC2S()
                .register(CloseMenuPayload.TYPE, CloseMenuPayload.STREAM_CODEC)
        }
        // OpenRanking S2C + RankingCategoryClick C2S
        runCatching {
            PayloadTypeRegistry.playS2C()
                .register(OpenRankingPayload.TYPE, OpenRankingPayload.STREAM_CODEC)
        }
        runCatching {
            PayloadTypeRegistry.playC2S()
                .register(RankingCategoryClickPayload.TYPE, RankingCategoryClickPayload.STREAM_CODEC)
        }
        // Menu Kits
        runCatching {
            // Kit menus have their own payload types, but the receiver below shows them with the
            // same ClientMenuScreen used for generic menus.
            PayloadTypeRegistry.playS2C()
                .register(OpenClientKitMenuPayload.TYPE, OpenClientKitMenuPayload.STREAM_CODEC)
        }
        runCatching {
            PayloadTypeRegistry.playC2S()
                .register(KitMenuClickPayload.TYPE, KitMenuClickPayload.STREAM_CODEC)
        }
        runCatching {
            PayloadTypeRegistry.playC2S()
                .register(CloseKitMenuPayload.TYPE, CloseKitMenuPayload.STREAM_CODEC)
        }
        // Ouverture de crate (S2C)
        runCatching {
            // Two unrelated CrateOpenPayload classes exist: this one from the crates package and,
            // below, one from the items package; each has its own type id, receiver and screen.
            PayloadTypeRegistry.playS2C().register(CrateOpenPayload.TYPE, CrateOpenPayload.STREAM_CODEC)
        }
        runCatching {
            PayloadTypeRegistry.playS2C().register(CratePreviewPayload.TYPE, CratePreviewPayload.STREAM_CODEC)
        }
        // Items GUI — démarrage de l'ouverture de crate
        runCatching {
            // Fully qualified because the crates CrateOpenPayload is already imported under the
            // same simple name.
            PayloadTypeRegistry.playS2C().register(com.syviro.items.network.CrateOpenPayload.TYPE, com.syviro.items.network.CrateOpenPayload.STREAM_CODEC)
        }
        runCatching {
            PayloadTypeRegistry.playS2C().register(PokemonRevealPayload.TYPE, PokemonRevealPayload.STREAM_CODEC)
        }
        // Payloads Hunts
        runCatching {
            PayloadTypeRegistry.playS2C().register(OpenHuntsMenuPayload.TYPE, OpenHuntsMenuPayload.STREAM_CODEC)
        }
        runCatching {
            PayloadTypeRegistry.playS2C().register(OpenBreedMenuPayload.TYPE, OpenBreedMenuPayload.STREAM_CODEC)
        }
        runCatching {
            PayloadTypeRegistry.playC2S().register(HuntActionPayload.TYPE, HuntActionPayload.STREAM_CODEC)
        }
        // Payloads Daily Calendar
        runCatching {
            PayloadTypeRegistry.playS2C().register(OpenCalendarPayload.TYPE, OpenCalendarPayload.STREAM_CODEC)
        }
        runCatching {
            PayloadTypeRegistry.playC2S().register(DailyClaimPayload.TYPE, DailyClaimPayload.STREAM_CODEC)
        }
        // Payloads Pokédex
        runCatching {
            PayloadTypeRegistry.playS2C().register(OpenDexMainPayload.TYPE, OpenDexMainPayload.STREAM_CODEC)
        }
        runCatching {
            PayloadTypeRegistry.playS2C().register(OpenDexCategoryPayload.TYPE, OpenDexCategoryPayload.STREAM_CODEC)
        }
        runCatching {
            PayloadTypeRegistry.playS2C().register(OpenDexMilestonesPayload.TYPE, OpenDexMilestonesPayload.STREAM_CODEC)
        }
        runCatching {
            PayloadTypeRegistry.playC2S().register(DexActionPayload.TYPE, DexActionPayload.STREAM_CODEC)
        }
        // Payloads Battle Pass
        runCatching {
            PayloadTypeRegistry.playS2C().register(OpenBattlePassPayload.TYPE, OpenBattlePassPayload.STREAM_CODEC)
        }
        runCatching {
            PayloadTypeRegistry.playC2S().register(BattlePassActionPayload.TYPE, BattlePassActionPayload.STREAM_CODEC)
        }
        // Payloads Gestion d'équipe
        runCatching {
            PayloadTypeRegistry.playS2C().register(OpenPlasmaTeamPayload.TYPE, OpenPlasmaTeamPayload.STREAM_CODEC)
        }
        runCatching {
            PayloadTypeRegistry.playC2S().register(PlasmaTeamActionPayload.TYPE, PlasmaTeamActionPayload.STREAM_CODEC)
        }
        // Payloads Cosmetics System
        runCatching {
            PayloadTypeRegistry.playS2C().register(OpenCosmeticsPayload.TYPE, OpenCosmeticsPayload.STREAM_CODEC)
        }
        runCatching {
            PayloadTypeRegistry.playC2S().register(CosmeticActionPayload.TYPE, CosmeticActionPayload.STREAM_CODEC)
        }
        // Payloads Shop System
        runCatching {
            PayloadTypeRegistry.playS2C().register(OpenShopPayload.TYPE, OpenShopPayload.STREAM_CODEC)
        }
        runCatching {
            PayloadTypeRegistry.playC2S().register(ShopActionPayload.TYPE, ShopActionPayload.STREAM_CODEC)
        }
        // Payloads GTS System
        runCatching {
            PayloadTypeRegistry.playS2C().register(OpenGtsPayload.TYPE, OpenGtsPayload.STREAM_CODEC)
        }
        runCatching {
            PayloadTypeRegistry.playC2S().register(RequestGtsPagePayload.TYPE, RequestGtsPagePayload.STREAM_CODEC)
        }
        runCatching {
            PayloadTypeRegistry.playC2S().register(BuyGtsListingPayload.TYPE, BuyGtsListingPayload.STREAM_CODEC)
        }
        runCatching {
            PayloadTypeRegistry.playC2S().register(CancelListingPayload.TYPE, CancelListingPayload.STREAM_CODEC)
        }
        // Payloads Bank GTS System
        runCatching {
            PayloadTypeRegistry.playS2C().register(OpenBankPayload.TYPE, OpenBankPayload.STREAM_CODEC)
        }
        runCatching {
            PayloadTypeRegistry.playC2S().register(RequestBankPagePayload.TYPE, RequestBankPagePayload.STREAM_CODEC)
        }
        runCatching {
            PayloadTypeRegistry.playC2S().register(WithdrawBankPayload.TYPE, WithdrawBankPayload.STREAM_CODEC)
        }
        // Payloads RankUp
        runCatching {
            // RankUp and arena define their own copies of the menu and ranking payloads; they are
            // registered under their own types and reuse the generic screens after conversion in
            // the receivers further down.
            PayloadTypeRegistry.playS2C().register(com.syviro.rankup.network.OpenClientMenuPayload.TYPE, com.syviro.rankup.network.OpenClientMenuPayload.STREAM_CODEC)
        }
        runCatching {
            PayloadTypeRegistry.playS2C().register(com.syviro.rankup.network.OpenRankingPayload.TYPE, com.syviro.rankup.network.OpenRankingPayload.STREAM_CODEC)
        }
        runCatching {
            PayloadTypeRegistry.playC2S().register(com.syviro.rankup.network.MenuClickPayload.TYPE, com.syviro.rankup.network.MenuClickPayload.STREAM_CODEC)
        }
        runCatching {
            PayloadTypeRegistry.playC2S().register(com.syviro.rankup.network.RankingCategoryClickPayload.TYPE, com.syviro.rankup.network.RankingCategoryClickPayload.STREAM_CODEC)
        }
        runCatching {
            PayloadTypeRegistry.playS2C().register(com.syviro.arena.network.OpenClientMenuPayload.TYPE, com.syviro.arena.network.OpenClientMenuPayload.STREAM_CODEC)
        }
        runCatching {
            PayloadTypeRegistry.playC2S().register(com.syviro.arena.network.MenuClickPayload.TYPE, com.syviro.arena.network.MenuClickPayload.STREAM_CODEC)
        }

        // Builds the screen on the client thread and always replaces the current one; unlike
        // rankings, an open menu is never updated in place.
        ClientPlayNetworking.registerGlobalReceiver(OpenClientMenuPayload.TYPE) { payload, context ->
            val client = context.client()
            client.execute {
                // The style check ignores case: "Cards" or "CARDS" lowercases to "cards" and
                // selects BoutiqueCardsScreen, while a value such as "list" falls through to
                // ClientMenuScreen.
                val screen = if (payload.renderStyle.lowercase() == "cards") {
                    BoutiqueCardsScreen(payload)
                } else {
                    ClientMenuScreen(payload)
                }
                client.method_1507(screen)
            }
        }

        // Menu Kits — même UI que les menus GUI.
        ClientPlayNetworking.registerGlobalReceiver(OpenClientKitMenuPayload.TYPE) { payload, context ->
            val client = context.client()
            client.execute {
                // The kit payload is copied field by field into a generic OpenClientMenuPayload,
                // so ClientMenuScreen can draw it without knowing about kits; each kit item
                // becomes an Entry of itemKey, slot and stack.
                val menuPayload = OpenClientMenuPayload(
                    menuId = payload.menuId,
                    title = payload.title,
                    rows = payload.rows,
                    items = payload.items.map { OpenClientMenuPayload.Entry(it.itemKey, it.slot, it.stack) },
                    renderStyle = payload.renderStyle,
                )
                // Only ClientMenuScreen is used here, whatever renderStyle holds; the callbacks
                // route clicks and closing to the kit C2S types, tagged with the original menuId,
                // instead of the generic menu payloads.
                client.method_1507(
                    ClientMenuScreen(
                        menuPayload,
                        onClick = { itemKey, click ->
                            ClientPlayNetworking.send(KitMenuClickPayload(payload.menuId, itemKey, click))
                        },
                        onClose = {
                            ClientPlayNetworking.send(CloseKitMenuPayload(payload.menuId))
                        },
                    )
                )
            }
        }

        // A RankingScreen already open takes the new payload in place, for example after a
        // category click answered by the server; otherwise a new RankingScreen opens.
        ClientPlayNetworking.registerGlobalReceiver(OpenRankingPayload.TYPE) { payload, context ->
            val client = context.client()
            client.execute {
                val current = client.field_1755
                if (current is RankingScreen) {
                    current.updatePayload(payload)
                } else {
                    client.method_1507(RankingScreen(payload))
                }
            }
        }

        // All timing values are passed straight from the payload to CrateOpenScreen, so the server
        // decides the pace of the intro, spin, settle, result delay and auto-close; winIndex picks
        // the reward the spin lands on.
        ClientPlayNetworking.registerGlobalReceiver(CrateOpenPayload.TYPE) { payload, context ->
            val client = context.client()
            client.execute {
                client.method_1507(
                    CrateOpenScreen(
                        payload.crateName,
                        payload.winIndex,
                        payload.rewards,
                        payload.introTicks,
                        payload.spinDuration,
                        payload.settleTicks,
                        payload.resultDelay,
                        payload.autoCloseTicks,
                    ),
                )
            }
        }

        // Opens a read-only preview built from the crate name and reward list; no sound is played,
        // unlike the opening flows.
        ClientPlayNetworking.registerGlobalReceiver(CratePreviewPayload.TYPE) { payload, context ->
            val client = context.client()
            client.execute {
                client.method_1507(CratePreviewScreen(payload.crateName, payload.rewards))
            }
        }

        // The sound is played first, then the reveal screen opens with species and shiny flag;
        // both steps run in order on the client thread.
        ClientPlayNetworking.registerGlobalReceiver(PokemonRevealPayload.TYPE) { payload, context ->
            val client = context.client()
            client.execute {
                // Starts EVOLUTION_SOUND through the client's sound manager as a non-positional
                // sound.
                client.method_1483().method_4873(
                    class_1109.method_4758(EVOLUTION_SOUND, 1.0f)
                )
                client.method_1507(PokemonRevealScreen(payload.species, payload.shiny))
            }
        }

        // Hunts and breeds share one HuntsMenuScreen: an open screen is refreshed through
        // updateHunts, while a new one is built with only huntsPayload set.
        ClientPlayNetworking.registerGlobalReceiver(OpenHuntsMenuPayload.TYPE) { payload, context ->
            val mc = context.client()
            mc.execute {
                val currentScreen = mc.field_1755
                if (currentScreen is HuntsMenuScreen) {
                    currentScreen.updateHunts(payload)
                } else {
                    mc.method_1507(HuntsMenuScreen(huntsPayload = payload))
                }
            }
        }

        // Mirror of the hunts receiver: an open HuntsMenuScreen receives breed data through
        // updateBreeds, so both lists can be filled on one screen object; otherwise a screen is
        // built with only breedPayload.
        ClientPlayNetworking.registerGlobalReceiver(OpenBreedMenuPayload.TYPE) { payload, context ->
            val mc = context.client()
            mc.execute {
                val currentScreen = mc.field_1755
                if (currentScreen is HuntsMenuScreen) {
                    currentScreen.updateBreeds(payload)
                } else {
                    mc.method_1507(HuntsMenuScreen(breedPayload = payload))
                }
            }
        }

        // Always builds a fresh CalendarScreen, so any local state of an open calendar is
        // discarded when the server resends it, for example after a DailyClaimPayload.
        ClientPlayNetworking.registerGlobalReceiver(OpenCalendarPayload.TYPE) { payload, context ->
            val mc = context.client()
            mc.execute {
                mc.method_1507(CalendarScreen(payload))
            }
        }

        // Main and category dex views always open a new screen; only the milestones view below
        // refreshes in place.
        ClientPlayNetworking.registerGlobalReceiver(OpenDexMainPayload.TYPE) { payload, context ->
            val mc = context.client()
            mc.execute {
                mc.method_1507(DexMainScreen(payload))
            }
        }

        ClientPlayNetworking.registerGlobalReceiver(OpenDexCategoryPayload.TYPE) { payload, context ->
            val mc = context.client()
            mc.execute {
                mc.method_1507(DexCategoryScreen(payload))
            }
        }

        // Milestones use update-or-open, so a DexActionPayload answered with new milestone data
        // updates the screen already shown.
        ClientPlayNetworking.registerGlobalReceiver(OpenDexMilestonesPayload.TYPE) { payload, context ->
            val mc = context.client()
            mc.execute {
                val current = mc.field_1755
                if (current is DexMilestonesScreen) {
                    current.updatePayload(payload)
                } else {
                    mc.method_1507(DexMilestonesScreen(payload))
                }
            }
        }

        // Same update-or-open rule: an open BattlePassScreen takes the payload in place, otherwise
        // a new one opens.
        ClientPlayNetworking.registerGlobalReceiver(OpenBattlePassPayload.TYPE) { payload, context ->
            val mc = context.client()
            mc.execute {
                val current = mc.field_1755
                if (current is BattlePassScreen) {
                    current.updatePayload(payload)
                } else {
                    mc.method_1507(BattlePassScreen(payload))
                }
            }
        }

        // An open PlasmaTeamScreen is refreshed in place; any other screen is replaced.
        ClientPlayNetworking.registerGlobalReceiver(OpenPlasmaTeamPayload.TYPE) { payload, context ->
            val mc = context.client()
            mc.execute {
                val current = mc.field_1755
                if (current is PlasmaTeamScreen) {
                    current.updatePayload(payload)
                } else {
                    mc.method_1507(PlasmaTeamScreen(payload))
                }
            }
        }

        // Items GUI : démarrage de l'ouverture de crate
        ClientPlayNetworking.registerGlobalReceiver(com.syviro.items.network.CrateOpenPayload.TYPE) { payload, context ->
            val client = context.client()
            client.execute {
                client.method_1483().method_4873(
                    class_1109.method_4758(CRATE_OPEN_SOUND, 1.0f)
                )
                client.method_1507(
                    com.syviro.items.client.gui.CrateOpenScreen(
                        payload.crateName,
                        payload.winIndex,
                        payload.rewards,
                    ),
                )
            }
        }

        // Payloads Cosmetics
        ClientPlayNetworking.registerGlobalReceiver(OpenCosmeticsPayload.TYPE) { payload, context ->
            val mc = context.client()
            mc.execute {
                val currentScreen = mc.field_1755
                if (currentScreen is CosmeticsSelectorScreen) {
                    currentScreen.updatePayload(payload)
                } else {
                    mc.method_1507(CosmeticsSelectorScreen(payload))
                }
            }
        }

        // An open ShopScreen is updated with the payload; otherwise a new ShopScreen opens.
        ClientPlayNetworking.registerGlobalReceiver(OpenShopPayload.TYPE) { payload, context ->
            val mc = context.client()
            mc.execute {
                val currentScreen = mc.field_1755
                if (currentScreen is ShopScreen) {
                    currentScreen.updatePayload(payload)
                } else {
                    mc.method_1507(ShopScreen(payload))
                }
            }
        }

        // Every GTS page arrives as a full OpenGtsPayload; it is printed to standard output, then
        // applied to an open GtsScreen or used to build a new one.
        ClientPlayNetworking.registerGlobalReceiver(OpenGtsPayload.TYPE) { payload, context ->
            val mc = context.client()
            mc.execute {
                // Debug log
                System.out.println("[GTS DEBUG] Received OpenGtsPayload: listings=${payload.listings.size}, total=${payload.totalListings}, page=${payload.currentPage}")
                
                // Paging works through this branch: a RequestGtsPagePayload sent from GtsScreen is
                // answered with a new payload, which lands in updatePayload on the same screen
                // object.
                val currentScreen = mc.field_1755
                if (currentScreen is GtsScreen) {
                    currentScreen.updatePayload(payload)
                } else {
                    // A new screen gets the payload unpacked into listings, total, current page
                    // and page size rather than the payload object itself.
                    mc.method_1507(
                        GtsScreen(
                            payload.listings,
                            payload.totalListings,
                            payload.currentPage,
                            payload.pageSize
                        )
                    )
                }
            }
        }

        // RankUp menus are converted with toSkiesPayload into the generic menu format, then shown
        // with the same style choice as generic menus.
        ClientPlayNetworking.registerGlobalReceiver(com.syviro.rankup.network.OpenClientMenuPayload.TYPE) { payload, context ->
            val client = context.client()
            client.execute {
                val skies = payload.toSkiesPayload()
                // The local function captures this payload's menuId and is passed as the click
                // callback, so clicks go out as rankup MenuClickPayload instead of the generic
                // one.
                fun sender(itemKey: String, click: Int) {
                    ClientPlayNetworking.send(com.syviro.rankup.network.MenuClickPayload(skies.menuId, itemKey, click))
                }
                // Same case-insensitive check as the generic menu: only renderStyle equal to
                // "cards" after lowercasing picks BoutiqueCardsScreen.
                val screen = if (skies.renderStyle.lowercase() == "cards") {
                    BoutiqueCardsScreen(skies, ::sender)
                } else {
                    ClientMenuScreen(skies, ::sender)
                }
                client.method_1507(screen)
            }
        }

        // Arena menus follow the rankup path exactly, except that clicks are sent as the arena
        // MenuClickPayload.
        ClientPlayNetworking.registerGlobalReceiver(com.syviro.arena.network.OpenClientMenuPayload.TYPE) { payload, context ->
            val client = context.client()
            client.execute {
                val skies = payload.toSkiesPayload()
                fun sender(itemKey: String, click: Int) {
                    ClientPlayNetworking.send(com.syviro.arena.network.MenuClickPayload(skies.menuId, itemKey, click))
                }
                val screen = if (skies.renderStyle.lowercase() == "cards") {
                    BoutiqueCardsScreen(skies, ::sender)
                } else {
                    ClientMenuScreen(skies, ::sender)
                }
                client.method_1507(screen)
            }
        }

        // RankUp rankings are converted to the generic ranking format; the click callback is
        // attached only when a new RankingScreen is created.
        ClientPlayNetworking.registerGlobalReceiver(com.syviro.rankup.network.OpenRankingPayload.TYPE) { payload, context ->
            val client = context.client()
            client.execute {
                val skies = payload.toSkiesPayload()
                // An open RankingScreen, even one first opened by the generic OpenRankingPayload,
                // is updated in place and keeps the callback it was built with, so its category
                // clicks keep going wherever they went before.
                val current = client.field_1755
                if (current is RankingScreen) {
                    current.updatePayload(skies)
                } else {
                    client.method_1507(
                        RankingScreen(skies) { category ->
                            ClientPlayNetworking.send(
                                com.syviro.rankup.network.RankingCategoryClickPayload(skies.menuId, category)
                            )
                        }
                    )
                }
            }
        }

        // Bank pages follow the GTS pattern: the payload is printed, then applied to an open
        // GtsBankScreen or unpacked into a new one, so RequestBankPagePayload replies reuse the
        // same screen.
        ClientPlayNetworking.registerGlobalReceiver(OpenBankPayload.TYPE) { payload, context ->
            val mc = context.client()
            mc.execute {
                // Debug log
                System.out.println("[GTS BANK DEBUG] Received OpenBankPayload: entries=${payload.entries.size}, total=${payload.totalEntries}, page=${payload.currentPage}")
                
                val currentScreen = mc.field_1755
                if (currentScreen is GtsBankScreen) {
                    currentScreen.updatePayload(payload)
                } else {
                    mc.method_1507(
                        GtsBankScreen(
                            payload.entries,
                            payload.totalEntries,
                            payload.currentPage,
                            payload.pageSize
                        )
                    )
                }
            }
        }

        // Builder GUI
        runCatching {
            // The builder uses two S2C types, one to open the screen and one for later state, plus
            // three C2S types for selection, actions and closing.
            PayloadTypeRegistry.playS2C().register(OpenPokeBuilderPayload.TYPE, OpenPokeBuilderPayload.STREAM_CODEC)
        }
        runCatching {
            PayloadTypeRegistry.playS2C().register(PokeBuilderStatePayload.TYPE, PokeBuilderStatePayload.STREAM_CODEC)
        }
        runCatching {
            PayloadTypeRegistry.playC2S().register(SelectPokemonPayload.TYPE, SelectPokemonPayload.STREAM_CODEC)
        }
        runCatching {
            PayloadTypeRegistry.playC2S().register(PokeBuilderActionPayload.TYPE, PokeBuilderActionPayload.STREAM_CODEC)
        }
        runCatching {
            PayloadTypeRegistry.playC2S().register(ClosePokeBuilderPayload.TYPE, ClosePokeBuilderPayload.STREAM_CODEC)
        }

        // Always opens a new PokeBuilderScreen, which replaces any builder already open.
        ClientPlayNetworking.registerGlobalReceiver(OpenPokeBuilderPayload.TYPE) { payload, context ->
            val mc = context.client()
            mc.execute { mc.method_1507(PokeBuilderScreen(payload)) }
        }

        // State is applied only if a PokeBuilderScreen is the current screen; a state payload
        // arriving before the open payload, or after the player left the screen, is dropped.
        ClientPlayNetworking.registerGlobalReceiver(PokeBuilderStatePayload.TYPE) { payload, context ->
            val mc = context.client()
            mc.execute {
                val cur = mc.field_1755
                if (cur is PokeBuilderScreen) cur.applyState(payload)
            }
        }

        // Trade GUI
        runCatching {
            PayloadTypeRegistry.playS2C().register(OpenTradePayload.TYPE, OpenTradePayload.STREAM_CODEC)
        }
        runCatching {
            PayloadTypeRegistry.playS2C().register(TradeStatePayload.TYPE, TradeStatePayload.STREAM_CODEC)
        }
        runCatching {
            PayloadTypeRegistry.playC2S().register(TradeActionPayload.TYPE, TradeActionPayload.STREAM_CODEC)
        }
        runCatching {
            PayloadTypeRegistry.playC2S().register(CloseTradePayload.TYPE, CloseTradePayload.STREAM_CODEC)
        }

        // The trade screen is built from session id and partner name only; its contents come later
        // through TradeStatePayload.
        ClientPlayNetworking.registerGlobalReceiver(OpenTradePayload.TYPE) { payload, context ->
            val mc = context.client()
            mc.execute { mc.method_1507(TradeScreen(payload.sessionId, payload.partnerName)) }
        }

        // Like the builder, trade state is dropped unless a TradeScreen is showing, so the server
        // must send OpenTradePayload before any state.
        ClientPlayNetworking.registerGlobalReceiver(TradeStatePayload.TYPE) { payload, context ->
            val mc = context.client()
            mc.execute {
                val cur = mc.field_1755
                if (cur is TradeScreen) cur.applyState(payload)
            }
        }

        // Warp system
        runCatching {
            PayloadTypeRegistry.playS2C().register(OpenWarpsListPayload.TYPE, OpenWarpsListPayload.STREAM_CODEC)
        }
        runCatching {
            PayloadTypeRegistry.playC2S().register(WarpActionPayload.TYPE, WarpActionPayload.STREAM_CODEC)
        }

        // An open WarpsListScreen is refreshed in place, otherwise a new one opens; this lets a
        // WarpActionPayload reply update the list without rebuilding the screen.
        ClientPlayNetworking.registerGlobalReceiver(OpenWarpsListPayload.TYPE) { payload, context ->
            val mc = context.client()
            mc.execute {
                val cur = mc.field_1755
                if (cur is WarpsListScreen) cur.updatePayload(payload)
                else mc.method_1507(WarpsListScreen(payload))
            }
        }

        // PlasmaLookup — mode placement
        runCatching {
            PayloadTypeRegistry.playS2C().register(EnterPlacementModePayload.TYPE, EnterPlacementModePayload.STREAM_CODEC)
        }
        runCatching {
            PayloadTypeRegistry.playS2C().register(SyncAspectsPayload.TYPE, SyncAspectsPayload.STREAM_CODEC)
        }
        runCatching {
            PayloadTypeRegistry.playC2S().register(PlacePreviewPayload.TYPE, PlacePreviewPayload.STREAM_CODEC)
        }

        // Replaces the aspect list held by PlasmaLookupController without changing whether
        // placement mode is on.
        ClientPlayNetworking.registerGlobalReceiver(SyncAspectsPayload.TYPE) { payload, context ->
            context.client().execute {
                PlasmaLookupController.aspects = payload.aspects
            }
        }

        // Each payload first refreshes the aspects, then flips placement mode, so two payloads in
        // a row switch it on and back off.
        ClientPlayNetworking.registerGlobalReceiver(EnterPlacementModePayload.TYPE) { payload, context ->
            context.client().execute {
                PlasmaLookupController.aspects = payload.aspects
                // The flag is toggled rather than set from the payload, so the client's mode
                // depends on how many of these payloads it has received.
                PlasmaLookupController.placementActive = !PlasmaLookupController.placementActive
                val msg = if (PlasmaLookupController.placementActive)
                    "§bMode placement activé §7— clic droit sur un bloc pour ouvrir le menu"
                else
                    "§7Mode placement désactivé"
                // The status line is shown as an overlay message with § colour codes; if there is
                // no player the message is skipped, but the toggle above has already happened.
                context.player()?.method_7353(
                    class_2561.method_43470(msg), true
                )
            }
        }

        // Registered last, after both aspect receivers exist, so the controller's own hooks read
        // the aspects and the placement flag written by those receivers.
        PlasmaLookupController.register()
    }
}
