/*
 * Turns an error buffer from a call with no declared error type into an InternalException, freeing
 * the buffer without reading it.
 */
package dev.welterex.knhom

object UniffiNullRustCallStatusErrorHandler : UniffiRustCallStatusErrorHandler<InternalException> {
    override fun lift(error_buf: RustBuffer.ByValue): InternalException {
        RustBuffer.free(error_buf)
        return InternalException("Unexpected CALL_ERROR")
    }
}
