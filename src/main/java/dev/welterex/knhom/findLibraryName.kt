package dev.welterex.knhom

/**
 * The name that JNA loads: libknhom_ffi.so, found on jna.library.path.
 */
internal fun findLibraryName(componentName: String): String = componentName
