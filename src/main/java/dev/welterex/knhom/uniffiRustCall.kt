package dev.welterex.knhom

/**
 * Makes a call with a fresh status, then checks it: an error becomes the handler's exception, a
 * panic an InternalException with the core's message.
 */
internal inline fun <U, E : kotlin.Exception> uniffiRustCallWithError(
    errorHandler: UniffiRustCallStatusErrorHandler<E>,
    callback: (UniffiRustCallStatus) -> U,
): U {
    // A fresh status for each call, so an earlier call's code is never read again.
    val status = UniffiRustCallStatus()
    // The native side fills status during the call; the result is returned only once the status is
    // a success.
    val returnValue = callback(status)
    uniffiCheckCallStatus(errorHandler, status)
    return returnValue
}

internal fun <E : kotlin.Exception> uniffiCheckCallStatus(
    errorHandler: UniffiRustCallStatusErrorHandler<E>,
    status: UniffiRustCallStatus,
) {
    if (status.isSuccess()) {
        return
    } else if (status.isError()) {
        throw errorHandler.lift(status.error_buf)
    } else if (status.isPanic()) {
        // A panic's buffer holds its message; with none, there is nothing to read or free.
        if (status.error_buf.len > 0) {
            // Lifting the message frees the panic's buffer.
            throw InternalException(FfiConverterString.lift(status.error_buf))
        } else {
            throw InternalException("Rust panic")
        }
    } else {
        // Any code other than success, error or panic.
        throw InternalException("Unknown rust call status: ${status.code}")
    }
}

/**
 * For calls that declare no error.
 */
internal inline fun <U> uniffiRustCall(callback: (UniffiRustCallStatus) -> U): U {
    return uniffiRustCallWithError(UniffiNullRustCallStatusErrorHandler, callback)
}
