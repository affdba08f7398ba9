/*
 * Checks the HuskTowns town screen and the town creation screen. write() lays out an open_town
 * payload in the order the screen reads it. Town sets the level, the rights flag, the economy
 * flag, the format number, the member count and the map radius. openTown sends that payload and
 * start() opens a fresh host on it, while actions() flattens each TownActionPayload to "code arg"
 * so a test can compare them all in one list. Malformed payloads must fail with
 * IllegalArgumentException and open nothing.
 */
package com.syviro.towns

import com.syviro.towns.client.gui.CreateTownScreen
import com.syviro.towns.client.gui.TownScreen
import com.syviro.towns.network.TownActionPayload
import host.GameHost
import net.minecraft.class_9129
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.lwjgl.glfw.GLFW

class TownScreenTest {

    /** The town the server writes: Sacha the mayor, Ondine, and the player; one rule; a map of radius 1 around chunk (10, -3). */
    private class Town(
        val level: Int = 2, val rights: Boolean = true, val economy: Boolean = true,
        val format: Int = 4, val memberCount: Int = 3, val radius: Int = 1,
    )

    private fun GameHost.openTown(t: Town = Town()) = receive("husktowns:open_town") { buf -> write(buf, t) }

    private fun write(buf: class_9129, t: Town) {
        // Format 4 is the one accepted, and 3 is refused.
        buf.method_10804(t.format)
        // The town's name and colour come first, then its level and a maximum of 5. So level 2
        // reads Niveau 2/5 and level 5 reads Niveau MAX.
        buf.method_10814("Bourg"); buf.method_10814("#33AA55"); buf.method_10804(t.level); buf.method_10804(5)
        // Balance, then level-up cost, then the rights flag.
        buf.method_10814("12 500 $"); buf.method_10814("50 000 $"); buf.method_52964(t.rights)
        // These values appear on screen as 4/10 and 3/8.
        for (v in listOf(4, 10, 3, 8)) buf.method_10804(v)
        buf.method_10814("Sacha"); buf.method_10814("Une belle ville"); buf.method_52974(0L)
        // Seven more flags repeat the rights value, so rights=false removes every member, rule and
        // money control at once.
        repeat(7) { buf.method_52964(t.rights) }
        buf.method_52964(t.economy)
        for (v in listOf(1, 2, 15, 12, 2, 3)) buf.method_10804(v)
        // memberCount is written as given, but exactly three members always follow, so a count of
        // 5000 runs past the bytes.
        buf.method_10804(t.memberCount)
        for ((name, role) in listOf("Sacha" to "Maire", "Ondine" to "Adjoint", "Player" to "Membre")) {
            // Only Sacha's final flag is true.
            buf.method_10814(name); buf.method_10814(role); buf.method_10804(1); buf.method_52964(name == "Sacha")
        }
        // One rule, pvp, with values for claim, farm and plot: true, false, true.
        buf.method_10804(1); buf.method_10814("pvp"); for (v in listOf(true, false, true)) buf.method_52964(v)
        buf.method_10804(2); buf.method_10804(7); buf.method_10804(0)
        // Map radius and the centre chunk (10, -3). Radius 1 means 3 × 3 cells.
        buf.method_10804(t.radius); buf.method_10804(10); buf.method_10804(-3)
        // Nine cells are written, enough only for radius 1, and only the centre is 1. Radius 100
        // would need 201 × 201 cells.
        for (i in 0 until 9) buf.method_52997(if (i == 4) 1 else 0)
        buf.method_10804(0)
    }

    private fun start(t: Town = Town()): GameHost = GameHost.start().also { it.openTown(t); it.tick() }

    private fun GameHost.actions() = sent(TownActionPayload::class.java).map { "${it.action} ${it.arg}" }

    @Test
    fun `husktowns open_town shows the town, Level Up and Spawn go out, and a second payload updates the open screen`() {
        val host = start()
        val screen = host.screen()
        assertTrue(screen is TownScreen)
        val shown = host.frameStrings()
        for (s in listOf("Bourg", "Niveau 2/5", "12 500 $", "Sacha", "4/10", "3/8", "Une belle ville")) assertTrue(s in shown, "$s in $shown")
        host.clickText("Level Up (50 000 $)")
        host.clickText("Spawn")
        // Level Up is code 0 and Spawn is code 1, both with an empty argument.
        assertEquals(listOf("0 ", "1 "), host.actions())
        host.clickText("Argent")
        // A second payload at the maximum level refreshes the same screen instance.
        host.openTown(Town(level = 5))
        assertSame(screen, host.screen())
        val after = host.frameStrings()
        assertTrue("Niveau MAX" in after && "Solde de la ville : 12 500 $" in after, after.toString())
    }

    @Test
    fun `members are invited by name, and promoted, demoted or evicted, but never the mayor or the player`() {
        val host = start()
        host.clickText("Membres")
        host.clickText("Inviter")
        host.clickText("pseudo du joueur")
        // The name is trimmed before it is sent as code 9, and the field is emptied afterwards.
        host.type(" Red ")
        host.clickText("Inviter")
        assertTrue("Red" !in host.frameStrings())
        // Only Ondine gets icons, because the mayor and the player cannot be acted on.
        val icons = host.frame().texts().filter { it.text() in setOf("▲", "▼", "✕") }
        assertEquals(listOf("✕", "▼", "▲"), icons.map { it.text() })
        for (icon in icons) host.click(icon.x() + 1.0, icon.y() + 1.0)
        // ✕ evicts as code 4, ▼ demotes as 3 and ▲ promotes as 2, each with the member's name.
        assertEquals(listOf("9 Red", "4 Ondine", "3 Ondine", "2 Ondine"), host.actions())
        val none = start(Town(rights = false))
        none.clickText("Membres")
        assertTrue(none.frameStrings().none { it in setOf("▲", "▼", "✕", "Inviter") })
    }

    @Test
    fun `a map cell claims its own chunk, column by x and row by z`() {
        val host = start()
        host.clickText("Carte")
        val px = (host.screen()!!.field_22789 - 384) / 2 + 125 + 22.0 // the 3×3 map: 44 px cells from the panel's (125, 46)
        val py = (host.screen()!!.field_22790 - 216) / 2 + 46 + 22.0
        // The top-left cell is chunk (10-1, -3-1) = (9, -4). Two cells right and one down is (11,
        // -3), and each is sent as code 8 with x:z.
        host.click(px, py)
        host.click(px + 88, py + 44)
        assertEquals(listOf("8 9:-4", "8 11:-3"), host.actions())
    }

    @Test
    fun `a rule toggles its value for the claim type chosen, and only for a town that may edit rules`() {
        val host = start()
        host.clickText("Règles")
        // A click on the value sends code 7 with its opposite. Choosing Farm or Plot changes which
        // claim type the next click flips.
        host.clickText("ON")
        host.clickText("Farm")
        host.clickText("OFF")
        host.clickText("Plot")
        host.clickText("ON")
        assertEquals(listOf("7 pvp:claim:false", "7 pvp:farm:true", "7 pvp:plot:false"), host.actions())
        val readOnly = start(Town(rights = false))
        readOnly.clickText("Règles")
        // Without rights the button sends nothing and a read-only note is shown.
        readOnly.clickText("ON")
        assertTrue(readOnly.actions().isEmpty() && "(lecture seule — maire requis)" in readOnly.frameStrings())
    }

    @Test
    fun `money is deposited and withdrawn by the amounts shown, only with the privileges and the economy on`() {
        val host = start()
        host.clickText("Argent")
        // Deposits are code 5 and withdrawals code 6, each with the amount in units, and Tout
        // withdraws ALL.
        for (label in listOf("+10k", "+100k", "+1M", "-10k", "-1M", "Tout")) host.clickText(label)
        assertEquals(listOf("5 10000", "5 100000", "5 1000000", "6 10000", "6 1000000", "6 ALL"), host.actions())
        val denied = start(Town(rights = false))
        denied.clickText("Argent")
        // Without rights neither the money buttons nor Level Up send anything.
        for (label in listOf("+10k", "-10k", "Tout", "Level Up (50 000 $)")) denied.clickText(label)
        assertTrue(denied.actions().isEmpty())
        val off = start(Town(economy = false))
        off.clickText("Argent")
        // With the economy off, the money buttons are not drawn at all.
        assertTrue("Économie désactivée sur ce serveur." in off.frameStrings() && "+10k" !in off.frameStrings())
    }

    @Test
    fun `a town menu of another format, a count past the bytes or a map larger than the bytes is refused`() {
        val host = GameHost.start()
        // Each bad payload throws while it is being received.
        for (bad in listOf(Town(format = 3), Town(memberCount = 5000), Town(radius = 100)))
            assertThrows(IllegalArgumentException::class.java) { host.openTown(bad) }
        // None of them leaves a screen open.
        assertNull(host.screen())
    }

    @Test
    fun `husktowns open_create asks a name, and Créer la ville or Enter sends it and closes, a blank name sends nothing`() {
        val host = GameHost.start()
        // The string in open_create is not used, and a later open_create with no content works
        // too.
        host.receive("husktowns:open_create") { buf -> buf.method_10814("ignored") }
        host.tick()
        assertTrue(host.screen() is CreateTownScreen)
        // A blank name keeps the screen open and sends nothing, whether by button or by Enter.
        host.type("   ")
        host.clickText("Créer la ville")
        host.key(GLFW.GLFW_KEY_ENTER)
        assertTrue(host.screen() is CreateTownScreen && host.sent().isEmpty())
        // The trailing space is trimmed, code 10 carries the name, and the screen closes.
        host.type("Jadielle ")
        host.clickText("Créer la ville")
        assertNull(host.screen())
        host.receive("husktowns:open_create") { }
        host.tick()
        host.type("Azuria")
        // Keypad Enter submits just like the button.
        host.key(GLFW.GLFW_KEY_KP_ENTER)
        assertNull(host.screen())
        assertEquals(listOf("10 Jadielle", "10 Azuria"), host.actions())
    }
}
