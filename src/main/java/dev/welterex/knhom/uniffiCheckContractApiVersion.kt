package dev.welterex.knhom

/**
 * The contract version that these bindings were written for.
 */
internal const val UNIFFI_CONTRACT_VERSION = 29

/**
 * Stops the load when the library speaks another version of the contract.
 */
internal fun uniffiCheckContractApiVersion(lib: IntegrityCheckingUniffiLib, expected: Int = UNIFFI_CONTRACT_VERSION) {
    // This calls into the library, so the library must already be loaded.
    val scaffoldingContractVersion = lib.ffi_knhom_ffi_uniffi_contract_version()
    // Exact equality: an older or a newer contract both stop the load.
    if (expected != scaffoldingContractVersion) {
        throw RuntimeException("UniFFI contract version mismatch: try cleaning and rebuilding your project")
    }
}
