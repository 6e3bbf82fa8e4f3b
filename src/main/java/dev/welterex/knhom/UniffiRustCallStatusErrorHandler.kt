/*
 * Converts the error buffer of a failed native call into the caller's error type E.
 */
package dev.welterex.knhom

interface UniffiRustCallStatusErrorHandler<E> {
    fun lift(error_buf: RustBuffer.ByValue): E;
}
