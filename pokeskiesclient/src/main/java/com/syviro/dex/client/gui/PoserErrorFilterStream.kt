package com.syviro.dex.client.gui

import java.io.ByteArrayOutputStream
import java.io.OutputStream
import java.io.PrintStream

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** Filtre les stack traces qui suivent « Unable to find a poser », les autres lignes passent telles quelles. */
@Environment(EnvType.CLIENT)
class PoserErrorFilterStream internal constructor(private val origErr: PrintStream) : OutputStream() {
    private val line = ByteArrayOutputStream()
    private var skip = false

    override fun write(b: Int) {
        if (b == '\n'.code) {
            val s = line.toString()
            // The poser line and the "at", "Caused by" and "..." lines after it are dropped. The
            // first other line turns output back on.
            if (s.contains("Unable to find a poser")) skip = true
            else if (!s.startsWith("\tat ") && !s.startsWith("Caused by") && !s.startsWith("\t... ")) skip = false
            if (!skip) { origErr.write(line.toByteArray()); origErr.write(b) }
            line.reset()
        } else line.write(b)
    }
}
