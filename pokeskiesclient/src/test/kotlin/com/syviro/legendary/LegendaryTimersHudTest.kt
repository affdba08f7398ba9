/*
 * Checks the legendary timers HUD by sending timers payloads and reading the texts that contain an
 * arrow from the next frame. start() empties the saved HUD positions first, so the default
 * placement is what gets tested. clearHud sends an empty list after each test because the HUD's
 * data outlives a single host start. Countdowns follow the server's clock rather than the local
 * one, as the second test's two-hour offset shows.
 */
package com.syviro.legendary

import host.GameHost
import java.nio.file.Files
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class LegendaryTimersHudTest {

    /**
     * nextAttempt and updatedAt are milliseconds on the server's clock. local is written but no
     * assertion depends on it.
     */
    private class Timer(val display: String, val nextAttempt: Long, val updatedAt: Long, val local: Boolean = false)

    /** A fresh game with no saved HUD places or hidden HUDs. */
    private fun start(): GameHost {
        val file = GameHost.configDir().resolve("pokeskiesclient/hud_positions.json")
        Files.createDirectories(file.parent)
        Files.writeString(file, "{}")
        return GameHost.start()
    }

    private fun GameHost.sendTimers(timers: List<Timer>) = receive("plasmalegendary:timers") { buf ->
        buf.method_10804(timers.size)
        for (t in timers) {
            // The lowercased display is written as a key before the shown name.
            buf.method_10788(t.display.lowercase(), 64)
            buf.method_10788(t.display, 64)
            buf.method_52974(t.nextAttempt)
            buf.method_52974(t.updatedAt)
            buf.method_52964(t.local)
        }
    }

    /** The HUD keeps its data across starts, as the game's singletons do: other tests' frames must not see it. */
    @AfterEach
    fun clearHud() = GameHost.start().sendTimers(emptyList())

    @Test
    fun `the timers HUD draws one line per server with its countdown left of the hotbar, offline for data older than 60 s`() {
        val host = start()
        val now = System.currentTimeMillis()
        // 750_500 ms is 12 min 30.5 s, shown as 12m30. Safari's data is 61 s old, so it reads
        // offline.
        host.sendTimers(listOf(Timer("Spawn", now + 750_500, now, local = true), Timer("Safari", now + 750_500, now - 61_000)))
        val texts = host.frame().texts().filter { "→" in it.text } // other HUDs keep what earlier tests sent them
        assertEquals(listOf("Spawn → 12m30", "Safari → offline"), texts.map { it.text })
        val window = host.client().method_22683()
        // The hotbar's left edge is half the scaled window width minus 91.
        val hotbarLeft = window.method_4486() / 2 - 91
        assertEquals(window.method_4502() - 2 - 22, texts[0].y, "two rows of 11 px, 2 px above the bottom")
        assertEquals(texts[1].y, texts[0].y + 11)
        // The widest line must end at least 6 px short of that edge.
        assertTrue(texts.maxOf { it.x + it.width } <= hotbarLeft - 6, "left of the hotbar")
    }

    @Test
    fun `countdowns run on the server's clock as 1h05, 5m00 or 45s, with a dash when no attempt is planned and cut names`() {
        val host = start()
        val serverNow = System.currentTimeMillis() - 7_200_000 // the server's clock is two hours behind
        // Worked cases: 3_900_500 ms is 65 min, shown as 1h05. 300_500 shows as 5m00 with the
        // spare half second dropped, and 45_500 as 45s. A past attempt shows 0s, and nextAttempt 0
        // gives the dash. B, 59 s old, stays live while E, 60.5 s old, is offline. Long names are
        // cut to 11 letters.
        host.sendTimers(listOf(
            Timer("A", serverNow + 3_900_500, serverNow), Timer("B", serverNow + 300_500, serverNow - 59_000),
            Timer("C", serverNow + 45_500, serverNow), Timer("D", serverNow - 10_000, serverNow),
            Timer("Reallylongservername", 0, serverNow), Timer("E", serverNow + 45_500, serverNow - 60_500),
        ))
        assertEquals(listOf("A → 1h05", "B → 5m00", "C → 45s", "D → 0s", "Reallylongs → —", "E → offline"),
            host.frameStrings().filter { "→" in it })
    }
}
