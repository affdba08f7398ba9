/*
 * Tests the daily reward calendar and its claim screen. openCalendar feeds a seven-day
 * "dailyrewards:calendar" payload for a given day and claim right. badgeTexts picks the label at
 * the foot of each cell, so the tests can read each day's state and point the mouse at a day.
 * Clicks and keys then move between the calendar and the claim screen, and host.sentIds() shows
 * which claim, if any, was sent.
 */
package com.syviro.daily

import com.syviro.daily.client.gui.CalendarScreen
import com.syviro.daily.client.gui.DailyClaimScreen
import host.GameHost
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.lwjgl.glfw.GLFW

class DailyRewardsTest {

    private fun openCalendar(host: GameHost, day: Int, canClaim: Boolean) {
        host.receive("dailyrewards:calendar") { buf ->
            buf.method_10804(day)
            buf.method_10804(7)
            buf.method_52964(canClaim)
            buf.method_10804(7)
            // Day i gives "Cadeau i" with amount i, so the claim screen for day 3 shows "x3".
            for (i in 1..7) {
                buf.method_10788("Cadeau $i", 256)
                buf.method_10788("minecraft:diamond", 128)
                buf.method_10804(i)
            }
        }
        host.tick()
    }

    /** The badge at the foot of each day's cell, in day order. */
    private fun badgeTexts(host: GameHost) =
        host.frame().texts().filter { it.text in setOf("✔ Obtenu", "▼ Réclamer", "Réclamé") || it.text.matches(Regex("Jour \\d+")) }

    private fun badges(host: GameHost) = badgeTexts(host).map { it.text }

    /**
     * Day n is badge n - 1; the mouse goes to the badge's horizontal middle, 4 units below its
     * top.
     */
    private fun hoverDay(host: GameHost, day: Int) = badgeTexts(host)[day - 1].let { host.moveMouse(it.x + it.width / 2.0, it.y + 4.0) }

    @Test
    fun `the calendar opens the claim screen, whose Retour goes back and whose Reclamer sends the claim once and closes`() {
        val host = GameHost.start()
        // On day 3 with a claim left, days 1 and 2 read obtained, day 3 offers the claim, and
        // later days show only their number.
        openCalendar(host, 3, true)
        assertTrue(host.screen() is CalendarScreen)
        assertEquals(listOf("✔ Obtenu", "✔ Obtenu", "▼ Réclamer", "Jour 4", "Jour 5", "Jour 6", "Jour 7"), badges(host))
        host.clickText("Réclamer le jour 3")
        assertTrue(host.screen() is DailyClaimScreen)
        assertTrue(host.frameStrings().containsAll(listOf("Récompense du jour 3", "Cadeau 3", "x3")))
        host.clickText("Retour")
        assertTrue(host.screen() is CalendarScreen)
        host.clickText("Réclamer le jour 3")
        // Claiming sends one "dailyrewards:claim" and closes the screen; the earlier "Retour" sent
        // nothing.
        host.clickText("Réclamer")
        assertEquals(listOf("dailyrewards:claim"), host.sentIds())
        assertNull(host.screen())
    }

    @Test
    fun `a player who cannot claim sends nothing, by the button's place or by today's cell`() {
        val host = GameHost.start()
        openCalendar(host, 3, false)
        assertEquals("Réclamé", badges(host)[2])
        assertTrue("Reviens demain pour la prochaine récompense" in host.frameStrings())
        val cell = badgeTexts(host)[2]
        // The first click lands 20 units above today's badge, inside its cell. The second lands at
        // the middle, 36 units above the bottom, where the claim button sits. Neither sends
        // anything while canClaim is false.
        host.click(cell.x + 5.0, cell.y - 20.0)
        host.click(host.screen()!!.field_22789 / 2.0, host.screen()!!.field_22790 - 36.0)
        assertTrue(host.screen() is CalendarScreen)
        assertEquals(emptyList<String>(), host.sentIds())
    }

    @Test
    fun `today's cell opens the claim too, Escape there goes back, the last day has its own title, and each day's tooltip tells its state`() {
        val host = GameHost.start()
        openCalendar(host, 7, true)
        // The last three drawn strings are the hovered day's tooltip: day 6 is already obtained,
        // and day 7, today, can be claimed.
        val tooltips = listOf(6, 7).map { hoverDay(host, it); host.frameStrings().takeLast(3) }
        assertEquals(listOf("Jour 6/7", "Cadeau 6", "✔ Déjà obtenu ce cycle"), tooltips[0])
        assertEquals(listOf("Jour 7/7", "Cadeau 7", "▼ Clique pour réclamer maintenant"), tooltips[1])
        host.clickText("▼ Réclamer")
        assertTrue(host.screen() is DailyClaimScreen)
        // Day 7 is the last of the seven, so the claim screen opens with its own heading. Escape
        // there returns to the calendar instead of closing.
        assertEquals("✦ Dernière récompense du cycle ! ✦", host.frameStrings().first())
        host.key(GLFW.GLFW_KEY_ESCAPE)
        assertTrue(host.screen() is CalendarScreen)

        // A second payload on the open calendar moves it to day 2. Day 5 is then locked, and
        // clicking it neither opens nor sends anything.
        openCalendar(host, 2, true)
        hoverDay(host, 5)
        assertEquals("Verrouillé — jour 5", host.frameStrings().last())
        host.clickText("Jour 5")
        assertTrue(host.screen() is CalendarScreen, "a later day opens nothing")
        assertEquals(emptyList<String>(), host.sentIds())
    }
}
