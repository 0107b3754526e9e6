/*
 * Exposes the shared Kit companion as top-level kit(), which Java calls as KitKt.kit().
 */
@file:JvmName("KitKt")

package com.telletro.kds.global

fun kit(): Kit {
    return Kit.Companion
}
