// Stand-in for Cobblemon's data loading: the species and marks of the small file stubs/cobblemon.json, read once with gson.
package com.cobblemon.mod.common

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets

internal object CobblemonStandInData {
    val root: JsonObject by lazy {
        val input = CobblemonStandInData::class.java.getResourceAsStream("/stubs/cobblemon.json")
            ?: throw IllegalStateException("Missing /stubs/cobblemon.json")
        InputStreamReader(input, StandardCharsets.UTF_8).use { JsonParser.parseReader(it).asJsonObject }
    }
}
