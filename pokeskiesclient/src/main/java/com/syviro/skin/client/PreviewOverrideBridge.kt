/*
 * Reaches a class named by a string through reflection, so this client still runs without it.
 * clazz loads it once. putMethod and rotateMethod look up its static methods on clazz. apply and
 * rotate then invoke them and do nothing if a lookup gave null.
 */
package com.syviro.skin.client

import java.lang.reflect.Method
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/**
 * Pont par réflexion vers `ClientPreviewOverrides` (plasmaskin-lookup fabric client).
 * Fail-soft si l'API n'est pas disponible.
 */
@Environment(EnvType.CLIENT)
object PreviewOverrideBridge {

    /**
     * by lazy runs this once. A failed load is kept as null and is never retried.
     */
    private val clazz: Class<*>? by lazy {
        try { Class.forName("com.plasmaskin.lookup.fabric.client.ClientPreviewOverrides") }
        catch (_: Throwable) { null }
    }

    private val putMethod: Method? by lazy {
        try {
            clazz?.getMethod("put", Int::class.javaPrimitiveType, String::class.java, List::class.java)
        } catch (_: Throwable) { null }
    }

    private val rotateMethod: Method? by lazy {
        try {
            clazz?.getMethod("setRotation", Int::class.javaPrimitiveType, Float::class.javaPrimitiveType)
        } catch (_: Throwable) { null }
    }

    /**
     * Only putMethod is checked, so available can be true while rotate still does nothing.
     */
    val available: Boolean get() = putMethod != null

    fun apply(entityId: Int, species: String, aspects: List<String>) {
        try {
            putMethod?.invoke(null, entityId, species, aspects)
        } catch (_: Throwable) { /* fail-soft */ }
    }

    fun rotate(entityId: Int, angle: Float) {
        try {
            rotateMethod?.invoke(null, entityId, angle)
        } catch (_: Throwable) { /* fail-soft */ }
    }
}
