/*
 * Binds Kotlin functions to the native knhom_ffi library through JNA direct mapping. Loading the
 * object runs the init block, which first runs the integrity check and then registers every
 * external function of this class. The functions fall into three groups. Composer and engine
 * entries pass object handles as Long values. Typed families poll, complete, cancel and free
 * native futures. The last group manages RustBuffer memory. Each function whose signature takes a
 * UniffiRustCallStatus reports failure by filling that out-parameter instead of throwing, so a
 * caller reads its code after each return.
 */
package dev.welterex.knhom

import com.sun.jna.Native

internal object UniffiLib {
    init {
        // The contract version and checksums are checked before the first call.
        IntegrityCheckingUniffiLib.ensureInitialized()
        // Native.register links each external fun of this object to the library that
        // findLibraryName resolves. It runs after the check so a mismatched library is rejected
        // before anything is bound. An external called without registration fails with
        // UnsatisfiedLinkError.
        Native.register(UniffiLib::class.java, findLibraryName(componentName = "knhom_ffi"))
    }

    // The Cleaner for the whole library
    internal val CLEANER: UniffiCleaner by lazy {
        // by lazy is synchronized by default, so threads that reach CLEANER at the same moment
        // still share one UniffiCleaner, created only on first access.
        UniffiCleaner.create()
    }

    // Touching this object runs the init block, which registers the native library.
    internal fun ensureInitialized() {
    }

    /**
     * Composer entries: clone and free take a handle, the constructor returns one, and methods
     * receive it as ptr; the Long itself is opaque on the Kotlin side.
     */
    external fun uniffi_knhom_ffi_fn_clone_composer(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus,
    ): Long
    external fun uniffi_knhom_ffi_fn_free_composer(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus,
    ): Unit
    external fun uniffi_knhom_ffi_fn_constructor_composer_new(
        uniffi_out_err: UniffiRustCallStatus,
    ): Long
    /**
     * press is the only composer entry that also takes an engine handle, so each press needs a
     * live engine next to the composer; key and the result both travel as RustBuffer values
     * holding encoded bytes.
     */
    external fun uniffi_knhom_ffi_fn_method_composer_press(`ptr`: Long,`engine`: Long,`key`: RustBuffer.ByValue,
        uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_knhom_ffi_fn_method_composer_view(`ptr`: Long,
        uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_knhom_ffi_fn_clone_engine(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus,
    ): Long
    external fun uniffi_knhom_ffi_fn_free_engine(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus,
    ): Unit
    /**
     * Engine has two constructors: new builds from a data buffer and seed takes no input; both
     * return a Long handle like the composer constructor.
     */
    external fun uniffi_knhom_ffi_fn_constructor_engine_new(`data`: RustBuffer.ByValue,
        uniffi_out_err: UniffiRustCallStatus,
    ): Long
    external fun uniffi_knhom_ffi_fn_constructor_engine_seed(
        uniffi_out_err: UniffiRustCallStatus,
    ): Long
    external fun uniffi_knhom_ffi_fn_method_engine_convert(`ptr`: Long,`text`: RustBuffer.ByValue,
        uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_knhom_ffi_fn_method_engine_data_version(`ptr`: Long,
        uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_knhom_ffi_fn_method_engine_export_user(`ptr`: Long,
        uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * import_user returns Unit, so a failure shows up only as a non-success code in
     * uniffi_out_err.
     */
    external fun uniffi_knhom_ffi_fn_method_engine_import_user(`ptr`: Long,`bytes`: RustBuffer.ByValue,
        uniffi_out_err: UniffiRustCallStatus,
    ): Unit
    /**
     * learn and unlearn share the argument order typed, picked, previous. suggest_after puts
     * previous before typed, and because both are RustBuffer.ByValue, swapping them still compiles
     * but fills the wrong slots.
     */
    external fun uniffi_knhom_ffi_fn_method_engine_learn(`ptr`: Long,`typed`: RustBuffer.ByValue,`picked`: RustBuffer.ByValue,`previous`: RustBuffer.ByValue,
        uniffi_out_err: UniffiRustCallStatus,
    ): Unit
    external fun uniffi_knhom_ffi_fn_method_engine_suggest(`ptr`: Long,`typed`: RustBuffer.ByValue,
        uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_knhom_ffi_fn_method_engine_suggest_after(`ptr`: Long,`previous`: RustBuffer.ByValue,`typed`: RustBuffer.ByValue,
        uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_knhom_ffi_fn_method_engine_unlearn(`ptr`: Long,`typed`: RustBuffer.ByValue,`picked`: RustBuffer.ByValue,`previous`: RustBuffer.ByValue,
        uniffi_out_err: UniffiRustCallStatus,
    ): Unit
    /**
     * Each result type has four future entries. poll hands the native side a continuation callback
     * plus callbackData to pass back, complete reads the result and fills the call status, and
     * cancel and free take only the handle.
     */
    external fun ffi_knhom_ffi_rust_future_poll_u8(`handle`: Long,
        `callback`: UniffiRustFutureContinuationCallback,
        `callbackData`: Long,
    ): Unit
    external fun ffi_knhom_ffi_rust_future_cancel_u8(`handle`: Long,
    ): Unit
    external fun ffi_knhom_ffi_rust_future_free_u8(`handle`: Long,
    ): Unit
    /**
     * u8 and u16 results come back as Int, while i8 and i16 use Byte and Short. u32 and u64 use
     * the same Int and Long as their signed pairs, so signedness is left to the caller's
     * conversion.
     */
    external fun ffi_knhom_ffi_rust_future_complete_u8(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus,
    ): Int
    external fun ffi_knhom_ffi_rust_future_poll_i8(`handle`: Long,
        `callback`: UniffiRustFutureContinuationCallback,
        `callbackData`: Long,
    ): Unit
    external fun ffi_knhom_ffi_rust_future_cancel_i8(`handle`: Long,
    ): Unit
    external fun ffi_knhom_ffi_rust_future_free_i8(`handle`: Long,
    ): Unit
    external fun ffi_knhom_ffi_rust_future_complete_i8(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus,
    ): Byte
    external fun ffi_knhom_ffi_rust_future_poll_u16(`handle`: Long,
        `callback`: UniffiRustFutureContinuationCallback,
        `callbackData`: Long,
    ): Unit
    external fun ffi_knhom_ffi_rust_future_cancel_u16(`handle`: Long,
    ): Unit
    external fun ffi_knhom_ffi_rust_future_free_u16(`handle`: Long,
    ): Unit
    external fun ffi_knhom_ffi_rust_future_complete_u16(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus,
    ): Int
    external fun ffi_knhom_ffi_rust_future_poll_i16(`handle`: Long,
        `callback`: UniffiRustFutureContinuationCallback,
        `callbackData`: Long,
    ): Unit
    external fun ffi_knhom_ffi_rust_future_cancel_i16(`handle`: Long,
    ): Unit
    external fun ffi_knhom_ffi_rust_future_free_i16(`handle`: Long,
    ): Unit
    external fun ffi_knhom_ffi_rust_future_complete_i16(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus,
    ): Short
    external fun ffi_knhom_ffi_rust_future_poll_u32(`handle`: Long,
        `callback`: UniffiRustFutureContinuationCallback,
        `callbackData`: Long,
    ): Unit
    external fun ffi_knhom_ffi_rust_future_cancel_u32(`handle`: Long,
    ): Unit
    external fun ffi_knhom_ffi_rust_future_free_u32(`handle`: Long,
    ): Unit
    external fun ffi_knhom_ffi_rust_future_complete_u32(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus,
    ): Int
    external fun ffi_knhom_ffi_rust_future_poll_i32(`handle`: Long,
        `callback`: UniffiRustFutureContinuationCallback,
        `callbackData`: Long,
    ): Unit
    external fun ffi_knhom_ffi_rust_future_cancel_i32(`handle`: Long,
    ): Unit
    external fun ffi_knhom_ffi_rust_future_free_i32(`handle`: Long,
    ): Unit
    external fun ffi_knhom_ffi_rust_future_complete_i32(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus,
    ): Int
    external fun ffi_knhom_ffi_rust_future_poll_u64(`handle`: Long,
        `callback`: UniffiRustFutureContinuationCallback,
        `callbackData`: Long,
    ): Unit
    external fun ffi_knhom_ffi_rust_future_cancel_u64(`handle`: Long,
    ): Unit
    external fun ffi_knhom_ffi_rust_future_free_u64(`handle`: Long,
    ): Unit
    external fun ffi_knhom_ffi_rust_future_complete_u64(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus,
    ): Long
    external fun ffi_knhom_ffi_rust_future_poll_i64(`handle`: Long,
        `callback`: UniffiRustFutureContinuationCallback,
        `callbackData`: Long,
    ): Unit
    external fun ffi_knhom_ffi_rust_future_cancel_i64(`handle`: Long,
    ): Unit
    external fun ffi_knhom_ffi_rust_future_free_i64(`handle`: Long,
    ): Unit
    external fun ffi_knhom_ffi_rust_future_complete_i64(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus,
    ): Long
    external fun ffi_knhom_ffi_rust_future_poll_f32(`handle`: Long,
        `callback`: UniffiRustFutureContinuationCallback,
        `callbackData`: Long,
    ): Unit
    external fun ffi_knhom_ffi_rust_future_cancel_f32(`handle`: Long,
    ): Unit
    external fun ffi_knhom_ffi_rust_future_free_f32(`handle`: Long,
    ): Unit
    external fun ffi_knhom_ffi_rust_future_complete_f32(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus,
    ): Float
    external fun ffi_knhom_ffi_rust_future_poll_f64(`handle`: Long,
        `callback`: UniffiRustFutureContinuationCallback,
        `callbackData`: Long,
    ): Unit
    external fun ffi_knhom_ffi_rust_future_cancel_f64(`handle`: Long,
    ): Unit
    external fun ffi_knhom_ffi_rust_future_free_f64(`handle`: Long,
    ): Unit
    external fun ffi_knhom_ffi_rust_future_complete_f64(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus,
    ): Double
    external fun ffi_knhom_ffi_rust_future_poll_rust_buffer(`handle`: Long,
        `callback`: UniffiRustFutureContinuationCallback,
        `callbackData`: Long,
    ): Unit
    external fun ffi_knhom_ffi_rust_future_cancel_rust_buffer(`handle`: Long,
    ): Unit
    external fun ffi_knhom_ffi_rust_future_free_rust_buffer(`handle`: Long,
    ): Unit
    external fun ffi_knhom_ffi_rust_future_complete_rust_buffer(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun ffi_knhom_ffi_rust_future_poll_void(`handle`: Long,
        `callback`: UniffiRustFutureContinuationCallback,
        `callbackData`: Long,
    ): Unit
    external fun ffi_knhom_ffi_rust_future_cancel_void(`handle`: Long,
    ): Unit
    external fun ffi_knhom_ffi_rust_future_free_void(`handle`: Long,
    ): Unit
    /**
     * The void family has no value to return, so complete yields Unit and only the status carries
     * the outcome.
     */
    external fun ffi_knhom_ffi_rust_future_complete_void(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus,
    ): Unit
    /**
     * alloc takes its size as a Long and, like the rest of this buffer group, reports failure
     * through the call status.
     */
    external fun ffi_knhom_ffi_rustbuffer_alloc(`size`: Long,
        uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun ffi_knhom_ffi_rustbuffer_from_bytes(`bytes`: ForeignBytes.ByValue,
        uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * free also takes a call status, so a failed release is reported there rather than thrown.
     */
    external fun ffi_knhom_ffi_rustbuffer_free(`buf`: RustBuffer.ByValue,
        uniffi_out_err: UniffiRustCallStatus,
    ): Unit
    /**
     * buf is passed by value, so any new capacity or data pointer appears only in the returned
     * RustBuffer; the caller continues with that value, not the one it passed in.
     */
    external fun ffi_knhom_ffi_rustbuffer_reserve(`buf`: RustBuffer.ByValue,`additional`: Long,
        uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
}
