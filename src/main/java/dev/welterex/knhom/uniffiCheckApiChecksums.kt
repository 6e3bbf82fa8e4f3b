/*
 * Compares the checksum that the loaded library reports for each listed constructor and method
 * with the value these bindings expect. Any difference throws RuntimeException, so no call runs
 * against a signature that differs from the one the bindings encode.
 */
package dev.welterex.knhom

/**
 * Stops the load when any function's checksum differs from the one these bindings expect.
 */
internal fun uniffiCheckApiChecksums(lib: IntegrityCheckingUniffiLib) {
    // In each pair the library's value comes first and the expected value second; a function added
    // to the bindings needs its pair here to be checked.
    val checksums = listOf(
        lib.uniffi_knhom_ffi_checksum_constructor_composer_new() to 41203,
        lib.uniffi_knhom_ffi_checksum_constructor_engine_new() to 18822,
        lib.uniffi_knhom_ffi_checksum_constructor_engine_seed() to 9517,
        lib.uniffi_knhom_ffi_checksum_method_composer_press() to 52761,
        lib.uniffi_knhom_ffi_checksum_method_composer_view() to 30418,
        lib.uniffi_knhom_ffi_checksum_method_engine_convert() to 7705,
        lib.uniffi_knhom_ffi_checksum_method_engine_data_version() to 61290,
        lib.uniffi_knhom_ffi_checksum_method_engine_export_user() to 23364,
        lib.uniffi_knhom_ffi_checksum_method_engine_import_user() to 45871,
        lib.uniffi_knhom_ffi_checksum_method_engine_learn() to 12059,
        lib.uniffi_knhom_ffi_checksum_method_engine_suggest() to 38846,
        lib.uniffi_knhom_ffi_checksum_method_engine_suggest_after() to 27133,
        lib.uniffi_knhom_ffi_checksum_method_engine_unlearn() to 59402,
    )
    // All pairs are compared, and one differing pair is enough to stop the load.
    if (checksums.any { (found, expected) -> found != expected }) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
}
