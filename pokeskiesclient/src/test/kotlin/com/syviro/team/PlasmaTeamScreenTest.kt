/*
 * Checks the Plasma team screen from one open_team payload written by openTeam. That payload
 * selects either the camp chooser, for a player with no team, or a member's dashboard with camp,
 * quests and ranking tabs. Actions go out as PlasmaTeamActionPayload codes: 0 and 1 choose a camp
 * and 2 claims the kit.
 */
package com.syviro.team

import com.syviro.team.client.gui.PlasmaTeamScreen
import com.syviro.team.network.PlasmaTeamActionPayload
import host.GameHost
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.lwjgl.glfw.GLFW

class PlasmaTeamScreenTest {

    /** The team snapshot as the server writes it; an empty [team] is a player without a camp. */
    private fun openTeam(host: GameHost, team: String, kitClaimed: Boolean) {
        host.receive("plasmateam:open_team") { buf ->
            buf.method_52964(team.isNotEmpty())
            buf.method_10788(team, 32)
            buf.method_10788(if (team == "white") "Plasma White" else "", 64)
            buf.method_10788("S1", 64)
            // 120 is the player's season points, and the 300 written below is shown as Plasma
            // White's total.
            buf.method_52974(120)
            buf.method_52964(kitClaimed)
            buf.method_52974(300)
            buf.method_52974(100)
            // One quest: name, description, target 5, progress 2, not done and a reward of 10
            // points, shown as "2/5  +10pts".
            buf.method_10804(1)
            buf.method_10788("Chasseur", 128)
            buf.method_10788("Capturer 5 Pokémon", 256)
            buf.method_10804(5)
            buf.method_10804(2)
            buf.method_52964(false)
            buf.method_10804(10)
            // Two ranking lists of one entry each, Alice with 80 then Bob with 60, and each list
            // numbers from 1.
            buf.method_10804(1)
            buf.method_10788("Alice", 64)
            buf.method_52974(80)
            buf.method_10804(1)
            buf.method_10788("Bob", 64)
            buf.method_52974(60)
        }
        host.tick()
    }

    @Test
    fun `open_team lets a player without a team pick a camp, and a member's dashboard claims the kit`() {
        val host = GameHost.start()
        openTeam(host, "", false)
        assertTrue(host.screen() is PlasmaTeamScreen)
        assertTrue(host.frameStrings().containsAll(listOf("Choisis ton camp", "Plasma White", "Néo-Plasma")))
        host.clickText("Plasma White")
        host.clickText("Néo-Plasma")
        assertEquals(listOf(PlasmaTeamActionPayload(0), PlasmaTeamActionPayload(1)), host.sent())

        openTeam(host, "white", false)
        val strings = host.frameStrings()
        assertTrue(strings.containsAll(listOf("Saison S1  120 pts", "⚔ Camp", "📋 Quêtes", "🏆 Classement", "Plasma White: 300 pts")), strings.toString())
        // An unclaimed kit's button sends action 2.
        host.clickText("Récupérer mon kit")
        assertEquals(PlasmaTeamActionPayload(2), host.sent().last())
    }

    @Test
    fun `the dashboard's tabs show the quests and the ranking, Tab cycles them, and a claimed kit sends nothing`() {
        val host = GameHost.start()
        openTeam(host, "white", true)
        // A claimed kit's button reads differently and sends nothing.
        host.clickText("Kit déjà récupéré")
        assertEquals(emptyList<Any>(), host.sent())
        host.clickText("Quêtes")
        assertTrue(host.frameStrings().containsAll(listOf("Chasseur", "Capturer 5 Pokémon", "2/5  +10pts")))
        host.clickText("Classement")
        assertTrue(host.frameStrings().containsAll(listOf("1. Alice", "80", "1. Bob", "60")))
        // Tab from the ranking wraps to the camp tab, and a second Tab goes on to the quests.
        host.key(GLFW.GLFW_KEY_TAB)
        assertTrue("Tes points cette saison : 120" in host.frameStrings())
        host.key(GLFW.GLFW_KEY_TAB)
        assertTrue("Quêtes hebdomadaires" in host.frameStrings())
    }
}
