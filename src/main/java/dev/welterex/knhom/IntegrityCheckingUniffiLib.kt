/*
 * Binds the knhom_ffi native library once, then checks its contract version and per-function
 * checksums before any other code uses it.
 */
package dev.welterex.knhom

import com.sun.jna.Native

// Native checksum and contract version functions, verified when the library is loaded.
internal object IntegrityCheckingUniffiLib {

    /**
     * Registration has to come first so that the external functions below are bound before the two
     * checks call them on this object.
     */
    init {
        Native.register(IntegrityCheckingUniffiLib::class.java, findLibraryName(componentName = "knhom_ffi"))
        uniffiCheckContractApiVersion(this)
        uniffiCheckApiChecksums(this)
    }

    // Calling this triggers the init block above.
    internal fun ensureInitialized() {}

    
    /**
     * Each checksum function returns an Int from the native library for the constructor or method
     * in its name.
     */
    external fun uniffi_knhom_ffi_checksum_constructor_composer_new(): Int

    
    external fun uniffi_knhom_ffi_checksum_constructor_engine_new(): Int

    
    external fun uniffi_knhom_ffi_checksum_constructor_engine_seed(): Int

    
    external fun uniffi_knhom_ffi_checksum_method_composer_press(): Int

    
    external fun uniffi_knhom_ffi_checksum_method_composer_view(): Int

    
    external fun uniffi_knhom_ffi_checksum_method_engine_convert(): Int

    
    external fun uniffi_knhom_ffi_checksum_method_engine_data_version(): Int

    
    external fun uniffi_knhom_ffi_checksum_method_engine_export_user(): Int

    
    external fun uniffi_knhom_ffi_checksum_method_engine_import_user(): Int

    
    external fun uniffi_knhom_ffi_checksum_method_engine_learn(): Int

    
    external fun uniffi_knhom_ffi_checksum_method_engine_suggest(): Int

    
    external fun uniffi_knhom_ffi_checksum_method_engine_suggest_after(): Int

    
    external fun uniffi_knhom_ffi_checksum_method_engine_unlearn(): Int

    
    /**
     * Returns the contract version number that the native library reports.
     */
    external fun ffi_knhom_ffi_uniffi_contract_version(): Int
    
}
