/*
 * Tests the Battle Factory HUD. It sends a "cobblemonbattlefactory:hud" payload with an active
 * flag, tier "Expert", round 3 and streak 5, and reads the drawn texts back.
 */
package com.syviro.factory

import host.GameHost
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Test

class BattleFactoryHudTest {

    private fun GameHost.sendRun(active: Boolean) = receive("cobblemonbattlefactory:hud") { buf ->
        buf.method_52964(active)
        buf.method_10788("Expert", 64)
        buf.method_10804(3)
        buf.method_10804(5)
    }

    @Test
    fun `the Battle Factory HUD draws the run's tier, round and streak at the top left while active, nothing once inactive`() {
        val host = GameHost.start()
        host.sendRun(true)
        // This HUD's four lines are the first texts in the frame.
        val texts = host.frame().texts().take(4) // other HUDs keep what earlier tests sent them
        assertEquals(listOf("Battle Factory", "Palier Expert", "Manche 3", "Série 5"), texts.map { it.text })
        // The list holds the first line's x and the four lines' tops. Lines start 8 units from the
        // left and top and step down 10 units each.
        assertEquals(listOf(8, 8, 18, 28, 38), listOf(texts[0].x) + texts.map { it.y })
        host.client().field_1690.field_1842 = true
        assertFalse("Battle Factory" in host.frameStrings(), "the HUD hidden (F1)")
        // After field_1842 is reset, the inactive run alone must keep the HUD away.
        host.client().field_1690.field_1842 = false
        host.sendRun(false)
        assertFalse("Battle Factory" in host.frameStrings())
    }
}
