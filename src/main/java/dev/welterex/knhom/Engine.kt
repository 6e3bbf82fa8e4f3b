package dev.welterex.knhom

import java.lang.ref.Reference

/**
 * The word list and what the user has learned, held by the core behind a handle. The handle is
 * released through [UniffiLib.CLEANER] once this object is unreachable.
 */
open class Engine(
    @Suppress("UNUSED_PARAMETER") withHandle: UniffiWithHandle,
    private val handle: Long,
) {
    /**
     * The action holds only the handle; holding the Engine would keep it reachable forever.
     */
    private val cleanable = UniffiLib.CLEANER.register(this, UniffiCleanAction(handle))

    /**
     * Keeps this object reachable, and so its handle alive, until the call returns.
     */
    private inline fun <R> callWithHandle(block: (Long) -> R): R =
        try {
            block(handle)
        } finally {
            // Without the fence the cleaner could free the handle while the call is still using
            // it.
            Reference.reachabilityFence(this)
        }

    /** A new handle to the same native engine, for passing it to the core. */
    fun uniffiCloneHandle(): Long = callWithHandle { handle ->
        uniffiRustCall { status -> UniffiLib.uniffi_knhom_ffi_fn_clone_engine(handle, status) }
    }

    /** The version of the word list, the first line of its data. */
    fun dataVersion(): String = FfiConverterString.lift(callWithHandle { handle ->
        uniffiRustCall { status -> UniffiLib.uniffi_knhom_ffi_fn_method_engine_data_version(handle, status) }
    })

    /** What was learned, as the JSON of `learned.json`. */
    fun exportUser(): ByteArray = FfiConverterByteArray.lift(callWithHandle { handle ->
        uniffiRustCall { status -> UniffiLib.uniffi_knhom_ffi_fn_method_engine_export_user(handle, status) }
    })

    /** Replaces everything learned with an export; on error nothing changes. */
    @Throws(KnhomException::class)
    fun importUser(bytes: ByteArray) = callWithHandle { handle ->
        uniffiRustCallWithError(KnhomException) { status ->
            UniffiLib.uniffi_knhom_ffi_fn_method_engine_import_user(handle, FfiConverterByteArray.lower(bytes), status)
        }
    }

    /**
     * Nested, not inner, so it keeps no reference to the Engine.
     */
    private class UniffiCleanAction(private val handle: Long) : Runnable {
        override fun run() {
            uniffiRustCall { status -> UniffiLib.uniffi_knhom_ffi_fn_free_engine(handle, status) }
        }
    }

    /**
     * Each call to seed gives a separate engine: what one learns or imports does not show in
     * another.
     */
    companion object {
        /** An engine over the word list that ships in the core, with nothing learned. */
        fun seed(): Engine = FfiConverterTypeEngine.lift(
            uniffiRustCall { status -> UniffiLib.uniffi_knhom_ffi_fn_constructor_engine_seed(status) }
        )
    }
}
