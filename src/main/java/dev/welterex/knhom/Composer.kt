package dev.welterex.knhom

import java.lang.ref.Reference

/**
 * The word being typed, held by the core behind a handle: keys go in, updates come out. The
 * handle is released through [UniffiLib.CLEANER] once this object is unreachable.
 */
open class Composer(
    @Suppress("UNUSED_PARAMETER") withHandle: UniffiWithHandle,
    private val handle: Long,
) {
    /** A new composer, in Khmer with nothing composing. */
    constructor() : this(
        UniffiWithHandle,
        uniffiRustCall { status -> UniffiLib.uniffi_knhom_ffi_fn_constructor_composer_new(status) },
    )

    /**
     * The action holds only the handle, never this object; if it held this, this would stay
     * reachable and never be freed.
     */
    private val cleanable = UniffiLib.CLEANER.register(this, UniffiCleanAction(handle))

    /**
     * Keeps this object reachable, and so its handle alive, until the call returns.
     */
    private inline fun <R> callWithHandle(block: (Long) -> R): R =
        try {
            block(handle)
        } finally {
            // Without the fence this object could become unreachable after its handle is read, and
            // the cleaner could free the handle while the call still uses it.
            Reference.reachabilityFence(this)
        }

    /** One key press, looked up in [engine]: what to undo, commit and pass on. */
    fun press(engine: Engine, key: Key): Update = FfiConverterTypeUpdate.lift(callWithHandle { handle ->
        uniffiRustCall { status ->
            UniffiLib.uniffi_knhom_ffi_fn_method_composer_press(
                handle, FfiConverterTypeEngine.lower(engine), FfiConverterTypeKey.lower(key), status,
            )
        }
    })

    /** The composing text, its candidates, the highlight and the language. */
    fun view(): View = FfiConverterTypeView.lift(callWithHandle { handle ->
        uniffiRustCall { status -> UniffiLib.uniffi_knhom_ffi_fn_method_composer_view(handle, status) }
    })

    /**
     * A nested, not inner, class, so it keeps no reference to the Composer.
     */
    private class UniffiCleanAction(private val handle: Long) : Runnable {
        override fun run() {
            uniffiRustCall { status -> UniffiLib.uniffi_knhom_ffi_fn_free_composer(handle, status) }
        }
    }
}
