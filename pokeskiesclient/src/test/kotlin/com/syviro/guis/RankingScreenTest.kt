/*
 * Opens the ranking screen from a hand-written ranking packet and checks the categories, entry
 * rows and own-rank line it draws, plus the category-click payload it sends. openRanking() writes
 * two fixed categories and the given entries, then ticks. Calling it again while the screen is
 * open must update that same screen.
 */
package com.syviro.guis

import com.syviro.guis.client.gui.RankingScreen
import com.syviro.guis.network.RankingCategoryClickPayload
import host.GameHost
import java.util.UUID
import net.minecraft.class_2561
import net.minecraft.class_8824
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class RankingScreenTest {

    /** What the server writes for a ranking over two categories, "money" (Argent) and "play_time" (Temps de jeu). */
    private fun GameHost.openRanking(id: String, selected: String, selfRank: Int, selfValue: Long, vararg entries: Pair<String, Long>) {
        // Field order: ranking id, title, category count with a key and name per category,
        // selected key, entries as rank, UUID, name and value, then the player's own rank and
        // value.
        receive(id) { buf ->
            buf.method_10788("top", 256)
            class_8824.field_49666.encode(buf, class_2561.method_43470("Classement"))
            buf.method_10804(2)
            for ((key, name) in listOf("money" to "Argent", "play_time" to "Temps de jeu")) {
                buf.method_10788(key, 128)
                class_8824.field_49666.encode(buf, class_2561.method_43470(name))
            }
            buf.method_10788(selected, 128)
            buf.method_10804(entries.size)
            entries.forEachIndexed { i, (name, value) ->
                buf.method_10804(i + 1)
                // Name-based UUIDs give each name the same id on every call.
                buf.method_10797(UUID.nameUUIDFromBytes(name.toByteArray()))
                buf.method_10788(name, 64)
                buf.method_52974(value)
            }
            buf.method_10804(selfRank)
            buf.method_52974(selfValue)
        }
        tick()
    }

    @Test
    fun `a ranking shows categories, entries and own rank, sends another category's click and is updated in place`() {
        val host = GameHost.start()
        host.openRanking("skiesguis:open_ranking", "money", 0, 0, "Alice" to 500, "Bob" to 42)
        val screen = host.screen()
        assertTrue(screen is RankingScreen)
        val shown = host.frameStrings()
        // Own rank 0 reads Non classé with - as the value, followed by the selected category's
        // name.
        assertTrue(shown.containsAll(listOf("Classement", "Vous : Non classé  (- Argent)", "Argent", "Temps de jeu")), shown.toString())
        assertEquals(listOf("#1", "Alice", "500", "#2", "Bob", "42"), shown.subList(shown.indexOf("#1"), shown.indexOf("42") + 1))
        host.clickText("Temps de jeu")
        assertEquals(listOf(RankingCategoryClickPayload("top", "play_time")), host.sent())
        // 3,723,000 ms is 1 h 2 min 3 s, which is drawn as 1h 2m with the seconds dropped.
        host.openRanking("skiesguis:open_ranking", "play_time", 1, 3_723_000, "Carol" to 3_723_000)
        // assertSame means the second open updated the screen in place rather than opening a new
        // one.
        assertSame(screen, host.screen())
        val updated = host.frameStrings()
        assertTrue("Vous : #1  (1h 2m Temps de jeu)" in updated && "Carol" in updated && "Alice" !in updated, updated.toString())
    }

    @Test
    fun `the selected category sends nothing and play time reads in days, hours and minutes`() {
        val host = GameHost.start()
        // 90,061,000 ms is 1 d 1 h 1 min 1 s, giving 1j 1h 1m. 86,400,000 is exactly one day,
        // giving 1j with the zero parts left out. 59,000 and 0 both give 0m.
        host.openRanking("skiesguis:open_ranking", "play_time", 0, 0, "A" to 90_061_000, "B" to 86_400_000, "C" to 59_000, "D" to 0)
        val shown = host.frameStrings()
        // Each name's value is the next string drawn, and lastIndexOf takes the row, which is the
        // last exact match.
        assertEquals(listOf("1j 1h 1m", "1j", "0m", "0m"), listOf("A", "B", "C", "D").map { shown[shown.lastIndexOf(it) + 1] })
        host.clickText("Temps de jeu")
        // The category that is already selected sends nothing.
        assertEquals(emptyList<Any>(), host.sent())
    }

    @Test
    fun `a rankup ranking opens the ranking screen and its category click goes to wynautrankup`() {
        val host = GameHost.start()
        host.openRanking("wynautrankup:open_ranking", "money", 3, 7, "Alice" to 9)
        // A money value reads as a plain number: rank 3 and value 7 give #3 and 7 Argent.
        assertTrue(host.screen() is RankingScreen && "Vous : #3  (7 Argent)" in host.frameStrings())
        host.clickText("Temps de jeu")
        assertEquals(listOf(com.syviro.rankup.network.RankingCategoryClickPayload("top", "play_time")), host.sent())
    }
}
