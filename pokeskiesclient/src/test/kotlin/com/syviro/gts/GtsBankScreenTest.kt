/*
 * Opens the GTS bank screen from a hand-written open_bank packet, then checks what the screen
 * draws and which payloads its clicks send. openBank ticks the host, so the screen is showing
 * before any frame is read.
 */
package com.syviro.gts

import com.syviro.gts.client.gui.GtsBankScreen
import com.syviro.gts.network.RequestBankPagePayload
import com.syviro.gts.network.RequestGtsPagePayload
import com.syviro.gts.network.WithdrawBankPayload
import host.GameHost
import net.minecraft.class_1799
import net.minecraft.class_1802
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class GtsBankScreenTest {

    /**
     * Fields go out in the order the screen decodes them: total, page, a 7 and the entry count,
     * then for each entry its id, an item stack, a flag, a reason and a label.
     */
    private fun GameHost.openBank(total: Int, page: Int, vararg entries: Pair<String, String>) {
        receive("gts:open_bank") { buf ->
            buf.method_10804(total); buf.method_10804(page); buf.method_10804(7)
            buf.method_10804(entries.size)
            for ((id, reason) in entries) {
                buf.method_10788(id, 256)
                class_1799.field_49268.encode(buf, class_1799(class_1802.field_8137))
                // The flag is true only for ids starting with pkm, which the list marks [P]; the
                // other entries get [O].
                buf.method_52964(id.startsWith("pkm"))
                buf.method_10788(reason, 32)
                buf.method_10788("Objet $id", 512)
            }
        }
        tick()
    }

    @Test
    fun `gts open_bank lists the entries, and Retirer then Confirmer withdraws one`() {
        val host = GameHost.start()
        host.openBank(3, 0, "pkm1" to "expired", "obj2" to "cancelled", "obj3" to "sold_out")
        assertTrue(host.screen() is GtsBankScreen)
        val shown = host.frameStrings()
        for (s in listOf("3 item(s)", "Objet pkm1", "Raison: Expiré", "[P]", "Objet obj2", "Raison: Annulé", "[O]", "Raison: sold_out", "Page 1/1"))
            assertTrue(s in shown, "$s in $shown")
        // Index 1 takes the second entry's button, so the withdraw must name obj2 and not the
        // first entry.
        val second = host.frame().texts().filter { it.text() == "Retirer" }[1]
        host.click(second.x() + 2.0, second.y() + 2.0)
        assertTrue("Retirer cet item ?" in host.frameStrings())
        host.clickText("Confirmer")
        assertEquals(listOf(WithdrawBankPayload("obj2")), host.sent(WithdrawBankPayload::class.java))
    }

    @Test
    fun `the arrows ask the bank pages in range, the dialog's Annuler withdraws nothing, Retour asks the GTS first page`() {
        val host = GameHost.start()
        host.openBank(15, 0, "obj1" to "expired")
        // From page 0, ◀ sends nothing and ▶ asks for page 1. After reopening on the last page
        // (2), ▶ sends nothing and ◀ again asks for page 1.
        host.clickText("◀")
        host.clickText("▶")
        host.openBank(15, 2, "obj1" to "expired")
        host.clickText("▶")
        host.clickText("◀")
        assertEquals(listOf(RequestBankPagePayload(1), RequestBankPagePayload(1)), host.sent(RequestBankPagePayload::class.java))
        host.clickText("Retirer")
        // last takes the dialog's Annuler, which is drawn after the list.
        val cancel = host.frame().texts().last { it.text() == "Annuler" }
        host.click(cancel.x() + 2.0, cancel.y() + 2.0)
        host.clickText("← Retour")
        // drop(2) skips the two page requests, so the withdraw dialog cancelled above must have
        // sent nothing.
        assertEquals(listOf(RequestGtsPagePayload(0)), host.sent().drop(2))
    }
}
